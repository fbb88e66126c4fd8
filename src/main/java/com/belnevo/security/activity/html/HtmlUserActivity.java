/*
 * Shows the about page in a WebView with JavaScript on, under a custom toolbar whose back arrow
 * closes the screen. The custom WebViewClient keeps links to hosts ending in ".co.example" inside
 * the WebView. It hands other hosts, and URLs java.net.URL cannot parse, to another app through
 * ACTION_VIEW. The shared progress dialog is shown when a page starts or a link is clicked. It is
 * dismissed when the page finishes, fails, or the link is handled outside.
 */
package com.belnevo.security.activity.html;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.util.ServerUrl;

import java.net.MalformedURLException;
import java.net.URL;

/***
 * 用户角色
 */
public class HtmlUserActivity extends NewBaseActivity {

	WebView webView;
	View toolbarView;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_html_user_content);
		toolbarView=LayoutInflater.from(this).inflate(R.layout.toolbar_html_user, null);
		webView=(WebView) findViewById(R.id.webview_user_role_content);
		ActionBar.LayoutParams lp=new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, 
				ActionBar.LayoutParams.WRAP_CONTENT,
				// 强制ActionBar的子View（ToolBar）靠左而不是居中，相当于重力属性的Gravity
				Gravity.LEFT);
		lp.setMargins(0, 0, 0, 0);
		getSupportActionBar().setTitle("");
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back);
		getSupportActionBar().setCustomView(toolbarView, lp);
	}

	@Override
	protected void initData() {
		webView.loadUrl(ServerUrl.of("https://api.security.co.example/index.php?m=page&c=index&a=about"));
		webView.setFocusable(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setAllowFileAccess(false);
	}

	@Override
	protected void initListeners() {
		//监听加载进度滚动条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The WebView reports progress as 0..100, while Activity.setProgress expects
				// 0..10000, so the value is multiplied by 100: 45 percent becomes 4500.
				HtmlUserActivity.this.setProgress(newProgress * 100);
			}
		});
	}
	//自定义webviewClient，外部域名的链接交给浏览器打开
	private class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			dialog.show();
			try {
				// URLs whose scheme java.net.URL rejects end in the catch and are handed to
				// another app, as foreign hosts are.
				URL uri = new URL(url);
				String uriHost = uri.getHost();
				LogUtil.i("当前URL为：" + uri+"当前Host为："+uriHost);
                // The last 11 characters of the host are compared with ".co.example". Example:
                // "api.security.co.example" has 23 characters, and substring(12, 23) gives
                // ".co.example", so false is returned and the WebView loads the link. A host of 11
                // characters or fewer, an empty host included, skips both branches: the link is
                // neither loaded nor opened.
                if(uriHost.length()>11){
                	if (!uri.getHost().substring(uriHost.length()-11, uriHost.length()).equals(".co.example"))
    					openInBrowser(url);
                	else
                		return false;
                }
			} catch (MalformedURLException e) {
				e.printStackTrace();
				openInBrowser(url);
			}
			// Returning false lets the WebView load the site's own links itself. Every other link
			// is handled here (foreign hosts and other schemes go to another app), so no page load
			// follows and the dialog is closed again.
			dialog.dismiss();
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url,
								  Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			dialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dialog.dismiss();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dialog.dismiss();
		}
	}

	/**
	 * Lets the system choose an app, usually a browser, for the URL; if no app can handle it,
	 * startActivity throws.
	 */
	public void openInBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onResume ()
    {
        super.onResume();
        // Analytics page timing starts here and is paired with onPause under the same name.
        MobclickAgent.onPageStart("HtmlUserActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause ()
    {
        super.onPause();
        MobclickAgent.onPageEnd("HtmlUserActivity");
        MobclickAgent.onPause(this);
    }
}
