/*
 * A popup built in code, with one colour swatch per background and two font buttons. A swatch
 * reports its index in BACKGROUNDS, 0 to 4, not a colour. A font button adds its step to the
 * stored reader font size of the current user and reports the result only within FONT_MIN to
 * FONT_MAX. Nothing is saved here, so each click starts again from the size stored at that moment.
 */
package com.raldavan.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.config.AppConfig2;

/** The EPUB reader's settings: background colour (0 to 4) and font size. */
public class SettingPopup extends PopupWindow {
    /**
     * The order here fixes the index that onColorChanged receives.
     */
    private static final int[] BACKGROUNDS = {R.color.mg_reader_setting_bg_white, R.color.mg_reader_setting_bg_green,
            R.color.mg_reader_setting_bg_pink, R.color.mg_reader_setting_bg_blue, R.color.mg_reader_setting_bg_gray};
    /**
     * Sizes move in steps of 4 between 28 and 72.
     */
    private static final int FONT_STEP = 4;
    private static final int FONT_MIN = 28;
    private static final int FONT_MAX = 72;

    private OnColorChangeListener colorListener;
    private OnFontSizeChangeListener fontSizeListener;

    public interface OnColorChangeListener {
        void onColorChanged(int bgColor);
    }

    public interface OnFontSizeChangeListener {
        void onFontSizeChanged(int fontSize);
    }

    public SettingPopup(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getResources().getColor(R.color.gray_f4f4f4));
        LinearLayout colors = new LinearLayout(activity);
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            final int index = i;
            TextView swatch = new TextView(activity);
            swatch.setBackgroundColor(activity.getResources().getColor(BACKGROUNDS[i]));
            swatch.setHeight(120);
            // index is a final copy of i, so each lambda reports its own swatch.
            swatch.setOnClickListener(v -> {
                if (colorListener != null) {
                    colorListener.onColorChanged(index);
                }
            });
            // Width 0 with weight 1 splits the row equally among the five swatches.
            colors.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(colors);
        LinearLayout sizes = new LinearLayout(activity);
        sizes.addView(fontButton(activity, "A-", -FONT_STEP), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sizes.addView(fontButton(activity, "A+", FONT_STEP), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(sizes);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background is a fully transparent colour drawable.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private TextView fontButton(Activity activity, String text, final int step) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 30, 0, 30);
        button.setOnClickListener(v -> {
            // Example: a stored size of 68 with A+ gives 72, which is reported. If the stored size
            // is still 68, the next A+ again gives 72. At 72, A+ gives 76 and nothing is reported.
            int size = AppConfig2.getReaderFontSize(AppConfig2.getUserId()) + step;
            // A click with no listener, or with a result out of range, is dropped without any
            // feedback.
            if (fontSizeListener != null && size >= FONT_MIN && size <= FONT_MAX) {
                fontSizeListener.onFontSizeChanged(size);
            }
        });
        return button;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        colorListener = listener;
    }

    public void setOnFontSizeChangeListener(OnFontSizeChangeListener listener) {
        fontSizeListener = listener;
    }
}
