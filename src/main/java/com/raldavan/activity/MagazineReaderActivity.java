/*
 * Shows an issue's page images in a ViewPager and records where the reader is. initData reads the
 * issue, start page and flags from the extras. initView then builds the pager, jumps to the start
 * page or the last saved one, and wires the bottom bar. Every page change saves a
 * ReadPositionRecord, which the catalog and later openings read back through ReadRecordManager.
 * Page count, page numbering, the page view and URL loading sit behind protected hooks
 * (getPageCount, pageAt, createPageView, loadPageUrls, showPage), which the landscape reader
 * overrides to show two pages per screen.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.db.ReadHistoryStore;
import com.raldavan.download.DownloadManager;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ReadPositionRecord;
import com.raldavan.presenter.ShelfPresenter;
import com.raldavan.record.ReadRecordManager;
import com.raldavan.util.ShareActSource;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.DownloadConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The magazine reader: the page images of an issue, one per screen, swiped sideways; a tap shows or
 * hides the bars (catalog, past issues, share, collect, download).
 */
public class MagazineReaderActivity extends BaseActivity {
    public static final String EXTRA_ISSUE_INFO = "ext_issueinfo";
    /**
     * Holds a page number counted from 1; a missing value or 0 makes initView fall back to the
     * saved reading position.
     */
    public static final String EXTRA_PAGE = "ext_page";

    protected IssueInfo issueInfo;
    protected int startPage;
    protected boolean fromScan;
    protected boolean fromDownload;
    /**
     * Starts empty so counts and the adapter read 0 until initView loads the URLs.
     */
    protected String[] pageUrls = new String[0];
    private static final int REQUEST_CATALOG = 1;

    protected RaldavanReaderViewPager viewPager;
    /**
     * Whether the bottom bar shows the issue as collected; toggleCollection flips it before the
     * server answers.
     */
    private boolean collected;
    private ProgressBar pageProgress;
    private TextView pageCountText;
    private TextView pageIndexText;
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    private LinearLayout processContainer;

