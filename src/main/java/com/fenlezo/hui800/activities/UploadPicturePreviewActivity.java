/*
 * Shows a preview of a picture picked elsewhere, lets the user tag and describe it, and posts it
 * as a multipart upload while a status-bar notification reports progress. Callers pass the model,
 * bitmap, upload type and file through the static setters before calling invoke, because onCreate
 * reads those static fields to build the screen. Tapping send runs the checks in onClick, then
 * preUpload builds the URL and parameters, doUpload posts them, and the network callback's
 * endUpload updates the notification and may award points. finish() is called as soon as the post
 * is issued, so the notification is where the outcome is shown.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.RecomDishes;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.IntegralUtil;
import com.fenlezo.hui800.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPicturePreviewActivity extends UpLoadPictureActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	protected BaseTitleBar mTitleBar;
	private ImageView mPictureImg;
	private RadioButton[] mRadioButtons;
	private EditText mDescEt;
	private TextView mChoiseTypeTv;

	private String mUploadUrl;
	private String mUploadDesc;
	/**
	 * Tag id sent with the upload; it stays 1 until the user picks a button, because initComponent
	 * checks the first button before registerListener attaches the listener.
	 */
	private int label = 1;
	private Map<String, Object> mParams;
	/**
	 * Created lazily on the first preUpload and reused for every later send from this activity.
	 */
	private NotifyAction mNotifyAction;

	/**
	 * These four statics are shared by all instances and must be set before invoke; mBitmap is
	 * cleared again in onDestroy.
	 */
	private static Parcelable mModel;
	private static Bitmap mBitmap;
	private static int mUploadType;
	private static File mUploadFile;

	/**
	 * Used for point awards after a successful upload; it parses the reply's status and only logs
	 * a JSONException.
	 */
	private NetworkService.ICallback mIntegralCallback=new NetworkService.ICallback() {
		
		public void onResponse(int statusCode, String json) {
			LogUtil.d("------------------------------ "+json);
			try {
				JSONObject jsonObject=new JSONObject(json);
				jsonObject.getInt("status");
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layer_picture_upload);

		// Allocated once here; preUpload clears it before each refill.
		mParams = new HashMap<String, Object>();
		initTitleBar();
		initComponent();
		registerListener();

	}

	public static void setModel(Parcelable model) {
		mModel = model;
	}

	public static void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public static void setUploadType(int type) {
		mUploadType = type;
	}

	public static void setUploadFile(File file) {
		mUploadFile = file;
	}

	private void initTitleBar() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_upload_pic_title_bar);
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleRightImg(R.drawable.send);
	}

	private void initComponent() {
		mRadioButtons = new RadioButton[4];
		mRadioButtons[0] = (RadioButton) findViewById(R.id.btn_tag_0);
		mRadioButtons[1] = (RadioButton) findViewById(R.id.btn_tag_1);
		mRadioButtons[2] = (RadioButton) findViewById(R.id.btn_tag_2);
		mRadioButtons[3] = (RadioButton) findViewById(R.id.btn_tag_3);
		mRadioButtons[0].setChecked(true);

		mDescEt = (EditText) findViewById(R.id.et_upload_descrtion);
		mPictureImg = (ImageView) findViewById(R.id.img_upload_pic);
		mChoiseTypeTv = (TextView) findViewById(R.id.tv_upload_pic_title);

		// The upload type picks the title and tag labels. The two upload types share labels, but
		// the marker variant hides the second button. An unknown type shows a toast and finishes,
		// though initPicture still runs because finish() does not return early.
		switch (mUploadType) {
		case UPLOAD_PICTURE_FROM_UPLOAD:
		case UPLOAD_PICTURE_FROM_MARKE_UPLOAD:

			mTitleBar.setTitleName("上传图片");
			mRadioButtons[0].setText("店铺内饰");
			mRadioButtons[1].setText("菜");
			mRadioButtons[2].setText("店铺外饰");
			mRadioButtons[3].setText("其他");

			if (mUploadType == UPLOAD_PICTURE_FROM_MARKE_UPLOAD) {
				mRadioButtons[1].setVisibility(View.GONE);
			}

			break;
		case UPLOAD_PICTURE_FROM_FIND:
		case UPLOAD_PICTURE_FROM_MARKET_FIND:
			mTitleBar.setTitleName("发现优惠");

			mRadioButtons[0].setText("店内促销");
			mRadioButtons[1].setText("信用卡优惠");
			mRadioButtons[2].setText("生日优惠");
			mRadioButtons[3].setText("其他");

			break;
		case UPLOAD_PICTURE_FROM_RECOM:
			mTitleBar.setTitleName("上传图片");

			// For this type mModel must be a RecomDishes, or the cast throws.
			mChoiseTypeTv.setText(((RecomDishes) mModel).name);

			mDescEt.setVisibility(View.GONE);
			findViewById(R.id.rlayout_type).setVisibility(View.GONE);

			break;
		default:
			Hui800Utils.showToast(this, "亲，加载出错了...");
			finish();
			break;
		}

		initPicture();

	}

	private void initPicture() {
		// With no bitmap the view keeps its layout image, and onClick then offers the picker
		// dialog instead.
		if (mBitmap != null) {
			mPictureImg.setImageBitmap(mBitmap);
		}
	}

	private void registerListener() {
		mTitleBar.setBackListener(this);
		mPictureImg.setOnClickListener(this);
		mTitleBar.setTitleRightIvListener(this);

		for (int i = 0; i < mRadioButtons.length; i++) {
			mRadioButtons[i].setOnCheckedChangeListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录返回以外的结果都重新显示图片
		if (requestCode != BundleFlag.UPLOAD_PIC_LOGIN) {
			initPicture();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Because mBitmap is static, after this it is null and the next instance shows no preview
		// unless setBitmap is called again.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		System.gc();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the checked event acts. Unchecking the other buttons re-enters this method with
		// isChecked false, which is ignored. Tapping the third button, for example, sets label to
		// sPositionToTagId.get(2).
		if (isChecked) {
			for (int i = 0; i < mRadioButtons.length; i++) {
				if (buttonView == mRadioButtons[i]) {
					label = Hui800Application.sPositionToTagId.get(i);
					mRadioButtons[i].setChecked(true);

				} else {
					mRadioButtons[i].setChecked(false);
				}

			}

		}

	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		} else if (v == mPictureImg && mBitmap == null) {
			// The picker is offered only while there is no bitmap, and always with the find type.
			showLoadPictureDialog(UPLOAD_PICTURE_FROM_FIND);
		}

		else if (v == mTitleBar.getTitleRightImg()) {
			// 上传图片
			if (Session.isLogin()) {
				mUploadDesc = mDescEt.getText().toString();
				// For the two find types a description is required, and its trimmed length must be
				// 5 to 80 inclusive, so a 4-character text is rejected and an 80-character one
				// passes. Other types replace an empty description with a fixed placeholder.
				if (mUploadType == UPLOAD_PICTURE_FROM_FIND || mUploadType == UPLOAD_PICTURE_FROM_MARKET_FIND) {
					// 上传类型是“发现优惠”
					if (TextUtils.isEmpty(mUploadDesc.trim())) {
						Hui800Utils.showToast(UploadPicturePreviewActivity.this, "请输入发现优惠的详情");
						return;
					}
					if (mUploadDesc.trim().length() < 5 || mUploadDesc.trim().length() > 80) {
						Hui800Utils.showToast(UploadPicturePreviewActivity.this, "优惠的详情内容该在5到80个字之间");
						return;
					}
				} else {
					if (TextUtils.isEmpty(mUploadDesc.trim())) {
						mUploadDesc = "hui800_upload_picture";
					}

				}

				preUpload();

			} else {
				Hui800Utils.showToast(UploadPicturePreviewActivity.this, "请先登录!");
				// The UPLOAD_PIC_LOGIN request code tells onActivityResult not to reload the
				// picture after login.
				UserLoginActivity.invoke(UploadPicturePreviewActivity.this, BundleFlag.UPLOAD_PIC_LOGIN);
			}

		}

	}

	public static void invoke(Activity context) {
		Intent intent = new Intent(context, UploadPicturePreviewActivity.class);
		context.startActivity(intent);
	}

	public static void invoke(Activity context, int requestCode) {
		Intent intent = new Intent(context, UploadPicturePreviewActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	private void preUpload() {
		mParams.clear();

		// 转到通知的Activity
		if (mNotifyAction == null) {
			if (mUploadType == UPLOAD_PICTURE_FROM_FIND || mUploadType == UPLOAD_PICTURE_FROM_MARKET_FIND) {
				// 发现优惠
				Intent intent = new Intent(UploadPicturePreviewActivity.this, FindDiscountActivity.class);
				intent.putExtra("shop", mModel);
				mNotifyAction = new NotifyAction(UploadPicturePreviewActivity.this, intent);
			} else {
				mNotifyAction = new NotifyAction(UploadPicturePreviewActivity.this, new Intent(UploadPicturePreviewActivity.this, MyUpLodePhotosActivity.class));
			}
		}

		mNotifyAction.preUpload();

		// 上传图片的参数
		switch (mUploadType) {
		case UPLOAD_PICTURE_FROM_FIND:
		case UPLOAD_PICTURE_FROM_MARKET_FIND:
			mUploadUrl = ParamBuilder.getFindDiscountUrl(((Shop) mModel).id);
			mParams.put("label", String.valueOf(label));
			mParams.put("description", mUploadDesc);
			if (mBitmap != null) {
				mParams.put("images[]", mUploadFile);
			}
			break;
		case UPLOAD_PICTURE_FROM_UPLOAD:
		case UPLOAD_PICTURE_FROM_MARKE_UPLOAD:

			mUploadUrl = ParamBuilder.getShopImagesUrl(((Shop) mModel).id);

			mParams.put("tag_id", String.valueOf(label));
			mParams.put("description", mUploadDesc);
			mParams.put("image", mUploadFile);
			break;

		case UPLOAD_PICTURE_FROM_RECOM:
			mUploadUrl = ParamBuilder.getRecomDishesUrl(((RecomDishes) mModel).shopId);
			mParams.put("name", ((RecomDishes) mModel).name);
			mParams.put("image", mUploadFile);

			break;

		default:
			break;
		}
		doUpload();
		// The screen closes right after the post is issued; its result arrives later through
		// endUpload.
		finish();
	}

	private void doUpload() {
		mNotifyAction.uploading();

		ServiceManager.getNetworkService().postMultipart(mUploadUrl, mParams, new NetworkService.ICallback() {

			@Override
			public void onResponse(int statusCode, String json) {
				LogUtil.d("----------------- "+json);
				// Any status below 400 counts as success, so 302 succeeds and 404 fails.
				if (statusCode < 400) {
					endUpload(true);
				} else {
					endUpload(false);
				}
			}
		});
	}

	private void endUpload(boolean isSuccessed) {
		if (isSuccessed) {
			mNotifyAction.finishUpLoad();

			// Points are requested after success for the upload types and the recommended-dish
			// type, but not for the find types.
			switch (mUploadType) {
			case UPLOAD_PICTURE_FROM_UPLOAD:
			case UPLOAD_PICTURE_FROM_MARKE_UPLOAD:
				Hui800Utils.showToast(Hui800Application.getInstance(), "上传图片成功");
				//积分
				IntegralUtil.pointIntegral("hui800-upload_image", mIntegralCallback);
				break;
			case UPLOAD_PICTURE_FROM_FIND:
			case UPLOAD_PICTURE_FROM_MARKET_FIND:
				Hui800Utils.showToast(Hui800Application.getInstance(), "发现优惠成功");
				break;
			case UPLOAD_PICTURE_FROM_RECOM:
				Hui800Utils.showToast(Hui800Application.getInstance(), "推荐菜上传成功");
				//积分
				IntegralUtil.pointIntegral("hui800-find_food", mIntegralCallback);
				break;
			default:
				break;
			}

		} else {
			mNotifyAction.upLoadFailed();

		}

	}

	/**
	 * Manages one notification that each stage replaces: the start and in-progress stages cannot
	 * be swiped away, and the success and failure stages cancel when tapped.
	 */
	class NotifyAction {

		private Context mContext;
		private Notification notification;
		private NotificationManager notificationManager;
		private PendingIntent pendingIntent;
		private Intent mIntent;

		// 装配信息
		public NotifyAction(Context context, Intent intent) {

			this.mContext = context;
			notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// 没有标题栏和文字的Notification
			notification = new Notification();
			mIntent = intent;
		}

		private void setContent(String tittle, String content, boolean clickable) {
			if (clickable) {
				// Only the success stage gets the stored intent. The other stages get an empty
				// Intent, so tapping them opens nothing. Both use request code 0 with
				// FLAG_UPDATE_CURRENT.
				pendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			// The builder creates a fresh Notification, so the icon and ticker are copied from the
			// previous object and the flags are restored afterwards. For this reason each stage
			// method must set icon and flags before calling setContent.
			int flags = notification.flags;
			notification = new Notification.Builder(mContext).setSmallIcon(notification.icon).setTicker(notification.tickerText)
					.setContentTitle(tittle).setContentText(content).setContentIntent(pendingIntent).getNotification();
			notification.flags = flags;
		}

		public void preUpload() {
			notification.icon = R.drawable.launcher;
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.tickerText = "开始上传";
			// The text wraps the title bar's current title, which initComponent set from the
			// upload type.
			setContent(mContext.getString(R.string.app_name), "开始" + mTitleBar.getTitleNameIv().getText(), false);
			noticeMyMsg();
		}

		public void uploading() {
			notification.icon = R.drawable.launcher;
			notification.flags = Notification.FLAG_NO_CLEAR;
			setContent(mContext.getString(R.string.app_name), "正在" + mTitleBar.getTitleNameIv().getText(), false);
			noticeMyMsg();

		}

		public void finishUpLoad() {
			notification.icon = R.drawable.launcher;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			setContent(mContext.getString(R.string.app_name),
					mTitleBar.getTitleNameIv().getText() + "成功",
					true);
			noticeMyMsg();
		}

		public void upLoadFailed() {
			notification.icon = R.drawable.launcher;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			setContent(mContext.getString(R.string.app_name), mTitleBar.getTitleNameIv().getText() + "失败", false);
			noticeMyMsg();

		}

		private void noticeMyMsg() {
			if (notification != null) {
				// The same tag and id are used every time, so each stage overwrites the previous
				// notification instead of adding a new one.
				notificationManager.notify("uploadMsg", 0, notification);
			}
		}

	}

}
