/*
 * Shows downloaded and downloading voice items as a list that can also be played. On view init it
 * may stop playback, then starts a lock service and the voice service and binds to the voice
 * service. Once connected, it registers as listener, loads voice-tagged records from the OkGo
 * download database and replaces the service playlist with them, so list positions and playlist
 * positions line up. Download state events from EventBus arrive off the main thread; they are
 * stored in progressMap by tag and passed to a main-looper handler that refreshes the matching
 * row. Service playback callbacks refresh rows, and pausing the activity finishes it.
 */
package com.raldavan.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.lzy.okgo.model.Progress;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.model.VoiceDownloadModel;
import com.raldavan.service.LockService;
import com.raldavan.service.voice.SleepTimer;
import com.raldavan.service.voice.VoiceListener;
import com.raldavan.service.voice.VoiceService;
import com.raldavan.service.voice.VoiceServiceManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StatusBarUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.TimeUtils;
import com.raldavan.utils.VoiceOperMenu;
import com.raldavan.utils.ViewUtils;
import com.raldavan.widget.floatwindow.FloatWindowManager;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as a VoiceListener with the bound service in onServiceConnected and removed again in
 * onDestroy.
 */
public class VoiceDownloadActivity extends BaseActivity implements VoiceListener {
    @BindView(R.id.iv_bookan_voice_play_back)
    ImageView backIv;
    @BindView(R.id.tv_bookan_voice_download_delete)
    TextView deleteAllTv;
    @BindView(R.id.rv_bookan_voice_list)
    RecyclerView voicelistRv;

    /**
     * Set only once a bind is attempted, so onDestroy unbinds only in that case.
     */
    private ServiceConnection serviceConnection;
    /**
     * Stays null until the service connects and the list loads, so callbacks that arrive earlier
     * skip their refresh.
     */
    private VoiceDownloadAdapter adapter;
    /**
     * Rows kept in the same order as the service playlist, because the playlist is rebuilt from
     * this list; handed to the adapter constructor.
     */
    private List<VoiceDownloadModel> voiceDownloadList = new ArrayList<>();
    /**
     * Latest Progress per download tag; synchronized because the EventBus subscriber writes from a
     * background thread while the handler reads on the main thread.
     */
    private Map<String, Progress> progressMap = Collections.synchronizedMap(new HashMap<String, Progress>());
    /**
     * Issue id of the model playing when the list loads, compared with each row's issue id to
     * decide playStarted.
     */
    private int currentIssueId;
    /**
     * When true, the delayed float window show in onResume is skipped; set when nothing is
     * playing, when a row belongs to the playing issue, or when a row is tapped.
     */
    private boolean playStarted = false;

    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;


