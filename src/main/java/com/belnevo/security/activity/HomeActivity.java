/*
 * Runs the app's main screen, where a navigation drawer's radio group swaps one of four tab
 * fragments into the content frame. Each tab sets its own toolbar title, background, alpha,
 * status-bar tint, menu items and drawer icons. On every resume the activity rebuilds its HTTP
 * client, saves device and version details to preferences and, when NetworkUtil reports type 1,
 * asks the server whether an update exists. Accepting the update dialog downloads the APK on a
 * worker thread. The worker reports back through messageHandler, which checks the archive's
 * package and signatures before starting the installer and ending the process.
 */
package com.belnevo.security.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.WYApplication;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.activity.mine.ModifyMineActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.UpdateBean;
import com.belnevo.security.util.ApiParams;
import com.belnevo.security.util.MimeUtil;
import com.belnevo.security.util.NetworkUtil;
import com.belnevo.security.util.StatusBarUtil;
import com.belnevo.security.fragment.attention.AttentionFragment;
import com.belnevo.security.fragment.home.MineFragment;
import com.belnevo.security.fragment.home.WeatherFragment;
import com.belnevo.security.fragment.info.ComprehensiveSearchActivity;
import com.belnevo.security.fragment.info.InfoFragment;
import com.belnevo.security.view.MaskImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import cz.msebera.android.httpclient.Header;

/**
 * Implements TopColorCallback so that WeatherFragment can report its header shade through
 * callBack, which retints the status bar to match.
 */
@SuppressLint("NewApi")
public class HomeActivity extends ActionBarActivity implements View.OnClickListener, WeatherFragment.TopColorCallback {
	private Toolbar toolbar;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	LinearLayout rootLayout;
	private TextView weatherText;
	private TextView userNameText;
	private TextView messageCenterPoint;
	private MaskImage userPhoto;
	protected WYApplication app;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; the initial 0 means
	 * the first press always shows it.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Assigned in onResume, so the click, menu and drawer handlers that read it depend on onResume
	 * having run first.
	 */
	SPUtil prefs;
	/**
	 * Normal and highlighted drawer icons, given bounds in initView because setCompoundDrawables
	 * only draws drawables whose bounds are already set.
	 */
	Drawable attentionIconNor;
	Drawable attentionIconHl;
	Drawable weatherIconNor;
	Drawable weatherIconHl;
	Drawable profileIconNor;
	Drawable profileIconHl;

	Fragment currentFragment;

	private RadioGroup topRadioGroup;
	private RadioButton weatherRadio;
	private RadioButton attentionRadio;
	private RadioButton infoRadio;
	private RadioButton mineRadio;

	FragmentManager fragmentManager;
	WeatherFragment weatherFragment;
	MineFragment mineFragment;
	AttentionFragment attentionFragment;
	InfoFragment infoFragment;

	RelativeLayout bottomTopLayout;
	RelativeLayout bottomBottomLayout;

	/**
	 * Filled in by onCreateOptionsMenu; the tab handlers toggle their visibility, so they stay
	 * null until the menu has been created.
	 */
	MenuItem editMenuItem;
	MenuItem searchMenuItem;

	/**
	 * Info is 1, attention 2 and weather 3; the mine tab leaves the value unchanged.
	 * onActivityResult reads it to choose the tint before restarting.
	 */
	private int currentTab = 0;
	protected AsyncHttpClient httpClient;
	/**
	 * Keeps the last update response so the dialog's confirm button can read the download address
	 * from it.
	 */
	private UpdateBean updateBean;

