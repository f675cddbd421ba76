/*
 * Builds one SettingModel per type, checks the one stored under "voiceclock", and draws the models
 * as inflated rows in a LinearLayout. A row click makes its item the only checked one, stores its
 * type, passes the matching VALUES entry to SleepTimer, redraws and closes. TYPES, NAMES and
 * VALUES are parallel arrays, and the type doubles as the index into VALUES, so they must keep the
 * same length and order.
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
import com.raldavan.service.voice.SleepTimer;
import com.raldavan.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer of the voice player: off, after today's or this week's items, a number of
 * minutes, or after the current item. The chosen type is kept under "voiceclock" and handed to
 * SleepTimer (-2 today, -3 this week, -1 after the current item).
 */
public class SleepTimerDialog extends PopupWindow {
    /**
     * Each type equals its index.
     */
    private static final int[] TYPES = {0, 1, 2, 3, 4, 5, 6};
    private static final String[] NAMES = {"不开启", "播完今天的节目", "播完本周的节目", "15分钟", "30分钟", "60分钟", "播完当前节目"};
    /**
     * Positive values are milliseconds, so 15 * 60000 = 900000 is 15 minutes. 0 is off, and the
     * negative values are the special modes.
     */
    private static final long[] VALUES = {0, -2, -3, 15 * 60000L, 30 * 60000L, 60 * 60000L, -1};

    private final List<SettingModel> items = new ArrayList<>();
    private final LinearLayout listView;

    public SleepTimerDialog(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_sleep_timer, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        listView = getContentView().findViewById(R.id.ll_sleep_timer);
        for (int i = 0; i < TYPES.length; i++) {
            SettingModel model = new SettingModel();
            model.setName(NAMES[i]);
            model.setType(TYPES[i]);
            items.add(model);
        }
        // Sets the initial checks from the stored preference and draws the rows.
        reset();
    }

    public List<SettingModel> getItems() {
        return items;
    }

    /** Checks the type kept under "voiceclock". */
    public void reset() {
        // Defaults to type 0, off; a stored type outside 0 to 6 checks no row.
        int checked = PrefsUtils.getInt("voiceclock", 0);
        for (SettingModel item : items) {
            item.setCheck(item.getType() == checked);
        }
        refresh();
    }

    /** Redraws the rows from the items. */
    public void refresh() {
        // Rows are rebuilt from scratch, so changes made through getItems appear after a refresh.
        listView.removeAllViews();
        for (final SettingModel item : items) {
            TextView row = (TextView) LayoutInflater.from(listView.getContext()).inflate(R.layout.item_player_setting, listView, false);
            row.setText(item.getName());
            row.setSelected(item.isCheck());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SettingModel other : items) {
                        other.setCheck(other == item);
                    }
                    PrefsUtils.putInt("voiceclock", item.getType());
                    // The type indexes VALUES directly: type 3 passes 900000 ms.
                    SleepTimer.getInstance().setTimerMillis(VALUES[item.getType()]);
                    refresh();
                    // The rows are redrawn before closing, so they already show the new choice the
                    // next time the popup opens.
                    dismiss();
                }
            });
            listView.addView(row);
        }
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
