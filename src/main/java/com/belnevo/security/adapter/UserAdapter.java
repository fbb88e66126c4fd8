/*
 * Adapter for a user list that shows each user's name and picture. The picture view gets a default
 * background before the image address is loaded into it, and a tap anywhere on the row goes to the
 * registered listener with that user.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belnevo.security.R;
import com.belnevo.security.bean.UserBean;

/**
 * 用户列表适配器
 */
public class UserAdapter extends BaseListAdapter<UserBean> {
	public OnItemClickListener listener;

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public UserAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final UserBean bean = getItem(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_user, null);
			holder = new ViewHolder();
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.ra_user);
			holder.nameView = ((TextView) convertView.findViewById(R.id.tv_user_name));
			holder.picView = (SimpleDraweeView) convertView.findViewById(R.id.img_user_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resets the default background on every bind, so a recycled row shows it behind the new
		// image while that image loads.
		holder.resetView();
		holder.nameView.setText(list.get(position).getName());
		// The picture address goes straight into Uri.parse, so each user must have a non-null one.
		holder.picView.setImageURI(Uri.parse(list.get(position).getUserPic()));


		// Rebound on every bind so the tap reports this row's user; a listener must be set before
		// any tap.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(bean, v);
			}
		});

		return convertView;
	}

	static class ViewHolder {

		private RelativeLayout rootLayout;
		private TextView nameView;
		private SimpleDraweeView picView;

		/**
		 * 重置头像背景
		 */
		private void resetView() {
			picView.setBackgroundResource(R.mipmap.home_usrpic);
		}
	}

	public static interface OnItemClickListener {
		/**
		 * 条目点击
		 *
		 * @param item
		 * @param view
		 */
		void onItemClick(UserBean item, View view);
	}
}
