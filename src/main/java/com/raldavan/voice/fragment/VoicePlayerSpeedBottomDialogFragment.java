/*
 * Shows a bottom sheet of seven fixed playback speeds, from 0.75x to 3x, and applies the one the
 * user picks. The selected speed is stored as a float preference under "player_speed", with 1 used
 * when nothing is stored, and convert marks the row whose value equals it. Tapping a row saves the
 * new value, redraws the list, sends the speed to the VoicePlayer singleton and closes the sheet.
 */
package com.raldavan.voice.fragment;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.raldavan.utils.PrefsUtils;

import cn.com.teldadex.R;

import com.raldavan.model.SettingSpeedModel;
import com.raldavan.voice.player.VoicePlayer;
import com.raldavan.widget.BaseDialogFragment;

import lib.recycler.adapter.CommonRecyclerAdapter;
import lib.recycler.adapter.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayerSpeedBottomDialogFragment extends BaseDialogFragment {

    private SpeedAdapter adapter;

    @Override
    public void initContent() {
        // Rows appear in the order they are added. Each model's float is both the value compared
        // with the preference and the value passed to setSpeed.
        List<SettingSpeedModel> modelList = new ArrayList<>();
        SettingSpeedModel model1 = new SettingSpeedModel();
        model1.setName("0.75倍速");
        model1.setType(0.75f);

        SettingSpeedModel model2 = new SettingSpeedModel();
        model2.setName("1倍速");
        model2.setType(1f);

        SettingSpeedModel model3 = new SettingSpeedModel();
        model3.setName("1.25倍速");
        model3.setType(1.25f);

        SettingSpeedModel model4 = new SettingSpeedModel();
        model4.setName("1.5倍速");
        model4.setType(1.5f);

        SettingSpeedModel model5 = new SettingSpeedModel();
        model5.setName("1.75倍速");
        model5.setType(1.75f);

        SettingSpeedModel model6 = new SettingSpeedModel();
        model6.setName("2倍速");
        model6.setType(2f);

        SettingSpeedModel model7 = new SettingSpeedModel();
        model7.setName("3倍速");
        model7.setType(3f);

        modelList.add(model1);
        modelList.add(model2);
        modelList.add(model3);
        modelList.add(model4);
        modelList.add(model5);
        modelList.add(model6);
        modelList.add(model7);

        // Vertical list with a divider drawable between rows, the same setup as the other bottom
        // sheets.
        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        contentRecycler.addItemDecoration(itemDecoration);
        adapter = new SpeedAdapter(getActivity(), modelList);
        contentRecycler.setAdapter(adapter);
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
    }

    /**
     * Binds each speed to a TextView that serves as both the label and the click target.
     */
    private class SpeedAdapter extends CommonRecyclerAdapter<SettingSpeedModel> {

        public SpeedAdapter(Context context, List<SettingSpeedModel> itemList) {
            super(context, itemList, R.layout.item_player_setting);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, int position, int viewType, final SettingSpeedModel speed) {
            TextView name = viewHolder.getView(R.id.tv_player_setting_name);
            name.setText(speed.getName());
            // This is an exact float comparison. It works because the saved value is the very
            // float taken from speed.getType(): after tapping 1.25 the preference holds 1.25f,
            // which only the 1.25 row matches. A stored value that matches none of the seven
            // leaves no row selected.
            name.setSelected(PrefsUtils.getFloat("player_speed", 1f) == speed.getType());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference is saved before notifyDataSetChanged, so the rebind reads the
                    // new value and moves the selection.
                    PrefsUtils.put("player_speed", speed.getType());
                    notifyDataSetChanged();
                    // Only this call changes the player; the preference just records the choice
                    // for the highlight.
                    VoicePlayer.getInstance().setSpeed(speed.getType());
                    dismiss();
                }
            });
        }
    }
}
