/*
 * Shows one detail entry in a WebView and lets the reader share it, favourite it, comment on it
 * and zoom its images. initData reads the page's title, url, type and typeId from the launching
 * Intent, or from the link's query when the screen is opened through an ACTION_VIEW link, and then
 * loads the url. If an access token is stored, fetchDetail asks the server for the comment count
 * and the favourite state. The favourite button calls toggleCollect, which flips the shared
 * collected flag on success, and the comment buttons start other screens with request code 4,
 * whose results onActivityResult turns into a refetch. Back navigation reports result 9 or 2 to
 * the caller, or returns to NewHomeActivity when the screen was opened by a link.
 */
package com.belnevo.security.activity.html;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.activity.NewHomeActivity;
import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.comment.WriteCommentActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.DetailBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.FileDownloader;
import com.belnevo.security.util.NetworkUtil;
import com.belnevo.security.view.LoadingDialogHelper;
import com.belnevo.security.view.PhotoViewZoomActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

/**
 * Cone log详情页面
 *
 */
public class HtmlConeActivity extends NewBaseActivity implements
        View.OnClickListener {
    /**
     * View references filled once by initViews; later code assumes they are non-null, so initViews
     * must run before initData and initListeners.
     */
    TextView toolbarTitle, collectText, commentNumText;
    RelativeLayout rootLayout, collectLayout, leftLayout, commentLayout, emptyLayout;
    WebView webView;
    ImageView collectIcon;
    ImageButton shareButton;
    /**
     * Page state that initData fills from Intent extras or link parameters. The empty defaults do
     * not survive that step for every field: getStringExtra returns null for an absent extra, so
     * title, url, type, typeId, vendor, date, commentCount and fromTag can be null afterwards.
     */
    String title = "", url = "", fromTag = "", content = "", sourceType = "",
            sourceLabel = "", type = "", typeId = "", vendor = "", date = "",commentCount = "";
    /**
     * Folder for downloaded images. It is chosen in initData and created there if it is missing,
     * and shouldOverrideUrlLoading builds each image path under it.
     */
    String cacheDir;
    View collectDivider;
    Button emptyButton;

    /**
     * Decides what messageHandler does when a download succeeds: IMAGE_ZOOM opens the zoom screen
     * and IMAGE_CACHED only logs. The img: branch of the WebView client sets IMAGE_ZOOM.
     */
    private int imageState;
    private String imageUrl, imagePath;
    /**
     * The two values that imageState can take; messageHandler compares against them.
     */
    private static final int IMAGE_CACHED = 0;
    private static final int IMAGE_ZOOM = 1;
    /**
     * Image attached to the WEIXIN, WEIXIN_CIRCLE and QQ shares. initData builds it from
     * defaultIconUrl, so every share carries the same icon rather than a picture from the page.
     */
    UMImage shareMedia;
    /**
     * Remote icon address used only to build shareMedia.
     */
    String defaultIconUrl = "http://static.ab.example/images/icon.png";
    /**
     * One progress dialog shared by page loading, the detail request and the favourite request, so
     * any of them can hide it when another finishes.
     */
    protected LoadingDialogHelper loadingDialog;
    /**
     * Current favourite state as last confirmed by the server. fetchDetail or a successful
     * toggleCollect sets it, and onClick reads it to choose the add or delete endpoint.
     */
    boolean collected = false;
    /**
     * True once the WebView reports a finished page and false again after a load error. The
     * comment and favourite buttons check it and show a network error toast while it is false.
     */
    boolean pageLoaded = false;
    // 这个标志位用于判断，是否需要刷新当前的页面
    boolean needRefresh = false;
    /**
     * Preferences wrapper read for access_token before every server call and written with is_login
     * after a login result.
     */
    SPUtil prefs;

    /**
     * 自定义操作的布局
     */
    View toolbarView;

    /**
     * Inflates the screen and puts a custom toolbar view into the support ActionBar. The share
     * button and title live in toolbarView, so they are looked up there rather than in the
     * activity layout.
     */
    @Override
    protected void initViews() {
        // setContentView has to come before every findViewById below, or they would return null.
        setContentView(R.layout.activity_html_content);
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        collectLayout = (RelativeLayout) findViewById(R.id.list_comment_content_collect);
        leftLayout = (RelativeLayout) findViewById(R.id.list_comment_content_left);
        commentLayout = (RelativeLayout) findViewById(R.id.list_comment_content_comment);
        emptyLayout = (RelativeLayout) findViewById(R.id.ra_empty);
        emptyButton = (Button) findViewById(R.id.btnEmpty);

        // 初始化ActionBar上的布局和视图
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_cone_html, null);
        shareButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_share);
        toolbarTitle = (TextView) toolbarView.findViewById(R.id.toolbar_title);
        // These views come from the activity layout; only the share button and the title above
        // come from toolbarView.
        collectIcon = (ImageView) findViewById(R.id.list_comment_img_collect);
        collectText = (TextView) findViewById(R.id.list_comment_tv_collect);
        commentNumText = (TextView) findViewById(R.id.list_comment_tv_comment_num);
        webView = (WebView) findViewById(R.id.webview_content);
        collectDivider = findViewById(R.id.list_comment_v_collect);

        // Created here so that the WebView client and the request handlers can show and dismiss it
        // from their callbacks.
        loadingDialog = new LoadingDialogHelper(this);

        // 创建一个ActionBar.LayoutParams用来设置toolbar中的布局
        ActionBar.LayoutParams toolbarChild = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        // Zero margins together with the LEFT gravity in these params place the custom view flush
        // against the back arrow.
        toolbarChild.setMargins(0, 0, 0, 0);

        // 禁用默认Toolbar左侧标题并显示返回按钮隐藏原有标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Custom display has to be enabled, or setCustomView below would attach toolbarView
        // without showing it.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 设置返回按钮图标Icon并装载自定义布局
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back);
        // The back arrow set above raises android.R.id.home, which onOptionsItemSelected handles.
        getSupportActionBar().setCustomView(toolbarView, toolbarChild);


    }

    /**
     * Sets up shared helpers and the image cache folder, then reads the page parameters and loads
     * the page. Link parameters are read after the extras, so for a link launch they overwrite
     * title, url, content, sourceLabel and fromTag. The WebView is configured only when a network
     * is present; otherwise the empty layout is shown, and its button retries the same setup in
     * onClick.
     */
    @Override
    protected void initData() {
        // prefs has to be set before the access_token check further down.
        prefs = SPUtil.getInstance();
        // Built before any share button can be pressed, so the share board always has media to
        // attach.
        shareMedia = new UMImage(this, defaultIconUrl);

        // External storage is used when it is mounted, otherwise the data directory; both paths
        // end in the same image_cache subfolder.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/exampleapp/image_cache";
        } else
            cacheDir = Environment.getDataDirectory().getAbsolutePath()
                    + "/exampleapp/image_cache";
        // mkdirs creates any missing parent folders, and its result is not checked, so a folder
        // that cannot be created surfaces only when a download tries to write into it.
        if (!new File(cacheDir).exists()) {
            new File(cacheDir).mkdirs();
        }

        // Any exception while reading extras is printed and skipped, leaving the fields read so
        // far and the rest at their previous values.
        try {
            // 页面状态判断接口参数值
            title = getIntent().getStringExtra("pTitle");
            // This url is loaded as given; only the link branch below passes its url through
            // isSiteUrl.
            url = getIntent().getStringExtra("pUrl");
            type = getIntent().getStringExtra("type");
            typeId = getIntent().getStringExtra("typeId");
            // 用于分享标签展示
            vendor = getIntent().getStringExtra("pLabel");
            date = getIntent().getStringExtra("pDate");
            // Comment count passed as a string by the caller; it is shown only when no token is
            // stored, because with a token the server count replaces it.
            commentCount = getIntent().getStringExtra("curCommentNum");
            // A missing or empty pContent becomes "" instead of null, so share texts built from
            // content never contain the word null.
            if (TextUtils.isEmpty(getIntent().getStringExtra("pContent"))) {
                content = "";
            } else {
                content = getIntent().getStringExtra("pContent");
            }
            // Non-empty fromTag, set to "ts" by the link branch, makes back navigation open
            // NewHomeActivity instead of returning a result.
            fromTag = getIntent().getStringExtra("ts");
            // A missing pFtype counts as "1", so a plain pSource gets the 来源 (source) prefix.
            if (TextUtils.isEmpty(getIntent().getStringExtra("pFtype"))) {
                sourceType = "1";
            } else {
                sourceType = getIntent().getStringExtra("pFtype");
            }
            // sourceLabel becomes 来源 plus pSource for type 1, 作者 (author) plus pSource for type 2,
            // and "" for type 3 or an empty pSource. For example pFtype "2" with pSource "Li"
            // gives 作者：Li. Any other pFtype leaves sourceLabel at "".
            if (TextUtils.isEmpty(getIntent().getStringExtra("pSource"))) {
                sourceLabel = "";
            } else {
                if (sourceType.equals("1")) {
                    sourceLabel = "来源：" + getIntent().getStringExtra("pSource");
                }
                if (sourceType.equals("2")) {
                    sourceLabel = "作者：" + getIntent().getStringExtra("pSource");
                }
                if (sourceType.equals("3")) {
                    sourceLabel = "";
                }
            }
        } catch (Exception e) {
            // A failure here is only printed; the page still loads with whatever was read before
            // the exception.
            e.printStackTrace();
        }

        // 判断是否获取SharedPreference中保存的Token
        if (!TextUtils.isEmpty(prefs.getString("access_token", ""))) {
            // Runs with the extras' type and typeId, before the link branch below; that branch
            // does not set type or typeId.
            fetchDetail(type, typeId);
        } else {
            // Without a token the count comes from the curCommentNum extra. A null count clears
            // the label.
            if (commentCount != null) {
                // Counts above 99 are capped and zero is hidden: "120" shows 99+, "0" shows
                // nothing, and "7" shows 7. fetchDetail applies the same rule to the server count.
                if (Integer.parseInt(commentCount) > 99) {
                    commentNumText.setText("99+");
                } else if (commentCount.equals("0")) {
                    commentNumText.setText("");
                } else {
                    commentNumText.setText(commentCount);
                }
            } else {
                commentNumText.setText("");
            }
        }

        // 通过链接启动时从Uri中读取参数
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // A link launch carries its parameters in the data Uri, which replaces the values read
            // from the extras above.
            Intent intent = getIntent();
            String scheme = intent.getScheme();
            Uri uri = intent.getData();
            try {
                // Marks the screen as opened by a link, so both back handlers start
                // NewHomeActivity and finish instead of returning a result.
                fromTag = "ts";
                // getQueryParameter returns null for a missing key, so title can end up null and
                // the toolbar shows no text.
                title = uri.getQueryParameter("wytitle");
                url = uri.getQueryParameter("wyurl");
                // A wyurl that is not an http(s) address on the site's own domain is replaced by
                // "", so loadUrl later gets an empty string instead of it.
                if (!isSiteUrl(url)) {
                    url = "";
                }
                // As with pContent, an empty or missing wycontent is stored as "" so the share
                // texts stay free of null.
                if (TextUtils.isEmpty(uri.getQueryParameter("wycontent"))) {
                    content = "";
                } else {
                    content = uri.getQueryParameter("wycontent");
                }
                // The three custom schemes pick the source prefix: the first gives 来源, the second
                // 作者 and the third no label. The block after these checks recomputes the same
                // value and also clears it when wysource is empty, so the net result is a prefixed
                // label only for a non-empty wysource on the first two schemes.
                if (scheme.equals("wooyunsecuritybug")) {
                    sourceLabel = "来源：" + uri.getQueryParameter("wysource");
                }
                if (scheme.equals("wooyunsecurityarticle")) {
                    sourceLabel = "作者：" + uri.getQueryParameter("wysource");
                }
                if (scheme.equals("wooyunsecurityactivity")) {
                    sourceLabel = "";
                }
                if (TextUtils.isEmpty(uri.getQueryParameter("wysource"))) {
                    sourceLabel = "";
                } else {
                    if (scheme.equals("wooyunsecuritybug")) {
                        sourceLabel = "来源：" + uri.getQueryParameter("wysource");
                    }
                    if (scheme.equals("wooyunsecurityarticle")) {
                        sourceLabel = "作者：" + uri.getQueryParameter("wysource");
                    }
                    if (scheme.equals("wooyunsecurityactivity")) {
                        sourceLabel = "";
                    }
                }
                // Logs the scheme, path, host and raw wyurl of the launching link for debugging;
                // the raw value is logged even when isSiteUrl rejected it.
                LogUtil.i("Cone详情页打印当前Scheme：" + scheme + "当前Path:"
                        + uri.getPath() + "当前Hosts:" + uri.getHost() + "当前内容:"
                        + uri.getQueryParameter("wyurl"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set after both sources are read, so a link launch shows the link's title.
        toolbarTitle.setText(title);
        // A network type of 0 is taken as no connection; then the WebView is hidden and the empty
        // layout with its retry button is shown.
        if (NetworkUtil.getNetworkType(context) != 0) {
            // Loading starts here; the settings and the client below are applied in the same pass
            // on the main thread.
            webView.loadUrl(url);
            // 聚焦
            webView.setFocusable(true);
            // 支持新的窗口
            webView.getSettings().setSupportMultipleWindows(true);
            // 执行脚本
            webView.getSettings().setJavaScriptEnabled(true);
            // WebViewClient帮助WebView处理各种通知、请求事件
            webView.setWebViewClient(new HtmlWebViewClient());
            // 在User-Agent后追加应用标识
            String ua = webView.getSettings().getUserAgentString();
            // The app marker is appended to the WebView's own user agent string with no separator
            // in between.
            webView.getSettings().setUserAgentString(ua + "exampleapp");
            // 不允许从文件中加载文件
            webView.getSettings().setAllowFileAccess(false);
        } else {
            // pageLoaded stays false in this branch, so the comment and favourite buttons answer
            // with the network error toast until a retry succeeds.
            webView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Routes the bottom bar, the share button and the retry button to onClick, then replaces the
     * share button's listener with one that opens the share board.
     */
    @Override
    protected void initListeners() {
        shareButton.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        emptyButton.setOnClickListener(this);

        // This second listener replaces the one set just above, so a share tap opens the board
        // here and onClick never sees the share button.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a board of custom buttons. Each button's keyword is the first addButton
                // argument, and the callback below compares it with item.mKeyword to decide what
                // to share.
                new ShareAction(HtmlConeActivity.this)
                        .addButton("share_weixin", "share_weixin",
                                "umeng_socialize_wechat",
                                "umeng_socialize_wechat")
                        .addButton("share_pengyouquan",
                                "share_pengyouquan",
                                "umeng_socialize_wxcircle",
                                "umeng_socialize_wxcircle")
                        .addButton("share_qq", "share_qq",
                                "umeng_socialize_qq_on",
                                "umeng_socialize_qq_on")
                        .addButton("share_weibo", "share_weibo",
                                "umeng_socialize_sina_on",
                                "umeng_socialize_sina_on")
                        .addButton("share_sms", "share_sms",
                                "umeng_socialize_sms_on",
                                "umeng_socialize_sms_on")
                        .addButton("share_email", "share_email",
                                "umeng_socialize_gmail_on",
                                "umeng_socialize_gmail_on")
                        .addButton("share_copy_link", "share_copy_link",
                                "copy_link", "copy_link")
                        .addButton("share_more_option",
                                "share_more_option", "share_more",
                                "share_more")
                        .setShareboardclickCallback(
                                new ShareBoardlistener() {
                                    @Override
                                    public void onclick(
                                            SnsPlatform item,
                                            SHARE_MEDIA platform) {
                                        // Only a null platform is handled. Every button on this
                                        // board is added with addButton and is told apart by its
                                        // keyword, so a call with a platform set does nothing
                                        // here.
                                        if (platform == null) {
                                            // WEIXIN and WEIXIN_CIRCLE shares send content, title,
                                            // url and shareMedia whatever the type, and report
                                            // through shareListener.
                                            if (item.mKeyword.equals("share_weixin")) {
                                                new ShareAction(
                                                        HtmlConeActivity.this)
                                                        .setCallback(shareListener)
                                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                                        .withText(content)
                                                        .withTitle(title)
                                                        .withTargetUrl(url)
                                                        .withMedia(shareMedia)
                                                        .share();
                                            }
                                            // Same payload as the WEIXIN share, posted to
                                            // WEIXIN_CIRCLE instead.
                                            if (item.mKeyword.equals(
                                                    "share_pengyouquan")) {
                                                new ShareAction(
                                                        HtmlConeActivity.this)
                                                        .setCallback(
                                                                shareListener)
                                                        .setPlatform(
                                                                SHARE_MEDIA.WEIXIN_CIRCLE)
                                                        .withText(content)
                                                        .withTitle(title)
                                                        .withTargetUrl(url)
                                                        .withMedia(shareMedia)
                                                        .share();
                                            }
                                            // QQ text depends on type: "1" prefixes sourceLabel,
                                            // the submit date and the vendor to content, while "2"
                                            // and "4" send content alone. Any other type,
                                            // including null, shares nothing.
                                            if (item.mKeyword.equals("share_qq")) {
                                                if ("1".equals(type)) {
                                                    new ShareAction(
                                                            HtmlConeActivity.this)
                                                            .setCallback(
                                                                    shareListener)
                                                            .setPlatform(
                                                                    SHARE_MEDIA.QQ)
                                                            .withText(
                                                                    sourceLabel + " 提交时间："
                                                                            + date + "  相关厂商："
                                                                            + vendor
                                                                            + " " + content)
                                                            .withTitle(title)
                                                            .withTargetUrl(url)
                                                            .withMedia(
                                                                    shareMedia)
                                                            .share();
                                                }
                                                // Type 2 shares content alone, without the date and
                                                // vendor fields used for type 1.
                                                if ("2".equals(type)) {
                                                    new ShareAction(
                                                            HtmlConeActivity.this)
                                                            .setCallback(
                                                                    shareListener)
                                                            .setPlatform(
                                                                    SHARE_MEDIA.QQ)
                                                            .withText(
                                                                    content)
                                                            .withTitle(title)
                                                            .withTargetUrl(url)
                                                            .withMedia(
                                                                    shareMedia)
                                                            .share();
                                                }
                                                // Type 4 builds the same QQ payload as type 2.
                                                if ("4".equals(type)) {
                                                    new ShareAction(
                                                            HtmlConeActivity.this)
                                                            .setCallback(
                                                                    shareListener)
                                                            .setPlatform(
                                                                    SHARE_MEDIA.QQ)
                                                            .withText(
                                                                    content)
                                                            .withTitle(title)
                                                            .withTargetUrl(url)
                                                            .withMedia(
                                                                    shareMedia)
                                                            .share();
                                                }
                                            }
                                            // Weibo gets text only, with no media or target url,
                                            // so the url is written into the text itself. Types
                                            // other than 1, 2 and 4 share nothing.
                                            if (item.mKeyword.equals("share_weibo")) {
                                                // Types 1 and 4 build the same text: the title, a
                                                // space, the url and the app suffix.
                                                if ("1".equals(type)) {
                                                    new ShareAction(
                                                            HtmlConeActivity.this)
                                                            .setCallback(
                                                                    shareListener)
                                                            .setPlatform(
                                                                    SHARE_MEDIA.SINA)
                                                            .withText(
                                                                    title
                                                                            + " "
                                                                            + url
                                                                            + "（分享来自@示例应用）")
                                                            .share();
                                                }
                                                if ("4".equals(type)) {
                                                    new ShareAction(
                                                            HtmlConeActivity.this)
                                                            .setCallback(
                                                                    shareListener)
                                                            .setPlatform(
                                                                    SHARE_MEDIA.SINA)
                                                            .withText(
                                                                    title
                                                                            + " "
                                                                            + url
                                                                            + "（分享来自@示例应用）")
                                                            .share();
                                                }
                                                // Type 2 inserts a 来源 prefix and sourceLabel between
                                                // the title and the url; sourceLabel may already
                                                // start with its own prefix from initData.
                                                if ("2".equals(type)) {
                                                    new ShareAction(
                                                            HtmlConeActivity.this)
                                                            .setCallback(
                                                                    shareListener)
                                                            .setPlatform(
                                                                    SHARE_MEDIA.SINA)
                                                            .withText(
                                                                    title
                                                                            + " 来源：" + sourceLabel
                                                                            + " "
                                                                            + url
                                                                            + "（分享来自@示例应用）")
                                                            .share();
                                                }
                                            }
                                            // The SMS share uses the same title, url and suffix
                                            // text as Weibo. It sets no callback, so shareListener
                                            // never hears about SMS.
                                            if (item.mKeyword.equals("share_sms")) {
                                                new ShareAction(
                                                        HtmlConeActivity.this)
                                                        .setPlatform(SHARE_MEDIA.SMS)
                                                        .withText(
                                                                title
                                                                        + " "
                                                                        + url
                                                                        + "（分享来自@示例应用）")
                                                        .share();
                                            }
                                            // ACTION_SENDTO with a mailto Uri opens a mail app
                                            // with the recipient already filled in. Subject and
                                            // body are added only for type 1 and 2, so other types
                                            // open a mail with just the address.
                                            if (item.mKeyword.equals("share_email")) {
                                                Uri uri = Uri.parse("mailto:app@ab.example");
                                                Intent email = new Intent(Intent.ACTION_SENDTO, uri);
                                                if ("1".equals(type)) {
                                                    email.putExtra(Intent.EXTRA_SUBJECT, "发现一个漏洞");
                                                    // Each | in the template becomes a newline after
                                                    // concatenation. With title T, content C and url U
                                                    // the body reads: the intro line, then T, then C,
                                                    // then U followed by the download notice on the same
                                                    // line.
                                                    email.putExtra(Intent.EXTRA_TEXT,
                                                            ("我在示例应用发现一个漏洞，分享给你，请立即排查修复。|"
                                                                    + title + "|"
                                                                    + content + "|"
                                                                    + url
                                                                    + "分享来自@示例应用 ，想看更多，可在主流应用市场搜索「示例应用」，或去官网 security.ab.example 下载").replace("|", "\n"));
                                                }
                                                // Type 2 builds the same layout as type 1 with an
                                                // article subject and intro line.
                                                if ("2".equals(type)) {
                                                    email.putExtra(Intent.EXTRA_SUBJECT, "发现一篇不错的文章");
                                                    email.putExtra(Intent.EXTRA_TEXT,
                                                            ("我在示例应用发现一篇好文章，分享给你。|"
                                                                    + title + "|"
                                                                    + content + "|"
                                                                    + url
                                                                    + "分享来自@示例应用 ，想看更多，可在主流应用市场搜索「示例应用」，或去官网 security.ab.example 下载").replace("|", "\n"));
                                                }
                                                // Starts the mail app directly without a chooser;
                                                // this throws if no app handles ACTION_SENDTO with a
                                                // mailto Uri.
                                                startActivity(email);
                                            }
                                            if (item.mKeyword.equals("share_copy_link")) {
                                                // The success toast is shown before the copy;
                                                // cm.setText below writes the url, possibly empty or
                                                // null, as plain text.
                                                Toast.makeText(HtmlConeActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
                                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                cm.setText(url);
                                            }
                                            // Offers the url as plain text to any app that accepts
                                            // ACTION_SEND, through the system chooser.
                                            if (item.mKeyword.equals("share_more_option")) {
                                                // 调用获得全部Activity
                                                Intent send = new Intent(
                                                        Intent.ACTION_SEND);
                                                send.setType("text/plain");
                                                // 将要分享的信息放入分享组件中
                                                send.putExtra(
                                                        Intent.EXTRA_SUBJECT,
                                                        "分享");
                                                send.putExtra(
                                                        Intent.EXTRA_TEXT, url);
                                                send.putExtra(
                                                        Intent.EXTRA_TITLE,
                                                        title);
                                                // FLAG_ACTIVITY_NEW_TASK is added to the chooser's
                                                // target intent, which is then started from this
                                                // activity.
                                                send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // 分享组件启动时的标题文字
                                                HtmlConeActivity.this
                                                        .startActivity(Intent
                                                                .createChooser(
                                                                        send,
                                                                        "请选择分享的平台"));
                                            }
                                        }
                                    }
                                }).open();

            }
        });

    }

    // 保证能回调到这，可在为ActionBar初始左侧返回按钮添加事件到这来
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar back arrow is handled; its logic matches onKeyDown.
        switch (item.getItemId()) {
            case android.R.id.home:
                LogUtil.i("当前的Item ID 为：" + item.getItemId() + "执行了返回键操作");
                // A link launch goes to NewHomeActivity and finishes. A non-empty fromTag other
                // than "ts" does neither here and leaves the item to super.
                if (!TextUtils.isEmpty(fromTag)) {
                    if (fromTag.equals("ts")) {
                        startActivity(new Intent(this, NewHomeActivity.class));
                        finish();
                    }
                } else {
                    // Result 9 tells the caller that a login happened here and its list should
                    // reload; result 2 means nothing changed.
                    if (needRefresh) {
                        setResult(9);
                        finish();
                    } else {
                        setResult(2);
                        finish();
                    }
                }
                break;
        }
        // super still runs after finish(), and its result is what this method returns.
        return super.onOptionsItemSelected(item);
    }

    // 打开url函数
    public void openUrl(String url) {
        // Hands the link to whatever app handles ACTION_VIEW for that Uri. The WebView client
        // sends every non-image link here, so the WebView never navigates away itself.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    // 判断链接是否为本站的http(s)地址
    private boolean isSiteUrl(String link) {
        // Accepts only http or https links whose host is the site's domain or one of its
        // subdomains. An empty link or one containing a backslash is refused before parsing.
        if (TextUtils.isEmpty(link) || link.indexOf('\\') >= 0) {
            return false;
        }
        // Uri.parse does not validate, so the scheme and host checks below are what reject
        // malformed input.
        Uri target = Uri.parse(link);
        String scheme = target.getScheme();
        String host = target.getHost();
        if (scheme == null || host == null || target.getUserInfo() != null) {
            return false;
        }
        // The scheme check ignores case, so HTTPS and https both pass, while ftp or javascript are
        // refused.
        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return false;
        }
        // Lowercased with Locale.US, so the comparison does not change with the device locale.
        host = host.toLowerCase(Locale.US);
        // ab.example and news.ab.example pass. xab.example fails, because it neither equals the
        // domain nor ends with the dot-prefixed suffix.
        return host.equals("ab.example") || host.endsWith(".ab.example");
    }

    // 获取文件名后缀函数
    private String getExtension(String fileUrl) {
        // Returns the text after the last dot, or "" when there is none: "a/b.jpg" gives "jpg" and
        // "file." gives "".
        String extension = "";
        int i = fileUrl.lastIndexOf('.');
        if (i < 0) {
            extension = "";
        } else {
            // The pre-increment skips the dot itself; when the dot is the last character,
            // substring returns "".
            extension = fileUrl.substring(++i);
        }
        return extension;
    }

    /**
     * Shows and hides loadingDialog around page loads, keeps pageLoaded in step with success or
     * error, and turns image taps into downloads through the img: prefix. It is installed in
     * initData and again on retry.
     */
    private class HtmlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The img: prefix comes from the script injected in onLoadResource; the remainder is
            // the tapped image's src.
            if (url.substring(0, 4).equals("img:")) {
                imageUrl = url.substring(4, url.length());
                // The timestamp in milliseconds makes each download name unique, for example
                // wy_img_1700000000000.jpg in cacheDir.
                imagePath = cacheDir + File.separator + "wy_img_"
                        + new Date().getTime() + ".jpg";
                imageState = IMAGE_ZOOM;

                // The download runs on a separate thread so the UI thread is not blocked. It
                // reports back through messageHandler, which runs on the thread that created this
                // activity.
                if (!TextUtils.isEmpty(imageUrl)) {
                    // 图片放大功能
                    new Thread() {
                        @Override
                        public void run() {
                            FileDownloader.downloadFile(imageUrl, imagePath,
                                    messageHandler);
                        }
                    }.start();
                }
            } else {
                // Hosts longer than the 11-character .ab.example suffix that do not end in it are
                // opened externally and return at once. Every other link, including one on the
                // site's own domain or a malformed one, reaches openUrl below as well.
                try {
                    URL uri = new URL(url);
                    String host = uri.getHost();
                    LogUtil.i("当前URL为：" + uri + "当前Host为：" + host);
                    if (host.length() > 11
                            && !uri.getHost().substring(host.length() - 11,
                            host.length()).equals(".ab.example")) {
                        openUrl(url);
                        return true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Reached for site links, short hosts and malformed URLs, so they too leave the
                // WebView.
                openUrl(url);
            }
            // Returning true means the WebView loads nothing itself for any intercepted URL.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start shows the shared dialog; onPageFinished or onReceivedError
            // dismisses it.
            loadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
            // This is the only place pageLoaded becomes true, which enables the comment and
            // favourite buttons.
            pageLoaded = true;
        }

        /**
         * 用于处理图片放大
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            // 抓取图片
            webView.loadUrl("javascript:"
                    + "eval('img=document.getElementsByTagName(\"img\");len=img.length;"
                    + "for(i=0; i<len;i++){img[i].onclick=function(){location.href=\"img:\"+this.src}}')");
            // The script runs once per loaded resource, so images added after the first injection
            // also get the handler; assigning onclick again replaces the old handler instead of
            // adding a second one.
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadingDialog.dismiss();
            // A failed load sets pageLoaded back to false, so the bottom bar buttons show the
            // network toast even if an earlier page had loaded.
            pageLoaded = false;
        }
    }

    /**
     * Handles the bottom bar and the retry button. Commenting and favouriting need both a loaded
     * page and a stored token; without a token a non-cancelable dialog offers login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Write-comment and login both use request code 4, so onActivityResult can refetch the
            // detail when either returns.
            case R.id.list_comment_content_left:
                if (pageLoaded) {
                    // An empty or missing token counts as logged out.
                    if (!TextUtils.isEmpty(prefs.getString("access_token", ""))) {
                        startActivityForResult(
                                new Intent(HtmlConeActivity.this,
                                        WriteCommentActivity.class)
                                        .putExtra("commentType", true)
                                        .putExtra("type", type)
                                        .putExtra("typeId", typeId), 4);
                    } else {
                        // The negative button only closes the dialog; the positive one starts
                        // LoginActivity for result 4.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setTitle("您尚未登录，无法评论")
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton("去登录",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                startActivityForResult(
                                                        new Intent(
                                                                HtmlConeActivity.this,
                                                                LoginActivity.class),
                                                        4);
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        // Both calls are needed: the first blocks the back key and the second
                        // blocks taps outside, so only the two buttons close the dialog.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                } else {
                    ToastAlone.show(context,
                            getResources()
                                    .getString(R.string.cur_error_network));
                }
                break;
            // The endpoint follows the collected flag, and toggleCollect updates the flag only
            // after the server accepts the change.
            case R.id.list_comment_content_collect:
                // 判断页面是否已经加载完成或者是不是获取到当前的状态判断
                if (pageLoaded) {
                    if (!TextUtils.isEmpty(prefs.getString("access_token", ""))) {
                        if (collected) {
                            // 已经收藏
                            toggleCollect("v1/collect/del", type, typeId);
                        } else {
                            // 未收藏
                            toggleCollect("v1/collect/add", type, typeId);
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setTitle("您尚未登录，无法收藏")
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton("去登录",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                startActivityForResult(
                                                        new Intent(
                                                                HtmlConeActivity.this,
                                                                LoginActivity.class),
                                                        4);
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }

                } else {
                    ToastAlone.show(context,
                            getResources()
                                    .getString(R.string.cur_error_network));
                }
                break;
            // Opening the comment list needs a loaded page but no token; it also returns through
            // request code 4.
            case R.id.list_comment_content_comment:
                // 进入评论展示页面
                if (pageLoaded) {
                    startActivityForResult(
                            new Intent(context, CommentListActivity.class)
                                    .putExtra("type", type).putExtra("typeId",
                                    typeId), 4);
                } else {
                    ToastAlone.show(context,
                            getResources()
                                    .getString(R.string.cur_error_network));
                }
                break;
            // Retry repeats the WebView setup from initData. When the network is still missing,
            // the empty layout simply stays.
            case R.id.btnEmpty:
                if (NetworkUtil.getNetworkType(context) != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    webView.loadUrl(url);
                    // 聚焦
                    webView.setFocusable(true);
                    // 支持新的窗口
                    webView.getSettings().setSupportMultipleWindows(true);
                    // 执行脚本
                    webView.getSettings().setJavaScriptEnabled(true);
                    // WebViewClient帮助WebView处理各种通知、请求事件
                    webView.setWebViewClient(new HtmlWebViewClient());
                    // 在User-Agent后追加应用标识
                    String ua = webView.getSettings().getUserAgentString();
                    webView.getSettings().setUserAgentString(ua + "exampleapp");
                    // 不允许从文件中加载文件
                    webView.getSettings().setAllowFileAccess(false);
                } else {
                    webView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Mirrors the toolbar back arrow for the hardware back key; any other key goes straight to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A link launch opens NewHomeActivity. A non-empty fromTag other than "ts" skips all
            // of this, and super's default back handling then closes the screen with no result
            // set.
            if (!TextUtils.isEmpty(fromTag)) {
                if (fromTag.equals("ts")) {
                    startActivity(new Intent(this, NewHomeActivity.class));
                    finish();
                }
            } else {
                // setResult runs before finish, which is what hands the code to the caller's
                // onActivityResult.
                if (needRefresh) {
                    setResult(9);
                    finish();
                } else {
                    setResult(2);
                    finish();
                }
            }
        }
        // super still gets the back key after finish(); the activity is already finishing by then.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request 4 covers the login, write-comment and comment-list launches. Result 2 refetches
        // the detail when a token exists. Result 5 with a token also refetches it, sets
        // needRefresh, so the caller gets result 9, and stores is_login.
        switch (requestCode) {
            case 4:
                if (2 == resultCode) {
                    if (!TextUtils.isEmpty(prefs.getString("access_token", ""))) {
                        fetchDetail(type, typeId);
                    }
                } else if (5 == resultCode) {
                    LogUtil.i("执行了详情页面登录后刷新详情页面%%%%%%%%%%%%%");
                    if (!TextUtils.isEmpty(prefs.getString("access_token", ""))) {
                        fetchDetail(type, typeId);
                        needRefresh = true;
                        prefs.putBoolean("is_login", true);
                    } else {
                        needRefresh = false;
                    }
                }
                break;
        }
        // The social sharing library receives every result too, so share flows that return through
        // an activity result reach shareListener.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下载并存储图片进行预览
     */
    private Handler messageHandler = new Handler() {
        // Runs on the thread that created the activity, because the Handler is built during field
        // initialisation, so starting an activity here is allowed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 2为下载失败
                case 2:
                    LogUtil.i("图片加载失败，请检查网络状况");
                    break;
                // 3为下载成功,然后对下载好的图片进行预览
                case 3:
                    // Reads imagePath at the moment the message arrives, so the zoom screen opens
                    // the path of the most recent tap.
                    if (imageState == IMAGE_ZOOM) {
                        Intent intent = new Intent(HtmlConeActivity.this,
                                PhotoViewZoomActivity.class);
                        // Passes the local file path under the openUrl key; PhotoViewZoomActivity
                        // loads the image from there.
                        intent.putExtra("openUrl", imagePath);
                        startActivity(intent);
                    }
                    // No code shown here sets IMAGE_CACHED, so this branch is reached only if
                    // imageState is set that way elsewhere.
                    if (imageState == IMAGE_CACHED) {
                        LogUtil.i("图片已经缓存至：" + imagePath);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a toast for each share outcome, keyed on the platform's enum name; platforms without a
     * branch are only logged.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.i("当前回调传入的platform为：" + platform);
            // Success toasts cover WEIXIN, WEIXIN_CIRCLE, SINA and QQ.
            if (platform.name().equals("WEIXIN")) {
                Toast.makeText(HtmlConeActivity.this, "微信分享成功", Toast.LENGTH_SHORT)
                        .show();
            } else if (platform.name().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(HtmlConeActivity.this, "朋友圈分享成功",
                        Toast.LENGTH_SHORT).show();
            } else if (platform.name().equals("SINA")) {
                Toast.makeText(HtmlConeActivity.this, "微博分享成功", Toast.LENGTH_SHORT)
                        .show();
            } else if (platform.name().equals("QQ")) {
                Toast.makeText(HtmlConeActivity.this, "QQ分享成功", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        // Error and cancel toasts cover WEIXIN, WEIXIN_CIRCLE and SINA; a QQ error or cancel is
        // only logged.
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtil.i("当前回调传入的platform为：" + platform);
            if (platform.name().equals("WEIXIN")) {
                Toast.makeText(HtmlConeActivity.this, "微信分享失败", Toast.LENGTH_SHORT)
                        .show();
            } else if (platform.name().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(HtmlConeActivity.this, "朋友圈分享失败",
                        Toast.LENGTH_SHORT).show();
            } else if (platform.name().equals("SINA")) {
                Toast.makeText(HtmlConeActivity.this, "微博分享失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.i("当前回调传入的platform为：" + platform);
            if (platform.name().equals("WEIXIN")) {
                Toast.makeText(HtmlConeActivity.this, "微信分享取消", Toast.LENGTH_SHORT)
                        .show();
            } else if (platform.name().equals("WEIXIN_CIRCLE")) {
                Toast.makeText(HtmlConeActivity.this, "朋友圈分享取消",
                        Toast.LENGTH_SHORT).show();
            } else if (platform.name().equals("SINA")) {
                Toast.makeText(HtmlConeActivity.this, "微博分享取消", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * 用于更改收藏和取消收藏状态
     */
    private void toggleCollect(String endpoint, String type, String typeId) {
        // The dialog is shown here and again in onStart, and onFinish dismisses it once the
        // request ends either way.
        loadingDialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token", ""));
        // The server gets type 2 for both local types 3 and 4: "4" is sent as "2", while "1" and
        // "2" pass through unchanged.
        if ("4".equals(type) || "3".equals(type)) {
            params.put("type", "2");
        } else {
            params.put("type", type);
        }
        // typeId is sent as given; a null here means the request carries no usable id.
        params.put("typeId", typeId);
        // 日志中不输出access_token
        LogUtil.i("收藏和取消收藏接口提交参数为：" + type + "," + typeId);
        // On success, the new state is chosen by which endpoint was called.
        sendRequest(endpoint, params, new AsyncHttpResponseHandler() {
            // Runs on the main thread, so it can update views directly. It parses the body as a
            // BaseBean1 and branches on errno as a string.
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String data;
                // A null body becomes a placeholder text, which then fails to parse and is caught
                // below as a parse error.
                if (responseBody != null) {
                    data = new String(responseBody);
                } else {
                    data = " response is null";
                }
                LogUtil.i("收藏和取消收藏接口数据为：" + data);
                try {
                    // A body that is not valid JSON throws into the catch below; a JSON null
                    // yields a null result, and the errno call throws and is caught the same way.
                    BaseBean1 result = new Gson().fromJson(data,
                            new TypeToken<BaseBean1>() {
                            }.getType());
                    // Errno "0" is success and is the only case that changes collected. "1" shows
                    // the server message, "-1" is ignored, and any other code shows the
                    // expired-login dialog.
                    if (result.getErrno().equals("0")) {
                        // The new state follows from the endpoint that was called, not from the
                        // response, so the add endpoint always leads to the favourited look.
                        if (endpoint.equals("v1/collect/add")) {
                            collectIcon
                                    .setBackgroundResource(R.mipmap.bottombar_collected);
                            collectText.setText("已收藏");
                            collectDivider.setVisibility(View.GONE);
                            // The favourited text uses a bluish grey, the other state a neutral
                            // grey; fetchDetail uses the same two colours, so both paths look
                            // alike.
                            collectText.setTextColor(Color.argb(250, 134, 142, 162));
                            collected = true;
                        } else {
                            collectIcon
                                    .setBackgroundResource(R.mipmap.bottombar_collect);
                            collectText.setText("收藏");
                            collectDivider.setVisibility(View.VISIBLE);
                            collectText.setTextColor(Color.argb(250, 162, 162, 162));
                            collected = false;
                        }
                    } else if (result.getErrno().equals("1")) {
                        // For errno "1" the server's own message is shown as is.
                        ToastAlone.show(context, result.getErrmsg());
                    } else if (!result.getErrno().equals("-1")) {
                        // Both buttons of this dialog only dismiss it; neither one starts
                        // LoginActivity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                HtmlConeActivity.this);
                        builder.setTitle("您的帐号已过期，需重新登录")
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton("重新登录",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        // The dialog cannot be dismissed by back or an outside tap, only by one of
                        // its two buttons.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Any HTTP failure, whatever the status, shows the same network error and leaves
                // collected unchanged.
                ToastAlone.show(context,
                        getResources().getString(R.string.cur_error_network));
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shown even though toggleCollect showed it already; onFinish dismisses it.
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the dialog is closed in either
                // case.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 请求服务器端详情接口
     */
    private void fetchDetail(String type, String typeId) {
        // Loads the comment count and favourite state for the current page and applies them to the
        // bottom bar. Called from initData when a token exists and from onActivityResult after
        // results 2 or 5.
        CommonRequestParams params = new CommonRequestParams();
        // With no token the empty string is sent; both callers check the token first.
        params.put("access_token", prefs.getString("access_token", ""));
        params.put("type", type);
        params.put("typeId", typeId);
        // 日志中不输出access_token
        LogUtil.i("获取当前页面状态详情接口上传参数为：" + type + "," + typeId);
        // The response is parsed into BaseBean1 with a DetailBean payload; the anonymous TypeToken
        // keeps the generic type, so Gson fills the payload as a DetailBean.
        sendRequest("v1/detail/get", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String data;
                if (responseBody != null) {
                    data = new String(responseBody);
                } else {
                    data = " response is null";
                }
                LogUtil.i("获取当前页面状态详情接口数据为：" + data);
                try {
                    // A body that is not valid JSON or has no data object throws into the outer
                    // catch, which leaves the bar as it was.
                    BaseBean1<DetailBean> result = new Gson().fromJson(data,
                            new TypeToken<BaseBean1<DetailBean>>() {
                            }.getType());
                    // Any errno other than "0" shows and logs the server message and leaves the
                    // counts and favourite state untouched.
                    if (result.getErrno().equals("0")) {
                        // The count follows the same rule as in initData: "150" shows 99+, "0"
                        // shows nothing, "12" shows 12. A non-numeric count is caught by the inner
                        // try and leaves the label unchanged.
                        if (!TextUtils.isEmpty(result.getData().getCommentNum())) {
                            try {
                                // The inner try keeps a bad count from skipping the
                                // favourite-state update that follows.
                                if (Integer.parseInt(result.getData()
                                        .getCommentNum()) > 99) {
                                    commentNumText.setText("99+");
                                } else if (result.getData().getCommentNum()
                                        .equals("0")) {
                                    commentNumText.setText("");
                                } else {
                                    commentNumText.setText(result.getData()
                                            .getCommentNum());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            commentNumText.setText("");
                        }

                        // Collect "0" means not favourited; any other value counts as favourited.
                        // A null collect throws into the outer catch.
                        if (result.getData().getCollect().equals("0")) {
                            collected = false;
                            collectIcon
                                    .setBackgroundResource(R.mipmap.bottombar_collect);
                            collectText.setText("收藏");
                            collectDivider.setVisibility(View.VISIBLE);
                            collectText.setTextColor(Color.argb(250, 162, 162, 162));
                        } else {
                            collected = true;
                            collectIcon
                                    .setBackgroundResource(R.mipmap.bottombar_collected);
                            collectText.setText("已收藏");
                            collectDivider.setVisibility(View.GONE);
                            collectText.setTextColor(Color.argb(250, 134, 142, 162));
                        }

                    } else {
                        // The server message goes to the user and also to the log.
                        ToastAlone.show(context, result.getErrmsg());
                        LogUtil.i("HTML状态接口错误信息：" + result.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                ToastAlone
                        .show(context,
                                getResources().getString(
                                        R.string.cur_error_network));
            }

            @Override
            public void onStart() {
                super.onStart();
                // The detail request has its own onStart, so the dialog appears even though
                // fetchDetail itself never shows it.
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismissed on both success and failure.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name here has to match the one in onPageEnd so the two calls pair up
        // for this screen.
        MobclickAgent.onPageStart("HtmlConeActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume; both calls must run on every pause for the
        // session to be counted.
        MobclickAgent.onPageEnd("HtmlConeActivity");
        MobclickAgent.onPause(this);
    }
}
