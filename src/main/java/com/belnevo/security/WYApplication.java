/*
 * Starts the app's shared services and tracks live activities so they can all be closed together.
 * onCreate sets up SPUtil, then Fresco and Universal Image Loader, then registers lifecycle
 * callbacks. These callbacks add each created activity to a list and drop it when it is destroyed.
 * restartApp finishes whatever is still in that list.
 */
package com.belnevo.security;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belnevo.android.utils.SPUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化偏好设置、图片加载库，并记录打开的Activity以便退出
 */
public class WYApplication extends Application {

	/**
	 * Holds each activity from onActivityCreated until onActivityDestroyed; the other callbacks
	 * leave it untouched.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// SPUtil is set up first so that getLoginUserId and every activity can read preferences.
		SPUtil.init(this);
		Fresco.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * 当前登录用户的id（偏好userid），未登录时为空串；不叫getUserId，因为Context已有int getUserId()
	 */
	public String getLoginUserId() {
		return SPUtil.getInstance().getString("userid", "");
	}

	/**
	 * 应用的版本名称
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package cannot be found, the result is an empty name instead of an exception.
			return "";
		}
	}

	/**
	 * 退出应用：关闭所有打开的Activity
	 */
	public static void restartApp(Context context) {
		// The cast needs this class to be the app's declared Application; any other class throws
		// ClassCastException.
		WYApplication app = (WYApplication) context.getApplicationContext();
		// The loop runs over a copy, so removals made by onActivityDestroyed cannot change the
		// list while it is being walked.
		for (Activity activity : new ArrayList<Activity>(app.activities)) {
			activity.finish();
		}
	}
}
