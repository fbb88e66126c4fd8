/*
 * Builds the settings screen: it shows and clears on-disk cache, mirrors four push-notification
 * switches against keys in shared preferences, and logs the user out. Setup runs through
 * initViews, initData and initListeners, which share the views and the spUtil instance, so spUtil
 * and imageCachePath must be set in initData before any click or switch handler runs. Each switch
 * change posts to the server through sendRequest and, only when the reply has errno "0", writes
 * the new "1" or "0" back to preferences, which initData reads on the next visit. Logout posts the
 * token and push ID, and after a parsable reply wipes the stored account keys and three local
 * tables before finishing with result code 5.
 */
package com.belnevo.security.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.dao.AttentionDao;
import com.belnevo.security.dao.CommentNoticeDao;
import com.belnevo.security.dao.MessageDao;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.FileUtils;

import java.io.File;

/**
 * Button clicks go through onClick here; the switches use separate anonymous listeners because
 * they report a checked state rather than just a view.
 */
public class SetActivity extends NewBaseActivity implements View.OnClickListener {
    /**
     * 清除整个App所有缓存的按钮
     */
    Button clearCacheButton;
    /**
     * 注销登录的按钮
     */
    Button logoutButton;
    /**
     * 跳转到欢迎界面的
     */
    Button welcomeButton;
    /**
     * 显示总共占用空间的Tv
     */
    TextView cacheSizeText;
    /**
     * 注销登录的文字说明Tv
     */
    TextView logoutText;
    /**
     * Four push switches: warning, corp and article map to server types "1", "2" and "3", while
     * notice goes to a separate comment-notice endpoint.
     */
    Switch warningSwitch;
    Switch corpSwitch;
    Switch articleSwitch;
    Switch noticeSwitch;
    /**
     * 底部的Card用来包含注销登录相关的控件
     */
    CardView bottomCard;

    /**
     * SP存储拿来修改的
     */
    SPUtil spUtil;
    /**
     * Toolbar布局文件
     */
    View toolbarView;
    /**
     * toolbar返回按钮
     */
    ImageButton closeButton;
    /**
     * 缓存占用的字节数
     */
    private long cacheSize;

