/*
 * Hosts the app's home screen: a custom action-bar toolbar with avatar, search and notification
 * controls above an info fragment, plus an update check that can download and install a new APK.
 * initViews sets up the HTTP client, preferences, progress dialog and toolbar, and starts the
 * update check when the network type is 1; initData then shows the fragment, loads the unread
 * count and builds the DownloadManager and its receiver. Updates reach the installer by one of two
 * paths: a DownloadManager download that DownloadCompleteReceiver matches by downloadId, or a
 * worker-thread download that reports to uiHandler. Both paths install only after
 * hasMatchingSignature accepts the file. Child screens are opened with request code 4, and
 * onActivityResult refreshes the avatar, the unread dot or the attention and info fragments
 * depending on the result code.
 */
package com.belnevo.security.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.WYApplication;
import com.belnevo.security.activity.comment.MessagesCenterActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.NotifactionBean;
import com.belnevo.security.bean.UpdateBean;
import com.belnevo.security.fragment.info.AttentionBugFragment;
import com.belnevo.security.fragment.info.ComprehensiveSearchActivity;
import com.belnevo.security.fragment.info.InfoWarningFragment;
import com.belnevo.security.fragment.info.SafeInfoFragment;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.FileUtil;
import com.belnevo.security.util.NetworkUtil;
import com.belnevo.security.util.ServerUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class NewHomeActivity extends NewBaseActivity {

    /**
     * Client used for both update-check requests; initViews sets its timeouts and onStop cancels
     * its requests.
     */
    protected AsyncHttpClient updateClient;
    /**
     * Time of the last back press that showed the exit hint; onKeyDown compares the next press
     * against it.
     */
    private long lastBackPressTime = 0;
    private SimpleDraweeView userPhoto;
    protected WYApplication app;
    View toolbarView;


    boolean firstStart;
    Bundle savedState;
    SPUtil prefs;

    boolean avatarNeedsRefresh = false;
    ImageButton searchButton;
    FrameLayout notificationView;
    ImageView notificationDot;
    DownloadManager downloadManager;
    DownloadCompleteReceiver downloadReceiver;
    /**
     * Id returned by DownloadManager.enqueue; the completion receiver ignores every download whose
     * id differs.
     */
    long downloadId;
    /**
     * Last update payload with errno "0"; the dialog buttons read its file URL after the response
     * handler has returned.
     */
    private UpdateBean updateInfo;
    FragmentManager fragmentManager;
    InfoWarningFragment homeFragment;
    /**
     * Handler message codes sent from the download thread to uiHandler.
     */
    private static final int DOWNLOAD_FAILED_MSG = 0;
    private static final int INSTALL_APK_MSG = 1;
    /**
     * Used in milliseconds as the HTTP client timeout and as the connect and read timeouts of the
     * worker-thread download.
     */
    private static final int TIMEOUT_MS = 3000;
    /**
     * Content-Length of the current worker download, or -1 when the server sends none.
     */
    private int fileLength;
    /**
     * Target of the worker-thread download, set in the checkUpdateAndDownloadApk dialog and read
     * by uiHandler before installing.
     */
    private File apkFile;
    /**
     * Non-cancelable percent dialog shown for the worker-thread download and dismissed by
     * uiHandler on either outcome.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the avatar from the stored URL when the flag is set, then clears it so later
        // resumes skip the reload.
        if (avatarNeedsRefresh) {
            userPhoto.setImageURI(Uri.parse(prefs.getString("userimgurl", "")));
            avatarNeedsRefresh = false;
        }
        // Registers on each resume so completed DownloadManager downloads reach the receiver built
        // in initData; onDestroy unregisters it.
        registerReceiver(downloadReceiver, new IntentFilter(
            DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        MobclickAgent.onPageStart("NewHomeActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Max is 100 because downloadFile reports progress as a whole percent.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在更新软件,请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        setContentView(R.layout.activity_home);
        MobclickAgent.enableEncrypt(true);
        updateClient = new AsyncHttpClient();
        // Allows redirect chains that revisit a URL, so a download server that redirects in a loop
        // does not stop the update-check request.
        updateClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        updateClient.setTimeout(TIMEOUT_MS);
        // One retry with the same 3000 ms timeout, so a failing update check makes at most two
        // attempts.
        updateClient.setMaxRetriesAndTimeout(1, TIMEOUT_MS);
        prefs = SPUtil.getInstance();
        // Resets the login flag on each screen setup; the access token is read separately by the
        // avatar click and loadUnreadCount.
        prefs.putBoolean("is_login", false);
        //填充RegistrationID
        prefs.putString("channelid", JPushInterface.getRegistrationID(this));


        app = (WYApplication) getApplication();
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        PackageManager manager = this.getPackageManager();
        try {
            // The returned PackageInfo is not used; the call only decides whether the two values
            // below get stored, since a NameNotFoundException skips both.
            manager.getPackageInfo(this.getPackageName(), 0);
            // Stored as width and height joined by an underscore, for example a 1080 by 1920
            // display gives "1080_1920".
            prefs.putString("cur_dpi", width + "_" + height);
            prefs.putString("cur_version", app.getVersionName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.i("当前设备宽：" + width + "当前设备高：" +
                height + "当前版本号：" + app.getVersionName() +
                "当前网络类型：" + NetworkUtil.getNetworkType(this) + "当前推送设备账号：" + prefs.getString("channelid", ""));
        // The automatic update check runs only when NetworkUtil reports network type 1; any other
        // value skips it.
        if (NetworkUtil.getNetworkType(this) == 1) {

            checkUpdateAndDownload();
        }
        firstStart = prefs.getBoolean("firststart", true);
        // First launch only: resets the four page counters, clears the flag so later launches skip
        // this block, and opens the welcome screen with request code 4 so its result lands in
        // onActivityResult.
        if (firstStart) {
            prefs.putInt("Info_currentPage", 0);
            prefs.putInt("Attention_currentPage", 0);
            prefs.putInt("Message_currentPage", 0);
            prefs.putInt("Notification_currentPage", 0);
            prefs.putBoolean("firststart", false);
            startActivityForResult(new Intent(this, WelActivity.class).putExtra("isShowRegister", true), 4);
            prefs.putBoolean("showtipscorp", true);
            prefs.putBoolean("showtipstag", true);
        }
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_home, null);
        userPhoto = (SimpleDraweeView) toolbarView.findViewById(R.id.toolbar_user_photo);
        notificationDot = (ImageView) toolbarView.findViewById(R.id.img_xing);
        // Both targets use request code 4, so returning from login or the personal center goes
        // through onActivityResult.
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing token sends the user to login; any other token opens the
                // personal center.
                if (TextUtils.isEmpty(prefs.getString("access_token", ""))) {
                    startActivityForResult(new Intent(NewHomeActivity.this, LoginActivity.class), 4);
                } else {
                    startActivityForResult(new Intent(NewHomeActivity.this, MineCenterActivity.class), 4);
                }
            }
        });
        // The toolbar view is left-aligned with a 35 pixel left margin and replaces the default
        // title, which is set empty.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        layoutParams.setMargins(35,0,0,0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setCustomView(toolbarView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        userPhoto.setImageURI(Uri.parse(prefs.getString("userimgurl", "")));
    }

    @Override
    protected void initData() {
        // Must be assigned before showFragment, which begins its transaction on this manager.
        fragmentManager = getSupportFragmentManager();
        // onActivityResult reaches the attention and info fragments through this fragment's child
        // manager, so it must stay the hosted fragment.
        homeFragment = new InfoWarningFragment();
        showFragment(homeFragment);
        loadUnreadCount();
        // Built here and used by checkUpdateAndDownload's confirm button and by the receiver that
        // matches its download id.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadReceiver = new DownloadCompleteReceiver();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Replaces the content frame only when the fragment is not yet attached; the transaction is
     * committed either way, and any exception, including a commit after state is saved, is logged
     * and dropped.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        try {
            if (!fragment.isAdded()) {
                transaction.replace(R.id.content_frame, fragment);
            }
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewHomeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // These toolbar children are looked up only here.
        notificationView = (FrameLayout) toolbarView.findViewById(R.id.ff_notification);
        // The search and notification listeners use the context field for their intents and both
        // open with request code 4.
        searchButton = (ImageButton) toolbarView.findViewById(R.id.ic_search);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, MessagesCenterActivity.class), 4);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, ComprehensiveSearchActivity.class), 4);
            }
        });
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings opens with request code 4 so its result is handled; About uses plain
            // startActivity and returns no result.
            startActivityForResult(new Intent(context, SetActivity.class), 4);
            return true;
        } else if (id == R.id.action_about) {
            startActivity(new Intent(context, AboutActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled here; every other key goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A second press within 2000 ms restarts the app; otherwise a hint shows and the timer
            // resets. For example, presses at 0 ms and 1500 ms restart, while presses at 0 ms and
            // 2500 ms show the hint twice.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastAlone.show(this, "再按一次退出示例安全中心");
                lastBackPressTime = System.currentTimeMillis();

            } else {
                WYApplication.restartApp(this);
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Performs the same version query as checkUpdateAndDownload. On confirm it downloads with its
     * own thread to <this app's external files folder>/example/download/<app_name>.apk and
     * installs through uiHandler.
     */
    public void checkUpdateAndDownloadApk() {
        CommonRequestParams params = new CommonRequestParams();
        // The body is decoded as BaseBean1 of UpdateBean, and the dialog appears only when errno
        // is "0" and type is "1"; any other reply shows nothing.
        updateClient.post(ServerUrl.of("http://api.security.example/index.php?c=device&a=getUpdateVersion&m=android"), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decodes the body with the platform default charset.
                String response = new String(responseBody);
                BaseBean1<UpdateBean> baseBean;
                try {
                    baseBean = new Gson().fromJson(response, new TypeToken<BaseBean1<UpdateBean>>() {
                    }.getType());
                    LogUtil.i("软件更新接口数据为：" + response);
                    // A null errno, null data or malformed JSON throws here or below, and the
                    // catch only logs it.
                    if (baseBean.getErrno().equals("0")) {
                        updateInfo = baseBean.getData();
                        if ("1".equals(updateInfo.getType())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeActivity.this);
                            builder.setTitle("发现新版本！")
                                    .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                                    .setMessage(updateInfo.getDesc())
                                    .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    // Builds the target path under the app's external files
                                    // folder; a name of "X" for app_name gives
                                    // ".../example/download/X.apk".
                                    File download = new File(getExternalFilesDir(null).getPath() + "/example/download");

                                    // The result of mkdirs is ignored; a missing folder surfaces
                                    // later as an exception in downloadFile, which reports a
                                    // failed download.
                                    download.mkdirs();
                                    String fileName = download.getAbsolutePath() + File.separator + getResources().getString(R.string.app_name) + ".apk";
                                    // Stored in the field because uiHandler reads it after the
                                    // worker thread finishes.
                                    apkFile = new File(fileName);
                                    downloadApk(updateInfo.getFile(), apkFile);
                                }
                            });
                            AlertDialog ad = builder.create();
                            ad.setCancelable(false);
                            ad.setCanceledOnTouchOutside(false);
                            ad.show();


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Runs the same version query as checkUpdateAndDownloadApk, but a confirmed update is handed
     * to the system DownloadManager, and DownloadCompleteReceiver takes over when the broadcast
     * arrives.
     */
    public void checkUpdateAndDownload() {
        CommonRequestParams params = new CommonRequestParams();
        updateClient.post(ServerUrl.of("http://api.security.example/index.php?c=device&a=getUpdateVersion&m=android"), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                BaseBean1<UpdateBean> baseBean;
                try {
                    baseBean = new Gson().fromJson(response, new TypeToken<BaseBean1<UpdateBean>>() {
                    }.getType());
                    LogUtil.i("软件更新接口数据为：" + response);
                    if (baseBean.getErrno().equals("0")) {
                        updateInfo = baseBean.getData();
                        if ("1".equals(updateInfo.getType())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeActivity.this);
                            builder.setTitle("发现新版本！")
                                    .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                                    .setMessage(updateInfo.getDesc())
                                    .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The server's file URL becomes the download source without
                                    // further checks here; the receiver checks the finished file
                                    // instead.
                                    DownloadManager.Request request = new DownloadManager.Request(
                                            Uri.parse(updateInfo.getFile()));
                                    //设置允许使用的网络类型，这里是移动网络和wifi都可以
                                    request.setAllowedNetworkTypes(DownloadManager.Request.
                                            NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                    // Keeps the download visible in the system downloads list.
                                    request.setVisibleInDownloadsUi(true);
                                    //这是下载文件的保存路径
                                    request.setDestinationInExternalFilesDir(context, null,
                                            "examplesecurity.apk");
                                    //加入下载队列
                                    downloadId = downloadManager.enqueue(request);

                                }
                            });
                            AlertDialog ad = builder.create();
                            ad.setCancelable(false);
                            ad.setCanceledOnTouchOutside(false);
                            ad.show();


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Shows the progress dialog on the calling thread, then runs the blocking download on a new
     * thread so the UI stays responsive.
     */
    private void downloadApk(final String path,final File file){
        progressDialog.show();
        new Thread(){
            public void run(){
                downloadFile(path,file);
            }
        }.start();
    }
    /**
     * Installs the DownloadManager update once its completion broadcast arrives, but only after
     * the file path resolves and its signature matches the installed app.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // -1 is used when the extra is missing; it matches only if downloadId were also
                // -1.
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);//-1这个是我们自己规定的初始值
                if (reference == downloadId) {
                    String downloadedPath = downloadedFilePath(reference);
                    // A missing path or a mismatching signature stops here with a toast, and the
                    // app keeps running.
                    if (downloadedPath == null || !hasMatchingSignature(downloadedPath)) {
                        ToastAlone.show(context, "安装包校验失败");
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(downloadManager.getUriForDownloadedFile(reference),
                            "application/vnd.android.package-archive");
                    // NEW_TASK is set because the receiver's context may not be an activity; the
                    // read grant lets the installer open the content URI from DownloadManager.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(i);
                    // After handing off to the installer the activity finishes and the process
                    // kills itself, so nothing after these lines runs.
                    NewHomeActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);

                }
            }
        }
    }

    private String downloadedFilePath(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                return localUri == null ? null : Uri.parse(localUri).getPath();
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name and has a signature array equal, element by element and in order, to the
     * installed app's. Any exception, such as an unreadable file, yields false.
     */
    private boolean hasMatchingSignature(String archivePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载最新的APK文件,然后启动安装Activity
     */
    private long downloadFile(String downUrl, File targetFile) {
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        OutputStream os = null;
        int totalSize = 0;
        try {
            URL url = new URL(downUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            if (httpConnection != null) {
                httpConnection.setConnectTimeout(TIMEOUT_MS);
                httpConnection.setReadTimeout(TIMEOUT_MS);
                // The value is -1 when the server sends no length; the progress then stays put and
                // the end of the stream alone signals the install.
                fileLength = httpConnection.getContentLength();
                is = httpConnection.getInputStream();
                // Opens with append false, so an older file at the same path is overwritten from
                // the start.
                os = new FileOutputStream(targetFile, false);
                // Copies in 1024-byte chunks, adding each chunk's size to the running total.
                byte buffer[] = new byte[1024];
                int readsize = 0;
                while ((readsize = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readsize);
                    totalSize += readsize;

                    if (fileLength > 0) {
                        // Multiplies as long to avoid int overflow: 500,000 of 2,000,000 bytes
                        // gives 50,000,000 / 2,000,000 = 25 percent.
                        progressDialog.setProgress((int) (totalSize * 100L / fileLength));
                    }
                }
                // Install is signalled when the byte count equals the reported Content-Length, or
                // when no length was sent; a stream that ends short counts as failed.
                uiHandler.sendEmptyMessage(fileLength < 0 || totalSize == fileLength ? INSTALL_APK_MSG : DOWNLOAD_FAILED_MSG);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure in connecting, reading or writing reports a failed download, which
            // dismisses the dialog and shows a toast.
            uiHandler.sendEmptyMessage(DOWNLOAD_FAILED_MSG);
        } finally {
            // Errors while closing are only logged and do not change the message already sent.
            try {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return totalSize;

    }

    /**
     * Created as a field on the activity's thread, so download results from the worker thread are
     * handled on the UI thread where dialogs and activities may be touched.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismisses the progress dialog first, on both failure and success.
            dismissProgress();
            switch (msg.what) {
                case DOWNLOAD_FAILED_MSG:
                    ToastAlone.show(NewHomeActivity.this, "下载失败,请检查网络状况");
                    break;
                case INSTALL_APK_MSG:
                    // apkFile is set only in the checkUpdateAndDownloadApk dialog path. A null file or
                    // a failed signature check stops the install.
                    if (apkFile == null || !hasMatchingSignature(apkFile.getPath())) {
                        ToastAlone.show(NewHomeActivity.this, "安装包校验失败");
                        break;
                    }
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // Installs from a file URI with the MIME type from FileUtil, then finishes the
                    // activity and ends the process the same way as the receiver path.
                    installIntent.setDataAndType(Uri.fromFile(apkFile), FileUtil.getMimeType(apkFile));
                    startActivity(installIntent);
                    NewHomeActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    break;
            }
        }
    };
    /**
     * Guards against a null or already hidden dialog so dismiss is called only while it is
     * showing.
     */
    private void dismissProgress(){
        if(progressDialog !=null &&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (updateClient != null) {
            // Cancels, with interruption, the client's requests for this context when the activity
            // leaves the screen.
            updateClient.cancelRequests(this, true);
        }
    }

    /**
     * Asks for the unread message count using the stored access token, which is empty when none is
     * stored, and shows or hides the toolbar dot from the reply.
     */
    public void loadUnreadCount() {
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token", ""));
        sendRequest("v1/msg/count", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = null;
                if (responseBody != null) {
                    response = new String(responseBody);
                } else {
                    // A null body becomes a placeholder string that does not parse as an object,
                    // so the catch below logs a parse error and the dot keeps its current state.
                    response = " response is null";
                }
                LogUtil.i("通知数量接口返回数据为：" + response);
                BaseBean1<NotifactionBean> baseBean;
                try {
                    baseBean = new Gson().fromJson(response, new TypeToken<BaseBean1<NotifactionBean>>() {
                    }.getType());
                    if (baseBean.getErrno().equals("0")) {
                        // Any count other than the string "0" shows the dot.
                        if (!baseBean.getData().getCount().equals("0")) {
                            // For example a count of "3" shows the dot and "0" hides it; a null
                            // count throws and is caught.
                            notificationDot.setVisibility(View.VISIBLE);
                        } else {
                            notificationDot.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero errno shows the server's error message instead of changing
                        // the dot.
                        ToastAlone.show(context, baseBean.getErrmsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("通知数量接口解析错误");
                }


            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 4 is handled, which every child screen in this class uses; the result
        // code picks the refresh.
        switch (requestCode) {
            case 4:
                // Result 5 reloads the avatar and the attention list; the stored
                // delete_all_Attention value of 1 picks reloadAfterCorpChange, any other value
                // picks reloadOnLogin.
                if (5 == resultCode) {
                    userPhoto.setImageURI(Uri.parse(prefs.getString("userimgurl", "")));

                    LogUtil.i("执行了首页调用我的关注页面刷新BACK_REFRESH111!");
                    try {
                        // The child fragment at index 1 is the AttentionBugFragment. A wrong type
                        // or an empty list throws and is caught.
                        AttentionBugFragment fragment = (AttentionBugFragment) homeFragment.getChildFragmentManager().getFragments().get(1);
                        if (prefs.getInt("delete_all_Attention", 0) == 1) {

                            fragment.reloadAfterCorpChange();
                        } else {
                            fragment.reloadOnLogin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (9 == resultCode) {
                    LogUtil.i("执行了首页调用我的关注页面刷新BACK_REFRESH_CLOSE222!");
                    // Unlike result 5, this branch reloads the avatar only when a URL is stored.
                    if (!TextUtils.isEmpty(prefs.getString("userimgurl", ""))) {
                        userPhoto.setImageURI(Uri.parse(prefs.getString("userimgurl", "")));
                    }
                    try {
                        AttentionBugFragment fragment = (AttentionBugFragment) homeFragment.getChildFragmentManager().getFragments().get(1);
                        fragment.reloadOnLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (4 == resultCode) {
                    LogUtil.i("执行了最新消息接口刷新333");
                    // Result 4 re-queries the unread count so the notification dot reflects
                    // messages read in the child screen.
                    loadUnreadCount();


                } else if (2 == resultCode) {
                    LogUtil.i("执行了评论数目的刷新444");
                    // Result 2 refreshes comments in both child fragments; any other result code
                    // does nothing beyond the superclass call.
                    try {
                        AttentionBugFragment fragment = (AttentionBugFragment) homeFragment.getChildFragmentManager().getFragments().get(1);
                        fragment.refreshComments();
                        // Index 0 is the SafeInfoFragment. If index 1 fails, the catch skips
                        // this refresh too.
                        SafeInfoFragment infoFragment = (SafeInfoFragment) homeFragment.getChildFragmentManager().getFragments().get(0);
                        infoFragment.reloadComments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

        }
        // The superclass runs after the local handling for every request and result code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // 注销掉该广播
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

}
