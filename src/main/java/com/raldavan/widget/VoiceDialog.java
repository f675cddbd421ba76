/*
 * Shows a bottom popup with two rows, share and cancel, for one voice item. Rows are inflated into
 * the container of the reused sleep-timer layout. The share click reads the model at the time of
 * the tap, so setModel can retarget an existing dialog.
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

import com.raldavan.model.BookanVoiceModel;
import com.raldavan.utils.VoiceOperMenu;

/**
 * The operations of one voice item: share it, or close.
 */
public class VoiceDialog extends PopupWindow {
    private final Activity activity;
    /**
     * Not final so that setModel can swap the item behind the share row.
     */
    private BookanVoiceModel model;

    public VoiceDialog(Activity activity, BookanVoiceModel model) {
        // The final true makes the popup focusable, so it takes key events such as back.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_sleep_timer, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.model = model;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // The layout must contain this LinearLayout, or the rows cannot be added.
        LinearLayout list = getContentView().findViewById(R.id.ll_sleep_timer);
        addRow(list, "分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the share menu opens with this popup already gone.
                dismiss();
                // The fields are read here and not captured when the dialog is built, so a later
                // setModel takes effect.
                new VoiceOperMenu(VoiceDialog.this.activity).show(VoiceDialog.this.model.getId(), VoiceDialog.this.model.getName(), VoiceDialog.this.model);
            }
        });
        addRow(list, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private static void addRow(LinearLayout list, String name, View.OnClickListener listener) {
        // Passing list with attachToRoot false gives the row the list's layout parameters without
        // adding it twice. The item layout's root must be a TextView.
        TextView row = (TextView) LayoutInflater.from(list.getContext()).inflate(R.layout.item_player_setting, list, false);
        row.setText(name);
        row.setOnClickListener(listener);
        list.addView(row);
    }

    public void setModel(BookanVoiceModel model) {
        this.model = model;
    }

    public void show(View anchor) {
        // Offsets 0,0 put it at the bottom edge of the anchor's window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
