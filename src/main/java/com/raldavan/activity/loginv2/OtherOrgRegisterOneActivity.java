/*
 * Lets the user pick a third-party organisation by name before opening the second registration
 * screen. initView sets the title, starts an asynchronous fetch that fills allOtherOrgs, and
 * attaches the listeners. Each edit of the name field filters allOtherOrgs by substring into
 * matchedOtherOrgs, the same list the popup's adapter displays, so refreshing the adapter redraws
 * the suggestions. Tapping a suggestion fills the field while ignoreTextChange skips one refilter.
 * The next button looks for an exact, case-insensitive name match and passes it on under
 * "select_otherorg"; a failed or empty load shows a dialog whose buttons both close the activity.
 */
package com.raldavan.activity.loginv2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.model.OtherOrgModel;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.DensityUtils;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class OtherOrgRegisterOneActivity extends BaseNavActivity {

    @BindView(R.id.ll_otherorg_name)
    LinearLayout mOtherOrgNameLl;
    @BindView(R.id.met_otherorg_name)
    MyEditText mOtherOrgNameEt;
    @BindView(R.id.btn_otherorg_next)
    ActionProcessButton mNextBtn;

    /**
     * 所有第三方机构
     */
    private final List<OtherOrgModel> allOtherOrgs = new ArrayList<>();
    /**
     * The same list object is handed to SuggestionAdapter, so it is cleared and refilled in place,
     * never replaced.
     */
    private final List<OtherOrgModel> matchedOtherOrgs = new ArrayList<>();
    /**
     * Created lazily by the first showSuggestions call and null until then, which is why
     * filterOtherOrgs checks it before dismissing.
     */
    private PopupWindow suggestionPopup;
    private RecyclerView suggestionList;
    private LinearLayoutManager suggestionLayoutManager;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Set true by a suggestion tap just before setText, so the text change that setText causes
     * skips filtering once and clears the flag.
     */
    private boolean ignoreTextChange;

    private OtherOrgModel selectedOrg;
    private String orgName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loginv2_other_org;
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
        setupTitle();
        // The fetch is asynchronous and bindListeners runs right away, so text typed before the
        // response arrives meets an empty allOtherOrgs and filterOtherOrgs returns early.
        loadOtherOrgs();
        bindListeners();
    }

    /**
     * 获取所有的第三方机构
     */
    private void loadOtherOrgs() {
        showLoading();
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the callbacks can touch views and the lists directly.
        addSubscription(RetrofitManager.getService().getAllOtherOrg("org/thirdPartyList", "4").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<OtherOrgModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<OtherOrgModel>> response) {
                        hideLoading();
                        // A response flagged as successful still counts as a failure when its data
                        // is null or has zero entries.
                        if (response.isSuccess() && response.data != null && response.data.size() != 0) {
                            // Clearing first makes a repeated load replace the list rather than
                            // append duplicates.
                            allOtherOrgs.clear();
                            allOtherOrgs.addAll(response.data);
                            return;
                        }

                        showLoadFailedDialog();
                    }

                    @Override
                    protected void onFailure(String msg) {
                        hideLoading();
                        showLoadFailedDialog();
                    }
                }));
    }

    /**
     * 显示获取第三方机构失败的提示框
     */
    private void showLoadFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Declared final so the two anonymous click listeners below can capture it.
        final AlertDialog dialog;

        View layout = View.inflate(this, R.layout.dialog_no_login_has_closeimg, null);
        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_dialog_close);
        TextView tvContent = (TextView) layout.findViewById(R.id.tv_dialog_content);
        Button btHave = (Button) layout.findViewById(R.id.btn_dialog_confirm);
        tvContent.setText("\u83b7\u53d6\u7b2c\u4e09\u65b9\u673a\u6784\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5\uff01");
        builder.setView(layout);
        // Back presses and outside touches don't close it, so the only way out is one of the two
        // buttons, and both finish the activity.
        builder.setCancelable(false);
        dialog = builder.create();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        btHave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // A fully transparent window background leaves only the inflated layout's own drawing
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.show();
    }

    private void bindListeners() {
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRegisterSecond();
            }
        });

        mOtherOrgNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 从下拉建议中选中时设置的文本不再触发过滤
                if (ignoreTextChange) {
                    // The flag is true here, so negating it sets it back to false, and only the
                    // one change caused by the suggestion's setText is skipped.
                    ignoreTextChange = !ignoreTextChange;
                    return;
                }

                filterOtherOrgs();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 校验输入的机构名称并进入下一步注册
     */
    private void goToRegisterSecond() {
        // Surrounding spaces are trimmed before the match, e.g. "  abc " becomes "abc" and,
        // compared ignoring case, matches an organisation named "ABC".
        orgName = mOtherOrgNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(orgName)) {
            // Empty input stops here with a toast, before any lookup.
            ToastUtils.makeText(this, "", 0)
                    .show();
            return;
        }

        // Reset so an earlier match can't be reused when the new name matches nothing.
        selectedOrg = null;
        // If several organisations share a name, the first in list order wins.
        for (OtherOrgModel org : allOtherOrgs) {
            if (org.getInstanceName().equalsIgnoreCase(orgName)) {
                selectedOrg = org;
                break;
            }
        }

        if (selectedOrg != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("select_otherorg", selectedOrg);
            openActivity(OtherOrgRegisterSecActivity.class, bundle);
        } else {
            ToastUtils.makeText(this, "", 0)
                    .show();
        }

    }

    private void filterOtherOrgs() {
        String typed = mOtherOrgNameEt.getText().toString().trim();
        // Clearing the field hides any open suggestions; the popup may not exist yet.
        if (TextUtils.isEmpty(typed)) {
            if (suggestionPopup != null) {
                suggestionPopup.dismiss();
            }
            return;
        }

        // With no organisations loaded, matchedOtherOrgs keeps its previous contents and no popup
        // is shown.
        if (allOtherOrgs.size() == 0) return;

        matchedOtherOrgs.clear();
        for (OtherOrgModel org : allOtherOrgs) {
            // Unlike the check in goToRegisterSecond, this is a case-sensitive substring test, so
            // "bank" does not match "Bank A". With zero matches the popup is still shown, with an
            // empty list.
            if (org.getInstanceName().contains(typed)) {
                matchedOtherOrgs.add(org);
            }
        }

        showSuggestions();
    }

    /**
     * 显示下拉建议框
     */
    private void showSuggestions() {
        // Built once, and later calls only refresh the list; on later calls the views created here
        // are reused.
        if (suggestionPopup == null) {
            View contentView = View.inflate(this, R.layout.popupwindow_otherorg, null);
            contentView.measure(0, 0);
            suggestionList = (RecyclerView) contentView.findViewById(R.id.ry_otherorgs);

            // 宽度为屏幕宽度减去56dp，高度为150dp
            int width = DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 56.0F);
            suggestionPopup = new PopupWindow(contentView,
                    width, DensityUtils.dp2px(this, 150.0F));
            suggestionPopup.setTouchable(true);
            // Touches outside don't dismiss it. It closes when the field is cleared or a
            // suggestion is tapped.
            suggestionPopup.setOutsideTouchable(false);

            suggestionLayoutManager = new LinearLayoutManager(this);
            suggestionList.setLayoutManager(suggestionLayoutManager);
            // The adapter shares matchedOtherOrgs, so refilling that list and calling
            // notifyDataSetChanged is enough to update the rows.
            suggestionAdapter = new SuggestionAdapter(this, matchedOtherOrgs);
            suggestionList.setAdapter(suggestionAdapter);

            suggestionList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }

        // Both branches refresh the rows; only a hidden popup is also anchored below the name row.
        if (suggestionPopup.isShowing()) {
            suggestionAdapter.notifyDataSetChanged();
        } else {
            suggestionAdapter.notifyDataSetChanged();
            suggestionPopup.showAsDropDown(mOtherOrgNameLl);
        }
    }

    private void setupTitle() {
        setNavTitle("");
    }

    /**
     * Declared as an inner class so the click handler can reach the activity's field, flag and
     * popup.
     */
    private class SuggestionAdapter extends SuperAdapter<OtherOrgModel> {

        public SuggestionAdapter(Context context, List<OtherOrgModel> models) {
            super(context, models, R.layout.item_otherorg);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final OtherOrgModel org) {
            TextView tvOrgName = (TextView) holder.findViewById(R.id.tv_item_otherorg_name);
            tvOrgName.setText(org.getInstanceName());
            tvOrgName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag must be set before setText, because setText notifies the
                    // TextWatcher synchronously.
                    ignoreTextChange = true;
                    mOtherOrgNameEt.setText(org.getInstanceName());
                    // Moves the cursor to the end of the filled-in name.
                    mOtherOrgNameEt.setSelection(org.getInstanceName().length());
                    suggestionPopup.dismiss();
                }
            });
        }
    }

}
