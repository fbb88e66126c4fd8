/*
 * Shows the user's profile screen: name, masked phone, avatar, followed manufacturer and tag
 * counts, and the user's own manufacturer count. Cached values from shared preferences appear
 * first, then loadProfile replaces them with the server reply and writes the name and image back
 * to preferences. Tapping an area opens another screen with request code 4, and onActivityResult
 * reloads the profile when that screen returns result 5 or 7. Leaving through the up arrow or the
 * back key sets result 5 for the caller.
 */
package com.belnevo.security.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.mine.AddMyManufacturerActivity;
import com.belnevo.security.activity.mine.AddMyTagActivity;
import com.belnevo.security.activity.mine.BindPhoneActivity;
import com.belnevo.security.activity.mine.ModifyMineInfoActivity;
import com.belnevo.security.activity.mine.MyCollectActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.UserBean;
import com.belnevo.security.util.AccountUtils;
import com.belnevo.security.util.CommonRequestParams;

/**
 * 我的中心Activity
 */
public class MineCenterActivity extends NewBaseActivity implements
        View.OnClickListener {

    // 顶部用户信息栏
    private SimpleDraweeView avatarView;
    TextView nameView;
    TextView phoneView;
    RelativeLayout phoneLayout;
    // 中间关注列表标题栏
    TextView corpCountView;
    TextView tagCountView;
    RelativeLayout corpLayout;
    RelativeLayout tagLayout;
    // 底部我的厂商栏
    RelativeLayout myCorpLayout;
    TextView myCorpCountView;
    // 关注、添加
    Button myCorpButton;
    // 查看我的收藏
    RelativeLayout collectLayout;

    SPUtil spUtil;
    View toolbarView;
    ImageButton editButton;
    /**
     * Holds the image address from the last successful profile reply and stays empty until then,
     * so a preview opened earlier shows the placeholder image.
     */
    private String avatarUrl = "";

    @Override
    protected void initViews() {
        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_mine_center);

        // Inflated without a parent because it is attached later as the action bar's custom view.
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_mine, null);
        editButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_edit);

        avatarView = (SimpleDraweeView) findViewById(R.id.mine_user_photo_top);
        nameView = (TextView) findViewById(R.id.mine_info_top_user_name);
        phoneView = (TextView) findViewById(R.id.mine_info_top_phone_tv_num);
        corpCountView = (TextView) findViewById(R.id.mine_info_middle_content_left_tv_corp_num);
        tagCountView = (TextView) findViewById(R.id.mine_info_middle_content_left_tv_tag_num);

        phoneLayout = (RelativeLayout) findViewById(R.id.mine_info_top_phone_content);
        corpLayout = (RelativeLayout) findViewById(R.id.mine_info_middle_content_left);
        collectLayout = (RelativeLayout) findViewById(R.id.mine_info_bottom_content_ra_shoucang);
        tagLayout = (RelativeLayout) findViewById(R.id.mine_info_middle_content_right);
        myCorpLayout = (RelativeLayout) findViewById(R.id.mine_info_bottom_content_up);
        myCorpCountView = (TextView) findViewById(R.id.mine_info_bottom_content_up_tv_tag_num);
        myCorpButton = (Button) findViewById(R.id.mine_info_bottom_content_up_tv_tag_name);

        // Wrap-content size, left gravity and zero margins place the custom toolbar at the start
        // of the action bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);

        // Hiding the title and enabling the custom view lets the inflated toolbar take the title's
        // place, and the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back);
        getSupportActionBar().setCustomView(toolbarView, params);
    }

    @Override
    protected void initData() {
        // Must be set before loadProfile, which reads the token from it.
        spUtil = SPUtil.getInstance();

        // Cached values are shown at once so the screen is not blank while the request runs.
        nameView.setText(spUtil.getString("userName", ""));
        phoneView.setText(AccountUtils.maskPhone(spUtil.getString("phone", "")));

        // An analytics event is logged each time this screen is created.
        MobclickAgent.onEvent(context, "Profile_Tab");
        loadProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the time on this page is
        // measured.
        MobclickAgent.onPageStart("MineCenterActivity");
    }

    @Override
    protected void initListeners() {
        // All seven views share this activity's onClick, which tells them apart by view id.
        phoneLayout.setOnClickListener(this);
        corpLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        myCorpLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
    }

    /**
     * 异步线程获取 个人的基本信息
     */
    public void loadProfile() {

        // With no stored token the screen shows the logged-out state and sends no request, and the
        // empty Uri clears the avatar.
        if (TextUtils.isEmpty(spUtil.getString("access_token", ""))) {
            avatarView.setImageURI(Uri.parse(""));
            nameView.setText(getResources().getString(R.string.no_login));
            phoneView.setText("");
            corpCountView.setText("");
            tagCountView.setText("");

        } else {
            CommonRequestParams params = new CommonRequestParams();
            params.put("access_token", spUtil.getString("access_token", ""));

            // The call is asynchronous, so the views are updated only inside the callbacks below.
            sendRequest("v1/account/list", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String tempStr = null;
                    // A missing body is replaced by a fixed text so that the log line below always
                    // has something to print.
                    if (responseBody != null) {
                        tempStr = new String(responseBody);
                    } else {
                        tempStr = " response is null";

                    }
                    LogUtil.i("获取个人信息接口数据为：" + tempStr);

                    try {

                        Gson gson = new Gson();
                        // The TypeToken keeps the generic parameter, so Gson builds a UserBean for
                        // the data field and not a plain map.
                        BaseBean1<UserBean> data = gson.fromJson(tempStr, new TypeToken<BaseBean1<UserBean>>() {
                        }.getType());
                        // 解析正确
                        if (data.getErrno().equals("0")) {

                            avatarUrl = data.getData().getImg();

                            avatarView.setImageURI(Uri.parse(data.getData().getImg()));
                            nameView.setText(data.getData().getName());
                            // The phone number comes from preferences, not from the reply, and is
                            // masked before display.
                            phoneView.setText(AccountUtils.maskPhone(spUtil.getString("phone", "")));
                            corpCountView.setText(data.getData().getAttenCorpCount());
                            tagCountView.setText(data.getData().getAttenTagCount());

                            // For example, a count of "0" shows the not-yet-followed label and the
                            // add button, while "3" shows 我的厂商（3） and hides the button.
                            if (data.getData().getMyCorpCount().equals("0")) {
                                myCorpCountView.setText("我的厂商（暂未关注）");
                                myCorpButton.setVisibility(View.VISIBLE);
                            } else {
                                myCorpCountView.setText("我的厂商（" + data.getData().getMyCorpCount() + "）");
                                myCorpButton.setVisibility(View.GONE);
                            }

                            // 保存个人基本信息到本地
							/* 更新本地文件 */
                            spUtil.putString("userName", data.getData().getName());
                            spUtil.putString("userimgurl", data.getData().getImg());

                        } else {// 解析不正确

                            ToastAlone.show(context, data.getErrmsg());

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.i("解析错误");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }

            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Result code 5 tells the caller that this screen closed through the up arrow.
                this.setResult(5);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_user_photo_top:
                // The preview uses the address from the last successful load, not the one stored
                // in preferences.
                showAvatarPreview(avatarUrl);
                break;
            case R.id.mine_info_top_phone_content:
                // 判断是否已经绑定
                if (!TextUtils.isEmpty(spUtil.getString("phone", ""))) {
                    startActivityForResult(new Intent(context, BindPhoneActivity.class), 4);
                }
                break;
            case R.id.mine_info_middle_content_left:
                // The count tile and the my-manufacturer row open the same screen and differ only
                // in isMyOrAttention, which is true here and false below.
                startActivityForResult(
                        new Intent(context, AddMyManufacturerActivity.class).putExtra("isMine", true).putExtra(
                                "isMyOrAttention", true), 4);
                break;
            case R.id.mine_info_middle_content_right:
                startActivityForResult(new Intent(context, AddMyTagActivity.class).putExtra("isMine", true), 4);
                break;
            case R.id.mine_info_bottom_content_up:
                startActivityForResult(
                        new Intent(context, AddMyManufacturerActivity.class).putExtra("isMine", true).putExtra(
                                "isMyOrAttention", false), 4);
                break;
            case R.id.mine_info_bottom_content_ra_shoucang:
                // Started without a result, so coming back from the collection screen does not
                // reload the profile.
                startActivity(new Intent(context, MyCollectActivity.class));
                break;
            case R.id.toolbar_edit:
                // Every screen started from here uses request code 4, and onActivityResult decides
                // whether to reload by the result code alone.
                startActivityForResult(new Intent(context, ModifyMineInfoActivity.class), 4);
                break;
        }

    }

    // 展示大图像
    private void showAvatarPreview(String imgUrl) {
        // The dialog is shown first, and its window content is replaced afterwards with the
        // full-size image layout; tapping outside closes it.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        LayoutInflater factory = LayoutInflater.from(context);
        View localView = factory.inflate(R.layout.img_space, null);
        SimpleDraweeView spaceImage = (SimpleDraweeView) localView
                .findViewById(R.id.space_image);

        // 设置大图，无地址时显示占位图
        if (!TextUtils.isEmpty(imgUrl)) {
            spaceImage.setImageURI(Uri.parse(imgUrl));
        } else {
            spaceImage.setImageResource(R.mipmap.timeline_preload);

        }
        Window win = dialog.getWindow();
        win.setContentView(localView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 4:
                // Result 7 puts the stored name on screen at once and then reloads, result 5 only
                // reloads, and any other result is ignored.
                if (7 == resultCode) {
                    nameView.setText(spUtil.getString("userName", ""));
                    loadProfile(); // 重新加载个人中心的基本信息
                } else if (5 == resultCode) {
                    loadProfile();
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineCenterActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key returns result 5 like the up arrow, then still passes the event to the
            // superclass.
            this.setResult(5);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
