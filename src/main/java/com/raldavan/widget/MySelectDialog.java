/*
 * Shows a two-checkbox dialog for picking export formats, JPG and TEXT, and hands the picked set
 * to a listener on confirm. The public constructor stores an optional title and checkbox labels.
 * onCreate inflates the layout, lets ButterKnife fill the view fields and click handlers, applies
 * the non-empty texts, and keeps selectedTypes in step with the checkboxes. Confirm passes that
 * list to the listener, if one is set, and then dismisses; cancel only dismisses.
 */
package com.raldavan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.raldavan.config.ExportFormat;
import com.raldavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MySelectDialog extends Dialog {
    @BindView(R.id.dialog_select_name)
    TextView dialogSelectName;
    @BindView(R.id.dialog_select_checkbox_jpg)
    CheckBox dialogSelectCheckboxJpg;
    @BindView(R.id.dialog_select_checkbox_text)
    CheckBox dialogSelectCheckboxText;

    private String title;
    private String jpgLabel;
    private String textLabel;
    /**
     * Holds the formats in the order they were checked. A checkbox adds its format only when it
     * turns on and removes it when it turns off, so a format appears at most once.
     */
    private List<ExportFormat> selectedTypes = new ArrayList<>();

    private OnSelectListener listener;

    private MySelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public MySelectDialog(Context context, String title, String jpgLabel, String textLabel) {
        // Every public instance uses the ProgressDialog style as its theme.
        this(context, R.style.ProgressDialog);
        this.title = title;
        this.jpgLabel = jpgLabel;
        this.textLabel = textLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        // Must follow setContentView, because the binding looks the views up in the window's
        // content.
        ButterKnife.bind(this);

        // Taps outside the panel do not close the dialog, so the selection stays open until a
        // button is used.
        setCanceledOnTouchOutside(false);

        // When StringUtils reports the title empty, the layout's own text stays; the two labels
        // below follow the same rule.
        if(!StringUtils.isEmpty(title)){
            dialogSelectName.setText(title);
        }
        if(!StringUtils.isEmpty(jpgLabel)){
            dialogSelectCheckboxJpg.setText(jpgLabel);
        }
        if(!StringUtils.isEmpty(textLabel)){
            dialogSelectCheckboxText.setText(textLabel);
        }

        dialogSelectCheckboxJpg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedTypes.add(ExportFormat.JPG);
                } else {
                    selectedTypes.remove(ExportFormat.JPG);
                }
            }
        });
        dialogSelectCheckboxText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedTypes.add(ExportFormat.TEXT);
                } else {
                    selectedTypes.remove(ExportFormat.TEXT);
                }
            }
        });
    }

    @OnClick(R.id.dialog_select_cancel)
    void viewCancelClick(View view) {
        dismiss();
    }

    @OnClick(R.id.dialog_select_confirm)
    void viewConfirmClick(View view) {
        // The listener receives the dialog's own selectedTypes list, not a copy, and gets an empty
        // list when nothing is checked. Without a listener the choice is dropped and the dialog
        // just closes.
        if (listener != null) {
            listener.onSelected(selectedTypes);
        }
        dismiss();
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public interface OnSelectListener {
        void onSelected(List<ExportFormat> selected);
    }
}
