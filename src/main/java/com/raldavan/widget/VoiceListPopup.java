/*
 * Lists one reading-aloud choice of a TtsSettingPopup, with a tick before the checked model. A tap
 * closes this list and passes the tapped model, with the list's which, to the settings popup's
 * onChosen. The ticks reflect the check flags when the list is built and do not change while it is
 * open.
 */
package com.raldavan.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.model.SettingModel;

import java.util.List;

/** One of the reading-aloud choices as a list; a tap picks it in the settings popup. */
public class VoiceListPopup extends PopupWindow {

    public VoiceListPopup(Activity activity, final TtsSettingPopup settingPopup, List<SettingModel> models, final int which) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getResources().getColor(R.color.gray_f4f4f4));
        for (final SettingModel model : models) {
            TextView row = new TextView(activity);
            // A model that is not checked is shown by its name alone.
            row.setText(model.isCheck() ? "✓ " + model.getName() : model.getName());
            row.setPadding(40, 30, 40, 30);
            row.setOnClickListener(v -> {
                // Dismisses before reporting, so this list is closed by the time onChosen updates
                // the settings popup.
                dismiss();
                settingPopup.onChosen(which, model);
            });
            root.addView(row);
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
