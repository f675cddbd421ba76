/*
 * Shows the audio downloads still in progress for the issue open in the host
 * AudioDownloadActivity, as a list with pause-all/start-all and delete-all controls. The list is
 * held in downloadList and is rebuilt from the OkGo download database by reloadDownloadList when a
 * task-change event arrives. Progress events arrive on a background thread and are stored in
 * progressMap by tag. A WeakHandler on the main looper then applies each one to the matching row
 * and drops rows that reach status 5. EventBus registration spans onStart to onStop, and the views
 * are built lazily in onLazyLoad through initView.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.lzy.okgo.model.Progress;
import com.raldavan.activity.AudioDownloadActivity;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.FileSizeFormatter;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioDownloadingFragment extends BaseLazyFragment {


    @BindView(R.id.base_messgae_error_container)
    LinearLayout mErrorContainer;

    @BindView(R.id.base_message_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.ll_audio_downloading_container)
    LinearLayout mContentContainer;
    @BindView(R.id.rv_audio_downloading)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_audio_downloading_detail)
    TextView mDownloadingTv;

    @BindView(R.id.tv_audio_downloading_pause_all)
    TextView mDownloadingPauseAllTv;
    @BindView(R.id.tv_audio_downloading_deltel_all)
    TextView mDownloadingDeleteAllTv;
    private AudioDownloadAdapter adapter;

    /**
     * Backing list shared by the adapter, the bulk actions on the io thread and the main-thread
     * handler; a copy-on-write list lets those loops iterate a snapshot while another thread
     * removes or clears entries.
     */
    private CopyOnWriteArrayList<DownloadItemModel> downloadList = new CopyOnWriteArrayList<>();

    public static AudioDownloadingFragment newInstance() {
        AudioDownloadingFragment fragment = new AudioDownloadingFragment();
        return fragment;
    }

    /**
     * Created on first use by showProgress and reused afterwards, so one dialog instance serves
     * every show and dismiss.
     */
    private LoadingDialog progressDialog = null;

    /**
     * The message is applied even when dismissing, so a later show without a new message would
     * display the one passed here.
     */
    public void showProgress(boolean isShow, String message) {

        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
        }
        progressDialog.setMessage(message);
        if (isShow) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLazyLoad() {
        initView();
    }

    @Override
    public void onVisible() {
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

    /**
     * Returns the bound error layout as the custom view.
     */
    @Override
    protected View getCustomView() {
        return mErrorLayout;
    }

    /**
     * Seeds downloadList from the "audio_downloading" parcelable list, replacing anything already
     * there; initView later hands this same list to the adapter.
     */
    @Override
    protected void initArguments() {
        Bundle extras = getArguments();
        if (extras != null) {
            downloadList.clear();
            List<DownloadItemModel> list = getArguments().getParcelableArrayList("audio_downloading");
            downloadList.addAll(list);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_downloading;
    }


    /**
     * Must run after view binding, because every bound field is dereferenced here; both bulk
     * buttons run their work on Schedulers.io() and update the UI back on the main thread.
     */
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new AudioDownloadAdapter(getActivity(), downloadList);
        mRecyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getActivity().getResources().getDrawable(R.drawable.divider));
        mRecyclerView.addItemDecoration(divider);
        refreshEmptyState();

        mDownloadingPauseAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on allPaused, which starts false, so the first click pauses every task
                // and the next one starts them all again.
                if (downloadList.size() > 0) {
                    Observable.just("")
                            .subscribeOn(Schedulers.io())
                            .doOnNext(new Action1() {

                                @Override
                                public void call(Object o) {
                                    // pauseAllInProgress is raised only while restarting, so
                                    // onDownloadStateChanged skips the list reloads that the burst
                                    // of restarts would otherwise trigger.
                                    if (allPaused) {
                                        pauseAllInProgress = true;
                                        // Starts tasks from a separate ArrayList copy of
                                        // downloadList rather than from the shared list itself.
                                        ArrayList<DownloadItemModel> temp = new ArrayList<DownloadItemModel>();
                                        temp.addAll(downloadList);
                                        Logger.e("audiodownloadlist: 全部开始1：" + (Looper.getMainLooper() == Looper.myLooper()));
                                        for (DownloadItemModel downloadItemModel : temp) {
                                            DownloadManager.getInstance().startDownload(downloadItemModel.item);
                                        }
                                        Logger.e("audiodownloadlist: 全部开始2：" + (Looper.getMainLooper() == Looper.myLooper()));
                                        allPaused = false;
                                    } else {
                                        for (DownloadItemModel downloadItemModel : downloadList) {
                                            // A failing pause is logged and the loop moves on to
                                            // the remaining tasks.
                                            try {
                                                DownloadManager.getInstance().pauseDownload(downloadItemModel.item);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        allPaused = true;
                                    }
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Action0() {
                                @Override
                                public void call() {
                                    // Runs on the clicking (main) thread before the io work, so
                                    // allPaused still holds its old value: true means the pending
                                    // action is starting.
                                    showProgress(true, allPaused ? "开始下载中..." : "暂停中...");
                                }
                            })
                            .subscribe(new Action1() {

                                @Override
                                public void call(Object o) {
                                    // The label now names the next action: after pausing it reads
                                    // start-all, after starting it reads pause-all.
                                    showProgress(false, "");
                                    pauseAllInProgress = false;
                                    mDownloadingPauseAllTv.setText(allPaused ? "全部开始" : "全部暂停");
                                    Logger.e("audiodownloadlist: 全部开始3：" + (Looper.getMainLooper() == Looper.myLooper()));
                                    // The adapter is redrawn only after a pause, since the status
                                    // labels in onBind come from DownloadManager.getStatus.
                                    if (allPaused && adapter != null)
                                        adapter.notifyDataSetChanged();
                                }
                            });
                }

            }
        });
        mDownloadingDeleteAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadList.size() > 0) {
                    Observable.just("")
                            .subscribeOn(Schedulers.io())
                            .doOnNext(new Action1() {

                                @Override
                                public void call(Object o) {
                                    // pause every task first, then delete them
                                    for (DownloadItemModel downloadItemModel : downloadList) {
                                        // Pauses tasks not in status 2 first, then those in status
                                        // 2, before any delete; items with no okgoProgress are
                                        // neither paused nor deleted.
                                        if (downloadItemModel != null && downloadItemModel.okgoProgress != null && downloadItemModel.okgoProgress.status != 2) {
                                            DownloadManager.getInstance().pauseDownload(downloadItemModel.item);
                                        }
                                    }
                                    for (DownloadItemModel downloadItemModel : downloadList) {
                                        if (downloadItemModel != null && downloadItemModel.okgoProgress != null && downloadItemModel.okgoProgress.status == 2) {
                                            DownloadManager.getInstance().pauseDownload(downloadItemModel.item);
                                        }
                                    }
                                    for (DownloadItemModel downloadItemModel : downloadList) {
                                        if (downloadItemModel != null && downloadItemModel.okgoProgress != null) {
                                            DownloadManager.getInstance().deleteDownload(downloadItemModel.item);
                                        }
                                    }
                                    // The list is emptied on the io thread; refreshEmptyState then
                                    // shows the empty view once the main-thread subscriber runs.
                                    downloadList.clear();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Action0() {
                                @Override
                                public void call() {
                                    showProgress(true, "清除下载中...");
                                }
                            })
                            .subscribe(new Action1() {

                                @Override
                                public void call(Object o) {
                                    showProgress(false, "");
                                    Logger.e("audio_bk prepared...");
                                    refreshEmptyState();
                                }
                            });
                }


            }
        });

    }

    /**
     * Switches between the empty message and the list. In the non-empty case the count text comes
     * from the adapter, so it is not updated before initView creates the adapter.
     */
    private void refreshEmptyState() {
        if (downloadList.size() == 0) {
            mErrorContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
            showErrorView(true, "还没有下载节目", null, 0);
            mDownloadingTv.setText("没有正在下载的节目");
        } else {
            mErrorContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            if (adapter != null) {

                // The adapter is notified when the list is idle or not currently computing a
                // layout.
                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !mRecyclerView.isComputingLayout())
                    adapter.notifyDataSetChanged();
                mDownloadingTv.setText(String.format("正在下载%d个节目", adapter.getItemCount()));
            }
        }
    }

    /**
     * Both flags start false and are read and written from the io worker and main thread without
     * synchronization.
     */
    private boolean pauseAllInProgress, allPaused;

    @Override
    public void refreshData() {

    }

    /**
     * Sticky delivery means the last task-change event posted before onStart is delivered once on
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadStateChanged(DownloadManager.TaskChangedEvent event) {
        // Skips the reload while a start-all is running or when the event's item is already in the
        // list; otherwise the whole list is rebuilt.
        if (pauseAllInProgress || downloadList.contains(event.item))
            return;
        reloadDownloadList();
    }


    /**
     * Rebuilds from com.lzy.okgo.db.DownloadManager rather than the app's own DownloadManager;
     * clearing first means an empty result leaves the empty view shown.
     */
    private void reloadDownloadList() {
        Logger.e("audiodownloadlist: 刷新view：" + (Looper.getMainLooper() == Looper.myLooper()));
        List<Progress> taskList = com.lzy.okgo.db.DownloadManager.getInstance().getDownloading();
        downloadList.clear();
        fillDownloadList(taskList, downloadList);
        refreshEmptyState();
    }

    /**
     * Adds a row for a task only if its tag contains "mp3", its extra1 JSON parses to an
     * IssueInfo, its tag equals AppConfig2.getDownloadTag for that issue, and the issue's resource
     * id matches the host activity's issue, compared ignoring case.
     */
    private void fillDownloadList(List<Progress> tempList, List<DownloadItemModel> downList) {
        if (!tempList.isEmpty()) {

            for (Progress patrolTask : tempList) {

                if (!patrolTask.tag.contains("mp3"))
                    continue;
                IssueInfo issueInfo = JsonUtils.fromJson((String) patrolTask.extra1, IssueInfo.class);
                if (issueInfo == null)
                    continue;
                if (!patrolTask.tag.equalsIgnoreCase(AppConfig2.getDownloadTag(issueInfo)))
                    continue;
                // Casts the host to AudioDownloadActivity, so this fragment can only be attached
                // to that activity.
                if (!((AudioDownloadActivity) getActivity()).issueInfo.getResourceId().equalsIgnoreCase(issueInfo.getResourceId()))
                    continue;
                DownloadItemModel item = new DownloadItemModel();
                item.okgoProgress = patrolTask;
                item.item = issueInfo;
                downList.add(item);
            }
        }
    }


    // arrives on a background thread; the update itself is applied by progressHandler on the main looper
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onDownloadProgress(DownloadManager.ProgressEvent event) {


        Logger.e("audiodownloadlist: 接收到事件：" + (Looper.getMainLooper() == Looper.myLooper()));
        // Only the tag travels in the message; the Progress itself goes into progressMap, so
        // several queued messages for one tag all read the latest stored value.
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("ok_audio_tag", event.progress.tag);
        progressMap.put(event.progress.tag, event.progress);
        message.setData(data);
        progressHandler.sendMessage(message);

    }

    /**
     * Latest Progress per download tag, written from the background subscriber and read on the
     * main looper, hence the synchronized wrapper.
     */
    private Map<String, Progress> progressMap = Collections.synchronizedMap(new HashMap<String, Progress>());
    /**
     * Runs on the main looper and returns true only when a row with a matching tag was found and
     * updated.
     */
    private WeakHandler progressHandler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Logger.e("audiodownloadlist: handler处理事件1：" + (Looper.getMainLooper() == Looper.myLooper()));
                    boolean ok = false;

                    if (msg == null || msg.getData() == null) {
                        return ok;
                    }
                    String tag = msg.getData().getString("ok_audio_tag", "");
                    Progress progress = progressMap.get(tag);
                    if (adapter == null || downloadList == null || progress == null) {
                        return ok;
                    }

                    // Matches the first row whose computed download tag equals the progress tag
                    // ignoring case, stores the new progress on it, and stops after that row.
                    for (DownloadItemModel downloadItemModel : downloadList) {
                        String itemTag = AppConfig2.getDownloadTag(downloadItemModel.item);
                        if (progress.tag.equalsIgnoreCase(itemTag)) {
                            Logger.e("audiodownloadlist: handler处理事件2：" + (Looper.getMainLooper() == Looper.myLooper()));
                            downloadItemModel.okgoProgress = progress;
                            // Only states other than 5 trigger a redraw here; status 5 removes the
                            // row instead.
                            if (progress.status != 5) {
                                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !mRecyclerView.isComputingLayout())
                                    adapter.notifyDataSetChanged();
                            }

                            // A finished row is removed from the shared list, posted as a sticky
                            // ItemHolder for other subscribers, and refreshEmptyState updates the
                            // count or shows the empty view.
                            if (progress.status == 5) {
                                downloadList.remove(downloadItemModel);
                                ItemHolder finished = new ItemHolder();
                                finished.item = downloadItemModel;
                                EventBus.getDefault().postSticky(finished);
                                refreshEmptyState();
                            }
                            ok = true;
                            break;
                        }

                    }
                    return ok;
                }
            }

    );

    private static class PositionHolder {
        public int position;
    }

    /**
     * Wraps a finished DownloadItemModel for the sticky EventBus post in progressHandler.
     */
    public static class ItemHolder {
        public DownloadItemModel item;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPageEvent(PositionHolder event) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery, sticky replays
        // included, to while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds each DownloadItemModel to R.layout.item_audio_downloading, drawing the text from the
     * status reported by DownloadManager.getStatus.
     */
    private class AudioDownloadAdapter extends SuperAdapter<DownloadItemModel> {

        public AudioDownloadAdapter(Context context, List<DownloadItemModel> datas) {
            super(context, datas, R.layout.item_audio_downloading);
        }

        @Override
        public void onBind(SuperViewHolder holder, int itemViewType, final int position, final DownloadItemModel item) {

            // Rows whose model has no IssueInfo are left without any data bound.
            if (item.getItem() == null)
                return;
            TextView name = ((TextView) holder.findViewById(R.id.item_name));
            TextView progressText = ((TextView) holder.findViewById(R.id.item_left_tip));
            TextView speedText = ((TextView) holder.findViewById(R.id.item_right_tip));

            name.setText(item.item.getIssueName());
            ProgressBar pb = ((ProgressBar) holder.findViewById(R.id.item_pb));
            if (item.okgoProgress != null) {
                // Percentage is currentSize * 100 / totalSize in long arithmetic before the int
                // cast, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                pb.setProgress((int) (item.okgoProgress.currentSize * 100 / item.okgoProgress.totalSize));
                speedText.setText(FileSizeFormatter.format(item.okgoProgress.currentSize) + "/" + FileSizeFormatter.format(item.okgoProgress.totalSize));
            }
            // For every status but 2 the size text is overwritten with a denominator of 1024 times
            // the issue's count, e.g. a count of 300 gives 307200; status 2 keeps totalSize and
            // shows speed per second.
            switch (DownloadManager.getInstance().getStatus(item.item)) {
                case 0:
                    progressText.setText("点击开始下载");
                    if (item.okgoProgress != null)
                        speedText.setText(FileSizeFormatter.format(item.okgoProgress.currentSize) + "/" + FileSizeFormatter.format(1024 * item.item.getCount()));
                    break;
                case 2:

                    if (item.okgoProgress != null && item.okgoProgress != null) {
                        progressText.setText(FileSizeFormatter.format(item.okgoProgress.speed) + "/s");
                        speedText.setText(FileSizeFormatter.format(item.okgoProgress.currentSize) + "/" + FileSizeFormatter.format(item.okgoProgress.totalSize));
                    }
                    break;
                case 3:

                    progressText.setText("点击开始下载");
                    if (item.okgoProgress != null)
                        speedText.setText(FileSizeFormatter.format(item.okgoProgress.currentSize) + "/" + FileSizeFormatter.format(1024 * item.item.getCount()));
                    break;
                case 1:
                    progressText.setText("等待中");
                    if (item.okgoProgress != null)
                        speedText.setText(FileSizeFormatter.format(item.okgoProgress.currentSize) + "/" + FileSizeFormatter.format(1024 * item.item.getCount()));
                    break;
                case 4:
                    progressText.setText("下载出错");
                    if (item.okgoProgress != null)
                        speedText.setText(FileSizeFormatter.format(item.okgoProgress.currentSize) + "/" + FileSizeFormatter.format(1024 * item.item.getCount()));
                    break;
                case 5:
                    progressText.setText("下载完成");
                    if (item.okgoProgress != null)
                        speedText.setText(FileSizeFormatter.format(item.okgoProgress.currentSize) + "/" + FileSizeFormatter.format(1024 * item.item.getCount()));
                    break;
            }

            holder.setOnClickListener(R.id.item_download_root_rv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Statuses 0, 3 and 4 start the task, 1 and 2 pause it, and 5 does nothing;
                    // the row is redrawn in every case.
                    switch (DownloadManager.getInstance().getStatus(item.item)) {
                        case 0:
                        case 3:
                        case 4:
                            DownloadManager.getInstance().startDownload(item.item);
                            break;
                        case 1:
                        case 2:
                            DownloadManager.getInstance().pauseDownload(item.item);
                            break;
                        case 5:
                            break;
                    }
                    if (adapter != null)
                        adapter.notifyItemChanged(position);
                }
            });
        }
    }

}
