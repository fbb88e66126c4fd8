/*
 * ListView adapter for tag search results, where each row has a tag name and a follow button.
 * getView reuses a holder through the view tag, resets the button to the grey followed state, then
 * sets label and color from is_follow and forwards button clicks with the bean to the listener.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnevo.security.R;
import com.belnevo.security.bean.TagSearchBean;

public class TagSearchAdapter extends BaseListAdapter<TagSearchBean> {

	public OnTagFollowListener listener;

	public void setListener(OnTagFollowListener listener) {
		this.listener = listener;
	}

	public TagSearchAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_manufacturer, null);
			holder = new TagViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_manufacturer_name);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_manufacturer_attention);
			convertView.setTag(holder);
		} else {
			holder = (TagViewHolder) convertView.getTag();
		}
		// Resetting first means a follow flag other than "0" or "1" shows the grey "已关注" default
		// rather than the previous row's label.
		holder.resetState();
		final TagSearchBean bean = getItem(position);

		holder.nameView.setText(list.get(position).getTag_name());
		// Alpha 0 makes the button background transparent so only the text shows.
		holder.actionButton.getBackground().setAlpha(0);

		// A missing follow flag counts as "1" and is written into the bean, so later binds see it
		// as followed.
		if (bean.getIs_follow() == null) {
			bean.setIs_follow("1");
		}

		// "0" shows a blue "关注" and "1" a grey "已关注", with the same argb values as the company
		// adapters.
		if (bean.getIs_follow().equals("0")) {
			holder.actionButton.setTextColor(Color.argb(250, 77, 137, 183));
			holder.actionButton.setText("关注");
		}
		if (bean.getIs_follow().equals("1")) {
			holder.actionButton.setTextColor(Color.argb(250, 141, 138, 133));
			holder.actionButton.setText("已关注");
		}
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no null check, so setListener must be called before any button is
				// clicked.
				listener.onTagFollowClick(bean, v);
			}
		});
		return convertView;
	}

	/**
	 * Static, since its reset does not depend on any adapter state.
	 */
	static class TagViewHolder {
		private TextView nameView;
		private Button actionButton;

		private void resetState() {
			actionButton.setTextColor(Color.argb(250, 141, 138, 133));
			actionButton.setText("已关注");
		}
	}

	public interface OnTagFollowListener {
		public void onTagFollowClick(TagSearchBean bean, View v);
	}

}
