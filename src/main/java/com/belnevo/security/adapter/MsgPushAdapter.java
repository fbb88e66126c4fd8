/*
 * Lists push messages in a RecyclerArrayAdapter, each card showing a title and a relative time.
 * OnCreateViewHolder builds a MsgPushViewHolder; setData casts the item and calls bind, which
 * fills the views and sets a card click that opens HtmlConeActivity with the message's fields as
 * extras.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.belnevo.security.R;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.bean.PushBean;
import com.belnevo.security.util.DateUtil;

public class MsgPushAdapter extends com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<PushBean> {

	Context context;

	public MsgPushAdapter(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new MsgPushViewHolder(parent, context);
	}

	/**
	 * 自定义RecyclerView列表item
	 *
	 */
	class MsgPushViewHolder extends BaseViewHolder {

		private TextView titleView;
		private TextView timeView;
		/**
		 * Holder's own context, set from the constructor argument; it is the one used to start the
		 * activity.
		 */
		Context context;
		private CardView cardView;

		public MsgPushViewHolder(ViewGroup parent, Context context) {
			super(parent, R.layout.msg_center_list_item);
			this.context = context;
			cardView = (CardView) $(R.id.card_item_msg_push);
			titleView = (TextView) $(R.id.msg_center_item_tv_title);
			timeView = (TextView) $(R.id.msg_center_item_tv_time);

		}

		public void bind(final PushBean bean){
			// The dateline must be a decimal string of a long; parseLong throws otherwise and
			// nothing here catches it.
			timeView.setText(DateUtil.getTimeAgo(Long.parseLong(bean.getDateline())));
			titleView.setText(bean.getTitle());

			cardView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Extras carry the message type, title, link and typeId; pFtype is
							// always "1" from this list.
							context.startActivity(new Intent(context, HtmlConeActivity.class).putExtra("type", bean.getType())
									.putExtra("pTitle", bean.getTitle()).putExtra("pUrl", bean.getLink())
									.putExtra("pFtype", "1")
									.putExtra("typeId", bean.getTypeId()));

						}
					}
			);
		}

		@Override
		public void setData(final Object data) {
			bind((PushBean)data);
		}
	}
}
