/*
 * Builds the list of view-class pairs, each mapping a framework, library or app view class to its
 * locale-aware replacement. The class has only static members. Each call to customViews creates
 * and returns a new mutable list. Callers can therefore add or remove pairs without touching a
 * list another caller holds.
 */
package com.raldavan.business.locale;

import android.support.design.button.MaterialButton;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.widget.MarqueeSuperTextView;
import com.raldavan.widget.MarqueeTextView;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.SwitchButton;
import com.raldavan.widget.fitauto.AutofitTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view classes of layouts paired with the translating view that replaces each, for
 * {@code LanguageManager.builder(app).setCustomViews(...)}.
 */
public final class LocaleViews {
    /**
     * Private so the class is never instantiated; it is used only through customViews.
     */
    private LocaleViews() {
    }

    public static List<Pair<Class<? extends View>, Class<? extends View>>> customViews() {
        List<Pair<Class<? extends View>, Class<? extends View>>> pairs = new ArrayList<>();
        // EditText, Button and the other TextView subclasses below each get their own pair as
        // well, alongside this TextView pair.
        pairs.add(pair(TextView.class, LocaleCompatTextView.class));
        pairs.add(pair(EditText.class, LocaleCompatEditText.class));
        pairs.add(pair(Button.class, LocaleCompatButton.class));
        pairs.add(pair(CheckBox.class, LocaleCompatCheckBox.class));
        pairs.add(pair(RadioButton.class, LocaleCompatRadioButton.class));
        pairs.add(pair(Switch.class, LocaleSwitch.class));
        pairs.add(pair(ToggleButton.class, LocaleToggleButton.class));
        pairs.add(pair(SwitchCompat.class, LocaleSwitchCompat.class));
        // The support design, process-button and app widget classes from here on are paired the
        // same way as the framework views.
        pairs.add(pair(MaterialButton.class, LocaleMaterialButton.class));
        pairs.add(pair(ActionProcessButton.class, LocaleActionProcessButton.class));
        pairs.add(pair(AutofitTextView.class, LocaleAutoFitTextView.class));
        pairs.add(pair(MarqueeTextView.class, LocaleMarqueeTextView.class));
        pairs.add(pair(MarqueeSuperTextView.class, LocaleMarqueeSuperTextView.class));
        pairs.add(pair(MyEditText.class, LocaleMyEditText.class));
        pairs.add(pair(SwitchButton.class, LocaleSwitchButton.class));
        return pairs;
    }

    /**
     * Wraps two classes in an android.util.Pair typed exactly as the list's elements, which keeps
     * each add above to one line.
     */
    private static Pair<Class<? extends View>, Class<? extends View>> pair(Class<? extends View> original,
            Class<? extends View> translating) {
        return new Pair<Class<? extends View>, Class<? extends View>>(original, translating);
    }
}
