/*
 * Plays the issues of one audio resource through a shared AudioService and shows its cover art,
 * progress bar, playback controls, sleep timer, issue list and collect button. initData reads the
 * bundle, and initView starts the lock-screen and audio services, binds to the audio service,
 * loads the covers, and then sets up the layout and click handlers. When the binding connects, the
 * activity registers itself as a listener and publishes the service through AudioServiceManager.
 * It then loads the issue list from memory, the disk cache, a downloaded .dat file or the network,
 * in that order. syncPlayerWithService marks download state, replaces the service playlist, and
 * either adopts the issue already playing or starts playback with playAt. Service callbacks then
 * drive the seek bar and play icon, and positions are saved when playback pauses and uploaded in
 * onPause.
 */
package com.raldavan.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppFlags;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.db.SubscribeStore;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.db.PlayRecordStore;
import com.raldavan.download.DataCallback;
import com.raldavan.db.ReadHistoryStore;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.AudioPositionRecordModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.Result;
import com.raldavan.model.SettingModel;
import com.raldavan.model.instance.Response;
import com.raldavan.navigation.Navigator;
import com.raldavan.service.AudioServiceManager;
import com.raldavan.service.LockService;
import com.raldavan.service.audio.AudioService;
import com.raldavan.service.audio.AudioPlayListener;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.FileUtils;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.ImageSaver;
import com.raldavan.utils.StatusBarUtils;
import com.raldavan.utils.SyncParams;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.BitmapUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.widget.AudioListPopup;
import com.raldavan.widget.SleepTimerPopup;
import com.raldavan.widget.ToastUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.floatwindow.FloatWindowManager;

import jp.wasabeef.glide.transformations.internal.FastBlur;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives playback events from the bound service through AudioPlayListener and issue picks from
 * the list popup through AudioListCallback. Both reach the service only through the static
 * AudioServiceManager, so every control first checks that a service has been set.
 */
public class AudioActivity extends BaseActivity implements AudioPlayListener, AudioListPopup.AudioListCallback {

    @BindView(R.id.iv_audio_bg)
    ImageView bgImage;

    @BindView(R.id.iv_audio_playicon)
    AppCompatImageView playIconIv;

    @BindView(R.id.iv_audio_preicon)
    AppCompatImageView playPreIconIv;

    @BindView(R.id.iv_audio_nexticon)
    AppCompatImageView playNextIconIv;

    @BindView(R.id.sb_audio)
    SeekBar mSeekBar;

    @BindView(R.id.tv_audio_play_time)
    TextView playTimeTv;

    @BindView(R.id.tv_audio_play_totaltime)
    TextView playTotalTimeTv;

    @BindView(R.id.tv_audio_play_name)
    TextView playNameTv;

    @BindView(R.id.nsl_audio)
    NestedScrollView mNestedScrollView;

    @BindView(R.id.cv_audio_big_img_container)
    CardView bigImageContainer;

    @BindView(R.id.iv_audio_small_img)
    ImageView smallImage;

    @BindView(R.id.iv_audio_back)
    ImageView backIv;

    @BindView(R.id.ll_audio_bottom_container)
    LinearLayout audioBottomContainer;

    @BindView(R.id.iv_audio_big_img)
    ImageView bigImage;

    @BindView(R.id.tv_audio_issue_name)
    TextView issueName;

    @BindView(R.id.tv_audio_issue_year)
    TextView issueYear;

    @BindView(R.id.tv_audio_title)
    TextView issueTitle;

    @BindView(R.id.tv_audio_tip)
    TextView issueTip;

    @BindView(R.id.tv_audio_collection)
    TextView collectionTv;

    @BindView(R.id.tv_audio_time)
    TextView timeTv;

    @BindView(R.id.tv_audio_list)
    TextView listTv;

    /**
     * The resource passed in the bundle. It is the base for every storage path, cache key and
     * request below. initView stops early when it is null, and most later methods use it without
     * checking.
     */
    public IssueInfo issueInfo;

    /**
     * The three bundle keys are written by createArguments and read by initData, so a renamed key
     * must change in both places.
     */
    private static final String KEY_ISSUE_INFO = "audio_issueinfo";
    private static final String KEY_FROM_DOWNLOAD = "audio_from_download";
    private static final String KEY_IS_PLAY = "audio_is_play";

    // get AudioService connection
    private ServiceConnection serviceConnection;

    // currentPosition
    private int currentPosition;

    /**
     * Created on the first list tap and reused after that. onTrackChanged pushes the playing issue
     * into it only once it exists.
     */
    private AudioListPopup audioListPopup;

    /**
     * Posts collect-button updates to the main thread's queue. WeakHandler holds its runnables
     * weakly rather than through the activity.
     */
    private WeakHandler uiTaskRunner = new WeakHandler();
    /**
     * Created on the first tap of the time label. onSleepTimerChanged updates its checkmarks only
     * once it exists.
     */
    private SleepTimerPopup sleepTimerPopup;
    private List<SettingModel> settingModels = new ArrayList<>();

    /**
     * Maps an issue-list cache key to its loaded list. loadIssueList checks it first, before the
     * disk cache and the network.
     */
    private HashMap<String, List<IssueInfo>> issueListCache = new HashMap<>();
    /**
     * The list shown in the popup and copied into the service playlist. Its items also receive
     * merged play positions and download flags.
     */
    private List<IssueInfo> issueList = new ArrayList<>();
    /**
     * Issues with stored play positions for this resource, filled by fetchSavedPositions and read
     * by mergeSavedPositions.
     */
    private ArrayList<IssueInfo> savedIssues = new ArrayList<>();

    /**
     * True once the service is known to be playing this resource. While it is false, the next
     * onPlayResumed seeks to currentIssue's saved position and then sets it to true.
     */
    private boolean isServicePlaying = false;
    /**
     * The issue to start or the one now playing. It is preset from the bundle only when that issue
     * has a file; otherwise the stored play index or the first list entry chooses it later.
     */
    public IssueInfo currentIssue;

    /**
     * Comes from KEY_IS_PLAY. When it is false, syncPlayerState only picks a current issue and
     * neither adopts nor starts playback.
     */
    private boolean autoPlay;

