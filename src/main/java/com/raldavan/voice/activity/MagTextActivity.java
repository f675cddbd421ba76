/*
 * Shows the article behind a voice album unit. initData stores the unit taken from the extras.
 * initView then puts the unit's title into the toolbar and loads the article page, whose address
 * is built from the unit's article id, into the web view. initView reads the unit that initData
 * stored, so initData has to run first.
 */
package com.raldavan.voice.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.model.voice.AudioInfo;

/**
 * The article a voice album unit reads out: its title and the article's page.
 */
public class MagTextActivity extends BaseActivity {
    /**
     * The {articleId} placeholder is filled in per unit in initView; article id 42, for example,
     * turns the end of the address into article/42.html.
     */
    private static final String ARTICLE_URL_TEMPLATE = UrlFactory.server("http://epub.readerhub.example/article/{articleId}.html");

    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView mTitleTv;
    @BindView(R.id.wv_mag_text)
    WebView mWebView;

    private AudioInfo audio;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mag_text;
    }

    @Override
    protected void initData(Bundle extras) {
        // The sender must use this exact key; without the extra, audio stays null and initView
        // shows the error page instead.
        audio = extras.getParcelable("voice_moedl");
    }

    @Override
    protected View getHeaderView() {
        return mWebView;
    }

    @Override
    protected void initView() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow closes this screen.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without the unit or its refer data there is no article id, so the error page is shown
        // and nothing is loaded or titled.
        if (audio == null || audio.getRefer() == null) {
            showErrorPage(true, getString(R.string.net_error), null);
            return;
        }
        // The title may contain HTML markup, which is rendered; a null title becomes empty text.
        mTitleTv.setText(Html.fromHtml(audio.getTitle() == null ? "" : audio.getTitle()));
        mWebView.loadUrl(ARTICLE_URL_TEMPLATE.replace("{articleId}", String.valueOf(audio.getRefer().getArticle_id())));
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }
}
