/*
 * Loads the ad's page URLs and the optional scanned issue from the extras, then shows each page as
 * a cropped image. A timer advances the pages every three seconds. Every way out goes through
 * openHome: the timer after the last page, the skip button and the back key. openHome runs once,
 * cancels the timer and passes the scanned issue on to HomeActivity.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.raldavan.base.BaseActivity;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.ADV2;
import com.raldavan.model.IssueInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The start-up ad: shows its pages one after another (or as the user swipes), then the home screen
 * with the scanned issue, if any. The skip button leaves at once.
 */
public class AdV2Activity extends BaseActivity {
    /**
     * Each page stays this long before the timer moves on; the last page also stays this long
     * before home opens.
     */
    private static final long PAGE_MILLIS = 3000;

    private ViewPager mPagesVp;
    private TextView mSkipTv;

    private final List<String> pages = new ArrayList<>();
    private IssueInfo scanIssue;
    /**
     * Set by the first openHome call so that a skip tap, a back press and a timer tick arriving
     * together open home only once.
     */
    private boolean left;
    private final WeakHandler handler = new WeakHandler();
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With 3 pages: at 3 s it moves from 0 to 1, at 6 s from 1 to 2, and at 9 s 2 + 1 is
            // not below 3, so home opens. With no pages, home opens at the first tick. A swipe
            // does not restart the timer, but the next tick continues from the page the user
            // swiped to.
            if (mPagesVp.getCurrentItem() + 1 < pages.size()) {
                mPagesVp.setCurrentItem(mPagesVp.getCurrentItem() + 1);
                handler.postDelayed(this, PAGE_MILLIS);
            } else {
                openHome();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_v2;
    }

    @Override
    protected void initData(Bundle extras) {
        ADV2 ad = extras.getParcelable("addatamodel");
        // A missing ad or a null page list leaves pages empty; the pager then shows nothing until
        // the timer leaves.
        if (ad != null && ad.getPages() != null) {
            pages.addAll(ad.getPages());
        }
        scanIssue = extras.getParcelable("scanIssue");
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        mPagesVp = findViewById(R.id.vp_ad_pages);
        mSkipTv = findViewById(R.id.tv_ad_skip);
        mPagesVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Views are created on demand for each position; CENTER_CROP fills the page and
                // trims overflow.
                ImageView page = new ImageView(AdV2Activity.this);
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().load(AdV2Activity.this, page, pages.get(position), 0, 0, 0);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key returned by instantiateItem is the view itself, which is why
                // isViewFromObject compares identity and removal can cast the object.
                container.removeView((View) object);
            }
        });
        mSkipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
        handler.postDelayed(nextPage, PAGE_MILLIS);
    }

    private void openHome() {
        if (left) {
            return;
        }
        left = true;
        // Removing the pending tick stops a later advance or a second openHome after this screen
        // has gone.
        handler.removeCallbacks(nextPage);
        openActivity(HomeActivity.class, HomeActivity.createBundle(scanIssue));
        finish();
    }

    @Override
    public void onBackPressed() {
        openHome();
    }
}
