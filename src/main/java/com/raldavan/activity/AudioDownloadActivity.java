/*
 * Shows one audio issue's download details: a header with its name, cover, program count and
 * collect toggle, above two tabs listing that issue's finished and in-progress MP3 downloads.
 * initData takes the IssueInfo passed through newArguments and filters the download manager's
 * finished and downloading tasks into two lists, which initView then hands to the tab fragments,
 * so initData has to run before initView. The collected flag is re-read on every resume, flipped
 * by the collect button, and drawn by updateCollectionView. Returning from the AudioActivity
 * opened from the header reloads the finished-downloads tab.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.google.gson.reflect.TypeToken;
import com.badoo.mobile.util.WeakHandler;
import com.common.adapter.TabPagerAdapter;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.config.AppFlags;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.db.SubscribeStore;
import com.raldavan.fragment.AudioDownloadedFragment;
import com.raldavan.fragment.AudioDownloadingFragment;
import com.raldavan.image.ImageLoader;
import com.raldavan.navigation.Navigator;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.Result;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.FileUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.SyncParams;
import com.raldavan.widget.ToastUtils;
import com.raldavan.widget.UnscrollableViewPager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AudioDownloadActivity extends BaseActivity {

    /**
     * Bundle key under which newArguments stores the IssueInfo and initData reads it back.
     */
    private static final String ISSUE_INFO_KEY = "audio_download_issueinfo";
    /**
     * 已下载key
     */
    public static final String DOWNLOADED_KEY = "audio_downloaded";
    /**
     * 下载中的key
     */
    public static final String DOWNLOADING_KEY = "audio_downloading";
    public static final String DOWNLOAD_KEY = "audio_download";

    @BindView(R.id.tv_audio_issue_num)
    TextView audioNumTv;
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.ll_audio_download_brief)
    LinearLayout briefLl;
    @BindView(R.id.tv_audio_issue_name)
    TextView issueName;
    @BindView(R.id.tv_audio_issue_year)
    TextView issueYear;
    @BindView(R.id.iv_audio_small_img)
    ImageView smallImageIv;
    @BindView(R.id.tv_audio_download_collection)
    TextView collectionTv;
    @BindView(R.id.tl_audio_download)
    TabLayout mTabLayout;
    @BindView(R.id.vp_audio_download_container)
    UnscrollableViewPager mViewPager;

    private ArrayList<DownloadItemModel> downloadedItems = new ArrayList<>();
    /**
     * Finished MP3 tasks belonging to the shown issue; filled by initData and handed to the
     * downloaded tab as its arguments.
     */
    private ArrayList<DownloadItemModel> downloadedModels = new ArrayList<>();
    /**
     * In-progress MP3 tasks belonging to the shown issue, handed to the downloading tab.
     */
    private ArrayList<DownloadItemModel> downloadingItems = new ArrayList<>();

    /**
     * Builds the extras this activity expects; without an IssueInfo under this key the header,
     * tabs and collect button all stay inactive.
     */
    public static Bundle newArguments(IssueInfo issueInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ISSUE_INFO_KEY, issueInfo);
        return bundle;
    }

    /**
     * Null leaves loadItems, initView, onResume and onCollectionClick doing nothing beyond the
     * toolbar setup.
     */
    public IssueInfo issueInfo;

    /**
     * Tab order matters: index 0 must stay the AudioDownloadedFragment because onActivityResult
     * casts it to that type.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_download;
    }

    @Override
    protected void initData(Bundle bundle) {
        issueInfo = bundle.getParcelable(ISSUE_INFO_KEY);
        List<Progress> finishedTasks = DownloadManager.getInstance().getFinished();   //所有已下载的任务
        List<Progress> downloadTasks = DownloadManager.getInstance().getDownloading();//下载中的任务
        // Clearing first keeps the lists from collecting duplicate entries if initData runs again
        // on this instance.
        downloadedModels.clear();
        downloadingItems.clear();

        loadItems(finishedTasks, downloadedModels);
        loadItems(downloadTasks, downloadingItems);
    }

    /**
     * Serves both task lists. A task is kept only if its tag contains "mp3", its extra1 JSON
     * parses to an IssueInfo, its tag equals that item's download tag ignoring case, and the
     * item's resource id matches the shown issue ignoring case. Tasks of other issues or with
     * unparseable extra1 are skipped; an empty task list or a null issueInfo adds nothing.
     */
    private void loadItems(List<Progress> finishedTasks, List<DownloadItemModel> models) {
        if (finishedTasks.isEmpty() || issueInfo == null) {
            return;
        }
        for (Progress tk : finishedTasks) {
            if (tk.tag.contains("mp3")) {
                IssueInfo temp = JsonUtils.fromJson((String) tk.extra1, IssueInfo.class);
                if (temp != null && tk.tag.equalsIgnoreCase(AppConfig2.getDownloadTag(temp))) {
                    if (issueInfo.getResourceId().equalsIgnoreCase(temp.getResourceId())) {
                        DownloadItemModel itemModel = new DownloadItemModel();
                        itemModel.okgoProgress = tk;
                        itemModel.item = temp;
                        models.add(itemModel);
                    }
                }
            }
        }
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

    @Override
    protected void initView() {
        // Clearing the toolbar's own title leaves the separate title TextView as the only title
        // shown.
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("详情");
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (issueInfo != null) {
            // For resource id 123 and storage path /sdcard this reads
            // /sdcard/.bookan/audio/123/123.dat.
            String base = AppContext.getStoragePath() + "/.bookan/audio" + File.separator + issueInfo.getResourceId();
            String datJson = FileUtils.readText(base + File.separator + issueInfo.getResourceId() + ".dat");
            // A missing or empty file, or JSON that does not parse to a list, hides the count;
            // otherwise the list size is shown, e.g. three entries give "3个节目".
            if (!TextUtils.isEmpty(datJson)) {
                Type listType = new TypeToken<List<IssueInfo>>() {
                }.getType();
                List<IssueInfo> list = (List<IssueInfo>) JsonUtils.fromJsonByType(datJson, listType);
                if (list != null) {
                    audioNumTv.setText(list.size() + "个节目");
                } else {
                    audioNumTv.setVisibility(View.GONE);
                }
            } else {
                audioNumTv.setVisibility(View.GONE);
            }

            issueName.setText(issueInfo.getResourceName());
            issueYear.setText(issueInfo.getIssueName());

            String imgUrl = UrlFactory.getPageUrl(issueInfo);
            ImageLoader.getInstance().display(this, smallImageIv, imgUrl, R.drawable.temp, R.drawable.audio_cover, 0);
            initExtra();

            initFragments();
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
            mViewPager.setAdapter(pagerAdapter);
            // The limit equals the page count, so both tab fragments stay alive and keep their
            // state when the user switches tabs.
            mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // Moves the pager to whichever tab the user selects; reselecting or leaving a tab does
            // nothing.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            mViewPager.setCurrentItem(0);

            // Opens the player with request code 5; its return is handled in onActivityResult.
            briefLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivityForResult(AudioActivity.class, 5,
                            AudioActivity.createArguments(issueInfo, true, true));
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("PositionRecord: onActivityResult");
        // Reloads the downloaded tab after any returning activity, whatever the request or result
        // code; fragments is empty when issueInfo was null, so nothing is cast then.
        if (fragments.size() > 0) {
            AudioDownloadedFragment yetDownload = (AudioDownloadedFragment) fragments.get(0);
            yetDownload.loadIssues();
        }
    }

    /**
     * Passes the lists filled by initData as each fragment's arguments, so it must run after
     * initData; fragments is reset but tabTitles is only appended to.
     */
    private void initFragments() {
        AudioDownloadedFragment yetDownloadFragment = AudioDownloadedFragment.newInstance();
        Bundle yetDownloadBundle = new Bundle();
        yetDownloadBundle.putParcelableArrayList(DOWNLOADED_KEY, downloadedModels);
        yetDownloadFragment.setArguments(yetDownloadBundle);

        AudioDownloadingFragment downLoadingFragment = AudioDownloadingFragment.newInstance();
        Bundle loadingBundle = new Bundle();
        loadingBundle.putParcelableArrayList(DOWNLOADING_KEY, downloadingItems);
        downLoadingFragment.setArguments(loadingBundle);

        fragments.clear();
        fragments.add(yetDownloadFragment);
        fragments.add(downLoadingFragment);

        // Titles are added in the same order as fragments, so tab 0 reads 已下载 and tab 1 reads 下载中.
        tabTitles.add("已下载");
        tabTitles.add("下载中");
    }

    private void initExtra() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume picks up collect changes made in other screens, such as the
        // player opened from the header.
        if (issueInfo != null) {
            refreshCollectionState();
        }
    }

    private boolean collected;

    /**
     * loginType 1 reads the user's collection; any other value reads the local one. Either way the
     * view is redrawn.
     */
    private void refreshCollectionState() {
        if (AppConfig2.loginType == 1) {
            collected = AppConfig2.isUserCollected(issueInfo);
        } else {
            collected = AppConfig2.isLocalCollected(issueInfo);
        }
        updateCollectionView();
    }

    private WeakHandler executor = new WeakHandler();

    private void updateCollectionView() {
        // The update is posted with zero delay, so the views change on a later pass of the main
        // message loop rather than inside the caller.
        executor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (collected) {
                    collectionTv.setSelected(true);
                    collectionTv.setText(getString(R.string.collected));
                    // The collected state shows text only, with no star and no icon padding.
                    collectionTv.setCompoundDrawables(null, null, null, null);
                    collectionTv.setCompoundDrawablePadding(0);

                } else {
                    collectionTv.setSelected(false);
                    collectionTv.setText(getString(R.string.collect));

                    Drawable drawable = getResources().getDrawable(R.drawable.audio_star);
                    // getTextSize is in pixels, so the star is a square the height of the text,
                    // e.g. 16sp at density 3 gives 48 by 48 px.
                    int dp16 = (int) collectionTv.getTextSize();
                    drawable.setBounds(0, 0, dp16, dp16);
                    collectionTv.setCompoundDrawables(drawable, null, null, null);
                    // 4dp of spacing between star and text, e.g. 12 px at density 3.
                    collectionTv.setCompoundDrawablePadding(DensityUtils.dp2px(AudioDownloadActivity.this, 4f));
                }
            }
        }, 0);

    }

    @OnClick(R.id.tv_audio_download_collection)
    void onCollectionClick(View view) {
        if (issueInfo != null) {
            AppFlags.deleteFlag = true;
            if (collected) {
                if (AppConfig2.loginType == 1) {//个人:取消收藏
                    SubscribeStore.getInstance().deleteUser(issueInfo);
                    AppConfig2.setUserCollected(issueInfo, false);
                    SyncParams.fill(issueInfo);
                    addSubscription(RetrofitManager.getService().removePersonDataV2("uc/infoRemove", AppConfig2.getUserToken(),
                            1, SyncParams.magazineIds, SyncParams.paperIds, SyncParams.bookIds, SyncParams.articleIds, SyncParams.audioIds)
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<Response<Result>>() {
                                        @Override
                                        protected void onSuccess(Response<Result> response) {
                                            // Code 2 is treated as an expired login: loginType
                                            // drops to 2, a toast is shown and the login screen
                                            // opens.
                                            if (response.code == 2) {
                                                AppConfig2.loginType = 2;
                                                ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                AudioDownloadActivity.this.openActivity(LoginV2Activity.class);
                                            } else if (response.code != 0) {
                                                ToastUtils.makeText(getApplication(), response.msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        // A failed request is ignored, so the local change made
                                        // above stays in place.
                                        @Override
                                        protected void onFailure(String message) {

                                        }
                                    }));
                } else {  // 游客，则直接check
                    SubscribeStore.getInstance().deleteLocal(issueInfo);
                    AppConfig2.setLocalCollected(issueInfo, false);
                }
            } else {
                if (AppConfig2.loginType == 1) {  //个人:收藏
                    // Deleting before saving leaves a single stored record for this issue even if
                    // one already existed.
                    SubscribeStore.getInstance().deleteUser(issueInfo);
                    SubscribeStore.getInstance().saveUser(JsonUtils.toJson(issueInfo), issueInfo);
                    AppConfig2.setUserCollected(issueInfo, true);
                    SyncParams.fill(issueInfo);
                    addSubscription(RetrofitManager.getService().addPersonDataV2("uc/infoAdd", AppConfig2.getUserToken(),
                            1, SyncParams.magazineIds, SyncParams.paperIds, SyncParams.bookIds, SyncParams.articleIds, SyncParams.audioIds).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<Response<Result>>() {
                                        @Override
                                        protected void onSuccess(Response<Result> response) {
                                            if (response.code == 2) {
                                                AppConfig2.loginType = 2;
                                                ToastUtils.makeText(getApplication(),
                                                        "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                AudioDownloadActivity.this.openActivity(LoginV2Activity.class);
                                            } else if (response.code == 0) {
                                                // Only a successful add triggers
                                                // Navigator.notifyCollected; a successful remove
                                                // shows nothing.
                                                Navigator.notifyCollected(AudioDownloadActivity.this);
                                            } else {
                                                ToastUtils.makeText(getApplication(), response.msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        protected void onFailure(String message) {

                                        }
                                    }));
                } else {
                    SubscribeStore.getInstance().deleteLocal(issueInfo);
                    SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(issueInfo), issueInfo);
                    AppConfig2.setLocalCollected(issueInfo, true);
                }
            }
            // Flipped regardless of any server reply, which arrives later on the main thread.
            collected = !collected;
            updateCollectionView();

            // Runs after the flip, so the tracked value is the new collected state.
            EventTracker.trackCollect(collected, issueInfo, 20027);
        }
    }
}