    /**
     * Runs on the main looper; the message carries only the tag, and the Progress itself is read
     * from progressMap.
     */
    private WeakHandler messageHandler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean processed = false;
            if (msg != null && msg.getData() != null) {
                Bundle bundle = msg.getData();
                // A message without the key yields an empty tag, which finds nothing in the map
                // and is ignored.
                String oktag = bundle.getString("ok_voice_tag", "");
                Progress task = progressMap.get(oktag);
                // 如果全局下载队列中没有对应的信息，不予处理
                if (adapter != null && voiceDownloadList != null && task != null) {
                    // Compares each row's download tag case-insensitively; the first match takes
                    // the new Progress and stops the scan.
                    for (VoiceDownloadModel voice : voiceDownloadList) {
                        String tag = AppConfig2.getDownloadTag(voice.getVoiceModel());
                        if (task.tag.equalsIgnoreCase(tag)) {
                            voice.setProgress(task);
                            processed = true;
                            if (voicelistRv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || voicelistRv.isComputingLayout() == false) {
                                // Row position is taken from the service playlist, which matches
                                // voiceDownloadList order; a model not found gives -1.
                                int pos = VoiceServiceManager.getService().playlist.indexOf(voice.getVoiceModel());
                                adapter.notifyItemChanged(pos);
                            }
                            break;
                        }
                    }
                }
            }
            // False when no Progress is stored for the tag or no row matches it.
            return processed;
        }
    });

    @Override
    protected int getLayoutId() {

        initWindow();
        return R.layout.activity_voice_download;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected View getHeaderView() {
        return this.mErrorLayout;
    }

    @Override
    protected boolean isStatusBarImmersive() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        // With the auto-stop flag set, playback stops and the current model is cleared before the
        // list loads, so no row shows as playing and loadDownloadList sets playStarted.
        if (AppConfig2.voiceAutoStop && VoiceServiceManager.getService() != null) {
            VoiceServiceManager.getService().stopPlayback();
            VoiceServiceManager.getService().setCurrentModel(null);
        }
        adjustBackIconMargin();
        setClickListeners();
        Intent serviceIntent = new Intent(this, LockService.class);
        serviceIntent.putExtra("lock_type", 2);
        // From API 26 a started service must go through startForegroundService and then call
        // startForeground promptly, or the system stops it.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        // Started before binding, so the service keeps running after onDestroy unbinds.
        startVoiceService();
        bindVoiceService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Two seconds after resume the float window is shown unless playback has been started or
        // matched; the Handler uses the main looper since onResume runs there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!playStarted) {
                    FloatWindowManager.getInstance().show();
                }
            }
        }, 2000);
    }

    private void startVoiceService() {
        Intent service = new Intent(VoiceDownloadActivity.this, VoiceService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    private void bindVoiceService() {
        Intent service = new Intent();
        service.setClass(this, VoiceService.class);
        serviceConnection = new VoiceServiceConnection();
        // BIND_AUTO_CREATE creates the service if needed; the list is loaded only from
        // onServiceConnected.
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onModelChanged(BookanVoiceModel model) {
        // Full refresh, because the highlighted row and its play icon can move to a different row.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onPaused() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(int currentIndex) {
        // Refreshes only the playing row, and only while the list is idle and no swipe menu is
        // open.
        if ((voicelistRv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) && adapter != null && SwipeMenuLayout.getViewCache() == null) {
            adapter.notifyItemChanged(VoiceServiceManager.getService().getCurrentIndex());
        }
    }

    @Override
    public void onBufferingUpdate(int position) {

    }

    @Override
    public void onCompletion() {
        // Advances to the next playlist item when one finishes while this screen is shown.
        VoiceServiceManager.getService().playNext();
    }

    @Override
    public void onTimerChanged(long duration) {

    }

    @Override
    public void onStopped() {

    }

    /**
     * Clears and refills the playlist in place so its indices match adapter positions; does
     * nothing when no service is registered.
     */
    private void replaceVoiceList(List<BookanVoiceModel> voiceList) {
        VoiceService service = VoiceServiceManager.getService();
        if (service != null) {
            service.playlist.clear();
            service.playlist.addAll(voiceList);
        }
    }

    private void adjustBackIconMargin() {
        // Waits for the first layout, then sets a 15dp left margin and a top margin of status bar
        // height plus 15dp; for example a 72px status bar at density 3 gives 72 + 45 = 117px.
        backIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backIv.getLayoutParams();
                params.setMargins(DensityUtils.dp2px(VoiceDownloadActivity.this, 15.0F), StatusBarUtils.getStatusBarHeight(VoiceDownloadActivity.this) + DensityUtils.dp2px(VoiceDownloadActivity.this, 15.0F), 0, 0);
                backIv.setLayoutParams(params);
                // Removing the listener makes the margins apply once instead of on every layout
                // pass.
                backIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void setClickListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog(VoiceDownloadActivity.this);
            }
        });
    }

    private void showDeleteAllDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        View view = View.inflate(ctx, R.layout.dialog_defineself, null);
        Button confirm = (Button) view.findViewById(R.id.btn_dialog_confirm);
        // If the corner radius cannot be set, the error is printed and the dialog still shows.
        try {
            ViewUtils.setCornerRadius(confirm, DensityUtils.dp2px(AppContext.context, 23.0F));
        } catch (Exception e) {
            e.printStackTrace();

        }
        builder.setView(view);
        // Not cancelable, so only confirm, cancel or the close icon dismiss it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllDownloads();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Transparent window background lets the custom layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void deleteAllDownloads() {
        // Takes two snapshots from the OkGo download database, finished and in progress, and
        // deletes each voice record in both.
        List<Progress> finishedList = com.lzy.okgo.db.DownloadManager.getInstance().getFinished();
        List<Progress> downloadingList = com.lzy.okgo.db.DownloadManager.getInstance().getDownloading();

        for (Progress task : finishedList) {
            // A record counts as voice only when its tag contains both the voice key and
            // "bookanvoice"; the model is rebuilt from the JSON in extra1.
            if (task.tag.contains(AppConfig2.getVoiceKey()) && task.tag.contains("bookanvoice")) {
                BookanVoiceModel model = JsonUtils.fromJson((String) task.extra1, BookanVoiceModel.class);
                DownloadManager.getInstance().deleteDownload(model);
            }
        }

        for (Progress task : downloadingList) {
            if (task.tag.contains(AppConfig2.getVoiceKey()) && task.tag.contains("bookanvoice")) {
                BookanVoiceModel model = JsonUtils.fromJson((String) task.extra1, BookanVoiceModel.class);
                DownloadManager.getInstance().deleteDownload(model);
            }
        }

        // Clears the local list and closes the screen rather than refreshing it.
        this.voiceDownloadList.clear();
        finish();
    }

    private void loadDownloadList() {
        List<Progress> downloadList = com.lzy.okgo.db.DownloadManager.getInstance().getAll();
        voiceDownloadList.clear();
        VoiceService service = VoiceServiceManager.getService();
        // Records the playing issue id; with nothing playing, playStarted is set so the float
        // window stays hidden.
        if (service != null && service.getCurrentModel() != null) {
            this.currentIssueId = service.getCurrentModel().getIssueId();
        } else {
            playStarted = true;
        }
        for (Progress task : downloadList) {
            if (task.tag.contains(AppConfig2.getVoiceKey()) && task.tag.contains("bookanvoice")) {
                BookanVoiceModel model = JsonUtils.fromJson((String) task.extra1, BookanVoiceModel.class);
                if (model != null) {
                    VoiceDownloadModel downloadModel = new VoiceDownloadModel();
                    downloadModel.setVoiceModel(model);
                    downloadModel.setProgress(task);
                    voiceDownloadList.add(downloadModel);

                    // Any row from the playing issue sets playStarted; for example, playing issue
                    // 7 and a downloaded row with issue 7 gives true.
                    if (playStarted == false && model.getIssueId() == this.currentIssueId) {
                        this.playStarted = true;
                    }
                }
            }
        }
        // The playlist is built from the rows in the same order, keeping positions aligned.
        ArrayList<BookanVoiceModel> modelList = new ArrayList<BookanVoiceModel>();
        for (VoiceDownloadModel voice : voiceDownloadList) {
            modelList.add(voice.getVoiceModel());
        }
        this.replaceVoiceList(modelList);
        // A finger lift on the list while a swipe menu is open closes the menu and consumes the
        // event, so the tap does not reach a row.
        voicelistRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //隐藏View
                    final SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (viewCache != null) {
                        viewCache.smoothClose();
                        return true;
                    }
                }
                return false;
            }
        });
        // Built after the list is filled; every service connection builds a new adapter.
        adapter = new VoiceDownloadAdapter(this);
        voicelistRv.setLayoutManager(new LinearLayoutManager(this));
        voicelistRv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the subscriber is sticky, the last posted DownloadStateEvent is delivered as
        // soon as it registers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("Voice onPause");
        // The screen finishes whenever it leaves the foreground.
        finish();
    }

    @Override
    protected void onDestroy() {
        Logger.e("Voice onDestroy");
        if (serviceConnection != null) {
            // Unbinds and removes this listener so the service no longer calls back into a
            // destroyed activity.
            unbindService(serviceConnection);
        }
        if (VoiceServiceManager.getService() != null) {
            VoiceServiceManager.getService().removeListener(this);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * BACKGROUND mode runs the method off the main thread, so only the tag crosses to the handler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onDownloadEvent(DownloadManager.DownloadStateEvent event) {
        Logger.e("audiodownloadlist: 接收到事件：" + (Looper.getMainLooper() == Looper.myLooper()));
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("ok_voice_tag", event.task.tag);
        // Stored before the message is sent so the handler finds it; a later event with the same
        // tag overwrites it.
        progressMap.put(event.task.tag, event.task);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    private class VoiceServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Casts the binder to VoiceBinder to reach the service instance.
            VoiceService service = ((VoiceService.VoiceBinder) iBinder).getService();
            service.addListener(VoiceDownloadActivity.this);
            // Published through VoiceServiceManager, where the adapter and the handler read it.
            VoiceServiceManager.setService(service);
            loadDownloadList();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Losing the service connection closes the screen.
            finish();
        }
    }

    public class VoiceDownloadAdapter extends SuperAdapter<VoiceDownloadModel> {

        public VoiceDownloadAdapter(Context ctx) {
            // Rows come from voiceDownloadList, bound with the item layout.
            super(ctx, voiceDownloadList, R.layout.item_bookan_voice_download2);
        }

        @Override
        public void onBind(SuperViewHolder holder, int type, int position, VoiceDownloadModel item) {
            TextView titleTv = (TextView) holder.findViewById(R.id.tv_bookan_voice_title);
            TextView downloadTipTv = (TextView) holder.findViewById(R.id.tv_bookan_voice_download_tip);
            TextView timeTv = (TextView) holder.findViewById(R.id.tv_bookan_voice_time);
            TextView lengthTv = (TextView) holder.findViewById(R.id.tv_bookan_voice_lenght);
            TextView fromTv = (TextView) holder.findViewById(R.id.tv_bookan_voice_from);
            titleTv.setText(item.getVoiceModel().getName());
            // The online value is multiplied by 1000 as a long before formatting, so a large value
            // cannot overflow int.
            timeTv.setText(TimeUtils.formatTime(item.getVoiceModel().getOnline() * 1000l));
            lengthTv.setText("时长" + StringUtils.formatDuration(item.getVoiceModel().getDuration()));
            fromTv.setText("[" + item.getVoiceModel().getIssueInfo().getResourceName() + "]");
            ImageView playBtn = (ImageView) holder.findViewById(R.id.iv_bookan_voice_play_btn);
            // 根据播放状态显示对应的播放按钮
            BookanVoiceModel model = VoiceServiceManager.getService().getCurrentModel();
            // A row counts as current only when both issue id and id match the playing model; it
            // then gets a selected title and a pause or play icon by state.
            if (model != null && model.getIssueId() == item.getVoiceModel().getIssueId() &&
                    model.getId() == item.getVoiceModel().getId()) {
                titleTv.setSelected(true);
                if (VoiceServiceManager.getService().isPlaying()) {
                    playBtn.setImageResource(R.drawable.bookan_voice_pause_p);
                } else {
                    playBtn.setImageResource(R.drawable.bookan_voice_play_p);
                }
            } else {
                titleTv.setSelected(false);
                playBtn.setImageResource(R.drawable.bookan_voice_play);
            }

            // Status 0 and 3 share the start prompt; status 2 shows a percentage, for example
            // currentSize 512 and totalSize 2048 give 512 * 100 / 2048 = 25, shown as "25%".
            switch (item.getProgress().status) {
                case 0:
                    downloadTipTv.setText("点击开始下载");
                    break;
                case 1:
                    downloadTipTv.setText("等待中");
                    break;
                case 2:
                    downloadTipTv.setText((item.getProgress().currentSize * 100l / item.getProgress().totalSize + "%"));
                    break;
                case 3:
                    downloadTipTv.setText("点击开始下载");
                    break;
                case 4:
                    downloadTipTv.setText("下载出错");
                    break;
                case 5:
                    downloadTipTv.setText("下载完成");
                    break;
                default:
                    break;
            }
            downloadTipTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads status at click time: 0, 3 and 4 start a download, 1 and 2 pause it,
                    // and 5 does nothing.
                    switch (item.getProgress().status) {
                        case 0:
                        case 3:
                        case 4:
                            DownloadManager.getInstance().startDownload(item.getVoiceModel());
                            break;
                        case 1:
                        case 2:
                            DownloadManager.getInstance().pauseDownload(item.getVoiceModel());
                            break;
                        default:
                            break;
                    }
                    if (adapter != null)
                        adapter.notifyItemChanged(position);
                }
            });
            ((ImageView) holder.findViewById(R.id.iv_bookan_voice_go_text)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bookan_voice_model", item.getVoiceModel());
                    openActivity(BookVoiceTextActivity.class, bundle);
                }
            });
            ((ImageView) holder.findViewById(R.id.iv_bookan_voice_oper)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VoiceOperMenu operMenu = new VoiceOperMenu(VoiceDownloadActivity.this);
                    operMenu.show(item.getVoiceModel().getId(), item.getVoiceModel().getName(), item.getVoiceModel());
                }
            });
            ((Button) holder.findViewById(R.id.btnDelete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the row and the playlist entry at the same index to keep them
                    // aligned, then deletes the download.
                    voiceDownloadList.remove(position);
                    VoiceServiceManager.getService().playlist.remove(position);
                    notifyDataSetChanged();
                    DownloadManager.getInstance().deleteDownload(item.getVoiceModel());
                }
            });
            ProgressBar pb = (ProgressBar) holder.findViewById(R.id.pb_bookan_voice);
            // Max is the duration times 1000, for example 180 becomes 180000; only the playing row
            // shows the service position, the rest show 0.
            pb.setMax(item.getVoiceModel().getDuration() * 1000);
            if (item.getVoiceModel().equals(VoiceServiceManager.getService().getCurrentModel()))  //如果是当前播放的音频
            {
                pb.setProgress(VoiceServiceManager.getService().getPosition());
            } else {
                pb.setProgress(0);
            }
            holder.findViewById(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap clears the auto-stop flag and sets playStarted so the float window
                    // stays hidden.
                    AppConfig2.voiceAutoStop = false;
                    playStarted = true;
                    if (item.getVoiceModel().equals(VoiceServiceManager.getService().getCurrentModel()))  //如果是当前播放的音频
                    {
                        VoiceServiceManager.getService().togglePlayPause();
                    } else {
                        VoiceServiceManager.getService().playAt(position);
                        // For a new item, the voiceclock setting 1 resets the sleep timer to 0
                        // when the item's online time is not today, 2 does so when it is not this
                        // week, and any other value leaves the timer.
                        int clockMode = PrefsUtils.getInt("voiceclock", 0);
                        if (clockMode == 1) {
                            BookanVoiceModel nextModel = VoiceServiceManager.getService().getModelAt(position);
                            if (nextModel != null) {
                                if (!TimeUtils.isToday(nextModel.getOnline() * 1000l)) {  //不是今天
                                    SleepTimer.getInstance().setTimerMillis(0L);
                                }
                            }
                        } else if (clockMode == 2) {
                            BookanVoiceModel nextModel = VoiceServiceManager.getService().getModelAt(position);
                            if (nextModel != null) {
                                if (!TimeUtils.isThisWeek(nextModel.getOnline() * 1000l)) {  //不是本周
                                    SleepTimer.getInstance().setTimerMillis(0L);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
