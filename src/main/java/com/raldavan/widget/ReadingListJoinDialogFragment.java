/*
 * Shows a dialog anchored to the top-left of the screen, with a fixed layout in contentFrame
 * instead of the list. The bottom bar and the list are hidden in initBottomButton before
 * initContent adds the view. configureDialog disables closing by an outside tap or the back key.
 * applyWindowParams makes the status bar transparent, uses full width and sets a height just short
 * of the screen, with no dim.
 */
package com.raldavan.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.com.teldadex.R;

import com.raldavan.config.AppContext;

public class ReadingListJoinDialogFragment extends BaseDialogFragment {

    private int spareInt;
    private int spareIntSecond;

    private int spareIntThird;


    @Override
    public void readArguments(Bundle bundle) {
    }

    @Override
    public void initContent() {
        // This goes into contentFrame, which initBottomButton has already made visible.
        View view = View.inflate(getActivity(), R.layout.dialog_join_readinglist, null);
        contentFrame.addView(view);
    }


    @Override
    public void initBottomButton() {
        topTitleLayout.setVisibility(View.GONE);
        bottomTextView.setText(getResources().getString(R.string.app_close));
        bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Switches this dialog from the recycler area to the frame area.
        bottomLayout.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
        contentRecycler.setVisibility(View.GONE);
    }

    @Override
    public void configureDialog(AlertDialog dialog) {
        // Overrides the base default of true, so tapping outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // Consume the back key so the dialog cannot be closed with it
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key means the dialog can only be closed by code that calls
                // dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });

    }

    @Override
    public void applyWindowParams(Window dialogWindow, WindowManager.LayoutParams lp) {
        setTransparentStatusBar(dialogWindow);
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is the screen height minus the space_48 dimension minus one pixel. For
        // example, a 2000 px screen and a 100 px dimension give 2000 - 100 - 1 = 1899 px.
        lp.height = AppContext.getScreenHeight(getActivity()) - getActivity().getResources().getDimensionPixelSize(R.dimen.space_48) - 1;
        lp.y = 0;
        lp.x = 0;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(null);
        // The dim flag is still added, but with an amount of 0 the content behind is not darkened.
        lp.dimAmount = 0f;
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
