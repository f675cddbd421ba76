/*
 * Shows the text of one voice item passed in the launch extras, with a play button and seek bar
 * that follow the shared VoiceService. initView needs voiceModel to have been read by initData; it
 * fills the views, registers the activity as a VoiceListener, and binds the play button. The
 * listener callbacks update the button image and progress, and mostly key on whether the service's
 * current model equals this item. onDestroy removes the listener. Tapping the issue card either
 * asks the user to log in, or stops playback and opens a reader picked by resource type, network
 * state and orientation.
 */
package com.raldavan.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.service.voice.VoiceListener;
import com.raldavan.service.voice.VoiceService;
import com.raldavan.service.voice.VoiceServiceManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.network.NetworkUtils;

/**
 * 听原文
 */

public class BookVoiceTextActivity extends BaseActivity implements VoiceListener {

    /**
     * Bundle key for the Parcelable BookanVoiceModel in the launch extras; initData reads it.
     */
    public final static String VOICE_MODEL_KEY = "bookan_voice_model";
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView mToolbarTitle;

    @BindView(R.id.paper_reader_title)
    TextView mVoiceTitle;
    @BindView(R.id.iv_bookan_voice_playbtn)
    AppCompatImageView mPlayBtn;
    @BindView(R.id.sb_voice_text)
    SeekBar mSeekBar;
    @BindView(R.id.tv_voice_play_time)
    TextView mPlayedTime;
    @BindView(R.id.tv_voice_play_totaltime)
    TextView mTotalTime;
    @BindView(R.id.tv_bookan_voice_text)
    TextView mTextTv;
    @BindView(R.id.tv_bookan_voice_from)
    TextView mFromTv;

    @BindView(R.id.item_issue_rl)
    RelativeLayout mIssueRl;
    @BindView(R.id.item_year_cover)
    ImageView mCoverIv;
    @BindView(R.id.item_year_context)
    TextView mResourceNameTv;
    @BindView(R.id.item_year_issuename)
    TextView mIssueNameTv;
    @BindView(R.id.item_subscribe)
    TextView mReadGoView;

