/*
 * Shows a paged list of voice programs and drives their playback through a bound VoiceService.
 * initView prepares the list and buttons, starts the lock-screen and voice services, then binds to
 * the voice service; only when the binding connects does refreshData load data. The total count
 * comes from the network when its cache key has expired and from preferences otherwise. The first
 * page then comes from the local cache or the network. showVoiceList merges each page into
 * voiceList, which backs the adapter, copies it into the service playlist and, on page 1, starts
 * playback at the program passed in. Service callbacks and sticky download events then redraw
 * rows.
 */
package com.raldavan.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.badoo.mobile.util.WeakHandler;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.model.Result;
import com.raldavan.model.SettingModel;
import com.raldavan.model.instance.Response;
import com.raldavan.service.LockService;
import com.raldavan.service.voice.VoiceListener;
import com.raldavan.service.voice.VoiceService;
import com.raldavan.service.voice.VoiceServiceManager;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StatusBarUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.ThreadPool;
import com.raldavan.utils.TimeUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.ViewUtils.ShapeBuilder;
import com.raldavan.utils.VoiceOperMenu;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.SleepTimerDialog;
import com.raldavan.widget.VoiceDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 有声-首页
 */
public class BookanVoiceActivity extends BaseActivity implements VoiceListener {
    /**
     * Bundle key under which callers must put the parcelable program that initData reads.
     */
    public static final String VOICE_MODEL_KEY = "voice_moedl";
    /**
     * One-based page number. It is raised before a load-more fetch and lowered again if that fetch
     * fails; while it is 1, showVoiceList replaces voiceList instead of appending to it.
     */
    private int page = 1;
    /**
     * Count reported by the server, with 0 meaning unknown. Load-more stops early only when this
     * is positive and voiceList already holds that many items.
     */
    private int totalCount;//总数
    @BindView(R.id.base_shelf_error_container)//错误
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.srl_bookan_voice)//刷新
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.iv_bookan_voice_play_back)
    ImageView backIv;
    @BindView(R.id.tv_bookan_voice_download_list)
    TextView downloadListTv;
    @BindView(R.id.tv_bookan_voice_clock)
    TextView clockTv;
    @BindView(R.id.tv_bookan_voice_share)
    TextView shareTv;
    @BindView(R.id.rv_bookan_voice_list)
    RecyclerView voicelistRv;
    /**
     * Last scroll state from the scroll listener; onProgress redraws the playing row only while
     * this is idle.
     */
    private int scrollState = 0;
    /**
     * Backing list handed to the adapter; its contents are also copied into the service playlist,
     * so adapter positions and playlist indexes line up.
     */
    private List<BookanVoiceModel> voiceList = new ArrayList<>();
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper());
    private VoiceListAdapter adapter;
    private VoiceDialog voiceDialog;
    /**
     * Program passed in by the caller. It picks the start index and validates the cache, and it is
     * set to null by pull-to-refresh.
     */
    private BookanVoiceModel currentModel;

    private SleepTimerDialog sleepTimerDialog;//关闭定时器

    //服务
    private ServiceConnection serviceConnection;

    /**
     * 布局
     */
    @Override
    protected int getLayoutId() {
        // initWindow runs as a side effect each time the base class asks for the layout id.
        initWindow();
        return R.layout.activity_bookan_voice_play;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * 获取传过来的值
     */
    @Override
    protected void initData(Bundle bundle) {
        // A missing key leaves currentModel null, which makes playback start at index 0 and
        // bypasses the cached first page.
        currentModel = bundle.getParcelable(VOICE_MODEL_KEY);
    }

    @Override
    protected View getHeaderView() {
        return mErrorLayout;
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
        // Order matters here: the list must exist before setupListeners registers load-more on the
        // adapter, and data is requested only after binding. The global voiceStarted flag is false
        // only the first time this screen opens; only then is an already bound service stopped and
        // cleared, so later openings keep playback running.
        if (!AppConfig2.voiceStarted && VoiceServiceManager.getService() != null) {
            //首次进入时停止之前的播放
            VoiceServiceManager.getService().stopPlayback();
            VoiceServiceManager.getService().setCurrentModel(null);
        }
        AppConfig2.voiceStarted = true;

        //1.初始化列表
        initRecyclerView();

        //2.初始化按钮监听事件
        setupListeners();

        //3.启动锁屏服务
        Intent intent = new Intent(this, LockService.class);
        intent.putExtra("lock_type", 2);
        // From Android 8 on, services started while the app may be in the background must use
        // startForegroundService, and the started service must then call startForeground promptly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        //4.启动有声服务
        startVoiceService();

        //5.绑定有声服务
        bindVoiceService();
    }

    /**
     * 启动有声服务
     **/
    private void startVoiceService() {
        // Starting the service as well as binding it keeps it running after onDestroy unbinds,
        // because a started service is not destroyed when its last client unbinds.
        final Intent intent = new Intent(this, VoiceService.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * 绑定有声服务到当前页面
     **/
    private void bindVoiceService() {
        final Intent intent = new Intent();
        intent.setClass(this, VoiceService.class);
        // The connection is kept in a field so that onDestroy can unbind exactly what was bound
        // here.
        serviceConnection = new VoiceServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onModelChanged(BookanVoiceModel model) {
        // The whole list is redrawn because both the previously playing row and the new one
        // change.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onPaused() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(int currentIndex) {
        // The currentIndex argument is ignored; the row comes from the service index, which
        // matches the adapter position because the playlist mirrors voiceList. Updates are skipped
        // during scrolling so they do not disturb it.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
            if (adapter != null)
                adapter.notifyItemChanged(VoiceServiceManager.getService().getCurrentIndex());
    }

    @Override
    public void onBufferingUpdate(int progress) {

    }

    @Override
    public void onCompletion() {
        // Finishing a track always advances to the next one in the service playlist.
        VoiceServiceManager.getService().playNext();
    }

    @Override
    public void onTimerChanged(long delay) {
        // Each recognised delay value checks exactly one timer item and unchecks the rest: 0
        // selects type 0, -1 selects type 6, -2 selects type 1 and -3 selects type 2. Any other
        // value, or a dialog that was never opened, leaves everything unchanged.
        if (delay == 0) {

            if (sleepTimerDialog != null) {
                List<SettingModel> items = sleepTimerDialog.getItems();
                for (SettingModel model : items) {
                    model.setCheck(false);
                    if (model.getType() == 0) model.setCheck(true);
                }
                sleepTimerDialog.refresh();
            }
        } else if (delay == -1) {
            if (sleepTimerDialog != null) {
                List<SettingModel> items = sleepTimerDialog.getItems();
                for (SettingModel model : items) {
                    model.setCheck(false);
                    if (model.getType() == 6) model.setCheck(true);
                }
                sleepTimerDialog.refresh();
            }
        } else if (delay == -2) {
            if (sleepTimerDialog != null) {
                List<SettingModel> items = sleepTimerDialog.getItems();
                for (SettingModel model : items) {
                    model.setCheck(false);
                    if (model.getType() == 1) model.setCheck(true);
                }
                sleepTimerDialog.refresh();
            }
        } else if (delay == -3) {
            if (sleepTimerDialog != null) {
                List<SettingModel> items = sleepTimerDialog.getItems();
                for (SettingModel model : items) {
                    model.setCheck(false);
                    if (model.getType() == 2) model.setCheck(true);
                }
                sleepTimerDialog.refresh();
            }
        }
    }

    @Override
    public void onStopped() {

    }

    /**
     * 点击事件
     */
    private void setupListeners() {
        //缓存列表
        downloadListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
    
                // The download list opens only with a network connection; offline, the user gets a
                // toast instead.
                if (!NetworkUtils.isConnected(BookanVoiceActivity.this)) {
                    Toast.makeText(BookanVoiceActivity.this, "请打开网络！", Toast.LENGTH_SHORT).show();
                    return;
                }
                openActivity(VoiceDownloadListActivity.class);
            }
        });
        //关闭定时器
        clockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSleepTimerDialog();
            }
        });
        //分享
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the program passed to this screen, which is null after a pull-to-refresh.
                new VoiceOperMenu(BookanVoiceActivity.this).show(-1, "这里有精彩的声音！", currentModel);
            }
        });
        //刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With currentModel cleared, the reload skips the cache because loadVoiceCount
                // receives false. showVoiceList then restarts playback at index 0.
                currentModel = null;
                page = 1;
                // voiceList is re-attached to the adapter before the reload clears and refills it.
                adapter.setNewData(voiceList);
                loadVoiceCount(false);
    
            }
        });
        //返回
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookanVoiceActivity.this.finish();
            }
        });
        //加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with totalCount 120 and 120 items loaded, loading ends with a toast.
                // With totalCount 0 (unknown), every request fetches, and the end is signalled
                // only when a later page comes back empty.
                page++;
                if (totalCount <= voiceList.size() && totalCount > 0) {
                    Toast.makeText(BookanVoiceActivity.this, getString(R.string.no_more), Toast.LENGTH_SHORT).show();
                    adapter.loadMoreEnd();
                } else {
                    fetchVoiceList();
                }
            }
        }, voicelistRv);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Passing true lets the first load use the cached first page.
        loadVoiceCount(true);
    }

    /**
     * Replaces the service playlist contents with the list shown, so service indexes equal adapter
     * positions. Nothing happens when no service is bound.
     */
    private void updatePlaylist(List<BookanVoiceModel> voices) {
        if (VoiceServiceManager.getService() != null) {
            VoiceServiceManager.getService().playlist.clear();
            VoiceServiceManager.getService().playlist.addAll(voices);
        }
    }

    /**
     * 获取总数
     */
    private void loadVoiceCount(boolean firstOpen) {
        // The count key is scoped per instance: for instance id 7 it becomes
        // "7_bookanVoiceListNum".
        final String key = "{instanceid}_bookanVoiceListNum".replace("{instanceid}", AppConfig2.getInstanceId() + "");
        if (AppConfig2.isExpired(key)) {
            //1.从接口获取
            setRefreshing(true);
            addSubscription(RetrofitManager.getService().getBookanVoiceListNum("Voice.voiceCount", AppConfig2.getInstanceId(), AppConfig2.getUserToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> resultBaseResponse) {
                            // Only status 0 stores a new count; otherwise totalCount keeps its
                            // previous value. In every branch, including failure, the list still
                            // loads, so a count error never blocks the list.
                            if (resultBaseResponse.status == 0) {
                                //请求接口正常返回存
                                totalCount = resultBaseResponse.data.getTotalNum();
                                PrefsUtils.putInt(key, totalCount);
    
                                loadVoiceListOrFetch(firstOpen);
                            } else {
                                //异常直接显示列表数据
                                loadVoiceListOrFetch(firstOpen);
                            }
                        }
    
                        @Override
                        protected void onFailure(String msg) {
                            //异常直接显示列表数据
                            loadVoiceListOrFetch(firstOpen);
                        }
                    }));
        } else {
            //2.本地获取
            totalCount = PrefsUtils.getInt(key, 0);
            loadVoiceListOrFetch(firstOpen);
        }
    }

    /**
     * 从缓存展示
     */
    private void loadVoiceListOrFetch(boolean firstOpen) {
        // The cache is consulted only on first open. It is used only when it is non-empty and
        // contains the passed program by equals; any other case, including a null currentModel,
        // falls through to the network.
        if (firstOpen) {
            setRefreshing(false);
            final String bookanVoiceList = "{instanceid}_bookanVoiceList".replace("{instanceid}", AppConfig2.getInstanceId() + "");
            String json = CacheManager.getInstance(BookanVoiceActivity.this).get(bookanVoiceList);
            if (!StringUtils.isEmpty(json)) {
                List<BookanVoiceModel> result = (List<BookanVoiceModel>) JsonUtils.fromJson(json, new TypeToken<List<BookanVoiceModel>>() {
                }.getType());
                if (result != null && result.size() > 0 &&
                        currentModel != null && result.contains(currentModel)) {//如果本地缓存 > 0 ，需要判断 当前传的是否是同一套
                    showVoiceList(result);
                    return;
                }
            }
        }
        fetchVoiceList();
    }

    /**
     * 获取有声列表
     */
    private void fetchVoiceList() {
        setRefreshing(true);
        // Requests the current page with 60 items per page.
        addSubscription(RetrofitManager.getService().getBookanVoiceList("voice/voiceList", AppConfig2.getInstanceId(), page, 60, AppConfig2.getUserToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<BookanVoiceModel>>>() {
            @Override
            protected void onSuccess(final Response<List<BookanVoiceModel>> listResponse) {
                setRefreshing(false);
                if (listResponse != null && listResponse.data != null && listResponse.data.size() > 0) {
                    // Only page 1 is written to the cache, on a background thread. Later pages
                    // just finish the load-more state, or end it when they come back empty.
                    if (page == 1)
                        ThreadPool.get().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                //仅缓存第一页数据
                                String bookanVoiceList = "{instanceid}_bookanVoiceList".replace("{instanceid}", AppConfig2.getInstanceId() + "");
                                CacheManager.getInstance(BookanVoiceActivity.this).put(bookanVoiceList, JsonUtils.toJson(listResponse.data), 86400);
                            }
                        });
                    else adapter.loadMoreComplete();
                } else if (page > 1) adapter.loadMoreEnd();
                // A null data list is tolerated by showVoiceList, which then shows whatever
                // voiceList already holds.
                showVoiceList(listResponse.data);
            }

            @Override
            protected void onFailure(String msg) {
                setRefreshing(false);
                // Example: a failed page 3 keeps the existing rows, because page is still above 1
                // when showVoiceList runs. It then marks load-more failed and rolls page back to
                // 2, so a retry asks for page 3 again. A failed page 1 clears the list and shows
                // the error page.
                showVoiceList((List<BookanVoiceModel>) null);
                if (page > 1) {
                    adapter.loadMoreFail();
                    page--;
                }
            }

            @Override
            protected void onError(String msg) {
                // Errors follow the same path as failures.
                onFailure(msg);
            }
        }));
    }

    /**
     * 刷新
     */
    private void setRefreshing(final boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * 列表数据
     */
    private void showVoiceList(List<BookanVoiceModel> mVoiceList) {
        //处理，加入到播放列表中
        if (page == 1) voiceList.clear();
        if (mVoiceList != null) voiceList.addAll(mVoiceList);
        if (voiceList != null && voiceList.size() > 0) {
            voicelistRv.setVisibility(View.VISIBLE);
            mErrorContainer.setVisibility(View.GONE);
            if (adapter != null) {
                // The notify is skipped only while RecyclerView is computing a layout and not
                // idle. Notifying during a layout pass makes RecyclerView throw.
                if (voicelistRv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !voicelistRv.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                    updatePlaylist(voiceList);

                    // Playback starts only for page 1. If the service is already playing a program
                    // with the same resource id as the one passed in, playback is left alone.
                    // Otherwise it jumps to that program's index in the playlist (for example,
                    // position 4 gives playAt(4)), or to 0 when none was passed.
                    if (page <= 1) {
                        final VoiceService service = VoiceServiceManager.getService();
                        if (service != null) {
                            final BookanVoiceModel currentModel = service.getCurrentModel();
                            //已在播放传入的节目则不再切换
                            if (service.isPlaying() && currentModel != null && this.currentModel != null && currentModel.getResourceId() == this.currentModel.getResourceId()) {
                                return;
                            }
                        }
                        int index = 0;
                        if (this.currentModel != null)
                            index = VoiceServiceManager.getService().indexOfModel(this.currentModel);
                        VoiceServiceManager.getService().playAt(index);
                    }
                }
            }
        } else {
            //无数据
            if (adapter != null) adapter.notifyDataSetChanged();
            // With no items, the list is hidden and the error container shows the empty message.
            mErrorContainer.setVisibility(View.VISIBLE);
            voicelistRv.setVisibility(View.GONE);
            showErrorPage(true, "没有悦听有声节目", null);
        }
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        // 设置布局管理器
        voicelistRv.setLayoutManager(new LinearLayoutManager(this));
        //解决调用notifyItemChanged闪烁问题
        try {
            ((DefaultItemAnimator) voicelistRv.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置adapter
        adapter = new VoiceListAdapter();
        voicelistRv.setAdapter(adapter);
        // 设置下拉刷新的按钮的颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary, R.color.material_red_500, R.color.mg_bg_green, R.color.material_indigo_blue);
        // 设置返回按钮位置
        backIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The screen is immersive, so the back button is offset by the status bar height
                // plus 15dp at the top and 15dp at the left. The listener removes itself so this
                // runs only after the first layout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) backIv.getLayoutParams();
                lp.setMargins(DensityUtils.dp2px(BookanVoiceActivity.this, 15.0F), StatusBarUtils.getStatusBarHeight(BookanVoiceActivity.this) + DensityUtils.dp2px(BookanVoiceActivity.this, 15.0F), 0, 0);
                backIv.setLayoutParams(lp);
                backIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        //滚动状态监听
        voicelistRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy. Because the subscriber is
        // sticky, the latest download event is delivered immediately on registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding and removing the listener stop the service from calling back into a destroyed
        // activity. The service keeps running because it was also started.
        if (serviceConnection != null) unbindService(serviceConnection);
        if (VoiceServiceManager.getService() != null) {
            VoiceServiceManager.getService().removeListener(this);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadEvent(com.raldavan.download.DownloadManager.DownloadStateEvent downloadStateEvent) {
        //更新缓存UI
        int position = -1;
        // Finds the first playlist entry whose download tag matches the event's task tag, ignoring
        // case. Its playlist index doubles as the adapter position, and only that row is redrawn.
        for (int i = 0; i < VoiceServiceManager.getService().playlist.size(); i++) {
            if (AppConfig2.getDownloadTag(VoiceServiceManager.getService().playlist.get(i)).equalsIgnoreCase(downloadStateEvent.task.tag)) {
                position = i;
                break;
            }
        }
        if (position != -1 && adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * 分享
     *
     * @param model 模型
     */
    private void showShareDialog(BookanVoiceModel model) {
        // One dialog is created lazily and reused; setModel swaps in the tapped program before
        // showing.
        if (voiceDialog == null) {
            voiceDialog = new VoiceDialog(this, model);
        }
        voiceDialog.setModel(model);
        if (!voiceDialog.isShowing()) {
            voiceDialog.show(findViewById(R.id.bookan_voice_rootview));
        }
    }

    /**
     * 定时器
     */
    private void showSleepTimerDialog() {
        if (sleepTimerDialog == null) {
            sleepTimerDialog = new SleepTimerDialog(this);
        }
        // The timer dialog is reset before every showing, then shown only if not already visible.
        sleepTimerDialog.reset();
        if (!sleepTimerDialog.isShowing()) {
            sleepTimerDialog.show(findViewById(R.id.bookan_voice_rootview));
        }
    }

    /**
     * 列表
     */
    private class VoiceListAdapter extends BaseQuickAdapter<BookanVoiceModel, BaseViewHolder> {
        public VoiceListAdapter() {
            // The adapter is built over the activity's voiceList, so changes to that list followed
            // by a notify show up in the rows.
            super(R.layout.item_bookan_voice_list, BookanVoiceActivity.this.voiceList);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, BookanVoiceModel bookanVoiceModel) {
            bindItem(baseViewHolder, bookanVoiceModel);
        }

        protected void bindItem(final BaseViewHolder holder, final BookanVoiceModel model) {
            final TextView titleTv = holder.getView(R.id.tv_bookan_voice_title);
            final TextView timeTv = holder.getView(R.id.tv_bookan_voice_time);
            final TextView lenghtTv = holder.getView(R.id.tv_bookan_voice_lenght);
            final TextView fromTv = holder.getView(R.id.tv_bookan_voice_from);
            final AppCompatImageView playIv = holder.getView(R.id.iv_bookan_voice_play_btn);
            final ProgressBar pb = holder.getView(R.id.pb_bookan_voice);
            try {
                // Theme tinting failures are ignored, leaving the default look; the progress bar
                // is tinted only from Lollipop on.
                new ShapeBuilder(titleTv, AppConfig2.getThemeColor()).setColor(getResources().getColor(R.color.front_tip)).build().apply();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    new ShapeBuilder(pb, AppConfig2.getThemeColor()).setColor(AppConfig2.getThemeColor()).build().apply();
            } catch (Exception e) {
            }
            titleTv.setText(Html.fromHtml(model.getName()));
            // getOnline is multiplied by 1000L so the product is computed as a long and cannot
            // overflow int.
            timeTv.setText(TimeUtils.formatTime(model.getOnline() * 1000L));
            lenghtTv.setText("时长" + StringUtils.formatDuration(model.getDuration()));
            fromTv.setText("[" + model.getIssueInfo().getResourceName() + "]");
            // The row whose layout position equals the service's current index gets a selected
            // title and a themed pause or play icon, depending on whether the service is playing.
            // Every other row gets the plain play icon.
            if (VoiceServiceManager.getService().getCurrentIndex() == holder.getLayoutPosition()) {//如果选中刷新播放 背景
                titleTv.setSelected(true);
                if (VoiceServiceManager.getService().isPlaying()) {
                    playIv.setImageResource(R.drawable.bookan_voice_pause_p);
                    try {
                        new ShapeBuilder(playIv, AppConfig2.getThemeColor()).setColor(AppConfig2.getThemeColor()).build().apply();
                    } catch (Exception e) {
                    }
                } else {
                    playIv.setImageResource(R.drawable.bookan_voice_play_p);
                    try {
                        new ShapeBuilder(playIv, AppConfig2.getThemeColor()).setColor(AppConfig2.getThemeColor()).build().apply();
                    } catch (Exception e) {
                    }
                }
            } else {
                titleTv.setSelected(false);
                playIv.setImageResource(R.drawable.bookan_voice_play);
                try {
                    new ShapeBuilder(playIv, AppConfig2.getThemeColor()).build().apply();
                } catch (Exception e) {
                }
            }
            AppCompatTextView tag = holder.getView(R.id.tv_bookan_voice_download_tip);
            // Download badge: with no task it is hidden. A finished task shows the downloaded icon
            // with no text. Any other task shows its fraction as a truncated percent, so 0.437
            // shows "43%".
            Progress task = DownloadManager.getInstance().get(AppConfig2.getDownloadTag(model));
            if (task == null) tag.setVisibility(View.GONE);
            else {
                tag.setVisibility(View.VISIBLE);
                try {
                    ViewUtils.pulse(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (task.status == Progress.FINISH) {
                    Drawable img = getResources().getDrawable(R.drawable.voice_downloaded);
                    // setCompoundDrawables draws with the bounds it is given, so they are set to
                    // the drawable's minimum size first.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tag.setCompoundDrawables(img, null, null, null);
                    tag.setText("");
                } else {
                    tag.setText((int) (task.fraction * 100) + "%");
                    tag.setCompoundDrawables(null, null, null, null);
                }
            }
            //文本
            ((ImageView) holder.getView(R.id.iv_bookan_voice_go_text)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bookan_voice_model", model);
                    openActivity(BookVoiceTextActivity.class, bundle);
                }
            });
            //分享
            ((ImageView) holder.getView(R.id.iv_bookan_voice_oper)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog(model);
                }
            });
            // The bar maximum is the duration times 1000, so a duration of 180 gives 180000. Only
            // the row matching the service's current model shows the service position; every other
            // row shows 0.
            pb.setMax(model.getDuration() * 1000);
            if (model.equals(VoiceServiceManager.getService().getCurrentModel())) {
                pb.setProgress(VoiceServiceManager.getService().getPosition());
            } else {
                pb.setProgress(0);
            }
            holder.getView(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the current program toggles play and pause; tapping any other row
                    // plays the playlist entry at its layout position.
                    if (model.equals(VoiceServiceManager.getService().getCurrentModel())) {
                        VoiceServiceManager.getService().togglePlayPause();
                    } else {
                        VoiceServiceManager.getService().playAt(holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * 播放绑定服务
     */
    private class VoiceServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service is published through VoiceServiceManager before refreshData runs.
            // Loading waits for this point because showVoiceList and the row binding call the
            // service.
            final VoiceService voiceService = ((VoiceService.VoiceBinder) binder).getService();
            voiceService.addListener(BookanVoiceActivity.this);
            VoiceServiceManager.setService(voiceService);
            refreshData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // If the service process goes away, this screen closes instead of running without a
            // player.
            BookanVoiceActivity.this.finish();
        }
    }

}
