/*
 * Shows a playback screen above the lock screen for the voice service's current item, with play,
 * previous and next controls that call the service. The activity registers itself as a
 * VoiceListener in initView and unregisters in onDestroy. Between those two points, the service's
 * callbacks swap the play button between play, pause and a spinning loading icon. The background
 * is a fixed local drawable; if it fails to load, the placeholder is blurred on an IO thread and
 * shown instead. A horizontal swipe dismisses the screen.
 */
package com.raldavan.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppContext;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.service.voice.VoiceListener;
import com.raldavan.service.voice.VoiceServiceManager;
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

public class VoiceLockScreenActivity extends BaseActivity implements VoiceListener {
    @BindView(R.id.tts_lock_bg)
    ImageView mBgIv;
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
    private BookanVoiceModel currentVoice;
    int[] gradientColors = new int[]{0xFFFFFF, 0x888888};

    @Override
    protected int getLayoutId() {
        // These flags let the window show above the lock screen and ask the system to dismiss a
        // keyguard that is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        initWindow();
        return R.layout.activity_audiolock;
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
        // Without the service, the screen closes at once and no listener is registered; onDestroy
        // also guards against the missing service.
        if (VoiceServiceManager.getService() == null) {
            finish();
            return;
        }
        currentVoice = VoiceServiceManager.getService().getCurrentModel();
        // This registration is matched by removeListener in onDestroy. Until then, the service's
        // callbacks update this screen's views.
        VoiceServiceManager.getService().addListener(this);
        // A horizontal swipe finishes the screen once it passes a quarter of the width or a fling
        // speed of 2400. The black scrim fades from alpha 0.7 to 0 as the swipe proceeds.
        Slidr.attach(this, new SlidrConfig.Builder()
                .position(SlidrPosition.HORIZONTAL)
                .sensitivity(1.0F)
                .scrimColor(0xff000000)
                .scrimStartAlpha(0.7F)
                .scrimEndAlpha(0.0F)
                .velocityThreshold(2400.0F)
                .distanceThreshold(0.25F)
                .build());
        setupBackground();
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceServiceManager.getService().togglePlayPause();
            }
        });
        mPreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceServiceManager.getService().playPrevious();
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceServiceManager.getService().playNext(1);
            }
        });
    }

    private void setupBackground() {
        // After the first layout, the card's top margin is set to half the gap between the card's
        // height and the unlock text's top. For example, with top 1200 and height 600, the margin
        // is 300. The listener removes itself, so the layout pass that setLayoutParams triggers
        // does not run it again.
        unLockTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int top = unLockTv.getTop();
                int height = mIssueBgCv.getHeight();
                AppContext.getScreenHeight(VoiceLockScreenActivity.this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIssueBgCv.getLayoutParams();
                layoutParams.topMargin = (top - height) / 2;
                mIssueBgCv.setLayoutParams(layoutParams);
                unLockTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // With no current item, the image, title and play icon keep their layout defaults.
        if (currentVoice != null) {
            // Both the artwork and the background use the same local drawable, whatever the
            // current item is.
            ImageLoader.getInstance().displayImage(this, mIssueBgIv, R.drawable.bookan_voice_lock_screen_bg1, R.drawable.temp, R.drawable.temp, 0);
            ImageLoader.getInstance().loadBitmap(this, R.drawable.bookan_voice_lock_screen_bg1, R.color.white, R.color.white, new ImageViewTarget<Bitmap>(mBgIv) {
                @Override
                protected void setResource(@Nullable Bitmap resource) {
                    mBgIv.setImageBitmap(resource);
                }


                // On failure, the placeholder is converted to a bitmap and blurred on an IO
                // thread, off the main thread, and the result is set on the main thread.
                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    Observable.just(placeholder).map(new Func1<Drawable, Bitmap>() {
                        @Override
                        public Bitmap call(Drawable drawable) {
                            return blurDrawable(drawable);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            showBlurredBackground((Bitmap) o);
                        }

                        public void showBlurredBackground(Bitmap bitmap) {
                            mBgIv.setImageBitmap(bitmap);
                        }
                    });
                }
            }, 0);
            mIssueTitle.setText(currentVoice.getName());
            // The initial icon reflects the service's current state. Later changes arrive through
            // onPlay and onPaused.
            if (VoiceServiceManager.getService().isPlaying()) {
                mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
            } else {
                mPlayBtn.setImageResource(R.drawable.btn_listener_play);
            }
        }
    }

    private Bitmap blurDrawable(Drawable drawable) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        bitmap = FastBlur.blur(bitmap, 40, true);
        return bitmap;
    }

    @Override
    public void onModelChanged(BookanVoiceModel voice) {
        currentVoice = voice;
        mIssueTitle.setText(currentVoice.getName());
        mPlayBtn.setImageResource(R.drawable.loading_cir);
        Animation animLoading = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_round);
        mPlayBtn.startAnimation(animLoading);
    }

    @Override
    public void onPlay() {
        mPlayBtn.clearAnimation();
        mPlayBtn.setImageResource(R.drawable.btn_listener_pause);
    }

    @Override
    public void onProgress(int position) {

    }

    @Override
    public void onBufferingUpdate(int shuffleMode) {

    }

    @Override
    public void onCompletion() {
        // This screen itself advances the playlist when the current item completes.
        VoiceServiceManager.getService().playNext();
    }

    @Override
    public void onTimerChanged(long time) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPaused() {
        mPlayBtn.clearAnimation();
        mPlayBtn.setImageResource(R.drawable.btn_listener_play);
    }

    @Override
    protected void onDestroy() {
        // The service may be gone by now, so removal is skipped when it is null.
        if (VoiceServiceManager.getService() != null) {
            VoiceServiceManager.getService().removeListener(this);
        }
        super.onDestroy();
    }
}
