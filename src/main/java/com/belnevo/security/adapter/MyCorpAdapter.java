/*
 * Binds AttentionBean items to small cards with title and relative time, on top of
 * BaseRecyclerAdapter's list. Each bind replaces the card's tap and long-press listeners, which
 * pass the bean to whichever listener is set when the gesture happens. Only holders of type
 * MyCorpViewHolder are bound; any other holder is left as it is.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.security.R;
import com.belnevo.security.bean.AttentionBean;
import com.belnevo.security.util.DateUtil;

/**
 * Recycler list of followed or collected items (title and time). A tap and a long press on a card
 * go to the listeners set, so each screen decides what they do.
 */
public class MyCorpAdapter extends BaseRecyclerAdapter<AttentionBean> {
	private OnMyCorpClickListener clickListener;
	private OnMyCorpLongClickListener longClickListener;

	public MyCorpAdapter(Context context) {
		super(context);
	}

	public void setOnMyCorpClickListener(OnMyCorpClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnMyCorpLongClickListener(OnMyCorpLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		// With attachToRoot false, RecyclerView adds the view itself, while parent still supplies
		// the layout params.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_corp_list_item, parent, false);
		return new MyCorpViewHolder(view);
	}

	/**
	 * Precondition: dateline must parse as a long, or parseLong throws before the title is set.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final AttentionBean bean) {
		// getDateline() holds unix seconds, as in MyCorpAdapter2.
		if (holder instanceof MyCorpViewHolder) {
			((MyCorpViewHolder) holder).timeView.setText(DateUtil.getTimeAgo(Long.parseLong(bean.getDateline())));
			((MyCorpViewHolder) holder).titleView.setText(bean.getTitle());

			((MyCorpViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no click listener set, a tap is ignored.
					if (clickListener != null) {
						clickListener.onItemClick(bean);
					}
				}
			});
			((MyCorpViewHolder) holder).cardView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Without a long-click listener the press is left to the view.
					if (longClickListener != null) {
						longClickListener.onItemLongClick(bean);
						// Returning true consumes the press, so the tap listener does not run as
						// well.
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Extends the base adapter's inner holder, so it is created through this adapter instance.
	 */
	class MyCorpViewHolder extends BaseRecyclerAdapter<AttentionBean>.HeaderViewHolder {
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

	public interface OnMyCorpClickListener {
		void onItemClick(AttentionBean bean);
	}

	public interface OnMyCorpLongClickListener {
		void onItemLongClick(AttentionBean bean);
	}
}
