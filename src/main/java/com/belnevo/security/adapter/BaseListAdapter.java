/*
 * ListView adapter base that owns its own list. setData and clear replace or empty the list and
 * notify the view, and getView is left to subclasses.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView适配器基类：持有context和数据list，子类只需实现getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable across setData.
		return position;
	}

	/**
	 * 用新数据替换当前列表并刷新
	 */
	public void setData(List<T> data) {
		list.clear();
		// A null list simply leaves the adapter empty.
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * 清空列表并刷新
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
}