	private static final int MSG_DOWNLOAD_FAILED = 0;
	private static final int MSG_DOWNLOAD_DONE = 1;
	/**
	 * Connect and read timeout in milliseconds for the APK download only; the AsyncHttpClient uses
	 * its own 10000 ms timeout.
	 */
	private static final int TIMEOUT_MS = 6000;
	/**
	 * Size reported by the server, or -1 when unknown; the download thread writes it and uses it
	 * for progress and for the final completeness check.
	 */
	private int contentLength;
	/**
	 * Set by the confirm button before the download starts and read by messageHandler once the
	 * download is reported done.
	 */
	private File apkFile;
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread, so results posted by the download thread are handled there;
	 * every message first closes the progress dialog, whatever the outcome.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			switch (msg.what) {
			case MSG_DOWNLOAD_FAILED:
				ToastAlone.show(HomeActivity.this, "下载失败,请检查网络状况");
				break;
			case MSG_DOWNLOAD_DONE:
				// The downloaded file is never opened unless hasMatchingSignature accepts it; on
				// rejection the user only sees a toast.
				if (!hasMatchingSignature(apkFile.getPath())) {
					ToastAlone.show(HomeActivity.this, "安装包校验失败");
					break;
				}
				// Opens the checked file through an ACTION_VIEW intent typed by MimeUtil; the
				// activity and then the process are ended straight after.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), MimeUtil.getMimeType(apkFile));
				startActivity(intent);
				finish();
				Process.killProcess(Process.myPid());
				System.exit(0);
				break;
			}
		}
	};
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData and setListener, since both use the views and the
		// toolbar it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Turns on encryption of the analytics data MobclickAgent sends.
		MobclickAgent.enableEncrypt(true);
		initView();
		initData();
		setListener();
		// The first tint is base_blue, matching the info tab that initData opens.
		StatusBarUtil.applyStatusBarTint(this, rootLayout, R.color.base_blue);
	}

	@SuppressLint("ResourceAsColor")
	protected void initView() {
		// Horizontal with a maximum of 100, so downloadApk reports progress as a percentage; it
		// cannot be cancelled, so it stays up until messageHandler dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在更新软件,请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMax(100);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		messageCenterPoint = (TextView) findViewById(R.id.drawer_tv_message_center_point);
		userPhoto = (MaskImage) findViewById(R.id.drawertop_img_user_photo);
		// Each icon is bounded to its minimum size, so the highlighted and normal versions replace
		// each other without changing the layout.
		attentionIconNor = getResources().getDrawable(R.drawable.drawer_ifollowed_nor);
		attentionIconNor.setBounds(0, 0, attentionIconNor.getMinimumWidth(), attentionIconNor.getMinimumHeight());
		attentionIconHl = getResources().getDrawable(R.drawable.drawer_ifollowed_hl);
		attentionIconHl.setBounds(0, 0, attentionIconHl.getMinimumWidth(), attentionIconHl.getMinimumHeight());
		weatherIconNor = getResources().getDrawable(R.drawable.drawer_weather_nor);
		weatherIconNor.setBounds(0, 0, weatherIconNor.getMinimumWidth(), weatherIconNor.getMinimumHeight());
		weatherIconHl = getResources().getDrawable(R.drawable.drawer_weather_hl);
		weatherIconHl.setBounds(0, 0, weatherIconHl.getMinimumWidth(), weatherIconHl.getMinimumHeight());
		profileIconNor = getResources().getDrawable(R.drawable.drawer_profile_nor);
		profileIconNor.setBounds(0, 0, profileIconNor.getMinimumWidth(), profileIconNor.getMinimumHeight());
		profileIconHl = getResources().getDrawable(R.drawable.drawer_profile_hl);
		profileIconHl.setBounds(0, 0, profileIconHl.getMinimumWidth(), profileIconHl.getMinimumHeight());
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		// Each time the drawer opens, the header is refilled from preferences: the weather text
		// with a fallback, the user name with no_login as its default, and the message dot shown
		// only when show_point is true.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// weatherText is looked up later in initView, which works because this callback
				// only runs once the drawer opens, after initView has finished.
				weatherText.setText(getString(R.string.drawer_top_weather) + prefs.getString("weather", "晴天"));
				userNameText.setText(prefs.getString("userName", getString(R.string.no_login)));
				if (prefs.getBoolean("show_point", false)) {
					messageCenterPoint.setVisibility(View.VISIBLE);
				} else {
					messageCenterPoint.setVisibility(View.GONE);
				}
			}
		};
		// Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
		drawerToggle.syncState();
		drawerLayout.setDrawerListener(drawerToggle);
		weatherText = (TextView) findViewById(R.id.drawertop_tv_weather);
		userNameText = (TextView) findViewById(R.id.drawertop_tv_name);
		topRadioGroup = (RadioGroup) findViewById(R.id.drawer_radio_top);
		weatherRadio = (RadioButton) findViewById(R.id.drawer_radio_weather);
		attentionRadio = (RadioButton) findViewById(R.id.drawer_radio_attention);
		infoRadio = (RadioButton) findViewById(R.id.drawer_radio_info);
		mineRadio = (RadioButton) findViewById(R.id.drawer_radio_mine);
		bottomTopLayout = (RelativeLayout) findViewById(R.id.drawer_bottom_top);
		bottomBottomLayout = (RelativeLayout) findViewById(R.id.drawer_bottom_bottom);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeActivity");
		MobclickAgent.onResume(this);
		// A fresh client is built on every resume, with circular redirects allowed and a 10000 ms
		// timeout; checkUpdate below depends on it.
		httpClient = new AsyncHttpClient();
		httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		httpClient.setTimeout(10000);
		// The update check runs on each resume, but only when NetworkUtil returns 1.
		int type = NetworkUtil.getNetworkType(this);
		if (type == 1) {
			checkUpdate();
		}
		prefs = SPUtil.getInstance();
		// Stores the JPush registration id under channelid on every resume.
		prefs.putString("channelid", JPushInterface.getRegistrationID(this));

		app = (WYApplication) getApplication();
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // 屏幕宽度
		int height = display.getHeight(); // 屏幕高度

		// 版本号
		PackageManager manager = getPackageManager();
		try {
			manager.getPackageInfo(getPackageName(), 0);
			// Resolution is saved as width_height; for example, 1080 by 1920 is stored as
			// "1080_1920".
			prefs.putString("cur_dpi", width + "_" + height);
			prefs.putString("cur_version", app.getVersionName());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		LogUtil.i("当前设备宽：" + width + "当前设备高：" + height + "当前版本号：" + app.getVersionName() + "当前网络类型：" + NetworkUtil.getNetworkType(this));
		// The flag is cleared before WelActivity starts, so the guide screen appears only on the
		// first resume ever.
		if (prefs.getBoolean("firststart", true)) {
			// 进入引导页
			prefs.putBoolean("firststart", false);
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, WelActivity.class);
			HomeActivity.this.startActivity(intent);
		}
		// 设置侧滑头像
		imageLoader.displayImage(prefs.getString("userimgurl", ""), userPhoto, new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(R.drawable.drawer_user).showImageForEmptyUri(R.drawable.drawer_user).showImageOnFail(R.drawable.drawer_user).build());

		// An empty access_token means nobody is logged in: the mine button then shows the login
		// label on a white background, and otherwise it shows the mine label with the drawer
		// selector.
		if (TextUtils.isEmpty(prefs.getString("access_token", ""))) {
			mineRadio.setBackgroundColor(getResources().getColor(R.color.white));
			mineRadio.setText(getResources().getString(R.string.login_register));
		} else {
			mineRadio.setBackground(getResources().getDrawable(R.drawable.drawer_selector));
			mineRadio.setText(getResources().getString(R.string.drawer_mine));
		}
	}

	/**
	 * 数据初始化
	 */
	protected void initData() {
		// One instance of each tab fragment is created here and reused by every later switch.
		weatherFragment = new WeatherFragment();
		mineFragment = new MineFragment();
		// Registers this activity so the weather fragment can call callBack with its header
		// colour.
		weatherFragment.setCallBack(this);
		attentionFragment = new AttentionFragment();
		infoFragment = new InfoFragment();
		infoRadio.setTextColor(getResources().getColor(R.color.base_blue));
		fragmentManager = getSupportFragmentManager();
		toolbar.setAlpha(255);
		toolbar.setTitle("资讯");
		// Opens on the info tab and sets currentTab to 1 to match.
		refreshHomePage(infoFragment);
		currentTab = 1;
		toolbar.setBackgroundColor(getResources().getColor(R.color.base_blue));
		// The loader is fetched here, in onCreate, which is what lets onResume use it for the
		// drawer avatar.
		imageLoader = ImageLoader.getInstance();
		MobclickAgent.onEvent(this, "Home_Tab");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawertop_img_user_photo:// 用户头像
			if (TextUtils.isEmpty(prefs.getString("access_token", ""))) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				// Request code 4 is shared by the login, settings and edit screens, and
				// onActivityResult acts on result codes 5 and 7 from them.
				startActivityForResult(intent, 4);
			} else {
				// A logged-in tap on the avatar opens the mine tab directly.
				searchMenuItem.setVisible(false);
				editMenuItem.setVisible(true);
				toolbar.setTitle("");
				toolbar.setBackgroundColor(Color.TRANSPARENT);
				toolbar.setAlpha(255f);
				refreshHomePage(mineFragment);
				drawerLayout.closeDrawers();
				// Checking the button, when it was not already checked, also fires the group
				// listener, which repeats the mine setup and updates the icons.
				mineRadio.setChecked(true);
			}
			break;
		case R.id.drawertop_tv_name:// 用户名
			drawerLayout.closeDrawers();
			// Blocks the main thread for 200 ms after closing the drawer, before any next screen
			// opens.
			closeSleep();
			if (TextUtils.isEmpty(prefs.getString("access_token", ""))) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivityForResult(intent, 4);
			}
			break;
		case R.id.drawer_radio_info: // 资讯
			drawerLayout.closeDrawers();
			break;
		case R.id.drawer_radio_attention: // 关注
			drawerLayout.closeDrawers();
			break;
		case R.id.drawer_radio_weather: // 天气
			drawerLayout.closeDrawers();
			break;
		case R.id.drawer_radio_mine: // 我的
			drawerLayout.closeDrawers();
			break;
		case R.id.drawer_bottom_top: // 设置
			drawerLayout.closeDrawers();
			closeSleep();
			startActivityForResult(new Intent(HomeActivity.this, SetActivity.class), 4);
			break;
		case R.id.drawer_bottom_bottom: // 关于
			drawerLayout.closeDrawers();
			closeSleep();
			startActivity(new Intent(HomeActivity.this, AboutActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * 添加点击事件
	 */
	protected void setListener() {
		userNameText.setOnClickListener(this);
		bottomTopLayout.setOnClickListener(this);
		bottomBottomLayout.setOnClickListener(this);
		weatherRadio.setOnClickListener(this);
		attentionRadio.setOnClickListener(this);
		infoRadio.setOnClickListener(this);
		mineRadio.setOnClickListener(this);
		userPhoto.setOnClickListener(this);
		// Editing the profile requires a stored access_token; search opens with a slide animation.
		// Every item click is reported as handled.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_edit:// 编辑个人信息
					if (TextUtils.isEmpty(prefs.getString("access_token", ""))) {
						ToastAlone.show(HomeActivity.this, "请先登陆账号");
					} else {
						startActivityForResult(new Intent(HomeActivity.this, ModifyMineActivity.class), 4);
					}
					break;
				case R.id.action_find_search:// 搜索
					startActivity(new Intent(HomeActivity.this, ComprehensiveSearchActivity.class));
					overridePendingTransition(R.anim.mine_in_from_bottom, R.anim.mine_out_to_up);
					break;
				}
				return true;
			}
		});
		// Every case applies the whole tab state together: currentTab, tint, menu items, toolbar,
		// fragment and drawer icons. A change here must keep jumpInfo and onClick's avatar branch
		// in step.
		topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.drawer_radio_info: // 资讯
					currentTab = 1;
					StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue);
					searchMenuItem.setVisible(true);
					editMenuItem.setVisible(false);
					toolbar.setAlpha(255);
					toolbar.setTitle("资讯");
					refreshHomePage(infoFragment);
					drawerLayout.closeDrawers();
					toolbar.setBackgroundColor(getResources().getColor(R.color.base_blue));
					infoRadio.setTextColor(getResources().getColor(R.color.base_blue));
					attentionRadio.setCompoundDrawables(attentionIconNor, null, null, null);
					weatherRadio.setCompoundDrawables(weatherIconNor, null, null, null);
					mineRadio.setCompoundDrawables(profileIconNor, null, null, null);
					break;
				case R.id.drawer_radio_attention: // 关注
					currentTab = 2;
					StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue);
					searchMenuItem.setVisible(false);
					editMenuItem.setVisible(false);
					toolbar.setTitle("我的关注");
					toolbar.setAlpha(255);
					refreshHomePage(attentionFragment);
					drawerLayout.closeDrawers();
					toolbar.setBackgroundColor(getResources().getColor(R.color.base_blue));
					infoRadio.setTextColor(getResources().getColor(R.color.black));
					attentionRadio.setCompoundDrawables(attentionIconHl, null, null, null);
					weatherRadio.setCompoundDrawables(weatherIconNor, null, null, null);
					mineRadio.setCompoundDrawables(profileIconNor, null, null, null);
					break;
				case R.id.drawer_radio_weather: // 天气
					currentTab = 3;
					StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue_weather);
					searchMenuItem.setVisible(false);
					editMenuItem.setVisible(false);
					toolbar.setTitle("");
					toolbar.setBackgroundColor(Color.TRANSPARENT);
					// The weather tab hides the toolbar completely, with a transparent background
					// and zero alpha, leaving the fragment's own top area to show.
					toolbar.setAlpha(0);
					refreshHomePage(weatherFragment);
					drawerLayout.closeDrawers();
					infoRadio.setTextColor(getResources().getColor(R.color.black));
					attentionRadio.setCompoundDrawables(attentionIconNor, null, null, null);
					weatherRadio.setCompoundDrawables(weatherIconHl, null, null, null);
					mineRadio.setCompoundDrawables(profileIconNor, null, null, null);
					break;
				case R.id.drawer_radio_mine: // 我的
					// The tint is applied before the login check, so it changes even when the user
					// is sent to log in; currentTab is not updated for this tab.
					StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue_weather_mine);
					if (TextUtils.isEmpty(prefs.getString("access_token", ""))) {
						// Without a token, the mine button is unchecked and the login screen opens
						// with request code 4.
						mineRadio.setChecked(false);
						startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 4);
					} else {
						searchMenuItem.setVisible(false);
						editMenuItem.setVisible(true);
						toolbar.setTitle("");
						toolbar.setBackgroundColor(Color.TRANSPARENT);
						toolbar.setAlpha(255f);
						refreshHomePage(mineFragment);
						drawerLayout.closeDrawers();
						infoRadio.setTextColor(getResources().getColor(R.color.black));
						attentionRadio.setCompoundDrawables(attentionIconNor, null, null, null);
						weatherRadio.setCompoundDrawables(weatherIconNor, null, null, null);
						mineRadio.setCompoundDrawables(profileIconHl, null, null, null);
					}
					break;
				}
			}
		});
	}

	/**
	 * 切换Content
	 * 
	 * @param fragment
	 */
	public void refreshHomePage(Fragment fragment) {
		// Replaces the content only when the fragment is not already added. Any exception,
		// including an IllegalStateException from committing after state is saved, is logged and
		// the switch is skipped.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		try {
			if (!fragment.isAdded()) {
				ft.replace(R.id.content_frame, fragment);
			}
			ft.commit();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		editMenuItem = menu.findItem(R.id.action_edit);
		searchMenuItem = menu.findItem(R.id.action_find_search);
		searchMenuItem.setVisible(true);
		editMenuItem.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within 2000 ms exits. For example, a press at 10000 shows the hint;
		// a press at 11500 is 1500 ms later and exits; a press at 12500 would be 2500 ms later and
		// show the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			try {
				// The drawer is closed on every back press, including the one that only shows the
				// hint.
				drawerLayout.closeDrawers();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				ToastAlone.show(this, "再按一次退出示例应用");
				lastBackPressTime = System.currentTimeMillis();
				return true;
			}
			WYApplication.exitApp(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据头部颜色改变状态栏
	 * 
	 * @param color
	 *            {0 深色 , 其他 浅色}
	 */
	public void setTopColor(String color) {
		// "0" selects the dark weather tint and any other value the regular one; color must not be
		// null.
		if (color.equals("0")) {
			StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue_weather_dark);
		} else {
			StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue_weather);
		}
	}

	/**
	 * 点击侧栏按钮关闭/打开侧栏时间延迟
	 */
	public void closeSleep() {
		// Sleeps the calling thread for 200 ms; the click handlers call it on the main thread, and
		// an interrupt is logged and ignored.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			// Result 5 applies the tint for currentTab and then replaces this activity with a new
			// HomeActivity, so every fragment and view starts fresh.
			if (5 == resultCode) {// 结果码 5：重新打开首页
				switch (currentTab) {
				case 1:
					StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue);
					break;
				case 2:
					StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue);
					break;
				case 3:
					StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue_weather);
					break;
				}
				finish();
				startActivity(new Intent(HomeActivity.this, HomeActivity.class));
			} else if (7 == resultCode) {
				// 结果码 7：刷新我的页面
				mineFragment.refreshData();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Switches to the info tab from code; checking infoRadio also fires the group listener, which
	 * repeats this setup and closes the drawer.
	 */
	public void jumpInfo() {
		currentTab = 1;
		StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue);
		searchMenuItem.setVisible(true);
		editMenuItem.setVisible(false);
		toolbar.setAlpha(255);
		toolbar.setTitle("资讯");
		refreshHomePage(infoFragment);
		infoRadio.setChecked(true);
		toolbar.setBackgroundColor(getResources().getColor(R.color.base_blue));
		infoRadio.setTextColor(getResources().getColor(R.color.base_blue));
		attentionRadio.setCompoundDrawables(attentionIconNor, null, null, null);
		weatherRadio.setCompoundDrawables(weatherIconNor, null, null, null);
		mineRadio.setCompoundDrawables(profileIconNor, null, null, null);
	}

	@Override
	public void callBack(String color) {
		// Here "0" maps to the regular weather tint and any other value to the dark one, the
		// reverse of setTopColor's mapping.
		if (color.equals("0")) {
			StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue_weather);
		} else {
			StatusBarUtil.applyStatusBarTint(HomeActivity.this, rootLayout, R.color.base_blue_weather_dark);
		}
	}

	public void checkUpdate() {
		// Sends empty ApiParams; the reply is parsed as BaseBean1<UpdateBean>, and the dialog
		// appears only when errno is "0" and type is "1".
		ApiParams params = new ApiParams();
		httpClient.post("http://api.example/index.php?uatype=android&cen=ua_ut&c=device&a=getUpdateVersion&m=android", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset before Gson parses it; any
				// parse or null error falls into the catch and is only logged.
				String result = new String(responseBody);
				try {
					Gson gson = new Gson();
					BaseBean1<UpdateBean> baseBean = gson.fromJson(result, new TypeToken<BaseBean1<UpdateBean>>() {
					}.getType());
					LogUtil.i("软件更新接口数据为：" + result);
					if (baseBean.getErrno().equals("0")) {
						updateBean = baseBean.getData();
						if ("1".equals(updateBean.getType())) {

							// The dialog cannot be dismissed by back or outside taps, so the user
							// has to choose later or confirm.
							AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
							builder
								.setTitle("发现新版本！")
								.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
								.setMessage(updateBean.getDesc())
								.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The APK goes under the app's external files directory
										// and is named after app_name, so each download overwrites
										// the file from the previous one.
										File downloadDir = new File(getExternalFilesDir(null).getPath() + "/exampleapp/download");
										downloadDir.mkdirs();
										String apkName = new StringBuilder().append(downloadDir.getAbsolutePath())
															.append(File.separator)
															.append(getResources().getString(R.string.app_name))
															.append(".apk")
															.toString();
										apkFile = new File(apkName);
										String downloadUrl = updateBean.getFile();
										startDownload(downloadUrl, apkFile);
									}
								});
							AlertDialog alertDialog = builder.create();
							alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
		});

	}

	/**
	 * 点击提示之后，弹出进度显示
	 */
	private void startDownload(final String downloadUrl, final File apkFile) {
		// The dialog is shown on the main thread, while the blocking download runs on a new thread
		// that reports through messageHandler.
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				downloadApk(downloadUrl, apkFile);
			}
		}.start();
	}

	/**
	 * 下载文件
	 * 
	 * @param strUrl
	 * @param savedPath
	 * @return 已下载的字节数
	 */
	private long downloadApk(String strUrl, File savedPath) {
		// Copies the stream to the file in 1024-byte chunks, overwriting any old file. Progress is
		// downloadSize * 100 / contentLength, done in long so large files cannot overflow int:
		// 1024000 bytes of 2048000 gives 50. The returned count is not used by startDownload.
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		int downloadSize = 0;
		try {
			URL fileUrl = new URL(strUrl);
			conn = (HttpURLConnection) fileUrl.openConnection();
			if (conn != null) {
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				// 最大长度
				contentLength = conn.getContentLength();
				is = conn.getInputStream();
				os = new FileOutputStream(savedPath, false);
				int count = 0;
				byte[] buffer = new byte[1024];
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
					downloadSize += count;
					// With no length from the server, progress stays at 0 while the download still
					// continues.
					if (contentLength > 0) {
						progressDialog.setProgress((int) (downloadSize * 100L / contentLength));
					}
				}
				// 传输完成: the length matches, or the server sent none (-1); a short stream failed
				messageHandler.sendEmptyMessage(contentLength < 0 || downloadSize == contentLength ? MSG_DOWNLOAD_DONE : MSG_DOWNLOAD_FAILED);
			}
		} catch (Exception e) {
			// Any exception, including a timeout after TIMEOUT_MS or a bad URL, reports failure.
			e.printStackTrace();
			messageHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);// 下载失败
		} finally {
			// The connection and both streams are always released; errors while closing are only
			// logged.
			try {
				if (conn != null)
					conn.disconnect();
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return downloadSize;
	}

	private void dismissProgress() {
		// Only dismisses a dialog that exists and is showing, so a repeat call does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// The package must be this app's, signed as the installed one.
	private boolean hasMatchingSignature(String archivePath) {
		// Reads signatures from both the archive and the installed package. It needs a non-empty
		// archive list, an equal package name, and Arrays.equals on the two arrays, which means
		// the same length and order. Any exception, such as an unreadable archive, yields false.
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

	@Override
	protected void onStop() {
		super.onStop();
		// Asks the client to cancel requests linked to this activity, allowing ones already
		// running to be interrupted.
		if (httpClient != null) {
			httpClient.cancelRequests(this, true);
		}
	}
}
