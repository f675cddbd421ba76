/*
 * Offers a bottom dialog of sleep-timer choices from 10 to 120 minutes, storing the choice under
 * the player_clock preference and passing it to the player in seconds. initContent builds the
 * fixed option list and its adapter; initBottomButton turns the title into a switch that clears
 * the timer and the bottom text into a plain close. Each row reads the stored value when it is
 * bound to decide whether it shows as selected.
 */
package com.raldavan.voice.fragment;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;


import cn.com.teldadex.R;

import com.raldavan.model.SettingModel;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.voice.player.VoicePlayer;
import com.raldavan.widget.BaseDialogFragment;

import lib.recycler.adapter.CommonRecyclerAdapter;
import lib.recycler.adapter.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ClockBottomDialogFragment extends BaseDialogFragment {
    private ClockSettingAdapter settingAdapter;

    @Override public void initContent() {
        // Each option's type is its length in minutes and its name is the label shown; the order
        // added here is the order displayed.
        List<SettingModel> modelList = new ArrayList<>();

        SettingModel model1 = new SettingModel();
        model1.setName("10分钟");
        model1.setType(10);

        SettingModel model2 = new SettingModel();
        model2.setName("30分钟");
        model2.setType(30);

        SettingModel model3 = new SettingModel();
        model3.setName("60分钟");
        model3.setType(60);

        SettingModel model4 = new SettingModel();
        model4.setName("90分钟");
        model4.setType(90);

        SettingModel model5 = new SettingModel();
        model5.setName("120分钟");
        model5.setType(120);

        modelList.add(model1);
        modelList.add(model2);
        modelList.add(model3);
        modelList.add(model4);
        modelList.add(model5);

        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        contentRecycler.addItemDecoration(dividerItemDecoration);
        settingAdapter = new ClockSettingAdapter(getActivity(), modelList);
        contentRecycler.setAdapter(settingAdapter);
    }

    @Override public void initBottomButton() {
        titleView.setText(getResources().getString(R.string.clock_close));

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clearing stores 0 and sets a zero timer, so no row matches the stored value and
                // none shows as selected the next time the dialog opens.
                PrefsUtils.put("player_clock", 0.0F);

                VoicePlayer.getInstance().setSleepTimer(0);

                dismiss();
            }
        });

        bottomTextView.setText(getResources().getString(R.string.app_close));

        bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }

    private class ClockSettingAdapter extends CommonRecyclerAdapter<SettingModel> {

        public ClockSettingAdapter(Context context, List<SettingModel> list) {
            super(context, list, R.layout.item_player_setting);
        }

        @Override public void convert(CommonViewHolder holder, int viewType, final int position, final SettingModel item) {
            final TextView textView = (TextView) holder.getView(R.id.tv_player_setting_name);

            textView.setText(item.getName());

            // A row is selected when the stored float equals its minute count, e.g. a stored 30
            // marks the 30-minute row; before any choice the default 0 matches no row.
            textView.setSelected(PrefsUtils.getFloat("player_clock", 0.0f) == item.getType());

            textView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The stored minutes and the list refresh come before the timer call, so
                    // reopening shows the new choice; picking 90 minutes sets a 5400-second timer.
                    PrefsUtils.put("player_clock", item.getType());

                    settingAdapter.notifyDataSetChanged();

                    // the timer is set in seconds
                    VoicePlayer.getInstance().setSleepTimer(item.getType() * 60);

                    dismiss();
                }
            });
        }
    }
}
