/*
 * Shows a lock-screen player for the current audio issue. The window is flagged to appear over the
 * keyguard, and the activity registers itself as a listener on the shared audio service; if no
 * service exists, it finishes at once. updateCover positions the cover card, loads the cover
 * image, the background image and a palette-derived title colour, and sets the play button icon.
 * Service callbacks then keep the screen in step: a track change reloads the cover and shows a
 * spinning loading icon until a resume or pause callback restores a static icon. onDestroy removes
 * the listener that initView registered.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.raldavan.config.AppContext;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.AudioServiceManager;
import com.raldavan.service.audio.AudioPlayListener;
import com.raldavan.service.audio.AudioService;
import com.raldavan.utils.BitmapUtils;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import jp.wasabeef.glide.transformations.internal.FastBlur;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 锁屏播放器界面
 */
public class AudioLockScreenActivity extends BaseActivity implements AudioPlayListener {

    /**
     * Full-screen background image. It shows the loaded cover, or a blurred placeholder when
     * loading fails.
     */
    @BindView(R.id.tts_lock_bg)
    ImageView mBgIv;
    /**
     * Card holding the cover. Its top margin is recomputed after layout so it sits centred above
     * unLockTv.
     */
    @BindView(R.id.fl_year_cover)
    CardView mIssueBgCv;
    @BindView(R.id.iv_tts_lock_img)
    ImageView mIssueBgIv;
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

    /**
     * Issue currently displayed. It comes from the "lock_issue" intent extra and is replaced on
     * each onTrackChanged. While it is null, updateCover only positions the card and loads
     * nothing.
     */
    private IssueInfo issueInfo;
    /**
     * Player obtained in initView. Every button action and the initial play icon go through it.
     */
    private AudioService audioService;
    int[] gradientColors = {0xFFFFFF, 0x888888};

