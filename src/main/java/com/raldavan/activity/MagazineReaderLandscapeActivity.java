package com.raldavan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.teldadex.R;

import com.raldavan.image.ImageLoader;
import com.raldavan.model.IssueInfo;

/**
 * The magazine reader held sideways: two pages side by side, as the printed spread (the first
 * screen holds page 1 alone on the right, screen p holds pages 2p and 2p + 1).
 */
public class MagazineReaderLandscapeActivity extends MagazineReaderActivity {

    public static Bundle createBundle(IssueInfo issueInfo) {
        return MagazineReaderActivity.createBundle(issueInfo);
    }

    public static Bundle createBundle(IssueInfo issueInfo, int page) {
        return MagazineReaderActivity.createBundle(issueInfo, page);
    }

    /** Shows the spread holding page {@code page}. */
    @Override
    protected void showPage(int page) {
        super.showPage(page / 2 + 1);
    }

    @Override
    protected int getPageCount() {
        return pageUrls.length / 2 + 1;
    }

    @Override
    protected int pageAt(int position) {
        return Math.min(Math.max(1, position * 2), pageUrls.length);
    }

    @Override
    protected View createPageView(ViewGroup container, int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_reader_landscape, container, false);
        showPage((ImageView) view.findViewById(R.id.item_reader_land_left), position * 2);
        showPage((ImageView) view.findViewById(R.id.item_reader_land_right), position * 2 + 1);
        return view;
    }

    /** Shows page number {@code page} (from 1); no page 0 and none past the last. */
    private void showPage(ImageView imageView, int page) {
        if (page < 1 || page > pageUrls.length) {
            imageView.setImageDrawable(null);
            return;
        }
        ImageLoader.getInstance().displayImage(this, imageView, pageUrls[page - 1], 0, 0, 0);
    }
}
