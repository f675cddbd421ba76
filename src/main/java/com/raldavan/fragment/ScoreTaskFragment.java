/*
 * Fetches the user's score task groups, reshapes them and shows them as an always-expanded
 * two-level list of tasks with progress and an action button. loadTaskScores requests the list off
 * the main thread and, back on it, drops group 1 when all its tasks are met, sets mShowProgress
 * from group 2, moves unmet tasks to the top and fills mTaskScores. showTaskList then builds a
 * TaskScoreAdapter over that list, which reads mShowProgress while binding rows. Button taps go to
 * handleTaskClick, and reloadData, reached from retry, reload callbacks and activity results,
 * repeats the fetch or falls back to the error view.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.RaldavanUserInfoActivity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.dialog.ReloadListener;
import com.raldavan.event.TaskRefreshEvent;
import com.raldavan.navigation.Navigator;
import com.raldavan.model.TaskScoreModel;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.TaskNavigator;
import com.raldavan.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScoreTaskFragment extends BaseLazyFragment implements ReloadListener {

    private static final String TAG = ScoreTaskFragment.class.getName();
    @BindView(R.id.srl_task_score)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.elv_task_list)
    ExpandableListView mTaskExpandableListView;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.tv_title)
    TextView mTitleTextView;
    /**
     * Groups shown by the adapter; it is only cleared and refilled on a successful non-empty
     * reply, so an empty reply keeps the previous groups on screen.
     */
    private List<TaskScoreModel> mTaskScores = new ArrayList<>();
    /**
     * Set true on each load and false when any group-2 task other than 11 is unfinished. It also
     * decides whether task 11 is drawn as completed.
     */
    private boolean mShowProgress = true;
    private Context mContext;

    @Override
    protected void initData() {
        mContext = getActivity();
        // The swipe gesture is turned off, so the refresh indicator only shows while a load
        // started here is running.
        mSwipeRefreshLayout.setEnabled(false);
        loadTaskScores();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_score_task;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onReload() {
        reloadData();
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected View getCustomView() {
        return mErrorLayout;
    }

    /**
     * 加载积分任务列表
     */
    private void loadTaskScores() {
        mSwipeRefreshLayout.setRefreshing(true);
        // The request runs on the IO scheduler and its callbacks on the main thread, which is what
        // lets onSuccess and onFailure touch views directly.
        addSubscription(RetrofitManager.getService().getTaskScoreList("read/getUserReadDataList",
                AppConfig2.getUserId(),
                AppConfig2.getOrgId(),
                AppConfig2.getOrganizationUserId(),
                4,
                AppConfig2.getUserToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<TaskScoreModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<TaskScoreModel>> model) {
                        // A non-zero code is treated like a failure and leaves the current list
                        // untouched.
                        if (model.code != 0) {
                            showErrorView();
                            return;
                        }
                        List<TaskScoreModel> taskScoreModels = model.data;
                        if (taskScoreModels != null && taskScoreModels.size() > 0) {
                            for (TaskScoreModel item : taskScoreModels) {
                                // Only the first group with id 1 is checked; the break after the
                                // check also ends the loop right after remove, so iteration never
                                // continues over the changed list.
                                if (item.getId() == 1) {
                                    boolean isDone = false;
                                    // isDone ends true only if every task has conditionStatus at
                                    // least its condition; a group with no tasks keeps isDone
                                    // false and is kept.
                                    for (TaskScoreModel.TasksBean task : item.getTasks()) {
                                        if (task.getConditionStatus() < task.getCondition()) {
                                            isDone = false;
                                            break;
                                        }
                                        isDone = true;
                                    }
                                    //分组1的任务如果都完成 移除该分组
                                    if (isDone) {
                                        taskScoreModels.remove(item);
                                    }
                                    break;
                                }
                            }
                            // Reset on each reply so a previous result can't leak in; if no group
                            // has id 2 the flag stays true and the completed screen below is still
                            // opened.
                            mShowProgress = true;
                            for (TaskScoreModel item : taskScoreModels) {
                                //分组2 除任务11外如果有一个未完成就不显示进度
                                if (item.getId() == 2) {
                                    for (TaskScoreModel.TasksBean task : item.getTasks()) {
                                        if (task.getTaskId() != 11) {
                                            // Task 11 is skipped here because its own state is
                                            // drawn from this flag in getChildView.
                                            if (task.getConditionStatus() < task.getCondition()) {
                                                mShowProgress = false;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            //如果分组2的任务全部完成
                            if (mShowProgress) {
                                Navigator.showDailyTasksCompleted(getActivity());
                            }
                            List<TaskScoreModel> newData = new ArrayList<>();
                            // Met tasks keep their server order at the end, while unmet ones are
                            // each inserted at index 0, which reverses their order. Example: A
                            // met, B unmet, C unmet becomes C, B, A.
                            for (TaskScoreModel item : taskScoreModels) {
                                List<TaskScoreModel.TasksBean> tasks = new ArrayList<>();
                                for (TaskScoreModel.TasksBean task : item.getTasks()) {
                                    if (task.getConditionStatus() >= task.getCondition()) {
                                        tasks.add(task);
                                    } else {
                                        //未完成的放在前面
                                        tasks.add(0, task);
                                    }
                                }
                                // The groups' task lists are replaced in place, so mTaskScores
                                // holds the same group objects returned by the reply.
                                item.setTasks(tasks);
                                newData.add(item);
                            }
                            mTaskScores.clear();
                            mTaskScores.addAll(newData);
                        }
                        // Reached also for a null or empty reply, where showTaskList falls back to
                        // the error view if nothing was loaded before.
                        showTaskList();
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // showErrorView hides the whole swipe layout, but the spinner is still
                        // stopped so it isn't running when reloadData makes the layout visible
                        // again.
                        mSwipeRefreshLayout.setRefreshing(false);
                        showErrorView();
                    }
                }));
    }

    private void showTaskList() {
        mSwipeRefreshLayout.setRefreshing(false);
        if (mTaskScores.size() == 0) {
            showErrorView();
            return;
        }
        mTitleTextView.setText(getResources().getString(R.string.app_task_score));
        // A new adapter is built on every load; it holds mTaskScores itself, not a copy.
        TaskScoreAdapter adapter = new TaskScoreAdapter(mTaskScores);
        mTaskExpandableListView.setAdapter(adapter);
        // 设置一个分组的监听器
        mTaskExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the tap, so groups, expanded just below, can't be collapsed
            // by the user.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 表示拦截点击事件,false表示不拦截,所以可以走其他事件
                return true;
            }
        });
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // 默认情况下,二级列表是折叠的,现在让它默认展开
            mTaskExpandableListView.expandGroup(i);
        }
    }

    private void reloadData() {
        // When offline no request is made and the error view is shown right away.
        if (NetworkUtils.isConnected(getActivity())) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(true);
            // Both error views are hidden before loading, undoing showErrorView, so the list is
            // visible while the reply arrives.
            mErrorLayout.setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.GONE);
            loadTaskScores();
        } else {
            showErrorView();
        }
    }

    private void showErrorView() {
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        // getString needs the fragment to be attached, so the retry message and listener are only
        // set up while it is added; the visibility changes above happen either way.
        if (isAdded()) {
            showErrorView(true, getString(R.string.load_data_fail_msg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry tap checks the network itself, showing a short toast instead of
                    // calling reloadData when offline.
                    if (!NetworkUtils.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), "请连接网络后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        reloadData();
                    }
                }
            }, 0);
        }
    }

    @Override
    public void onRetry() {
        reloadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code handleTaskClick uses to open the user data screen. Any other result
        // still triggers the reload below.
        if (requestCode == 10001) {
            //清除缓存
            WebStorage.getInstance().deleteAllData();
        }
        // Runs for every result, so the list is refetched after returning from any screen this
        // fragment opened.
        reloadData();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Sets result code 1 on the host activity before the fragment is torn down.
            getActivity().setResult(1);
        }
        super.onDestroy();
    }

    static class GroupViewHolder {
        TextView titleView;
    }

    static class ChildViewHolder {
        TextView titleView;
        TextView scoreView;
        TextView presentView;
        ProgressBar progressBar;
        TextView actionButton;
    }

    /**
     * Adapter over the groups list. Group and child ids are their positions, and the observer
     * methods do nothing, so the list only changes when showTaskList sets a new adapter.
     */
    private class TaskScoreAdapter implements ExpandableListAdapter {
        /**
         * Reassigned on every getGroupView and getChildView call; each value is only meaningful
         * during the call that set it.
         */
        private ScoreTaskFragment.GroupViewHolder mGroupHolder;
        private ScoreTaskFragment.ChildViewHolder mChildHolder;
        private List<TaskScoreModel> mGroups;

        public TaskScoreAdapter(List<TaskScoreModel> groups) {
            mGroups = groups;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroups.get(groupPosition).getTasks().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        public TaskScoreModel getGroupItem(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        public TaskScoreModel.TasksBean getChildItem(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).getTasks().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // A recycled row already carries its holder in its tag, so views are only looked up
            // when the row is first inflated.
            if (convertView == null) {
                // 取得LayoutInflater并使用其从一个XML布局文件中取得对应的view视图
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_task_group, parent, false);
                mGroupHolder = new ScoreTaskFragment.GroupViewHolder();
                mGroupHolder.titleView = (TextView) convertView.findViewById(R.id.tv_item_group);
                convertView.setTag(mGroupHolder);
            } else {
                // 重复使用的时候，不再加载视图
                mGroupHolder = (ScoreTaskFragment.GroupViewHolder) convertView.getTag();
            }
            mGroupHolder.titleView.setText(getGroupItem(groupPosition).getName());
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_task_child, parent, false);
                mChildHolder = new ScoreTaskFragment.ChildViewHolder();
                mChildHolder.titleView = (TextView) convertView.findViewById(R.id.tv_item_child_title);
                mChildHolder.scoreView = (TextView) convertView.findViewById(R.id.tv_item_child_score);
                mChildHolder.presentView = (TextView) convertView.findViewById(R.id.tv_item_child_present);
                mChildHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_item_child_present);
                mChildHolder.actionButton = (TextView) convertView.findViewById(R.id.bt_task_go);
                convertView.setTag(mChildHolder);
            } else {
                mChildHolder = (ScoreTaskFragment.ChildViewHolder) convertView.getTag();
            }
            final TaskScoreModel.TasksBean task = getChildItem(groupPosition, childPosition);

            int status = task.getConditionStatus();
            int intCondition = task.getCondition();
            mChildHolder.titleView.setText(task.getName());
            // The label ends with a space and two characters, so length minus 3 is the end of the
            // number. Example: score 5 gives "+5 积分" of length 5; the colour covers "+5" (0 to 2)
            // and the size covers "5" (1 to 2).
            String score = "+" + task.getScore() + " 积分";
            SpannableString spantString = new SpannableString(score);
            //前景色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_colorPrimary));
            spantString.setSpan(colorSpan, 0, score.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //字体大小
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.front_size_22));
            spantString.setSpan(sizeSpan, 1, score.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mChildHolder.scoreView.setText(spantString);
            //分组2全部完成时 任务11显示为已完成
            if (mShowProgress && task.getTaskId() == 11) {
                mChildHolder.actionButton.setText("已完成");
                mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_gray4));
                mChildHolder.actionButton.setOnClickListener(null);
                mChildHolder.progressBar.setMax(intCondition);
                mChildHolder.progressBar.setProgress(status);
                mChildHolder.presentView.setText(status + "/" + intCondition);
            } else {
                //以分钟为单位的进度显示
                if (15 == task.getTaskId()) {
                    int maxMinute = intCondition / 60;
                    int readMinute = (int) Math.floor(status / 60);
                    mChildHolder.progressBar.setMax(maxMinute);
                    mChildHolder.progressBar.setProgress(readMinute >= maxMinute ? maxMinute : readMinute);
                    mChildHolder.presentView.setText((readMinute >= maxMinute ? maxMinute : readMinute) + "/" + maxMinute);
                } else {
                    mChildHolder.progressBar.setMax(intCondition);
                    // Progress and text are clamped at the condition, so a status of 7 against a
                    // condition of 5 shows "5/5".
                    mChildHolder.progressBar.setProgress(status >= intCondition ? intCondition : status);
                    mChildHolder.presentView.setText((status >= intCondition ? intCondition : status) + "/" + intCondition);
                }
                // An untouched task is shown full with a claim button when its profile field
                // (avatar for 2, nickname for 3, birthday for 4, mobile for 20) is already filled;
                // otherwise it gets the go-do-it label.
                if (status == 0) {
                    if (2 == task.getTaskId() && !StringUtils.isEmpty(AppConfig2.getAvatar())) {
                        //资料已填写 进度设为100%
                        mChildHolder.progressBar.setMax(intCondition);
                        mChildHolder.progressBar.setProgress(intCondition);
                        mChildHolder.presentView.setText(intCondition + "/" + intCondition);
                        mChildHolder.actionButton.setText("领取积分");
                        mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_blue));
                    } else if (3 == task.getTaskId() && !StringUtils.isEmpty(AppConfig2.getNickname())) {
                        //资料已填写 进度设为100%
                        mChildHolder.progressBar.setMax(intCondition);
                        mChildHolder.progressBar.setProgress(intCondition);
                        mChildHolder.presentView.setText(intCondition + "/" + intCondition);
                        mChildHolder.actionButton.setText("领取积分");
                        mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_blue));
                    } else if (4 == task.getTaskId() && !StringUtils.isEmpty(AppConfig2.getBirthday())) {
                        //资料已填写 进度设为100%
                        mChildHolder.progressBar.setMax(intCondition);
                        mChildHolder.progressBar.setProgress(intCondition);
                        mChildHolder.presentView.setText(intCondition + "/" + intCondition);
                        mChildHolder.actionButton.setText("领取积分");
                        mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_blue));
                    } else if (20 == task.getTaskId() && !StringUtils.isEmpty(AppConfig2.getMobile())) {
                        //资料已填写 进度设为100%
                        mChildHolder.progressBar.setMax(intCondition);
                        mChildHolder.progressBar.setProgress(intCondition);
                        mChildHolder.presentView.setText(intCondition + "/" + intCondition);
                        mChildHolder.actionButton.setText("领取积分");
                        mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_blue));
                    } else {
                        mChildHolder.actionButton.setText("去完成");
                        mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_red));
                    }
                    // The click is routed through handleTaskClick. For those profile tasks, it
                    // either claims the points or opens the user data screen.
                    mChildHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleTaskClick(task);
                        }
                    });
                } else if (status >= intCondition) {
                    // Task 19 shows the completed label with the red background and stays
                    // clickable; all other met tasks are grey and have their listener cleared,
                    // which also matters because rows are recycled.
                    if (19 == task.getTaskId()) {
                        mChildHolder.actionButton.setText("已完成");
                        mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_red));
                        mChildHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleTaskClick(task);
                            }
                        });
                    } else {
                        mChildHolder.actionButton.setText("已完成");
                        mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_gray4));
                        mChildHolder.actionButton.setOnClickListener(null);
                    }
                } else if (status < intCondition) {
                    mChildHolder.actionButton.setText("进行中");
                    mChildHolder.actionButton.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_green));
                    mChildHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleTaskClick(task);
                        }
                    });
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    }

    /**
     * Acts on the task id. For 2, 3, 4 and 20 the points are claimed when the matching profile
     * field is filled; otherwise, only when loginType is 1, the user info screen opens with
     * request code 10001 and the task stored under "child", and with any other login type nothing
     * happens.
     */
    private void handleTaskClick(TaskScoreModel.TasksBean bean) {
        switch (bean.getTaskId()) {
            case 2:
                if (!StringUtils.isEmpty(AppConfig2.getAvatar())) {
                    Navigator.claimTaskScore(bean, this);
                } else {
                    if (AppConfig2.loginType == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("child", bean);
                        openActivityForResult(RaldavanUserInfoActivity.class, 10001, bundle);
                    }
                }
                break;
            case 3:
                if (!StringUtils.isEmpty(AppConfig2.getNickname())) {
                    Navigator.claimTaskScore(bean, this);
                } else {
                    if (AppConfig2.loginType == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("child", bean);
                        openActivityForResult(RaldavanUserInfoActivity.class, 10001, bundle);
                    }
                }
                break;
            case 4:
                if (!StringUtils.isEmpty(AppConfig2.getBirthday())) {
                    Navigator.claimTaskScore(bean, this);
                } else {
                    if (AppConfig2.loginType == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("child", bean);
                        openActivityForResult(RaldavanUserInfoActivity.class, 10001, bundle);
                    }
                }
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
                // The sticky event stays posted on the default EventBus, so a subscriber that
                // registers after HomeActivity starts still receives it.
                openActivity(HomeActivity.class);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new TaskRefreshEvent(1));
                break;
            case 18:
            case 19:
                new TaskNavigator().open(getActivity());
                break;
            case 20:
                if (!StringUtils.isEmpty(AppConfig2.getMobile())) {
                    Navigator.claimTaskScore(bean, this);
                } else {
                    if (AppConfig2.loginType == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("child", bean);
                        openActivityForResult(RaldavanUserInfoActivity.class, 10001, bundle);
                    }
                }
                break;
            // Ids not listed, such as 1, 8 and 13, do nothing on tap.
            default:
                break;
        }
    }
}
