/*
 * A bottom popup over a RecyclerView of issues. It highlights the current issue, shows each
 * issue's download state, and lets the user play an issue or queue its download. The play label
 * steps through its index and saves it in preferences. The sort label flips its index, saves it,
 * has the audio service resort its playlist and then reloads the rows from that playlist. Callers
 * set the starting strategies, the current issue and the callback; without a callback, tapping a
 * row only closes the popup.
 */
package com.raldavan.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.lzy.okgo.model.Progress;
import com.raldavan.activity.AudioActivity;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.AudioServiceManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The issue list of the audio player: tap an issue to play it, tap its download label to queue
 * its file; the play order ("audioplaystrategy": list, shuffle, single) and the sort order
 * ("audiosortstrategy") are switched at the top.
 */
public class AudioListPopup extends PopupWindow {

    public interface AudioListCallback {
        void onPlayIssue(IssueInfo issue);
    }

    /**
     * The saved strategy values are indexes into these arrays, so setPlayStrategy takes only 0 to
     * 2 and setSortStrategy only 0 to 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] PLAY_STRATEGIES = {"列表循环", "随机播放", "单曲循环"};
    private static final String[] SORT_STRATEGIES = {"正序", "倒序"};

    private final Activity activity;
    private final List<IssueInfo> issues = new ArrayList<>();
    private final TextView headerTv;
    private final TextView playStrategyTv;
    private final TextView sortStrategyTv;
    private final IssueAdapter adapter = new IssueAdapter();
    private AudioListCallback callback;
    /**
     * Compared with equals in the adapter to pick the highlighted row; null highlights none.
     */
    private IssueInfo currentIssue;
    private int playStrategy;
    private int sortStrategy;

    public AudioListPopup(Activity activity, List<IssueInfo> issues) {
        // The popup spans the full width and is 420 dp high, converted to pixels; the true
        // argument makes it focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_audio_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 420), true);
        this.activity = activity;
        this.issues.addAll(issues);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        View view = getContentView();
        headerTv = view.findViewById(R.id.tv_audio_list_header);
        playStrategyTv = view.findViewById(R.id.tv_audio_list_play_strategy);
        sortStrategyTv = view.findViewById(R.id.tv_audio_list_sort_strategy);
        RecyclerView recyclerView = view.findViewById(R.id.rv_audio_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        playStrategyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index goes 0, 1, 2, 0; from 2, (2 + 1) % 3 gives 0. The label changes before
                // the value is saved.
                setPlayStrategy((playStrategy + 1) % PLAY_STRATEGIES.length);
                PrefsUtils.putInt("audioplaystrategy", playStrategy);
            }
        });
        sortStrategyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 - x switches between 0 and 1. When a service exists, the rows are rebuilt from
                // a copy of its resorted playlist; without one, only the label and the saved
                // preference change.
                setSortStrategy(1 - sortStrategy);
                PrefsUtils.putInt("audiosortstrategy", sortStrategy);
                if (AudioServiceManager.getService() != null) {
                    AudioServiceManager.getService().sortPlaylist();
                    setIssues(new ArrayList<>(AudioServiceManager.getService().playlist));
                }
            }
        });
    }

    public void setCallback(AudioListCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces the rows with the contents of list and redraws all of them.
     */
    public void setIssues(List<IssueInfo> list) {
        issues.clear();
        issues.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setCurrentIssue(IssueInfo issue) {
        currentIssue = issue;
        adapter.notifyDataSetChanged();
    }

    public void setShowHeader(boolean show) {
        headerTv.setVisibility(show ? View.VISIBLE : View.GONE);
        // The header text changes only when a current issue exists, so set the current issue
        // before calling this or the old text remains.
        if (currentIssue != null) {
            headerTv.setText(currentIssue.getResourceName());
        }
    }

    public void setPlayStrategy(int strategy) {
        playStrategy = strategy;
        playStrategyTv.setText(PLAY_STRATEGIES[strategy]);
    }

    public void setSortStrategy(int strategy) {
        sortStrategy = strategy;
        sortStrategyTv.setText(SORT_STRATEGIES[strategy]);
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private class IssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_audio_list, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final IssueInfo issue = issues.get(position);
            TextView nameTv = holder.itemView.findViewById(R.id.tv_item_audio_name);
            TextView timeTv = holder.itemView.findViewById(R.id.tv_item_audio_time);
            TextView downloadTv = holder.itemView.findViewById(R.id.tv_item_audio_download);
            nameTv.setText(issue.getIssueName());
            // Only the current issue's name is selected, which the row layout can style.
            nameTv.setSelected(issue.equals(currentIssue));
            timeTv.setText(StringUtils.formatTime(issue.getShow()));
            // FINISH shows as downloaded, NONE as the download action, and every other status
            // (waiting, loading, paused, error) as in progress; the label is clickable only for
            // NONE.
            int status = DownloadManager.getInstance().getStatus(issue);
            downloadTv.setText(status == Progress.FINISH ? "已下载" : status == Progress.NONE ? "下载" : "下载中");
            downloadTv.setEnabled(status == Progress.NONE);
            downloadTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager.getInstance().startDownload(issue);
                    if (activity instanceof AudioActivity) {
                        ((AudioActivity) activity).cacheAudioDataAndHideLoading();
                    }
                    // Only this row is rebound, at the holder's current position, so its label
                    // shows the new status.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPlayIssue(issue);
                    }
                    // The popup closes after the callback runs, or straight away when there is no
                    // callback.
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return issues.size();
        }
    }
}
