package com.raldavan.activity;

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
import com.raldavan.image.ImageLoader;
import com.raldavan.model.IssueInfo;

/**
 * The magazine reader: the page images of an issue, one per screen, swiped sideways; a tap shows or
 * hides the bars (catalog, past issues, share, collect, download).
 */
public class MagazineReaderActivity extends BaseActivity {
    public static final String EXTRA_ISSUE_INFO = "ext_issueinfo";
    public static final String EXTRA_PAGE = "ext_page";

    protected IssueInfo issueInfo;
    protected int startPage;
    protected boolean fromScan;
    protected boolean fromDownload;
    protected String[] pageUrls = new String[0];
    protected RaldavanReaderViewPager viewPager;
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
        pageUrls = loadPageUrls();
        viewPager.setAdapter(new PagesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageIndex(position);
            }
        });
        int first = Math.max(0, Math.min(startPage - 1, pageUrls.length - 1));
        viewPager.setCurrentItem(first, false);
        showPageIndex(first);
    }

    protected String[] loadPageUrls() {
        return UrlFactory.getPageImageUrls(issueInfo);
    }

    /** The page number (from 1) shown at a pager position. */
    protected int pageAt(int position) {
        return position + 1;
    }

    protected void showPageIndex(int position) {
        pageCountText.setText(String.valueOf(pageUrls.length));
        pageIndexText.setText(String.valueOf(pageAt(position)));
        pageProgress.setMax(pageUrls.length);
        pageProgress.setProgress(pageAt(position));
    }

    protected void toggleBars() {
        int visibility = bottomContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        topContainer.setVisibility(visibility);
        bottomContainer.setVisibility(visibility);
        processContainer.setVisibility(visibility);
    }

    /** One screen of the pager: its page image. */
    protected View createPageView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(this);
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
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPageView(container, position);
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