    public static Bundle createBundle(IssueInfo issueInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ISSUE_INFO, issueInfo);
        return bundle;
    }

    /**
     * The two flags are only read into fields and passed on to the catalog screen.
     */
    public static Bundle createBundle(IssueInfo issueInfo, int page, boolean isFromScan, boolean isFromDownload) {
        Bundle bundle = createBundle(issueInfo);
        bundle.putInt(EXTRA_PAGE, page);
        bundle.putBoolean("is_from_scan", isFromScan);
        bundle.putBoolean("isFromDownload", isFromDownload);
        return bundle;
    }

    /** Opens at a page (a search hit). */
    public static Bundle createBundle(IssueInfo issueInfo, int page) {
        Bundle bundle = createBundle(issueInfo);
        bundle.putInt(EXTRA_PAGE, page);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reader;
    }

    @Override
    protected void initData(Bundle extras) {
        issueInfo = extras.getParcelable(EXTRA_ISSUE_INFO);
        startPage = extras.getInt(EXTRA_PAGE, 0);
        fromScan = extras.getBoolean("is_from_scan", false);
        fromDownload = extras.getBoolean("isFromDownload", false);
    }

    @Override
    protected View getHeaderView() {
        return viewPager;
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
        // Without an issue nothing below can run, so the screen shows an error toast and closes at
        // once.
        if (issueInfo == null) {
            showToast(getString(R.string.str_data_request_fail));
            finish();
            return;
        }
        viewPager = findViewById(R.id.reader_pager);
        pageProgress = findViewById(R.id.reader_pager_index);
        pageCountText = findViewById(R.id.reader_count);
        pageIndexText = findViewById(R.id.reader_index);
        topContainer = findViewById(R.id.reader_top_container);
        bottomContainer = findViewById(R.id.reader_bottom_container);
        processContainer = findViewById(R.id.reader_item_process_container);
        ((TextView) findViewById(R.id.item_reader_top_name)).setText(issueInfo.getResourceName() + " " + issueInfo.getIssueName());
        findViewById(R.id.item_reader_op_back_container).setOnClickListener(v -> finish());
        // The URLs must be loaded before the adapter is set, because the adapter sizes itself from
        // them.
        pageUrls = loadPageUrls();
        viewPager.setAdapter(new PagesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageIndex(position);
                // The saved value is a page number, not a pager position, so both readers store
                // the same numbering; here position 3 saves page 4.
                ReadPositionRecord record = new ReadPositionRecord();
                record.issueid = issueInfo.getIssueId();
                record.page = pageAt(position);
                ReadRecordManager.getInstance().save(record);
            }
        });
        // A start page of 0 or less means none was asked for, so the last saved page of the issue
        // is used.
        if (startPage <= 0) {
            startPage = ReadRecordManager.getInstance().getPage(issueInfo.getIssueId());
        }
        showPage(startPage);
        findViewById(R.id.item_reader_bottom_catalog_container).setOnClickListener(v -> openCatalog());
        findViewById(R.id.item_reader_bottom_oldlist_container).setOnClickListener(v -> openPastIssues());
        findViewById(R.id.item_reader_bottom_share_container).setOnClickListener(v -> share());
        findViewById(R.id.item_reader_bottom_collection_container).setOnClickListener(v -> toggleCollection());
        findViewById(R.id.item_reader_botom_opop_container).setOnClickListener(v -> download());
        collected = AppConfig2.isCollected(issueInfo);
        showCollection();
        // With loginType 1 the history is kept under the user and a browse entry of type 2 is sent
        // to the server; otherwise it is kept only locally. In both branches any earlier entry for
        // the issue is deleted before the new one is saved.
        if (AppConfig2.loginType == 1) {
            ReadHistoryStore.getInstance().deleteUser(issueInfo);
            ReadHistoryStore.getInstance().saveUser(JsonUtils.toJson(issueInfo), issueInfo);
            new ShelfPresenter(this).addToBrowse(2, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), 0, null);
        } else {
            ReadHistoryStore.getInstance().deleteLocal(issueInfo);
            ReadHistoryStore.getInstance().saveLocal(JsonUtils.toJson(issueInfo), issueInfo);
        }
    }

    /** Shows page number {@code page} (from 1; 0 the first). */
    protected void showPage(int page) {
        // Clamps the 1-based page to a valid position: page 0 or 1 gives 0, page 7 of a 5-page
        // issue gives 4, and with no pages it still gives 0.
        int first = Math.max(0, Math.min(page - 1, getPageCount() - 1));
        // The jump is not animated. The page-change listener does not fire when the pager is
        // already at this item, as for position 0 on first show, so the index is drawn here
        // directly.
        viewPager.setCurrentItem(first, false);
        showPageIndex(first);
    }

    /** The catalog; the page chosen there is kept for the issue and shown on return. */
    private void openCatalog() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("classitem", issueInfo);
        // The catalog is told this reader shows page images.
        bundle.putString("readType", "image");
        bundle.putBoolean("is_from_scan", fromScan);
        bundle.putBoolean("isFromDownload", fromDownload);
        openActivityForResult(EpubCatalogActivity.class, REQUEST_CATALOG, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CATALOG && resultCode == RESULT_OK) {
            // The catalog keeps the chosen page through ReadRecordManager rather than in the
            // result Intent, so the page is read back from there.
            showPage(ReadRecordManager.getInstance().getPage(issueInfo.getIssueId()));
        }
    }

    /** The past issues are the old RaldavanHistoryActivity's job; it takes the issue as its old model. */
    private void openPastIssues() {
        ClassContextItemModel classItem = new ClassContextItemModel();
        // The ids are held as strings on IssueInfo and converted to ints for the old model.
        classItem.issueid = StringUtils.toInt(issueInfo.getIssueId());
        classItem.issuename = issueInfo.getIssueName();
        classItem.magazineid = StringUtils.toInt(issueInfo.getResourceId());
        classItem.magazinename = issueInfo.getResourceName();
        classItem.count = pageUrls.length;
        classItem.start = issueInfo.getStart();
        // The history screen is started by class name.
        startActivity(new Intent().setClassName(this, "com.raldavan.activity.RaldavanHistoryActivity").putExtra("classitem", classItem));
    }

    private void share() {
        if (!AppContext.needLogin(this, getString(R.string.no_login))) {
            // The current pager position is turned into a page number, so the share names the page
            // on screen.
            new ShareActSource(this, issueInfo, pageAt(viewPager.getCurrentItem()), issueInfo.getIssueName(), 1).share();
        }
    }

    private void toggleCollection() {
        if (AppContext.needLogin(this, getString(R.string.no_login))) {
            return;
        }
        // The toggle is optimistic: the label and icon flip at once, and the callback restores
        // wasCollected and shows the message if the server call fails or errors.
        final boolean wasCollected = collected;
        ShelfPresenter.ResultCallback<String> callback = new ShelfPresenter.ResultCallback<String>() {
            @Override
            public void onFailure(String msg) {
                collected = wasCollected;
                showCollection();
                showToast(msg);
            }

            @Override
            public void onError2(String errorMsg) {
                onFailure(errorMsg);
            }
        };
        collected = !wasCollected;
        showCollection();
        // An issue that was collected is deleted from the shelf with type 1; otherwise it is added
        // through addToBrowse with type 1.
        if (wasCollected) {
            new ShelfPresenter(this).deleteShelfItems(1, Collections.singletonList(issueInfo), callback);
        } else {
            new ShelfPresenter(this).addToBrowse(1, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), 0, callback);
        }
    }

    private void showCollection() {
        ((TextView) findViewById(R.id.item_reader_bottom_collection)).setText(collected ? R.string.collected : R.string.collect);
        ((ImageView) findViewById(R.id.item_reader_bottom_collection_img)).setImageResource(
                collected ? R.drawable.btn_collectioned : R.drawable.btn_collection_click);
    }

    /** Downloads the issue for reading offline, within the user's download right. */
    private void download() {
        if (AppContext.needLogin(this, getString(R.string.no_login))) {
            return;
        }
        // With no downloads left, a dialog shows the user's right level and download count instead
        // of starting a download.
        if (AppConfig2.getDownloadRemain() <= 0) {
            new DownloadConfirmDialog(this, getString(R.string.right_download, String.valueOf(AppConfig2.getRightLevel()),
                    String.valueOf(AppConfig2.getRightDownloadCount()))).show();
            return;
        }
        startDownload();
        ((TextView) findViewById(R.id.item_reader_bottom_download_text)).setText(R.string.reader_download_ing);
    }

    /** Hands the page images to the download engine. */
    protected void startDownload() {
        // Every page URL of the issue is queued, in page order.
        DownloadManager.getInstance().downloadImages(new ArrayList<>(Arrays.asList(pageUrls)), issueInfo, 0);
    }

    protected String[] loadPageUrls() {
        return UrlFactory.getPageImageUrls(issueInfo);
    }

    /** The page number (from 1) shown at a pager position. */
    protected int pageAt(int position) {
        // Portrait shows one page per position, so position 0 is page 1.
        return position + 1;
    }

    protected void showPageIndex(int position) {
        // The counter and progress bar use page numbers: at position 4 of a 10-page issue they
        // read 5, with progress 5 of 10.
        pageCountText.setText(String.valueOf(pageUrls.length));
        pageIndexText.setText(String.valueOf(pageAt(position)));
        pageProgress.setMax(pageUrls.length);
        pageProgress.setProgress(pageAt(position));
    }

    protected void toggleBars() {
        // The bottom bar's current state decides for all three bars, so they show or hide
        // together.
        int visibility = bottomContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        topContainer.setVisibility(visibility);
        bottomContainer.setVisibility(visibility);
        processContainer.setVisibility(visibility);
    }

    /** One screen of the pager: its page image. */
    protected View createPageView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(this);
        // FIT_CENTER scales the page to fit the screen without cropping it.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(this, imageView, pageUrls[position], 0, 0, 0);
        return imageView;
    }

    protected int getPageCount() {
        return pageUrls.length;
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key object, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPageView(container, position);
            // A tap anywhere on a page shows or hides the bars.
            view.setOnClickListener(v -> toggleBars());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
