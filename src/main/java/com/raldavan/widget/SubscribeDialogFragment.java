/*
 * Shows a dialog of issue covers in a scrolling grid, each with a checkbox, plus previous-page and
 * next-page buttons, a close button and a confirm button whose label shows a count. newInstance
 * puts the issue list and a key into the arguments, and onCreate reads them back. onCreateDialog
 * then builds the view, the grid and the click handlers. Checked state lives on each IssueInfo,
 * with 0 meaning checked; tapping a card flips it and recounts for the button label. Close and
 * confirm are forwarded to the parent fragment, which must implement SubscribeListener, and item
 * sizes are recomputed when the configuration changes.
 */
package com.raldavan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.GlideUtils;
import cn.com.teldadex.R;

import com.raldavan.api.UrlFactory;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.ViewUtils;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅弹框：以网格展示期刊列表，可勾选后一键订阅
 */
public class SubscribeDialogFragment extends DialogFragment {
    /**
     * The key supplied to newInstance; it is passed unchanged to onSubscribe.
     */
    private String issueKey;

    /**
     * Implemented by the parent fragment; both the close and confirm buttons cast
     * getParentFragment() to this type.
     */
    public interface SubscribeListener {
        void onSubscribe(String key);

        void onCloseRequested();
    }


    RecyclerView recyclerView;
    /**
     * Public, and relabelled from IssueAdapter whenever a card is tapped.
     */
    public Button confirmButton;

    GridLayoutManager layoutManager;

    /**
     * Replaced in onCreate by the list from the arguments; it stays empty only when there are no
     * arguments.
     */
    private ArrayList<IssueInfo> issues = new ArrayList<>();

    /**
     * Column count and cover size in pixels, set by computeItemSize and read by onBind, so they
     * must be computed before the adapter binds items.
     */
    int spanCount;
    float itemWidth;
    float itemHeight;

    IssueAdapter adapter;

    /**
     * The list must not be null, because onCreateDialog reads its size for the button label.
     */
    public static SubscribeDialogFragment newInstance(ArrayList<IssueInfo> modelArray, String key) {
        SubscribeDialogFragment f = new SubscribeDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("issueslist", modelArray);
        args.putString("key", key);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            issues = args.getParcelableArrayList("issueslist");
            issueKey = args.getString("key");
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs here because the dialog's window exists by onStart. It stretches the dialog to the
        // full display width, while the height follows the content.
        updateWindowWidth();
    }

