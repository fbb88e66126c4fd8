/*
 * Binds followed items to card rows showing title, source, label, an optional excerpt, a capped
 * comment count and a relative time built from the dateline. The two listener slots are set from
 * outside. Each bind wires the bottom-right area to clickListener and a plain tap anywhere on the
 * card to longClickListener, and both pass on the bound bean. Either listener may be null, and
 * then that tap does nothing.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.belnevo.security.R;
import com.belnevo.security.bean.AttentionBean;
import com.belnevo.security.util.DateUtil;

/**
 * Followed items (vendor bugs, tagged articles) as cards. As in SafeInfoAdapter, the comment area
 * goes to the click listener and the rest of the card to the long-click listener, which opens the
 * item.
 */
public class AttentionBugAdapter extends RecyclerArrayAdapter<AttentionBean> {

	Context context;
	private AttentionClickListener clickListener;
	private AttentionLongClickListener longClickListener;

	public AttentionBugAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type gets the same holder and layout.
		return new AttentionViewHolder(parent);
	}

	public void setOnAttentionClickListener(AttentionClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnAttentionLongClickListener(AttentionLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	/**
	 * 自定义RecyclerView列表item
	 *
	 */
	class AttentionViewHolder extends BaseViewHolder<AttentionBean> {

		private CardView cardView;
		private TextView titleView;
		private TextView excerptView;
		private TextView sourceView;
		private TextView labelView;
		private TextView timeView;
		private TextView commentNumView;
		private RelativeLayout bottomRightLayout;

		public AttentionViewHolder(ViewGroup parent) {
			super(parent, R.layout.item_attention_bug);
			cardView = $(R.id.card_item_attention);
			titleView = $(R.id.attention_tv_title);
			excerptView = $(R.id.attention_tv_content);
			sourceView = $(R.id.attention_tv_author);
			labelView = $(R.id.attention_tv_label);
			timeView = $(R.id.attention_tv_time);
			commentNumView = $(R.id.attention_tv_comment_num);
			bottomRightLayout = $(R.id.attention_ra_bottom_right);
		}

		@Override
		public void setData(final AttentionBean bean) {
			// Holders are recycled, so each view is set again on every bind; a view left unset
			// would show an earlier item's value.
			titleView.setText(bean.getTitle());
			sourceView.setText(bean.getSource());
			labelView.setText(bean.getLabel());
			// An item without an excerpt hides the line instead of leaving a gap.
			if (TextUtils.isEmpty(bean.getExcerpt())) {
				excerptView.setVisibility(View.GONE);
			} else {
				excerptView.setVisibility(View.VISIBLE);
				excerptView.setText(bean.getExcerpt());
			}

			// Same rule as SafeInfoAdapter: above 99 shows "99+" and "0" shows blank.
			if (!TextUtils.isEmpty(bean.getCommentNum())) {
				try {
					// A count such as "42" is shown unchanged. A count that is not a number makes
					// parseInt throw, and that exception is caught and only printed.
					if (Integer.parseInt(bean.getCommentNum()) > 99) {
						commentNumView.setText("99+");
					} else if (bean.getCommentNum().equals("0")) {
						commentNumView.setText("");
					} else {
						commentNumView.setText(bean.getCommentNum());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				commentNumView.setText("");
			}

			// Precondition: dateline must be a decimal long. Null or other text makes parseLong
			// throw here.
			timeView.setText(DateUtil.getTimeAgo(Long.parseLong(bean.getDateline())));

			// The listener fields are read at tap time, not at bind time, so a listener set after
			// binding still takes effect.
			bottomRightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClick(bean);
					}
				}
			});

			// A plain tap on the card, not a long press, calls longClickListener.onItemLongClick.
			cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (longClickListener != null) {
						longClickListener.onItemLongClick(bean);
					}
				}
			});
		}
	}

	/**
	 * Receives the bean whose bottom-right area was tapped.
	 */
	public interface AttentionClickListener {
		void onItemClick(AttentionBean bean);
	}

	public interface AttentionLongClickListener {
		void onItemLongClick(AttentionBean bean);
	}
}