    /**
     * Maps issue id to the download task for this resource's mp3 files, rebuilt on the io thread
     * in syncPlayerWithService.
     */
    private Map<String, Progress> downloadTasks = new HashMap<>();

    /**
     * Builds the bundle that initData reads, with the issue, the download-origin flag and the
     * auto-play flag.
     */
    public static Bundle createArguments(IssueInfo issueInfo, boolean fromDownload, boolean isPlay) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ISSUE_INFO, issueInfo);
        bundle.putBoolean(KEY_FROM_DOWNLOAD, fromDownload);
        bundle.putBoolean(KEY_IS_PLAY, isPlay);
        return bundle;
    }

    /**
     * Defaults to not opened from downloads and to auto-play.
     */
    public static Bundle createArguments(IssueInfo issueInfo) {
        return createArguments(issueInfo, false, true);
    }

    @Override
    protected int getLayoutId() {
        // Window setup runs here because the base class asks for the layout id during its own
        // setup.
        initWindow();
        return R.layout.activity_audio_main;
    }

    @Override
    protected boolean isStatusBarImmersive() {
        return true;
    }

    @Override
    protected void initData(Bundle arguments) {
        issueInfo = arguments.getParcelable(KEY_ISSUE_INFO);
        // An issue without a file is not used as the start point. syncPlayerWithService then picks
        // one from the stored index or falls back to issueList.get(0).
        if(issueInfo != null && !TextUtils.isEmpty(issueInfo.getFile())) {
            currentIssue = issueInfo;
        }
        // Stored in a static field on AppConfig2, so the value outlives this activity and is read
        // by the image and list loading paths below.
        AppConfig2.fromDownload = arguments.getBoolean(KEY_FROM_DOWNLOAD);
        autoPlay = arguments.getBoolean(KEY_IS_PLAY);
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    private LoadingDialog loadingDialog = null;

    /**
     * Uses a single dialog created on the first call and reused after that. It returns at once
     * when the activity is no longer alive, so late async callbacks do not touch a finished
     * window.
     */
    public void showLoading(boolean show) {
        if (!isActivityAlive(this)) return;
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(AudioActivity.this, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }

        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Converts the error drawable to a bitmap. FastBlur is asked to blur in place (the true flag)
     * with radius 40 only when the bitmap is mutable; otherwise the unblurred bitmap is returned.
     */
    private Bitmap toBlurredBitmap(Drawable errorDrawable) {
        Bitmap errorBitmap = BitmapUtils.drawableToBitmap(errorDrawable);
        if (errorBitmap.isMutable()) {
            return FastBlur.blur(errorBitmap, 40, true);
        }
        return errorBitmap;
    }

    @Override
    protected void initView() {
        // Tints the play, next and previous icons and the seek bar with the theme colour. Any
        // exception, for example from the colour value, is caught so the rest of initView still
        // runs with the views untinted.
        try {
            new ViewUtils.ShapeBuilder(playIconIv, AppConfig2.getThemeColor())
                    .tint(AppConfig2.getThemeColor())
                    .build()
                    .apply();


            new ViewUtils.ShapeBuilder(playNextIconIv, AppConfig2.getThemeColor())
                    .tint(AppConfig2.getThemeColor())
                    .build()
                    .apply();

            new ViewUtils.ShapeBuilder(playPreIconIv, AppConfig2.getThemeColor())
                    .tint(AppConfig2.getThemeColor())
                    .build()
                    .apply();

            new ViewUtils.ShapeBuilder(mSeekBar, AppConfig2.getThemeColor())
                    .tint(AppConfig2.getThemeColor())
                    .build()
                    .apply();
        } catch (Exception e) {

        }

        // The base audio folder holds one subfolder per resource id, with the cover .jpg and the
        // issue-list .dat that cacheAudioData writes.
        File localeaudio = new File(AppContext.getStoragePath() + "/.bookan/audio");
        if (!localeaudio.exists()) {
            localeaudio.mkdirs();
        }

        // Without an issue, only the theming above and the folder creation run: no services start,
        // no binding happens and no click listeners are set.
        if (issueInfo == null) return;
        // 锁屏服务
        Intent service = new Intent(this, LockService.class);
        // The lock-screen service receives the issue and lock_type 1. From Android O on, a service
        // started from here must use startForegroundService.
        service.putExtra("lock_issue", issueInfo);
        service.putExtra("lock_type", 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }


        // The title and tip rows are shown only when the issue has text; both are hidden
        // otherwise.
        boolean textEmpty = TextUtils.isEmpty(issueInfo.getText());

        if (textEmpty) {
            issueTitle.setVisibility(View.GONE);
            issueTip.setVisibility(View.GONE);
        } else {
            issueTitle.setVisibility(View.VISIBLE);
            issueTip.setVisibility(View.VISIBLE);
            issueTitle.setText(issueInfo.getResourceName());
            issueTip.setText(issueInfo.getText());
        }

        issueName.setText(issueInfo.getResourceName());
        issueYear.setText(issueInfo.getIssueName());
        playNameTv.setText(issueInfo.getResourceName());

        // Starting the service before binding keeps it alive after this activity unbinds in
        // onDestroy. A service that is only bound with BIND_AUTO_CREATE would stop when its last
        // binding goes.
        startAudioService();
        bindAudioService();

        // The local cover path is <storage>/.bookan/audio/<resourceId>/<resourceId>.jpg. For
        // resource id 123 that is .bookan/audio/123/123.jpg under the storage path.
        String appPathAudio = AppContext.getStoragePath() + "/.bookan/audio" + File.separator + issueInfo.getResourceId();
        String localFileName = appPathAudio + File.separator + issueInfo.getResourceId() + ".jpg";
        File localFile = new File(localFileName);
        String imgUrl = UrlFactory.getPageUrl(issueInfo);
        // The local cover is used only when the file exists and the activity was opened from
        // downloads; otherwise the page URL from UrlFactory is loaded. R.drawable.temp and
        // R.drawable.audio_cover are passed as the placeholder and error images.
        ImageLoader.getInstance().load(this,
                localFile.exists() && AppConfig2.fromDownload ? localFileName : imgUrl,
                R.drawable.temp,
                R.drawable.audio_cover,
                new ImageViewTarget<Bitmap>(bgImage) {
                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        bgImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On a failed load, the error drawable is blurred on the io scheduler and
                        // the result is set on bgImage on the main thread.
                        Observable.just(errorDrawable)
                                .map(new Func1<Drawable, Bitmap>() {
                                    @Override
                                    public Bitmap call(Drawable drawable) {
                                        return toBlurredBitmap(drawable);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Bitmap>() {
                                    @Override
                                    public void call(Bitmap bitmap) {
                                        applyBitmap(bitmap);
                                    }


                                    public void applyBitmap(Bitmap bitmap) {
                                        bgImage.setImageBitmap(bitmap);
                                    }
                                });


                    }
                },
                0);
        // The large and small covers use the same local-or-URL choice as the background.
        ImageLoader.getInstance().load(this, bigImage,
                localFile.exists() && AppConfig2.fromDownload ? localFileName : imgUrl,
                R.drawable.temp,
                R.drawable.audio_cover,
                1);
        ImageLoader.getInstance().load(this, smallImage,
                localFile.exists() && AppConfig2.fromDownload ? localFileName : imgUrl,
                R.drawable.temp,
                R.drawable.audio_cover,
                1);

        // The layout listener must be registered before the first layout pass completes, so it
        // comes before the click handlers and the history sync.
        adjustLayoutMargins();
        setupClickListeners();
        syncPlayHistory();
    }


    /**
     * Waits for a global layout so that the bottom container and cover card have measured heights.
     * It then positions the views once and attaches the scroll effect.
     */
    private void adjustLayoutMargins() {
        ViewTreeObserver viewTreeObserver = audioBottomContainer.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The background's bottom margin equals the bottom container's height. The
                // container gets a top margin of the screen height minus its own height, so it
                // starts just above the screen's bottom edge. Example: screen 1920, bottom 600,
                // top margin 1320.
                int bottomHeight = audioBottomContainer.getHeight();
                int bigImgHeight = bigImageContainer.getHeight();
                int screenHeight = AppContext.getScreenHeight(AudioActivity.this);
                CoordinatorLayout.LayoutParams bgLayoutParams = (CoordinatorLayout.LayoutParams) bgImage.getLayoutParams();
                bgLayoutParams.setMargins(0, 0, 0, bottomHeight);
                bgImage.setLayoutParams(bgLayoutParams);
                LinearLayout.LayoutParams bottomContainerLayoutParams = (LinearLayout.LayoutParams) audioBottomContainer.getLayoutParams();
                bottomContainerLayoutParams.setMargins(0, screenHeight - bottomHeight, 0, 0);
                audioBottomContainer.setLayoutParams(bottomContainerLayoutParams);
                CoordinatorLayout.LayoutParams bigImgLayoutParams = (CoordinatorLayout.LayoutParams) bigImageContainer.getLayoutParams();
                // Centres the cover card in the space above the bottom container. Example: screen
                // 1920, bottom 600, card 800 gives (1920 − 600 − 800) / 2 = 260 above and below.
                // When the result is not positive, the layout's own margins stay.
                int margin = (screenHeight - bottomHeight - bigImgHeight) / 2;

                if (margin > 0) {
                    bigImgLayoutParams.setMargins(0, margin, 0, margin);
                    bigImageContainer.setLayoutParams(bigImgLayoutParams);
                }

                CoordinatorLayout.LayoutParams backLayoutParams = (CoordinatorLayout.LayoutParams) backIv.getLayoutParams();
                // The back button sits 15dp from the left and 15dp below the status bar, because
                // the status bar is immersive and overlaps the content.
                backLayoutParams.setMargins(DensityUtils.dp2px(AudioActivity.this, 15),
                        StatusBarUtils.getStatusBarHeight(AudioActivity.this) + DensityUtils.dp2px(AudioActivity.this, 15),
                        0,
                        0
                );
                backIv.setLayoutParams(backLayoutParams);
                // Registered inside the layout callback because it captures margin and
                // bigImgHeight, which are measured once here and do not change when the layout
                // changes later.
                mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int dx, int dy, int oldDx, int oldDy) {

                        Logger.debug("onScrollChange dy: " + dy);
                        Logger.debug("onScrollChange oldScrollY: " + oldDy);
                        CoordinatorLayout.LayoutParams bigImgLayoutParams = (CoordinatorLayout.LayoutParams) bigImageContainer.getLayoutParams();
                        // The scroll offset is split into phases. From 0 to margin the top margin
                        // shrinks; up to 2×margin the bottom margin shrinks; for the next
                        // bigImgHeight pixels the card scales down from its top centre; after that
                        // the scale is 0. Example: margin 260, height 800, dy 660 gives a scale of
                        // (800 − 140) / 800 = 0.825.
                        if (dy >= 0 && dy <= margin) {
                            bigImgLayoutParams.setMargins(0, margin - dy, 0, margin);
                            bigImageContainer.setLayoutParams(bigImgLayoutParams);
                            bigImageContainer.setPivotX(bigImageContainer.getWidth() / 2);
                            bigImageContainer.setPivotY(0);
                            bigImageContainer.setScaleX(1);
                            bigImageContainer.setScaleY(1);
                        } else if (dy > 0 && dy > margin && dy <= margin * 2) {
                            bigImgLayoutParams.setMargins(0, 0, 0, margin * 2 - dy);
                            bigImageContainer.setLayoutParams(bigImgLayoutParams);
                            bigImageContainer.setPivotX(bigImageContainer.getWidth() / 2);
                            bigImageContainer.setPivotY(0);
                            bigImageContainer.setScaleX(1);
                            bigImageContainer.setScaleY(1);
                        } else if (dy > margin * 2 && dy <= margin * 2 + bigImgHeight) {
                            bigImgLayoutParams.setMargins(0, 0, 0, 0);
                            bigImageContainer.setLayoutParams(bigImgLayoutParams);
                            bigImageContainer.setPivotX(bigImageContainer.getWidth() / 2);
                            bigImageContainer.setPivotY(0);
                            bigImageContainer.setScaleX((bigImgHeight - (dy - margin * 2)) * 1.0f / bigImgHeight);
                            bigImageContainer.setScaleY((bigImgHeight - (dy - margin * 2)) * 1.0f / bigImgHeight);

                        } else {
                            bigImgLayoutParams.setMargins(0, 0, 0, 0);
                            bigImageContainer.setLayoutParams(bigImgLayoutParams);
                            bigImageContainer.setPivotX(bigImageContainer.getWidth() / 2);
                            bigImageContainer.setPivotY(0);
                            bigImageContainer.setScaleX(0);
                            bigImageContainer.setScaleY(0);
                        }

                    }
                });

                // Removed after the first run, because the margin changes above trigger more
                // layout passes that would otherwise re-run this code and register the scroll
                // listener again.
                audioBottomContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Tries four sources in order: the in-memory map, the CacheManager JSON, the downloaded .dat
     * file when fromDownload is set, and then the network. Each hit refills issueList and calls
     * syncPlayerWithService.
     */
    private void loadIssueList(final String issueKey) {
        // A memory hit copies the cached list into issueList rather than sharing the same list
        // object.
        if (issueListCache.size() > 0 && issueListCache.get(issueKey) != null) {
            issueList.clear();
            issueList.addAll(issueListCache.get(issueKey));
            syncPlayerWithService();
        } else {

            CacheManager cacheManager = CacheManager.getInstance(AudioActivity.this);
            String issueListCacheJson = cacheManager.getString(issueKey);
            // A disk entry that parses to an empty list falls through to the later sources, just
            // like a missing entry.
            if (!StringUtils.isEmpty(issueListCacheJson)) {
                try {
                    Type type = new TypeToken<List<IssueInfo>>() {
                    }.getType();
                    List<IssueInfo> list = JsonUtils.fromJson(issueListCacheJson, type);
                    if (list != null && list.size() > 0) {
                        issueListCache.put(issueKey, list);
                        issueList.clear();
                        issueList.addAll(issueListCache.get(issueKey));
                        syncPlayerWithService();
                        return;
                    }
                } catch (Exception e) {
                    // An entry that fails to parse is removed, so later loads do not keep failing
                    // on it.
                    try {
                        cacheManager.remove(issueKey);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The .dat file sits beside the cover jpg. When opened from downloads and the file is
            // empty or missing, the method returns without making a network request.
            String appPathAudio = AppContext.getStoragePath() + "/.bookan/audio" + File.separator + issueInfo.getResourceId();
            String localFileName = appPathAudio + File.separator + issueInfo.getResourceId() + ".dat";
            if (AppConfig2.fromDownload) {
                String dataJson = FileUtils.readFile(localFileName);
                if (TextUtils.isEmpty(dataJson)) return;
                try {
                    Type type = new TypeToken<List<IssueInfo>>() {
                    }.getType();
                    List<IssueInfo> list = JsonUtils.fromJson(dataJson, type);
                    issueListCache.put(issueKey, list);
                    issueList.clear();
                    issueList.addAll(issueListCache.get(issueKey));
                    syncPlayerWithService();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // 获取列表数据
            Observable<Response<List<IssueInfo>>> observable = RetrofitManager.getService()
                    .getAudioIssueList("resource/issuesByResourceId", issueInfo.getResourceId(), issueInfo.getResourceType())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            addSubscription(observable.subscribe(new ApiSubscriber<Response<List<IssueInfo>>>() {

                @Override
                public void onStart() {
                    AudioActivity.this.showLoading(true);
                    super.onStart();
                    // The list button is disabled during the request, so a tap cannot call
                    // bindAudioService and start a second load; onSuccess and onError enable it
                    // again.
                    listTv.setEnabled(false);
                }

                @Override
                protected void onSuccess(Response<List<IssueInfo>> listResponse) {

                    AudioActivity.this.showLoading(false);
                    listTv.setEnabled(true);
                    if (listResponse != null && listResponse.data != null && listResponse.data.size() > 0) {
                        // Each fetched item takes the entry issue's cover, name and text. The map
                        // then stores issueList itself, so later changes to issueList are visible
                        // through the map.
                        issueList.addAll(listResponse.data);

                        for (IssueInfo item : issueList) {
                            item.setJpg(issueInfo.getJpg());
                            item.setResourceName(issueInfo.getResourceName());
                            item.setText(issueInfo.getText());
                        }

                        issueListCache.put(issueKey, issueList);

                        syncPlayerWithService();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The items in listResponse.data are the same objects edited
                                // above, so the saved JSON includes the copied cover, name and
                                // text. The write runs on a plain thread with a lifetime argument
                                // of 24×60×60 = 86400.
                                CacheManager.getInstance(AudioActivity.this).put(issueKey, JsonUtils.toJson(listResponse.data), 24 * 60 * 60);
                            }
                        }).start();

                    }
                }

                @Override
                protected void onError(String msg) {
                    AudioActivity.this.showLoading(false);
                    listTv.setEnabled(true);
                }
            }));

        }
    }

    /**
     * Does nothing until the service is set and the list is non-empty. Download flags, saved
     * positions and the playlist update run on the io scheduler, and then the current issue is
     * chosen and playback adopted or started on the main thread.
     */
    private void syncPlayerWithService() {
        final AudioService audioService = AudioServiceManager.getService();
        if (audioService != null && issueList.size() > 0) {

            // The empty string is only a carrier for the thread switch. doOnSubscribe runs on the
            // subscribing thread, which is the main thread when this is called from
            // onServiceConnected or onSuccess.
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            loadTasks(s);
                        }

                        public void loadTasks(String s) {
                            // Saved positions reach issueList only through the store's callback
                            // into mergeSavedPositions.
                            fetchSavedPositions();
                            List<Progress> downloadTaskList = DownloadManager.getInstance().getAll();
                            // Keeps only tasks whose file path contains "mp3" and whose extra2
                            // equals this resource id, ignoring case. extra1 holds the issue as
                            // JSON. The map is cleared only when the download manager returns at
                            // least one task.
                            if (downloadTaskList.size() > 0) {
                                downloadTasks.clear();
                                for (int i = 0; i < downloadTaskList.size(); i++) {
                                    if (downloadTaskList
                                            .get(i).filePath.contains("mp3")
                                            && issueInfo.getResourceId().equalsIgnoreCase(String.valueOf(downloadTaskList.get(i).extra2))) {
                                        IssueInfo issueInfoItem = JsonUtils.fromJson((String) downloadTaskList.get(i).extra1, IssueInfo.class
                                        );
                                        if (issueInfoItem != null) {
                                            downloadTasks.put(issueInfoItem.getIssueId(), downloadTaskList.get(i));
                                        }
                                    }
                                }
                                // An item counts as downloaded only when its task's file path
                                // equals AppConfig2.getDownloadTag for that item. A task with
                                // FINISH status also marks the download as finished.
                                for (IssueInfo item : issueList) {
                                    Progress downloadTask = downloadTasks.get(item.getIssueId());
                                    if (downloadTask != null && downloadTask.filePath.equalsIgnoreCase(AppConfig2.getDownloadTag(item))) {
                                        item.setIsDownload(1);
                                        if (downloadTask.status == Progress.FINISH) {
                                            item.setDownloadFinish(true);
                                        }
                                    }
                                }
                            }

                            // 更新service中的数据
                            audioService.playlist.clear();
                            // The service playlist becomes a copy of issueList, so indexOfIssue
                            // and playAt work on the same order as the popup.
                            audioService.playlist.addAll(issueList);

                            // 查询当前期号，定位
                            PlayRecordStore.getInstance().queryIndex(issueInfo, new DataCallback<Integer>() {
                                @Override
                                public void onSuccess(Integer value) {
                                    for (IssueInfo info : issueList) {
                                        if (info.getIssueId().equalsIgnoreCase(value != null ? value.toString() : "0")) {
                                            if (!AppConfig2.fromDownload) {
                                                currentIssue = info;
                                            }
                                        }
                                    }

                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            AudioActivity.this.showLoading(true);
                        }
                    })
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            syncPlayerState(s);
                        }

                        // Falls back to the first list entry when no current issue was chosen. It
                        // copies the saved position into the service's entry, then adopts playback
                        // if the service is already playing this resource, or calls playAt.
                        public void syncPlayerState(String s) {
                            AudioActivity.this.showLoading(false);
                            if (currentIssue == null) {
                                currentIssue = issueList.get(0);
                            }
                            if (autoPlay) {
                                AudioService audioService1 = AudioServiceManager.getService();
                                if (audioService1 != null) {
                                    IssueInfo currInfo = audioService1.getIssue(AudioServiceManager.getService().indexOfIssue(currentIssue));
                                    if (currInfo != null) {
                                        currInfo.setPlayPosition(currentIssue.getPlayPosition());
                                    }
                                    IssueInfo currIssue = audioService1.getCurrentIssue();

                                    if (AppConfig2.fromDownload) {
                                        // Opened from downloads, playback is adopted only when
                                        // both the resource id and the issue id match. Otherwise
                                        // the resource id alone is enough.
                                        if (audioService1.isPlaying() && currIssue != null &&
                                                issueInfo.getResourceId().equals(currIssue.getResourceId()) &&
                                                issueInfo.getIssueId().equals(currIssue.getIssueId())) {
                                            playIconIv.clearAnimation();
                                            playIconIv.setImageResource(R.drawable.btn_tts_play2);
                                            currentIssue = currIssue;
                                            // The seek bar runs in milliseconds while getShow is
                                            // in seconds. Example: getShow 185 gives max 185000
                                            // and a total label of formatTime(185).
                                            mSeekBar.setMax(currIssue.getShow() * 1000);
                                            playTotalTimeTv.setText(StringUtils.formatTime(currIssue.getShow()));
                                            playNameTv.setText(currIssue.getIssueName());
                                            isServicePlaying = true;
                                            return;
                                        }
                                    } else {
                                        if (audioService1.isPlaying() && currIssue != null &&
                                                issueInfo.getResourceId().equals(currIssue.getResourceId())) {
                                            playIconIv.clearAnimation();
                                            playIconIv.setImageResource(R.drawable.btn_tts_play2);
                                            currentIssue = currIssue;
                                            mSeekBar.setMax(currIssue.getShow() * 1000);
                                            playTotalTimeTv.setText(StringUtils.formatTime(currIssue.getShow()));
                                            playNameTv.setText(currIssue.getIssueName());
                                            isServicePlaying = true;
                                            return;
                                        }
                                    }
                                }
                                // Clearing the flag makes the onPlayResumed that follows playAt
                                // seek to currentIssue's saved position.
                                isServicePlaying = false;
                                AudioServiceManager.getService().playAt(AudioServiceManager.getService().indexOfIssue(currentIssue));
                            }
                        }
                    });

        }
    }

    /**
     * Loads this resource's stored positions from PlayRecordStore and merges them into issueList
     * in the callback.
     */
    public void fetchSavedPositions() {
        PlayRecordStore.getInstance().loadSavedIssues(issueInfo, new DataCallback<List<IssueInfo>>() {
            @Override
            public void onSuccess(List<IssueInfo> value) {
                savedIssues.clear();
                savedIssues.addAll(value);
                mergeSavedPositions();
            }
        });
    }

    /**
     * Compares every saved issue with every list item and copies the position when both the
     * resource id and the issue id match, ignoring case. An empty saved list changes nothing.
     */
    private void mergeSavedPositions() {
        if (savedIssues.size() > 0) {
            for (IssueInfo item : savedIssues) {
                for (IssueInfo item2 : issueList) {
                    if (item.getResourceId().equalsIgnoreCase(item2.getResourceId()) &&
                            item.getIssueId().equalsIgnoreCase(item2.getIssueId())) {
                        item2.setPlayPosition(item.getPlayPosition());
                    }
                }
            }
        }
    }

    /**
     * Starts AudioService as a foreground service on Android O and later, and as a plain service
     * before that.
     */
    private void startAudioService() {
        Intent service = new Intent(this, AudioService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    /**
     * Unbinds any earlier connection before binding again. The new connection's onServiceConnected
     * reloads the list, which is how the list button retries after an empty load.
     */
    private void bindAudioService() {
        Intent bindIntent = new Intent();
        bindIntent.setClass(this, AudioService.class);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        serviceConnection = new AudioServiceConnection();
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Connects the bound service to this activity and starts loading the issue list, which needs
     * the service in order to fill its playlist.
     */
    private class AudioServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder holds only when the service runs in the same process as this
            // activity.
            AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
            AudioService audioService = binder.getService();
            // 添加一个监听
            audioService.addListener(AudioActivity.this);
            // 设置给全局service
            AudioServiceManager.setService(audioService);

            // The cache key has the form user_restype_resource_audioIssueList with restype fixed
            // to "5". Example: loginType 2, user id 7, resource 99 gives "_7_5_99_audioIssueList";
            // another login type with user name u gives "u_7_5_99_audioIssueList".
            String issueKey = "{username}_{restype}_{resourceId}_audioIssueList"
                    .replace("{username}", AppConfig2.loginType == 2 ? "_" + AppConfig2.getUserId() : AppConfig2.getUserName() + "_" + AppConfig2.getUserId())
                    .replace("{restype}", "5")
                    .replace("{resourceId}", issueInfo.getResourceId());

            loadIssueList(issueKey);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Closes the screen when the service connection is lost, since every control depends
            // on the service.
            finish();
        }
    }

    /**
     * Shows the pause icon and stops the loading spin. The first resume after playAt seeks to the
     * saved position. Later resumes seek to the last reported position only while pausedByUser is
     * false, and that branch keeps it false; after onPlayPaused has set it to true, later resumes
     * do not seek.
     */
    @Override
    public void onPlayResumed() {
        playIconIv.clearAnimation();
        playIconIv.setImageResource(R.drawable.btn_tts_play2);
        if (!isServicePlaying && currentIssue != null) {
            isServicePlaying = true;
            AudioServiceManager.getService().seekTo(currentIssue.getPlayPosition());
        } else {
            if (!pausedByUser) {
                AudioServiceManager.getService().seekTo(currentPosition);
                pausedByUser = false;
            }
        }

    }

    @Override
    public void onPlayPaused() {
        // Saves the position only to the local store here; onPause saves it and also uploads it.
        pausedByUser = true;
        savePlayPosition(false);
        playIconIv.clearAnimation();
        playIconIv.setImageResource(R.drawable.btn_tts_play1);
    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onTrackChanged(IssueInfo info) {
        // A rotating loading icon replaces the play icon until onPlayResumed clears the animation.
        playIconIv.setImageResource(R.drawable.loading_cir);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_round);
        playIconIv.startAnimation(rotateAnimation);
        currentIssue = info;
        // Updates the seek bar range, title and total time for the new track, and the popup's
        // highlight when the popup exists.
        mSeekBar.setMax(info.getShow() * 1000);
        playNameTv.setText(info.getIssueName());
        playTotalTimeTv.setText(StringUtils.formatTime(info.getShow()));
        if (audioListPopup != null) {
            audioListPopup.setCurrentIssue(currentIssue);
        }
    }


    /**
     * 更新进度
     */
    @Override
    public void onProgressUpdate(int position) {
        // The position is in milliseconds and the label in seconds. Example: 65000 shows
        // formatTime(65).
        currentPosition = position;
        mSeekBar.setProgress(position);
        playTimeTv.setText(StringUtils.formatTime(position / 1000));
    }

    /**
     * 更新缓存
     */
    @Override
    public void onBufferUpdate(int progress) {
        // The buffer percentage is scaled to the seek bar's millisecond range. Example: max 185000
        // at 40 percent sets 74000.
        mSeekBar.setSecondaryProgress(mSeekBar.getMax() * progress / 100);
    }

    @Override
    public void onSleepTimerChanged(long value) {
        // A value of 0 checks the type-0 entry and -1 checks the type-6 entry. Any other value
        // leaves the popup unchanged.
        if (value == 0) {
            if (sleepTimerPopup != null) {
                for (SettingModel item : sleepTimerPopup.getModels()) {
                    item.setCheck(false);
                    if (item.getType() == 0) {
                        item.setCheck(true);
                    }
                }
                sleepTimerPopup.notifyDataChanged();
            }
        } else if (value == -1) {
            if (sleepTimerPopup != null) {
                for (SettingModel item : sleepTimerPopup.getModels()) {
                    item.setCheck(false);
                    if (item.getType() == 6) {
                        item.setCheck(true);
                    }
                }
                sleepTimerPopup.notifyDataChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result code is set before super.onBackPressed finishes the activity, so the caller
        // receives 2.
        setResult(2);
        super.onBackPressed();
    }

    private void setupClickListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each control acts only when a service has been set, since the binding may not have
        // connected yet.
        playIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioServiceManager.getService() != null) {
                    AudioServiceManager.getService().togglePlayPause();
                }
            }
        });

        playPreIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioServiceManager.getService() != null) {
                    AudioServiceManager.getService().playPrevious();
                }
            }
        });

        playNextIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AudioServiceManager.getService() != null) {
                    AudioServiceManager.getService().playNext(1);
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from onProgressUpdate arrive with
                // fromUser false and would otherwise seek the player to its own position.
                if (fromUser && AudioServiceManager.getService() != null) {
                    AudioServiceManager.getService().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepTimer();
            }
        });

        listTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list retries the whole bind-and-load path; a loaded list opens the
                // popup.
                if (issueList == null || (issueList != null && issueList.size() == 0)) {
                    bindAudioService();
                } else {
                    showIssueListPopup(issueList);
                }
            }
        });
    }

    /**
     * Creates the popup once and refreshes its list, highlight and header on every show. The play
     * and sort strategies are read from preferences with a default of 0 and applied in a runnable
     * posted with no delay, so they run after the current code has finished.
     */
    private void showIssueListPopup(List<IssueInfo> issueList) {
        if (audioListPopup == null) {
            audioListPopup = new AudioListPopup(AudioActivity.this, issueList);
        }

        audioListPopup.setCallback(AudioActivity.this);
        audioListPopup.setIssues(issueList);
        audioListPopup.setCurrentIssue(currentIssue);
        audioListPopup.setShowHeader(false);
        audioListPopup.show(findViewById(R.id.audio_root_view));

        delayedTaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = PrefsUtils.getInt("audioplaystrategy", 0);
                audioListPopup.setPlayStrategy(pos);
                pos = PrefsUtils.getInt("audiosortstrategy", 0);
                audioListPopup.setSortStrategy(pos);
            }
        }, 0);

    }


    /**
     * Plays the chosen issue at its index in the service playlist.
     */
    @Override
    public void onPlayIssue(IssueInfo issue) {
        // 点击播放某一期，直接播放该期
        if (AudioServiceManager.getService() != null) {
            AudioServiceManager.getService().playAt(AudioServiceManager.getService().indexOfIssue(issue));
        }
    }


    /**
     * Deletes and then saves, so each issue keeps a single download record. loginType 1 uses the
     * user table; any other value uses the org table.
     */
    private void saveIssueRecord(IssueInfo issueInfo) {
        if (AppConfig2.loginType == 1) {
            DownloadDatabase.getInstance().deleteUserDownload(issueInfo, "audio");
            DownloadDatabase.getInstance().saveUserDownload(JsonUtils.toJson(issueInfo), 0, issueInfo, "audio");
        } else {
            DownloadDatabase.getInstance().deleteOrgDownload(issueInfo, "audio");
            DownloadDatabase.getInstance().saveOrgDownload(JsonUtils.toJson(issueInfo), 0, issueInfo, "audio");
        }
    }

    /**
     * Saves the download record, the cover jpg and the issue list as .dat. These are the files
     * initView and loadIssueList read when the screen is opened from downloads. The loading dialog
     * it shows is not hidden here.
     */
    public void cacheAudioData() {
        if (issueInfo != null) {
            saveIssueRecord(issueInfo);
            ImageSaver imageSaver = new ImageSaver(getApplicationContext());
            final String dirPath = AppContext.getStoragePath() + "/.bookan/audio" + File.separator + issueInfo.getResourceId();
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            imageSaver.saveImage(dirPath, issueInfo.getResourceId() + ".jpg", issueInfo
                    .getJpg());

            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<String>() {

                        @Override
                        public void call(String s) {
                            writeIssueJson(s);
                        }

                        public void writeIssueJson(String s) {
                            // Serialises the current issueList into the .dat file on the io
                            // scheduler, creating the file first when it is missing.
                            String localFileName = dirPath + File.separator + issueInfo.getResourceId() + ".dat";
                            File localFile = new File(localFileName);
                            if (!localFile.exists()) {
                                try {
                                    localFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            FileUtils.writeFile(localFileName, JsonUtils.toJson(issueList));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            AudioActivity.this.showLoading(true);
                        }
                    })
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            logPrepared(s);
                        }

                        public void logPrepared(String s) {
                            Logger.debug("audio_bk prepared...");
                        }
                    });
        }
    }

    /**
     * Does the same work as cacheAudioData, but hides the loading dialog once the .dat write has
     * finished.
     */
    public void cacheAudioDataAndHideLoading() {
        if (issueInfo != null) {
            saveIssueRecord(issueInfo);
            ImageSaver imageSaver = new ImageSaver(getApplicationContext());
            final String dirPath = AppContext.getStoragePath() + "/.bookan/audio" + File.separator + issueInfo.getResourceId();
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            imageSaver.saveImage(dirPath, issueInfo.getResourceId() + ".jpg", issueInfo
                    .getJpg());

            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<String>() {

                        @Override
                        public void call(String s) {
                            writeIssueJson(s);
                        }

                        public void writeIssueJson(String s) {
                            String localFileName = dirPath + File.separator + issueInfo.getResourceId() + ".dat";
                            File localFile = new File(localFileName);
                            if (!localFile.exists()) {
                                try {
                                    localFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            FileUtils.writeFile(localFileName, JsonUtils.toJson(issueList));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            AudioActivity.this.showLoading(true);
                        }
                    })
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            hideLoadingAndLog(s);
                        }

                        public void hideLoadingAndLog(String s) {
                            AudioActivity.this.showLoading(false);
                            Logger.debug("audio_bk prepared...");
                        }
                    });
        }
    }

    /**
     * Shows the sleep timer popup over the root view, creating it on first use.
     */
    public void showSleepTimer() {
        if (sleepTimerPopup == null) {
            sleepTimerPopup = new SleepTimerPopup(AudioActivity.this);
        }
        sleepTimerPopup.show(findViewById(R.id.audio_root_view));
    }

    /**
     * Records currentPosition, the last value from onProgressUpdate, as both the position and the
     * history record. With needUpload it also syncs and uploads the record. Nothing happens while
     * there is no current issue.
     */
    private void savePlayPosition(boolean needUpload) {
        if (currentIssue != null) {
            AudioPositionRecordModel audioPosition = new AudioPositionRecordModel();
            audioPosition.issueId = currentIssue.getIssueId();
            audioPosition.resourceId = currentIssue.getResourceId();
            audioPosition.position = currentPosition;
            PlayRecordStore.getInstance().updatePosition(audioPosition);
            // 更新播放的历史记录
            PlayRecordStore.getInstance().updateRecord(audioPosition);

            if (needUpload) {
                PlayRecordStore.getInstance().syncRecord(audioPosition);
                // 上传播放记录
                PlayRecordStore.getInstance().uploadRecord(audioPosition);
            }
        }
    }

    /**
     * Set by onPlayPaused and read by onPlayResumed to decide whether to seek to currentPosition.
     */
    private boolean pausedByUser = false;

    /**
     * Posts the popup strategy updates to the main thread.
     */
    private WeakHandler delayedTaskRunner = new WeakHandler();


    @Override
    protected void onPause() {
        // The position is saved and uploaded each time the screen leaves the foreground, before
        // the base class handles the pause.
        savePlayPosition(true);
        super.onPause();
        Logger.debug("PositionRecord: onPause");
    }

    @Override
    protected void onDestroy() {
        // Unbinds and clears the service's listeners, so the still-running service does not call
        // back into a destroyed activity.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (AudioServiceManager.getService() != null) {
            AudioServiceManager.getService().clearListeners();
        }
        super.onDestroy();
    }

    private boolean isCollected;

    /**
     * Toggles the collected state. loginType 1 updates the user store and the server; any other
     * login type updates only the local store. The local state and the button change at once,
     * whatever the server replies.
     */
    @OnClick(R.id.tv_audio_collection)
    void onCollectionClick(View view) {
        AppFlags.deleteFlag = true;
        if (isCollected) {
            if (AppConfig2.loginType == 1) {
                SubscribeStore.getInstance().deleteUser(issueInfo);
                AppConfig2.setUserCollected(issueInfo, false);
                SyncParams.fill(issueInfo);
                Observable<Response<Result>> observable = RetrofitManager.getService()
                        .removePersonDataV2("uc/infoRemove", AppConfig2.getUserToken(),
                                1,
                                SyncParams.magazineIds,
                                SyncParams.paperIds,
                                SyncParams.bookIds,
                                SyncParams.articleIds,
                                SyncParams.audioIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

                addSubscription(observable.subscribe(new ApiSubscriber<Response<Result>>() {
                    @Override
                    protected void onSuccess(Response<Result> result) {
                        // A result code of 2 switches loginType to 2, shows the expired-login
                        // message and opens LoginV2Activity; any other non-zero code shows the
                        // server's message.
                        if (result.code == 2) {
                            AppConfig2.loginType = 2;
                            ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                            openActivity(LoginV2Activity.class);
                        } else if (result.code != 0) {
                            ToastUtils.makeText(getApplication(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    protected void onError(String msg) {
                    }
                }));
            } else {
                SubscribeStore.getInstance().deleteLocal(issueInfo);
                AppConfig2.setLocalCollected(issueInfo, false);
            }

        } else {
            if (AppConfig2.loginType == 1) {
                // Deletes before saving, so the collection never holds the same issue twice.
                SubscribeStore.getInstance().deleteUser(issueInfo);
                SubscribeStore.getInstance().saveUser(JsonUtils.toJson(issueInfo), issueInfo);
                AppConfig2.setUserCollected(issueInfo, true);
                SyncParams.fill(issueInfo);
                Observable<Response<Result>> observable = RetrofitManager.getService()
                        .addPersonDataV2("uc/infoAdd", AppConfig2.getUserToken(),
                                1,
                                SyncParams.magazineIds,
                                SyncParams.paperIds,
                                SyncParams.bookIds,
                                SyncParams.articleIds,
                                SyncParams.audioIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                addSubscription(observable.subscribe(new ApiSubscriber<Response<Result>>() {
                    @Override
                    protected void onSuccess(Response<Result> result) {
                        if (result.code == 2) {
                            AppConfig2.loginType = 2;
                            ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                            openActivity(LoginV2Activity.class);
                        } else if (result.code != 0) {
                            ToastUtils.makeText(getApplication(), result.msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // Notifies through Navigator only when the server accepts the add.
                            Navigator.notifyCollected(AudioActivity.this);
                        }
                    }


                    @Override
                    protected void onError(String msg) {
                    }
                }));
            } else {
                SubscribeStore.getInstance().deleteLocal(issueInfo);
                SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(issueInfo), issueInfo);
                AppConfig2.setLocalCollected(issueInfo, true);
            }
        }

        // Flips the flag after the request is sent, redraws the button and reports the new state
        // with event id 20027.
        isCollected = !isCollected;
        updateCollectButton();
        EventTracker.track(isCollected, issueInfo, 20027);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The collected state is refreshed on every resume, since other screens may change it
        // while this one is paused.
        FloatWindowManager.getInstance().hideWindow();
        refreshCollectState();
    }

    /**
     * Records the issue in reading history, deleting it first so that it appears once. loginType 1
     * also sends an infoAdd request with kind 2, where the collect button uses kind 1.
     */
    private void syncPlayHistory() {
        if (AppConfig2.loginType == 1) {
            ReadHistoryStore.getInstance().deleteUser(issueInfo);
            ReadHistoryStore.getInstance().saveUser(JsonUtils.toJson(issueInfo), issueInfo);
            SyncParams.fill(issueInfo);
            Observable<Response<Result>> observable = RetrofitManager.getService()
                    .addPersonDataV2("uc/infoAdd", AppConfig2.getUserToken(),
                            2,
                            SyncParams.magazineIds,
                            SyncParams.paperIds,
                            SyncParams.bookIds,
                            SyncParams.articleIds,
                            SyncParams.audioIds)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            addSubscription(observable.subscribe(new ApiSubscriber<Response<Result>>() {
                @Override
                protected void onSuccess(Response<Result> result) {
                    // The same expired-login handling as the collect requests; other non-zero
                    // codes are ignored here.
                    if (result.code == 2) {
                        AppConfig2.loginType = 2;
                        ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                        openActivity(LoginV2Activity.class);
                    } else if (result.code != 0) {

                    }
                }


                @Override
                protected void onError(String msg) {
                }
            }));
        } else {
            ReadHistoryStore.getInstance().deleteLocal(issueInfo);
            ReadHistoryStore.getInstance().saveLocal(JsonUtils.toJson(issueInfo), issueInfo);
        }
    }

    /**
     * Reads the collected state from the user or local store depending on loginType; with no issue
     * it is false.
     */
    private void refreshCollectState() {
        if (issueInfo == null) {
            isCollected = false;
        } else if (AppConfig2.loginType == 1) {
            isCollected = AppConfig2.isUserCollected(issueInfo);
        } else {
            isCollected = AppConfig2.isLocalCollected(issueInfo);
        }
        updateCollectButton();
    }

    /**
     * Posted to the handler with no delay. When collected, the button has a grey background, the
     * collected text and no icon. Otherwise it has a theme-coloured background and a star sized to
     * the text. Example: text size 42px gives 42×42 bounds.
     */
    private void updateCollectButton() {
        uiTaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCollected) {
                    collectionTv.setBackground(ViewUtils.createRoundBackground(getResources().getColor(R.color.gray_c),
                            0, DensityUtils.dp2px(AppContext.context, 5)));
                    collectionTv.setText(getString(R.string.collected));
                    collectionTv.setCompoundDrawables(null, null, null, null);
                    collectionTv.setCompoundDrawablePadding(0);
                } else {
                    collectionTv.setBackground(ViewUtils.createRoundBackground(Color.parseColor(AppConfig2.getThemeColor()),
                            0, DensityUtils.dp2px(AppContext.context, 5)));
                    collectionTv.setText(getString(R.string.collect));
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.audio_star);
                    int textSize = (int) collectionTv.getTextSize();
                    drawable.setBounds(0, 0, textSize, textSize);
                    collectionTv.setCompoundDrawables(drawable, null, null, null);
                    collectionTv.setCompoundDrawablePadding(DensityUtils.dp2px(AudioActivity.this, 4));
                }
            }
        }, 0);

    }


}
