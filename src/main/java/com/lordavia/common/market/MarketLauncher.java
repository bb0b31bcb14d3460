/*
 * Opens store pages for an app or publisher, preferring the Play Store app and falling back to a
 * browser link. It also opens a fixed website and builds a web link to this app's page. Each store
 * helper passes a market URL prefix and an id to openStore; rateApp first records in preferences
 * that the user rated.
 */
package com.lordavia.common.market;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.common.AppBroadcasts;

import java.util.List;

public class MarketLauncher {
    private static void openStore(Context context, String url, String appId) {
        String marketUrl = url + appId;
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setData(Uri.parse(marketUrl));
        // Lists every activity that can handle the view intent. Only a match on the Play Store
        // package ends the method here, and it pins the intent to that package so no chooser
        // appears.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(localIntent, 0);
        for (ResolveInfo info : list)
        {
            if (info.activityInfo.packageName.equals("com.android.vending"))
            {
                localIntent.setPackage("com.android.vending");
                context.startActivity(localIntent);
                return;
            }
        }
        // No Play Store app installed: fall back to the web store
        String webUrl = url.contains("search") ? "https://play.google.com/store/search?q=pub:" + appId
                : "https://play.google.com/store/apps/details?id=" + appId;
        // The web link is chosen from the prefix: a prefix containing "search", as
        // openDeveloperPage passes, gives a publisher search, and any other prefix gives an app
        // details page.
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(webUrl)));
    }

    public static void rateApp(Context context)
    {
        // The flag is written before the store opens. apply() saves in the background, so rating
        // does not wait for the disk write.
        SharedPreferences preferences = context.getSharedPreferences("PRE_DEFAULT", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_IS_COMMENTED", true);
        editor.apply();
        AppBroadcasts.sendCommentedBroadcast();
        openStore(context, "market://details?id=", context.getPackageName());
    }

    public static void openAppPage(Context context, String appId)
    {
        openStore(context, "market://details?id=", appId);
    }

    public static void openWebsite(Context context)
    {
        String uri = "http://converter.example";
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        Uri webUri = Uri.parse(uri);
        localIntent.setData(webUri);
        context.startActivity(localIntent);
    }

    public static void openDeveloperPage(Context context)
    {
        openStore(context, "market://search?q=pub:", "ExamplePublisher");
    }


    public static String getStoreUrl(Context context){
        return  "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
