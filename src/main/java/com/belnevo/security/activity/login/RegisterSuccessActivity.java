/*
 * Lets a newly registered user set a nickname and an avatar, upload them and move on to the
 * manufacturer step. Tapping the avatar offers album or camera, and either image goes to the
 * system crop action. The cropped 150x150 bitmap is PNG-encoded to Base64 in avatarBase64. The
 * next button posts the nickname and that string to addinfo. On success fetchUserInfo reads
 * getinfo, stores userName and userimgurl in preferences and opens
 * RegisterAddMyManufacturerActivity with request code 4. onActivityResult drives this chain
 * through request codes 1 to 4, and key presses, back included, are swallowed.
 */
package com.belnevo.security.activity.login;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.UserBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.view.MaskImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 注册成功之后设置昵称和头像的页面
 */
public class RegisterSuccessActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Shows the chosen or stored avatar; tapping it opens the source dialog.
     */
    MaskImage avatarImage;
    EditText nicknameEdit;
    Button nextButton;
    View toolbarView, nicknameLine;
    RelativeLayout rootLayout;
    /**
     * Visible while no avatar is set; hidden once a crop or a stored image URL supplies one.
     */
    ImageView cameraIcon;
    SPUtil prefs;
    /**
     * cacheDir is the external-storage folder that holds the camera's temppic.jpg. avatarBase64
     * stays null until a crop result is handled, and uploadUserInfo sends whatever it holds at
     * that moment.
     */
    String cacheDir, avatarBase64;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rs_maskImage:
                showAvatarSourceDialog();
                break;
            case R.id.tv_register_bottom_next:
                // Sends the trimmed nickname and the current avatarBase64; a server rejection
                // comes back as an errmsg toast.
                uploadUserInfo(nicknameEdit.getText().toString().trim(), avatarBase64);
                break;
        }
    }

    @Override
    protected void initViews() {
        // The layout is set inside initViews, before any of the findViewById lookups below.
        setContentView(R.layout.activity_register_success);
        // Inflated without a parent, so the ActionBar.LayoutParams built below decide its size and
        // position.
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_register_success, null);

        avatarImage = (MaskImage) findViewById(R.id.rs_maskImage);
        cameraIcon = (ImageView) findViewById(R.id.rs_img_camera);
        nicknameEdit = (EditText) findViewById(R.id.rs_et_nickname);
        nicknameLine = findViewById(R.id.rs_line_nickname);
        nextButton = (Button) findViewById(R.id.tv_register_bottom_next);
        // 背景透明
        nextButton.getBackground().setAlpha(0);
        rootLayout = (RelativeLayout) findViewById(R.id.ll_root);

        // Wrap-content at the left edge with a 25-pixel left margin; setMargins takes pixels, not
        // dp.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.setMargins(25, 0, 0, 0);
        // The default title is blanked and the up arrow turned off so only the custom view shows.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(toolbarView, layoutParams);
    }

    @Override
    protected void initData() {
        prefs = SPUtil.getInstance();
        // Built from the external storage root; the camera intent and the handling of its result
        // both use this folder.
        cacheDir = Environment.getExternalStorageDirectory().getPath() + "/belnevo/image_cache/";

        File dir = new File(cacheDir);
        // Created if missing so the camera app has a folder to write temppic.jpg into.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    protected void initListeners() {
        avatarImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Colours the underline under the nickname field blue while it has focus, and the divider
        // colour once focus leaves.
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nicknameLine.setBackgroundColor(getResources()
                            .getColor(R.color.text_base_blue));
                } else {
                    nicknameLine.setBackgroundColor(getResources()
                            .getColor(R.color.weather_warning_divider));
                }
            }
        });
    }

    /**
     * 选择头像来源：相册或相机
     */
    private void showAvatarSourceDialog() {
        // The negative button opens the album (request 1) and the positive one the camera (request
        // 2); each dismisses the dialog before launching.
        new AlertDialog.Builder(context)
                .setTitle("设置用户头像")
                .setNegativeButton(
                        "打开相册",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Intent openAlbumIntent = new Intent(
                                        Intent.ACTION_PICK, null);
                                openAlbumIntent
                                        .setDataAndType(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                "image/*");
                                // Request 1: the picked image's Uri comes back in the result
                                // intent's data.
                                startActivityForResult(openAlbumIntent, 1);
                            }
                        })
                .setPositiveButton(
                        "相机拍照",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // EXTRA_OUTPUT makes the camera write its photo to
                                // cacheDir/temppic.jpg instead of returning it in the intent,
                                // which is why case 2 reads that file again.
                                openCameraIntent
                                        .putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(
                                                        cacheDir,
                                                        "temppic.jpg")));
                                startActivityForResult(openCameraIntent, 2);
                            }
                        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is RESULT_CANCELED, so a cancelled pick, capture or crop returns early and
        // super is not called.
        if (resultCode == 0)
            return;
        switch (requestCode) {
            //相册返回
            case 1:
                // Album: the returned Uri goes straight to the crop step.
                Uri uri = data.getData();
                cropAvatar(uri);
                break;
            //相机返回
            case 2:
                // The camera result carries no Uri here, so the fixed file path is rebuilt and
                // cropped.
                cropAvatar(Uri.fromFile(new File(cacheDir, "temppic.jpg")));
                break;
            //裁剪返回
            case 3:
                // Request 3 is the crop, whose bitmap arrives in the intent's extras.
                if (data != null) {
                    handleCropResult(data);
                }
                break;
            //添加厂商页面返回
            case 4:
                //回退到上一页
                if (5 == resultCode) {
                    // Result 5 means the next step was left backwards, so the page is refilled
                    // from the preferences that fetchUserInfo stored.
                    nicknameEdit.setText(prefs.getString("userName", ""));
                    //没有头像则显示相机图标
                    if (TextUtils.isEmpty(prefs.getString("userimgurl", ""))) {
                        cameraIcon.setVisibility(View.VISIBLE);
                    } else {
                        cameraIcon.setVisibility(View.GONE);
                        // Memory and disk caching are on, and profile_userpic is shown while
                        // loading, for an empty URI and on failure.
                        imageLoader.displayImage(prefs.getString("userimgurl", ""), avatarImage,
                                new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                                        .showStubImage(R.mipmap.profile_userpic)
                                        .showImageForEmptyUri(R.mipmap.profile_userpic)
                                        .showImageOnFail(R.mipmap.profile_userpic)
                                        .build());
                    }

                    //点击了完成按钮，注册结束
                } else if (9 == resultCode) {
                    // Result 9 is passed on to this screen's caller before finishing, so the
                    // screens that launched the chain can close in turn.
                    setResult(9);
                    finish();
                }
                break;
        }

        // Every result that was not cancelled also reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪头像
     *
     * @param uri 相机或图片的路径
     */
    public void cropAvatar(Uri uri) {
        // Uses the system crop action with a 1:1 aspect ratio and a 150x150 output; return-data
        // true makes the cropped bitmap come back inside the result intent for request 3 rather
        // than as a file.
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

    /**
     * 处理裁剪图片后的逻辑
     */
    private void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The crop action puts the cropped bitmap under the "data" key.
            Bitmap photo = extras.getParcelable("data");
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect; Base64.DEFAULT wraps
                // the encoded text with line breaks.
                photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                avatarBase64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The preview and icon update even if encoding threw, in which case avatarBase64 keeps
            // its earlier value.
            avatarImage.setImageBitmap(photo);
            cameraIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 上传用户昵称和头像接口数据
     */
    private void uploadUserInfo(String nickName, String avatar) {
        // The dialog is shown here and again in onStart; onFinish dismisses it.
        dialog.show();

        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token", ""));
        params.put("userName", nickName);
        // avatarName is a fixed file name; the image itself travels as the Base64 string in
        // avatar.
        params.put("avatarName", "belnevo.png");
        params.put("avatar", avatar);

        // Only the nickname is logged, not the Base64 avatar.
        LogUtil.i("上传个人信息接口参数：" + nickName);

        sendRequest("index.php?c=user&a=addinfo", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                String result;
                if (bytes != null) {
                    result = new String(bytes);
                } else {
                    result = " response is null";
                }
                LogUtil.i("上传注册信息接口请求结果数据为：" + result);

                try {
                    Gson gson = new Gson();
                    BaseBean1 baseBean = gson.fromJson(result,
                            new TypeToken<BaseBean1>() {
                            }.getType());

                    if (baseBean.getErrno().equals("0")) {
                        //成功则获取个人信息，并跳转到添加厂商页面
                        fetchUserInfo();
                    } else {
                        ToastAlone.show(context, baseBean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only shows a toast; pressing next again resends the same
                // nickname and avatar.
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取个人信息
     */
    private void fetchUserInfo() {
        dialog.show();

        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token", ""));

        sendRequest("index.php?c=user&a=getinfo", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                String result;
                if (bytes != null) {
                    result = new String(bytes);
                } else {
                    result = " response is null";
                }
                LogUtil.i("获取个人信息接口数据为：" + result);

                try {
                    Gson gson = new Gson();
                    // Unlike the addinfo response, this one is parsed with a UserBean data
                    // payload.
                    BaseBean1<UserBean> baseBean = gson.fromJson(result,
                            new TypeToken<BaseBean1<UserBean>>() {
                            }.getType());

                    if (baseBean.getErrno().equals("0")) {
                        // Name and image URL are saved so that coming back from the next step with
                        // result 5 can refill this page.
                        prefs.putString("userName", baseBean.getData().getName());
                        prefs.putString("userimgurl", baseBean.getData().getImg());

                        // enterFlag false goes to the manufacturer screen, and its result returns
                        // here under request code 4.
                        startActivityForResult(new Intent(context, RegisterAddMyManufacturerActivity.class).putExtra("enterFlag", false), 4);
                    } else {
                        ToastAlone.show(context, baseBean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Returning false without calling super also means the back key's default tracking never
     * starts, so onBackPressed is never reached.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽所有按键，包括返回键
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this page to the analytics SDK; onPause sends the matching page end.
        MobclickAgent.onPageStart("RegisterSuccessActivity");
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterSuccessActivity");
        // 友盟统计
        MobclickAgent.onPause(this);
    }

}
