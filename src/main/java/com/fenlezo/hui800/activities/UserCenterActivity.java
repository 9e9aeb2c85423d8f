/*
 * Runs the user center screen. On each resume it shows the login state, the counts of bound banks,
 * followed shops and favorited tickets read from the local tables, and, when logged in, a score
 * fetched over the network. Clicks open other screens, or ask for login first where needed. A
 * manual sync builds a payload from the three tables' operate lists and posts it. The response
 * then replaces the local shop and ticket data, and the new counts reach the views through
 * mHandler. initComponent must run before setListeners and before mEmail is used, because it
 * assigns every view field.
 */
package com.fenlezo.hui800.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.beans.FavoriteShopTable;
import com.fenlezo.hui800.beans.FavoriteTicketTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.SlipButton;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.models.Bank;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.models.Ticket;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.IntegralUtil;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心页面
 */
public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private BaseTitleBar mTitleBar;

	/** 否自动同步数据 **/
	private boolean isAutoSyncData = true;
	private TextView mUserName;
	private TextView mLogin;
	private TextView mCreditNum;
	private TextView mEmail;
	private TextView mAttentionShopNum;
	private TextView mAttentionBrandNum;
	private TextView mTotalScores;

	private RelativeLayout mCreditLayout;
	private RelativeLayout mEmailLayout;
	private RelativeLayout mAttentionShopsLayout;
	private RelativeLayout mAttentionBrandsLayout;
	private RelativeLayout mSyncDataLayout;
	private RelativeLayout mUserPhotosLayout;
	private RelativeLayout mFavorDiscountLayout;
	private RelativeLayout mUserIntegertionLayout;

	private SlipButton mExpiredBtn;
	private SlipButton mNewDiscountBtn;
	private Handler mHandler;
	private TextView mFavorDiscountNum;
	/**
	 * Assigned each time generateEditText inflates the email dialog; the dialog's confirm handler
	 * reads this field, so it always refers to the most recently built dialog.
	 */
	private EditText et;

	private SyncDataOKBroadCastReceiver mReceiver;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_center);
		initComponent();
		setTitle();
		setListeners();
		// Shows the saved email, or a "set your email" hint when none has been saved yet.
		mEmail.setText(PreferencesUtil.getValue(
				"user_bind_email", "请设置邮箱"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate makes the counts, name and score update after
		// returning from the login, settings or list screens.
		initData(Session.isLogin());
	}

	private void setTitle() {
		mTitleBar.setTitleName(getString(R.string.user_center));
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleRightImg(R.drawable.ic_setting_normal);
	}

	/**
	 * The three counts come from the local tables whether or not the user is logged in. The score
	 * text is cleared before the request so that an empty text means "not loaded"; onClick relies
	 * on this to refuse opening the score screen.
	 */
	private void initData(boolean isLogin) {
		mUserName.setText(isLogin ? PreferencesUtil.getValue(
				"user_name",
				getString(R.string.user_nologin)) : getString(R.string.user_nologin));
		mLogin.setText(isLogin ? getString(R.string.user_loginout) : getString(R.string.user_login));
		mCreditNum.setText(BankTable.getInstance().getBindBankCount() + "");
		mAttentionShopNum.setText(FavoriteShopTable.getInstance().getShopList()
				.size() + "");
		mFavorDiscountNum.setText(FavoriteTicketTable.getInstance()
				.getTicketList().size() + "");
		if (isLogin) {
			mTotalScores.setText("");
			getUserTotalScores();
		} else {
			mTotalScores.setText("登录查看积分");
		}
	}

	private void initComponent() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.v_user_center_title);
		mUserName = (TextView) findViewById(R.id.tv_user_name);
		mLogin = (TextView) findViewById(R.id.tv_user_logout);
		mCreditNum = (TextView) findViewById(R.id.tv_credit_num);
		mEmail = (TextView) findViewById(R.id.tv_user_email);
		mAttentionShopNum = (TextView) findViewById(R.id.tv_user_attention_shop_num);
		mAttentionBrandNum = (TextView) findViewById(R.id.tv_user_attention_brand_num);
		mExpiredBtn = (SlipButton) findViewById(R.id.sp_remind_user_expired_discount);
		mNewDiscountBtn = (SlipButton) findViewById(R.id.sp_remind_new_discount);
		mFavorDiscountNum = (TextView) findViewById(R.id.tv_user_favor_discount_num);
		mTotalScores = (TextView) findViewById(R.id.tv_integration_num);
		mCreditLayout = (RelativeLayout) findViewById(R.id.rlayout_credit_num);
		mEmailLayout = (RelativeLayout) findViewById(R.id.rlayout_user_email);
		mAttentionShopsLayout = (RelativeLayout) findViewById(R.id.rlayout_user_attention_shops);
		mAttentionBrandsLayout = (RelativeLayout) findViewById(R.id.rlayout_user_attention_brand);
		mSyncDataLayout = (RelativeLayout) findViewById(R.id.rlayout_user_sync_data);
		mUserPhotosLayout = (RelativeLayout) findViewById(R.id.rlayout_user_upload_photos);
		mFavorDiscountLayout = (RelativeLayout) findViewById(R.id.rlayout_user_favor_discount);
		mUserIntegertionLayout = (RelativeLayout) findViewById(R.id.rlayout_integration);
		// Handler() with no arguments binds to the looper of the calling thread, which is the main
		// thread here since this runs from onCreate. Messages posted to it therefore update views
		// on that thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 starts the upload. what 2 carries a "banks-shops-tickets" count string
				// from syncData2Nav; for example "2-5-3" splits into ["2","5","3"] and fills the
				// three count views in that order.
				if (msg.what == 1) {
					synNavData2Upload();
				} else if (msg.what == 2) {
					String[] count = msg.obj.toString().split("-");
					mCreditNum.setText(String.valueOf(count[0]));
					mAttentionShopNum.setText(String.valueOf(count[1]));
					mFavorDiscountNum.setText(String.valueOf(count[2]));
					if (!isAutoSyncData)
						Hui800Utils.showToast(UserCenterActivity.this, "同步数据成功");
				}
			}
		};
		// The receiver is registered here and unregistered in onDestroy(), so those two calls stay
		// paired for this activity.
		mReceiver = new SyncDataOKBroadCastReceiver();
		registerReceiver(mReceiver, new IntentFilter(
				"com.fenlezo.hui800.syncData"));
	}

	private void setListeners() {
		mTitleBar.setBackListener(this);
		mTitleBar.setTitleRightIvListener(this);
		mLogin.setOnClickListener(this);
		mCreditLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mAttentionShopsLayout.setOnClickListener(this);
		mAttentionBrandsLayout.setOnClickListener(this);
		mSyncDataLayout.setOnClickListener(this);
		mUserPhotosLayout.setOnClickListener(this);
		mFavorDiscountLayout.setOnClickListener(this);
		mUserIntegertionLayout.setOnClickListener(this);
	}

	private void getUserTotalScores() {
		IntegralUtil.myIntegral(mIntegralCallback);
	}

	/**
	 * Only a 200 status updates the text. On any other status the text stays empty as set in
	 * initData. optInt yields 0 when "score" is missing, giving "0分". A body that is not a JSON
	 * object throws and clears the text.
	 */
	private NetworkService.ICallback mIntegralCallback = new NetworkService.ICallback() {

		@Override
		public void onResponse(int statusCode, String result) {
			if (statusCode == 200) {
				try {
					int totalScore = new JSONObject(result).optInt("score");
					mTotalScores.setText(totalScore + "分");
				} catch (Exception e) {
					mTotalScores.setText("");
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Accepts any Context; when that context is not an Activity, Android requires
	 * FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
	 */
	public static void invoke(Context activity) {
		Intent intent = new Intent(activity, UserCenterActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_bar:
			finish();
			break;
		case R.id.tv_right_bar:
			SettingsActivity.invoke(UserCenterActivity.this);
			break;
		case R.id.tv_user_logout:
			LoginOrLogout();
			break;
		case R.id.rlayout_credit_num:
			LinkCreditCardActivity.invoke(UserCenterActivity.this, -1);
			break;
		case R.id.rlayout_integration:
			// The score text looks like "120分" when loaded. The substring drops its last
			// character, so "120" is passed on. An empty text means the request failed or has not
			// answered yet.
			if (Session.isLogin()) {
				if (!TextUtils.isEmpty(mTotalScores.getText())) {
					if (!Hui800Utils.isConnected(this)) {
						Hui800Utils.showToast(this,R.string.network_error_requset);
						return;
					}
					// 去掉积分文本末尾的“分”字
					IntegrationActivity.invoke(UserCenterActivity.this, mTotalScores.getText().toString().substring(0, mTotalScores.getText().toString().length() - 1));
				} else
					Hui800Utils.showToast(UserCenterActivity.this, "获取积分失败");
			} else{
				Hui800Utils.showToast(UserCenterActivity.this, "请先登录!");
				UserLoginActivity.invoke(UserCenterActivity.this, BundleFlag.CENTER_TO_LOGIN);
			}
			break;
		case R.id.rlayout_user_upload_photos:
			if (Session.isLogin()) {
				MyUpLodePhotosActivity.invoke(UserCenterActivity.this);
			} else {
				Hui800Utils.showToast(UserCenterActivity.this, "请先登录!");
				UserLoginActivity.invoke(UserCenterActivity.this, BundleFlag.CENTER_TO_LOGIN);
			}
			break;
		/**
		 * 点击设置邮箱
		 */
		case R.id.rlayout_user_email:
			setEmail();
			break;
		/**
		 * 点击关注商户
		 */
		case R.id.rlayout_user_attention_shops:
			// Checks the full shop list, not the operate list, so the list screen opens only when
			// at least one shop is followed locally.
			if (FavoriteShopTable.getInstance().getShopList().size() > 0)
				FavoriteShopListActivity.invoke(UserCenterActivity.this);
			else
				Hui800Utils.showToast(UserCenterActivity.this, "您未关注商户!");
			break;
		case R.id.rlayout_user_favor_discount:
			if (FavoriteTicketTable.getInstance().getTicketList().size() > 0)
				FavoriteTicketListActivity.invoke(UserCenterActivity.this);
			else
				Hui800Utils.showToast(UserCenterActivity.this, "您尚未收藏优惠券!");
			break;
		case R.id.rlayout_user_sync_data:
			/**
			 * 将所有的收藏的数据同步到服务器
			 */
			syncData2Web();
			break;
		default:
			break;
		}
	}

	/**
	 * Uploading goes through the handler with message 1 rather than being called directly.
	 * Clearing isAutoSyncData first makes synNavData2Upload and the count update show their
	 * progress toasts.
	 */
	private void syncData2Web() {
		if (Session.isLogin()) {
			isAutoSyncData = false;
			mHandler.sendEmptyMessage(1);
		} else {
			Hui800Utils.showToast(UserCenterActivity.this, "请先登录!");
			UserLoginActivity.invoke(UserCenterActivity.this, BundleFlag.CENTER_TO_LOGIN);
		}
	}

	/**
	 * The dialog stays open until a non-empty address passes Hui800Utils.isEmail. Only then is it
	 * saved under "user_bind_email", the same key onCreate and generateEditText read.
	 */
	private void setEmail() {
		new CustomDialog.Builder(this)
				.setCancelable(true)
				.setContentView(generateEditText())
				.setRightButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String email = et.getText().toString();
								if (!StringUtil.isEmpty(email)) {
									if (Hui800Utils.isEmail(email)) {
										dialog.dismiss();
										PreferencesUtil
												.saveValue(
														"user_bind_email",
														email);
										mEmail.setText(email);
									} else
										Hui800Utils.showToast(
												UserCenterActivity.this, "邮箱地址不正确");
								} else
									Hui800Utils.showToast(UserCenterActivity.this,
											"邮箱地址为空");
							}
						})
				.setLeftButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelButtonListener(
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Prefills the field with the saved address and puts the cursor after its last character,
	 * using the same preference value for both calls.
	 */
	private View generateEditText() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.include_email_dialog, null);
		et = (EditText) view.findViewById(R.id.et_email);
		et.setText(PreferencesUtil.getValue(
				"user_bind_email", ""));
		et.setSelection(PreferencesUtil.getValue(
				"user_bind_email", "").length());
		return view;
	}

	/**
	 * 处理登入登出
	 */
	private void LoginOrLogout() {
		// A logged-in user gets a confirmation dialog before logout. Otherwise the login screen
		// opens with the CENTER_TO_LOGIN flag.
		if (Session.isLogin()) {
			new CustomDialog.Builder(this)
					.setMessage("确认退出登录?")
					.setCancelable(true)
					.setRightButton(
							"确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									loginOut();
								}
							})
					.setLeftButton(
							"取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setCancelButtonListener(
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else {
			UserLoginActivity.invoke(UserCenterActivity.this, BundleFlag.CENTER_TO_LOGIN);
		}
	}

	/**
	 * The progress dialog is dismissed in both callbacks. On success the two login preferences are
	 * removed and initData re-reads Session.isLogin(), so the screen switches to its logged-out
	 * text without waiting for onResume.
	 */
	private void loginOut() {
		final CustomProgressDialog pb = CustomProgressDialog
				.createDialog(UserCenterActivity.this);
		pb.setMessage(getString(R.string.user_login_out_message));
		pb.show();
		Session.loginOut(new Session.ILoginOutCallBack() {

			public void loginOutSuccess(String message) {
				pb.dismiss();
				PreferencesUtil.removeValue("is_login");
				PreferencesUtil.removeValue("is_auto_login");
				initData(Session.isLogin());
				Hui800Utils.showToast(UserCenterActivity.this, message);
			}

			public void loginOutFail(String message) {
				pb.dismiss();
				Hui800Utils.showToast(UserCenterActivity.this, message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void synNavData2Upload() {
		if (!isAutoSyncData)
			Hui800Utils.showToast(UserCenterActivity.this, "开始同步数据...");
		Map<String, String> params = new HashMap<String, String>();
		// The three builders return "'Bank':{...},", "'Shop':{...}," and "'Deal':{...}", so their
		// concatenation inside braces forms one object. org.json accepts the single quotes when
		// parsing, and toString() writes the text back out as standard double-quoted JSON.
		String js = "{" + getBankData() + getShopData() + getTicketsData()
				+ "}";
		try {
			// If parsing fails, the error is only logged and no "follows" entry is added; the post
			// is still sent with an empty params map.
			params.put("follows", new JSONObject(js).toString());
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		ServiceManager
				.getNetworkService()
				.post("https://api.shop.example/v1/android/users/mine/follows/sync.json",
						params, new NetworkService.ICallback() {

							@Override
							public void onResponse(int statusCode,
									String content) {
								// A 200 response is handed to parserSyncData; any other status
								// just shows a network failure toast, and local tables stay
								// untouched.
								if (statusCode == 200) {
									parserSyncData(content);
								} else {
									Hui800Utils
											.showToast(UserCenterActivity.this,
													"同步数据失败,请检查网络!");
								}
							}
						});
	}

	private void parserSyncData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			syncData2Nav(obj);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Each operate-list entry becomes "'id':{'t':T,'s':S }". For a shop with id 7 and isCollect 1
	 * this gives "'7':{'t':T,'s':1 }". T is the first ten characters of the timestamp, appended
	 * without quotes. S is -1 for any isCollect other than 1. Entries after the first are preceded
	 * by a comma.
	 */
	private String getShopData() {
		StringBuilder sb = new StringBuilder();
		sb.append("'Shop':{");
		List<Shop> shopList = loadNativeShops();
		if (shopList.size() > 0)
			for (int i = 0; i < shopList.size(); i++) {
				Shop shop = shopList.get(i);
				if (i != 0)
					sb.append(",");
				sb.append("'" + shop.id + "'").append(":{").append("'t':")
						.append(getTime(shop.timeStamp)).append(",").append("'s':")
						.append((shop.isCollect == 1) ? 1 : -1).append(" }");
			}
		sb.append("},");
		return sb.toString();
	}

	/**
	 * Same entry format as getShopData. This is the last block in the payload, so it ends with "}"
	 * and no trailing comma.
	 */
	private String getTicketsData() {
		StringBuilder sb = new StringBuilder();
		sb.append("'Deal':{");
		List<Ticket> ticketList = loadNativeTickets();
		if (ticketList.size() > 0)
			for (int i = 0; i < ticketList.size(); i++) {
				Ticket ticket = ticketList.get(i);
				if (i != 0)
					sb.append(",");
				sb.append("'" + ticket.id + "'").append(":{").append("'t':")
						.append(getTime(ticket.timeStamp)).append(",").append("'s':")
						.append((ticket.isCollect == 1) ? 1 : -1).append(" }");
			}

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Same entry format, with S taken from isBind instead of isCollect; it ends with "}," because
	 * the shop block follows.
	 */
	private String getBankData() {
		StringBuilder sb = new StringBuilder();
		sb.append("'Bank':{");
		List<Bank> bankList = loadNativeBanks();
		if (bankList.size() > 0)
			for (int i = 0; i < bankList.size(); i++) {
				Bank bank = bankList.get(i);
				if (i != 0)
					sb.append(",");
				sb.append("'" + bank.id + "'").append(":{").append("'t':")
						.append(getTime(bank.timestamp)).append(",").append("'s':")
						.append((bank.isBind == 1) ? 1 : -1).append(" }");
			}
		sb.append("},");
		return sb.toString();
	}

	/**
	 * Needs a string of at least ten characters; substring throws StringIndexOutOfBoundsException
	 * on anything shorter.
	 */
	private String getTime(String time) {
		return time.substring(0, 10);
	}

	/**
	 * Banks are saved first, then the shop and ticket tables are rebuilt. The counts are read from
	 * the tables only after all three steps, and the message posted to mHandler carries them so
	 * the views change on the handler's thread.
	 */
	private void syncData2Nav(JSONObject obj) {
		List<Bank> banks = parserBankData(obj);
		BankTable.getInstance().saveBanks(banks);
		parserAndStoreShopData(obj);
		parserAndStoreTicketData(obj);
		mHandler.sendMessage(mHandler.obtainMessage(
				2,
				(BankTable.getInstance().getBindBankCount() + "-"
						+ FavoriteShopTable.getInstance().getShopList()
								.size() + "-" + FavoriteTicketTable
						.getInstance().getTicketList().size())));
	}

	/**
	 * Only each entry's "id" is copied into a new Bank; other fields keep their defaults. A
	 * JSONException part-way through returns the banks read so far, and a missing "banks" array
	 * returns an empty list.
	 */
	private List<Bank> parserBankData(JSONObject obj) {
		List<Bank> banks = new ArrayList<Bank>();
		try {
			JSONArray bankArray = obj.optJSONArray("banks");
			if (bankArray != null) {
				for (int i = 0; i < bankArray.length(); i++) {
					Bank bank = new Bank();
					bank.id = bankArray.getJSONObject(i).optString("id");
					banks.add(bank);
				}
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		return banks;
	}

	/**
	 * The table is cleared before parsing, so the server's list replaces the local one. If any
	 * entry fails to parse, the table is cleared again, leaving it empty rather than partly
	 * filled.
	 */
	private void parserAndStoreShopData(JSONObject obj) {
		FavoriteShopTable.getInstance().cleanTable();
		try {
			JSONArray shopArray = obj.optJSONArray("shops");
			if (shopArray != null) {
				for (int i = 0; i < shopArray.length(); i++) {
					Shop shop = new Shop(shopArray.getJSONObject(i));
				    FavoriteShopTable.getInstance().addShop(shop, true);
				}

			}
		} catch (JSONException e) {
			FavoriteShopTable.getInstance().cleanTable();
		}

	}

	/**
	 * Tickets are read from the array stored under key "0" inside the "deals" object. A missing
	 * object or array leaves the table empty, and a parse error in any ticket clears it again.
	 */
	private void parserAndStoreTicketData(JSONObject obj) {
		FavoriteTicketTable.getInstance().cleanTable();
		try {
			JSONObject ticketJson = obj.optJSONObject("deals");
			JSONArray ticketArray = ticketJson != null ? ticketJson.optJSONArray("0") : null;
			if (ticketArray != null) {
				for (int i = 0; i < ticketArray.length(); i++) {
					Ticket ticket = getWebTicket(ticketArray.getJSONObject(i));
					FavoriteTicketTable.getInstance().addFavorTicket(
							ticket, true);
				}
			}
		} catch (JSONException e) {
			FavoriteTicketTable.getInstance().cleanTable();
		}

	}

	private List<Shop> loadNativeShops() {
		return FavoriteShopTable.getInstance().getOperateList();
	}

	private List<Bank> loadNativeBanks() {
		return BankTable.getInstance().getOperateBanks();
	}

	private List<Ticket> loadNativeTickets() {
		return FavoriteTicketTable.getInstance().getOperateList();
	}

	/**
	 * Every field except amount_markers is read with a get method, so a ticket lacking any of them
	 * throws JSONException; the caller handles that by emptying the whole ticket table. usedCount
	 * is set only when amount_markers is present and keeps its default otherwise.
	 */
	private Ticket getWebTicket(JSONObject object) throws JSONException {
		Ticket ticket = new Ticket();
		ticket.id = object.getString("id");
		ticket.name = object.getString("title");
		ticket.source = object.getString("source");
		JSONObject jsonObject = object.getJSONObject("image_urls");
		ticket.smallImg = jsonObject.getString("s");
		ticket.bigImg = jsonObject.getString("b");
		ticket.endtime = object.getString("end_time");
		ticket.cashPrice = object.getDouble("sale_price");
		ticket.discount = object.getDouble("discount");
		ticket.attention = object.getString("description");
		ticket.shopName = object.getString("prefix_title");
		JSONArray typeJsons = object.getJSONArray("usage_types");
		int length = typeJsons.length();
		ticket.useTypes = new int[length];
		for (int i = 0; i < length; i++) {
			ticket.useTypes[i] = typeJsons.getInt(i);
		}
		JSONObject usedCount = object.optJSONObject("amount_markers");
		if (usedCount != null) {
			ticket.usedCount = usedCount.optInt("used");
		}
		return ticket;
	}

	/**
	 * Reacts to the "com.fenlezo.hui800.syncData" broadcast by re-reading the three counts from
	 * the tables. The null check skips the update if the views have not been looked up.
	 */
	private class SyncDataOKBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mCreditNum == null || mAttentionShopNum == null
					|| mFavorDiscountNum == null)
				return;
			mCreditNum.setText(BankTable.getInstance().getBindBankCount() + "");
			mAttentionShopNum.setText(FavoriteShopTable.getInstance()
					.getShopList().size() + "");
			mFavorDiscountNum.setText(FavoriteTicketTable.getInstance()
					.getTicketList().size() + "");

		}

	}

}
