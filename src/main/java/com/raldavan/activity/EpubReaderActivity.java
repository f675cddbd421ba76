package com.raldavan.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import cn.com.teldadex.R;
import cn.com.teldadex.resvalidatelib.ResValidator;
import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ValidModel;

import com.aliyun.TimerHelper;
import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResReadRemark;
import com.aliyun.v5.model.remark.TtsRemark;
import com.asynctask.AsyncTaskRunner;
import com.asynctask.BackgroundTask;
import com.asynctask.TaskCallback;
import android.support.design.widget.AppBarLayout;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.raldavan.adapter.CategoryAdapter;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppContext;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.ListenChecker;
import com.raldavan.dialog.SleepDialog;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.db.ReadHistoryStore;
import com.raldavan.fragment.MyEpubReaderFragment;
import com.raldavan.loader.EpubDownloadTask;
import com.raldavan.loader.FileDownloader;
import com.raldavan.model.BookNoteLocation;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.BookNoteModel;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.FlatCategory;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.SettingModel;
import com.raldavan.model.instance.Response;
import com.raldavan.event.TTSEvent;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.model.voice.CollectionInfo;
import com.raldavan.presenter.ShelfPresenter;
import com.raldavan.presenter.UserPresenter;
import com.raldavan.request.NoteApi;
import com.raldavan.service.LockService;
import com.raldavan.service.TTSService;
import com.raldavan.stats.AnalyticsHelper;
import com.raldavan.tts.LocalTtsEngine;
import com.raldavan.tts.TtsPlayer;
import com.raldavan.tts.TtsPlayerAlt;
import com.raldavan.util.ShareActSource;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StatusBarUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.CircleProgressBar;
import com.raldavan.widget.DownloadConfirmDialog;
import com.raldavan.widget.ProgressDialogStyle;
import com.raldavan.widget.SettingPopup;
import com.raldavan.widget.TtsSettingPopup;
import com.raldavan.widget.VoiceListPopup;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geometerplus.android.fbreader.EpubReaderFragment;
import org.geometerplus.android.fbreader.api.ApiClientImplementation;
import org.geometerplus.android.fbreader.api.ApiException;
import org.geometerplus.android.fbreader.api.TextPosition;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.ui.android.library.ZLApplicationHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the listener interfaces itself so that each collaborator calls straight back into
 * this screen: SettingPopup is given `this` in OnSettingClick, TtsSettingPopup in
 * showTtsSettingPopup, CategoryAdapter in initContent and ApiClientImplementation in initViews.
 */
