/*
 * Shows a bottom sheet of photo-source options and reports the chosen one to a listener. The
 * option list holds only the album string, so the album row is at position 0. Clicking it sends
 * ACTION_ALBUM to the listener set through setListener and closes the sheet, allowing state loss.
 * The listener is a plain field and is not saved in the arguments, so a recreated fragment has
 * none until setListener is called again.
 */
package com.raldavan.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import helper.adapter.base.BaseRecyclerAdapter;
import helper.adapter.base.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoBottomDialogFragment extends BaseDialogFragment {

    private OptionAdapter adapter;
    private OnActionSelectedListener listener;
    /**
     * Action codes passed to onActionSelected.
     */
    public static final int ACTION_CAMERA = 1;
    public static final int ACTION_ALBUM = 2;

    public static TakePhotoBottomDialogFragment newInstance(Bundle bundle) {
        TakePhotoBottomDialogFragment dialog = new TakePhotoBottomDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void readArguments(Bundle bundle) {
    }

    /**
     * The callback receives one of the ACTION_ constants.
     */
    public interface OnActionSelectedListener {
        void onActionSelected(int action);
    }

    public void setListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void initContent() {
        // A row's position is what picks its action in bindItem, so index 0 must stay the album
        // entry.
        List<String> modelList = new ArrayList<>();
        String album = getResources().getString(R.string.take_photo_album);
        modelList.add(album);
        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        contentRecycler.addItemDecoration(itemDecoration);
        adapter = new OptionAdapter(getActivity(), modelList);
        contentRecycler.setAdapter(adapter);
    }

    @Override
    public void initBottomButton() {
        topTitleLayout.setVisibility(View.GONE);
        bottomTextView.setText(getResources().getString(R.string.app_close));
        bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the close button work even after the activity has saved
                // its state.
                dismissAllowingStateLoss();
            }
        });
    }

    private class OptionAdapter extends BaseRecyclerAdapter<String> {

        public OptionAdapter(Context context, List<String> itemList) {
            super(context, itemList, R.layout.item_take_photo_oper);
        }


        @Override
        public void bindItem(RecyclerViewHolder viewHolder, int viewType, final int position, String option) {
            LinearLayout settingItem = viewHolder.getView(R.id.ll_take_photo_item);
            TextView name = viewHolder.getView(R.id.tv_take_photo_oper_name);
            name.setText(option);
            settingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time. Only index 0 does anything; a click
                    // on any other row is ignored and the sheet stays open.
                    if (position == 0) {
                        // With no listener the sheet still closes, and the choice is dropped.
                        if (listener != null) {
                            listener.onActionSelected(ACTION_ALBUM);
                        }
                        dismissAllowingStateLoss();
                    }
                }
            });

        }
    }
}
