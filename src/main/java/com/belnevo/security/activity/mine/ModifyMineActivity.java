/*
 * Lets the user change their nickname and avatar, then saves the new profile to prefs. The avatar
 * comes from the gallery (request 1) or from the camera (request 2), which writes temppic.jpg into
 * the cache folder. Both feed a system crop (request 3) that returns a 150 by 150 bitmap, which is
 * encoded into avatarBase64. Done posts the nickname and avatarBase64 to "c=user&a=addinfo". On
 * errno "0", fetchUserInfo reloads the profile, stores the name and image url, returns result 7
 * and closes. Back also returns 7.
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
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.UserBean;
import com.belnevo.security.util.RequestParams;
import com.belnevo.security.util.StatusBarUtil;
import com.belnevo.security.view.MaskImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;

/**
 *
 * <p>Title:ModifyMineActivity.java<／p>
 * <p>Description:编辑个人信息界面<／p>
 *
 */

public class ModifyMineActivity extends NetActivity
{
	RelativeLayout rootLayout;
	MaskImage avatarImage;
	ImageView cameraIcon; // 相机图标
	EditText nicknameEdit;
	View nicknameLine;

	ImageButton backButton;
	Button doneButton;

	SPUtil prefs;
	/**
	 * Set in initData; the camera intent and request case 2 both build the same temppic.jpg path
	 * from it.
	 */
	String imageCacheDir; // 缓存图片目录

