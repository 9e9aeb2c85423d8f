/*
 * Gets a picture from the camera or the gallery, scales it, sends it through CropPictureActivity,
 * and hands the cropped bitmap to UploadPicturePreviewActivity. The protected
 * showLoadPictureDialog is the way in: it records the upload type, offers the two sources, and
 * makes a new target file in mCaptureFile before starting either intent. onActivityResult then
 * loads a bitmap at PICTURE_WIDTH, and cropPicture starts the crop screen with CROP_WITH_DATA.
 * When the crop comes back, the bitmap and file are stored statically on the preview activity and
 * the bitmap is written into mCaptureFile. mCaptureFile is state shared across these round trips,
 * so it must stay set between starting an intent and getting its result.
 */
package com.fenlezo.hui800.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.TakePictureAdapter;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.ImgUtil;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UpLoadPictureActivity extends FragmentActivity {
	public static final int UPLOAD_PICTURE_FROM_UPLOAD = 10000;//上传美搭
	public static final int UPLOAD_PICTURE_FROM_FIND = 10001;//上传逛街-发现
	public static final int UPLOAD_PICTURE_FROM_RECOM = 10002;//上传逛街-推荐
	public static final int UPLOAD_PICTURE_FROM_MARKET_FIND = 10003;//上传广场-发现
	public static final int UPLOAD_PICTURE_FROM_MARKE_UPLOAD = 10004;//上传广场-上传
	
	/**
	 * Request codes that tell onActivityResult which step is returning.
	 */
	public static final int PICKED_WITH_DATA = 3021;
	public static final int CROP_WITH_DATA = 3022;
	public static final int CAMERA_WITH_DATA = 3023;
	
	public static final String PICTURE_DIR = StorageUtil.EXTRA_PATH + "/uppic";
	/**
	 * 拍照图片保存文件
	 */
	private File mCaptureFile;
	
	/**
	 * Crop box and output size; the crop aspect is 530:350.
	 */
	public static final int PICTURE_WIDTH = 530;
	public static final int PICTURE_HEIGHT = 350;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Finds the most recently modified file in DCIM/Camera, deletes it, then broadcasts
	 * ACTION_MEDIA_MOUNTED so the media store rescans. An empty folder (files[0]) or a missing one
	 * (null from listFiles) throws, and the catch swallows it.
	 */
	private void deleteCameraPicture(){
		try {
			final File[] files = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "DCIM/Camera").listFiles();
			File imgsave = files[0];
			for (int i = 1; i < files.length; i++) {
				if (files[i].lastModified() > imgsave.lastModified()) {
					imgsave = files[i];
				}
			}
			imgsave.delete();
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap cropedBitmap = null;
			try {
				switch (requestCode) {
				case CAMERA_WITH_DATA:
					// The camera was told to write into mCaptureFile, so the image is read from
					// that file, not from the result intent.
					cropedBitmap = ImgUtil.getSourceBitmap(mCaptureFile, PICTURE_WIDTH);
					break;
				case PICKED_WITH_DATA:
					Uri originalUri = data.getData();
					cropedBitmap = ImgUtil.getSourceBitmap(getContentResolver(),
							originalUri, PICTURE_WIDTH);
					break;
				case CROP_WITH_DATA:
					// The static setters run before invoke so the preview finds the bitmap and
					// file when it starts. A preview activity that is already showing skips
					// starting itself again. The return skips the second crop below.
					cropedBitmap = (Bitmap) data.getParcelableExtra("data");
					UploadPicturePreviewActivity.setBitmap(cropedBitmap);
					UploadPicturePreviewActivity.setUploadFile(mCaptureFile);
					if (!(this instanceof UploadPicturePreviewActivity)) UploadPicturePreviewActivity.invoke(this);
					ImgUtil.saveBitmapToFile(cropedBitmap, mCaptureFile);
					return;
				}
			} catch (Exception e) {
				Hui800Utils.showToast(this, "图片获取失败!");
				LogUtil.e(e);
				return;
			}
			
			if(cropedBitmap != null){
				cropPicture(cropedBitmap);
			}else if(requestCode == CAMERA_WITH_DATA || requestCode == PICKED_WITH_DATA){
				Hui800Utils.showToast(this, "亲，你的图片宽度小于" + PICTURE_WIDTH);
			}
		} else {
			// A cancelled or failed result deletes the target file so an empty capture file is not
			// left behind.
			if(mCaptureFile != null && mCaptureFile.exists()){
				mCaptureFile.delete();
			}
		}
	}
	
	private String generatePictureFileName() {
		// Names look like IMG_ plus the date, an underscore and the time to the second, then .jpg;
		// two captures in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return (dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg");
	}
	
	private void cropPicture(Bitmap bitmap){
		int height = bitmap.getHeight();
		
		File tmpFile = ImgUtil.makeTempFile(bitmap, mCaptureFile, PICTURE_WIDTH);
		
		Intent intent = new Intent(this, CropPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("scale", true);
		bundle.putInt("aspectX", PICTURE_WIDTH);
		bundle.putInt("aspectY", PICTURE_HEIGHT);
		bundle.putInt("outputX", PICTURE_WIDTH);
		// Output height is capped at PICTURE_HEIGHT: a 300-pixel-tall bitmap asks for 300, an
		// 800-pixel one for 350.
		int outputY = height > PICTURE_HEIGHT ? PICTURE_HEIGHT : height;
		bundle.putInt("outputY", outputY);
		intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
		intent.putExtras(bundle);
		startActivityForResult(intent, CROP_WITH_DATA);
	}
	
	private void doTakePictureForCamera() {
		// Full storage stops the capture before the camera starts.
		if(StorageUtil.isSDCardFull()){
			Hui800Utils.showToast(this, R.string.not_enough_space);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	private void doPickPictureForGallery() {
		try{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// return-data asks the picker to also return the image data, but this code reads the
			// result only through data.getData().
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICKED_WITH_DATA);
		}catch (ActivityNotFoundException e) {
			Hui800Utils.showToast(this, R.string.picker_picture_empty);
		}
	}
	
	/**
	 * With no SD card, mCaptureFile is set to null, and the dialog handler checks for that before
	 * starting any intent.
	 */
	private void initPictureFile() {
		if (!StorageUtil.hasSDCard()) {
			Hui800Utils.showToast(this, R.string.no_storage);
			mCaptureFile = null;
			return;
		}
		File file = new File(PICTURE_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		mCaptureFile = new File(PICTURE_DIR, generatePictureFileName());
	}
	
	protected void showLoadPictureDialog(int type) {
		// The upload type is stored on the preview activity before any picture is chosen.
		UploadPicturePreviewActivity.setUploadType(type);
		ListView mShareListView = (ListView) LayoutInflater.from(this).inflate(
				R.layout.dlg_share_list, null);
		CustomDialog.Builder mAlertBuilder = new CustomDialog.Builder(this);
		mAlertBuilder.setCancelable(true)
				.setContentView(mShareListView)
				.setCancelButtonListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final CustomDialog alertDialog = mAlertBuilder.create();
		alertDialog.show();

		String[] pictures = new String[] { "手机拍照", "手机相册" };
		final TakePictureAdapter mAdapter = new TakePictureAdapter(this);
		final List<String> shareList = Arrays.asList(pictures);
		mAdapter.setList(shareList);
		mShareListView.setAdapter(mAdapter);
		mShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				alertDialog.dismiss();
				// A new target file is made for each choice, so one pick never overwrites another.
				initPictureFile();
				if (mCaptureFile == null) {
					return; // no storage, as initPictureFile has said
				}
				// Position 0 is "手机拍照" (camera) and any other is the gallery, matching the order
				// of the pictures array.
				if (position == 0) {
					doTakePictureForCamera();
				} else {
					doPickPictureForGallery();
				}
			}
		});
	}
}
