/*
 * Bottom exit dialog that either asks for a rating or confirms the exit alongside a native ad.
 * When the KEY_IS_COMMENTED preference is set or MyApp.isNotFreeOrPro is true, the rating prompt
 * is hidden, the cancel button exits, and NativeAdManager's exitAd goes into the ads container.
 * The ad is added either at once or later through the listener. Otherwise the sure button opens
 * the market rating and the cancel button exits, with no ad shown. The dismissed flag, set in
 * onDismiss, stops late ad callbacks from adding views.
 */
package com.lordavia.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.ads.AdLog;
import com.lordavia.ads.NativeAdService;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad.NativeAdManager;
import com.lordavia.common.market.MarketLauncher;
import com.lordavia.shortvideoeditor.R;

/**
 * 退出程序对话框
 */
public class ExitDialog extends DialogFragment {
    LinearLayout adContainer;

    /**
     * Read by the ad listener and set only in onDismiss.
     */
    private boolean dismissed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        Button btnSure = rootView.findViewById(R.id.btn_sure);
        Button btnCancel = rootView.findViewById(R.id.btn_cancel);
        adContainer = (LinearLayout) rootView.findViewById(R.id.lvAds);
        SharedPreferences prefs = getActivity().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // Logs both inputs of the branch below at error level.
        AdLog.error(prefs.getBoolean("KEY_IS_COMMENTED", false) + "----" + MyApp.isNotFreeOrPro());
        if (prefs.getBoolean("KEY_IS_COMMENTED", false) || MyApp.isNotFreeOrPro()) {
            // 用户已经评论，不再提示评论，只显示退出
            btnSure.setVisibility(View.GONE);
            btnCancel.setText(R.string.sure_exit_app);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Exiting here also finishes the host Activity, not just the dialog.
                    getActivity().finish();
                }
            });
            rootView.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

            // createView may return a ready view or null. A view that arrives later goes through
            // isViewValid, which adds it to the container, or returns false without adding it once
            // the fragment is detached or dismissed.
            View adView = NativeAdManager.getInstance().createView(NativeAdManager.exitAd, new NativeAdService.AdViewListener() {
                @Override
                public boolean isViewValid(View view) {
                    if(isDetached() || dismissed) return false;
                    // 成功获取广告，将其显示在广告处
                    if (MyApp.isXiaomiChannel()) {
                        // When MyApp.isXiaomiChannel is true, a bottom margin of
                        // R.dimen.exit_ad_bottom is put on the container before the view is added.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.exit_ad_bottom));
                    }
                    adContainer.addView(view);
                    adContainer.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public void onAdLoaded() {

                }
            });

            // A null result, for example when the remove-ad purchase flag is set or exitAd is
            // still null, leaves the container as laid out.
            if (adView != null) {
                // 成功获取广告，将其显示在广告处
                if (MyApp.isXiaomiChannel()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.exit_ad_bottom));
                }
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }
        } else {
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 评论
                    MarketLauncher.rateApp(getActivity());
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 退出
                    dismiss();
                    getActivity().finish();
                }
            });
            // The rating path shows no ad, so the container is hidden.
            adContainer.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Marks the dialog closed, so a late isViewValid call returns false instead of adding a
        // view.
        dismissed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown as an embedded view rather than as a
        // dialog, and then the window setup is skipped.
        if (dialog != null) {
            final Window window = dialog.getWindow();
            // 在底部居中显示
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // 设置对话框大小
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public int getTheme() {
        // DialogFragment uses this style when it creates the dialog.
        return R.style.ActionSheetDialogStyle;
    }
}
