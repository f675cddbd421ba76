/*
 * Lists downloaded audio episodes for the host AudioDownloadActivity. Items come from the
 * "audio_downloaded" argument, from setDownloadedItems, or from sticky ItemHolder events. Saved
 * play records loaded through PlayRecordStore give play positions, which are copied onto matching
 * items before each redisplay. Tapping delete posts a DeleteEvent that this same fragment
 * receives; it removes the item and asks DownloadManager to delete the download. updateContent
 * switches between an empty state and the list with a count and size summary. EventBus delivery is
 * active only between onStart and onStop.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.lzy.okgo.model.Progress;
import com.raldavan.activity.AudioActivity;
import com.raldavan.activity.AudioDownloadActivity;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.FileSizeFormatter;
import com.raldavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are set up lazily, so the adapter exists only after the first onLazyLoad.
 */
public class AudioDownloadedFragment extends BaseLazyFragment {

    @BindView(R.id.base_messgae_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_message_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.ll_audio_downloaded_container)
    LinearLayout mContentContainer;
    @BindView(R.id.rv_audio_downloaded)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_audio_downloaded_detail)
    TextView mDownloadDetailTv;

    /**
     * Handed to the adapter at construction; changes made here are followed by
     * notifyDataSetChanged in updateContent.
     */
    private ArrayList<DownloadItemModel> downloadedItems = new ArrayList<>();
    private DownloadedAdapter adapter;
    /**
     * Saved play records for the host's issue, replaced as a whole each time loadIssues succeeds.
     */
    private ArrayList<IssueInfo> issueInfos = new ArrayList<>();
    /**
     * Main-looper handler used to defer list refreshes to a later message.
     */
    private WeakHandler mainHandler = new WeakHandler(Looper.getMainLooper());

    /**
     * Posted by a row's delete button and received by onDownloadDeleted in this class.
     */
    private static class DeleteEvent {
        public DownloadItemModel downloadItem;
    }

    public static AudioDownloadedFragment newInstance() {
        AudioDownloadedFragment fragment = new AudioDownloadedFragment();
        return fragment;
    }

    @Override
    public void onLazyLoad() {
        initView();
    }

    @Override
    public void onInvisible() {
        refreshData();
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected View getCustomView() {
        return mErrorLayout;
    }

    /**
     * Replaces the list with the parcelable list stored under "audio_downloaded" when arguments
     * were supplied.
     */
    @Override
    protected void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            downloadedItems.clear();
            ArrayList<DownloadItemModel> parcelableArrayList = arguments.getParcelableArrayList("audio_downloaded");
            downloadedItems.addAll(parcelableArrayList);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_downloaded;
    }

    /**
     * Builds the list with a divider, then calls loadIssues, whose callback triggers the first
     * updateContent.
     */
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new DownloadedAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getActivity().getResources().getDrawable(cn.com.teldadex.R.drawable.divider));
        mRecyclerView.addItemDecoration(divider);

        loadIssues();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refreshData() {
    }

    private class DownloadedAdapter extends SuperAdapter<DownloadItemModel> {

        public DownloadedAdapter(Context context) {
            super(context, downloadedItems, R.layout.item_audio_downloaded);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int viewType, final DownloadItemModel model) {
            RelativeLayout rlRootLayout = holder.findViewById(R.id.rl_audio_downloaded_item);
            TextView itemNameTv = holder.findViewById(R.id.item_name);
            TextView itemTimeTv = holder.findViewById(R.id.item_time);
            TextView itemSizeTv = holder.findViewById(R.id.item_size);

            itemNameTv.setText(model.item.getIssueName());
            itemTimeTv.setText(StringUtils.formatTime(model.item.getShow()));
            itemSizeTv.setText(FileSizeFormatter.format(model.item.getCount() * 1024));
            ImageView deleteBtn = holder.findViewById(R.id.item_delete);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteEvent data = new DeleteEvent();
                    data.downloadItem = model;
                    EventBus.getDefault().post(data);
                }
            });

            rlRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(AudioActivity.class,
                            AudioActivity.createArguments(model.item, true, true));
                }
            });
        }
    }

    /**
     * Sticky ItemHolder events stay in EventBus until they are removed, so they are delivered
     * again at each onStart registration. The contains check (based on DownloadItemModel equality)
     * stops duplicates, and events are ignored until initView has created the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadAdded(AudioDownloadingFragment.ItemHolder event) {
        if (adapter != null && event != null && event.item != null
                && !downloadedItems.contains(event.item)) {
            downloadedItems.add(event.item);
            updateContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadDeleted(final DeleteEvent event) {
        if (event.downloadItem != null && downloadedItems.contains(event.downloadItem)) {
            downloadedItems.remove(event.downloadItem);
            com.raldavan.download.DownloadManager.getInstance().deleteDownload(event.downloadItem.item);
        }
        updateContent();
    }

    /**
     * Registration is tied to onStart and onStop; non-sticky events posted while stopped are not
     * received.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the contents in place, then reloads play records; the display updates only when
     * that load succeeds.
     */
    public void setDownloadedItems(ArrayList<DownloadItemModel> downloadedItems) {
        this.downloadedItems.clear();
        this.downloadedItems.addAll(downloadedItems);
        loadIssues();
    }

    /**
     * When the list is empty, the empty-state view and message are shown. Otherwise play positions
     * are applied and the list shown, and the adapter refresh and summary run in a later
     * main-thread message. Example: items with counts 1000 and 500 give totalSize 1500, which is
     * formatted from 1,536,000 bytes next to the adapter's item count.
     */
    private void updateContent() {
        if (downloadedItems.size() == 0) {
            mErrorContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
            showErrorView(true, "还没有下载节目", null, 0);
            mDownloadDetailTv.setText("没有下载节目");
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            markPlayPositions();
            mErrorContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    long totalSize = 0;
                    for (DownloadItemModel item : downloadedItems) {
                        totalSize += item.item.getCount();
                    }
                    mDownloadDetailTv.setText(String.format("已下载%d个节目（共%s）", adapter.getItemCount(),
                            FileSizeFormatter.format(totalSize * 1024L)));
                }
            }, 0);
        }
    }

    /**
     * Does nothing when there is no activity or the host has no issueInfo; otherwise it casts the
     * host to AudioDownloadActivity, and a successful load replaces issueInfos and redraws.
     */
    public void loadIssues() {
        if (getActivity() != null && ((AudioDownloadActivity) getActivity()).issueInfo != null) {
            com.raldavan.db.PlayRecordStore.getInstance().loadSavedIssues(((AudioDownloadActivity) getActivity()).issueInfo, new
                    com.raldavan.download.DataCallback<List<IssueInfo>>() {
                        @Override
                        public void onSuccess(List<IssueInfo> result) {
                            issueInfos.clear();
                            issueInfos.addAll(result);
                            updateContent();
                        }
                    });
        }
    }

    /**
     * An item takes a record's play position when both resource id and issue id match, ignoring
     * case; if several records match, the last one in issueInfos wins.
     */
    private void markPlayPositions() {
        if (issueInfos.size() > 0) {
            for (IssueInfo issueInfo : issueInfos) {
                for (DownloadItemModel itemModel : downloadedItems) {
                    if (issueInfo.getResourceId().equalsIgnoreCase(itemModel.item.getResourceId()) &&
                            issueInfo.getIssueId().equalsIgnoreCase(itemModel.item.getIssueId())) {
                        itemModel.item.setPlayPosition(issueInfo.getPlayPosition());
                    }
                }
            }
        }
    }

    /**
     * Each OkGo Progress carries its issue as JSON in extra1. A task is kept only when that JSON
     * parses, its tag equals AppConfig2's download tag for the issue, and its resource id matches
     * the host activity's issue. Matches are appended to items as new DownloadItemModel entries.
     */
    private void collectDownloadItems(List<Progress> downloadingTasks,
                                      List<DownloadItemModel> items) {
        if (!downloadingTasks.isEmpty()) {
            for (Progress progress : downloadingTasks) {
                String data = (String) progress.extra1;
                IssueInfo issueInfo = com.raldavan.utils.JsonUtils.fromJson(data, IssueInfo.class) ;
                if (issueInfo != null &&
                        progress.tag.equalsIgnoreCase(com.raldavan.config.AppConfig2.getDownloadTag(issueInfo))
                        && ((AudioDownloadActivity) getActivity()).issueInfo.getResourceId().
                        equalsIgnoreCase(issueInfo.getResourceId())) {
                    DownloadItemModel item = new DownloadItemModel();
                    item.okgoProgress = progress;
                    item.item = issueInfo;
                    items.add(item);
                }
            }
        }
    }
}
