/*
 * Lets the user pick items from the voice service's current playlist that have no download record
 * yet and queues the picked items for download. initView copies the playlist, filters it and hands
 * it to VoiceDownloadAdapter. The adapter's checkboxes add and remove models in selectedVoices,
 * which is the state shared between the list and the download button. A button click runs its
 * checks in a fixed order, and only when all of them pass, or when the mobile-data dialog is
 * confirmed, does downloadVoices queue the selection. downloadVoices does that work on an IO
 * thread and then clears the selection on the main thread.
 */
package com.raldavan.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.lzy.okserver.OkDownload;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.rights.RightsManager;
import com.raldavan.service.voice.VoiceServiceManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.TimeUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.DownloadConfirmDialog;
import com.raldavan.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VoiceDownloadListActivity extends BaseActivity {
    @BindView(R.id.rv_voice_list)
    RecyclerView downloadListRv;
    @BindView(R.id.tv_voice_download)
    TextView downloadTv;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView mToolbarTitle;
    private VoiceDownloadAdapter downloadAdapter;
    /**
     * Holds the rows ticked by the user. Membership is tested with contains/remove, so it relies
     * on BookanVoiceModel equality. The list is cleared once its items have been queued.
     */
    private List<BookanVoiceModel> selectedVoices = new ArrayList<>();
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper());
    /**
     * Created lazily by showLoading on first use and reused after that.
     */
    private LoadingDialog mLoadingDialog = null;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_download_list;
    }

    @Override
    protected void initData(Bundle extras) {

    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mToolbarTitle.setVisibility(View.GONE);

        // Without the service, the method returns before any adapter or click listener is set, so
        // the list stays empty and the download text does nothing.
        if (VoiceServiceManager.getService() == null) {
            Toast.makeText(this, "列表获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        List<BookanVoiceModel> voices = VoiceServiceManager.getService().playlist;
        // When the playlist is null or empty, the same early exit applies: no adapter is set and
        // the button is not wired.
        if (voices != null && voices.size() > 0) {
            // The playlist is copied so that removing rows below leaves the service's own playlist
            // untouched.
            List<BookanVoiceModel> voiceModels = new ArrayList<>();
            voiceModels.addAll(voices);
            // drop voices that already have a download record
            Iterator<BookanVoiceModel> iterator = voiceModels.iterator();
            while (iterator.hasNext()) {
                BookanVoiceModel temp = iterator.next();
                // The lookup key comes from AppConfig2.getDownloadTag, the same tag that
                // isDownloaded uses. Any stored record removes the row, whatever the state of that
                // record.
                if (com.lzy.okgo.db.DownloadManager.getInstance().get(AppConfig2.getDownloadTag(temp)) != null) {
                    iterator.remove();
                }
            }
            downloadListRv.setLayoutManager(new LinearLayoutManager(this));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
            downloadListRv.addItemDecoration(dividerItemDecoration);
            downloadAdapter = new VoiceDownloadAdapter(this, voiceModels);
            downloadListRv.setAdapter(downloadAdapter);
            downloadTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each check returns early on failure, in this order: empty selection, no
                    // network, download quota, then non-Wi-Fi. Only a selection that passes all
                    // four is downloaded directly.
                    if (selectedVoices == null || selectedVoices.size() <= 0) {
                        Toast.makeText(VoiceDownloadListActivity.this, "请选择要下载的节目", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!NetworkUtils.isConnected(VoiceDownloadListActivity.this)) {
                        Toast.makeText(VoiceDownloadListActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Blocks only when the remaining download count is zero or below and the user
                    // also lacks a right for the issue of the first selected voice. The dialog
                    // text is formatted with the right level and the right download count.
                    if (AppConfig2.getDownloadRemain() <= 0 && !RightsManager.getInstance().hasRight(selectedVoices.get(0).getIssueInfo())) {
                        new DownloadConfirmDialog(VoiceDownloadListActivity.this,
                                String.format(VoiceDownloadListActivity.this.getString(R.string.right_download), AppConfig2.getRightLevel(), AppConfig2.getRightDownloadCount()
                                )).show();
                        return;
                    }

                    // On a connection other than Wi-Fi, the download waits for the confirm button
                    // in showMobileDownloadDialog.
                    if (!NetworkUtils.isWifi(VoiceDownloadListActivity.this)) {
                        showMobileDownloadDialog(VoiceDownloadListActivity.this);
                        return;
                    }

                    downloadVoices(selectedVoices);
                }
            });
        }


    }

    /**
     * Builds a custom confirmation dialog. Confirm downloads whatever selectedVoices holds at the
     * moment it is pressed, not when the dialog opened. Cancel and the close icon only dismiss.
     */
    private void showMobileDownloadDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = View.inflate(context, R.layout.dialog_defineself, null);
        Button btn_confirm = (Button) inflate.findViewById(R.id.btn_dialog_confirm);
        try {
            // A styling failure is caught and logged, so the dialog still appears with a default
            // button.
            ViewUtils.setButtonStyle(btn_confirm, DensityUtils.dp2px(AppContext.context, 23.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tv_dialog_content = (TextView) inflate.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setText("非wifi下是否现在下载?");
        builder.setView(inflate);
        // Because the dialog is not cancelable, back and outside touches do nothing; only the
        // three buttons close it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVoices(selectedVoices);
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets the custom layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.show();
    }

    /**
     * Emits one dummy value. doOnNext runs on an IO thread, where it queues all voices and then
     * records a tracking event per voice. doOnSubscribe shows the spinner when subscribe is
     * called, on the click handler's thread. The final action runs on the main thread after the IO
     * work is done.
     */
    private void downloadVoices(final List<BookanVoiceModel> voices) {
        // voices is the same list object as selectedVoices, and that list is only cleared in the
        // final step, after addDownloads has returned.
        Observable.just("").subscribeOn(Schedulers.io()).doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                saveSelectedVoices((String) o);
            }

            public void saveSelectedVoices(String s) {
                DownloadManager.getInstance().addDownloads(voices);
                for (BookanVoiceModel model : voices) {
                    EventTracker.trackDownload(model.getIssueId(), model.getId() + "", model);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoading(true);
            }
        }).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The emitted value is the dummy empty string and is not used.
                onDownloadPrepared((String) o);
            }

            public void onDownloadPrepared(String string) {
                showLoading(false);
                // Clearing the selection and rebinding unticks the rows. Rows that now have an
                // OkDownload task show as checked and disabled, through isDownloaded.
                selectedVoices.clear();
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
                Logger.e("audio_bk prepared...");
                Toast.makeText(VoiceDownloadListActivity.this, "下载中，请到“书架”-“我的下载”中查看", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading(boolean show) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            mLoadingDialog.setMessage(getString(R.string.loading));
        }
        if (show) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen. The event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On each bind, a row's checkbox is derived from selectedVoices and isDownloaded. A click
     * toggles the row's membership and rebinds every row.
     */
    private class VoiceDownloadAdapter extends SuperAdapter<BookanVoiceModel> {
        public VoiceDownloadAdapter(Context context, List<BookanVoiceModel> datas) {
            super(context, datas, R.layout.item_bookan_voice_download_list);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int viewType, final BookanVoiceModel model) {
            TextView titleTv = (TextView) holder.findViewById(R.id.tv_download_voice_title);
            TextView timeTV = (TextView) holder.findViewById(R.id.tv_download_voice_time);
            TextView voiceLenghtTv = (TextView) holder.findViewById(R.id.tv_download_voice_lenght);
            TextView fromTV = (TextView) holder.findViewById(R.id.tv_download_voice_from);
            // The name is parsed as HTML, so any markup in it is rendered rather than shown as
            // text.
            titleTv.setText(Html.fromHtml(model.getName()));
            // The 1000L literal makes the product a long. For example, 3,000,000 × 1000 =
            // 3,000,000,000, which would overflow an int multiplication.
            timeTV.setText(TimeUtils.formatTime(model.getOnline() * 1000L));
            voiceLenghtTv.setText("时长" + StringUtils.formatDuration(model.getDuration()));
            fromTV.setText("[" + model.getIssueInfo().getResourceName() + "]");
            final AppCompatCheckBox downloadCb = (AppCompatCheckBox) holder.findViewById(R.id.cb_voice_download);
            try {
                // A tint failure is ignored, and the checkbox keeps its default colors.
                new ViewUtils.TintBuilder(downloadCb, AppConfig2.getThemeColor()).build().apply();
            } catch (Exception e) {
            }
            // Both states are set explicitly because recycled views still carry the checked state
            // of a previous row.
            if (selectedVoices.contains(model)) {
                downloadCb.setChecked(true);
            } else {
                downloadCb.setChecked(false);
            }
            // This runs after the selection check, so a downloaded row is always shown checked and
            // disabled, whether or not it is selected.
            if (isDownloaded(model)) {
                downloadCb.setChecked(true);
                downloadCb.setEnabled(false);
            } else {
                downloadCb.setEnabled(true);
            }
            // A click listener is used rather than a checked-change listener, so the setChecked
            // calls made during binding do not toggle the selection.
            downloadCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectedVoices.contains(model)) {
                        selectedVoices.add(model);
                    } else if (selectedVoices.contains(model)) {
                        selectedVoices.remove(model);
                    }
                    notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * True when OkDownload has a task under the same tag that initView used to filter out stored
     * records.
     */
    private boolean isDownloaded(BookanVoiceModel model) {
        String url = AppConfig2.getDownloadTag(model);
        return OkDownload.getInstance().getTask(url) != null;
    }
}