    /**
     * The item this screen shows. If it is null, initView skips all content, listener registration
     * and play-button binding.
     */
    private BookanVoiceModel voiceModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_text;
    }

    @Override
    protected void initData(Bundle extras) {
        // Bundle.getParcelable returns null when the key is absent, which leaves the screen empty.
        voiceModel = extras.getParcelable(VOICE_MODEL_KEY);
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
        // Theme tinting. Color.parseColor throws on a malformed theme color string, and any such
        // exception is caught here so the rest of initView still runs without the tint.
        try {
            mReadGoView.setBackground(ViewUtils.createShapeDrawable(Color.parseColor(AppConfig2.getThemeColor()),
                    2, DensityUtils.dip2px(AppContext.context, 5.0F)));
            new ViewUtils.ShapeBuilder(mPlayBtn, AppConfig2.getThemeColor())
                    .setColor(AppConfig2.getThemeColor())
                    .build()
                    .apply();
            // The seek bar tint is only applied on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new ViewUtils.ShapeBuilder(mSeekBar, AppConfig2.getThemeColor())
                        .setColor(AppConfig2.getThemeColor())
                        .build()
                        .apply();
            }
        } catch (Exception e) {

        }
        if (voiceModel != null) {
            VoiceService voiceService = VoiceServiceManager.getService();
            // The starting icon reflects whether the service is playing anything, whichever model
            // that is.
            if (voiceService != null && voiceService.isPlaying()) {
                mPlayBtn.setImageResource(R.drawable.btn_tts_play2);
            } else {
                mPlayBtn.setImageResource(R.drawable.btn_tts_play1);
            }

            if (voiceService != null) {
                // Registration is undone in onDestroy; until then the service calls the callbacks
                // below.
                voiceService.addListener(this);
            }
            // The empty title and the hidden custom title view leave mVoiceTitle as the only
            // visible title.
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            mToolbarTitle.setVisibility(View.GONE);
            if (voiceModel != null) {
                mVoiceTitle.setText(Html.fromHtml(voiceModel.getName()));
                // The bar works in milliseconds, matching onProgress: a duration of 180 seconds
                // gives a max of 180000.
                mSeekBar.setMax(voiceModel.getDuration() * 1000);
                mTotalTime.setText(StringUtils.formatSeconds(voiceModel.getDuration()));
                // The leading line break makes the first paragraph indented too. Each run of CR/LF
                // becomes a blank line plus six tabs, so "A\nB" becomes "\r\n\r\n" + six tabs +
                // "A\r\n\r\n" + six tabs + "B".
                String bodyText = "\r\n" + voiceModel.getText();
                if (!TextUtils.isEmpty(bodyText)) {
                    bodyText = StringUtils.replaceAll(bodyText, "[\\r\\n]+", "\r\n\r\n\t\t\t\t\t\t");
                }
                mTextTv.setText(bodyText);
                // The issue card is only filled and made clickable when the model carries issue
                // info.
                if (voiceModel.getIssueInfo() != null) {
                    mFromTv.setText("本文选自《" + voiceModel.getIssueInfo().getResourceName() + "》" + voiceModel.getIssueInfo().getIssueName());
                    String coverUrl = UrlFactory.getPageUrl(voiceModel.getIssueInfo());
                    // R.drawable.temp serves as both the placeholder and the error image for the
                    // cover.
                    ImageLoader.getInstance().loadImage(BookVoiceTextActivity.this, mCoverIv, coverUrl, R.drawable.temp, R.drawable.temp, 0);
                    mResourceNameTv.setText(voiceModel.getIssueInfo().getResourceName());
                    mIssueNameTv.setText(voiceModel.getIssueInfo().getIssueName());
                    mIssueRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A user id of zero or less counts as not logged in, so login opens
                            // instead of a reader.
                            if (AppConfig2.getUserId() <= 0) {
                                openActivity(LoginV2Activity.class);
                            } else {
                                // Playback is stopped before leaving for a reader.
                                if (VoiceServiceManager.getService() != null) {
                                    VoiceServiceManager.getService().stopPlayback();
                                }
                                // Checks run in order: type 5 opens audio, type 2 the paper
                                // reader, an HTML resource the EPUB reader only when online, then
                                // the landscape reader if the device is landscape and landscape is
                                // enabled, otherwise the portrait reader.
                                if (voiceModel.getIssueInfo().getResourceType() == 5) {
                                    openActivity(AudioActivity.class, AudioActivity.createArguments(voiceModel.getIssueInfo()));
                                } else if (voiceModel.getIssueInfo().getResourceType() == 2) {
                                    openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(voiceModel.getIssueInfo()));
                                } else if (UrlFactory.isHtmlResource(voiceModel.getIssueInfo())
                                        && NetworkUtils.isConnected(BookVoiceTextActivity.this)) {
                                    openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(voiceModel.getIssueInfo()));
                                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                            && AppConfig2.isLandscapeEnabled()) {
                                    openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(voiceModel.getIssueInfo()));
                                } else {
                                    openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(voiceModel.getIssueInfo()));
                                }
                            }
                        }
                    });
                }
            }
            bindPlayButton();
        }
    }

    /**
     * If this item is the service's current model, a tap toggles play/pause; otherwise it starts
     * playback at this item's index in the service's list. Taps do nothing while there is no
     * service.
     */
    private void bindPlayButton() {
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceServiceManager.getService() != null) {
                    if (voiceModel.equals(VoiceServiceManager.getService().getCurrentModel())) {
                        VoiceServiceManager.getService().togglePlayPause();
                    } else {
                        VoiceServiceManager.getService().playAt(VoiceServiceManager.getService().indexOfModel(voiceModel));
                    }
                }
            }
        });
    }

    @Override
    public void onModelChanged(BookanVoiceModel model) {
        // Shows a spinning loading icon while the service switches models; the play, pause, stop
        // and completion callbacks clear it.
        mPlayBtn.setImageResource(R.drawable.loading_cir);
        Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_round);
        mPlayBtn.startAnimation(loadAnimation);
    }

    @Override
    public void onPlay() {
        mPlayBtn.clearAnimation();
        // Shows the playing icon only when this item is the one the service is on.
        mPlayBtn.setImageResource(isPlayingThis() ? R.drawable.btn_tts_play2 : R.drawable.btn_tts_play1);
    }

    @Override
    public void onTimerChanged(long value) {
    }

    @Override
    public void onBufferingUpdate(int progress) {

    }

    @Override
    public void onPaused() {
        // Stops the spin. The image then depends only on whether this item is the service's
        // current model.
        mPlayBtn.clearAnimation();
        if (!isPlayingThis()) {
            mPlayBtn.setImageResource(R.drawable.btn_tts_play1);
        } else {
            mPlayBtn.setImageResource(R.drawable.btn_tts_play2);
        }
    }

    @Override
    public void onStopped() {
        mPlayBtn.clearAnimation();
        if (!isPlayingThis()) {
            mPlayBtn.setImageResource(R.drawable.btn_tts_play1);
        } else {
            mPlayBtn.setImageResource(R.drawable.btn_tts_play1);
        }

    }

    @Override
    public void onProgress(int progress) {
        // Progress arrives in milliseconds. Another item's progress resets the bar to 0; for this
        // item 65000 moves the bar and shows formatSeconds(65).
        if (!isPlayingThis()) {
            mSeekBar.setProgress(0);
            mPlayBtn.setImageResource(R.drawable.btn_tts_play1);
        } else {
            mSeekBar.setProgress(progress);
            mPlayedTime.setText(StringUtils.formatSeconds(progress / 1000));
        }
    }

    @Override
    public void onCompletion() {
        // On completion the icon returns to play and the service is told to stop playback.
        mPlayBtn.clearAnimation();
        mPlayBtn.setImageResource(R.drawable.btn_tts_play1);
        if (VoiceServiceManager.getService() != null) {
            VoiceServiceManager.getService().stopPlayback();
        }


    }

    public void onVoiceError() {

    }

    public void onVoiceSeek(long pos) {

    }

    /**
     * Returns false when there is no service; otherwise the result depends on
     * BookanVoiceModel.equals.
     */
    private boolean isPlayingThis() {
        if (VoiceServiceManager.getService() == null) {
            return false;
        } else {
            return voiceModel.equals(VoiceServiceManager.getService().getCurrentModel());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Only the toolbar home arrow is handled; after finish() the item is still passed to
        // super.
        switch (id) {
            //toolbar返回箭头
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the service from calling into a destroyed activity.
        if (VoiceServiceManager.getService() != null) {
            VoiceServiceManager.getService().removeListener(this);
        }
    }
}
