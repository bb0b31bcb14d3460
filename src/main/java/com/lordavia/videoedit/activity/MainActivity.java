/*
 * Home screen with four tiles: record a video, open the video list, pick a video to edit, and pick
 * a video to turn into audio. Each tile shrinks on touch-down and springs back on touch-up; when
 * that animation ends the storage write permission is requested and, if granted, the tile's id
 * picks the action. Results come back through onActivityResult by request code and are forwarded
 * by file path to the edit or video-to-audio screens. A banner ad is added when the provider
 * returns one, its visibility is recomputed on each resume from stored no-ad settings, and a
 * broadcast receiver hides it on a remove-ad event.
 */
package com.lordavia.videoedit.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lordavia.ads.AdLifecycle;
import com.lordavia.ads.AdLog;
import com.lordavia.ads.BannerFactory;
import com.lordavia.ads.util.StorageUtils;
import com.lordavia.common.AppBroadcasts;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.ad.BannerAdProvider;
import com.lordavia.common.dialog.ExitDialog;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.media.MediaScanner;
import com.lordavia.videoformatconversion.VideoListActivity;
import com.lordavia.videoformatconversion.VideoSelectActivity;
import com.lordavia.videoformatconversion.util.FilePaths;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity {
    private LinearLayout adContainer;
    private AdLifecycle adView;
    private Toolbar toolbar;
    private LinearLayout cameraLayout,videoEditLayout,videoToAudioLayout,libraryLayout;
    private ImageButton helpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later the layout extends under a transparent status bar; older versions
        // get a translucent status bar through the window flag instead.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main);
        initViews();
        initAd();
    }

    /**
     * Shared by the four tiles; returning true consumes every event, so the tiles react only
     * through this listener and act on ACTION_UP rather than through click listeners.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    shrinkView(v);
                    break;
                case MotionEvent.ACTION_UP:
                    expandViewAndOpen(v);
            }

            return true;
        }
    };

    /**
     * Touch-down feedback: both axes scale together from 1 to 0.7 over 50 ms; expandViewAndOpen
     * runs the reverse.
     */
    private void shrinkView(View v) {
        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.7f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.7f);
        animatorSet.setDuration(50);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);        //两个动画同时开始
        animatorSet.start();
    }

    private void expandViewAndOpen(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.7f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.7f, 1f);
        animatorSet.setDuration(50);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);        //两个动画同时开始
        animatorSet.start();
        // The listener is added just after start() and still receives onAnimationEnd, since the 50
        // ms animation finishes on a later frame.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The action waits for the write-storage permission; if it is denied, onFailed
                // does nothing and the tap has no effect.
                AndPermission.with(MainActivity.this)
                        .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int i, List<String> list) {
                                // v is the touched tile, so its id picks the target: the library
                                // list, the edit picker (request 4), the camera (request 101) or
                                // the video-to-audio picker (request 3).
                                switch (v.getId()) {
                                    case R.id.rl_main_library:
                                        gotoVideoList(v);
                                        break;
                                    case R.id.rl_main_videoedit:
                                        gotoVideoEdit(v);
                                        break;

                                    case R.id.rl_main_camera:
                                        takeVideo();
                                        break;
                                    case R.id.rl_main_videotoaudio:
                                        gotoVideoToAudio();
                                    default:
                                        break;
                                }

                            }

                            @Override
                            public void onFailed(int i, List<String> list) {

                            }
                        }).start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void gotoVideoToAudio() {
        Intent intent = new Intent(this, VideoSelectActivity.class);
        // The extra tells the picker it is choosing a video for audio extraction; its result
        // returns with request code 3.
        intent.putExtra("videotoaudio", true);
        startActivityForResult(intent, 3);
    }

    private void initViews() {
            helpButton = (ImageButton) findViewById(R.id.mbtn_helpvideo);
            toolbar = (Toolbar) findViewById(R.id.toolbar_main);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            cameraLayout = (LinearLayout) findViewById(R.id.rl_main_camera);
            libraryLayout = (LinearLayout) findViewById(R.id.rl_main_library);
            videoEditLayout = (LinearLayout) findViewById(R.id.rl_main_videoedit);
            videoToAudioLayout = (LinearLayout) findViewById(R.id.rl_main_videotoaudio);

        if (MyApp.isFreeVersion() || MyApp.isProVersion()) {
                helpButton.setVisibility(View.VISIBLE);
            }
            helpButton.setVisibility(View.GONE);

            // All four tiles share one touch listener, which dispatches by view id after the
            // animation.
            cameraLayout.setOnTouchListener(touchListener);
            libraryLayout.setOnTouchListener(touchListener);
            videoEditLayout.setOnTouchListener(touchListener);
            videoToAudioLayout.setOnTouchListener(touchListener);
    }

   /**
    * Both are set by takeVideo and cleared once request 101 is handled; the Uri is the fallback
    * when the camera returns no data, and the path is the file used on Android N and later.
    */
   private Uri takeVideoUri;
    private String takeVideoPath;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            switch (requestCode) {
                case 101:
                    Uri uri = null;
                    // With EXTRA_OUTPUT set, a camera app may return a null Intent, so the Uri
                    // saved by takeVideo is used instead.
                    if (data != null)
                        uri = data.getData();
                    else {
                        AdLog.debug("start onActivityResult uri:" + takeVideoUri);
                        uri = takeVideoUri;
                    }

                    AdLog.debug("onActivityResult uri:" + uri);
                    if (uri == null)
                        return;
                    String filePath = takeVideoPath;
                    // Below N the Uri is file-based and is resolved to a path; from N it is a
                    // FileProvider content Uri, so the path recorded in takeVideo is kept.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        filePath = StorageUtils.getPathFromUri(this, uri, StorageUtils.MediaType.Video);
                    }
                    //将视频添加到媒体库
                    MediaScanner.scanVideo(filePath, this);
                    //打开视频编辑界面
                    startActivity(new Intent(this, VideoEditActivity.class).putExtra("filepath_edit", filePath));
                    // Cleared so a later capture result cannot reuse a stale Uri or path.
                    takeVideoUri = null;
                    takeVideoPath = null;
                    break;
                case 2:
                    // Request 2 returns a content Uri, which is resolved to a file path before the
                    // editor opens.
                    String videoPath = StorageUtils.getPathFromUri(this, data.getData(), StorageUtils.MediaType.Video);
                    intent.putExtra("filepath_edit", videoPath);
                    intent.setClass(this, VideoEditActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    // Requests 4 and 3 come from the video picker, which returns the chosen path
                    // in the intent_videopath extra; 4 opens the editor, while 3 opens
                    // video-to-audio under a different extra key.
                    String videopath = data.getStringExtra("intent_videopath");
                    intent.putExtra("filepath_edit", videopath);
                    intent.setClass(this, VideoEditActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    String videoPathback = data.getStringExtra("intent_videopath");
                    intent.putExtra("intent_convertvideopath", videoPathback);
                    intent.setClass(this, VideoToAudioActivity.class);
                    startActivity(intent);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches video capture into a temp file and records both the path and the Uri for result code
     * 101.
     */
    private void takeVideo() {
        Intent videoIntent = new Intent();
        videoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        //指定视频文件保存路径
        File outputFile = new File(FilePaths.getTempVideoPath(this));
        takeVideoPath = outputFile.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //针对Android N及以上版本，使用FileProvider生成符合要求的Uri
            takeVideoUri = FileProvider.getUriForFile(this, "com.lordavia.shortvideoeditor.fileprovider", outputFile);
        } else {
            takeVideoUri = Uri.fromFile(outputFile);
        }
        AdLog.debug(" mTakeVideoUri:" + takeVideoUri);
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeVideoUri);
        startActivityForResult(videoIntent, 101);

    }

    private void initAd() {
        adContainer = (LinearLayout) findViewById(R.id.lvAds);
        // Default banner size; on that channel the width and height come from the ad_view
        // dimension resources instead.
        BannerFactory.BannerSize bannerSize = BannerFactory.BannerSize.BANNER;
        if (MyApp.isXiaomiChannel()) {
            bannerSize.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
            bannerSize.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
        }
        adView = BannerAdProvider.getInstance().createBanner(this, bannerSize, "");
        // The provider may return null; the banner is then never added, and onResume hides the
        // container.
        if (adView != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adView.loadAd();
        }
        // From here on, a remove-ad broadcast hides the container while this screen is alive.
        AppBroadcasts.registerRemoveAd(hideAdReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_act_menu, menu);
       // The award item from the menu resource is hidden on this screen.
       menu.findItem(R.id.action_ivAward).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_more) {
            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);
            return true;
        }

        // Returns false for other items, leaving them to default handling.
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        // -1 means no expiry was ever stored.
        long noAdExpire = preferences.getLong("KEY_NO_AD_EXPIRE", -1L);
        // The banner shows only when an ad view exists, no no-ad period is active and remove-ads
        // was not bought; e.g. an expiry one hour ahead hides it, and the first resume after that
        // hour shows it again.
        if (adView != null
                && (noAdExpire == -1L || System.currentTimeMillis() >= noAdExpire)
                && !preferences.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // The ad view is resumed even when its container is hidden.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            // Pauses the banner while the screen is not in front; onResume resumes it.
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // Unregisters hideAdReceiver, which initAd registered.
        AppBroadcasts.unregister(hideAdReceiver);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens the exit dialog instead of finishing; returning true stops
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog();
        exitDialog.show(getFragmentManager(), "BottomExitDialogFragment");
    }

    /**
     * Hides only the container; onResume recomputes visibility from preferences, so the hide lasts
     * only if those preferences also say no ads.
     */
    private BroadcastReceiver hideAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppBroadcasts.ACTION_REMOVE_AD)) {
                adContainer.setVisibility(View.GONE);
            }
        }
    };


    public void gotoVideoList(View view) {
        startActivity(new Intent(this, VideoListActivity.class));
    }


    public void gotoVideoEdit(View view) {
        // The result arrives as request code 4 with the chosen path.
        startActivityForResult(new Intent(this, VideoSelectActivity.class), 4);

    }

    public void selectVideo(View view) {
    }
}
