/*
 * Shows a bottom sheet of actions for one audio item and carries each chosen action out. The base
 * class's onCreateDialog calls readArguments first, then initBottomButton, then initContent.
 * readArguments stores the AudioInfo that the adapter's click handlers and downloadAudio later
 * share. The list holds only a download row (type 1), and convert picks each row's label, icon and
 * click action from its type. A click checks the network first; a download then also checks login
 * and Wi-Fi, and either calls downloadAudio directly or goes through confirmMobileDownload.
 */
package com.raldavan.voice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.common.audio.share.AudioShareHelper;

import cn.com.teldadex.R;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResBaseRemark;
import com.raldavan.event.EventPlayerShare;
import com.raldavan.model.SettingModel;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.config.AppContext;
import com.raldavan.utils.Logger;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.voice.download.AudioDownloadManager;
import com.raldavan.widget.BaseDialogFragment;
import com.raldavan.widget.ConfirmDialog;

import lib.recycler.adapter.CommonRecyclerAdapter;
import lib.recycler.adapter.CommonViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VoiceListOperBottomDialogFragment extends BaseDialogFragment {

    private VoiceListOperAdapter adapter;
    /**
     * Set only in readArguments; it stays null when the fragment was created without arguments.
     * downloadAudio and the share branch check it for null, but convert passes it to isDownloaded
     * unchecked.
     */
    private AudioInfo audioInfo;

    /**
     * The bundle becomes the fragment arguments, which onCreateDialog hands to readArguments, so
     * callers must put the AudioInfo under the "voice_moedl" key.
     */
    public static VoiceListOperBottomDialogFragment newInstance(Bundle bundle) {
        VoiceListOperBottomDialogFragment dialog = new VoiceListOperBottomDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void readArguments(Bundle bundle) {
        // The key must be spelled exactly as the caller wrote it, or audioInfo stays null.
        audioInfo = bundle.getParcelable("voice_moedl");
    }

    @Override
    public void initContent() {
        // The type number is the only link between a row and its behaviour: convert and the click
        // handler both switch on it, and 1 means download.
        List<SettingModel> modelList = new ArrayList<>();
        SettingModel downLoad = new SettingModel();
        downLoad.setType(1);
        downLoad.setName(getResources().getString(R.string.reader_bottom_tab_download));
        modelList.add(downLoad);

        // contentRecycler is already bound here, because the base onCreateDialog looks it up
        // before calling initContent.
        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        contentRecycler.addItemDecoration(itemDecoration);
        adapter = new VoiceListOperAdapter(getActivity(), modelList);
        contentRecycler.setAdapter(adapter);
    }

    /**
     * Starts the download through the manager singleton, shows a toast, then sends an analytics
     * record. A null audio is logged and nothing else happens.
     */
    private void downloadAudio(AudioInfo audio) {
        if (audio == null) {
            Logger.e("download_error: 没有IssueInfo信息，无法下载");
            return;
        }
        AudioDownloadManager.getInstance().download(audio);
        // This can run from the confirm dialog's listener after this sheet has been dismissed, and
        // getResources on a detached fragment throws, so the toast is shown only while the
        // fragment is still added.
        if (isAdded()) {
            showToast(getResources().getString(R.string.loading_epub));
        }

        // The remark is built from getRefer() and getExtra(). Any exception thrown while building
        // or sending it is caught and printed, so the download already queued above is not
        // affected.
        try {
            ResBaseRemark baseRemark = new ResBaseRemark(audio.getRefer().getResource_type(), audio.getRefer().getResource_id(), audio.getRefer().getIssue_id(), audio.getRefer().getArticle_id(), audio.getAnnouncer_type(), 0, audio.getAlbum_type());
            AliLogHelper.getInstance().logDownload(audio.getExtra().getAlbum_id(), audio.getId(), audio.getId(), baseRemark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a ConfirmDialog with continue and cancel labels. Only the confirm listener does
     * anything: it calls downloadAudio with the captured audio.
     */
    private void confirmMobileDownload(final AudioInfo audio) {
        new ConfirmDialog(getActivity(), getString(R.string.dialog_title_gentle),
                getString(R.string.download_no_wifi_tip), "继续", "取消").setConfirmListener(
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        downloadAudio(audio);
                    }
                });
    }

    @Override
    public void initBottomButton() {
        // Hides the title row and turns the bottom text into a close button.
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
     * Binds SettingModel rows to item_bookan_voice_oper. It reads the outer audioInfo both when
     * binding and when clicked.
     */
    private class VoiceListOperAdapter extends CommonRecyclerAdapter<SettingModel> {

        public VoiceListOperAdapter(Context context, List<SettingModel> itemList) {
            super(context, itemList, R.layout.item_bookan_voice_oper);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, int position, int viewType, final SettingModel model) {
            LinearLayout settingItem = viewHolder.getView(R.id.ll_bookan_voice_item);
            TextView name = viewHolder.getView(R.id.tv_bookan_voice_oper_name);
            name.setText(model.getName());
            ImageView icon = viewHolder.getView(R.id.iv_bookan_voice_oper_icon);
            // Types 2 and 3 only change the icon and keep the model's name. Any other type leaves
            // the icon as the layout set it.
            switch (model.getType()) {
                case 1:
                    // The label is worked out again on every bind, so it shows "downloaded" once
                    // the manager reports this audio as downloaded.
                    if (AudioDownloadManager.getInstance().isDownloaded(audioInfo)) {
                        name.setText(context.getResources().getString(R.string.scan_download_downloaded));
                    } else {
                        name.setText(context.getResources().getString(R.string.reader_bottom_tab_download));
                    }
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_download));
                    break;
                case 2:
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.share_voice));
                    break;
                case 3:
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_complain));
                    break;
            }
            settingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every type is blocked when there is no connection; the sheet stays open and
                    // shows a network error toast.
                    if (!NetworkUtils.isConnected(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (model.getType() == 1) {
                        // If needLogin returns true, the click ends here and the sheet stays open.
                        if (AppContext.needLogin(getActivity(), getString(R.string.no_login))) {
                            return;
                        }
                        // Off Wi-Fi, the download waits for the user's confirmation, and the sheet
                        // closes right away. This is why downloadAudio may run when this fragment
                        // is no longer added.
                        if (!NetworkUtils.isWifi(context)) {
                            confirmMobileDownload(audioInfo);
                            dismiss();
                            return;
                        }
                        downloadAudio(audioInfo);
                        dismiss();
                    } else if (model.getType() == 2) {
                        if (audioInfo == null) {
                            showToast("分享失败");
                        } else {
                            // The share event is posted before the share helper starts, whether or
                            // not sharing later succeeds.
                            EventBus.getDefault().post(new EventPlayerShare());
                            new AudioShareHelper(audioInfo, getActivity(), audioInfo.getId()).share();
                        }
                        dismiss();
                    } else if (model.getType() == 3) {
                        // After the login check, this branch only closes the sheet.
                        if (AppContext.needLogin(getActivity(), getString(R.string.right_login))) {
                            return;
                        }
                        dismiss();
                    }
                }
            });
        }
    }
}
