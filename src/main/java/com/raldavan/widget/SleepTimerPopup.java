/*
 * The audio player's version of the sleep timer. A model's type is its index into NAMES and
 * MINUTES. The constructor checks the type stored under "audioclock", and notifyDataChanged
 * rebuilds the rows. A row click makes its model the only checked one, stores its type, converts
 * its minutes to milliseconds and passes them to ProgressManager.setPosition. The value -1 is
 * passed unchanged.
 */
package com.raldavan.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.model.SettingModel;
import com.raldavan.service.audio.ProgressManager;
import com.raldavan.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer of the audio player: off, a number of minutes, or after the current issue (type
 * 6). The chosen type is kept under "audioclock" and the time handed to ProgressManager.
 */
public class SleepTimerPopup extends PopupWindow {
    private static final String[] NAMES = {"不开启", "10分钟", "20分钟", "30分钟", "60分钟", "90分钟", "播完当前节目"};
    /**
     * Parallel to NAMES: 0 is off and -1 means after the current issue.
     */
    private static final int[] MINUTES = {0, 10, 20, 30, 60, 90, -1};

    private final List<SettingModel> models = new ArrayList<>();
    private final LinearLayout listView;

    public SleepTimerPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_sleep_timer, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        listView = getContentView().findViewById(R.id.ll_sleep_timer);
        // A stored type outside 0 to 6 leaves every row unchecked.
        int checked = PrefsUtils.getInt("audioclock", 0);
        for (int type = 0; type < NAMES.length; type++) {
            SettingModel model = new SettingModel();
            model.setName(NAMES[type]);
            model.setType(type);
            model.setCheck(type == checked);
            models.add(model);
        }
        notifyDataChanged();
    }

    public List<SettingModel> getModels() {
        return models;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** Redraws the rows from the models. */
    public void notifyDataChanged() {
        // Rows are rebuilt from scratch, so changes made through getModels appear after this call.
        listView.removeAllViews();
        for (final SettingModel model : models) {
            TextView row = (TextView) LayoutInflater.from(listView.getContext()).inflate(R.layout.item_player_setting, listView, false);
            row.setText(model.getName());
            row.setSelected(model.isCheck());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SettingModel item : models) {
                        item.setCheck(item == model);
                    }
                    PrefsUtils.putInt("audioclock", model.getType());
                    int minutes = MINUTES[model.getType()];
                    // Example: type 2 gives 20 * 60 * 1000 = 1200000 ms, type 6 gives -1 and type
                    // 0 gives 0.
                    ProgressManager.getInstance().setPosition(minutes < 0 ? -1L : minutes * 60 * 1000L);
                    notifyDataChanged();
                    // The rows are redrawn before closing, so they already show the new choice the
                    // next time the popup opens.
                    dismiss();
                }
            });
            listView.addView(row);
        }
    }
}