public class EpubReaderActivity extends BaseNavActivity implements SettingPopup.OnColorChangeListener,
        SettingPopup.OnFontSizeChangeListener, TtsSettingPopup.OnVoiceTypeListener,
        TtsSettingPopup.OnClockListener, TtsSettingPopup.OnVoiceFromListener, TtsSettingPopup.OnSpeedListener,
        CategoryAdapter.CatalogItemListener, MyEpubReaderFragment.PageChangedCallback, ApiClientImplementation.ConnectionListener {
    /**
     * Bundle key for the parcelable IssueInfo. initData reads it first and replaces it with the
     * value parsed from EXTRA_JSON_ISSUE_INFO when that string is non-empty and parses, so the
     * JSON form wins when both are present.
     */
    public static final String EXTRA_ISSUE_INFO = "ext_issueinfo";
    /**
     * Bundle key for the issue as a JSON string. Its raw value is kept in issueJson and forwarded
     * unchanged to the source app in onBackAppTouch, so it is null there when only the parcelable
     * extra was supplied.
     */
    public static final String EXTRA_JSON_ISSUE_INFO = "json_issueinfo";
    /**
     * Bundle key for a start page. It is read into pageArg, and onReady jumps there only when the
     * value is above 0 and no sentence id was given, because the sentence check comes first.
     */
    public static final String EXTRA_PAGE = "ext_page";
    /**
     * Bundle key for a sentence id. When it is non-empty, onReady resolves it to a paragraph
     * through getParagraphIndexBySentenceId and opens there instead of at EXTRA_PAGE.
     */
    public static final String EXTRA_SENTENCE_ID = "ext_sentenceId";
    public CategoryAdapter catalogAdapter = null;
    public ArrayList<FlatCategory> categories = new ArrayList<>();
    /**
     * Current page reported by the engine's pagePosition().Current. Only moveToNextCategoryPage
     * and gotoWordIndex write it; the other page moves pass the values straight to
     * updatePageIndicator.
     */
    public int pageIndex = 1;
    public int pageCount;
    /**
     * Starts true because the bars are laid out visible. toggleBottomBar flips it before
     * animating, and openEpubFragment posts a toggle 1500 ms after opening in reader mode so that
     * the bars slide away.
     */
    public boolean bottomVisible = true;
    public IssueInfo issueInfo;
    public List<Integer> paragraphIndexList = new ArrayList<>();
    /**
     * 控制移动到的页码
     */
    public int paragraphIndex = -1;
    /**
     * 控制是否属于听书模式
     */
    public boolean isListenerMode;
    /**
     * Flattened ComponentName string taken from the "from_app_component_name" extra. When it is
     * non-empty, the floating back-to-app button is shown and leaving the screen opens
     * SplashActivity instead of the plain back action.
     */
    public String sourceComponent;
    public MyEpubReaderFragment readerFragment;
    /**
     * Upper bound for paragraphIndex, refreshed together with it in resetParagraphPosition.
     * nextParagraphText returns "" once the cursor reaches this count, and the last chapter's
     * segment ends here.
     */
    public int paragraphsNumber;
    /**
     * Created in initViews with this screen as its ConnectionListener. Every call on it throws
     * ApiException until the connection is up, and onConnected then seeds the cursor; onDestroy
     * clears the highlight and disconnects.
     */
    public ApiClientImplementation apiClient;
    /**
     * Set from the "isFromDownload" extra. When true, ResValidator is skipped in both initContent
     * and onStart, and the flag is passed on to the catalog fragment and the original-magazine
     * screen.
     */
    public boolean fromDownload;
    private static final String TAG = "EpubReaderActivity";
    @BindView(R.id.reader_count)
    public TextView readerCount;
    @BindView(R.id.reader_index)
    public TextView readerIndex;
    @BindView(R.id.reader_pager_index)
    public ProgressBar readerPagerIndex;
    @BindView(R.id.common_toolbar)
    Toolbar commonToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView commonToolbarTitleTv;
    @BindView(R.id.ll_back_voice_app)
    LinearLayout backAppLayout;
    private TtsPlayer ttsPlayer;
    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean fromScan;
    private boolean listenerBookMode;
    /**
     * 是否是收藏状态
     */
    private boolean collected;
    /**
     * 传递进来的页码
     */
    private int pageArg;
    /**
     * 传递进来的语句ID
     */
    private String sentenceId;
    /**
     * Raw Y position of the finger at ACTION_DOWN on the back-to-app button; onBackAppTouch uses
     * it both as the drag origin and for the tap test on ACTION_UP.
     */
    private float touchDownY;
    /**
     * Translation the button already had at ACTION_DOWN, so a second drag continues from where the
     * first one left the button instead of snapping back.
     */
    float touchDownTop;
    private String issueJson;
    private File epubFile;
    private EpubDownloadTask downloadTask;
    private TtsSettingPopup ttsSettingPopup;
    private VoiceListPopup voiceListPopup;
    /**
     * Number of bytes of a partial download already on disk, loaded per issue id from preferences
     * in initContent. downloadTask starts at this offset, and saveReadingProgress writes the new
     * offset back.
     */
    private long breakPoint;
    /**
     * Bytes on disk during this session, set in onProgress to breakPoint plus the bytes written by
     * the running task; saveReadingProgress copies it into breakPoint.
     */
    private long downloadedBytes;
    /**
     * Full file size for the progress dialog: onContentLength adds breakPoint to the length the
     * task reports, treating that length as the size of the part still to fetch.
     */
    private long totalBytes;
    /**
     * Value of the progress ring in onDownloadClick, increased by 20 on each 200 ms tick of its
     * one-second countdown.
     */
    private int downloadProgress;
    /**
     * Chapter that listen mode is in. ttsNextBtn, ttsPreBtn and moveToPreviousCategory find it in
     * categories with ==, so it must be the same object as an element there, never a copy.
     */
    private FlatCategory currentCategory;
    /**
     * Wall-clock time in milliseconds of the last listen event. The play, pause and chapter-step
     * handlers subtract it from the current time to report elapsed seconds, then reset it.
     */
    private long lastTtsTime;
    /**
     * Repeating timer that logs playback through PlaybackTimerListener. startTts replaces it,
     * pause and onStop unsubscribe it, and resume and chapter steps restart it from lastTtsTime.
     */
    private TimerHelper readTimer;
    /**
     * Countdown for the sleep timer chosen in the TTS settings. startSleepTimer replaces it, and
     * when it finishes stopTimerAndTts ends playback.
     */
    private CountDownTimer sleepCountDown;
    /**
     * Option rows for the settings popup, filled once by initTtsSettingModels. The popup holds
     * these same list objects, and stopTimerAndTts edits the check flags in timerModels in place.
     */
    private final List<SettingModel> voiceFromModels = new ArrayList<>();
    private final List<SettingModel> voiceTypeModels = new ArrayList<>();
    private final List<SettingModel> timerModels = new ArrayList<>();
    /**
     * Set when the user cancels the download dialog. onResume then skips restarting the download,
     * and the failure callback skips its toast.
     */
    private boolean downloadCancelled = false;
    /**
     * Starts true and is set in initContent from whether a break point was saved; onProgress sets
     * it false while bytes arrive and true on totalComplete. saveReadingProgress persists the
     * offset only while it is false.
     */
    private boolean downloadComplete = true;
    /**
     * Recorded in onPause from whether the task was still downloading, and consumed in onResume to
     * decide whether loadEpubFile must run again.
     */
    private boolean downloadPaused = false;

    @BindView(R.id.appbarlayout)
    public AppBarLayout appBarLayout;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.lv_listenerbook_category)
    public RecyclerView mRecyclerView;
    @BindView(R.id.item_reader_bottom_text)
    TextView mShowBookTv;
    @BindView(R.id.iv_listener_play)
    AppCompatImageView mTTSPlayBtn;
    @BindView(R.id.iv_listener_pre)
    AppCompatImageView mTTSPreBtn;
    @BindView(R.id.iv_listener_next)
    AppCompatImageView mTTSNextBtn;
    @BindView(R.id.listenerbook_controlview_ll)
    public LinearLayout mListenerBookControlView;
    @BindView(R.id.item_reader_bottom_listener_title)
    TextView mBookTitleTv;
    @BindView(R.id.item_reader_bottom_listener_seekbar)
    SeekBar mTTSSeekbar;
    /**
     * Guards the one-time weight calculation in setupPagerIndexLayout. updatePageIndicator clears
     * it after every page update so that the next pre-draw measures again.
     */
    private boolean pagerIndexLaidOut = false;
    @BindView(R.id.item_reader_bottom_oldlist_img)
    AppCompatImageView mBottom_oldlist_img;
    @BindView(R.id.item_reader_bottom_oldlist_container)
    RelativeLayout itemReaderBottomOldlistContainer;
    @BindView(R.id.item_reader_bottom_share_img)
    AppCompatImageView mBottom_share_img;
    @BindView(R.id.item_reader_bottom_share_container)
    RelativeLayout itemReaderBottomShareContainer;
    @BindView(R.id.item_reader_bottom_catalog_img)
    AppCompatImageView mBottom_catalog_img;
    @BindView(R.id.item_reader_bottom_catalog_container)
    RelativeLayout itemCatalogContainer;

    @BindView(R.id.item_reader_bottom_setting_img)
    AppCompatImageView mBottom_setting_img;
    @BindView(R.id.item_reader_bottom_setting_container)
    RelativeLayout itemReaderBottomSetting;

    @BindView(R.id.item_reader_bottom_collection_img)
    AppCompatImageView itemReaderBottomCollectionImg;
    @BindView(R.id.item_reader_bottom_collection)
    TextView itemReaderBottomCollection;
    @BindView(R.id.item_reader_bottom_collection_container)
    RelativeLayout mCollectionContainer;
    @BindView(R.id.item_reader_bottom_download_img)
    AppCompatImageView itemReaderBottomDownloadImg;
    @BindView(R.id.item_reader_bottom_download_progress)
    CircleProgressBar itemReaderBottomDownloadProgress;
    @BindView(R.id.item_reader_bottom_download_text)
    TextView itemReaderBottomDownloadText;
    @BindView(R.id.fl_listenerbook)
    RelativeLayout mListenerBookContainer;
    @BindView(R.id.reader_count_container)
    RelativeLayout mRelayCountContainer;
    @BindView(R.id.epub_reader_content)
    FrameLayout mReaderContainer;
    @BindView(R.id.epub_reader_bottom_container)
    LinearLayout epubReaderBottomContainer;
    @BindView(R.id.ll_reader_process)
    LinearLayout mReaderProcessContainer;
    @BindView(R.id.item_reader_bottom_seekbar_title)
    public TextView seekbarTitle;
    @BindView(R.id.item_reader_bottom_seekbar)
    public SeekBar seekBar;
    @BindView(R.id.item_reader_bottom_seekbar_container)
    LinearLayout seekbarContainer;
    @BindView(R.id.item_reader_bottom_download_container)
    LinearLayout itemDownloadContainer;
    @BindView(R.id.item_reader_botom_opop_container)
    RelativeLayout itemReaderBotomOpopContainer;
    @BindView(R.id.item_reader_botom_opdone_container)
    LinearLayout itemReaderBotomOpdoneContainer;

    /**
     * Main-thread Handler for the delayed bar toggles and delayed finish calls. onDestroy removes
     * all its callbacks and messages so none of them runs after the screen is gone.
     */
    private final Handler weakHandler = new Handler();
    /**
     * Paragraph range of the current chapter for the listen seek bar. ttsPlayBtn and
     * updateTtsParagraphRange write it, and the seek bar's maximum is segmentEnd minus
     * segmentStart.
     */
    int segmentStart = 0;
    int segmentEnd = 0;

    /**
     * Minimal launch bundle. With no page or sentence id, pageArg reads as 0 and the reader opens
     * wherever the engine places it.
     */
    public static Bundle createBundle(IssueInfo issueInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ISSUE_INFO, issueInfo);
        return bundle;
    }

    /** Opens at a page (a search hit). */
    public static Bundle createBundle(IssueInfo issueInfo, int page) {
        Bundle bundle = createBundle(issueInfo);
        bundle.putInt(EXTRA_PAGE, page);
        return bundle;
    }

    /**
     * Full launch bundle. The three flags are stored under the keys initData reads: scan origin,
     * download origin and whether to start in listen mode.
     */
    public static Bundle createBundle(IssueInfo issueInfo, int page, boolean isFromScan, boolean isFromDownload,
            boolean isShowTTSBookView) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ISSUE_INFO, issueInfo);
        bundle.putInt(EXTRA_PAGE, page);
        bundle.putBoolean("is_from_scan", isFromScan);
        bundle.putBoolean("isFromDownload", isFromDownload);
        bundle.putBoolean("isListenerBook", isShowTTSBookView);
        return bundle;
    }

    /**
     * Same as the page variant but with a sentence id. No page is stored, so onReady opens at that
     * sentence when it resolves and otherwise stays at the engine's default position.
     */
    public static Bundle createBundle(IssueInfo issueInfo, String sentenceId, boolean isFromScan,
            boolean isFromDownload, boolean isShowTTSBookView) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ISSUE_INFO, issueInfo);
        bundle.putString(EXTRA_SENTENCE_ID, sentenceId);
        bundle.putBoolean("is_from_scan", isFromScan);
        bundle.putBoolean("isFromDownload", isFromDownload);
        bundle.putBoolean("isListenerBook", isShowTTSBookView);
        return bundle;
    }

    public boolean isBottomShown() {
        return bottomVisible;
    }

    @Override
    public void onVoiceTypeChanged(SettingModel voiceTypeModel) {
        if (ttsPlayer != null) {
            ttsPlayer.setVoiceType(voiceTypeModel.getType());
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            ttsPlayer.speak(nextParagraphText());
        }
    }

    @Override
    public void onSleepTimerChanged(int position) {
        switch (position) {
            case 0:
                scheduleCheckTimer();
                startSleepTimer(0L);
                break;
            case 1:
                cancelCheckTimer();
                startSleepTimer(900000L);
                break;
            case 2:
                cancelCheckTimer();
                startSleepTimer(1800000L);
                break;
            case 3:
                cancelCheckTimer();
                startSleepTimer(3600000L);
                break;
            case 4:
                cancelCheckTimer();
                startSleepTimer(5400000L);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVoiceSourceChanged(SettingModel voiceFromModel) {
        if (ttsPlayer != null) {
            ttsPlayer.stop();
            ttsPlayer.destory();
            ttsPlayer = null;
            startTts();
        }
    }

    /**
     * Sticky and on the main thread: an event posted before onStart registered this screen is
     * still delivered on registration, and the button image can be set directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTtsResumeEvent(TTSEvent.ResumeTtsEvent event) {
        // Only a paused player is resumed, so a repeated resume event does not change the icon of
        // a player that is already speaking.
        if (ttsPlayer != null && ttsPlayer.isPaused()) {
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            ttsPlayer.resume();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTtsPauseEvent(TTSEvent.PauseTtsEvent event) {
        if (ttsPlayer != null) {
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_play);
            ttsPlayer.pause();
        }
    }

    /**
     * Any FinishActivityEvent closes the screen; because it is sticky, one posted while this
     * screen was stopped closes it at the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFinishEvent(BaseActivity.FinishActivityEvent event) {
        finish();
    }

    /**
     * 重置当前段落的位置
     */
    public void resetParagraphPosition() {
        if (apiClient == null) {
            return;
        }
        try {
            paragraphIndex = apiClient.getPageStart().ParagraphIndex;
            Logger.debug("resetParagraphPosition myParagraphIndex: " + paragraphIndex);
            paragraphsNumber = apiClient.getParagraphsNumber();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.item_reader_bottom_setting_container)
    void OnSettingClick(View view) {
        SettingPopup settingPopup = new SettingPopup(this);
        settingPopup.setOnColorChangeListener(this);
        settingPopup.setOnFontSizeChangeListener(this);
        settingPopup.showAtLocation((View) findViewById(R.id.epub_reader_root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void setLoadingVisible(boolean visible) {
        if (visible) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    public void showVoiceList(List<SettingModel> models, int which) {
        voiceListPopup = new VoiceListPopup(this, ttsSettingPopup, models, which);
        voiceListPopup.showAtLocation((View) findViewById(R.id.epub_reader_root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    /**
     * Flips bottomVisible before animating, so the flag reflects the target state during the 200
     * ms slides. Heights are read at call time; before layout they are 0 and the slide moves
     * nothing.
     */
    public void toggleBottomBar() {
        bottomVisible = !bottomVisible;
        if (bottomVisible) {
            //slide up 底部弹窗
            if (epubReaderBottomContainer != null) {
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(epubReaderBottomContainer, "translationY", epubReaderBottomContainer.getHeight(), 0);
                animator2.setDuration(200).start();
            }
            //顶部工具栏
            if (commonToolbar != null) {
                // The top slide animates appBarLayout, though the null check is on commonToolbar;
                // when shown, the status bar returns to getStatusBarColor.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(appBarLayout, "translationY", -appBarLayout.getHeight(), 0);
                animator1.setDuration(200).start();
                setStatusBarColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), getStatusBarColor()));
            }
            // Page data may have changed while the bars were hidden, so the progress text and seek
            // bar are refreshed on every show.
            updateSeekbarProgress();
        } else {
            //slide_down 底部弹窗
            if (epubReaderBottomContainer != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(epubReaderBottomContainer, "translationY", 0, epubReaderBottomContainer.getHeight());
                animator.setDuration(200);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // In listen mode the hide animation is cancelled the moment it starts,
                        // leaving the view where it was while bottomVisible already reads false;
                        // showListenerMode relies on that flag to toggle again.
                        if (isListenerMode) {
                            animation.cancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animator.removeListener(this);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
            //顶部工具栏
            if (commonToolbar != null) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(appBarLayout, "translationY", 0, -appBarLayout.getHeight());
                animator1.setDuration(200);
                animator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        if (isListenerMode) {
                            animation.cancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator1.removeListener(this);
                        int useColor;
                        int readerColor = getStatusBarColor();
                        // Maps the stored background index 0 to 4 to the matching reader colour
                        // resource, for example 2 gives the pink one; any other index falls back
                        // to the resource from getStatusBarColor.
                        switch (AppConfig2.getReaderBgColor(AppConfig2.getUserId())) {
                            case 0:
                                useColor = R.color.mg_reader_setting_bg_white;
                                break;
                            case 1:
                                useColor = R.color.mg_reader_setting_bg_green;
                                break;
                            case 2:
                                useColor = R.color.mg_reader_setting_bg_pink;
                                break;
                            case 3:
                                useColor = R.color.mg_reader_setting_bg_blue;
                                break;
                            case 4:
                                useColor = R.color.mg_reader_setting_bg_gray;
                                break;
                            default:
                                useColor = readerColor;
                        }
                        setStatusBarColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), useColor));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animator1.removeListener(this);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator1.start();
            }
        }
    }

    /**
     * 重新绘制当前段落的高亮区域
     */
    public void refreshHighlight() {
        // Highlights the whole cursor paragraph by spanning offsets 0 to Integer.MAX_VALUE; if the
        // cursor is out of range, highlightRange clears any highlight instead.
        try {
            highlightRange(0, Integer.MAX_VALUE);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void onColorChanged(int bgColor) {
        AppConfig2.setReaderBgColor(AppConfig2.getUserId(), bgColor);
        readerFragment.applyThemeColor(bgColor);
    }

    /**
     * 移动1页
     */
    public void moveToNextCategoryPage() {
        readerFragment.gotoPage(readerFragment.getReaderControler().getTextView().getEndCursor().getParagraphIndex());
        runOnUiThread(() -> {
                    //获取页码信息
                    readerFragment.updateSeekBar(EpubReaderActivity.this);
                    pageCount = readerFragment.getReaderControler().BookTextView.pagePosition().Total;
                    pageIndex = readerFragment.getReaderControler().BookTextView.pagePosition().Current;
                    updatePageIndicator(pageCount, pageIndex);
                }
        );
    }

    /**
     * 移动到下一页中的指定词位置
     */
    public void gotoWordIndex(int start) {
        readerFragment.gotoPage(readerFragment.getReaderControler().getTextView().getEndCursor().getParagraphIndex(), start);
        runOnUiThread(() -> {
                    //获取页码信息
                    readerFragment.updateSeekBar(EpubReaderActivity.this);
                    pageCount = readerFragment.getReaderControler().BookTextView.pagePosition().Total;
                    pageIndex = readerFragment.getReaderControler().BookTextView.pagePosition().Current;
                    updatePageIndicator(pageCount, pageIndex);
                }
        );
    }

    /**
     * Order matters: the issue check comes first, initViews must create apiClient and pick the
     * mode before the adapter is attached, and epubFile must be resolved before the break point
     * decides whether loading needs a download.
     */
    protected void initContent() {
        // 保证该 Activity 在运行过程中不能息屏。
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (issueInfo == null) {
            Toast.makeText(this, AppContext.context.getString(R.string.str_data_request_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (fromScan && AppConfig2.loginType == 2) {
            epubReaderBottomContainer.setVisibility(View.VISIBLE);
        } else {
            epubReaderBottomContainer.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(sourceComponent)) {
            backAppLayout.setVisibility(View.VISIBLE);
        }
        // Posted so that it runs after the first layout pass; the status-bar height is then added
        // as top padding to both the toolbar and the reader container.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight(getApplicationContext());
                appBarLayout.setPadding(0, statusBarHeight, 0, 0);
                mReaderContainer.setPadding(0, statusBarHeight, 0, 0);
            }
        });
        initViews();
        catalogAdapter = new CategoryAdapter(this, categories, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(catalogAdapter);

        commonToolbar.setTitle("");
        setSupportActionBar(commonToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        commonToolbarTitleTv.setVisibility(View.VISIBLE);
        commonToolbarTitleTv.setText(getTitleText());
        epubFile = AppConfig2.getEpubFile(issueInfo);
        // A missing local path means the file can neither be downloaded nor opened, so the screen
        // closes with an error toast.
        if (epubFile == null) {
            showToast(AppContext.context.getString(R.string.str_res_error));
            finish();
            return;
        }
        breakPoint = PrefsUtils.getBreakPoint(issueInfo.getIssueId());
        Log.e(TAG, issueInfo.getResourceName() + "_breakPoints : " + breakPoint);
        // A break point of 0 means no partial file, so the download counts as complete; for
        // example, a saved value of 40960 marks it incomplete, and loadEpubFile then resumes at
        // that byte.
        downloadComplete = breakPoint == 0;
        // Counts this session's bytes from zero until onProgress sets it to breakPoint plus the
        // bytes written.
        downloadedBytes = 0;
        if (!fromDownload) {
            IDataBack<ValidModel> iDataBack = new IDataBack<ValidModel>() {
                @Override
                public void onBack(ValidModel validModel) {
                    Logger.debug("resValidate onBack=>");
                    loadEpubFile();
                }

                @Override
                public void error(String s) {
                    Logger.debug("resValidate error=>" + s);
                    Toast.makeText(EpubReaderActivity.this, s, Toast.LENGTH_SHORT).show();
                    finish();
                }
            };
            // The user id and resource type are turned into strings by concatenation. On success
            // the validator's callback loads the file; on error the message is toasted and the
            // screen closes without loading.
            ResValidator.validate("" + AppConfig2.getUserId(), "" + issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), "0", iDataBack);
        } else {
            loadEpubFile();
        }
        // The history entry is written straight away, without waiting for validation or for the
        // file to load.
        logIssueView();
    }

    public String getTitleText() {
        return issueInfo != null ? issueInfo.getResourceName() : "";
    }

    /**
     * 向前查找一个非空的段落
     */
    public int findNonEmptyParagraph(int startParagraphIndex) {
        int index = startParagraphIndex - 1;
        while (index >= 0) {
            try {
                String result = apiClient.getParagraphText(index);
                if (result.length() > 0) {
                    return index;
                }
                index--;
            } catch (ApiException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return startParagraphIndex;
    }

    /**
     * Turns to the page and, only while a player is actively speaking, resets the cursor to that
     * page and restarts speech there; a paused player keeps its old position.
     */
    public void gotoCategoryPage(FlatCategory flatCategory, int page) {
        gotoPage2(page);
        updateSeekbarProgress();
        if (ttsPlayer != null && !ttsPlayer.isPaused()) {
            currentCategory = flatCategory;
            resetParagraphPosition();
            ttsPlayer.speak(nextParagraphText());
        }
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onCatalogItemSelected(FlatCategory item, int position) {
        catalogAdapter.setSelectedCategory(item);
        gotoPage2(StringUtils.toInt(item.category.getPage()));
        updateSeekbarProgress();
        resetParagraphPosition();
        currentCategory = item;
        mBookTitleTv.setText(Html.fromHtml(item.category.getName()));
        mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
        mTTSSeekbar.setProgress(0);
        // Picking a chapter always starts or restarts speech: with no player startTts builds one,
        // otherwise the existing player speaks from the new cursor and the event is logged with
        // action code 1.
        if (ttsPlayer == null) {
            startTts();
        } else {
            ttsPlayer.speak(nextParagraphText());
            int distance = (int) (System.currentTimeMillis() - lastTtsTime) / 1000;
            lastTtsTime = System.currentTimeMillis();
            if (readTimer != null) {
                readTimer.timer(lastTtsTime);
            }
            try {
                if (issueInfo != null && ttsPlayer != null) {
                    TtsRemark remark = new TtsRemark(1, 0, ttsPlayer.getVoiceFrom(), ttsPlayer.getVoiceType(), ttsPlayer.getVoiceSpeed());
                    AliLogHelper.getInstance().logTts(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentCategory.category.getId(), remark);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initData(Bundle extras) {
        issueInfo = extras.getParcelable(EXTRA_ISSUE_INFO);
        sentenceId = extras.getString(EXTRA_SENTENCE_ID);
        pageArg = extras.getInt(EXTRA_PAGE);

        fromScan = extras.getBoolean("is_from_scan");
        fromDownload = extras.getBoolean("isFromDownload");
        listenerBookMode = extras.getBoolean("isListenerBook");
        sourceComponent = extras.getString("from_app_component_name");
        Log.e("TAG", "componentName=>" + sourceComponent);
        try {
            issueJson = extras.getString(EXTRA_JSON_ISSUE_INFO);
            if (!TextUtils.isEmpty(issueJson)) {
                issueInfo = JsonUtils.fromJson(issueJson, IssueInfo.class);
            }
        } catch (JsonIOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (issueInfo == null) {
            Toast.makeText(this, AppContext.context.getString(R.string.str_data_request_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // If the caller passed login JSON and no token is stored yet, a background login runs with
        // the phone and password fields, using a phoneCode of 86 when that field is absent; any
        // parsing failure is printed and ignored.
        String originLoginJson = extras.getString("user_token", "");
        if (!TextUtils.isEmpty(originLoginJson) && TextUtils.isEmpty(AppConfig2.getUserToken())) {
            try {
                JSONObject jsonObject = new JSONObject(originLoginJson);
                String loginMobileCode = (String) jsonObject.get("loginPhone");
                String loginpassword = (String) jsonObject.get("loginPassword");
                int phoneCode = jsonObject.optInt("phoneCode", 86);
                new UserPresenter(this).loginPerson(loginMobileCode, loginpassword, phoneCode, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Publishes the open resource id through a global config field for other parts of the app
        // to read.
        AppConfig2.currentResourceId = issueInfo.getResourceId();
    }

    public void gotoSentenceAndClose(String resourceSentenceId) {
        gotoSentence(resourceSentenceId);
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        AppConfig2.setReaderFontSize(AppConfig2.getUserId(), fontSize);
        readerFragment.setFontSize(fontSize);
        readerFragment.setLineSpace(15);
        try {
            int totalCount = readerFragment.getCurrentChapterIndex();
            if (issueInfo != null) {
                ResReadRemark remark = new ResReadRemark(AppConfig2.getUserId(), AppConfig2.getInstanceId(), "", "", AppConfig2.getReaderFontSize(AppConfig2.getUserId()), AppConfig2.getReaderBgColor(AppConfig2.getUserId()), 0);
                AliLogHelper.getInstance().logRead(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), "" + totalCount, 3, remark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps through the global reader application instance, then repaints the fragment so the new
     * position is drawn before the drawer closes.
     */
    public void onBookmarkSelected(Bookmark bookmark, boolean approximation) {
        final FBReaderApp readerApp = (FBReaderApp) ZLApplication.Instance();
        readerApp.gotoBookmark(bookmark, approximation);
        readerFragment.repaint();
        mDrawerLayout.closeDrawers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:

                break;
            default:
                AnalyticsHelper.onShareCallback(this);
                Logger.log("Share", "分享的回调");
                break;
        }
    }

    @OnClick(R.id.ll_back_voice_app)
    void onBackAppCilck() {
        Log.e("TAG", "componentName" + sourceComponent);
    }

    @OnTouch(R.id.ll_back_voice_app)
    public boolean onBackAppTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The new offset is the finger's travel since ACTION_DOWN added to the offset at
                // that moment; for example, pressed at rawY 800 with offset 0 and now at 860, the
                // button moves to 60.
                float top = event.getRawY() - touchDownY + touchDownTop;
                //move点击拿到top
                v.setTranslationY(top);
                break;
            case MotionEvent.ACTION_DOWN:
                //按下点击拿到top
                touchDownTop = v.getTranslationY();
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Vertical travel under 5 pixels counts as a tap. With no source component the
                // button just hides; otherwise the album mapping for this issue is requested
                // before the source app is launched.
                if (Math.abs(event.getRawY() - touchDownY) < 5) {
                    if (TextUtils.isEmpty(sourceComponent)) {
                        backAppLayout.setVisibility(View.GONE);
                        return false;
                    } else {
                        if (issueInfo == null) return false;
                        RetrofitManager.getService().getAlbumByIssId("voice/resource_to_album", AppConfig2.getUserId(),
                                issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ApiSubscriber<Response<CollectionInfo>>() {
                                    @Override
                                    protected void onSuccess(Response<CollectionInfo> response) {
                                        // Builds the AudioInfo payload from the album: the album
                                        // id and cover are copied into its extra, and for album
                                        // type 1 the album name also becomes the issue name.
                                        CollectionInfo collectionInfo = response.data;
                                        AudioInfo audioInfo = new AudioInfo();
                                        audioInfo.setAlbum_type(collectionInfo.getAlbum_type());
                                        audioInfo.setRefer(collectionInfo.getRefer());
                                        collectionInfo.getExtra().setAlbum_id(collectionInfo.getId());
                                        collectionInfo.getExtra().setCover(collectionInfo.getCover());
                                        if (1 == collectionInfo.getAlbum_type()) {
                                            collectionInfo.getExtra().setIssue_name(collectionInfo.getName());
                                        }
                                        audioInfo.setExtra(collectionInfo.getExtra());
                                        ComponentName componentName = ComponentName.unflattenFromString(sourceComponent);
                                        // The target must resolve to a component: one in another
                                        // package is accepted, and one in this package must be
                                        // exported; otherwise nothing is launched.
                                        if (!isExternallyLaunchable(componentName)) {
                                            return;
                                        }
                                        Intent intent = new Intent();
                                        intent.setComponent(componentName);
                                        // NEW_TASK lets the source app open in its own task before
                                        // this screen finishes.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("json_IssueInfo", issueJson);
                                        intent.putExtra("json_AudioInfo", JsonUtils.toJson(audioInfo));
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    protected void onFailure(String message) {

                                    }

                                    @Override
                                    protected void onError(String message) {

                                    }
                                });
                    }

                }
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isListenerMode) {
            invalidateOptionsMenu();
            showReaderMode();
            if (ttsPlayer != null) {
                gotoPage2(paragraphIndex);
                updateSeekbarProgress();
            }
            weakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleBottomBar();
                }
            }, 500);
        } else {
            // Outside listen mode, a screen opened from another app goes back to SplashActivity,
            // and otherwise takes the normal back path.
            if (TextUtils.isEmpty(sourceComponent)) {
                super.onBackPressed();
                finish();
            } else {
                openActivity(SplashActivity.class);
                finish();
            }

        }
    }

    @OnClick(R.id.item_reader_bottom_catalog_container)
    void onCatalogClick(View view) {
        ArrayList groups = null;
        if (readerFragment != null) {
            groups = new ArrayList<>(readerFragment.getReaderControler().getBookmarks());
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ReaderCatalogAndNoteFragment fragment = new ReaderCatalogAndNoteFragment();
        fragment.setArguments(ReaderCatalogAndNoteFragment.createArguments("epub", issueInfo, groups, fromDownload));
        ft.replace(R.id.fl_catalog, fragment);
        ft.commit();
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.item_reader_bottom_collection_container)
    void onCollectionClick(View view) {

        if (AppContext.needLogin(this, AppContext.context.getString(R.string.no_login))) {
            return;
        }
        if (collected) {
            if (AppConfig2.loginType == 1) {
                new ShelfPresenter(this).deleteShelfItems(1, Collections.singletonList(issueInfo), new ShelfPresenter.ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        Toast.makeText(getApplication(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError2(String errorMsg) {
                        Toast.makeText(getApplication(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        toggleCollected();
                    }
                });
            }
        } else {
            if (AppConfig2.loginType == 1) {
                new ShelfPresenter(this).addToBrowse(1, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), 0, new ShelfPresenter.ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorMsg) {
                        Toast.makeText(getApplication(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError2(String errorMsg) {
                        Toast.makeText(getApplication(), errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String recordToken) {
                        AnalyticsHelper.onCollect(EpubReaderActivity.this);
                        toggleCollected();
                    }
                });
            }
        }
    }

    /**
     * Flips the local flag without asking the server again; refreshCollectionState in onResume
     * later overwrites it with AppConfig2.isCollected.
     */
    private void toggleCollected() {
        collected = !collected;
        updateCollectionButton();
        try {
            if (issueInfo != null) {
                AliLogHelper.getInstance().logSubscribe(collected, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        resetParagraphPosition();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (issueInfo != null) {
            getMenuInflater().inflate(R.menu.menu_reader_original, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.e("TAG", "ondddd123");
        if (weakHandler != null) {
            weakHandler.removeCallbacksAndMessages(null);
        }
        if (apiClient != null) {
            try {
                apiClient.clearHighlighting();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            apiClient.disconnect();
        }
        if (ttsPlayer != null) {
            ttsPlayer.destory();
            ttsPlayer = null;
        }
        cancelCheckTimer();
        stopTimerAndTts();
        stopService(new Intent(this, TTSService.class));
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        try {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @OnClick(R.id.item_reader_bottom_download_container)
    void onDownloadClick(View view) {
        if (AppContext.needLogin(this, AppContext.context.getString(R.string.no_login))) {
            return;
        }
        try {
            if (issueInfo != null) {
                AliLogHelper.getInstance().logDownload(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, AppContext.context.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (AppConfig2.getDownloadRemain() <= 0) {
            new DownloadConfirmDialog(this, String.format(AppContext.context.getString(R.string.right_download), AppConfig2.getRightLevel(), AppConfig2.getRightDownloadCount())).show();
            return;
        }
        // No file transfer starts here: a one-second countdown ticking every 200 ms raises the
        // ring by 20 per tick, and onFinish records the entry with progress 100 (for loginType 1)
        // and switches to the downloaded state.
        new CountDownTimer(1000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                downloadProgress += 20;
                itemReaderBottomDownloadText.setText(AppContext.context.getString(R.string.reader_download_ing));
                itemReaderBottomDownloadImg.setImageResource(R.drawable.btn_download_resume);
                itemReaderBottomDownloadProgress.setVisibility(View.VISIBLE);
                itemReaderBottomDownloadProgress.setProgress(downloadProgress);
            }

            @Override
            public void onFinish() {
                if (AppConfig2.loginType == 1) {
                    DownloadDatabase.getInstance().deleteUserDownload(issueInfo, "epub");//保存下载
                    DownloadDatabase.getInstance().saveUserDownload(JsonUtils.toJson(issueInfo), 100, issueInfo, "epub");
                }
                itemReaderBotomOpdoneContainer.setVisibility(View.VISIBLE);
                itemReaderBotomOpopContainer.setVisibility(View.GONE);

            }
        }.start();
        Toast.makeText(this, AppContext.context.getString(R.string.info_data_downloading), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.item_reader_bottom_oldlist_container)
    void onOldIssue(View view) {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (ttsPlayer != null) {
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_play);
            ttsPlayer.pause();
        }
        // The past issues are the old RaldavanHistoryActivity's job; it takes the issue as its old model.
        ClassContextItemModel classItem = new ClassContextItemModel();
        // The issue and resource ids are stored as strings here but as ints in the model, so they
        // pass through StringUtils.toInt.
        classItem.issueid = StringUtils.toInt(issueInfo.getIssueId());
        classItem.issuename = issueInfo.getIssueName();
        classItem.magazineid = StringUtils.toInt(issueInfo.getResourceId());
        classItem.magazinename = issueInfo.getResourceName();
        startActivity(new Intent().setClassName(this, "com.raldavan.activity.RaldavanHistoryActivity").putExtra("classitem", classItem));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_original) {
            if (!NetworkUtils.isConnected(getApplication())) {
                Toast.makeText(this, getResources().getString(R.string.networking_unconnected), Toast.LENGTH_SHORT).show();
                return false;
            }
            openOriginalMagazine();
            finish();
        } else if (item.getItemId() == R.id.action_listener) {
            if (AppContext.needLogin(this, AppContext.context.getString(R.string.no_login))) {
                return false;
            }
            // Invalidating the menu makes onPrepareOptionsMenu swap in the listen-mode items. The
            // cursor is reset only when no player exists, so a running session keeps its place.
            invalidateOptionsMenu();
            showListenerMode();
            //进入听书模式
            if (ttsPlayer == null) {
                resetParagraphPosition();
            }
        } else if (item.getItemId() == R.id.menu_listener_setting) {
            showTtsSettingPopup();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EpubReaderActivity");
        MobclickAgent.onPause(this);
        downloadPaused = downloadTask != null && downloadTask.isDownloading();
        saveReadingProgress();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isListenerMode) {
            menu.findItem(R.id.menu_listener_setting).setVisible(true);
            menu.findItem(R.id.action_listener).setVisible(false);
            menu.findItem(R.id.action_original).setVisible(false);
        } else {
            menu.findItem(R.id.menu_listener_setting).setVisible(false);
            menu.findItem(R.id.action_listener).setVisible(ListenChecker.canListen(issueInfo));
            menu.findItem(R.id.action_original).setVisible(UrlFactory.isWebpResource(issueInfo));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig2.loginType == 1) {
            if (readerFragment != null) {
                readerFragment.setProgressSync(true);
            }
        }
        MobclickAgent.onPageStart("EpubReaderActivity");
        MobclickAgent.onResume(this);
        // A download interrupted by onPause restarts only if it was not cancelled and either is
        // incomplete or its file has vanished; hideLoading dismisses the old dialog before
        // loadEpubFile opens a new one.
        if (downloadPaused) {
            downloadPaused = false;
            if (!downloadCancelled && (!downloadComplete || !epubFile.exists())) {
                hideLoading();
                loadEpubFile();
            }
        }
        // The collected state and play icon are re-read here because other screens or the lock
        // screen may have changed them while this one was hidden.
        refreshCollectionState();
        if (ttsPlayer != null) {
            if (ttsPlayer.isPaused()) {
                mTTSPlayBtn.setImageResource(R.drawable.btn_listener_play);
            } else {
                mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            }
        }
    }

    @OnClick(R.id.item_reader_bottom_share_container)
    void onShareClick() {
        if (AppContext.needLogin(this, AppContext.context.getString(R.string.no_login))) {
            return;
        }
        TOCTree curTree = readerFragment.getReaderControler().getCurrentTOCElement();
        shareContent(curTree != null ? curTree.getText() : "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppConfig2.lastOperateTime = System.currentTimeMillis();
        AnalyticsHelper.onReaderStart(this);
        EventBus.getDefault().register(this);
        if (!fromDownload) {
            IDataBack<ValidModel> iDataBack = new IDataBack<ValidModel>() {
                @Override
                public void onBack(ValidModel validModel) {
                    Logger.debug("resValidate onBack=>");
                }

                @Override
                public void error(String s) {
                    Logger.debug("resValidate error=>" + s);
                    Toast.makeText(EpubReaderActivity.this, s, Toast.LENGTH_SHORT).show();
                    finish();
                }
            };
            ResValidator.validate("" + AppConfig2.getUserId(), "" + issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), "0", iDataBack);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        hideLoading();
        if (readTimer != null) {
            readTimer.unsubscribe();
        }
    }

    /**
     * Acts only while a task is still downloading: it hides the dialog, stops the task and saves
     * the offset, schedules finish after 1000 ms, and shows the failure toast on the main thread.
     */
    protected void handleDownloadFailure() {
        if (downloadTask != null && downloadTask.isDownloading()) {
            hideLoading();
            saveReadingProgress();
            weakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            runOnUiThread(() -> Toast.makeText(getApplication(), AppContext.context.getString(R.string.str_download_fail), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Moves the cursor forward past empty paragraphs and returns the first non-empty text, leaving
     * paragraphIndex on that paragraph rather than after it. It returns "" at the end of the book
     * or on an engine error; for example, with cursor 5, paragraphs 5 and 6 empty and 7 non-empty,
     * it returns paragraph 7's text and the cursor ends at 7.
     */
    public String nextParagraphText() {
        String tempText = "";
        if (apiClient == null) {
            return tempText;
        }
        try {
            //通过段落从内容中得到的是所有的标签内容
            while (true) {
                if (paragraphIndex >= paragraphsNumber) {
                    tempText = "";
                    break;
                }
                tempText = apiClient.getParagraphText(paragraphIndex);
                if (tempText.length() > 0) {
                    List<String> stringList = apiClient.getParagraphWords(paragraphIndex);
                    List<Integer> integerList = apiClient.getParagraphWordIndices(paragraphIndex);
                    Logger.debug("tts_text paragraphWords: " + stringList);
                    Logger.debug("tts_text paragraphWordIndices: " + integerList);
                    TextPosition start = apiClient.getPageStart();
                    TextPosition end = apiClient.getPageEnd();
                    Logger.debug("tts_text pageStart: " + start);
                    Logger.debug("tts_text pageEnd: " + end);
                    // Once a paragraph is found, its chapter and seek-bar range are recomputed,
                    // which can change currentCategory to the chapter that holds the new cursor.
                    updateTtsParagraphRange();
                    break;
                }
                paragraphIndex++;
            }
            Logger.debug("gotoNextParagraph myParagraphIndex: " + paragraphIndex);
            Logger.debug("gotoNextParagraph myParagraphsNumber: " + paragraphsNumber);
        } catch (ApiException e) {
            e.printStackTrace();
            return "";
        }
        return tempText;
    }

    @Override
    public void onPageChanged() {
        AppConfig2.lastOperateTime = System.currentTimeMillis();
        if (ttsPlayer != null) {
            if (ttsPlayer.isPaused()) {
                ttsPlayer.stop();
                ttsPlayer.destory();
                ttsPlayer = null;
                if (ttsService != null) {
                    ttsService.setPlayer(null);
                }
            } else {
                resetParagraphPosition();
                ttsPlayer.setRestart(true);
                ttsPlayer.speak(nextParagraphText());
            }
        }
        try {
            // This local variable hides the field: it holds the engine's current paragraph, not
            // the listen cursor, and is used only to look up the sentence range.
            int paragraphIndex = readerFragment.getReaderControler().getTextView().getCurrentParagraphIndex();
            String[] ranges = readerFragment.getSentenceInfoByParagraphIndex(paragraphIndex);
            // The read position is saved only when the paragraph maps to at least a start and an
            // end sentence id; any failure is printed and ignored.
            if (ranges != null && ranges.length >= 2) {
                new NoteApi(EpubReaderActivity.this).saveReadPosition(3, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), ranges[0], ranges[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_epub_reader;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        // The base class's view hook leads straight into initContent.
        initContent();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * Offsets are positions within the cursor paragraph. With no API client nothing happens, and
     * an out-of-range cursor clears the highlight instead of marking an area.
     */
    public void highlightRange(int startOffset, int endOffset) throws ApiException {
        if (apiClient == null) {
            return;
        }
        if (paragraphIndex < 0 || paragraphIndex >= paragraphsNumber) {
            apiClient.clearHighlighting();
        } else {
            apiClient.highlightArea(new TextPosition(paragraphIndex, startOffset, 0), new TextPosition(paragraphIndex, endOffset, 0));
        }
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.base_color;
    }

    /**
     * Accepts a component in another package without further checks. For one in this package it
     * returns the manifest's exported flag, and it returns false when the component cannot be
     * found or is null.
     */
    private boolean isExternallyLaunchable(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        if (!getPackageName().equals(componentName.getPackageName())) {
            return true;
        }
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(componentName, 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * ttsPlayer.prepare() runs when flatMap calls this, which is on the newThread scheduler chosen
     * in startTts, and its result is paired with the paragraph text for onTtsReady.
     */
    private Observable<Pair> createTtsSource(final String text) {
        return Observable.<Pair>just(new Pair<>(ttsPlayer.prepare(), text));
    }

    public void showLoading() {
        setLoadingVisible(true);
    }

    /**
     * Boolean.TRUE.equals treats a null or non-Boolean prepare result as failure, which shows an
     * error toast instead of speaking.
     */
    private void onTtsReady(Pair result) {
        setLoadingVisible(false);
        boolean success = Boolean.TRUE.equals(result.first);
        if (success) {
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            ttsPlayer.speak((String) result.second);
        } else {
            Toast.makeText(EpubReaderActivity.this, AppContext.context.getString(R.string.str_error_tts_play), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSpeedChanged(int voiceSpeed) {
        if (ttsPlayer != null) {
            Logger.debug("tts_vs: " + voiceSpeed);
            ttsPlayer.setVoiceSpeed(voiceSpeed);
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            ttsPlayer.speak(nextParagraphText());
        }
    }

    @OnClick(R.id.iv_listener_next)
    public void ttsNextBtn() {
        if (ttsPlayer != null && categories != null && categories.size() != 0) {
            if (currentCategory != null) {
                for (int i = 0; i < categories.size(); i++) {
                    if (currentCategory == categories.get(i)) {
                        if (i == categories.size() - 1) {
                            //已到目录结尾，停留在最后一章
                            currentCategory = categories.get(categories.size() - 1);
                            // The chapter's page string is used as the paragraph cursor and the
                            // page is turned before speaking; nextParagraphText may then skip
                            // empty paragraphs and recompute currentCategory.
                            paragraphIndex = StringUtils.toInt(currentCategory.category.getPage());
                            refreshCurrentCategoryPage();
                            //继续播放
                            ttsPlayer.speak(nextParagraphText());
                            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                        } else {
                            currentCategory = categories.get(i + 1);
                            paragraphIndex = StringUtils.toInt(currentCategory.category.getPage());
                            refreshCurrentCategoryPage();
                            //继续播放
                            ttsPlayer.speak(nextParagraphText());
                            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                        }
                        break;
                    }
                }
            } else {
                currentCategory = categories.get(0);
                paragraphIndex = 0;
                refreshCurrentCategoryPage();
                //继续播放
                mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                ttsPlayer.speak(nextParagraphText());
            }
            // The cast applies to the millisecond difference before dividing, so 42700 ms gives 42
            // seconds. Under a second, or while paused, 0 is reported with action code 3.
            int distance = (int) (System.currentTimeMillis() - lastTtsTime) / 1000;
            if (distance < 1 || ttsPlayer.isPaused()) {
                distance = 0;
            }
            lastTtsTime = System.currentTimeMillis();
            if (readTimer != null) {
                readTimer.timer(lastTtsTime);
            }
            try {
                if (issueInfo != null && ttsPlayer != null) {
                    TtsRemark remark = new TtsRemark(3, distance, ttsPlayer.getVoiceFrom(), ttsPlayer.getVoiceType(), ttsPlayer.getVoiceSpeed());
                    AliLogHelper.getInstance().logTts(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentCategory.category.getId(), remark);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires currentCategory to be set; turns to its page and refreshes the reader seek bar and
     * progress text.
     */
    private void refreshCurrentCategoryPage() {
        gotoPage2(StringUtils.toInt(currentCategory.category.getPage()));
        updateSeekbarProgress();
    }

    @OnClick(R.id.iv_listener_play)
    public void ttsPlayBtn() {
        if (ttsPlayer == null) {
            //第一次点击时启动ttsPlayer，ttsPlayer不为空说明已经启动过
            //判断当前章节范围
            if (categories != null && categories.size() >= 0) {
                if (categories == null || categories.size() == 0) {
                    return;
                }
                currentCategory = null;
                // Chapter i holds the cursor when page(i) <= paragraphIndex < page(i + 1), so the
                // loop stops one before the end to compare with the next entry. For example, with
                // starts 0, 12 and 30 and cursor 15, chapter 1 matches with segment 12 to 30.
                for (int i = 0; i < categories.size() - 1; i++) {
                    if (StringUtils.toInt(categories.get(i).category.getPage()) <= paragraphIndex && StringUtils.toInt(categories.get(i + 1).category.getPage()) > paragraphIndex) {
                        currentCategory = categories.get(i);
                        segmentStart = StringUtils.toInt(categories.get(i).category.getPage());
                        segmentEnd = StringUtils.toInt(categories.get(i + 1).category.getPage());
                        break;
                    }
                }
                // A cursor past the last start, or still -1 before the API connects, matches no
                // pair, so the last chapter is used.
                if (currentCategory == null) {
                    currentCategory = categories.get(categories.size() - 1);
                }
                catalogAdapter.setSelectedCategory(currentCategory);
                refreshCurrentCategoryPage();
                mBookTitleTv.setText(Html.fromHtml(currentCategory.category.getName()));
            }
            mTTSSeekbar.setProgress(0);
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            startTts();
        } else {
            //已经启动过，计算距上次记录的时长并更新起点时间
            int distance = (int) (System.currentTimeMillis() - lastTtsTime) / 1000;
            if (distance < 1) {
                distance = 0;
            }
            lastTtsTime = System.currentTimeMillis();
            if (ttsPlayer.isPaused()) {
                ttsPlayer.resume();
                mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                if (readTimer != null) {
                    readTimer.timer(lastTtsTime);
                }
                try {
                    if (issueInfo != null && ttsPlayer != null) {
                        TtsRemark remark = new TtsRemark(1, 0, ttsPlayer.getVoiceFrom(), ttsPlayer.getVoiceType(), ttsPlayer.getVoiceSpeed());
                        AliLogHelper.getInstance().logTts(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentCategory.category.getId(), remark);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ttsPlayer.pause();
                mTTSPlayBtn.setImageResource(R.drawable.btn_listener_play);
                if (readTimer != null) {
                    readTimer.unsubscribe();
                }
                try {
                    if (issueInfo != null && ttsPlayer != null) {
                        TtsRemark remark = new TtsRemark(4, distance, ttsPlayer.getVoiceFrom(), ttsPlayer.getVoiceType(), ttsPlayer.getVoiceSpeed());
                        AliLogHelper.getInstance().logTts(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentCategory.category.getId(), remark);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns early while the engine controller is missing, though readerFragment itself must
     * already exist. The seek bar's maximum is the total page count, and the text reads like
     * "3/120" followed by the chapter title.
     */
    private void updateSeekbarProgress() {
        if (readerFragment.getReaderControler() == null) {
            return;
        }
        int totalCount = readerFragment.getReaderControler().BookTextView.pagePosition().Total;
        int currentCount = readerFragment.getReaderControler().BookTextView.pagePosition().Current;
        String titleText = buildProgressText(currentCount, totalCount);
        seekbarTitle.setText(titleText);
        seekBar.setMax(totalCount);
        seekBar.setProgress(currentCount);
    }

    /**
     * On the first pre-draw after each page update, sets the page bar's weight to the screen width
     * divided by the count container's width plus 18 dp; for example, 1080 over 216 gives 5. The
     * listener stays attached and returns true so drawing goes on.
     */
    private void setupPagerIndexLayout() {
        if (mRelayCountContainer == null) {
            return;
        }
        mRelayCountContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!pagerIndexLaidOut) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) readerPagerIndex.getLayoutParams();
                    layoutParams.weight = AppContext.getScreenWidth(EpubReaderActivity.this) / (mRelayCountContainer.getMeasuredWidth() + DensityUtils.dp2px(EpubReaderActivity.this, 18.0F));
                    pagerIndexLaidOut = !pagerIndexLaidOut;
                }
                return true;
            }
        });
    }

    /**
     * Recomputes the chapter from the cursor with the same page(i) <= cursor < page(i + 1) test as
     * ttsPlayBtn. The last chapter has no next start, so its segment ends at paragraphsNumber.
     */
    private void updateTtsParagraphRange() {
        segmentStart = 0;
        segmentEnd = 0;
        //计算段落范围
        if (categories != null && categories.size() != 0) {
            currentCategory = null;
            for (int i = 0; i < categories.size() - 1; i++) {
                if (StringUtils.toInt(categories.get(i).category.getPage()) <= paragraphIndex && StringUtils.toInt(categories.get(i + 1).category.getPage()) > paragraphIndex) {
                    currentCategory = categories.get(i);
                    segmentStart = StringUtils.toInt(categories.get(i).category.getPage());
                    segmentEnd = StringUtils.toInt(categories.get(i + 1).category.getPage());
                    break;
                }
            }
            if (currentCategory == null) {
                currentCategory = categories.get(categories.size() - 1);
            }
            if (segmentEnd == 0) {
                segmentEnd = paragraphsNumber;
                segmentStart = StringUtils.toInt(currentCategory.category.getPage());
            }
            // The seek-bar work is posted to the main thread and reads the segment fields when it
            // runs, not at posting time.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Turns the exclusive end into the segment's last paragraph, then looks
                    // backwards from the paragraph before that for one with text. For example,
                    // with segment 12 to 30: 30 becomes 29, and if 28 has text the maximum is 16;
                    // a cursor of 15 then shows progress 3.
                    if (segmentEnd > segmentStart) {
                        segmentEnd--;
                    }
                    int index = findNonEmptyParagraph(segmentEnd);
                    // A -1 result means the engine threw, so the decremented end is kept.
                    if (index != -1) {
                        segmentEnd = index;
                    }
                    mTTSSeekbar.setMax(segmentEnd - segmentStart);
                    mTTSSeekbar.setProgress(paragraphIndex - segmentStart);
                    catalogAdapter.setSelectedCategory(currentCategory);
                    mBookTitleTv.setText(Html.fromHtml(currentCategory.category.getName()));
                    if (ttsPlayer != null) {
                        ttsPlayer.setChapterTitle(Html.fromHtml(currentCategory.category.getName()).toString());
                    }
                }
            });

        }
    }

    @OnClick(R.id.iv_listener_pre)
    public void ttsPreBtn() {
        if (ttsPlayer != null && categories != null && categories.size() != 0) {
            if (currentCategory != null) {
                for (int i = 0; i < categories.size(); i++) {
                    if (currentCategory == categories.get(i)) {
                        if (i == 0) {
                            currentCategory = categories.get(0);
                            paragraphIndex = 0;
                            refreshCurrentCategoryPage();
                            //继续播放
                            ttsPlayer.speak(nextParagraphText());
                            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                        } else {
                            moveToPreviousCategory();
                            refreshCurrentCategoryPage();
                            ttsPlayer.speak(nextParagraphText());
                            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                        }
                        break;
                    }
                }
            } else {
                currentCategory = categories.get(0);
                paragraphIndex = 0;
                refreshCurrentCategoryPage();
                //继续播放
                mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                ttsPlayer.speak(nextParagraphText());
            }
            int distance = (int) (System.currentTimeMillis() - lastTtsTime) / 1000;
            if (distance < 1 || ttsPlayer.isPaused()) {
                distance = 0;
            }
            lastTtsTime = System.currentTimeMillis();
            if (readTimer != null) {
                readTimer.timer(lastTtsTime);
            }
            try {
                if (issueInfo != null && ttsPlayer != null) {
                    TtsRemark remark = new TtsRemark(2, distance, ttsPlayer.getVoiceFrom(), ttsPlayer.getVoiceType(), ttsPlayer.getVoiceSpeed());
                    AliLogHelper.getInstance().logTts(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentCategory.category.getId(), remark);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps back one chapter and keeps stepping while the earlier chapter starts at the same
     * paragraph, so entries that share a start are skipped. For example, with starts 0, 12, 12 and
     * 30 and current index 2, index 1 also starts at 12, so it recurses and stops at index 0 with
     * cursor 0.
     */
    private void moveToPreviousCategory() {
        // 如果前一章节与当前章节起始段落相同，继续向前递归查找
        int currentPage = StringUtils.toInt(currentCategory.category.getPage());
        for (int i = 0; i < categories.size(); i++) {
            if (currentCategory == categories.get(i)) {
                if (i == 0) {
                    currentCategory = categories.get(0);
                    paragraphIndex = 0;
                    return;
                }
                try {
                    currentCategory = categories.get(i - 1);
                } catch (Exception e) {
                    currentCategory = categories.get(0);
                    paragraphIndex = 0;
                    return;
                }
                paragraphIndex = StringUtils.toInt(currentCategory.category.getPage());
                if (paragraphIndex != currentPage) {
                    return;
                }
                moveToPreviousCategory();
            }
        }
    }

    /**
     * Opens the page-image reader at page 0 with the same scan and download flags, and closes this
     * screen.
     */
    private void openOriginalMagazine() {
        Bundle originalArgs = MagazineReaderActivity.createBundle(issueInfo, 0, fromScan, fromDownload);
        openActivity(MagazineReaderActivity.class, originalArgs);
        finish();
    }

    /**
     * Same effect as highlightRange(0, Integer.MAX_VALUE): the whole cursor paragraph is
     * highlighted, or the highlight is cleared when the cursor is out of range.
     */
    private void highlightCurrentParagraph() throws ApiException {
        if (apiClient == null) {
            return;
        }
        if (paragraphIndex < 0 || paragraphIndex >= paragraphsNumber) {
            apiClient.clearHighlighting();
        } else {
            apiClient.highlightArea(new TextPosition(paragraphIndex, 0, 0), new TextPosition(paragraphIndex, Integer.MAX_VALUE, 0));
        }
    }

    /**
     * A download runs when the file is missing or marked incomplete; otherwise the fragment opens
     * at once.
     */
    private void loadEpubFile() {
        ZLApplicationHelper.enableStrictMode(false);
        if (!epubFile.exists() || !downloadComplete) {
            // An incomplete mark with no file on disk means the saved offset points into nothing,
            // so it is dropped and the download starts from byte 0.
            if (!downloadComplete && !epubFile.exists()) {
                PrefsUtils.removeBreakPoint(issueInfo.getIssueId());
                downloadComplete = true;
                breakPoint = 0;
                downloadedBytes = 0;
            }
            String url = UrlFactory.getEpubUrl(issueInfo);
            Log.e(TAG, "epub_url=>" + url);
            // An invalid URL closes the screen instead of starting a task that could not connect.
            if (!StringUtils.isUrl(url)) {
                showToast(AppContext.context.getString(R.string.str_res_request_fail));
                finish();
                return;
            }
            showDownloadProgressDialog(AppContext.context.getString(R.string.loading_epub), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling marks the download as user-cancelled, stops it and saves the
                    // offset. Webp resources fall back to the page-image reader, and other
                    // resources close the screen.
                    downloadCancelled = true;
                    saveReadingProgress();
                    if (UrlFactory.isWebpResource(issueInfo)) {
                        openOriginalMagazine();
                    } else {
                        finish();
                    }
                }
            }, ProgressDialogStyle.DialogOrientation.HORIZONTAL);
            downloadTask = new EpubDownloadTask(UrlFactory.getEpubUrl(issueInfo), epubFile, new FileDownloader.Callback() {
                @Override
                public void onFailure(Exception exception) {
                    // A failure leaves the download marked incomplete, saves the offset for the
                    // next attempt and closes after 1000 ms. The toast is skipped when the user
                    // had cancelled.
                    downloadComplete = false;
                    hideLoading();
                    saveReadingProgress();
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                    if (!downloadCancelled) {
                        downloadCancelled = false;
                        if (isActivityAlive(EpubReaderActivity.this)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplication(), AppContext.context.getString(R.string.str_download_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onProgress(long writing, boolean totalComplete) {
                    downloadComplete = false;
                    // writing counts bytes from this run only; for example, with breakPoint 40960
                    // and writing 10240, 51200 bytes are on disk and the dialog shows 50 KB.
                    downloadedBytes = writing + breakPoint;
                    setProgressDialogValue((int) (downloadedBytes / 1024));
                    // On completion the saved offset is removed so the next open skips the
                    // download, and the fragment is opened on the main thread if the screen is
                    // still alive.
                    if (totalComplete) {
                        PrefsUtils.removeBreakPoint(issueInfo.getIssueId());
                        downloadComplete = true;
                        hideLoading();
                        if (isActivityAlive(EpubReaderActivity.this)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openEpubFragment();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onContentLength(long contentLength) {
                    // For example, 204800 remaining bytes plus a 40960-byte break point give
                    // 245760, so the dialog maximum is 240 KB.
                    totalBytes = contentLength + breakPoint;
                    setProgressDialogMax((int) totalBytes / 1024);
                }
            });
            downloadTask.start(breakPoint);
        } else {
            openEpubFragment();
        }
    }

    /**
     * Builds a fresh reader fragment for the local file. When the engine reports ready, the
     * callback applies the requested position and loads notes and bookmark mappings from the
     * server.
     */
    private void openEpubFragment() {
        readerFragment = null;
        readerFragment = EpubReaderFragment.getInstance(MyEpubReaderFragment.class, epubFile.getAbsolutePath(), issueInfo.getHtmlToll());
        readerFragment.setReadyCallback(new MyEpubReaderFragment.ReadyCallback() {
            @Override
            public void onReady() {
                // Open the exact position.
                if (!TextUtils.isEmpty(sentenceId)) {
                    gotoSentence(sentenceId);
                    updateSeekbarProgress();
                } else if (pageArg > 0) {
                    gotoPage2(pageArg);
                    updateSeekbarProgress();
                }
                // 如果开启笔记，加载书签笔记
                if (AppConfig2.isNoteEnabled()) {
                    NoteApi noteApi = new NoteApi();
                    noteApi.requestNotes(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), 3, 1, new NoteApi.Callback<List<BookNoteModel>>() {
                        @Override
                        public void onSuccess(List<BookNoteModel> data) {
                            final FBReaderApp readerApp = (FBReaderApp) ZLApplication.Instance();
                            readerApp.delAllBookmark();
                            for (BookNoteModel noteItem : data) {
                                BookNoteLocation noteLocation = JsonUtils.fromJson(noteItem.getLocation(), BookNoteLocation.class);
                                // Notes without an id or without both start and end sentence ids
                                // are skipped, and createBookmark can return null for a location
                                // it cannot place.
                                if (!TextUtils.isEmpty(noteItem.getId()) && !TextUtils.isEmpty(noteLocation.getStart().getSentenceId()) && !TextUtils.isEmpty(noteLocation.getEnd().getSentenceId())) {
                                    Bookmark bookmark = readerApp.createBookmark(noteItem.getNote(), noteItem.getId(), noteLocation.getStart().getSentenceId(), noteLocation.getStart().getOffset(), noteLocation.getEnd().getSentenceId(), noteLocation.getEnd().getOffset());
                                    if (bookmark != null) {
                                        readerApp.addBookmark(bookmark);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFail(String message) {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
                } else {
                    final FBReaderApp readerApp = (FBReaderApp) ZLApplication.Instance();
                    readerApp.delAllBookmark();
                }
                if (AppConfig2.isBookmarkPullEnabled()) {
                    NoteApi noteApi = new NoteApi();
                    noteApi.requestNotes(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), 3, 2, new NoteApi.Callback<List<BookNoteModel>>() {
                        @Override
                        public void onSuccess(List<BookNoteModel> data) {
                            // Bookmark pulls (kind 2) give the fragment its note-to-text mapping
                            // rather than visible bookmarks.
                            readerFragment.loadNoteMappings(data);
                        }

                        @Override
                        public void onFail(String msg) {

                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
                }
            }
        });
        // commitAllowingStateLoss lets the fragment be attached even when the download callback
        // arrives after the activity has saved its state, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.epub_reader_content, readerFragment).commitAllowingStateLoss();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the book, so setting the progress from code causes no page
                // jump. Each drag also runs onPageChanged, which moves listen playback and saves
                // the read position.
                if (fromUser) {
                    seekToPage(progress);
                    int pageCount = readerFragment.getReaderControler().BookTextView.pagePosition().Total;
                    int pageIndex = readerFragment.getReaderControler().BookTextView.pagePosition().Current;
                    updateSeekbarProgress();
                    updatePageIndicator(pageCount, pageIndex);
                    onPageChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            private void seekToPage(int progress) {
                int page = progress;
                // The progress value is used directly as the page number; the widget is reset and
                // repainted so the new page is drawn at once.
                readerFragment.getReaderControler().getTextView().gotoPage(page);
                final ZLViewWidget viewWidget = readerFragment.getReaderControler().getViewWidget();
                if (viewWidget != null) {
                    viewWidget.reset();
                    viewWidget.repaint();
                }
            }
        });

        mTTSSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    if (currentCategory != null && ttsPlayer != null) {
                        // Progress is an offset from the chapter's first paragraph, so chapter
                        // start 12 and progress 5 put the cursor at 17 before speaking from there.
                        paragraphIndex = StringUtils.toInt(currentCategory.category.getPage()) + progress;
                        //继续播放
                        ttsPlayer.speak(nextParagraphText());
                        //更新翻页
                        int currentpage = readerFragment.getReaderControler().getTextView().getEndCursor().getParagraphIndex();
                        int paragraph_index = StringUtils.toInt(paragraphIndex);
                        // The reader turns only when the new cursor is at or past the paragraph
                        // ending the visible page, so dragging within or behind the current page
                        // leaves the page as it is.
                        if (paragraph_index >= currentpage) {
                            gotoPage2(paragraph_index);
                            updateSeekbarProgress();
                        }
                        mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // In reader mode the bars hide on their own 1500 ms after the fragment is attached; listen
        // mode keeps them.
        if (!isListenerMode) {
            weakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleBottomBar();
                }
            }, 1500);
        }
        updateBottomBarVisibility();
        refreshCollectionState();

        // Looks up the user's downloads in the background to choose between the downloaded state
        // and the download button for this issue.
        BackgroundTask<List<DownloadItemModel>> listAsyncBackground = new BackgroundTask<List<DownloadItemModel>>() {
            @Override
            public List<DownloadItemModel> call() {
                return DownloadDatabase.getInstance().queryDownloads(AppConfig2.getUserId());
            }
        };
        TaskCallback<List<DownloadItemModel>> listAsyncCallback = new TaskCallback<List<DownloadItemModel>>() {
            @Override
            public void onError(Context context, Exception e) {

            }

            @Override
            public void onSuccess(Context context, List<DownloadItemModel> downloadItemModels) {

                if (downloadItemModels != null && downloadItemModels.size() > 0) {
                    for (DownloadItemModel itemModel : downloadItemModels) {
                        // A match needs the same issue id (ignoring case) and read type "epub";
                        // for loginType 1 its entry is rewritten with progress 100 before the done
                        // state is shown.
                        if (itemModel.getItem().getIssueId().equalsIgnoreCase(issueInfo.getIssueId()) && itemModel.getReadType().equalsIgnoreCase("epub")) {
                            if (AppConfig2.loginType == 1) {
                                DownloadDatabase.getInstance().deleteUserDownload(issueInfo, "epub");//保存下载
                                DownloadDatabase.getInstance().saveUserDownload(JsonUtils.toJson(issueInfo), 100, issueInfo, "epub");
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    itemReaderBotomOpdoneContainer.setVisibility(View.VISIBLE);
                                    itemReaderBotomOpopContainer.setVisibility(View.GONE);
                                }
                            });

                            return;
                        }
                    }
                    itemReaderBotomOpdoneContainer.setVisibility(View.GONE);
                    itemReaderBotomOpopContainer.setVisibility(View.VISIBLE);
                    itemReaderBottomDownloadText.setText(AppContext.context.getString(R.string.reader_bottom_tab_download));
                    itemReaderBottomDownloadImg.setImageResource(R.drawable.btn_download_offline_pressed);
                    itemReaderBottomDownloadProgress.setVisibility(View.GONE);
                } else {
                    itemReaderBotomOpdoneContainer.setVisibility(View.GONE);
                    itemReaderBotomOpopContainer.setVisibility(View.VISIBLE);
                    itemReaderBottomDownloadText.setText(AppContext.context.getString(R.string.reader_bottom_tab_download));
                    itemReaderBottomDownloadImg.setImageResource(R.drawable.btn_download_offline_pressed);
                    itemReaderBottomDownloadProgress.setVisibility(View.GONE);
                }
            }
        };
        AsyncTaskRunner.execute(this, listAsyncBackground, listAsyncCallback);
    }

    /**
     * Stops any running download, then takes the bytes on disk as the new break point and persists
     * it per issue only while the download is incomplete.
     */
    private void saveReadingProgress() {
        if (downloadTask != null) {
            downloadTask.stop();
        }
        breakPoint = downloadedBytes;
        if (!downloadComplete) {
            PrefsUtils.saveBreakPoint(issueInfo.getIssueId(), breakPoint);
        }
    }

    /**
     * No-op before the fragment exists. After the jump, progress sync is switched on and the page
     * indicator is refreshed from the engine's page position.
     */
    private void gotoPage2(int value) {
        if (readerFragment == null) {
            return;
        }
        readerFragment.gotoPage(value);
        readerFragment.setProgressSync(true);
        updatePageIndicator(readerFragment.getReaderControler().BookTextView.pagePosition().Total,
                readerFragment.getReaderControler().BookTextView.pagePosition().Current);
    }

    /**
     * The sentence id is resolved to a paragraph, and -1 means it was not found, so the reader
     * does not move.
     */
    private void gotoSentence(String sentenceId) {
        EpubReaderFragment fragment = readerFragment;
        if (fragment == null) {
            return;
        }
        int myParagraphIndex = fragment.getParagraphIndexBySentenceId(sentenceId);
        if (myParagraphIndex != -1) {
            gotoPage2(myParagraphIndex);
        }
    }

    private void initViews() {
        // The API client connects asynchronously, and onConnected seeds the cursor later, so the
        // cursor stays -1 until then.
        apiClient = new ApiClientImplementation(this, this);
        mBookTitleTv.setText(issueInfo.getResourceName());
        //第一次点击播放按钮进行播放
        mTTSPlayBtn.setImageResource(R.drawable.btn_listener_play);
        // Tapping the book label in listen mode returns to reading exactly as back does: the
        // cursor's page is shown if a player exists, and the bars toggle after 500 ms.
        mShowBookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invalidateOptionsMenu();
                showReaderMode();
                //展示阅读模式
                if (ttsPlayer != null) {
                    gotoPage2(paragraphIndex);
                    updateSeekbarProgress();
                }
                weakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleBottomBar();
                    }
                }, 500);
            }
        });
        if (listenerBookMode) {
            showListenerMode();
        } else {
            showReaderMode();
        }
    }

    /**
     * Deletes the issue's history entry and saves it again: in the user store plus a browse record
     * of type 2 for loginType 1, otherwise in the local store.
     */
    private void logIssueView() {
        if (AppConfig2.loginType == 1) {
            ReadHistoryStore.getInstance().deleteUser(issueInfo);
            ReadHistoryStore.getInstance().saveUser(JsonUtils.toJson(issueInfo), issueInfo);
            new ShelfPresenter(this).addToBrowse(2, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), 0, null);
        } else {
            ReadHistoryStore.getInstance().deleteLocal(issueInfo);
            ReadHistoryStore.getInstance().saveLocal(JsonUtils.toJson(issueInfo), issueInfo);
        }
    }

    private void shareContent(String txt) {
        ShareActSource shareActSource = new ShareActSource(this, issueInfo, 0, txt, 1);
        shareActSource.share();
    }

    /**
     * Reads the collected flag from AppConfig2 and redraws the button; onResume and
     * openEpubFragment both call it.
     */
    private void refreshCollectionState() {
        collected = AppConfig2.isCollected(issueInfo);
        updateCollectionButton();
    }

    private void updateCollectionButton() {
        if (collected) {
            // Resource type 1 uses one wording pair; every other type uses the alternative "_1"
            // strings, both when collected and when not.
            itemReaderBottomCollection.setText(issueInfo.getResourceType() == 1 ? AppContext.context.getString(R.string.collected) : AppContext.context.getString(R.string.collected_1));
            itemReaderBottomCollectionImg.setImageResource(R.drawable.btn_collectioned);
        } else {
            itemReaderBottomCollection.setText(issueInfo.getResourceType() == 1 ? AppContext.context.getString(R.string.collect) : AppContext.context.getString(R.string.collect_1));
            itemReaderBottomCollectionImg.setImageResource(R.drawable.btn_collection_pressed);
        }
    }

    /**
     * Scanned issues under loginType 2 hide the past-issue, collection, share and download
     * entries. Otherwise only the past-issue entry hides, for resource type 3 or when the "abtype"
     * operation value is 1.
     */
    private void updateBottomBarVisibility() {
        if (fromScan && AppConfig2.loginType == 2) {
            itemReaderBottomOldlistContainer.setVisibility(View.GONE);
            mCollectionContainer.setVisibility(View.GONE);
            itemReaderBottomShareContainer.setVisibility(View.GONE);
            itemDownloadContainer.setVisibility(View.GONE);
        } else {
            if (issueInfo.getResourceType() == 3 || AppConfig2.getOperationValue("abtype") == 1) {
                itemReaderBottomOldlistContainer.setVisibility(View.GONE);
            }
        }
        seekbarContainer.setVisibility(View.VISIBLE);
        itemReaderBottomSetting.setVisibility(View.VISIBLE);
    }



    /**
     * Hides the reader, its progress row and the bottom bar, and shows the chapter player. If the
     * bars were hidden, toggling brings the toolbar back, since the listen-mode settings live in
     * its menu.
     */
    private void showListenerMode() {
        mReaderContainer.setVisibility(View.GONE);
        mReaderProcessContainer.setVisibility(View.GONE);
        epubReaderBottomContainer.setVisibility(View.GONE);
        mListenerBookContainer.setVisibility(View.VISIBLE);
        isListenerMode = true;
        if (ttsPlayer != null) {
            if (ttsPlayer.isPaused()) {
                mTTSPlayBtn.setImageResource(R.drawable.btn_listener_play);
            } else {
                mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            }
        }
        if (!bottomVisible) {
            toggleBottomBar();
        }
    }

    /**
     * Shows the reader again and re-applies the bottom-bar entry rules before making the bar
     * visible.
     */
    private void showReaderMode() {
        mReaderContainer.setVisibility(View.VISIBLE);
        mReaderProcessContainer.setVisibility(View.VISIBLE);
        updateBottomBarVisibility();
        epubReaderBottomContainer.setVisibility(View.VISIBLE);
        //隐藏列表
        mListenerBookContainer.setVisibility(View.INVISIBLE);
        isListenerMode = false;
    }

    /**
     * Produces text such as "3/120" followed by two spaces and the current chapter title with its
     * HTML removed, or just the counts when there is no table-of-contents entry.
     */
    private String buildProgressText(int pageIndex, int pageCount) {
        StringBuilder sb = new StringBuilder();
        sb.append(pageIndex);
        sb.append("/");
        sb.append(pageCount);
        TOCTree curTree = readerFragment.getReaderControler().getCurrentTOCElement();
        if (curTree != null) {
            sb.append("  ");
            sb.append(Html.fromHtml(curTree.getText()));
        }
        return sb.toString();
    }

    /**
     * Reaching the last page, where the index equals the total, reports a finished read each time
     * it happens. Clearing pagerIndexLaidOut makes the pre-draw listener recompute the bar weight.
     */
    public void updatePageIndicator(final int totalPages, final int indexPage) {
        readerCount.setText(String.valueOf(totalPages));
        readerIndex.setText(String.valueOf(indexPage));
        readerPagerIndex.setMax(totalPages);
        readerPagerIndex.setProgress(indexPage);
        if (totalPages == indexPage) {
            AnalyticsHelper.onReadFinish(this);
        }
        pagerIndexLaidOut = false;
    }

    /**
     * The popup and its option lists are built once. The listeners and stored values are
     * re-applied on every show, with defaults of source 1, voice type 0, clock 0 and speed 35 when
     * nothing is stored.
     */
    private void showTtsSettingPopup() {
        if (ttsSettingPopup == null) {
            initTtsSettingModels();
            ttsSettingPopup = new TtsSettingPopup(this, voiceFromModels, voiceTypeModels, timerModels);
        }
        ttsSettingPopup.setOnVoiceTypeListener(this);
        ttsSettingPopup.setOnClockListener(this);
        ttsSettingPopup.setOnVoiceFromListener(this);
        ttsSettingPopup.setOnSpeedListener(this);
        int defaultVoiceSource = PrefsUtils.getInt("voicefrom", 1);
        int defaultVoiceType = PrefsUtils.getInt("voicetype", 0);
        int defaultVoiceClock = PrefsUtils.getInt("voiceclock", 0);
        int defaultVoiceSpeed = PrefsUtils.getInt("voicespeed", 35);
        ttsSettingPopup.setSpeed(defaultVoiceSpeed);
        ttsSettingPopup.setVoiceFrom(defaultVoiceSource);
        ttsSettingPopup.setVoiceType(defaultVoiceType);
        ttsSettingPopup.setClock(defaultVoiceClock);
        ttsSettingPopup.showAtLocation((View) findViewById(R.id.epub_reader_root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Disables the keyguard through a lock reused across calls, binds TTSService and starts
     * LockService with this issue. It then builds the engine chosen by "voicefrom", 1 being the
     * local engine.
     */
    private void startTts() {
        //禁用屏锁
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("KeyguardLock");
        }
        keyguardLock.disableKeyguard();
        bindService(new Intent(this, TTSService.class), serviceConnection, BIND_AUTO_CREATE);
        // the lock screen shows the reading when the screen goes off
        startService(new Intent(this, LockService.class).putExtra("lock_type", LockService.TYPE_TTS).putExtra("lock_issue", issueInfo));
        int which = PrefsUtils.getInt("voicefrom", 1);
        if (which == 1) {
            ttsPlayer = new LocalTtsEngine(this);
        } else {
            ttsPlayer = new TtsPlayerAlt(EpubReaderActivity.this);
        }
        //后台准备播放器，完成后朗读当前段落
        Observable.just(nextParagraphText()).subscribeOn(Schedulers.newThread()).flatMap(this::createTtsSource).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::showLoading).subscribe(this::onTtsReady);
        // On a first start the binding is still pending; onServiceConnected, delivered later on
        // the main thread, hands the new player to the service instead.
        if (ttsService != null) {
            ttsService.setPlayer(ttsPlayer);
        }
        //开启睡眠提醒定时
        scheduleCheckTimer();
        //开始计时，统计播放时间
        if (readTimer != null) {
            readTimer.unsubscribe();
        }
        lastTtsTime = System.currentTimeMillis();
        // Any earlier log timer is unsubscribed first, so only one PlaybackTimerListener reports
        // per session.
        readTimer = new TimerHelper(new PlaybackTimerListener());
        readTimer.timer(lastTtsTime);
        //上报播放日志
        try {
            if (issueInfo != null && ttsPlayer != null) {
                TtsRemark remark = new TtsRemark(1, 0, ttsPlayer.getVoiceFrom(), ttsPlayer.getVoiceType(), ttsPlayer.getVoiceSpeed());
                AliLogHelper.getInstance().logTts(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentCategory.category.getId(), remark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only in onServiceConnected, so onDestroy unbinds only after a connection has actually
     * been made.
     */
    private boolean serviceBound;
    private TTSService ttsService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // The binder is cast to TTSService.TTSBinder to reach the service, and it receives
            // whatever player is current when the connection arrives.
            ttsService = ((TTSService.TTSBinder) iBinder)
                    .getService();
            ttsService.setPlayer(ttsPlayer);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Ends playback for the sleep timer and in onDestroy: it cancels the countdown, destroys the
     * player and resets the stored clock to 0. An open popup shows "disabled" again by checking
     * the type-0 row and unchecking the rest.
     */
    private void stopTimerAndTts() {
        if (sleepCountDown != null) {
            sleepCountDown.cancel();
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_play);
        }
        if (ttsPlayer != null) {
            ttsPlayer.stop();
            ttsPlayer.destory();
            ttsPlayer = null;
        }
        PrefsUtils.putInt("voiceclock", 0);

        if (ttsSettingPopup != null) {
            SettingModel selected = null;
            for (SettingModel model : timerModels) {
                if (model.getType() == 0) {
                    model.setCheck(true);
                    selected = model;
                    continue;
                }
                model.setCheck(false);
            }
            ttsSettingPopup.setClockChecked(selected);
        }
    }

    /**
     * Replaces any running countdown; a delay of 0 only cancels. The countdown ticks every second
     * without doing anything and ends playback in onFinish.
     */
    private void startSleepTimer(long delay) {
        if (sleepCountDown != null) {
            sleepCountDown.cancel();
            sleepCountDown = null;
        }

        if (delay == 0) {
            return;
        }

        sleepCountDown = new CountDownTimer(delay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                stopTimerAndTts();
            }
        };
        sleepCountDown.start();
        //如果处于暂停状态则继续播放
        if (ttsPlayer != null && ttsPlayer.isPaused()) {
            ttsPlayer.resume();
            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
        }
    }

    /**
     * Each tick reports playback with action code 1 and 60 in the slot that other calls fill with
     * elapsed seconds, then resets lastTtsTime so the next pause measures only the time since this
     * tick.
     */
    private class PlaybackTimerListener extends TimerHelper.TimerListener {
        @Override
        public void onTimer() {
            try {
                lastTtsTime = System.currentTimeMillis();
                if (issueInfo != null && ttsPlayer != null) {
                    TtsRemark remark = new TtsRemark(1, 60, ttsPlayer.getVoiceFrom(), ttsPlayer.getVoiceType(), ttsPlayer.getVoiceSpeed());
                    AliLogHelper.getInstance().logTts(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), currentCategory.category.getId(), remark);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private TimerHelper sleepCheckTimer;

    /**
     * Releases the idle-check timer and drops it, so scheduleCheckTimer later builds a new one.
     */
    private void cancelCheckTimer() {
        if (sleepCheckTimer != null) {
            sleepCheckTimer.release();
            sleepCheckTimer = null;
        }
    }

    /**
     * Only when no sleep timer is chosen, this arms the idle check with timer(3300, now),
     * replacing any older one. When it fires during playback, speech pauses and a non-cancelable
     * dialog offers to continue or to set a timer.
     */
    private void scheduleCheckTimer() {
        if (PrefsUtils.getInt("voiceclock", 0) != 0) {
            return;
        }
        if (sleepCheckTimer != null) {
            sleepCheckTimer.unsubscribe();
        }
        sleepCheckTimer = new TimerHelper(new TimerHelper.TimerListener() {
            @Override
            public void onTimer() {
                // If the screen is no longer alive the check cancels itself instead of touching
                // views or showing a dialog.
                if (isActivityAlive(EpubReaderActivity.this)) {
                    if (ttsPlayer != null) {
                        boolean enabled = ttsPlayer.isPaused();
                        if (!enabled) {
                            // The check is cancelled before the dialog opens, and both dialog
                            // buttons re-arm it, so one prompt is shown per idle period.
                            cancelCheckTimer();
                            ttsPlayer.pause();
                            mTTSPlayBtn.setImageResource(R.drawable.btn_listener_play);
                            SleepDialog sleepDialog = new SleepDialog(EpubReaderActivity.this, "",
                                    AppContext.context.getString(R.string.str_tip_sleep), AppContext.context.getString(R.string.str_enable_timer), AppContext.context.getString(R.string.str_ignore_timer));

                            sleepDialog.setCancelable(false);
                            sleepDialog.setOnButtonClickListener(new SleepDialog.SleepDialogListener() {
                                @Override
                                public void onContinue() {
                                    scheduleCheckTimer();
                                    if (ttsPlayer != null && ttsPlayer.isPaused()) {
                                        ttsPlayer.resume();
                                        mTTSPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                                    }
                                }

                                @Override
                                public void onSetTimer() {
                                    scheduleCheckTimer();
                                    showTtsSettingPopup();
                                }
                            });
                            sleepDialog.show();
                        }
                    }
                } else {
                    cancelCheckTimer();
                }
            }
        });
        sleepCheckTimer.timer(3300, System.currentTimeMillis());
    }

    /**
     * Option types match the stored preference values, so each row is checked from them: source 1
     * or 2, voice type 0 to 3, and clock 0 to 4 in the order onSleepTimerChanged expects.
     */
    private void initTtsSettingModels() {
        int defaultVoiceSource = PrefsUtils.getInt("voicefrom", 1);
        SettingModel localModel = new SettingModel();
        localModel.setName(AppContext.context.getString(R.string.str_tts_source_1));
        localModel.setType(1);
        localModel.setCheck(defaultVoiceSource == 1);

        SettingModel remoteModel = new SettingModel();
        remoteModel.setName(AppContext.context.getString(R.string.str_tts_source_2));
        remoteModel.setType(2);
        remoteModel.setCheck(defaultVoiceSource == 2);
        voiceFromModels.clear();
        voiceFromModels.add(localModel);
        voiceFromModels.add(remoteModel);

        int defaultVoiceType = PrefsUtils.getInt("voicetype", 0);
        SettingModel defaultType = new SettingModel();
        defaultType.setName(AppContext.context.getString(R.string.str_tts_pronouncer_male_1));
        defaultType.setType(0);
        defaultType.setCheck(defaultVoiceType == 0);

        SettingModel femaleType1 = new SettingModel();
        femaleType1.setName(AppContext.context.getString(R.string.str_tts_pronouncer_female_1));
        femaleType1.setType(1);
        femaleType1.setCheck(defaultVoiceType == 1);

        SettingModel maleType2 = new SettingModel();
        maleType2.setName(AppContext.context.getString(R.string.str_tts_pronouncer_male_2));
        maleType2.setType(2);
        maleType2.setCheck(defaultVoiceType == 2);

        SettingModel femaleType2 = new SettingModel();
        femaleType2.setName(AppContext.context.getString(R.string.str_tts_pronouncer_female_2));
        femaleType2.setType(3);
        femaleType2.setCheck(defaultVoiceType == 3);

        voiceTypeModels.clear();
        voiceTypeModels.add(defaultType);
        voiceTypeModels.add(femaleType1);
        voiceTypeModels.add(maleType2);
        voiceTypeModels.add(femaleType2);

        int defaultVoiceClock = PrefsUtils.getInt("voiceclock", 0);
        SettingModel cancelClock = new SettingModel();
        cancelClock.setName(AppContext.context.getString(R.string.str_timer_disable));
        cancelClock.setType(0);
        cancelClock.setCheck(defaultVoiceClock == 0);

        SettingModel clock15 = new SettingModel();
        clock15.setName(AppContext.context.getString(R.string.str_timer_15));
        clock15.setType(1);
        clock15.setCheck(defaultVoiceClock == 1);

        SettingModel clock30 = new SettingModel();
        clock30.setName(AppContext.context.getString(R.string.str_timer_30));
        clock30.setType(2);
        clock30.setCheck(defaultVoiceClock == 2);

        SettingModel clock60 = new SettingModel();
        clock60.setName(AppContext.context.getString(R.string.str_timer_60));
        clock60.setType(3);
        clock60.setCheck(defaultVoiceClock == 3);

        SettingModel clock90 = new SettingModel();
        clock90.setName(AppContext.context.getString(R.string.str_timer_90));
        clock90.setType(4);
        clock90.setCheck(defaultVoiceClock == 4);

        timerModels.clear();
        timerModels.add(cancelClock);
        timerModels.add(clock15);
        timerModels.add(clock30);
        timerModels.add(clock60);
        timerModels.add(clock90);
    }

}
