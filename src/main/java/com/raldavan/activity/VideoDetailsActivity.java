/*
 * Shows one VideoModel passed under video_model. initData stores it, and initView fills the
 * toolbar title, introduction, cover image and player from it. The cover sits over the player;
 * tapping it hides the cover and starts playback.
 */
package com.raldavan.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.teldadex.R;

import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.VideoModel;

/**
 * One video of the video library: its cover until it plays, the player with its controls, and its
 * name and introduction.
 */
public class VideoDetailsActivity extends BaseActivity {
    /**
     * The same key is used by createBundle to write the model and by initData to read it.
     */
    private static final String EXTRA_VIDEO = "video_model";
    private VideoModel video;

    public static Bundle createBundle(VideoModel video) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_VIDEO, video);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_details;
    }

    @Override
    protected void initData(Bundle extras) {
        video = extras.getParcelable(EXTRA_VIDEO);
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
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        // The toolbar's own title is blanked; the name is shown in the separate title text view
        // instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.common_toolbar_title_tv)).setText(video.getName());
        ((TextView) findViewById(R.id.tv_video_intro)).setText(video.getIntro());
        final ImageView cover = findViewById(R.id.iv_video_cover);
        // The temp drawable is used both while the cover loads and if it fails to load.
        ImageLoader.getInstance().load(this, cover, video.getCover(), R.drawable.temp, R.drawable.temp, 0);
        final VideoView player = findViewById(R.id.vv_video);
        // A MediaController gives the player its play, pause and seek controls.
        player.setMediaController(new MediaController(this));
        // The video's URL goes through UrlFactory.server before being parsed.
        player.setVideoURI(Uri.parse(UrlFactory.server(video.getUrl())));
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.GONE);
                // VideoView prepares the URI asynchronously. start before it is prepared makes
                // playback begin once it is ready.
                player.start();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
