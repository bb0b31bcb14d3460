/*
 * Shows the app's saved video and audio records from a local database in a vertical list, with
 * play, share, delete and delete-all actions. Every database read runs on MyApp's executor:
 * initData, the reload receiver and both delete paths query the DAO, leave the rows in videoList,
 * then send a message to UpdateHandler. On the main thread, UpdateHandler hands that list to
 * GalleryAdapter and refreshes the empty-state image and the delete-all menu item. onCreate must
 * run initData before updateEmptyState, which reads videoList, and initViews before initAdapter,
 * which attaches to recyclerView. The refresh receiver lives from onCreate until onDestroy.
 */
package com.lordavia.videoformatconversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lordavia.ads.AdLog;
import com.lordavia.ads.util.FileUtils;
import com.lordavia.common.AppBroadcasts;
import com.lordavia.common.MyApp;
import com.lordavia.common.market.MarketLauncher;
import com.lordavia.common.widget.DefaultDialog;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.activity.AudioPlayerActivity;
import com.lordavia.videoedit.activity.VideoPlayerActivity;
import com.lordavia.videoedit.media.ShareHelper;
import com.lordavia.videoformatconversion.adapter.GalleryAdapter;
import com.lordavia.videoformatconversion.db.VideoDbHelper;
import com.lordavia.videoformatconversion.model.VideoInfo;
import com.lordavia.videoformatconversion.model.VideoInfoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private List<VideoInfo> videoList; //视频列表
    private Toolbar toolbar;
    private ImageView emptyImage;
    private VideoInfoDao database;
    private MenuItem deleteAllItem;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage may touch views.
     */
    public UpdateHandler handler = new UpdateHandler(this);

    //更新显示的Handler
    public static class UpdateHandler extends Handler {
        private VideoListActivity activity;

        public UpdateHandler(VideoListActivity activiyt) {
            this.activity = activiyt;
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the field at delivery time, so a list that the reload receiver has just
            // replaced is the one shown.
            activity.adapter.setData(activity.videoList);
            activity.updateEmptyState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is added only below API 21.
        if (Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_video_list);
        initData();
        initViews();
        initAdapter();
        setupToolbar();
        updateEmptyState();
        registerUpdateReceiver();
    }

    private final ReloadReceiver reloadReceiver = new ReloadReceiver();

    /**
     * 注册一个广播接收器，接收刷新视频数据广播
     */
    private void registerUpdateReceiver() {
        // Only ACTION_REFRESH_VIDEO broadcasts reach reloadReceiver.
        AppBroadcasts.register(reloadReceiver, new IntentFilter(AppBroadcasts.ACTION_REFRESH_VIDEO));
    }

    @Override
    protected void onDestroy() {
        // A closed screen no longer reloads on the broadcast.
        AppBroadcasts.unregister(reloadReceiver);
        super.onDestroy();
    }

    //更新完毕视频后刷新数据显示
    class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AdLog.error(intent.getBooleanExtra("Insertadsuccess", false) + "---");
            if (intent.getBooleanExtra("Insertadsuccess", false)) {
                emptyImage.setVisibility(View.GONE);
            } else {
                MyApp.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against a null DAO by building one from the shared VideoDbHelper
                        // before querying.
                        if (database == null) {
                            database = new VideoInfoDao(VideoDbHelper.getInstance(VideoListActivity.this));
                        }
                        // Replaces videoList with the new list from queryAll instead of refilling
                        // the old one, so UpdateHandler must read the field again.
                        videoList = database.queryAll();
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        // Kept so updateEmptyState can show or hide it; rows may finish loading before the menu
        // exists, so the state is synced right after inflating.
        deleteAllItem = menu.findItem(R.id.action_deleteall);
        updateEmptyState();
        menu.findItem(R.id.action_deleteall).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DefaultDialog dialog = new DefaultDialog(VideoListActivity.this);
                // The dialog can be closed only through its OK or Cancel button.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.ifdeleteall);
                dialog.setOkButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApp.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Walks the loaded list (every row, also those the adapter has
                                // not paged in yet), deleting each database row and then its
                                // file. An exception on one item is swallowed so the remaining
                                // items are still tried.
                                for (VideoInfo info : videoList) {
                                    try {
                                        database.deleteById(info.getId());
                                        //删除文件
                                        FileUtils.deletePath(info.getFilePath());
                                    } catch (Exception e) {
                                    }
                                }
                                // Refilled from the database rather than just emptied, so rows
                                // whose delete threw stay listed.
                                videoList.clear();
                                videoList.addAll(database.queryAll());
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        });
                    }
                });
                dialog.setCancelButton(R.string.cancel, null);
                dialog.show();


                // Returning false leaves the click unconsumed, so the normal options-item handling
                // still receives it.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void initViews() {
        emptyImage = findViewById(R.id.img_nopic);
        toolbar = findViewById(R.id.toolbar_gallery);
        toolbar.setTitle(R.string.mymovie);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycle_gallery);
        // Nested scrolling is turned off for the list.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 初始化数据，这里从本地数据库中读取视频
     */
    private void initData() {
        // Starts empty, so the updateEmptyState call in onCreate shows the empty image until the
        // first query result arrives.
        videoList = new ArrayList<>();
        database = new VideoInfoDao(VideoDbHelper.getInstance(this));

        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                videoList.clear();
                // Fills the same list instance in the background; the adapter gets it only when
                // message 0 is handled.
                videoList.addAll(database.queryAll());
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        adapter = new GalleryAdapter(this);
        adapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only paths ending in "mp4" open the video player with extra "filepath"; anything
                // else, for example "song.m4a", opens AudioPlayerActivity with extra
                // "intent_audiopath".
                if (adapter.getItem(position).getFilePath().endsWith("mp4")) {
                    Intent intent = new Intent(VideoListActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("filepath", adapter.getItem(position).getFilePath());
                    startActivity(intent);
                } else {//点击音频，进入音频播放界面
                    Intent intent = new Intent(VideoListActivity.this, AudioPlayerActivity.class);
                    intent.putExtra("intent_audiopath", adapter.getItem(position).getFilePath());//传入当前音频的路径進入播放界面
                    startActivity(intent);//跳转页面
                }
            }
        });

        //分享监听
        adapter.setOnShareListener(new GalleryAdapter.OnShareListener() {
            @Override
            public void onShare(int position) {
                if (adapter.getItem(position).getFilePath().endsWith("mp4")) {
                    ShareHelper.shareFile(new File(adapter.getItem(position).getFilePath()), null, 0, VideoListActivity.this);
                } else {
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                    share_intent.setType("audio/*");//设置分享内容的类型
                    File file = new File(adapter.getItem(position).getFilePath());
                    Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(VideoListActivity.this, "com.lordavia.shortvideoeditor.fileprovider", file) : Uri.fromFile(file);
                    share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The text part carries the share_content string with the store link filled
                    // in.
                    share_intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content, MarketLauncher.getStoreUrl(VideoListActivity.this)));
                    // Starts the chooser in a new task.
                    share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(share_intent, file.getName()));//设置分享列表的标题，并且每次都显示分享列表
                }

            }
        });


        adapter.setOnDeleteListener(new GalleryAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int position) {
                // The row is taken when the dialog opens, so a reload meanwhile can't move the
                // delete to another row.
                final VideoInfo item = adapter.getItem(position);
                DefaultDialog dialog = new DefaultDialog(VideoListActivity.this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.ifdelete);
                dialog.setOkButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApp.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Deletes the database row before the file, then requeries so the
                                // list matches what remains in the database.
                                database.deleteById(item.getId());
                                FileUtils.deletePath(item.getFilePath());

                                videoList.clear();
                                videoList.addAll(database.queryAll());
                                handler.sendEmptyMessage(0);
                            }
                        });
                    }
                });
                dialog.setCancelButton(R.string.cancel, null);
                dialog.show();
            }
        });

        // The list lays out as a single vertical column.
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's back icon closes the screen.
                finish();
            }
        });
    }

    /**
     * Must run on the main thread because it changes views; the menu item is null until
     * onCreateOptionsMenu has run, so each branch checks it first.
     */
    public void updateEmptyState() {
        if (videoList.size() == 0) {
            if (deleteAllItem != null)
                deleteAllItem.setVisible(false);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            if (deleteAllItem != null)
                deleteAllItem.setVisible(true);
            emptyImage.setVisibility(View.GONE);
        }
    }
}
