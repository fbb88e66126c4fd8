/*
 * Switches fragments inside one container, using a host fragment's child manager or an activity's
 * support manager depending on which constructor ran. addTab picks that manager on its first call,
 * so it must come before setCurrentTab. Each TabInfo remembers its tag, class, arguments and, once
 * known, its fragment. setCurrentTab moves the single currentTab between them in one committed
 * transaction.
 */
package com.belnevo.security.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

/**
 * Keeps one fragment per tag in one container and switches tabs by hiding and showing. A tab's
 * fragment is created only when first shown or when it is neither added nor detached; a detached
 * one is attached again.
 */
public class TabManager {
	private FragmentManager fragmentManager;

	private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();

	TabInfo currentTab;

	private int containerId;

	private Fragment fragment;
	
	private FragmentActivity activity;

	public TabManager(Fragment fragment, int containerId) {
		this.fragment = fragment;
		this.containerId = containerId;
	}
	
	public TabManager(FragmentActivity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
	}

	public void addTab(String tag, Class<?> clazz, Bundle args) {
		TabInfo tabInfo = new TabInfo(tag, clazz, args);

		if (fragmentManager == null) {
			if (activity == null) {
				fragmentManager = fragment.getChildFragmentManager();
			} else {
				fragmentManager = activity.getSupportFragmentManager();
			}
		}

		// A fragment already registered under this tag, such as one the manager restored, is
		// detached so it stays out of view until its tab is selected. A later addTab with the same
		// tag replaces the stored TabInfo.
		tabInfo.fragment = fragmentManager.findFragmentByTag(tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
		}

		tabs.put(tag, tabInfo);

	}

	public void setCurrentTab(String tag) {
		TabInfo tabInfo = tabs.get(tag);
		TabInfo oldTab = currentTab;
		try {
			// Selecting the current tab again does nothing. An unknown tag hides the current
			// fragment and leaves no tab current.
			if (oldTab != tabInfo) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				if (currentTab != null && currentTab.fragment != null) {
					ft.hide(currentTab.fragment);
				}

				if (tabInfo != null) {
					if (tabInfo.fragment == null) {
						// Fragments are created with the activity's context, which comes from the
						// host fragment when this manager was built for one.
						tabInfo.fragment = Fragment.instantiate(activity == null ? fragment.getActivity() : activity, tabInfo.clazz.getName(), tabInfo.args);
						ft.add(containerId, tabInfo.fragment, tabInfo.tag);
					} else if (tabInfo.fragment.isAdded()) {
						ft.show(tabInfo.fragment);
					} else if (tabInfo.fragment.isDetached()) {
						ft.attach(tabInfo.fragment);
						ft.show(tabInfo.fragment);
					} else {
						tabInfo.fragment = Fragment.instantiate(activity == null ? fragment.getActivity() : activity, tabInfo.clazz.getName(), tabInfo.args);
						ft.add(containerId, tabInfo.fragment, tabInfo.tag);
						ft.show(tabInfo.fragment);
					}
				}

				ft.commit();	
				// Running the transaction now makes the switch visible before this method returns.
				// currentTab changes only if the code gets this far; otherwise the exception is
				// printed and the old tab stays current.
				fragmentManager.executePendingTransactions();
				currentTab = tabInfo;
			}
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static final class TabInfo {
		private final String tag;

		private final Class<?> clazz;

		private final Bundle args;

		private Fragment fragment;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
			this.clazz = clazz;
			this.args = args;
		}
	}

}
