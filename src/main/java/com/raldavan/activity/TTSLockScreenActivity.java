/*
 * Shows the text-to-speech player over the lock screen for one issue, with a swipe to dismiss it.
 * The issue arrives as the "lock_issue" intent extra and supplies the page image and a first
 * title. Play, previous and next are forwarded to TTSService, which is bound in initView and
 * unbound in onDestroy. Spoken text and title come from the service when a sticky TextChangedEvent
 * is delivered or replayed once the connection is up, so every UI update waits for ttsService to
 * be set.
 */
package com.raldavan.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.GlideUtils;
import cn.com.teldadex.R;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.event.TTSEvent;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.TTSService;
import com.raldavan.utils.Logger;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 锁屏播放功能
 */

public class TTSLockScreenActivity extends BaseActivity {

    @BindView(R.id.tts_lock_bg)
    ImageView mBgIv;
    @BindView(R.id.iv_tts_lock_img)
    ImageView mIssueBgIv;
    @BindView(R.id.tv_tts_lock_content)
    TextView mContentTv;
    @BindView(R.id.item_reader_bottom_listener_title)
    TextView mIssueTitle;
    @BindView(R.id.rtv_tts_lock_unlock)
    RainbowTextView unLockTv;
    @BindView(R.id.iv_listener_play)
    ImageView mPlayBtn;
    @BindView(R.id.iv_listener_pre)
    ImageView mPreBtn;
    @BindView(R.id.iv_listener_next)
    ImageView mNextBtn;


    int colors[] = {0xffffff, 0x888888};

    private IssueInfo issueInfo;
    private TTSService.TTSBinder serviceBinder;
    private TTSService ttsService;

    @Override
    protected int getLayoutId() {
        // These window flags let the activity appear on top of the keyguard and dismiss it when
        // the keyguard is not secure; they are added before the layout id is returned.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        initWindow();
        return R.layout.activity_ttslock;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // ttsService stays null until onServiceConnected runs, so a resume before the bind
        // completes skips this and the icon is set when the connection arrives; a paused service
        // shows the play icon, a playing one the pause icon.
        if (ttsService != null) {
            if (ttsService.isPaused()) {
                mPlayBtn.setImageResource(R.drawable.btn_listener_play);
            } else {
                mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            }
        }
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // issueInfo stays null without an intent or extra, and initView then skips all image
            // loading and the initial title.
            issueInfo = intent.getParcelableExtra("lock_issue");
        }
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {

        // Binding is asynchronous; BIND_AUTO_CREATE creates the service if needed, and the
        // matching unbindService is in onDestroy.
        bindService(new Intent(TTSLockScreenActivity.this, TTSService.class), serviceConnection, BIND_AUTO_CREATE);

        // The activity is dismissed by a horizontal swipe past a quarter of the screen width or a
        // fling faster than 2400, with a transparent scrim fading from 0.7 to 0 alpha.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.HORIZONTAL)
                .sensitivity(1f)
                .scrimColor(Color.TRANSPARENT)
                .scrimStartAlpha(0.7f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400f)
                .distanceThreshold(0.25f)
                .build();
        Slidr.attach(this, config);

        // This block reads issueInfo, so it relies on initData having run before initView.
        if (issueInfo != null) {
            // The same page URL is loaded three times: into the issue image, into the full
            // background, and as a raw bitmap for colour extraction.
            String url = UrlFactory.getPageUrl(issueInfo);
            ImageLoader.getInstance().displayImage(this,mIssueBgIv,url, R.drawable.temp, R.drawable.temp,0);
            ImageLoader.getInstance().loadBitmap(this, url, R.color.white, R.color.white, new ImageViewTarget<Bitmap>(mBgIv) {
                @Override
                protected void setResource(@Nullable Bitmap resource) {
                    mBgIv.setImageBitmap(resource);
                }
            }, 0);

            GlideUtils.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Palette runs off the main thread and calls back with the result; the title
                    // text colour of the vibrant swatch is used, otherwise the light muted colour,
                    // and black if that swatch is also missing.
                    Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            Palette.Swatch vibrant = palette.getVibrantSwatch();
                            if (vibrant != null) {
                                mContentTv.setTextColor(vibrant.getTitleTextColor());
                                mIssueTitle.setTextColor(vibrant.getTitleTextColor());
                            } else {
                                int title = palette.getLightMutedColor(Color.BLACK);
                                mContentTv.setTextColor(title);
                                mIssueTitle.setTextColor(title);
                            }
                        }
                    });
                }
            });

            // This title from the intent is replaced by the service's title on the first text
            // event.
            mIssueTitle.setText(issueInfo.getResourceName());

        }

        // After each command the icon is read back from isPaused rather than flipped locally, so
        // it matches whatever state the service ends in.
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsService != null) {
                    ttsService.togglePlay();
                    if (ttsService != null) {
                        if (ttsService.isPaused()) {
                            mPlayBtn.setImageResource(R.drawable.btn_listener_play);
                        } else {
                            mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                        }
                    }
                }

            }
        });

        mPreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsService != null) {
                    ttsService.playPrevious();
                    if (ttsService != null) {
                        if (ttsService.isPaused()) {
                            mPlayBtn.setImageResource(R.drawable.btn_listener_play);
                        } else {
                            mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                        }
                    }
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsService != null) {
                    ttsService.playNext();
                    if (ttsService != null) {
                        if (ttsService.isPaused()) {
                            mPlayBtn.setImageResource(R.drawable.btn_listener_play);
                        } else {
                            mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                        }
                    }
                }
            }
        });

    }


    /**
     * Being sticky, the latest event is delivered as soon as register is called, but it is dropped
     * while ttsService is null; onServiceConnected replays it. The event itself is not read, text
     * and title come from the service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTtsTextEvent(TTSEvent.TextChangedEvent event) {
        if (ttsService != null) {
            Logger.e("tts_text lock: " + ttsService.getText());
            mContentTv.setText(ttsService.getText());
            mIssueTitle.setText(ttsService.getTitle());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits text updates to while the
        // activity is visible, and each onStart receives the last sticky event again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //播放相关
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast expects TTSService's onBind to return a TTSBinder; any other binder throws
            // ClassCastException here.
            serviceBinder = (TTSService.TTSBinder) service;
            ttsService = serviceBinder.getService();
            if (ttsService != null) {
                // A sticky event delivered before the connection was ignored by onTtsTextEvent, so
                // it is fetched and applied here once ttsService is available.
                TTSEvent.TextChangedEvent sticky = EventBus.getDefault().getStickyEvent(TTSEvent.TextChangedEvent.class);
                if (sticky != null) {
                    onTtsTextEvent(sticky);
                }
                if (ttsService.isPaused()) {
                    mPlayBtn.setImageResource(R.drawable.btn_listener_play);
                } else {
                    mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
                }
            }
        }
    };

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }


    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy pairs with the bindService in initView; the activity
        // must not be destroyed without that bind having run.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
