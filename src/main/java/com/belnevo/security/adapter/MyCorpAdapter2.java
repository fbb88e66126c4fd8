/*
 * RecyclerView adapter for push messages built on BaseRecyclerAdapter, which hands each item's
 * bean to onBindViewHolder along with the holder and position. onCreateItemHolder inflates one
 * card layout per item, and binding fills title and relative time and makes the card open
 * HtmlConeActivity with the message's fields as extras.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.security.R;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.bean.PushBean;
import com.belnevo.security.util.DateUtil;

public class MyCorpAdapter2 extends BaseRecyclerAdapter<PushBean> {
	private Context context;

	public MyCorpAdapter2(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		// Inflating against parent with attachToRoot false gives the item the parent's layout
		// params without adding it to the parent; the RecyclerView adds it itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_corp_list_item, parent, false);
		return new MyCorpViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final PushBean bean) {
		// Holders of any other type are left untouched here.
		if (holder instanceof MyCorpViewHolder) {
			((MyCorpViewHolder) holder).timeView.setText(DateUtil.getTimeAgo(Long.parseLong(bean.getDateline())));
			((MyCorpViewHolder) holder).titleView.setText(bean.getTitle());


			((MyCorpViewHolder) holder).cardView.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same extras as the push message list, with pFtype fixed at "1".
					context.startActivity(new Intent(context, HtmlConeActivity.class).putExtra("type", bean.getType())
							.putExtra("pTitle", bean.getTitle()).putExtra("pUrl", bean.getLink())
							.putExtra("pFtype", "1")
							.putExtra("typeId", bean.getTypeId()));
				}
			}
			);
		}


	}

	/**
	 * Extends the base adapter's HeaderViewHolder, so it is an inner class bound to an adapter
	 * instance.
	 */
	class MyCorpViewHolder extends BaseRecyclerAdapter<PushBean>.HeaderViewHolder {
		private TextView titleView;
		private TextView timeView;
		private CardView cardView;

		public MyCorpViewHolder(View view) {
			super(view);
			cardView = (CardView) view.findViewById(R.id.card_my_corp_item);
			titleView = (TextView) view.findViewById(R.id.my_corp_item_tv_title);
			timeView = (TextView) view.findViewById(R.id.my_corp_item_tv_time);
		}
	}
}
