/*
 * Base class for dialogs that look like sheets, built on an AlertDialog. onCreateDialog reads the
 * arguments, inflates dialog_fragment_base and binds its views to the protected fields. It then
 * calls the hooks in a fixed order: initBottomButton, initContent, configureDialog and
 * applyWindowParams. Subclasses override those hooks to fill the list or frame and to change
 * window placement; by default the dialog sits at the bottom, full width, with the screen behind
 * it dimmed.
 */
package com.raldavan.widget;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * All view fields are null until onCreateDialog binds them. readArguments runs before binding,
     * so only the later hooks may use them.
     */
    protected FrameLayout contentFrame;
    protected TextView bottomTextView;
    protected LinearLayout topTitleLayout;
    protected RecyclerView contentRecycler;
    protected ImageView closeIcon;
    protected LinearLayout bottomLayout;
    protected RecyclerView pageRecycler;
    protected TextView titleView;

    /**
     * Called only when the fragment has arguments, and before any view is bound.
     */
    public void readArguments(Bundle bundle) {
    }

    public void initContent() {

    }

    public void initBottomButton() {

    }

    public void configureDialog(AlertDialog dialog) {

    }

    /**
     * Short toast shown through the hosting activity.
     */
    public void showToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as startActivityWithExtras with no extras.
     */
    public void startActivity2(Class<?> targetActivity) {
        startActivityWithExtras(targetActivity, null);
    }

    public void startActivityWithExtras(Class<?> targetActivity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), targetActivity);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments readArguments is skipped, and subclass state stays at its defaults.
        if (bundle != null) {
            readArguments(bundle);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaseTheme);
        View contentView = View.inflate(getActivity(), R.layout.dialog_fragment_base, null);
        topTitleLayout = contentView.findViewById(R.id.ll_top_title);
        titleView = contentView.findViewById(R.id.tv_title);
        closeIcon = contentView.findViewById(R.id.iv_close_down);
        pageRecycler = contentView.findViewById(R.id.rv_page);
        bottomLayout = contentView.findViewById(R.id.ll_bottom);
        bottomTextView = contentView.findViewById(R.id.tv_bottom);
        contentRecycler = contentView.findViewById(R.id.rv_content);
        contentFrame = contentView.findViewById(R.id.fl_content);
        // initBottomButton runs before initContent, so a subclass can hide or show areas there, as
        // the reading-list dialog does with contentRecycler and contentFrame, before content is
        // added.
        initBottomButton();
        initContent();
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        // Called after canceled-on-touch-outside is set to true, so a subclass can override that
        // setting here.
        configureDialog(dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Window placement is the second hook a subclass can override; it gets the window's
        // current attributes object.
        applyWindowParams(dialogWindow, lp);
        dialogWindow.setWindowAnimations(R.style.WindowSheetAnimation);
        // The inflated view is attached only after all hooks and window setup have run.
        dialog.setView(contentView);
        return dialog;
    }

    /**
     * Default placement: bottom gravity, full width, height fitting the content, and no window
     * background, so the layout's own background shows. The screen behind is dimmed at 0.5.
     */
    public void applyWindowParams(Window dialogWindow, WindowManager.LayoutParams lp) {
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(null);
        lp.dimAmount = 0.5f;
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Works only after onCreateDialog has bound titleView; called earlier, it throws a
     * NullPointerException.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setBottomText(String text) {
        bottomTextView.setText(text);
    }
    /**
     * On API 21 and above, the content is laid out behind the status bar and the bar is made
     * transparent. Older versions fall back to the translucent-status flag.
     */
    public void setTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
