/*
 * Adapter for tag search results that shows each tag name with a follow button. The button reads
 * 关注 in blue when is_follow is "0" and 已关注 in grey when it is "1". Taps go to a listener
 * registered by the caller.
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

/**
 * 标签搜索适配器
 */
public class TagSearchAdapter2 extends BaseListAdapter<TagSearchBean> {
	public OnAttentionClickListener listener;

	public void setListener(OnAttentionClickListener listener) {
		this.listener = listener;
	}

	public TagSearchAdapter2(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final TagSearchBean bean = getItem(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_s_manufacturer, null);
			holder = new ViewHolder();
			holder.nameView = ((TextView) convertView.findViewById(R.id.tv_manufacturer_name));
			holder.attentionButton = (Button) convertView.findViewById(R.id.btn_manufacturer_attention);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset first so a recycled row never keeps the previous tag's state; is_follow values
		// other than "0" and "1", null included, show the blue "关注" default.
		holder.resetButton();
		// Reads the same item as bean, fetched through the list by position.
		holder.nameView.setText(list.get(position).getTag_name());
		holder.attentionButton.getBackground().setAlpha(0);

		// Comparing from the literal side keeps a null is_follow from throwing, so it simply
		// leaves the reset default.
		if ("0".equals(bean.getIs_follow())) {
			holder.attentionButton.setTextColor(Color.argb(250, 77, 137, 183));
			holder.attentionButton.setText("关注");
		}
		if ("1".equals(bean.getIs_follow())) {
			holder.attentionButton.setTextColor(Color.argb(250, 141, 138, 133));
			holder.attentionButton.setText("已关注");
		}

		// A fresh listener on each bind ties the tap to this row's current bean; setListener must
		// come before the first tap.
		holder.attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAttentionClick(bean, v);
			}
		});

		return convertView;
	}

	static class ViewHolder {

		private TextView nameView;
		private Button attentionButton;

		/**
		 * 重置关注按钮状态
		 */
		private void resetButton() {
			// The same colour and text as the "0" case, so a reset row looks unfollowed.
			attentionButton.setTextColor(Color.argb(250, 77, 137, 183));
			attentionButton.setText("关注");
		}
	}

	public static interface OnAttentionClickListener {
		/**
		 * 关注按钮点击
		 *
		 * @param item
		 * @param view
		 */
		void onAttentionClick(TagSearchBean item, View view);
	}
}
