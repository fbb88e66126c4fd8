/*
 * ListView adapter for company rows whose button label comes from corpType alone, read two ways
 * depending on the isMyCorpMode flag given to the constructor. getView reuses a holder from the
 * view tag, calls resetState, then sets name, label and color and forwards button clicks with the
 * bean to the listener. Unlike the follow adapter, the mode is kept per instance.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnevo.android.utils.LogUtil;
import com.belnevo.security.R;
import com.belnevo.security.bean.CorpSearchBean;

public class CorpTypeAdapter extends BaseListAdapter<CorpSearchBean> {

	public OnCorpActionListener listener;

	public void setListener(OnCorpActionListener listener) {
		this.listener = listener;
	}

	private boolean isMyCorpMode;

	public CorpTypeAdapter(Context context,boolean isMyCorpMode) {
		super(context);
		this.isMyCorpMode = isMyCorpMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CorpTypeViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_manufacturer, null);
			holder = new CorpTypeViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_manufacturer_name);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_manufacturer_attention);
			convertView.setTag(holder);
		} else {
			holder = (CorpTypeViewHolder) convertView.getTag();
		}
		// Gives a recycled row a grey default label first, so a corpType with no matching case
		// below shows that default instead of another row's label.
		holder.resetState();
		final CorpSearchBean bean = getItem(position);

		holder.nameView.setText(list.get(position).getCorp_name());
		holder.actionButton.getBackground().setAlpha(0);


		LogUtil.i("BBBBBBBBB打印当前的厂商类型：" + bean.getCorpType());
		// In my-corp mode "0", "1" and "2" give three labels; otherwise only "0" and "2" are
		// handled, so for example corpType "1" there keeps the reset label "已添加".
		if (isMyCorpMode) {
			if (bean.getCorpType().equals("0")) {
				holder.actionButton.setTextColor(Color.argb(250, 77, 137, 183));
				holder.actionButton.setText("关注");
			}
			if (bean.getCorpType().equals("1")) {
				holder.actionButton.setTextColor(Color.argb(250, 141, 138, 133));
				holder.actionButton.setText("已关注");
			}
			if (bean.getCorpType().equals("2")) {
				holder.actionButton.setTextColor(Color.argb(250, 141, 138, 133));
				holder.actionButton.setText("我的厂商");
			}
		} else {
			if (bean.getCorpType().equals("0")) {
				holder.actionButton.setTextColor(Color.argb(250, 77, 137, 183));
				holder.actionButton.setText("添加");
			}
			if (bean.getCorpType().equals("2")) {
				holder.actionButton.setTextColor(Color.argb(250, 141, 138, 133));
				holder.actionButton.setText("已添加");
			}
		}
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so it must be set before rows can
				// be clicked.
				listener.onCorpClick(bean, v);
			}
		});
		return convertView;
	}

	/**
	 * An inner, non-static class so resetState can read the adapter's isMyCorpMode.
	 */
	class CorpTypeViewHolder {
		private TextView nameView;
		private Button actionButton;

		private void resetState() {
			actionButton.setTextColor(Color.argb(250, 141, 138, 133));
			LogUtil.i("AAAAAAAA当前的进入判断为：" + isMyCorpMode);
			if (isMyCorpMode) {
				actionButton.setText("已关注");
			} else {
				actionButton.setText("已添加");
			}
		}
	}

	public interface OnCorpActionListener {
		public void onCorpClick(CorpSearchBean bean, View v);
	}

}
