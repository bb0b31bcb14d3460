/*
 * Builds share text and launches an ACTION_SEND intent, aimed directly at one app when possible.
 * share assembles the text with buildShareText and hands it to startShare, which sets the MIME
 * type and payload by content type, gets the package names for the target from getTargetPackages
 * and starts the first matching installed activity. When the target has no package list, nothing
 * matches or the lookup throws, it falls back to the system chooser, showing a toast first unless
 * the target is OTHER. extraText is static state read on every build.
 */
package com.lordavia.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.lordavia.ads.AdLog;
import com.lordavia.common.market.MarketLauncher;
import com.lordavia.shortvideoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    private static String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";
    private static String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private static String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static String INSTAGRAM_LITE_PACKAGE = "com.instagram.androidfrewsvb";
    /**
     * When non-null it is appended right after the app name to form the first line of every share
     * message.
     */
    public static String extraText;

    public enum ShareContentType {
        APP,
        IMAGE,
        VIDEO,
        CONTENT
    }

    public enum ShareTarget {
        SMS,
        EMAIL,
        FACEBOOK,
        TWITTER,
        GOOGLE_PLUS,
        YOUTUBE,
        SharePlatform,
        INSTAGRAM,
        OTHER
    }

    public static void share(Context context, ShareTarget shareTarget) {
        startShare(context, shareTarget, ShareContentType.CONTENT, buildShareText(context, true));
    }

    /**
     * Example: with extraText null and hasMarket true, the result is a newline, the formatted
     * share_content line, a newline and the store URL; with extraText null and hasMarket false it
     * is the empty string.
     */
    public static String buildShareText(Context context, boolean hasMarket) {
        StringBuffer stringBuffer = new StringBuffer();
        if (null != extraText) {

            stringBuffer.append(context.getString(R.string.app_name));
            stringBuffer.append(extraText);
            stringBuffer.append("\n");
        }
        if (hasMarket) {
            stringBuffer.append("\n");
            stringBuffer.append(context.getString(R.string.share_content, context.getString(R.string.app_name)));
            stringBuffer.append("\n");
            stringBuffer.append(MarketLauncher.getStoreUrl(context));
        }
        return stringBuffer.toString();
    }

    /**
     * url is the text payload for APP and CONTENT, but a local file path for IMAGE and VIDEO,
     * where it is wrapped as a file URI stream.
     */
    private static void startShare(Context context, ShareTarget shareTarget, ShareContentType contentType, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String shareContent;
        switch (contentType) {
            case APP:
            case CONTENT:
                shareIntent.setType("text/plain");
                shareContent = url;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                break;
            case IMAGE:
                shareIntent.setType("image/*");
                Uri imageUri = Uri.fromFile(new File(url));
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                break;
            case VIDEO:
                shareIntent.setType("video/*");
                Uri videoUri = Uri.fromFile(new File(url));
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                break;
        }

        List<String> packageNames = getTargetPackages(shareTarget);
        // A null list (EMAIL, SMS, TWITTER, OTHER) skips the lookup and goes straight to the
        // chooser fallback.
        if (packageNames != null && packageNames.size() > 0) {
            try {
                PackageManager manager = context.getPackageManager();
                List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    String resolvedName = resolveInfo.activityInfo.packageName;
                    AdLog.debug("resolvedName:" + resolvedName);
                    if (packageNames.contains(resolvedName)) {
                        // For Google Plus the matching activity must be the gateway one; any other
                        // match ends the search, and the chooser is shown instead.
                        if (packageNames.contains(GOOGLE_PLUS_PACKAGE)) {
                            boolean rightActivity = resolveInfo.activityInfo.name
                                    .contains("GatewayActivity");
                            if (!rightActivity) {
                                break;
                            }
                        }
                        // Setting the explicit component sends the intent straight to that app,
                        // bypassing the chooser.
                        shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        context.startActivity(shareIntent);
                        return;
                    }
                }
            } catch (Exception e) {
                AdLog.warn("ShareUtils", "shareToByPackageName", e);
            }
        }
        // Reached only when no direct launch happened; the toast tells the user the chosen target
        // was unavailable before the generic chooser opens, while OTHER opens the chooser
        // silently.
        if (shareTarget != ShareTarget.OTHER) {
            Toast.makeText(context, R.string.not_support_share_mode, Toast.LENGTH_LONG).show();
        }
        context.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    private static List<String> getTargetPackages(ShareTarget shareTarget) {
        List<String> stringList = new ArrayList<>();
        switch (shareTarget) {
            case EMAIL:
                return null;
            case SMS:
                return null;
            case FACEBOOK:
                stringList.add(FACEBOOK_PACKAGE);
                break;
            case GOOGLE_PLUS:
                stringList.add(GOOGLE_PLUS_PACKAGE);
                break;
            case YOUTUBE:
                stringList.add(YOUTUBE_PACKAGE);
                break;
            case INSTAGRAM:
                // Both Instagram package names are accepted; whichever the resolver lists first is
                // launched.
                stringList.add(INSTAGRAM_LITE_PACKAGE);
                stringList.add(INSTAGRAM_PACKAGE);
                break;
            case TWITTER:
                return null;
            case OTHER:
                return null;
            default:
                return null;
        }
        return stringList;
    }
}