    /**
     * 修改弹框宽度
     */
    private void updateWindowWidth() {
        Window window = getDialog().getWindow();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        window.setLayout(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, the column count, item size and layout manager are rebuilt
        // and every item is rebound, so each cover picks up the new itemWidth and itemHeight.
        updateWindowWidth();

        computeItemSize();
        setupLayoutManager();
        // adapter is still null if no dialog has been built yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void computeItemSize() {
        int orientation = getResources().getConfiguration().orientation;
        // Landscape shows 5 columns; every other orientation shows 4.
        spanCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4;

        // With 4 columns the width from AppContext is used, and with 5 the height; 78dp is taken
        // off either way.
        int total = (spanCount == 4?AppContext.getScreenWidth(getActivity()):AppContext.getScreenHeight(getActivity())) - DensityUtils.dpToPx(getActivity(), 78.0F);
        // The division is on ints, so the fraction is dropped before the float is stored, and 20
        // px are kept for each gap between columns. For example, a total of 1002 with 4 columns
        // gives (1002 - 60) / 4 = 235. itemHeight then becomes 324.3, drawn as 324 after the int
        // cast in onBind.
        itemWidth = (total - (spanCount - 1) * 20) / spanCount;
        itemHeight = itemWidth * 1.38f; // 封面高度为宽度的1.38倍
    }


    private void setupLayoutManager() {
        // A new manager is made on each call. The page buttons read the layoutManager field when
        // clicked, so they always query the current one. recyclerView must already be set, which
        // happens in onCreateDialog.
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog exists here because DialogFragment builds it with onCreateDialog before
        // asking for the view. The super call returns no view, so the content stays the layout
        // given to the AlertDialog builder, drawn over a clear background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = View.inflate(getActivity(), R.layout.popupwindow_subscribe, null);

        LinearLayout contentContainer = (LinearLayout) layout.findViewById(R.id.ll_pupupwindow_content_container);

        // The content box is the screen size less 50dp across and less 230dp down. It is centred
        // horizontally, and these params need its parent in popupwindow_subscribe to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                AppContext.getScreenWidth(getActivity()) - DensityUtils.dpToPx(getActivity(), 50.0F),
                AppContext.getScreenHeight(getActivity()) - DensityUtils.dpToPx(getActivity(), 230.0F));
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentContainer.setLayoutParams(params1);

        recyclerView = (RecyclerView) layout.findViewById(R.id.rv_subscribe);
        TextView last = (TextView) layout.findViewById(R.id.tv_subscribe_last);
        TextView next = (TextView) layout.findViewById(R.id.tv_subscribe_next);
        confirmButton = (Button) layout.findViewById(R.id.btn_subscribe_confirm);
        // The first label counts every issue in the list; after a card tap it counts only the
        // issues whose isChecked is 0.
        confirmButton.setText("一键订阅(" + issues.size() + ")");
        // A styling failure is only printed, and the button keeps its default look.
        try {
            ViewUtils.applyButtonStyle(confirmButton, DensityUtils.dpToPx(AppContext.context, 23.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Item size must be known before the adapter is created, since onBind reads itemWidth and
        // itemHeight.
        computeItemSize();
        setupLayoutManager();

        recyclerView.setLayoutManager(layoutManager);

        // The cast on the next line relies on RecyclerView's default item animator being a
        // SimpleItemAnimator.
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false); //取消条目更新动画

        adapter = new IssueAdapter(getActivity(), this.issues);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.log("newState=" + newState);
                // Image requests are paused while the list is dragged or flung and resumed once it
                // comes to rest, so covers start loading only after the list stops.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    GlideUtils.with2(SubscribeDialogFragment.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    GlideUtils.with2(SubscribeDialogFragment.this).resumeRequests();
                }
            }
        });

        ImageView closeButton = (ImageView) layout.findViewById(R.id.iv_subscribe_close);
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();//可见的第一个item
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();//可见最后一个item
                int totalItemCount = recyclerView.getAdapter().getItemCount();//recyclerView设置好Adapter后的条目总数
                // Reaching the first row counts as the top even when that row is only partly
                // shown; the list snaps to position 0 and a toast says there is no more. Otherwise
                // the list scrolls up by one full list height, which is one page. With an empty
                // list the position is NO_POSITION (-1), so the else branch runs and there is
                // nothing to scroll.
                if (firstVisibleItemPosition == 0) {
                    recyclerView.smoothScrollToPosition(0);
                    Toast.makeText(getActivity(), "没有更多", Toast.LENGTH_SHORT).show();
                } else {
                    recyclerView.smoothScrollBy(0, -recyclerView.getHeight());
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();//可见最后一个item

                // The last item being visible counts as the end. For an empty list both sides are
                // -1, so this branch runs; the guard below skips the scroll to -1, while the toast
                // still shows.
                if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    if (lastVisibleItemPosition >= 0) {
                        recyclerView.smoothScrollToPosition(lastVisibleItemPosition);
                    }
                    Toast.makeText(getActivity(), "没有更多", Toast.LENGTH_SHORT).show();
                } else {//没有到底儿
                    // Scrolls down by one full list height, the mirror of the previous-page
                    // button.
                    recyclerView.smoothScrollBy(0, recyclerView.getHeight());
                }
            }
        });

        // Close casts the parent fragment without a null check, so the dialog must be hosted by a
        // parent fragment that implements SubscribeListener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SubscribeListener) getParentFragment()).onCloseRequested();
            }
        });
        // Only issueKey is passed on; the choices themselves are the isChecked values on the
        // IssueInfo objects in issues.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((SubscribeListener) getParentFragment()).onSubscribe(issueKey);
                }
            }
        });
        builder.setView(layout);

        return builder.create();
    }

    /**
     * Binds one card per IssueInfo, sizing it from itemWidth and itemHeight and mirroring
     * isChecked onto the checkbox.
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {

        private Context context;

        IssueAdapter(Context context, List<IssueInfo> data) {
            super(context, data, R.layout.item_issue_subscribe_bookan);
            this.context = context;
        }

        @Override
        public void onBind(SuperViewHolder helper, int position, int layoutId, IssueInfo item) {
            TextView year = (TextView) helper.findViewById(R.id.item_year_context);
            year.setText(item.getResourceName());
            // Caps the name's width at the cover width, so the text cannot widen the column.
            year.setMaxWidth((int) itemWidth);

            TextView issuename = (TextView) helper.findViewById(R.id.item_year_issuename);
            issuename.setMaxWidth((int) itemWidth);
            AppCompatCheckBox check = (AppCompatCheckBox) helper.findViewById(R.id.item_subscribe_cb);
            try {
                new ViewUtils.ShapeBuilder(check, AppConfig2.getThemeColor()).build().apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isChecked uses 0 for checked and any other value for unchecked.
            if (item.getIsChecked() == 0) {
                check.setChecked(true);
            } else {
                check.setChecked(false);
            }

            // Types 1 and 2 show the issue name. Other types hide it with INVISIBLE, which keeps
            // its space in the card.
            if (item.getResourceType() == 1 || item.getResourceType() == 2) {
                helper.setVisibility(R.id.item_year_issuename, View.VISIBLE);
                issuename.setText(item.getIssueName());
            } else {
                helper.setVisibility(R.id.item_year_issuename, View.INVISIBLE);
            }

            ImageView imageView = (ImageView) helper.findViewById(R.id.item_year_cover);
            // These RelativeLayout params set the cover to the computed size, and they require the
            // cover's parent in the item layout to be a RelativeLayout.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight));

            String url = UrlFactory.getPageUrl(item);
            ImageLoader.getInstance().load(getActivity(), imageView, url, R.drawable.temp, R.drawable.temp, 0);
            // A new listener is set on every bind, so the captured check and item always belong to
            // the position that this reused holder now shows.
            helper.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    check.setChecked(!check.isChecked());

                    // Writing the state back to the item keeps it across rebinding, since onBind
                    // restores the checkbox from isChecked.
                    item.setIsChecked(check.isChecked() ? 0 : 1);

                    // 统计已勾选的数量
                    int releaseSize = 0;
                    // The count is taken over the whole data set, not only the visible cards. For
                    // example, with issues at 0, 1 and 0, tapping the second card sets it to 0,
                    // and the label then reads 3.
                    for (IssueInfo issue : getData()) {
                        if (issue.getIsChecked() == 0) {
                            releaseSize++;
                        }
                    }
                    confirmButton.setText("一键订阅(" + releaseSize + ")");
                }
            });
        }
    }
}
