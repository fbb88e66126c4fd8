/*
 * List adapter for manufacturer search results that shows each name with one action button. The
 * button's text and colour depend on the item's is_follow value and on a mode flag set in the
 * constructor, which selects follow labels or add labels. Taps on the button go to a listener that
 * the caller registers.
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

/**
 * 厂商搜索适配器
 */
public class CorpSearchAdapter extends BaseListAdapter<CorpSearchBean> {
	/**
	 * True selects follow/followed/my-manufacturer labels; false selects add/added labels.
	 */
	private boolean isAttentionMode;
	public OnAttentionClickListener listener;

	public void setListener(OnAttentionClickListener listener) {
		this.listener = listener;
	}

	public CorpSearchAdapter(Context context, boolean isFromAttention) {
		super(context);
		isAttentionMode = isFromAttention;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final CorpSearchBean bean = getItem(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_s_manufacturer, null);
			holder = new ViewHolder();
			holder.nameView = ((TextView) convertView.findViewById(R.id.tv_manufacturer_name));
			holder.attentionButton = (Button) convertView.findViewById(R.id.btn_manufacturer_attention);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resetting first clears a recycled row's state; is_follow values other than "0", "1" and
		// "2" keep this default.
		holder.resetButton();
		holder.nameView.setText(bean.getCorp_name());
		// A background alpha of 0 makes the button background fully transparent, so only the
		// coloured text shows.
		holder.attentionButton.getBackground().setAlpha(0);

		// getIs_follow must not be null, because equals is called on it; for example "1" gives a
		// grey 已关注 in follow mode but a blue 添加 in add mode.
		if (isAttentionMode) {
			if (bean.getIs_follow().equals("0")) {
				holder.attentionButton.setTextColor(Color.argb(250, 77, 137, 183));
				holder.attentionButton.setText("关注");
			}
			if (bean.getIs_follow().equals("1")) {
				holder.attentionButton.setTextColor(Color.argb(250, 141, 138, 133));
				holder.attentionButton.setText("已关注");
			}
			if (bean.getIs_follow().equals("2")) {
				holder.attentionButton.setTextColor(Color.argb(250, 141, 138, 133));
				holder.attentionButton.setText("我的厂商");
			}

		} else {
			if (bean.getIs_follow().equals("0")) {
				holder.attentionButton.setTextColor(Color.argb(250, 77, 137, 183));
				holder.attentionButton.setText("添加");
			}
			if (bean.getIs_follow().equals("1")) {
				holder.attentionButton.setTextColor(Color.argb(250, 77, 137, 183));
				holder.attentionButton.setText("添加");
			}
			if (bean.getIs_follow().equals("2")) {
				holder.attentionButton.setTextColor(Color.argb(250, 141, 138, 133));
				holder.attentionButton.setText("已添加");
			}
		}

		// A new listener is attached on every bind so that a recycled row reports its current
		// item; setListener must be called before the first tap.
		holder.attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAttentionClick(bean, v);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView nameView;
		private Button attentionButton;

		/**
		 * 重置关注按钮状态
		 */
		private void resetButton() {
			attentionButton.setTextColor(Color.argb(250, 77, 137, 183));

			if (isAttentionMode) {
				attentionButton.setText("关注");
			} else {
				attentionButton.setText("添加");
			}
		}
	}

	public static interface OnAttentionClickListener {
		/**
		 * 关注按钮点击
		 *
		 * @param item
		 * @param view
		 */
		void onAttentionClick(CorpSearchBean item, View view);
	}
}