    @Override
    protected void initData(Bundle extras) {
        Intent it = getIntent();
        if (it != null) {
            // getParcelableExtra returns null when the extra is absent, which leaves issueInfo
            // null.
            issueInfo = it.getParcelableExtra("lock_issue");
        }
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//锁屏后显示此activity
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);//显示Activity后 解除锁屏
        initWindow();
        return R.layout.activity_audiolock;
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
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        // Without a service there is nothing to control, so the activity closes without
        // registering a listener or wiring any button.
        audioService = AudioServiceManager.getService();
        if (audioService == null)
            finish();
        else {
            // onDestroy undoes this registration. The two must stay paired so the service does not
            // keep a reference to a destroyed activity.
            audioService.addListener(this);

            // Lets a horizontal swipe dismiss the screen. The scrim fades from 70% black to clear
            // as the page slides. The swipe completes past a quarter of the width or on a fling
            // faster than the 2400 threshold.
            Slidr.attach(this, new SlidrConfig.Builder()
                    .position(SlidrPosition.HORIZONTAL)
                    .sensitivity(1f)
                    .scrimColor(0xff000000)
                    .scrimStartAlpha(0.7f)
                    .scrimEndAlpha(0.0f)
                    .velocityThreshold(2400f)
                    .distanceThreshold(0.25f)
                    .build());
            updateCover();
            mPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is not changed here; onPlayResumed and onPlayPaused set it.
                    if (audioService != null)
                        audioService.togglePlayPause();
                }
            });
            mPreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioService != null)
                        audioService.playPrevious();
                }
            });
            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioService != null)
                        audioService.playNext(new int[]{1});
                }
            });
        }
    }

    /**
     * 将封面卡片垂直居中于 unLockTv 上方的区域，并加载封面、模糊背景和标题颜色
     */
    private void updateCover() {
        // The margin depends on measured positions, which are zero before layout, so the work
        // waits for the next global layout pass. Each call to updateCover adds a fresh listener.
        unLockTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int msg = unLockTv.getTop();
                int cover_height = mIssueBgCv.getHeight();
                AppContext.getScreenHeight(AudioLockScreenActivity.this);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mIssueBgCv.getLayoutParams();
                // Example: if unLockTv's top is 1200 px and the card is 600 px tall, the margin is
                // (1200 - 600) / 2 = 300. Measured from the parent's top, that leaves 300 px above
                // the card and 300 px between it and unLockTv. A card taller than the space gets a
                // negative margin.
                p.topMargin = (msg - cover_height) / 2;
                mIssueBgCv.setLayoutParams(p);

                // Removing the listener limits this to one adjustment per call. Otherwise the
                // setLayoutParams above would trigger another layout and run this again on every
                // pass.
                unLockTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        if (issueInfo != null) {
            final String path = UrlFactory.getPageUrl(issueInfo);
            // Cover image inside the card, with R.drawable.temp and R.drawable.audio_cover passed
            // as the loader's two fallback drawables.
            ImageLoader.getInstance().displayImage(this, mIssueBgIv, path, R.drawable.temp, R.drawable.audio_cover, 1);
            ImageLoader.getInstance().load(this, path, R.drawable.temp, R.drawable.audio_cover, new ImageViewTarget<Bitmap>(mBgIv) {
                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    // Converting and blurring the placeholder runs on an IO thread, and the result
                    // is posted back to the main thread, where views must be touched.
                    Observable.just(placeholder)
                            .map(new Func1<Drawable, Bitmap>() {
                                @Override
                                public Bitmap call(Drawable drawable) {
                                    return toBlurredBitmap(drawable);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object bitmap) {
                                    mBgIv.setImageBitmap((Bitmap) bitmap);
                                }
                            });
                }

                @Override
                protected void setResource(@Nullable Bitmap resource) {
                    // A successful load is shown as delivered; the blur step only runs on the
                    // failure path.
                    mBgIv.setImageBitmap(resource);
                }

            }, 0);
            // A second bitmap load of the same path feeds Palette, which picks a title colour to
            // suit the cover.
            GlideUtils.with(this).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(@NonNull Palette palette) {
                            // The vibrant swatch can be absent for dull images. Its title text
                            // colour is one meant to read well against that swatch. The fallback
                            // is the light muted colour, or black if that is missing too.
                            Palette.Swatch swatch = palette.getVibrantSwatch();
                            if (swatch != null) {
                                int textColor = swatch.getTitleTextColor();
                                mIssueTitle.setTextColor(textColor);
                            } else {
                                int lightMutedColor = palette.getLightMutedColor(Color.BLACK);
                                mIssueTitle.setTextColor(lightMutedColor);
                            }
                        }
                    });
                }
            });

            mIssueTitle.setText(issueInfo.getIssueName());
            // Sets the starting icon from the service state; later changes arrive through the
            // listener callbacks.
            if (audioService != null && audioService.isPlaying()) {
                mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            } else {
                mPlayBtn.setImageResource(R.drawable.btn_listener_play);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (audioService != null)
            audioService.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTrackChanged(IssueInfo issue) {
        issueInfo = issue;
        mIssueTitle.setText(issueInfo.getIssueName());
        updateCover();
        // The spinning loading icon stays until onPlayResumed or onPlayPaused clears the animation
        // and sets a static icon.
        mPlayBtn.setImageResource(R.drawable.loading_cir);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_round);
        mPlayBtn.startAnimation(animation);
    }

    @Override
    public void onPlayResumed() {
        mPlayBtn.clearAnimation();
        mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
    }

    @Override
    public void onPlayPaused() {
        mPlayBtn.clearAnimation();
        mPlayBtn.setImageResource(R.drawable.btn_listener_play);
    }

    /**
     * Stop, progress, buffer and sleep-timer events change nothing on this screen.
     */
    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onProgressUpdate(int index) {

    }

    @Override
    public void onBufferUpdate(int time) {

    }

    @Override
    public void onSleepTimerChanged(long currentTimeMillis) {

    }

    /**
     * Converts the drawable to a bitmap and blurs it with radius 40. The true flag lets FastBlur
     * work on the converted bitmap in place instead of copying it.
     */
    private Bitmap toBlurredBitmap(Drawable drawable) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        return FastBlur.blur(bitmap, 40, true);
    }

}