    /**
     * Dispatches by view id, so each button registered in initListeners needs a matching case
     * here; any id not listed falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_close:
                SetActivity.this.finish();
                break;
            // This button opens the clear-cache confirmation built in showClearCacheDialog.
            case R.id.set_middle_tv_clear:
                showClearCacheDialog();
                break;
            case R.id.set_middle_tv_logout:
                logout();
                break;
            case R.id.set_middle_tv_welcome:
                // Both branches start the same WelActivity with startRes and isShowRegister set to
                // false, so the token check does not change what this button does.
                if (TextUtils.isEmpty(spUtil.getString("access_token", ""))) {
                    startActivity(new Intent(context, WelActivity.class).putExtra("startRes", false).putExtra("isShowRegister", false));
                } else {
                    startActivity(new Intent(context, WelActivity.class).putExtra("startRes", false).putExtra("isShowRegister", false));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        // Every view lookup below depends on this layout being set first; a findViewById call
        // before it would return null.
        setContentView(R.layout.home_set_activity);
        clearCacheButton = (Button) findViewById(R.id.set_middle_tv_clear);
        logoutButton = (Button) findViewById(R.id.set_middle_tv_logout);
        welcomeButton = (Button) findViewById(R.id.set_middle_tv_welcome);
        cacheSizeText = (TextView) findViewById(R.id.set_middle_tv_cache);
        logoutText = (TextView) findViewById(R.id.set_middle_tv_logout);
        warningSwitch = (Switch) findViewById(R.id.set_middle_s_warning);
        corpSwitch = (Switch) findViewById(R.id.set_middle_s_mychangshang);
        articleSwitch = (Switch) findViewById(R.id.set_middle_s_jingxuan);
        noticeSwitch = (Switch) findViewById(R.id.set_middle_s_mynotice);
        bottomCard = (CardView) findViewById(R.id.set_middle_bottom);

        // 初始化Toolbar
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_set, null);
        // The close button lives in the inflated toolbar view, not the activity layout, so it must
        // be looked up on toolbarView.
        closeButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_close);
        // Sizes the custom toolbar to its content and pins it to the left edge of the action bar
        // with no margins.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layout.setMargins(0, 0, 0, 0);
        // Clears the default title and turns on custom-view display so only the inflated toolbar
        // is shown.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(toolbarView, layout);
    }

    @Override
    protected void initData() {
        // Must be assigned before anything below, or any listener, reads preferences.
        spUtil = SPUtil.getInstance();
        // 初次进入的时候获得推送ID
        spUtil.putString("channelid", JPushInterface.getRegistrationID(this));

        // 初次进入后判断初始化
        if (TextUtils.isEmpty(spUtil.getString("access_token", ""))) {
            // With no stored token the logout card is hidden, so logout can only be reached while
            // an access_token exists.
            bottomCard.setVisibility(View.GONE);
        } else {
            bottomCard.setVisibility(View.VISIBLE);
        }

        // 图片的缓存路径
        imageCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/belnevo/image_cache";

        // Each push key holds "1" or "0" as written by the update handlers. Any other value,
        // including the "" default on a first visit, matches neither test and leaves the switch at
        // its layout default. For example, push_corp "0" unchecks corpSwitch, while a missing
        // push_corp leaves it untouched.
        if (spUtil.getString("push_warning", "").equals("1")) {
            warningSwitch.setChecked(true);
        }
        if (spUtil.getString("push_warning", "").equals("0")) {
            warningSwitch.setChecked(false);
        }
        if (spUtil.getString("push_corp", "").equals("1")) {
            corpSwitch.setChecked(true);
        }
        if (spUtil.getString("push_corp", "").equals("0")) {
            corpSwitch.setChecked(false);
        }
        if (spUtil.getString("push_article", "").equals("1")) {
            articleSwitch.setChecked(true);
        }
        if (spUtil.getString("push_article", "").equals("0")) {
            articleSwitch.setChecked(false);
        }
        if (spUtil.getString("push_comment", "").equals("1")) {
            noticeSwitch.setChecked(true);
        }
        if (spUtil.getString("push_comment", "").equals("0")) {
            noticeSwitch.setChecked(false);
        }

        // Records a Umeng analytics event each time this setup runs.
        MobclickAgent.onEvent(context, "Setting_Tab");
        // Needs imageCachePath, assigned above, because the size sum includes that folder.
        refreshCacheSize();
    }

    @Override
    protected void initListeners() {
        // 返回
        closeButton.setOnClickListener(this);
        // 清理缓存
        clearCacheButton.setOnClickListener(this);
        // 注销登录
        logoutButton.setOnClickListener(this);
        // 跳转到欢迎界面
        welcomeButton.setOnClickListener(this);

        /*
         *   将各种Switch的关闭与打开时具体的操作
         */
        warningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends type "1" with the new state; the preference is only updated after the
                // server answers with errno "0".
                if (isChecked) {
                    updatePushSwitch("1", "1");
                } else {
                    updatePushSwitch("1", "0");
                }
            }
        });
        corpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Same pattern as the warning switch, with type "2", stored as push_corp on
                    // success.
                    updatePushSwitch("2", "1");
                } else {
                    updatePushSwitch("2", "0");
                }
            }
        });
        articleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Type "3", stored as push_article on success.
                    updatePushSwitch("3", "1");
                } else {
                    updatePushSwitch("3", "0");
                }
            }
        });
        noticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The notice switch uses its own request without a type, since its state goes to a
                // different endpoint.
                if (isChecked) {
                    updateCommentPushSwitch("1");
                } else {
                    updateCommentPushSwitch("0");
                }
            }
        });
    }

    /**
     * 清除缓存的对话框
     */
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // cacheSize is the value from the last refreshCacheSize call, not a fresh measurement, so
        // the no-cache dialog appears only when that sum was exactly 0 bytes.
        if (0 == cacheSize) {
            builder.setTitle("当前应用没有缓存!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            builder.setTitle("您确定要清除缓存吗?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The internal and external cache directories are checked for null before
                    // deleting; the image folder is built from a path string, so a File is always
                    // created for it.
                    if (getCacheDir() != null) {
                        FileUtils.deleteRecursively(getCacheDir());
                    }
                    if (getExternalCacheDir() != null) {
                        FileUtils.deleteRecursively(getExternalCacheDir());
                    }
                    FileUtils.deleteRecursively(new File(imageCachePath));
                    // Re-measures after deleting, so the text and cacheSize reflect what remains,
                    // and that value also decides which dialog the next click shows.
                    refreshCacheSize();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * 用来存储图片的文件夹路径
     */
    String imageCachePath;

    /**
     * 刷新缓存的大小
     */
    private void refreshCacheSize() {
        try {
            // Sums the internal cache, external cache and image folder. If any part throws,
            // cacheSize is not assigned and keeps its previous value, which starts at 0. For
            // example, 2 MB + 0 + 5 MB gives 7 MB for the text below.
            cacheSize = FileUtils.getDirectorySize(getCacheDir()) + FileUtils.getDirectorySize(getExternalCacheDir()) + FileUtils.getDirectorySize(new File(imageCachePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The size text is updated even after a failed measurement, using whatever cacheSize
        // holds.
        cacheSizeText.setText(FileUtils.formatFileSize(cacheSize));
    }

    /**
     * 注销登录
     */
    private void logout() {
        // Shows the shared progress dialog at once; onStart shows it again, and onFinish dismisses
        // it when the request ends on either success or failure.
        dialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        // Sends type "0" to the device login action together with the token and, when one is
        // stored, the push ID.
        params.put("type", "0");
        // 本地保存了推送ID时一并提交
        if (!TextUtils.isEmpty(spUtil.getString("channelid", ""))) {
            params.put("channel_id", spUtil.getString("channelid", ""));
        }
        sendRequest("index.php?m=android&c=device&a=login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                // A missing body is replaced by placeholder text that still goes through parsing.
                // Anything that does not parse ends in the catch below, which only logs and leaves
                // this screen open with nothing cleared.
                if (responseBody != null) {
                    response = new String(responseBody);
                } else {
                    response = " response is null";
                }
                LogUtil.i("注销时提交推送本地信息：" + response);
                try {
                    // Parses into BaseBean1. An errno of "0" takes the first branch and any other
                    // errno takes the else branch; both run the same cleanup and finish.
                    BaseBean1 bean = new Gson().fromJson(response, new TypeToken<BaseBean1>() {
                    }.getType());
                    // 如果注销成功了，清除信息，退出
                    if (bean.getErrno().equals("0")) {

                        // 清除状态
                        spUtil.delData("message_sign");
                        //清除用户头像
                        spUtil.delData("userimgurl");
                        // These keys are removed one by one, so a new account key is only cleared
                        // on logout if it is added to both branches.
                        spUtil.delData("showpoint");
                        //清除手机号码
                        spUtil.delData("phone");
                        //清除APP ID
                        spUtil.delData("appid");
                        spUtil.delData("weather");

                        spUtil.delData("userid");
                        //清除用户位置
                        spUtil.delData("location");
                        //清除token
                        spUtil.delData("access_token");
                        //清除推送ID
                        spUtil.delData("channelid");
                        spUtil.delData("userName");
                        // 清除消息本地数据库的所有信息
                        MessageDao messageDao = new MessageDao(context);
                        // Empties the local message, attention and comment-notice tables through
                        // their DAOs.
                        messageDao.clearAll();
                        // 清除关注的数据库信息
                        AttentionDao attentionDao = new AttentionDao(context);
                        attentionDao.clearAll();
                        // 清除评论@通知的数据库信息
                        CommentNoticeDao commentNoticeDao = new CommentNoticeDao(context);
                        commentNoticeDao.clearAll();
                        // Resets the stored paging positions for the attention and notification
                        // lists back to 0.
                        spUtil.putInt("Attention_currentPage", 0);
                        spUtil.putInt("Notification_currentPage", 0);

                        // Returns result code 5 to the caller before closing; what that code
                        // triggers is decided by the caller.
                        setResult(5);
                        finish();
                    } else {
                        // 注销失败时同样清除本地信息并退出
                        spUtil.delData("message_sign");
                        //清除用户头像
                        spUtil.delData("userimgurl");
                        spUtil.delData("showpoint");
                        //清除手机号码
                        spUtil.delData("phone");
                        //清除APP ID
                        spUtil.delData("appid");
                        spUtil.delData("weather");

                        spUtil.delData("userid");
                        //清除用户位置
                        spUtil.delData("location");
                        //清除token
                        spUtil.delData("access_token");
                        //清除推送ID
                        spUtil.delData("channelid");
                        spUtil.delData("userName");
                        // 清除消息本地数据库的所有信息
                        MessageDao messageDao = new MessageDao(context);
                        messageDao.clearAll();
                        // 清除关注的数据库信息
                        AttentionDao attentionDao = new AttentionDao(context);
                        attentionDao.clearAll();
                        // 清除评论@通知的数据库信息
                        CommentNoticeDao commentNoticeDao = new CommentNoticeDao(context);
                        commentNoticeDao.clearAll();
                        spUtil.putInt("Attention_currentPage", 0);
                        spUtil.putInt("Notification_currentPage", 0);

                        setResult(5);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable throwable) {
                // A network failure only shows a toast; nothing local is cleared and the screen
                // stays open.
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
     * Posts one push-switch change. type selects the channel ("1" warning, "2" corp, "3" article)
     * and status is "1" for on or "0" for off. Both are final so the response handler can store
     * the matching preference key.
     */
    private void updatePushSwitch(final String type, final String status) {
        dialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        // 本地保存了推送ID时一并提交
        if (!TextUtils.isEmpty(spUtil.getString("channelid", ""))) {
            params.put("channel_id", spUtil.getString("channelid", ""));
        }
        params.put("type", type);
        params.put("status", status);
        sendRequest("index.php?m=android&c=device&a=set", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                if (responseBody != null) {
                    response = new String(responseBody);
                } else {
                    response = " response is null";
                }
                LogUtil.i("提交本地推送开关状态接口信息：" + response);
                try {
                    BaseBean1 bean = new Gson().fromJson(response, new TypeToken<BaseBean1>() {
                    }.getType());
                    // 成功了
                    if (bean.getErrno().equals("0")) {
                        // Maps type back to its preference key: "1" to push_warning, "2" to
                        // push_corp and "3" to push_article; a type outside these stores nothing.
                        // For example, type "3" with status "0" writes push_article "0".
                        if (type.equals("1")) {
                            //类型：1.安全预警推送；2.指定公司漏洞推送；3.精选文章推送；
                            if (status.equals("1")) {
                                spUtil.putString("push_warning", "1");
                            } else {
                                spUtil.putString("push_warning", "0");
                            }
                        }
                        if (type.equals("2")) {
                            //类型：1.安全预警推送；2.指定公司漏洞推送；3.精选文章推送；
                            if (status.equals("1")) {
                                spUtil.putString("push_corp", "1");
                            } else {
                                spUtil.putString("push_corp", "0");
                            }
                        }
                        if (type.equals("3")) {
                            //类型：1.安全预警推送；2.指定公司漏洞推送；3.精选文章推送；
                            if (status.equals("1")) {
                                spUtil.putString("push_article", "1");
                            } else {
                                spUtil.putString("push_article", "0");
                            }
                        }
                    } else if (bean.getErrno().equals("-1")) {
                        // errno "-1" gets a fixed sign-in message; any other nonzero errno shows
                        // the server's errmsg.
                        ToastAlone.show(context, "请登录后操作");
                    } else {
                        ToastAlone.show(context, bean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            // This network-failure handler has no body, so no toast appears and the stored key
            // keeps its old value.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable throwable) {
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
     * Posts the comment-notice push state to a separate endpoint that takes only the token and
     * status, with no push ID. errno "0" stores push_comment; any other errno shows errmsg.
     */
    private void updateCommentPushSwitch(final String status) {
        dialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        params.put("status", status);
        sendRequest("v1/notice/set", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                if (responseBody != null) {
                    response = new String(responseBody);
                } else {
                    response = " response is null";
                }
                LogUtil.i("提交本地评论@回复推送开关状态接口信息：" + response);
                try {
                    BaseBean1 bean = new Gson().fromJson(response, new TypeToken<BaseBean1>() {
                    }.getType());
                    // 成功了
                    if (bean.getErrno().equals("0")) {
                        // Any status other than "1" is stored as "0"; the switch listener only
                        // passes those two values.
                        if (status.equals("1")) {
                            spUtil.putString("push_comment", "1");
                        } else {
                            spUtil.putString("push_comment", "0");
                        }
                    } else {
                        ToastAlone.show(context, bean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable throwable) {
                // Unlike the device switches, a network failure here shows the shared network
                // error toast.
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

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking pairs onPageStart and onPageEnd by the same "SetActivity" name
        // across onResume and onPause.
        MobclickAgent.onPageStart("SetActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetActivity");
        MobclickAgent.onPause(this);
    }
}
