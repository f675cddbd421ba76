/*
 * Hosts a three-tab login screen and, once a login finishes or a QR scan returns an instance, runs
 * a chain of requests before leaving for the ad screen or Home. onLoginSuccess and the scan result
 * both enter loadStartupData, which branches on AppConfig2.loginPriority into department and rank
 * requests, the organisation's activity list, or straight to loadSkin. loadSkin then either calls
 * loadAds or, when the chain was started with 11, skips it, and handleAds makes the final
 * navigation. Each step writes its answer into static AppConfig2 fields that later screens read.
 * The scanned issue waits in the issue field until handleAds puts it in the next screen's bundle.
 */
package com.raldavan.activity.loginv2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.raldavan.adapter.LoginPagerAdapter;
import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.MipcaCaptureV2Activity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.ScanResultActivity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.ActivityStack;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.fragment.OrgLoginV2Fragment;
import com.raldavan.fragment.OwnerLoginV2Fragment;
import com.raldavan.fragment.PersonLoginV2Fragment;
import com.raldavan.model.ADV2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.ActivityStatusModel;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ReadListData;
import com.raldavan.model.SkinColorModel;
import com.raldavan.model.SkinModel;
import com.raldavan.model.TotalSeasonRank;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.LoadingDialog;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import skin.support.content.res.SkinCompatUserThemeManager;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class LoginV2Activity extends BaseNavActivity {
    /**
     * The three tab pages in tab order (person, org, owner), handed to the pager adapter in
     * initView.
     */
    private Fragment[] fragments;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;
    @BindView(R.id.tab_loginv2_login)
    TabLayout mTablayout;
    @BindView(R.id.vp_loginv2_login)
    ViewPager mViewPager;
    /**
     * 扫码请求码
     */
    public static final int REQUEST_SCAN = 0x0A;
    /**
     * Result code onActivityResult treats as a failed scan; a result of 12 is the one that carries
     * scanned data.
     */
    public static final int RESULT_SCAN_FAIL = 0x0B;
    /**
     * Issue from the last successful scan, or null; handleAds puts it into the AdV2Activity or
     * HomeActivity bundle, and startReader clears it.
     */
    private IssueInfo issue;
    private LoadingDialog loadingDialog;

    private com.badoo.mobile.util.WeakHandler delayedTaskRunner = new com.badoo.mobile.util.WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loginv2;
    }

    @Override
    protected void initData(Bundle extras) {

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
    protected void onResume() {
        super.onResume();
        // Logs 9999 with 20002 on every resume; onPause logs 9998 with the same second code.
        EventTracker.track(9999, 20002);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.track(9998, 20002);
    }

    @Override
    protected void initView() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The array order fixes the tab positions: 0 is the person login, 1 the org login, 2 the
        // owner login.
        fragments = new Fragment[]{PersonLoginV2Fragment.newInstance(), OrgLoginV2Fragment.newInstance(), OwnerLoginV2Fragment.newInstance()};
        final LoginPagerAdapter adapter = new LoginPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 3 is above the two neighbours a three-page pager can have, so all three
        // fragments stay alive and keep their input when the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mTablayout.setupWithViewPager(mViewPager);
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {// 切换页卡
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The owner tab loads its list lazily, only on the first selection while owners is
                // empty, so reselecting it after a successful load sends no new request.
                mViewPager.setCurrentItem(tab.getPosition());
                Fragment tabFragemnt = adapter.getItem(tab.getPosition());
                if (tabFragemnt instanceof OwnerLoginV2Fragment) {//判断是否在OwnerLoginFragment界面
                    if (((OwnerLoginV2Fragment) tabFragemnt).owners.size() == 0) {//如果单位集合大小为0
                        ((OwnerLoginV2Fragment) tabFragemnt).loadData();//加载数据
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Opens on the person tab. onTabSelected is not called for a position the pager already
        // shows, so the owner list is never loaded here.
        mViewPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow takes the same exit path as the back key and never just closes
        // the screen.
        if (item.getItemId() == android.R.id.home) {
            exitLogin();
            result = true;
        } else {
            // The scan item starts a scan and still falls through to super, so the returned value
            // is super's answer.
            if (item.getItemId() == R.id.action_scan) {
                startScan();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 pairs this callback with the camera request in startScan; a denied or
        // empty result does nothing, and the user has to tap scan again.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openActivityForResult(MipcaCaptureV2Activity.class, REQUEST_SCAN, null);
            }
        }
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // A scan state of zero or less blocks scanning outright and the camera permission is never
        // asked for.
        if (AppConfig2.getScanState() <= 0) {
            AppConfig2.showScanDenied(LoginV2Activity.this);
        } else {
            if (ContextCompat.checkSelfPermission(LoginV2Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LoginV2Activity.this, new String[]{Manifest.permission.CAMERA}, 3);
            } else {
                openActivityForResult(MipcaCaptureV2Activity.class, REQUEST_SCAN, null);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_SCAN are handled. RESULT_SCAN_FAIL, a missing intent or a
        // missing scanIssue each end in the same failure dialog; any other result code is ignored.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_SCAN_FAIL) {
            showScanFailDialog();
        } else if (requestCode == REQUEST_SCAN && resultCode == 12) {
            if (data == null) {
                showScanFailDialog();
                return;
            }
            issue = data.getParcelableExtra("scanIssue");
            if (issue == null) {
                showScanFailDialog();
            } else {
                // An instance in the result means the scan itself was a login; without one, the
                // scanned issue is shown on ScanResultActivity and this screen stays open.
                InstanceModel instanceModel = data.getParcelableExtra("scanLogin");
                if (instanceModel != null) {
                    AppConfig2.setInstance(instanceModel);
                    // Priority 0 makes loadStartupData skip the department and rank requests. The
                    // argument 11 later makes loadSkin call handleAds(null) without loading ads,
                    // so Home opens with the scanned issue.
                    AppConfig2.loginPriority = 0;
                    showLoading(true);
                    loadStartupData(11);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("scanIssue", issue);
                    openActivity(ScanResultActivity.class, bundle);
                }
            }
        }
    }

    /**
     * Picks a reader by the issue: resource type 2 opens the paper reader; an HTML resource opens
     * the EPUB reader, but only while a network is connected; anything else opens the magazine
     * reader, in its landscape form only when the device is landscape and landscape is enabled.
     */
    private void startReader(IssueInfo issue) {
        if (issue.getResourceType() == 2) {
            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
        } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(this)) {
            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
        } else {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
            } else {
                openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
            }
        }
        // Clears the scan so a later handleAds does not pass the same issue on again.
        this.issue = null;
    }

    private void showScanFailDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_scan_fail, null);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_dialog_confirm);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_dialog_close);
        builder.setView(view);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // ColorDrawable(0) is fully transparent, so only the inflated dialog_scan_fail layout is
        // visible and not the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never just pops this screen: it goes to Home, or to the default organisation when
        // no instance is set.
        exitLogin();
    }

    //点击返回键或者左上Home键
    private void exitLogin() {
        // Priority 2 is set before either branch so that a later loadStartupData goes straight to
        // loadSkin.
        AppConfig2.loginPriority = 2;
        if (AppConfig2.getInstance() != null) {
            openActivity(HomeActivity.class);
            finish();
        } else {

            loginToDefaultOrg();
        }
    }

    /**
     * 登录到默认集团
     */
    private void loginToDefaultOrg() {
        // Fetches the instance for a fixed organisation id. On success it is stored and Home
        // opens; on an empty answer or a failure a new LoginV2Activity replaces this one, so the
        // user lands on a fresh login screen.
        AppConfig2.loginPriority = 2;
        showLoading(true);
        addSubscription(RetrofitManager.getService().
                loginToOrgForId("api/orgInstanceInfo", "4", "17483")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<InstanceModel>>() {
            @Override
            protected void onSuccess(Response<InstanceModel> data) {
                showLoading(false);
                if (data.isSuccess() && data.data != null) {
                    AppConfig2.setInstance(data.data);
                    openActivity(HomeActivity.class);
                    finish();
                } else {
                    openActivity(LoginV2Activity.class);
                    finish();
                }
            }

            @Override
            protected void onFailure(String msg) {
                showLoading(false);
                openActivity(LoginV2Activity.class);
                finish();
            }
        }));


    }

    /**
     * Creates the dialog lazily on first use and reuses it afterwards, so show and hide calls from
     * different steps of the chain act on one dialog.
     */
    private void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage("加载资源中...");
        }
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called by the login tabs once the new session is saved.
     */
    public void onLoginSuccess() {
        // Login type 1 selects priority 1, which runs the department and rank requests; any other
        // type selects 0, which goes straight to the activity list. Called with no arguments, so
        // api is an empty array and the chain ends in loadAds.
        AppConfig2.loginPriority = AppConfig2.loginType == 1 ? 1 : 0;
        loadStartupData();
    }

    /**
     * 登录成功加载数据
     */
    public void loadStartupData(final int... api) {
        // Priority 2 skips every request but the skin and ads ones; the api values are passed
        // through unchanged so that loadSkin can still tell the scan path apart.
        if (AppConfig2.loginPriority == 2) {
            loadSkin(api);
        } else {
            // The department request is not awaited. The rank answer is: it decides whether Home
            // shows the reading list, so the activity status, skin, ads and navigation follow it.
            if (AppConfig2.loginPriority == 1) {
                // 获取group集合
                addSubscription(RetrofitManager.getService().getDepartmentsList("read/departList", AppConfig2.getInstanceId(), AppConfig2.getUserId())
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<List<DepartMultiModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<DepartMultiModel>> data) {
                        if (data.isSuccess() && data.data != null) {//判断是否成功，集团信息是否为空
                            AppConfig2.departList = data.data;
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {

                    }
                }));

                addSubscription(RetrofitManager.getService().getRankData("read/readDataRank", AppConfig2.getInstanceId(), AppConfig2.getDepartId(), AppConfig2.getUserId(), AppConfig2.getUserToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<ReadListData>>() {
                    @Override
                    protected void onSuccess(Response<ReadListData> data) {
                        // Stored even when null or carrying an error code, so a stale reading list
                        // from an earlier login is overwritten.
                        AppConfig2.readListData = data.data;
                        if (data.code == 0 && AppConfig2.readListData != null) {
                            AppConfig2.seasonStart = AppConfig2.readListData.getSeasonStart();
                            AppConfig2.readType = AppConfig2.readListData.getReadType();
                            AppConfig2.rankState = 4;
                        }
                        // A 4000 code or a missing list switches to the season history, which
                        // decides rankState. For example, code 0 with a list sets rankState to 4
                        // and goes straight on to loadActivities.
                        if (data.code == 4000 || AppConfig2.readListData == null) {
                            RetrofitManager.getService().getReadSeasonRankHistory("read/totalSeasonRank", AppConfig2.getInstanceId(), AppConfig2.getUserId(), AppConfig2.getDepartId(), AppConfig2.getUserToken())
                                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<List<TotalSeasonRank>>>() {
                                @Override
                                protected void onSuccess(Response<List<TotalSeasonRank>> data) {
                                    List<TotalSeasonRank> seasonRankList = data.data;
                                    // rankState ends at 3 if any season has a user rank, at 2 if
                                    // none does or the list is empty, and at 1 if the history
                                    // request fails. Earlier items may set 2 before a later one
                                    // sets 3 and stops.
                                    if (seasonRankList != null && seasonRankList.size() > 0) {
                                        for (TotalSeasonRank item : seasonRankList) {
                                            if (item.getUserRank() != null) {
                                                AppConfig2.rankState = 3;
                                                AppConfig2.readType = 1;
                                                break;
                                            } else {
                                                AppConfig2.rankState = 2;
                                            }
                                        }
                                    } else {
                                        AppConfig2.rankState = 2;
                                    }
                                    loadActivities(api);
                                }

                                @Override
                                protected void onFailure(String msg) {
                                    AppConfig2.rankState = 1;
                                    loadActivities(api);
                                }

                                @Override
                                protected void onError(String msg) {
                                    // An error here leaves rankState as it was before and still
                                    // continues the chain.
                                    loadActivities(api);
                                }
                            });
                        } else {
                            loadActivities(api);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {

                    }

                    @Override
                    protected void onError(String msg) {
                        loadActivities(api);
                    }

                    // Routes an error-coded answer into onSuccess so that codes such as 4000 reach
                    // the branch above.
                    @Override
                    protected void onResponseError(int code, Response<ReadListData> data) {
                        onSuccess(data);
                    }
                }));
            } else {
                loadActivities(api);
            }
        }
    }

    /** The organisation's activities, then the skin. */
    private void loadActivities(final int... api) {
        // Stores the activity list only on a successful answer with data; on success or failure
        // the chain continues to loadSkin.
        RetrofitManager.getService()
                .getActivityStatus("common/getCheckedActivity", AppConfig2.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<ActivityStatusModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<ActivityStatusModel>> data) {
                        if (data.isSuccess() && data.data != null) {
                            AppConfig2.activityList = data.data;
                        }
                        loadSkin(api);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        loadSkin(api);
                    }
                });
    }

    /**
     * 加载自定制皮肤
     */
    public void loadSkin(final int... api) {
        // Ends the chain's request phase. api[0] == 11 makes every outcome of this method call
        // handleAds(null) directly; any other value, or an empty api array, calls loadAds.
        addSubscription(RetrofitManager.getService().getSkin("org/skinCustom", AppConfig2.getInstanceId() + "", "android", AppContext.getVersionCode() + "")
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<SkinModel>>() {
                    @Override
                    protected void onSuccess(Response<SkinModel> data) {
                        // The loading dialog is hidden here, so it is already gone while the skin
                        // file and the ads are fetched.
                        showLoading(false);
                        if (data.data != null) {
                            // A skin with a non-zero id and a file URL is downloaded; any other
                            // skin resets the theme to the built-in primary colour.
                            if (data.data.getId() != 0 && !TextUtils.isEmpty(data.data.getFile())) {
                                OkHttpClient client = new OkHttpClient();
                                final Request request = new Request.Builder().url(data.data.getFile()).build();
                                Call call = client.newCall(request);
                                // OkHttp runs these callbacks on its own thread, not on the main
                                // thread, so UI work below is posted with runOnUiThread.
                                call.enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // A failed download keeps the current colours and still
                                        // moves on to the ads step.
                                        if (api != null && api.length > 0 && api[0] == 11) {
                                            handleAds(null);
                                        } else {
                                            loadAds();
                                        }
                                    }

                                    @Override
                                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                        ResponseBody body = response.body();
                                        if (body != null) {
                                            String string = body.string();
                                            try {
                                                SkinColorModel model = JsonUtils.fromJson(string, SkinColorModel.class);
                                                String color = model.getColor();
                                                // The colour is saved to prefs and to AppConfig2
                                                // before the theme is rebuilt, so getThemeColor in
                                                // the posted runnable reads the new value.
                                                PrefsUtils.putString("skinColor", color);
                                                AppConfig2.skinColor = color;

                                                // Theme changes touch views and must run on the main
                                                // thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        SkinCompatUserThemeManager.get().addColorState(R.color.theme_colorPrimary, AppConfig2.getThemeColor());
                                                        SkinCompatUserThemeManager.get().apply();
                                                    }
                                                });
                                            } catch (JsonIOException | JsonSyntaxException e) {
                                                // Malformed skin JSON is only logged; the chain
                                                // still goes on to the ads step below.
                                                e.printStackTrace();
                                            }
                                        }
                                        // Reached after a download with or without a body, and
                                        // after a failed parse. For example, a scan login gives
                                        // api {11} and handleAds(null), while a tab login gives an
                                        // empty array and loadAds.
                                        if (api != null && api.length > 0 && api[0] == 11) {
                                            handleAds(null);
                                        } else {
                                            loadAds();
                                        }
                                    }
                                });
                            } else {
                                // Removes the saved colour and clears the user theme colours, so
                                // the theme falls back to the resource colour theme_colorPrimary.
                                PrefsUtils.remove("skinColor");
                                AppConfig2.skinColor = getResources().getString(R.string.theme_colorPrimary);
                                SkinCompatUserThemeManager.get().clearColors();
                                if (api != null && api.length > 0 && api[0] == 11) {
                                    handleAds(null);
                                } else {
                                    loadAds();
                                }
                            }
                        } else {
                            if (api != null && api.length > 0 && api[0] == 11) {
                                handleAds(null);
                            } else {
                                loadAds();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        showLoading(false);
                        if (api != null && api.length > 0 && api[0] == 11) {
                            handleAds(null);
                        } else {
                            loadAds();
                        }

                    }
                }));
    }

    /**
     * 加载广告数据
     */
    public void loadAds() {
        // Any answer that is not a success with data, including a failure, is passed on as null,
        // so handleAds decides between the ad screen and Home.
        addSubscription(RetrofitManager.getService().getAds("org/adInfo", AppConfig2.getInstanceId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<ADsV2>>() {
                    @Override
                    protected void onSuccess(Response<ADsV2> data) {
                        showLoading(false);
                        if (data.isSuccess() && data.data != null) {
                            handleAds(data.data);
                        } else {
                            handleAds(null);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        showLoading(false);
                        handleAds(null);
                    }
                }));
    }

    /**
     * 处理广告数据
     */
    private void handleAds(ADsV2 data) {
        // A non-empty ad list always leads to AdV2Activity, even when none of the ads is of type
        // startup.
        if (data != null && data.getAds() != null && data.getAds().size() > 0) {
            Bundle bundle = new Bundle();
            for (ADV2 ad : data.getAds()) {
                // Only the first ad of type startup is looked at, matched without regard to case;
                // it is attached only when it has pages, and the loop stops at it either way.
                if ("startup".equalsIgnoreCase(ad.getTypeName())) {
                    if (ad.getPages() != null && ad.getPages().size() > 0) {
                        bundle.putParcelable("addatamodel", ad);
                    }
                    break;
                }
            }
            // The scanned issue goes along as well, so the reader flow can continue after the ad;
            // it is null after a plain tab login.
            bundle.putParcelable("scanIssue", issue);
            openActivity(AdV2Activity.class, bundle);
            finish();
        } else {
            // Scans the app's activity stack for an entry whose local class name is HomeActivity.
            Stack<Activity> activities = ActivityStack.getInstance().getActivities();
            boolean hasHome = false;
            if (activities != null) {
                for (Activity activity : activities) {
                    if (activity.getLocalClassName().equals("HomeActivity")) {
                        hasHome = true;
                    }
                }
            }

            // With a Home already on the stack this screen neither opens another Home nor
            // finishes.
            if (!hasHome) {
                openActivity(HomeActivity.class, HomeActivity.createBundle(issue));
                finish();
            }
        }
    }


}
