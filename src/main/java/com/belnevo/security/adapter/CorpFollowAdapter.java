/*
 * ListView adapter for company search results, where each row has a name and a follow or add
 * button. getView reuses a row's holder through the view tag, first resets the button, then sets
 * its label and color from corpType and is_follow, and passes button clicks with the bean to the
 * listener. followMode is static, so the most recently constructed adapter decides the reset label
 * for every instance.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnevo.security.R;
import com.belnevo.security.bean.CorpSearchBean;

public class CorpFollowAdapter extends BaseListAdapter<CorpSearchBean> {

	public OnFollowClickListener listener;
	/**
	 * Static, yet written through this in the constructor, so all adapters share one value.
	 */
	private static boolean followMode;

	public void setListener(OnFollowClickListener listener) {
		this.listener = listener;
	}

	public CorpFollowAdapter(Context context, boolean followMode) {
		super(context);
		this.followMode = followMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CorpFollowViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_manufacturer, null);
			holder = new CorpFollowViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_manufacturer_name);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_manufacturer_attention);

			convertView.setTag(holder);
		} else {
			holder = (CorpFollowViewHolder) convertView.getTag();
		}
		// Resetting first gives a recycled row a grey default, so a bean that matches none of the
		// cases below does not keep the previous row's label.
		holder.resetState();
		final CorpSearchBean bean = getItem(position);

		holder.nameView.setText(list.get(position).getCorp_name());

		// Alpha 0 makes the button's background transparent, so only its text shows.
		holder.actionButton.getBackground().setAlpha(0);
		// A missing follow flag counts as "1" (already followed) and is written back into the
		// bean, so it stays set in the list.
		if (bean.getIs_follow() == null) {
			bean.setIs_follow("1");
		}
		// corpType "1" uses follow labels and "2" uses add labels; not-yet states are blue
		// argb(250, 77, 137, 183) and done states are grey argb(250, 141, 138, 133).
		if (bean.getCorpType().equals("1")) {
			if (bean.getIs_follow().equals("0")) {
				holder.actionButton.setTextColor(Color.argb(250, 77, 137, 183));
				holder.actionButton.setText("关注");
			}
			if (bean.getIs_follow().equals("1")) {
				holder.actionButton.setTextColor(Color.argb(250, 141, 138, 133));
				holder.actionButton.setText("已关注");
			}
		}
		if (bean.getCorpType().equals("2")) {
			if (bean.getIs_follow().equals("0")) {
				holder.actionButton.setTextColor(Color.argb(250, 77, 137, 183));
				holder.actionButton.setText("添加");
			}
			if (bean.getIs_follow().equals("1")) {
				holder.actionButton.setTextColor(Color.argb(250, 141, 138, 133));
				holder.actionButton.setText("已添加");
			}
		}
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No null check, so setListener must be called before a button can be clicked.
				listener.onFollowClick(bean, v);
			}
		});
		return convertView;
	}

	static class CorpFollowViewHolder {
		private TextView nameView;
		private Button actionButton;

		private void resetState() {
			actionButton.setTextColor(Color.argb(250, 141, 138, 133));
			if (followMode) {
				actionButton.setText("已关注");
			} else {
				actionButton.setText("已添加");
			}
		}
	}

	public interface OnFollowClickListener {
		public void onFollowClick(CorpSearchBean bean, View v);
	}

}
