/*
 * Lets the user change their nickname and avatar, then saves both to the server and refreshes the
 * locally stored profile. On start it fills the name field from preferences and shows the stored
 * avatar URL, or a camera hint when none is stored. Tapping the photo offers album or camera; the
 * chosen image goes to a square crop, and the cropped bitmap is kept as Base64 for upload. Finish
 * posts the name and avatar to addinfo, and only if that succeeds fetches getinfo, writes name and
 * image URL back to preferences and closes. Close and back leave at once when nothing changed,
 * otherwise they ask first.
 */
package com.belnevo.security.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.UserBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.view.MaskImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;

public class ModifyMineInfoActivity extends NewBaseActivity implements View.OnClickListener {
	/**
	 * avatarBase64 holds the PNG of the last successful crop and stays null until one succeeds;
	 * imageCacheDir is where the camera writes its capture.
	 */
	String avatarBase64, imageCacheDir;
	EditText nicknameEdit;
	ImageButton closeButton;
	Button finishButton;
	ImageView cameraIcon;
	private MaskImage userPhoto;
	View toolbarView;
	SPUtil prefs;
	String originalName = "";
	/**
	 * Goes false on the first tap of the photo, and never back to true, so the leave checks treat
	 * the photo as changed from then on.
	 */
	boolean isPhotoUntouched = true;
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_modify_mine_info);
		// The toolbar is inflated on its own and installed as the action bar's custom view below,
		// so its buttons are looked up on toolbarView rather than through the activity.
		toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_mine_modify_info, null);
		closeButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_close);
		finishButton = (Button) toolbarView.findViewById(R.id.toolbar_finish);
		// Alpha 0 makes the finish button's background fully transparent while keeping its text.
		finishButton.getBackground().setAlpha(0);
		userPhoto = (MaskImage) findViewById(R.id.mine_user_photo_top);//头像
		nicknameEdit = (EditText) findViewById(R.id.modify_mine_info_et_nickname);//用户名
		nicknameEdit.setFocusable(true);
		nicknameEdit.setFocusableInTouchMode(true);
		nicknameEdit.requestFocus();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		lp.setMargins(0, 0, 0, 0);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setCustomView(toolbarView, lp);
		cameraIcon = (ImageView) findViewById(R.id.rs_img_camera);
	}


	@Override
	protected void initData() {
		prefs = SPUtil.getInstance();
		// Kept as the baseline that close and back compare the trimmed text against.
		originalName = prefs.getString("userName", "");
		nicknameEdit.setText(originalName);
		// The small camera icon is shown only when no avatar URL is stored; otherwise the stored
		// avatar loads, with the default picture as stub, empty and failure image.
		if(TextUtils.isEmpty(prefs.getString("userimgurl", ""))) {
			cameraIcon.setVisibility(View.VISIBLE);
		}
		else {
			cameraIcon.setVisibility(View.GONE);
			imageLoader.displayImage(prefs.getString("userimgurl", ""), userPhoto, new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc().showStubImage(R.mipmap.profile_userpic)
					.showImageForEmptyUri(R.mipmap.profile_userpic).showImageOnFail(R.mipmap.profile_userpic).build());
		}
		// Puts the cursor at the end of the name but never past index 8: "abc" puts it at 3, a
		// 10-character name at 8.
		if(prefs.getString("userName", "").length()>8)
			nicknameEdit.setSelection(8);
		else
			nicknameEdit.setSelection(prefs.getString("userName", "").length());
		// 用于缓存图片的文件夹
		imageCacheDir = Environment.getExternalStorageDirectory().getPath() + "/belnevo/image_cache/";
		// Created ahead of time because the camera intent is told to write temppic.jpg into this
		// folder.
		File dir = new File(imageCacheDir);
		if (!dir.exists())
			dir.mkdirs();
	}


	@Override
	protected void initListeners() {
		userPhoto.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * 打开对话框
	 */
	private void showImagePickerDialog(){
		new AlertDialog.Builder(context)
				.setTitle("设置用户头像")
				.setNegativeButton("打开相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Request code 1 marks an album pick; onActivityResult reads the chosen
						// image's URI from the result intent.
						Intent openAlbumIntent= new Intent("android.intent.action.PICK",null);
						openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(openAlbumIntent, 1);
					}
				}).setPositiveButton("相机拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent openCameraIntent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT the camera writes to temppic.jpg rather than returning
						// the image, so the request-code 2 branch reopens that file.
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageCacheDir,"temppic.jpg")));
						startActivityForResult(openCameraIntent, 2);
					}
				}).show();
	}

	
	/**
	 * 用户打开相机或者手机相册后，得到图片source，对source进行裁剪，
	 * 裁剪完成后获得图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled album, camera or crop returns here, before super is called and before any
		// image state changes.
		if(resultCode==RESULT_CANCELED)
			return;
		switch (requestCode) {
		case 2:
			// 相机
			File file = new File(imageCacheDir,"temppic.jpg");
			// The camera result is read from the file given as EXTRA_OUTPUT, not from data.
			cropImage(Uri.fromFile(file));
			break;
		case 3:
			// 裁剪图片结果
			if (data != null) {
				handleCropResult(data);
			}
			break;
		case 1:
			// Album result: the picked image's URI goes on to the crop step.
			cropImage(data.getData());
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪图片
	 * @param uri
	 *            图片路径
	 */
	public void cropImage(Uri uri) {
		// Hands the image to an external crop activity under request code 3. A 1:1 aspect with a
		// 150×150 output gives a square avatar, and return-data puts the bitmap itself in the
		// result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void handleCropResult(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT also
				// inserts line breaks into the encoded text.
				photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] buffer = baos.toByteArray();
				avatarBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
				// On a failed encode the preview and the camera icon are left as they were.
				return;
			}
			userPhoto.setImageBitmap(photo);
			cameraIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 上传个人信息
	 */
	private void uploadInfo(String name, String avatar){
		// The avatar file name is always "belnevo.png". On success the profile is fetched again, so
		// local prefs hold what the server stored, not what was typed.
		dialog.show();
		CommonRequestParams params  = new CommonRequestParams();
		params.put("access_token", prefs.getString("access_token", ""));
		params.put("userName", name);
		params.put("avatarName", "belnevo.png");
		params.put("avatar", avatar);
		LogUtil.i("上传个人信息接口参数：userName=" + name);
		// The handler shows the dialog again in onStart and dismisses it in onFinish, on success
		// and failure alike.
		sendRequest("index.php?c=user&a=addinfo", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			};
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String dataStr = "";
				// A missing body is replaced by a marker string so the log line still prints; that
				// string then goes to the parser like any body.
				if (responseBody != null) {
					dataStr = new String(responseBody);
				} else
					dataStr = " response is null";
				LogUtil.i("上传注册信息接口请求结果数据为：" + dataStr);
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseBean1>() {}.getType();
					BaseBean1 bean = gson.fromJson(dataStr, type);
					// errno is compared as the string "0"; any other value shows the server's
					// errmsg and leaves the page open, and a parse error is only logged.
					if (bean.getErrno().equals("0")) {
						fetchUserInfo();
					}else {
						ToastAlone.show(context, bean.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("解析错误");
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastAlone.show(context,getResources().getString(R.string.cur_error_network));
			}
		});
	}
	/**
	 * 获取个人信息接口
	 * 
	 */
	private void fetchUserInfo(){
		dialog.show();
		CommonRequestParams params  = new CommonRequestParams();
		params.put("access_token", prefs.getString("access_token", ""));
		sendRequest("index.php?c=user&a=getinfo", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			};
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String dataStr = "";
				if (responseBody != null) {
					dataStr = new String(responseBody);
				} else
					dataStr = " response is null";
				LogUtil.i("获取个人信息接口数据为：" + dataStr);
				try {
					Gson gson = new Gson();
					// The TypeToken keeps the generic UserBean argument so Gson fills data with a
					// UserBean rather than a map.
					Type type = new TypeToken<BaseBean1<UserBean>>() {}.getType();
					BaseBean1<UserBean> bean = gson.fromJson(dataStr, type);
					if (bean.getErrno().equals("0")) {
						prefs.putString("userName",bean.getData().getName());
						prefs.putString("userimgurl", bean.getData().getImg());
						// Result code 7 is what every exit path in this activity returns to its
						// caller, whether after saving, on close, or on discard.
						setResult(7);
						finish();
					}else {
						ToastAlone.show(context, bean.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("解析错误");
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastAlone.show(context,getResources().getString(R.string.cur_error_network));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unchanged means trimmed text equal to the stored name and the photo never tapped.
			// Otherwise the confirm dialog opens and returning true consumes the key, so the page
			// stays until the user chooses.
			if(nicknameEdit.getText().toString().trim().equals(originalName) && isPhotoUntouched){
				setResult(7);
				finish();
			}else {
				showDiscardDialog();
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking; each onPageStart here is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("ModifyMineInfoActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ModifyMineInfoActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mine_user_photo_top:
			// Cleared before the picker opens, so cancelling the picker still counts as a change
			// when leaving.
			isPhotoUntouched = false;
			showImagePickerDialog();
			break;
		case R.id.toolbar_close:
			// Same unchanged test as the back key, so the toolbar close button and the back key
			// behave alike.
			if(nicknameEdit.getText().toString().trim().equals(originalName) && isPhotoUntouched){
				setResult(7);
				finish();
			}
			else showDiscardDialog();
			break;
		case R.id.toolbar_finish:
			// Sends the trimmed text as typed and the last cropped avatar, which is null if no
			// crop completed.
			uploadInfo(nicknameEdit.getText().toString().trim(), avatarBase64);
			break;
		}
	}
	/**
	 * 弹出dialog 确定是否离开页面
	 */
	public void showDiscardDialog(){
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(context);
		adBuilder.setTitle("确认放弃修改").setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher))
				.setNegativeButton("取消 ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("放弃", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(7);
						finish();
					}
				});
		AlertDialog ad = adBuilder.create();
		// Neither the back key nor an outside touch closes this dialog, so the user must choose
		// cancel or discard.
		ad.setCancelable(false);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}
}
