/*
 * Shows comment notifications as cards in a RecyclerArrayAdapter list and passes taps on a card to
 * listeners the host supplies through the two setters. OnCreateViewHolder builds a
 * CommentViewHolder, and the library calls its setData, which casts the item and calls bind. bind
 * picks the card colors from the read flag, arranges the text views by notice type "1", "2" or
 * "3", and installs new click and long-click handlers that capture that bean. The click listener
 * has to be set before any card is tapped, because the click handler calls it with no null check,
 * while the long-click listener may stay unset.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.belnevo.security.R;
import com.belnevo.security.bean.CommentNoticeBean;

import java.net.URLDecoder;

public class CommentNoticeAdapter extends RecyclerArrayAdapter<CommentNoticeBean> {

	private OnCommentLongClickListener commentLongClickListener;
	private Context context;
	private OnCommentClickListener commentClickListener;
	/**
	 * Shared by every holder and overwritten each time a type "1" or "2" notice is bound; it only
	 * carries the text that is wrapped in a span right after.
	 */
	String commentText = "";

	public CommentNoticeAdapter(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type gets the same holder and layout.
		return new CommentViewHolder(parent, context);
	}

	public void setCommentLongClickListener(OnCommentLongClickListener commentLongClickListener) {
		this.commentLongClickListener = commentLongClickListener;
	}

	public void setCommentClickListener(OnCommentClickListener commentClickListener) {
		this.commentClickListener = commentClickListener;
	}

	/**
	 * 自定义RecyclerView列表item
	 *
	 */
	class CommentViewHolder extends BaseViewHolder{

		TextView titleView;
		TextView replyView;
		TextView abstractView;
		TextView mentionView;
		TextView contentView;
		TextView middleView;
		RelativeLayout bottomLayout;
		CardView cardView;

		public void bind(final CommentNoticeBean bean){
			// Rows are recycled, so only "1" and "0" repaint the card and content background; any
			// other read flag leaves the colors from the bean this row showed before.
			if (bean.getIsread().equals("1")) {
				cardView.setCardBackgroundColor(context.getResources().getColor(R.color.notification_comment_you_content_bg));
				contentView.setBackgroundResource(R.color.notification_text_comment_you_content_bg_unread);
			}
			if (bean.getIsread().equals("0")) {
				cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
				contentView.setBackgroundResource(R.color.notification_text_comment_you_content_bg);
			}


			titleView.setText(bean.getSendName());

			//赞了你的评论标志
			if (bean.getNoticeType().equals("1")) {
				// Type "1" shows only the user's own comment in the bottom block and hides the
				// abstract, mention and middle views.
				replyView.setText("赞了你的评论：");
				abstractView.setVisibility(View.GONE);
				mentionView.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				middleView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				try {
					// The stored comment is URL-encoded and is decoded as UTF-8; if decoding
					// throws, the exception is logged and contentView keeps the text it had
					// before.
					commentText = "你的评论：" + URLDecoder.decode(bean.getSelfCommentContent(), "UTF-8");
					SpannableString span = new SpannableString(commentText);
					// Characters 0 up to 5 (end exclusive) cover exactly the five-character prefix
					// "你的评论：", so only that label takes the title color.
					span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.notification_text_title)), 0, 5, Spannable
							.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentView.setText(span);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//回复了你
			if (bean.getNoticeType().equals("2")) {
				replyView.setText("回复了你：");
				bottomLayout.setVisibility(View.VISIBLE);
				abstractView.setVisibility(View.GONE);
				mentionView.setVisibility(View.GONE);
				middleView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.VISIBLE);
				try {
					commentText = "你的评论：" + URLDecoder.decode(bean.getSelfCommentContent(), "UTF-8");
					SpannableString span = new SpannableString(commentText);
					span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.notification_text_title)), 0, 5, Spannable
							.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentView.setText(span);
					// Runs in the same try after the own-comment text, so a failure decoding the
					// first value leaves this view unset as well.
					middleView.setText(URLDecoder.decode(bean.getNoticeCommentContent(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//提到了你
			if (bean.getNoticeType().equals("3")) {
				// Type "3" builds one line from replyView's "在", the item title in abstractView
				// and mentionView's "提到了你："; the mentioning text goes to the middle view and the
				// own-comment view is hidden.
				replyView.setText("在");
				bottomLayout.setVisibility(View.VISIBLE);
				abstractView.setVisibility(View.VISIBLE);
				abstractView.setText(bean.getTypeTitle());
				middleView.setVisibility(View.VISIBLE);
				mentionView.setVisibility(View.VISIBLE);
				mentionView.setText("提到了你：");
				contentView.setVisibility(View.GONE);
				try {
					middleView.setText(URLDecoder.decode(bean.getNoticeCommentContent(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Set a long listener to this item
			cardView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (commentLongClickListener != null) {
						commentLongClickListener.onCommentLongClick(bean, v);
					}
					// Returning true consumes the long press, so the card's click handler does not
					// also fire.
					return true;
				}
			});

			// Set an click listener to this item
			cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Applies the colors a "0" read flag gets, so a tapped notice looks read at
					// once; the bean's flag is not changed, so a later bind restores the look its
					// flag gives.
					cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
					contentView.setBackgroundResource(R.color.notification_text_comment_you_content_bg);

					commentClickListener.onCommentClick(bean);

				}
			});
		}

		public CommentViewHolder(ViewGroup parent, Context context) {
			super(parent, R.layout.item_comment_notification);
			// Writes the adapter-wide context field; from OnCreateViewHolder this is the adapter's
			// own context.
			CommentNoticeAdapter.this.context = context;
			titleView = (TextView) $(R.id.notification_tv_title);
			replyView = (TextView) $(R.id.notification_tv_reply);
			abstractView = (TextView) $(R.id.notification_tv_abstract);
			mentionView = (TextView) $(R.id.notification_tv_tidao);
			contentView = (TextView) $(R.id.notification_tv_comment_you_content);
			middleView = (TextView) $(R.id.notification_tv_comment_middle);
			bottomLayout = (RelativeLayout) $(R.id.notification_ra_bottom);
			cardView = (CardView) $(R.id.comment_notice_item);

		}

		@Override
		public void setData(final Object data) {
			bind((CommentNoticeBean) data);
		}

	}

	public interface OnCommentLongClickListener {

		void onCommentLongClick(CommentNoticeBean bean, View v);

	}

	public interface OnCommentClickListener {

		void onCommentClick(CommentNoticeBean bean);

	}

}
