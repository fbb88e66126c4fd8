/*
 * Binds comments to rows and hands user actions back to the screen. Each bind fills the name,
 * decoded content and like count, and picks the highlighted or plain thumb from the like flag. It
 * then attaches new listeners that pass the bean and the like icon to whichever listener is set at
 * the moment of the tap. Neither listener is required. An unset listener makes its gesture do
 * nothing, but a long press is still consumed.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.belnevo.security.R;
import com.belnevo.security.bean.CommentBean;

import java.net.URLDecoder;

/**
 * Comment list: author, the URL-encoded content decoded for display, the like count and the like
 * icon. A tap on the icon likes or unlikes; a long press on the row opens the action dialog.
 */
public class CommentAdapter extends RecyclerArrayAdapter<CommentBean> {

	private Context context;
	private OnReplyClickListener replyClickListener;
	private OnCommentLongClickListener commentLongClickListener;

	public CommentAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new CommentViewHolder(parent);
	}

	public void setOnReplyClickListener(OnReplyClickListener replyClickListener) {
		this.replyClickListener = replyClickListener;
	}

	public void setOnCommentLongClickListener(OnCommentLongClickListener commentLongClickListener) {
		this.commentLongClickListener = commentLongClickListener;
	}

	/**
	 * 自定义RecyclerView列表item
	 *
	 */
	class CommentViewHolder extends BaseViewHolder<CommentBean> {

		RelativeLayout rootLayout;
		TextView nameView;
		TextView contentView;
		TextView likeNumView;
		ImageView likeView;

		public CommentViewHolder(ViewGroup parent) {
			super(parent, R.layout.item_comment);
			rootLayout = $(R.id.comment_item_root);
			nameView = $(R.id.comment_tv_user_name);
			contentView = $(R.id.comment_tv_content);
			likeNumView = $(R.id.comment_tv_like_num);
			likeView = $(R.id.comment_img_like);
		}

		@Override
		public void setData(final CommentBean bean) {
			nameView.setText(bean.getUserName());
			// Content is stored URL-encoded as UTF-8; undecodable text is shown as it came.
			try {
				// URLDecoder also turns "+" into a space, so "a+b" shows as "a b". A null content
				// or a malformed escape such as "%zz" goes to the catch.
				contentView.setText(URLDecoder.decode(bean.getContent(), "UTF-8"));
			} catch (Exception e) {
				contentView.setText(bean.getContent());
			}
			// The like count is shown as given, with no cap.
			likeNumView.setText(bean.getLikeNum());
			// "1" means this user already liked the comment.
			if ("1".equals(bean.getLike())) {
				likeView.setImageResource(R.mipmap.ic_thumb_up_hl);
			} else {
				likeView.setImageResource(R.mipmap.ic_thumb_up);
			}

			// The like icon itself is handed on, because the activity repaints it.
			likeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (replyClickListener != null) {
						replyClickListener.onReplyClick(bean, likeView);
					}
				}
			});

			// Returning true consumes the press even when no listener is set, so no click follows
			// it.
			rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (commentLongClickListener != null) {
						// v is the row itself, passed as the anchor.
						commentLongClickListener.onCommentLongClick(bean, v, likeView);
					}
					return true;
				}
			});
		}
	}

	public interface OnReplyClickListener {

		void onReplyClick(CommentBean comment, View likeIcon);

	}

	public interface OnCommentLongClickListener {

		/**
		 * anchorView is the pressed row, and likeView is its thumb icon.
		 */
		void onCommentLongClick(CommentBean comment, View anchorView, View likeView);

	}
}
