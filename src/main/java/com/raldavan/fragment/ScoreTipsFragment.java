/*
 * Shows the score rules for each task group as one block of text per group, taken from a per-user
 * cache or else from the server. loadTaskScores-style fetching happens in loadTips: a non-empty
 * cached JSON string is parsed into mTaskGroups and drawn without any request; otherwise the
 * groups are requested, drawn, and written back to the cache on a background thread. showTips
 * builds a TextView per group with a bold heading and numbered task intros and appends it to
 * mContentLayout.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;


import cn.com.teldadex.R;

import com.google.gson.reflect.TypeToken;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.TaskGroup;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScoreTipsFragment extends BaseFragment {
    @BindView(R.id.srl_task_score_tips)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.ll_content)
    LinearLayout mContentLayout;
    /**
     * Groups drawn by showTips; only replaced when a non-empty list is read from cache or server.
     */
    private List<TaskGroup> mTaskGroups = new ArrayList<>();

    @Override
    protected void initData() {
        // The swipe gesture is disabled, so the indicator only shows while the network request
        // runs.
        mSwipeRefreshLayout.setEnabled(false);
        loadTips();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_score_tips;
    }

    @Override
    protected void setupViews() {

    }

    public void onReload() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected View getCustomView() {
        return null;
    }

    /**
     * 载入任务积分说明
     */
    private void loadTips() {
        // 判断缓存是不是有内容，如果有加载缓存内容
        final String cacheKey = "task_score_tips_{OrganizationUserId}".replace("{OrganizationUserId}", AppConfig2.getOrganizationUserId() + "");
        String cacheJson = CacheManager.get(getActivity()).getAsString(cacheKey);
        // A non-empty cached string skips the network even when it parses to nothing, in which
        // case showTips finds no groups and draws nothing.
        if (!TextUtils.isEmpty(cacheJson)) {
            List<TaskGroup> cacheTaskGroups = (List<TaskGroup>) JsonUtils.fromJson(cacheJson, new TypeToken<List<TaskGroup>>() {
            }.getType());
            if (cacheTaskGroups != null && cacheTaskGroups.size() > 0) {
                mTaskGroups.clear();
                mTaskGroups.addAll(cacheTaskGroups);
            }
            showTips();
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            addSubscription(RetrofitManager.getService().getTaskScoreTip("read/readDataTasks",
                    AppConfig2.getOrgId(),
                    AppConfig2.getInstanceId(),
                    AppConfig2.getUserToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<Response<List<TaskGroup>>>() {
                        @Override
                        protected void onSuccess(Response<List<TaskGroup>> model) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (model.code == 0) {
                                final List<TaskGroup> taskGroups = model.data;
                                if (taskGroups != null && taskGroups.size() > 0) {
                                    mTaskGroups.clear();
                                    mTaskGroups.addAll(taskGroups);
                                    // The activity is captured before the thread starts so the
                                    // write doesn't call getActivity off the main thread.
                                    final Context cacheContext = getActivity();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //更新缓存内容
                                            CacheManager.get(cacheContext).put(cacheKey, JsonUtils.toJson(taskGroups), 86400);
                                        }
                                    }).start();
                                }
                                // Called for any zero code, even an empty list, in which case
                                // showTips returns at once.
                                showTips();
                            }
                        }

                        @Override
                        protected void onFailure(String msg) {
                            // Failures only stop the spinner; nothing is shown in place of the
                            // tips.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }));
        }
    }

    private void showTips() {
        if (mTaskGroups.size() == 0) {
            return;
        }
        // Each call appends new views to mContentLayout without removing old ones, and groups with
        // no tasks are skipped.
        for (TaskGroup group : mTaskGroups) {
            StringBuilder content = new StringBuilder();
            if (group.getTasks() == null || group.getTasks().size() == 0) {
                continue;
            }
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            /* 第一个参数 float add
            * 第二个参数 float mult 都是设置行间距的
            * */
            textView.setLineSpacing(0, 1.5f);
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColor(R.color.black));
            // Lines are the group heading and intro, then one numbered line per task starting at
            // 1, then a blank line.
            content.append(group.getTypeName()).append("：").append(group.getTypeIntro()).append("\r\n");
            for (int i = 0; i < group.getTasks().size(); i++) {
                TaskGroup.TaskBean bean = group.getTasks().get(i);
                content.append((i + 1)).append("、").append(bean.getTaskIntro()).append("\r\n");
            }
            content.append("\r\n");
            SpannableString spantString = new SpannableString(content.toString());
            StyleSpan span1 = new StyleSpan(Typeface.BOLD);
            // The bold span runs over the type name plus the one-character colon after it.
            // Example: a four-character name is bold from 0 to 5.
            spantString.setSpan(span1, 0, group.getTypeName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spantString);
            mContentLayout.addView(textView);
        }
    }
}
