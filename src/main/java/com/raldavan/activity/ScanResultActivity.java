/*
 * Shows the issue found by a QR scan and lets the user open or download it. The issue comes either
 * ready-made in the "scanIssue" extra or is looked up from the "qrid" query parameter of the
 * "result" string, and showIssue then fills the cover, badges, name and button label. The shared
 * issueInfo field is null until showIssue runs, and the click, download and progress handlers all
 * read it. Downloads are queued with the shared DownloadManager, which reports back through
 * onDownloadProgress only while this activity is registered as its callback, between onResume and
 * onPause.
 */
package com.raldavan.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.asynctask.AsyncTaskRunner;
import com.asynctask.BackgroundTask;
import com.asynctask.TaskCallback;
import com.google.gson.reflect.TypeToken;
import com.raldavan.api.ApiClient;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.Category;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.ItemUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.ConfirmDialog;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import cn.com.teldadex.GlideUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanResultActivity extends BaseActivity implements DownloadManager.DownloadCallback {

    private static final String TAG = "ScanResultActivity";

    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.common_toolbar_title_tv)
    TextView mTvTitle;

    @BindView(R.id.scan_result_textview)
    TextView scanReusltText;
    @BindView(R.id.scan_result_image_container)
    RelativeLayout scanResultImageContainer;
    @BindView(R.id.scan_result_image)
    ImageView scanRsultImage;
    @BindView(R.id.iv_bookan_newtag)
    ImageView ivNewTag;
    @BindView(R.id.iv_bookan_sellwell)
    ImageView ivSellWell;
    @BindView(R.id.scan_result_name)
    TextView scanResultName;
    @BindView(R.id.scan_result_download)
    Button btnDownload;


    /**
     * Cover size in pixels, derived from screen width and the layout weight resource; recomputed
     * on configuration change.
     */
    private float cardWidth;
    private float cardHeight;

    private LoadingDialog loadingDialog = null;
    private IssueInfo issueInfo;
    /**
     * Set only when the user starts a download, and cleared by the first matching progress
     * callback, so that callback closes the page once per request.
     */
    private boolean downloadRequested = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_result;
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
    protected void initView() {
        initUi();
    }


    public void initUi() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(getText(R.string.scan));

        // With weight 2 on a 1080 px screen: (1080 - 20 * 4) / 3 = 333.3 px wide, and 333.3 * 1.38
        // = 460 px tall.
        int weight = getResources().getInteger(R.integer.main_fragment_type_weight);

        //封面尺寸
        cardWidth = (AppContext.getScreenWidth(this) - 20 * (weight + 2)) / ((float) weight + 1);
        cardHeight = cardWidth * 1.38f;

        //设置封面
        scanRsultImage.setLayoutParams(new FrameLayout.LayoutParams((int) cardWidth, (int) cardHeight));


        //设置bookan new 标识
        FrameLayout.LayoutParams newTagLp = new FrameLayout.LayoutParams((int) cardWidth / 2, (int) cardWidth / 2);
        // Each badge is a square half the cover width, e.g. (int) 333.3 / 2 = 166 px; the new tag
        // sits top-left and the sell-well tag bottom-right.
        newTagLp.gravity = Gravity.LEFT | Gravity.TOP;
        ivNewTag.setLayoutParams(newTagLp);
        //设置bookan sell well 标识
        FrameLayout.LayoutParams sellWellLp = new FrameLayout.LayoutParams((int) cardWidth / 2, (int) cardWidth / 2);
        sellWellLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        ivSellWell.setLayoutParams(sellWellLp);

        // A parcelled issue takes priority over the raw scan string; the string is parsed only
        // when no issue was passed.
        String result = getIntent().getStringExtra("result");
        IssueInfo scanned = getIntent().getParcelableExtra("scanIssue");
        //为空时提示并关闭页面
        if (scanned != null) {
            showIssue(scanned);
        } else if (StringUtils.isEmpty(result)) {
            ToastUtils.makeText(this, "扫码失败，请稍后重试！", Toast.LENGTH_SHORT).show();

            // The delay leaves the toast readable for two seconds before the page closes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScanResultActivity.this.finish();
                }
            }, 2000);
        } else {
            handleScanResult(result);
        }
    }

    /**
     * Creates the dialog lazily and reuses it; the message is applied only when showing, so
     * callers pass null when hiding.
     */
    private void showLoading(boolean loading, String message) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
        }
        if (loading) {
            loadingDialog.setMessage(message);
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Drops the dialog references, so the next showLoading call builds a fresh dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        loadingDialog = null;
        LoadingDialog.instance = null;
    }

    /**
     * Ignores progress for other issues and progress that arrives without a pending request; the
     * first matching event hides the loader, clears the request flag so later events do nothing,
     * and closes the page after one second.
     */
    @Override
    public void onDownloadProgress(int position, int total, IssueInfo item, String session) {
        if (issueInfo != null && issueInfo.getIssueId().equals(item.getIssueId())) {
            if (downloadRequested) {
                showLoading(false, null);
                downloadRequested = false;
                //未设置过时使用默认值
                if (AppConfig2.getShelfJumpFlag() == 0) {
                    // Writes a default only when the flag is still 0, leaving any value set
                    // elsewhere untouched.
                    AppConfig2.setShelfJumpFlag(1024);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScanResultActivity.this.finish();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Picks a reader by resource type: type 2 opens the simple paper reader; otherwise an HTML
     * resource opens the EPUB reader when online, and the rest open the magazine reader.
     */
    @OnClick(R.id.scan_result_image)
    void imageClick(View view) {
        if (issueInfo.getResourceType() == 2) {//看报可以直接预览
            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issueInfo));
        } else {
            if (UrlFactory.isHtmlResource(issueInfo) && NetworkUtils.isConnected(this)) {
                openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issueInfo));
            } else {
                // The landscape reader is used only when the device is in landscape and the
                // setting allows it; either condition false falls back to portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                    openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issueInfo));
                } else {
                    openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issueInfo));
                }
            }
        }
    }

    /**
     * Gets the issue's catalog from the disk cache or the network and queues every second-level
     * entry for paper download.
     */
    private void loadCatalog(final IssueInfo item, boolean useCache) {
        // The key is scoped per instance, user and issue, e.g. instance 7, user u1, issue 123
        // gives "7_u1_123_catalogInfo".
        String key = "{username}_{issueid}_catalogInfo";
        key = key.replace("{username}", AppConfig2.getInstanceId() + "_" + AppConfig2.getUserName());
        key = key.replace("{issueid}", item.getIssueId());
        final String catalogKey = key;

        File dir = new File(AppContext.getRootPath() + "/.bookan/paper");
        CacheManager cache = CacheManager.get(dir);

        // 首先尝试读取本地缓存
        String json = cache.getAsString(catalogKey);

        // The cache is used only when allowed, non-empty and parsed into at least one category; an
        // empty list falls through to the network request.
        if (!StringUtils.isEmpty(json) && useCache) {
            List<Category> items = (List<Category>) JsonUtils.fromJson(json, new TypeToken<List<Category>>() {
            }.getType());
            if (items != null && items.size() > 0) {
                showLoading(false, null);
                // 加载目录完成，将目录下的文件全部加入下载队列
                DownloadManager.getInstance().downloadPaper(flattenCategories(items), issueInfo, 0);
                return;
            }
        }

        // 当没有缓存时，尝试读取网络
        addSubscription(ApiClient.getService().getCatelogInfo("resource/catalogInfo", 2, item.getIssueId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<Category>>>() {
                    @Override
                    protected void onSuccess(final Response<List<Category>> response) {
                        // An empty or missing list does nothing here, so the loader stays up; on
                        // the queued path it is hidden by the first progress callback.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            //保存目录到本地
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CacheManager cache = CacheManager.get(new File(AppContext.getRootPath() + "/.bookan/paper"));
                                    // The cache write runs on a separate thread to keep disk work
                                    // off the main thread; the entry is stored with a lifetime
                                    // value of 86400.
                                    cache.put(catalogKey, JsonUtils.toJson(response.data), 24 * 60 * 60);
                                }
                            }).start();

                            // 加载目录完成，将目录下的文件全部加入下载队列
                            DownloadManager.getInstance().downloadPaper(flattenCategories(response.data), issueInfo, 0);
                        }
                    }

                    // A failed request hides the loader and shows the network error; nothing is
                    // queued.
                    @Override
                    protected void onFailure(String message) {
                        showLoading(false, null);
                        ToastUtils.makeText(ScanResultActivity.this, ScanResultActivity.this.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }


    /**
     * Keeps only direct children of each top-level category, e.g. [A{a1, a2}, B{}] gives [a1, a2];
     * top-level entries themselves and deeper levels are not included, and null or empty input
     * gives an empty list.
     */
    private List<Category> flattenCategories(List<Category> src) {
        List<Category> result = new ArrayList<>();
        if (src != null && src.size() > 0) {
            for (Category cat : src)
                if (cat.getSublevels() != null && cat.getSublevels().size() > 0)
                    for (Category subcat : cat.getSublevels())
                        result.add(subcat);
        }
        return result;
    }

    /**
     * Checks run in order: offline shows an error, a label already showing downloading, paused or
     * downloaded ignores the click, and a non-Wi-Fi connection asks for confirmation first.
     */
    @OnClick(R.id.scan_result_download)
    void downloadClick(View view) {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (btnDownload.getText().equals(getResources().getString(R.string.scan_download_downloading)) ||
                btnDownload.getText().equals(getResources().getString(R.string.scan_download_pause)) ||
                btnDownload.getText().equals(getResources().getString(R.string.scan_download_downloaded))) {
            return;
        }
        //没有连接wifi
        if (!NetworkUtils.isWifi(this)) {
            showMobileDataPrompt();
            return;
        }
        downloadRequested = true;

        startDownload();
    }

    /**
     * Type 2 issues go through the catalog and paper download; every other type queues page images
     * directly.
     */
    private void startDownload() {
        showLoading(true, "准备下载数据，请稍候...");
        if (issueInfo.getResourceType() == 2) {
            loadIssue(issueInfo);
        } else {
            queuePageDownloads(issueInfo);
        }
    }

    /**
     * Only a confirm starts the download; cancelling leaves the request flag false.
     */
    private void showMobileDataPrompt() {
        String content = issueInfo.getResourceName() + " " + issueInfo.getIssueName() + " 非wifi下是否现在下载?";
        new ConfirmDialog(this, getText(R.string.prompt), content, getString(R.string.btn_text_confirm), getString(R.string.btn_text_cancel)).setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                downloadRequested = true;
                startDownload();
            }
        }).show();
    }

    /**
     * Recomputes cardWidth and cardHeight with the same formula as initUi, using the current
     * screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int weight = getResources().getInteger(R.integer.main_fragment_type_weight);

        //封面尺寸
        cardWidth = (AppContext.getScreenWidth(this) - 20 * (weight + 2)) / ((float) weight + 1);
        cardHeight = cardWidth * 1.38f;

    }

    /**
     * Builds one page image URL per page and queues them all as a single image download for the
     * issue.
     */
    private void queuePageDownloads(IssueInfo issue) {
        ArrayList<String> imagePaths = new ArrayList<>();
        int pageCount = issue.getCount();
        int pageStart = issue.getStart();
        // The range runs from the start page to the count inclusive, e.g. start 1 and count 3
        // gives pages 1, 2, 3.
        for (int i = pageStart; i < pageCount + 1; i++) {
            imagePaths.add(UrlFactory.getPageImageUrl(issue, i));
        }

        DownloadManager.getInstance().downloadImages(imagePaths, issue, 0);

    }

    private void loadIssue(final IssueInfo issue) {
        if (issue != null) {
            loadCatalog(issue, true);
        }
    }

    /**
     * Registers this activity as the download callback and records page analytics; onPause undoes
     * both, so progress is missed while the page is in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

        //添加一个下载监听
        DownloadManager.getInstance().setCallback(this);

        //添加统计
        EventTracker.onEvent(9999, 20018);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);

        //移除下载监听
        DownloadManager.getInstance().setCallback(null);

        //添加统计
        EventTracker.onEvent(9998, 20018);

    }

    /**
     * The toolbar up arrow closes the page; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads qrid from the scan string and asks the server for the matching issue; a missing query,
     * a missing qrid, no network, an empty reply or a request error each leave a message in place
     * of the result views.
     */
    private void handleScanResult(String result) {
        final HashMap<String, String> queryParamsMap = parseQueryParams(result);
        if (queryParamsMap != null) {
            String qrid = queryParamsMap.get("qrid");
            if (StringUtils.isEmpty(qrid)) {
                scanReusltText.setVisibility(View.VISIBLE);
                scanReusltText.setText("二维码解析失败");
                hideResultViews();
            } else {
                // The loader is shown only when a request is actually sent, and both callbacks
                // hide it.
                if (NetworkUtils.isConnected(this)) {
                    //显示访问服务器提示
                    showLoading(true, getResources().getString((R.string.scan_result_commit)));

                    addSubscription(ApiClient.getService().getScanResult("Scan.analyze", qrid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                                @Override
                                protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                                    showLoading(false, null);
                                    if (response != null && response.data != null && response.data.size() > 0) {
                                        // showIssue must run first, because the scan record and
                                        // markIssue below read the issueInfo it sets.
                                        showIssue(response.data.get(0));

                                        //添加扫码统计
                                        EventTracker.recordScan((String) queryParamsMap.get("deviceId"),
                                                (String) queryParamsMap.get("org"),
                                                (String) queryParamsMap.get("type"),
                                                issueInfo.getIssueId(),
                                                issueInfo.getResourceId());

                                        AppConfig2.markIssue(issueInfo.getIssueId(), true);
                                    } else {
                                        scanReusltText.setVisibility(View.VISIBLE);
                                        scanReusltText.setText("二维码查询失败");

                                        hideResultViews();
                                    }
                                }

                                @Override
                                protected void onError(String message) {
                                    showLoading(false, null);
                                    scanReusltText.setVisibility(View.VISIBLE);
                                    scanReusltText.setText(getResources().getString(R.string.scan_result_exception_notice));

                                    hideResultViews();
                                }
                            })
                    );
                } else {
                    // Offline, the result views are hidden here directly rather than through
                    // hideResultViews.
                    scanReusltText.setVisibility(View.VISIBLE);
                    scanReusltText.setText(getResources().getString(R.string.networking_unconnected));
                    scanRsultImage.setVisibility(View.GONE);
                    scanResultName.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.GONE);
                }


            }
        } else {
            scanReusltText.setVisibility(View.VISIBLE);
            scanReusltText.setText(getResources().getString(R.string.scan_result_exception_notice));

            hideResultViews();
        }
    }

    /** Shows the scanned issue: badges, cover, name and download state. */
    private void showIssue(IssueInfo item) {
        // Stored before anything else so later steps and the click handlers can use it.
        issueInfo = item;
        //添加到历史记录
        ItemUtils.prepare(issueInfo);
        //更新视图
        //new
        if (issueInfo.getIsNew() == 1) {
            // Each badge shows only when its flag equals 1; any other value hides it.
            ivNewTag.setVisibility(View.VISIBLE);
        } else {
            ivNewTag.setVisibility(View.GONE);
        }
        //热销
        if (issueInfo.getIsSellWell() == 1) {
            ivSellWell.setVisibility(View.VISIBLE);
        } else {
            ivSellWell.setVisibility(View.GONE);
        }
        //封面
        scanResultImageContainer.setVisibility(View.VISIBLE);
        // The cover uses the same placeholder for loading and failure, so a failed load still
        // shows an image.
        String covar = UrlFactory.getPageUrl(issueInfo);
        GlideUtils.with(ScanResultActivity.this).load(covar)
                .placeholderResource(R.drawable.temp)
                .errorResource(R.drawable.temp)
                .into(scanRsultImage);
        //标题
        scanResultName.setText(issueInfo.getResourceName());
        //下载状态
        refreshDownloadButton();
    }

    /**
     * Hides the name, cover and download button but leaves the cover container and badges as they
     * are.
     */
    private void hideResultViews() {
        scanResultName.setVisibility(View.GONE);
        scanRsultImage.setVisibility(View.GONE);
        btnDownload.setVisibility(View.GONE);
    }

    /**
     * Splits the text after the first "?" into key/value pairs, e.g. "x?qrid=12&org=5" gives
     * {qrid=12, org=5}; no "?" returns null.
     */
    private HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> queryParamsMap = new HashMap<String, String>();

        if (url.contains("?")) {
            String paramStr = url.substring(url.indexOf("?") + 1, url.length());
            if (paramStr.contains("&")) {
                String[] params = paramStr.split("&");
                for (String param : params) {
                    String[] paramKV = param.split("=");
                    // Pairs without "=" or with an empty value are skipped; in "k=v=w" only k=v is
                    // kept, and a repeated key keeps its last value.
                    if (paramKV.length >= 2) {
                        queryParamsMap.put(paramKV[0], paramKV[1]);
                    }
                }
            } else {
                String[] paramKV = paramStr.split("=");
                if (paramKV.length >= 2) {
                    queryParamsMap.put(paramKV[0], paramKV[1]);
                }
            }
        } else {
            queryParamsMap = null;
        }

        return queryParamsMap;
    }

    /**
     * Queries the current user's downloads off the main thread and sets the button label from the
     * record for this issue; without issueInfo it does nothing.
     */
    private void refreshDownloadButton() {

        if (issueInfo == null)
            return;

        AsyncTaskRunner.execute(this, new BackgroundTask() {
            @Override
            public Object call() throws Exception {
                return queryDownloads();
            }

            public List<DownloadItemModel> queryDownloads() throws Exception {
                return DownloadDatabase.getInstance().queryDownloads(AppConfig2.getUserId());
            }
        }, new TaskCallback<List<DownloadItemModel>>() {
            @Override
            public void onSuccess(Context context, List<DownloadItemModel> result) {
                // No records, or no matching record, leave the label as the layout sets it; query
                // errors are ignored.
                if (result != null && result.size()>0){
                    for (DownloadItemModel downloadItemModel : result) {
                        // A record matches when this issue's id ends with the record's issue id.
                        if (issueInfo.getIssueId().endsWith(downloadItemModel.getItem().getIssueId())){
                            // Progress of 100 or more marks the issue downloaded and stops the
                            // scan; otherwise the manager's paused or running state picks the
                            // label.
                            if (downloadItemModel.progress >= 100){
                                btnDownload.setText(getResources().getString(R.string.scan_download_downloaded));
                                return;
                            } else {
                                // Types 1 and 3 are checked against image downloads and type 2
                                // against paper downloads; a paused or idle download shows the
                                // plain download label.
                                if (issueInfo.getResourceType()== 1 || issueInfo.getResourceType() == 3){
                                    if (DownloadManager.getInstance().isImagePaused(StringUtils.toInt(issueInfo.getIssueId()))){
                                        btnDownload.setText(getResources().getString(R.string.reader_bottom_tab_download));
                                    } else {
                                        if (DownloadManager.getInstance().isImageDownloading(StringUtils.toInt(issueInfo.getIssueId()))){
                                            btnDownload.setText(getResources().getString(R.string.scan_download_downloading));
                                        } else {
                                            btnDownload.setText(getResources().getString(R.string.reader_bottom_tab_download));
                                        }
                                    }
                                } else if (issueInfo.getResourceType() == 2){
                                    //报纸
                                    if (DownloadManager.getInstance().isPaperPaused(StringUtils.toInt(issueInfo.getIssueId()))){
                                        btnDownload.setText(getResources().getString(R.string.reader_bottom_tab_download));
                                    } else {
                                        if (DownloadManager.getInstance().isPaperDownloading(StringUtils.toInt(issueInfo.getIssueId()))){
                                            btnDownload.setText(getResources().getString(R.string.scan_download_downloading));
                                        } else {
                                            btnDownload.setText(getResources().getString(R.string.reader_bottom_tab_download));
                                        }
                                    }
                                }

                            }
                        }
                    }
                }


            }

            @Override
            public void onError(Context context, Exception e) {
            }
        });
    }

}
