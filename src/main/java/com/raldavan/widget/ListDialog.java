/*
 * Wraps an AlertDialog that lists the given titles. Tapping a row passes that row's title to the
 * callback. The dialog appears only when show is called.
 */
package com.raldavan.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.raldavan.api.ApiCallbacks;

import java.util.List;

/** A list of titles to pick one from. */
public class ListDialog {
    private final AlertDialog dialog;

    public ListDialog(Context context, final List<String> titles, final ApiCallbacks.ValueCallback<String> callback) {
        dialog = new AlertDialog.Builder(context).setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // which is the tapped row's index. The items array was built from the same list in
                // the same order, so the index matches.
                callback.onSuccess(titles.get(which));
            }
        }).create();
    }

    public void show() {
        dialog.show();
    }
}