	/**
	 * Stays null until a crop succeeds; that null is what uploadInfo receives when no new image
	 * was picked.
	 */
	String avatarBase64; // base64图片

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout goes in before super.onCreate; rootLayout is used just after that call, so
		// initView must have run inside it.
		setContentView(R.layout.activity_modify_mine);
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, rootLayout,
				R.color.base_blue);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.modify_img_back:
			// Same result code 7 as the back key and a successful save.
			setResult(7);
			finish();
			break;
		case R.id.modify_img_done:
			// Sends the trimmed nickname together with whatever avatarBase64 holds now.
			uploadInfo(nicknameEdit.getText().toString().trim(), avatarBase64);
			break;
		case R.id.rs_maskImage:
			showPickDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView()
	{
		rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
		avatarImage = (MaskImage) findViewById(R.id.rs_maskImage);
		cameraIcon = (ImageView) findViewById(R.id.rs_img_camera);
		nicknameEdit = (EditText) findViewById(R.id.rs_et_nickname);
		nicknameLine = findViewById(R.id.rs_line_nickname);

		backButton = (ImageButton) findViewById(R.id.modify_img_back);
		doneButton = (Button) findViewById(R.id.modify_img_done);

		nicknameEdit.setFocusable(true);
		nicknameEdit.setFocusableInTouchMode(true);
		// The nickname box takes focus as soon as the screen opens.
		nicknameEdit.requestFocus();
	}

	@Override
	protected void initData()
	{
		prefs = SPUtil.getInstance();
		nicknameEdit.setText(prefs.getString("userName", ""));
		// With no stored image url, the camera icon is shown as a prompt; otherwise the remote
		// image loads with drawer_user for the stub, empty and failure cases.
		if (TextUtils.isEmpty(prefs.getString("userimgurl", "")))
		{
			cameraIcon.setVisibility(View.VISIBLE);
		} else
		{
			cameraIcon.setVisibility(View.GONE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc()
					.showStubImage(R.drawable.drawer_user)
					.showImageForEmptyUri(R.drawable.drawer_user)
					.showImageOnFail(R.drawable.drawer_user).build();
			RequestParams.displayImage(prefs.getString("userimgurl", ""), avatarImage, options);
		}
		// Puts the cursor at the end of the prefilled nickname, using the same prefs value set
		// above.
		nicknameEdit.setSelection(prefs.getString("userName", "").length());

		imageCacheDir = Environment.getExternalStorageDirectory().getPath()
				+ "/belnevo/image_cache/";

		File dir = new File(imageCacheDir);
		// The folder is created here so the camera has a parent folder for temppic.jpg.
		if (!dir.exists())
		{
			dir.mkdirs();
		}

	}

	@Override
	protected void initListener()
	{
		avatarImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	/**
	 * 显示修改头像的对话框
	 */
	private void showPickDialog()
	{
		// 显示对话框
		new AlertDialog.Builder(context).setTitle("设置用户头像")// 设置对话框标题
				.setNegativeButton("打开相册",
						new DialogInterface.OnClickListener()// 选择相册
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
								// Gallery pick limited to images; the result comes back as request
								// 1.
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*"); // 图片
								startActivityForResult(intent, 1);
							}
						})
				.setPositiveButton("相机拍照",
						new DialogInterface.OnClickListener()// 选择拍照
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 传递路径，即缓存图片路径
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(imageCacheDir,
												"temppic.jpg")));
								startActivityForResult(intent, 2);
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
		// 0 is RESULT_CANCELED; a cancelled step returns before the requestCode switch and the
		// super call.
		case 0:
			return;
		}
		switch (requestCode)
		{
		case 1: // 相册
			// The gallery returns the chosen image as a URI in data.
			cropImage(data.getData()); // 剪切图片
			break;
		case 2: // 相机
			// The photo is read from the file the camera wrote, not from data.
			File iconFile = new File(imageCacheDir, "temppic.jpg");
			cropImage(Uri.fromFile(iconFile)); // 裁剪拍照保存的图片
			break;
		case 3: // 取得裁剪后的图片
			// The crop can return without data, and then nothing changes.
			if (data != null)
			{
				handleCropResult(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void cropImage(Uri uri)
	{
		// Aspect 1:1 with output 150 by 150 asks for a square 150 by 150 image; return-data asks
		// for the bitmap under the "data" extra, which handleCropResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void handleCropResult(Intent data)
	{
		Bundle extras = data.getExtras();
		if (extras != null)
		{
			// The cropped bitmap comes from the "data" extra that cropImage asked for.
			Bitmap bm = extras.getParcelable("data");
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so Android ignores the quality value of 100; Base64.DEFAULT
				// breaks the output into lines.
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] buffer = baos.toByteArray();
				avatarBase64 = Base64
						.encodeToString(buffer, Base64.DEFAULT);
			} catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			// The preview is set only when the encoding step succeeded.
			avatarImage.setImageBitmap(bm);
			cameraIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the nickname and the base64 avatar, named belnevo.png. On errno "0" it refreshes the
	 * profile, and that step closes the screen.
	 */
	private void uploadInfo(String userName, String avatar)
	{
		// The dialog is shown here and again in onStart; onFinish hides it.
		loadingDialog.showLoading();
		RequestParams params = new RequestParams();
		params.put("access_token", prefs.getString("access_token", ""));
		params.put("userName", userName);
		// The file name is fixed no matter where the image came from.
		params.put("avatarName", "belnevo.png");
		params.put("avatar", avatar);
		LogUtil.i("上传个人信息接口参数：userName=" + userName);
		sendRequest("c=user&a=addinfo", params,
				new AsyncHttpResponseHandler()
				{

					@Override
					public void onStart()
					{
						super.onStart();
						loadingDialog.showLoading();
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						loadingDialog.hideLoading();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						String content;
						if (responseBody != null)
						{
							content = new String(responseBody);
						} else
						{
							content = " response is null";
						}
						LogUtil.i("上传注册信息接口请求结果数据为：" + content);
						BaseBean1 resultBean;
						try
						{
							Gson gson = new Gson();
							resultBean = gson.fromJson(content,
									new TypeToken<BaseBean1>()
									{
									}.getType());

							if (resultBean.getErrno().equals("0"))
							{
								// The profile is saved to prefs and the screen closed only after a
								// fresh fetch, not from this response.
								fetchUserInfo();
							} else
							{
								// On an error code the screen stays open and shows the server's
								// message.
								ToastAlone.show(context, resultBean.getErrmsg());
							}
						}

					catch(Exception e)
					{
						e.printStackTrace();
						LogUtil.i("解析错误");
					}

					}

					// On failure the screen stays open with the edits in place and a network
					// message. onFinish still hides the dialog.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
					}

				});
	}

	// 获取个人信息
	private void fetchUserInfo()
	{
		// Called only after a successful upload, with the same access_token.
		loadingDialog.showLoading();
		RequestParams params = new RequestParams();
		params.put("access_token", prefs.getString("access_token", ""));

		sendRequest("c=user&a=getinfo", params,
				new AsyncHttpResponseHandler()
				{

					@Override
					public void onStart()
					{
						super.onStart();
						loadingDialog.showLoading();
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						loadingDialog.hideLoading();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						String content;
						if (responseBody != null)
						{
							content = new String(responseBody);
						} else
						{
							content = " response is null";
						}
						LogUtil.i("获取个人信息接口数据为：" + content);
						BaseBean1<UserBean> resultBean;
						try
						{
							Gson gson = new Gson();
							resultBean = gson.fromJson(content,
									new TypeToken<BaseBean1<UserBean>>()
									{
									}.getType());

							if (resultBean.getErrno().equals("0"))
							{
								// A null data field throws here, goes to the catch below, and the
								// screen stays open.
								prefs.putString("userName", resultBean.getData().getName());
								prefs.putString("userimgurl", resultBean
										.getData().getImg());
								// Returns the same code 7 as back, so the caller gets 7 whether or
								// not a save happened.
								setResult(7);
								ModifyMineActivity.this.finish();
							} else
							{
								ToastAlone.show(context,resultBean.getErrmsg());
							}
						}

					catch(Exception e)
					{
						e.printStackTrace();
						LogUtil.i("解析错误");
					}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						// On a network failure here the upload has already succeeded, but prefs
						// are not updated and the screen stays open.
						ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(7);
			finish();
		}
		// After finish() is called, the key is still passed on to the base handler.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The page start and end calls are paired across onResume and onPause.
		MobclickAgent.onPageStart("ModifyMineActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("ModifyMineActivity");
		MobclickAgent.onPause(this);
	}
}
