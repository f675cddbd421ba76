/*
 * Builds a popup of three tappable rows (voice source, voice and sleep timer) above a speed bar. A
 * row tap asks the hosting reader activity to list that row's models; the chosen model comes back
 * through onChosen. onChosen marks it checked, stores it in preferences and calls the matching
 * listener. The set methods only restore checks and row text from stored values; they neither
 * store nor notify. The three model lists are shared by reference with the caller, so their check
 * flags are changed in place.
 */
package com.raldavan.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.model.SettingModel;
import com.raldavan.utils.PrefsUtils;

import java.util.List;

/**
 * Settings of reading aloud: voice source, voice, sleep timer (each picked from a list shown by the
 * reader's showVoiceList) and speed. Choices are kept in the preferences voicefrom, voicetype,
 * voiceclock and voicespeed.
 */
public class TtsSettingPopup extends PopupWindow {
    /**
     * These three values index both rows and the model lists returned by models.
     */
    public static final int WHICH_VOICE_FROM = 0;
    public static final int WHICH_VOICE_TYPE = 1;
    public static final int WHICH_CLOCK = 2;

    private final List<SettingModel> voiceFromModels;
    private final List<SettingModel> voiceTypeModels;
    private final List<SettingModel> clockModels;
    private final TextView[] rows = new TextView[3];
    private final SeekBar speedBar;
    private OnVoiceTypeListener voiceTypeListener;
    private OnClockListener clockListener;
    private OnVoiceFromListener voiceFromListener;
    private OnSpeedListener speedListener;

    public interface OnVoiceTypeListener {
        void onVoiceTypeChanged(SettingModel voiceTypeModel);
    }

    public interface OnClockListener {
        void onSleepTimerChanged(int position);
    }

    public interface OnVoiceFromListener {
        void onVoiceSourceChanged(SettingModel voiceFromModel);
    }

    public interface OnSpeedListener {
        void onSpeedChanged(int voiceSpeed);
    }

    public TtsSettingPopup(final Activity activity, List<SettingModel> voiceFromModels, List<SettingModel> voiceTypeModels,
                           List<SettingModel> clockModels) {
        super(activity);
        this.voiceFromModels = voiceFromModels;
        this.voiceTypeModels = voiceTypeModels;
        this.clockModels = clockModels;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getResources().getColor(R.color.gray_f4f4f4));
        for (int i = 0; i < rows.length; i++) {
            final int which = i;
            rows[i] = new TextView(activity);
            rows[i].setPadding(40, 30, 40, 30);
            // The activity must be an EpubReaderActivity, or the cast fails when a row is tapped.
            rows[i].setOnClickListener(v -> ((EpubReaderActivity) activity).showVoiceList(models(which), which));
            root.addView(rows[i]);
        }
        speedBar = new SeekBar(activity);
        // Speed is kept as 0 to 100 inside this popup.
        speedBar.setMax(100);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stored and reported only when a drag ends, so a setProgress call from setSpeed
                // is neither saved nor sent to the listener.
                PrefsUtils.putInt("voicespeed", seekBar.getProgress());
                if (speedListener != null) {
                    speedListener.onSpeedChanged(seekBar.getProgress());
                }
            }
        });
        root.addView(speedBar);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent drawable, so the popup gets a background while the layout's own colour
        // shows through.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    List<SettingModel> models(int which) {
        // Any value other than 0 or 1 selects the clock list.
        return which == WHICH_VOICE_FROM ? voiceFromModels : which == WHICH_VOICE_TYPE ? voiceTypeModels : clockModels;
    }

    /** A choice made in the list of {@code which}: checks it, keeps it and tells the reader. */
    public void onChosen(int which, SettingModel model) {
        // The row is updated before the value is stored or any listener runs.
        check(which, model.getType());
        if (which == WHICH_VOICE_FROM) {
            PrefsUtils.putInt("voicefrom", model.getType());
            if (voiceFromListener != null) {
                voiceFromListener.onVoiceSourceChanged(model);
            }
        } else if (which == WHICH_VOICE_TYPE) {
            PrefsUtils.putInt("voicetype", model.getType());
            if (voiceTypeListener != null) {
                voiceTypeListener.onVoiceTypeChanged(model);
            }
        } else {
            PrefsUtils.putInt("voiceclock", model.getType());
            if (clockListener != null) {
                // The timer listener gets the model's position in clockModels through indexOf,
                // which is -1 if the model is not in that list.
                clockListener.onSleepTimerChanged(clockModels.indexOf(model));
            }
        }
    }

    /**
     * Checks every model whose type equals type and unchecks the rest. The row shows the name of
     * the last match; if nothing matches, all models are unchecked and the row keeps its old text.
     */
    private void check(int which, int type) {
        for (SettingModel model : models(which)) {
            model.setCheck(model.getType() == type);
            if (model.getType() == type) {
                rows[which].setText(model.getName());
            }
        }
    }

    public void setSpeed(int speed) {
        speedBar.setProgress(speed);
    }

    /**
     * Used to show a stored value: it updates the checks and row text only.
     */
    public void setVoiceFrom(int type) {
        check(WHICH_VOICE_FROM, type);
    }

    public void setVoiceType(int type) {
        check(WHICH_VOICE_TYPE, type);
    }

    public void setClock(int type) {
        check(WHICH_CLOCK, type);
    }

    public void setClockChecked(SettingModel model) {
        // A null model leaves the clock row as it is.
        if (model != null) {
            check(WHICH_CLOCK, model.getType());
        }
    }

    public void setOnVoiceTypeListener(OnVoiceTypeListener listener) {
        voiceTypeListener = listener;
    }

    public void setOnClockListener(OnClockListener listener) {
        clockListener = listener;
    }

    public void setOnVoiceFromListener(OnVoiceFromListener listener) {
        voiceFromListener = listener;
    }

    public void setOnSpeedListener(OnSpeedListener listener) {
        speedListener = listener;
    }
}
