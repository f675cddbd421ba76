/*
 * Shows a super-VIP package's name and price and passes the purchase on to the order-check screen.
 * onCreate builds the whole screen itself and reads three intent extras: the package model, the
 * pay channel and an int array of magazine ids. onClick forwards them unchanged under the same
 * keys, and the base-class initData and initView hooks are left empty. Analytics page timing runs
 * from onResume to onPause under the simple class name.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.model.BuypackageItemModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 超级会员界面
 */
public final class RaldavanSuperVipActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_supervip;
    }

    @Override
    protected void initData(Bundle extras) {
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    private LinearLayout titleBar;
    private LinearLayout buyContainer;
    private TextView priceText;
    private TextView settleAccountsText;
    /**
     * Set from the 'payindex' extra in onCreate; the price line reads it directly, so the
     * launching intent must carry this parcelable.
     */
    private BuypackageItemModel payItem = null;
    /**
     * Keeps 1 when the 'paychannel' extra is absent.
     */
    private int payChannel = 1;
    private int[] magazineIds = null;
    private static final String pageName = RaldavanSuperVipActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_supervip);
        this.titleBar = ((LinearLayout) findViewById(R.id.supervip_title));
        titleBar.findViewById(R.id.base_btn_back).setOnClickListener(this);
        ((TextView)titleBar.findViewById(R.id.base_tv_title)).setText(getString(R.string.supervip));
        buyContainer = (LinearLayout) findViewById(R.id.supervip_buy_container);
        priceText = (TextView) buyContainer.findViewById(R.id.supervip_pacakge_price);
        settleAccountsText = (TextView) buyContainer.findViewById(R.id.supervip_settle_accounts);
        findViewById(R.id.supervip_settle_accounts_container).setOnClickListener(this);
        this.payItem = ((BuypackageItemModel) getIntent().getParcelableExtra("payindex"));
        this.payChannel = getIntent().getIntExtra("paychannel", 1);
        this.magazineIds = getIntent().getIntArrayExtra("magazineidList");
        // fee_cny is divided by 10000.0 before display, so a fee_cny of 125000 shows as "12.5" in
        // the formatted line next to the package name.
        priceText.setText(String.format(getString(R.string.trolly_pacakge_price), new Object[]{payItem.name, String.valueOf(payItem.fee_cny / 10000.0D)}));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish() so the right-hand slide pair replaces the default transition for
        // this closing.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        AppConfig.actionFlag = 128;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
        case R.id.base_btn_back:
            onBackPressed();
            break;
        case R.id.supervip_settle_accounts_container:
            // Extras go out under the same keys they arrived with, so the order screen reads them
            // the same way this one did.
            Intent activity = new Intent(this, RaldavanCheckOrderActivity.class);
            activity.putExtra("payindex", payItem);
            activity.putExtra("paychannel", payChannel);
            activity.putExtra("magazineidList", magazineIds);
            startActivity(activity);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        }
       
    }
}
