/*
 * Runs the About screen: it shows the current version and sends each button tap to an app-store
 * page, a prefilled feedback email, a share board, a QR scanner, the terms page or an update
 * check. The scan path runs from the scanner result to submitScanCode, then a result dialog, then
 * signIn, then a sign dialog, and scanResult holds the code between steps. The two update paths
 * share updateInfo and latestVersion. One queues a DownloadManager job whose completion broadcast
 * DownloadCompleteReceiver catches; the other streams the file on a worker thread and reports back
 * through handler. On success both open the package installer and then end the process.
 */
package com.belnevo.security.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.WYApplication;
import com.belnevo.security.activity.html.HtmlUserActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CodeBean;
import com.belnevo.security.bean.UpdateBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import scanner.ScanActivity;

/**
 * Every button goes to one onClick switch keyed by view id; the network calls use the inherited
 * context, dialog and sendRequest members.
 */
public class AboutActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Used as both connect and read timeout in downloadFile, so ten seconds without a connection
     * or without data ends the transfer through the catch, which reports MSG_DOWNLOAD_FAILED.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Message codes that downloadFile posts to handler: 0 shows a failure toast, 1 opens the
     * installer for apkFile.
     */
    private static final int MSG_DOWNLOAD_FAILED  = 0;
    private static final int MSG_INSTALL = 1;
    /**
     * Target of the worker-thread download; it is set in the confirm click before downloadApk
     * starts and read later by handler, so it must be assigned before any MSG_INSTALL arrives.
     */
    private File apkFile;
    /**
     * Byte count reported by the server, or -1 when it sends none; written on the worker thread
     * and used for the progress bar and the completeness test.
     */
    private int contentLength;
    /**
     * Horizontal bar from 0 to 100 that the user cannot cancel, so it stays up until handler
     * dismisses it on success or failure.
     */
    private ProgressDialog progressDialog;
    /**
     * Parsed update payload; its file URL feeds whichever download path the user confirms.
     */
    private UpdateBean updateInfo;
    TextView versionText;
    Button updateButton,
            rateButton,
            feedbackButton,
            scanButton,
            shareButton,termsButton;

    /**
     * Created in initData, registered in onResume and unregistered only in onDestroy, so
     * completion broadcasts still reach it while the activity is paused.
     */
    DownloadCompleteReceiver receiver;
    /**
     * Id returned by enqueue; the receiver ignores completions with any other id. It stays 0 until
     * a download is queued.
     */
    long downloadId;
    DownloadManager downloadManager;
    SPUtil spUtil;
    protected WYApplication app;
    /**
     * Last scanned code, kept so the sign-in button of the scan-result dialog can send the same
     * code to signIn.
     */
    private String scanResult = "";
    String shareTitle = "";
    String shareUrl = "";
    String extraText = "";
    String latestVersion = "";//存储最新版本号用于忽略
    /**
     * Remote image that initData wraps into shareMedia for the link-style shares.
     */
    String iconUrl = "http://static.app.example/security/images/icon.png";
    UMImage shareMedia;
    View toolbarView;
    ImageButton closeButton;
    @Override
    protected void initViews() {
        // initData and initListeners use the views found here, so this must run before them.
        setContentView(R.layout.home_about_activity);
        spUtil = SPUtil.getInstance();
        // Configured once and reused by every call to downloadApk.
        progressDialog  = new ProgressDialog(this);
        progressDialog.setTitle("正在更新软件,请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        app = (WYApplication) getApplication();
        versionText = (TextView) findViewById(R.id.tv_cur_version);
        updateButton = (Button) findViewById(R.id.about_bottom_tv_update);
        rateButton = (Button) findViewById(R.id.about_bottom_tv_pingjia);
        feedbackButton = (Button) findViewById(R.id.about_bottom_tv_feed);
        scanButton = (Button) findViewById(R.id.about_bottom_tv_saomiao);
        shareButton = (Button) findViewById(R.id.about_bottom_tv_share);
        termsButton = (Button) findViewById(R.id.about_bottom_tv_tiaokuan);
        // Only the terms button gets a fully transparent background; alpha 0 hides its drawable,
        // but the button still takes taps.
        termsButton.getBackground().setAlpha(0);
        // The inflated toolbar has no parent; setCustomView attaches it below, with the title
        // cleared and the up arrow off so only this view and its close button show.
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_about,null);
        closeButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_close);

        // Wrap-content, left-gravity params with zero margins put the custom view at the left edge
        // of the action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.setMargins(0,0,0,0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(toolbarView, layoutParams);
    }

    @Override
    protected void initData() {
         // The share board callbacks in onClick read the title, link and image set here.
         shareMedia = new UMImage(this,iconUrl);
         shareTitle = "示例安全中心-给你最关心的安全";
         shareUrl = "http://security.app.example";
         // Shows the a_version label, a space, then the version name from the application object,
         // for example the label followed by " 2.1.0".
         versionText.setText(getResources().getString(R.string.a_version) + " " + app.getVersionName());
         // checkUpdateAndDownload needs the manager, and onResume registers the receiver, so both
         // must exist before either runs.
         downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
         receiver = new DownloadCompleteReceiver();
    }

    @Override
    protected void initListeners() {
        // Every button sends its taps to this activity's onClick, which tells them apart by view
        // id.
        closeButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        termsButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_bottom_tv_pingjia:
                openMarket();
                break;
            case R.id.about_bottom_tv_feed:
               sendFeedback();
                break;
            // The update button runs only the DownloadManager variant of the update check.
            case R.id.about_bottom_tv_update:
                checkUpdateAndDownload();
                break;
            case R.id.about_bottom_tv_share:
                // Builds a share board of eight custom buttons; each addButton gives a keyword, a
                // label resource name and two image resource names, and the callback below matches
                // on the keyword.
                new ShareAction(AboutActivity.this).addButton("share_weixin","share_weixin","umeng_socialize_wechat","umeng_socialize_wechat")
                                .addButton("share_pengyouquan","share_pengyouquan","umeng_socialize_wxcircle","umeng_socialize_wxcircle")
                                .addButton("share_qq", "share_qq", "umeng_socialize_qq_on", "umeng_socialize_qq_on")
                                .addButton("share_weibo","share_weibo","umeng_socialize_sina_on","umeng_socialize_sina_on")
                                .addButton("share_sms", "share_sms", "umeng_socialize_sms_on", "umeng_socialize_sms_on")
                                .addButton("share_email", "share_email", "umeng_socialize_gmail_on", "umeng_socialize_gmail_on")
                                .addButton("share_copy_link","share_copy_link","copy_link","copy_link")
                                .addButton("share_more_option","share_more_option","share_more","share_more")
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // Branches run only when share_media is null. Each branch picks
                                // its action from the keyword of the tapped button, and the
                                // keywords are distinct, so at most one fires.
                                if (share_media == null) {
                                    if (snsPlatform.mKeyword.equals("share_weixin")) {
                                        // The first four platforms pass the link through
                                        // withTargetUrl and report back through shareListener.
                                        new ShareAction(AboutActivity.this).setCallback(shareListener).setPlatform(SHARE_MEDIA.WEIXIN).withText("点击本链接，立即下载体验").withTitle(shareTitle).withTargetUrl(shareUrl).withMedia(shareMedia).share();
                                    }
                                    if (snsPlatform.mKeyword.equals("share_pengyouquan")) {
                                        new ShareAction(AboutActivity.this).setCallback(shareListener).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("点击本链接，立即下载体验").withTitle(shareTitle).withTargetUrl(shareUrl).withMedia(shareMedia).share();
                                    }
                                    if (snsPlatform.mKeyword.equals("share_qq")) {
                                        new ShareAction(AboutActivity.this).setCallback(shareListener).setPlatform(SHARE_MEDIA.QQ).withText("点击本链接，立即下载体验").withTitle(shareTitle).withTargetUrl(shareUrl).withMedia(shareMedia).share();
                                    }
                                    if (snsPlatform.mKeyword.equals("share_weibo")) {
                                        // Weibo puts title and link inside the text itself, as
                                        // 【title】点击链接<link>，立即下载体验, and still sets the target URL.
                                        new ShareAction(AboutActivity.this).setCallback(shareListener).setPlatform(SHARE_MEDIA.SINA).withText("【"+shareTitle + "】" +"点击链接" +shareUrl+ "，立即下载体验").withTargetUrl(shareUrl).withMedia(shareMedia).share();

                                    }
                                    if (snsPlatform.mKeyword.equals("share_sms")) {
                                        // SMS sends the same combined text but sets no callback,
                                        // so shareListener never reports on it.
                                        new ShareAction(AboutActivity.this).setPlatform(SHARE_MEDIA.SMS).withText("【"+shareTitle + "】" +"点击链接" +shareUrl+ "，立即下载体验").share();
                                    }
                                    if (snsPlatform.mKeyword.equals("share_email")) {
                                        // Email bypasses the share library: a SENDTO mailto intent
                                        // opens a mail app with subject and body already filled
                                        // in.
                                        Uri uri = Uri.parse("mailto:app@app.example");
                                        Intent data = new Intent(Intent.ACTION_SENDTO, uri);
                                        data.putExtra(Intent.EXTRA_SUBJECT, "【" + shareTitle + "】");
                                        data.putExtra(Intent.EXTRA_TEXT,"点击链接"+shareUrl+"，立即下载体验");
                                        startActivity(data);
                                    }
                                    if (snsPlatform.mKeyword.equals("share_copy_link")) {
                                        Toast.makeText(AboutActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
                                        // The toast shows before the copy; the legacy setText puts
                                        // the bare share URL on the clipboard.
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(shareUrl);
                                    }
                                    if (snsPlatform.mKeyword.equals("share_more_option")) {
                                        // Falls back to the system chooser with a plain-text SEND
                                        // intent; NEW_TASK is set on the inner intent.
                                        Intent data = new Intent(Intent.ACTION_SEND);
                                        data.setType("text/plain");
                                        data.putExtra(Intent.EXTRA_SUBJECT,"分享");
                                        data.putExtra(Intent.EXTRA_TEXT,shareUrl);
                                        data.putExtra(Intent.EXTRA_TITLE,shareTitle);
                                        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(Intent.createChooser(data,"请选择分享的平台"));
                                    }
                                }
                            }
                        }).open();
                break;
            case R.id.about_bottom_tv_saomiao:
                // onActivityResult matches request code 4 and also expects result code 5 from the
                // scanner.
                startActivityForResult(new Intent(context, ScanActivity.class), 4);
                break;
            case R.id.about_bottom_tv_tiaokuan:
                startActivity(new Intent(context, HtmlUserActivity.class));
                break;
            // The close button lives in the custom toolbar inflated in initViews.
            case R.id.toolbar_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a mail app addressed to the feedback mailbox, with device details in the body.
     */
    private void sendFeedback() {
        Uri uri = Uri.parse("mailto:app_feedback@app.example");
        Intent data = new Intent(Intent.ACTION_SENDTO, uri);
        data.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
        // The fields are joined with '|', and then every '|' becomes a newline. For example, "
        // SDK版本号：23| 系统版本号：6.0|" becomes one field per line with a trailing line break. The app
        // version comes from the stored cur_version string and is empty when none was saved.
        String systemInformation = " " + "SDK版本号："
                + android.os.Build.VERSION.SDK + "| " +
                "系统版本号：" + android.os.Build.VERSION.RELEASE
                + "| 手机设备型号："
                + android.os.Build.MODEL + "| APP版本号："
                + spUtil.getString(
                "cur_version", "")+"|";
        systemInformation = systemInformation.replace("|", "\n");
        data.putExtra(Intent.EXTRA_TEXT, systemInformation);
        startActivity(data);
         }

    private void openMarket() {
        // The market scheme targets the store listing for this app's own package id.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 4 with result 5 counts as a scan; every result still goes on to the super
        // call and to the share library.
        switch (requestCode) {
            case 4:
                if(5 == resultCode) {
                     // Kept in a field as well as passed on, because the sign-in step starts later
                     // from a dialog button.
                     scanResult = data.getStringExtra("SMRESULT");
                    submitScanCode(data.getStringExtra("SMRESULT"));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result lets the share library finish its platform callbacks, which then
        // reach shareListener.
        UMShareAPI.get(AboutActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dialog the user cannot dismiss with back; its sign-in button calls signIn with the stored
     * scanResult rather than with content, and cancel just closes it.
     */
    public void showScanResult(Context context,String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("扫描结果如下：");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(content);
        builder.setPositiveButton("签到", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                signIn(scanResult);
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

    /**
     * Ends the scan flow with the server message; only the 结束 button closes it.
     */
    public void showSignResult(Context context,String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("签到结果如下：");
        builder.setCancelable(false);
        builder.setMessage(content);
        builder.setPositiveButton("结束", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends the scanned code under the key code to the qrcode get action. If errno is "0",
     * showScanResult shows the CodeBean detail; any other errno shows errmsg in the same dialog.
     */
    public void submitScanCode(String code){
        CommonRequestParams params = new CommonRequestParams();
        params.put("code",code);
        sendRequest("index.php?c=qrcode&a=get", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body leaves this placeholder, which is not a JSON object, so parsing
                // lands in the catch and only a log line is written.
                String response = " response is null";
                if (bytes != null) {
                    response = new String(bytes);
                }
                LogUtil.i("当前扫描接口数据为：" + response);
                try {
                    // The TypeToken keeps the CodeBean type argument, so getData can be cast to
                    // CodeBean.
                    BaseBean1 result = new Gson().fromJson(response, new TypeToken<BaseBean1<CodeBean>>() {}.getType());
                    if (result.getErrno().equals("0")) {
                        CodeBean codeBean = (CodeBean) result.getData();
                        showScanResult(context,codeBean.getDetail());
                    } else {
                        showScanResult(context,result.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only shows a toast; onFinish still dismisses the inherited
                // dialog.
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
            }

            @Override
            public void onStart() {
                super.onStart();
                // The inherited progress dialog brackets the request: onStart shows it and
                // onFinish dismisses it.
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
     * Posts the code to the qrcode sign action and shows errmsg in both outcomes, so the server
     * text is the only sign of success or failure.
     */
    public void signIn(String code){
        CommonRequestParams params = new CommonRequestParams();
        params.put("code", code);
        sendRequest("index.php?c=qrcode&a=sign", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = " response is null";
                if (bytes != null) {
                    response = new String(bytes);
                }
                LogUtil.i("当前扫描接口数据为：" + response);
                try {
                    // Parsed with the raw BaseBean1 type, since only errno and errmsg are read.
                    BaseBean1 result = new Gson().fromJson(response, new TypeToken<BaseBean1>() {}.getType());
                    if (result.getErrno().equals("0")) {
                        showSignResult(context,result.getErrmsg());
                    } else {
                        showSignResult(context,result.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            // A failure shows nothing; onFinish only closes the dialog.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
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
     * Same check as checkUpdateAndDownload, but the confirm button streams the package into
     * app/download under the external files directory, and handler installs it once the download
     * finishes.
     */
    public void checkUpdateAndDownloadApk(){
        CommonRequestParams params = new CommonRequestParams();
        // Sends the version saved by an earlier 忽略 choice, or an empty string if none was saved,
        // along with auto set to 1.
        params.put("ignore",spUtil.getString("ignore",""));
        params.put("auto","1");
        sendRequest("v1/check/update",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    BaseBean1  result = new Gson().fromJson(response, new TypeToken<BaseBean1<UpdateBean>>() {
                    }.getType());
                    LogUtil.i("软件更新接口数据为：" + response);
                    // Only errno "0" goes on; any other errno shows nothing. Type "1" means a
                    // newer version is offered; any other type shows the a_new_version toast.
                    if (result.getErrno().equals("0")) {
                        updateInfo = (UpdateBean) result.getData();
                        // Kept in a field so the ignore button can store it after this response
                        // handler has returned.
                        latestVersion = updateInfo.getVersion();
                        if ("1".equals(updateInfo.getType())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // Back and outside taps cannot close this dialog, so the user must
                            // pick ignore or confirm.
                            builder.setTitle("发现新版本！")
                                    .setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher))
                                    .setMessage(updateInfo.getDesc())
                                    .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //将当前版本信息存储到xml里面 用于忽略版本使用
                                            spUtil.putString("ignore", latestVersion);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // mkdirs creates app/download under the external files
                                            // directory. The file is named after the app_name
                                            // string plus .apk, and downloadFile overwrites it.
                                            File file = new File(context.getExternalFilesDir(null).getPath() + "/app/download");
                                            file.mkdirs();
                                            final String apkPath = file.getAbsolutePath() + File.separator + context.getResources().getString(R.string.app_name) + ".apk";
                                            apkFile = new File(apkPath);
                                            // apkFile is set before the worker starts, so handler
                                            // can find it on MSG_INSTALL.
                                            downloadApk(updateInfo.getFile(), apkFile);
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            ToastAlone.show(context, getResources().getString(R.string.a_new_version));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastAlone.show(context,"检查更新失败！");
                dialog.dismiss();
            }
        });
    }

    /**
     * Update check run by the update button; on confirm it hands the download to the system
     * DownloadManager instead of a worker thread.
     */
    public void checkUpdateAndDownload(){
        CommonRequestParams params = new CommonRequestParams();
        params.put("ignore", spUtil.getString("ignore", ""));
        params.put("auto", "1");
        sendRequest("v1/check/update", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    BaseBean1 result = new Gson().fromJson(response, new TypeToken<BaseBean1<UpdateBean>>() {}.getType());
                    LogUtil.i("软件更新接口数据为：" + response);
                    if (result.getErrno().equals("0")) {
                        updateInfo = (UpdateBean) result.getData();
                        latestVersion = updateInfo.getVersion();
                        if ("1".equals(updateInfo.getType())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("发现新版本！")
                                    .setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher))
                                    .setMessage(updateInfo.getDesc())
                                    .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //将当前版本信息存储到xml里面 用于忽略版本使用
                                            spUtil.putString("ignore", latestVersion);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                // The download may use mobile data or Wi-Fi, shows
                                                // in the system downloads list, and is saved as
                                                // app_update.apk in the app's external files
                                                // directory.
                                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.getFile()));
                                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                                request.setVisibleInDownloadsUi(true);
                                                request.setDestinationInExternalFilesDir(context, null, "app_update.apk");
                                                // DownloadCompleteReceiver compares against this id,
                                                // so only this job starts the install.
                                                downloadId = downloadManager.enqueue(request);
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            ToastAlone.show(context, getResources().getString(R.string.a_new_version));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Unlike the other requests, this one does not show the inherited dialog.
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastAlone.show(context, "检查更新失败！");
            }
        });
    }

    /**
     * Turns the system completion broadcast for downloadId into an install.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Defaults to -1 when the extra is missing; only a match with the stored
                // downloadId goes on.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // The manager gives a content URI for the finished file. The read-grant flag
                    // lets the installer open it, and NEW_TASK is set because the receiver's
                    // Context starts the activity.
                    Uri downloadFileUri = downloadManager.getUriForDownloadedFile(id);
                    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(install);
                    // Once the installer is launched, the activity finishes and the process ends
                    // itself, so no code after these calls runs.
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid()); //获取PID
                    System.exit(0);
                }
            }
        }
    }
    /*************  友盟分享回调接口    **********************/
    private UMShareListener shareListener = new UMShareListener() {

        // Shows a success toast only for WEIXIN, WEIXIN_CIRCLE, SINA and QQ; other platforms are
        // only logged.
        @Override
        public void onResult(SHARE_MEDIA platform) {

            LogUtil.i("当前回调传入的platform为："+platform);
            if (platform.name().equals("WEIXIN")) {
                Toast.makeText(AboutActivity.this, "微信分享成功", Toast.LENGTH_SHORT).show();
            } else if(platform.name().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(AboutActivity.this, "朋友圈分享成功", Toast.LENGTH_SHORT).show();
            }else if(platform.name().equals("SINA")) {
                Toast.makeText(AboutActivity.this, "微博分享成功", Toast.LENGTH_SHORT).show();
            }else if(platform.name().equals("QQ")) {
                Toast.makeText(AboutActivity.this, "QQ分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        // Unlike onResult, QQ gets no failure toast here; every case is logged first.
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtil.i("当前回调传入的platform为："+platform);
            if (platform.name().equals("WEIXIN")) {
                Toast.makeText(AboutActivity.this, "微信分享失败", Toast.LENGTH_SHORT).show();
            } else if(platform.name().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(AboutActivity.this, "朋友圈分享失败", Toast.LENGTH_SHORT).show();
            }else if(platform.name().equals("SINA")) {
                Toast.makeText(AboutActivity.this, "微博分享失败", Toast.LENGTH_SHORT).show();
            }

        }

        // The same three platforms as in onError get a cancel toast.
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.i("当前回调传入的platform为："+platform);
            if (platform.name().equals("WEIXIN")) {
                Toast.makeText(AboutActivity.this, "微信分享取消", Toast.LENGTH_SHORT).show();
            } else if(platform.name().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(AboutActivity.this,"朋友圈分享取消", Toast.LENGTH_SHORT).show();
            }else if(platform.name().equals("SINA")) {
                Toast.makeText(AboutActivity.this, "微博分享取消", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shows the progress bar on the calling thread, then runs downloadFile on a new thread so the
     * network read stays off the main thread; results come back only through handler.
     */
    private void downloadApk(final String urlPath, final File file) {
        progressDialog.show();
        new Thread() {

            @Override
            public void run() {
                downloadFile(urlPath, file);
            }
        }.start();

    }

    /**
     * Streams urlPath into file in 1 KB chunks and returns the number of bytes written;
     * downloadApk does not use the return value.
     */
    private long downloadFile(String urlPath, File file) {
        int downloadProgress = 0;
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            if (conn != null) {
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                // A value of -1 means the server sent no length, and then the progress updates
                // below are skipped.
                contentLength = conn.getContentLength();
                is = conn.getInputStream();
                // Opening with append false truncates any earlier package at the same path.
                os = new FileOutputStream(file, false);
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    downloadProgress += len;
                    // The percentage uses long arithmetic: 51200 of 102400 bytes gives 5120000 /
                    // 102400 = 50. For a 30,000,000-byte file the multiply would reach
                    // 3,000,000,000, which is past the int range without the cast.
                    if (contentLength > 0) {
                        progressDialog.setProgress((int) ((long) downloadProgress * 100 / contentLength));
                    }
                }
                //下载完毕: the length matches, or the server sent none (-1); a short stream failed
                handler.sendEmptyMessage(contentLength < 0 || downloadProgress == contentLength ? MSG_INSTALL : MSG_DOWNLOAD_FAILED);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a timeout, reports failure; finally closes the connection
            // and streams either way.
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
        } finally {
            try {
                if (conn != null) conn.disconnect();
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return downloadProgress;
    }

    /**
     * Built on the activity's main thread, so messages from the download thread are handled there
     * and may touch the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the progress bar before its outcome is shown.
            dismissProgressDialog();
            switch (msg.what) {
                case MSG_DOWNLOAD_FAILED:
                    ToastAlone.show(context, "下载失败,请检查网络状况");
                    break;

                case MSG_INSTALL:
                    //跳转到安装界面
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens apkFile through a file URI with the type from FileUtil.getMimeType,
                    // then finishes and ends the process, as the receiver does.
                    intent.setDataAndType(Uri.fromFile(apkFile), FileUtil.getMimeType(apkFile));
                    startActivity(intent);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid()); //获取PID
                    System.exit(0);
                    break;
            }
        }
    };

    /**
     * Checks both that the dialog exists and that it is still showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Listens for DownloadManager completions; onDestroy holds the matching unregister.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Page start and end use the same name, so the analytics can pair them across onResume and
        // onPause.
        MobclickAgent.onPageStart("AboutActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutActivity");
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        // receiver is null only if initData never ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
