/*
 * RecyclerView adapter base that keeps its own item list and passes creation and binding to
 * subclasses, giving each bind the item at its position. setItems, addAllFirst and clear change
 * the list and then refresh everything with notifyDataSetChanged.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类：持有数据列表，子类实现onCreateItemHolder和带数据的onBindViewHolder
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected Context context;
	protected List<T> items = new ArrayList<T>();

	public BaseRecyclerAdapter(Context context) {
		this.context = context;
	}

	public abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

	/**
	 * This overload receives the item itself. The framework calls the two-argument form, which
	 * looks the item up.
	 */
	public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, T item);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindViewHolder(holder, position, items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * 用新数据替换当前列表并刷新
	 */
	public void setItems(List<T> data) {
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * 把数据插到列表最前面（新数据在上）
	 */
	public void addAllFirst(List<T> data) {
		if (data != null) {
			// Items [c, d] with data [a, b] become [a, b, c, d], and data keeps its own order.
			items.addAll(0, data);
		}
		// The refresh runs even when data is null.
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * 各item的ViewHolder基类
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}
}
