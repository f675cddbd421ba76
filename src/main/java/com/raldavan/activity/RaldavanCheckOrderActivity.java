/*
 * Shows a package chosen elsewhere (price and type from the intent), then on confirm posts an
 * order to the purchase server and pays the accepted order through Alipay. Server answers come
 * back through the callbacks registered on the shared HttpRequestManager in initData and are
 * turned into Messages, so MessageHandler handles them on the main thread. AlipayRunnable runs the
 * blocking Alipay call on a worker thread and posts the outcome back, where confirmPayment reports
 * it to the server. A confirmed payment triggers a user-role request whose answer shows the done
 * dialog; other confirmation codes open a repay or re-check dialog. The orderPending flag keeps a
 * second order from starting while one is in flight.
 */
package com.raldavan.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.AlipayUtil;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.app.AppConfig;
import com.raldavan.base.BaseActivity;
import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.ConfirmItemModel;
import com.raldavan.model.OrderItemModel;
import com.raldavan.model.UserRoleModel;
import com.raldavan.utils.Logger;
import com.raldavan.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaldavanCheckOrderActivity extends BaseActivity implements
		View.OnClickListener, ApiCallbacks.OrderCallback,
		ApiCallbacks.ConfirmCallback, ApiCallbacks.UserRoleCallback {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_checkorder;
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

	/**
	 * Serves as the log prefix and as the page name given to the analytics start and end calls.
	 */
	static final String TAG = RaldavanCheckOrderActivity.class.getName();
	OrderItemModel orderItem = new OrderItemModel();
	BuypackageItemModel buyPackage = new BuypackageItemModel();
	/**
	 * Defaults to 1 until initData reads the "paychannel" extra, whose fallback is also 1; it is
	 * sent with both the order and the confirmation.
	 */
	private int payChannel = 1;
	private String orderNo = "";
	/**
	 * Set before createOrder and cleared when the order answer (message 4) arrives or the JSON
	 * cannot be built, so a second tap sends no second order meanwhile.
	 */
	private boolean orderPending = false;
	/**
	 * May be null when the intent carries no "magazineidList"; createOrder then sends an empty
	 * array.
	 */
	int[] magazineIds;
	RelativeLayout idContainer = null, dateContainer = null;
	LinearLayout checkContainer = null, returnContainer = null;
	PayFailedDialog payFailedDialog = null;
	CheckPayFailedDialog checkPayFailedDialog = null;
	LoadingDialog loadingDialog = null;
	/**
	 * Built at field initialization, so it exists before any callback can post to it.
	 */
	Handler handler = new MessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkorder);
		// initViews wires the click listeners; initData then fills the price and type views and
		// registers the server callbacks.
		initViews();
		initData();
		// Reports the app start to the Umeng push agent on each creation of this screen.
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, including those started from the dialogs' buttons.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.checkorder_payinfo_ok_container:
			// Ignores taps while an order request is still waiting for its answer.
			if (!orderPending) {
				orderPending = true;
				createOrder();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still open on this activity's window as the screen goes away.
		if (payFailedDialog != null) {
			payFailedDialog.dismiss();
			payFailedDialog = null;
		}
		if (checkPayFailedDialog != null) {
			checkPayFailedDialog.dismiss();
			checkPayFailedDialog = null;
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Shown when the server confirmation returns 0; "repay" pays the same order again and "cancel"
	 * closes the screen.
	 */
	class PayFailedDialog extends Dialog {

		public PayFailedDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_dialog_defineself);
			// Touching outside does not close it, so the user has to choose one of the two
			// buttons.
			setCanceledOnTouchOutside(false);
			Button okBtn = (Button) findViewById(R.id.clear_cache_dialog_confirm), cancelBtn = (Button) findViewById(R.id.clear_cache_dialog_cancel);
			TextView tvMsg = (TextView) findViewById(R.id.clear_cache_dialog_notice);
			((TextView) findViewById(R.id.clear_cache_dialog_title))
					.setText(getString(R.string.order_pay_failed));
			tvMsg.setText(getString(R.string.order_pay_failed_info));
			okBtn.setText(getString(R.string.order_pay_repay));
			cancelBtn.setText(getString(R.string.order_pay_cancel));

			okBtn.setOnClickListener(new RepayClickListener(this));
			cancelBtn.setOnClickListener(new CancelClickListener(this));
		}
	}

	/**
	 * Shown for confirmation codes other than 0 and 1, such as -1; "repay" re-sends the
	 * confirmation instead of paying again.
	 */
	class CheckPayFailedDialog extends Dialog {
		public CheckPayFailedDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_dialog_defineself);
			setCanceledOnTouchOutside(false);
			Button okBtn = (Button) findViewById(R.id.clear_cache_dialog_confirm), cancelBtn = (Button) findViewById(R.id.clear_cache_dialog_cancel);
			TextView tvMsg = (TextView) findViewById(R.id.clear_cache_dialog_notice);
			((TextView) findViewById(R.id.clear_cache_dialog_title))
					.setText(getString(R.string.order_pay_failed));
			tvMsg.setText(getString(R.string.order_checkpay_failed_info));
			okBtn.setText(getString(R.string.order_pay_repay));
			cancelBtn.setText(getString(R.string.order_pay_cancel));
			okBtn.setOnClickListener(new CheckRepayClickListener(this));
			cancelBtn.setOnClickListener(new CheckCancelClickListener(this));
		}
	}

	/**
	 * Shown once the user role refresh returns 1; its single button closes the screen.
	 */
	class ConfirmPayDialog extends Dialog {
		public ConfirmPayDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_dialog_no_update);
			((TextView) findViewById(R.id.item_dialog_noupdate_title))
					.setText(getString(R.string.order_pay_confirm_title));
			((TextView) findViewById(R.id.item_dialog_noupdate_notice))
					.setText(getString(R.string.order_pay_confirm_context));
			setCanceledOnTouchOutside(false);
			findViewById(R.id.item_dialog_noupdate_cancle)
					.setOnClickListener(new ConfirmCancelClickListener(this));
		}
	}

	/**
	 * The answer arrives in onOrderCallback on a network callback and is handled as message 4;
	 * "money" is the raw fee_cny, not the divided price shown on screen.
	 */
	final void createOrder() {
		Logger.debug(TAG + " ,onCheckPay");

		JSONObject param = new JSONObject();
		try {
			param.put("userid", AppConfig.getUserId());
			param.put("userhash", AppConfig.getUserHash());
			param.put("ordertype", buyPackage.ordertype);
			JSONArray idsArray = new JSONArray();
			if (magazineIds != null) {
				for (int i = 0; i < magazineIds.length; i++)
					idsArray.put(magazineIds[i]);
			}
			param.put("magazineid", idsArray);
			param.put("buypackageid", buyPackage.packageid);
			param.put("money", buyPackage.fee_cny);
			param.put("paychannel", payChannel);
			param.put("cancelorderno", "");
			param.put("device", AppConfig.getDeviceInfo(this));
			// The placeholder and its slash are replaced with the configured server prefix, which
			// is joined to "order/add" as is.
			HttpRequestManager.getInstance().postOrder(
					"{purchaseServer}/order/add".replace("{purchaseServer}/",
							AppConfig.getPurchaseServer()), param);
		} catch (JSONException e) {
			// Lets the user tap again, since no request went out and no answer will clear the
			// flag.
			orderPending = false;
			e.printStackTrace();
		}
	}

	/**
	 * result is 1 for paid and 0 for not paid; the order number comes from the order the server
	 * accepted, so this runs only after message 4 has set orderItem.
	 */
	private void confirmPayment(int result) {
		Logger.debug(TAG + " ,onConfirmPay");
		JSONObject param = new JSONObject();
		try {
			param.put("userid", AppConfig.getUserId());
			param.put("userhash", AppConfig.getUserHash());
			param.put("orderno", orderItem.orderno);
			param.put("paystatus", result);
			param.put("paychannel", payChannel);
			param.put("device", AppConfig.getDeviceInfo(this));

			// A new loading dialog replaces the reference each time; message 3 dismisses whichever
			// is current.
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage(getString(R.string.loading));
			// Showing a dialog on a finishing activity is skipped, though the request is still
			// sent.
			if (!isFinishing()) {
				loadingDialog.show();
			}

			HttpRequestManager.getInstance().postPaymentConfirm(
					"{purchaseServer}/payment/confirm".replace("{purchaseServer}/",
							AppConfig.getPurchaseServer()), param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		Logger.debug(TAG + " ,initViews");
		findViewById(R.id.base_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.base_tv_title))
				.setText(getString(R.string.vipstore_order));
		idContainer = (RelativeLayout) findViewById(R.id.checkorder_payinfo_id_container);
		idContainer.setVisibility(View.GONE);
		dateContainer = (RelativeLayout) findViewById(R.id.checkorder_payinfo_date_container);
		dateContainer.setVisibility(View.GONE);
		checkContainer = (LinearLayout) findViewById(R.id.checkorder_payinfo_check_container);
		returnContainer = (LinearLayout) findViewById(R.id.checkorder_payinfo_return_container);
		returnContainer.setVisibility(View.GONE);
		findViewById(R.id.checkorder_payinfo_ok_container)
				.setOnClickListener(this);
	}

	public void initData() {
		// The package, channel and magazine ids all come from the launching intent; buyPackage is
		// replaced wholesale here.
		buyPackage = getIntent().getParcelableExtra("payindex");
		payChannel = getIntent().getIntExtra("paychannel", 1);
		orderNo = getIntent().getStringExtra("orderno");
		magazineIds = getIntent().getIntArrayExtra("magazineidList");
		// fee_cny is divided by 10000 for display, e.g. 150000 becomes "15.0" followed by the unit
		// text.
		final String price = String.valueOf(buyPackage.fee_cny / (double) 10000);

		((TextView) findViewById(R.id.checkorder_payinfo_id_money))
				.setText(price + getString(R.string.vipstore_unit));
		// Package ids 1 and 2 get fixed month and year labels; any other id shows its own
		// packageinfo text.
		if (buyPackage.packageid == 1)
			((TextView) findViewById(R.id.checkorder_payinfo_id_type))
					.setText(getString(R.string.order_pay_vip_month));
		else if (buyPackage.packageid == 2)
			((TextView) findViewById(R.id.checkorder_payinfo_id_type))
					.setText(getString(R.string.order_pay_vip_year));
		else
			((TextView) findViewById(R.id.checkorder_payinfo_id_type))
					.setText(buyPackage.packageinfo);
		// The manager is a shared singleton, so these registrations must be in place before
		// createOrder for this activity to receive the answers.
		HttpRequestManager.getInstance().setConfirmCallback((ApiCallbacks.ConfirmCallback) this);
		HttpRequestManager.getInstance().setOrderCallback((ApiCallbacks.OrderCallback) this);
		HttpRequestManager.getInstance().setUserRoleCallback((ApiCallbacks.UserRoleCallback) this);
	}

	/**
	 * Builds the Alipay order string, signs it, and hands it to a worker thread because the SDK
	 * pay call blocks until the user finishes.
	 */
	final void alipayPay(String subject, String body, String price,
			String orderInfoId) {
		// start the pay.

		// 订单
		String orderInfo = AlipayUtil.getInstance().getOrderInfo(subject, body,
				price, orderInfoId);

		// 对订单做签名
		String sign = AlipayUtil.getInstance().sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AlipayUtil.getInstance().getSignType();
		final AlipayRunnable pr = new AlipayRunnable(this, payInfo);
		// 异步调用
		Thread thread = new Thread(pr);
		thread.start();
	}

	@Override
	public void onUserRoleResult(int retCode, UserRoleModel item) {
		// Message codes: 2 carries the user role answer, 3 the payment confirmation, 4 the order
		// answer; arg1 holds the return code.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = item;
		msg.arg1 = retCode;
		handler.sendMessage(msg);
	}

	@Override
	public void onOrderCallback(int retCode, String msg, OrderItemModel item) {
		Logger.debug(TAG + " ,onHttpOrderCallback");
		Message msgHandler = new Message();
		msgHandler.what = 4;
		msgHandler.obj = item;
		msgHandler.arg1 = retCode;
		handler.sendMessage(msgHandler);
	}

	@Override
	public void onConfirmCallback(int retCode, String msg, ConfirmItemModel item) {
		Logger.debug(TAG + " ,onHttpConfirmCallback");
		Message msgHandler = new Message();
		msgHandler.what = 3;
		msgHandler.obj = item;
		msgHandler.arg1 = retCode;
		handler.sendMessage(msgHandler);
	}

	/**
	 * The answers on the main thread: an accepted order goes to payment; a confirmed payment
	 * refreshes the user role, then tells it is done; an unpaid order offers to pay again; a
	 * confirmation that got no answer offers to ask again.
	 */
	static class MessageHandler extends Handler {
		private final RaldavanCheckOrderActivity activity;

		MessageHandler(RaldavanCheckOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Answers arriving after the screen began closing are dropped, so no dialog is shown
			// on a dying window.
			if (activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 4:
				// Cleared for every order answer, success or not, so the pay button works again.
				activity.orderPending = false;
				// Code 1 with an order pays it; -1 shows a network error toast; any other code, or
				// 1 without an item, shows the pay-failed toast.
				if (msg.arg1 == 1 && msg.obj != null) {
					activity.orderItem = (OrderItemModel) msg.obj;
					activity.payOrder();
				} else {
					activity.showToast(activity.getString(msg.arg1 == -1 ? R.string.net_error : R.string.order_pay_failed));
				}
				break;
			case 3:
				// Null if no confirmation was started from this screen.
				if (activity.loadingDialog != null) {
					activity.loadingDialog.dismiss();
				}
				// Code 1 requests the user role, whose answer returns as message 2; 0 offers to
				// pay again; any other code offers to ask the server again.
				if (msg.arg1 == 1) {
					HttpRequestManager.getInstance().requestUserRole();
				} else if (msg.arg1 == 0) {
					activity.payFailedDialog = activity.new PayFailedDialog(activity);
					activity.payFailedDialog.show();
				} else {
					activity.checkPayFailedDialog = activity.new CheckPayFailedDialog(activity);
					activity.checkPayFailedDialog.show();
				}
				break;
			case 2:
				// Any other role code leaves the screen open with no dialog.
				if (msg.arg1 == 1) {
					activity.new ConfirmPayDialog(activity).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/** Pays through Alipay off the main thread, then has the server confirm the order (9000: paid). */
	static class AlipayRunnable implements Runnable {
		private final RaldavanCheckOrderActivity activity;
		private final String payInfo;

		AlipayRunnable(RaldavanCheckOrderActivity activity, String payInfo) {
			this.activity = activity;
			this.payInfo = payInfo;
		}

		@Override
		public void run() {
			// Blocks this worker thread until the Alipay SDK returns its result string.
			String result = new PayTask(activity).pay(payInfo, true);
			// Only a result starting with resultStatus={9000} counts as paid; any other status is
			// confirmed as 0.
			final boolean paid = result.startsWith("resultStatus={9000}");
			// Posted to the handler so confirmPayment, which creates and shows a dialog, runs on
			// the main thread.
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.confirmPayment(paid ? 1 : 0);
				}
			});
		}
	}

	/** Pays the order placed for the package through Alipay. */
	void payOrder() {
		// Uses the same /10000.0 price as the screen and the order number from the accepted order,
		// so it needs orderItem set by message 4.
		alipayPay(buyPackage.name, buyPackage.packageinfo, String.valueOf(buyPackage.fee_cny / 10000.0),
				orderItem.orderno);
	}

	/** Pays the same order again. */
	class RepayClickListener implements View.OnClickListener {
		private final PayFailedDialog dialog;

		RepayClickListener(PayFailedDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Reuses the existing orderItem; no new order is posted.
			payOrder();
		}
	}

	/** Gives up the order: closes the dialog and the screen. */
	class CancelClickListener implements View.OnClickListener {
		private final Dialog dialog;

		CancelClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// finish also triggers onDestroy, which dismisses any other dialog still referenced.
			finish();
		}
	}

	/** Asks the server again whether the order is paid. */
	class CheckRepayClickListener implements View.OnClickListener {
		private final CheckPayFailedDialog dialog;

		CheckRepayClickListener(CheckPayFailedDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Re-sends the confirmation for the same order with paystatus 1; the answer goes
			// through message 3 again.
			confirmPayment(1);
		}
	}

	/**
	 * Same as cancel: closes the dialog and the screen.
	 */
	class CheckCancelClickListener extends CancelClickListener {
		CheckCancelClickListener(CheckPayFailedDialog dialog) {
			super(dialog);
		}
	}

	/** Closes the screen once the payment is done. */
	class ConfirmCancelClickListener extends CancelClickListener {
		ConfirmCancelClickListener(ConfirmPayDialog dialog) {
			super(dialog);
		}
	}
}
