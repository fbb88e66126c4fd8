/*
 * Binds news items into RecyclerArrayAdapter cards with title, source, comment count, relative
 * date and one of three media layouts. OnCreateViewHolder builds a SafeInfoViewHolder, whose
 * setData casts the item and calls bind. bind fills the text, chooses the layout from which image
 * URLs are present, and wires two separate tap targets: the bottom-right block goes to
 * itemListener and the card to cardListener. Both listeners are optional, because each handler
 * checks for null.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.belnevo.security.R;
import com.belnevo.security.bean.InfoBean;
import com.belnevo.security.util.DateUtil;

public class SafeInfoAdapter extends RecyclerArrayAdapter<InfoBean> {

	Context context;
	private OnInfoClickListener itemListener;
	private OnInfoCardClickListener cardListener;

	public SafeInfoAdapter(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new SafeInfoViewHolder(parent, context);
	}

	public void setItemListener(OnInfoClickListener itemListener) {
		this.itemListener = itemListener;
	}

	public void setCardListener(OnInfoCardClickListener cardListener) {
		this.cardListener = cardListener;
	}

	/**
	 * 自定义RecyclerView列表item
	 *
	 */
	class SafeInfoViewHolder extends BaseViewHolder{

		private TextView excerptView;
		private TextView titleView;
		private TextView timeView;
		private TextView authorView;
		private TextView commentNumView;
		private SimpleDraweeView contentImage;
		private SimpleDraweeView thumbnailImage;
		private View lineView;
		private View hideView;
		/**
		 * Kept from the constructor argument; bind does not read it.
		 */
		private Context context;
		private RelativeLayout bottomRightLayout;
		private CardView cardView;

		public SafeInfoViewHolder(ViewGroup parent, Context context) {
			super(parent, R.layout.item_safe_info);
			this.context = context;
			cardView = (CardView) $(R.id.card_item_safe_info);
			titleView = (TextView) $(R.id.info_tv_title);
			authorView = (TextView) $(R.id.info_tv_author);
			commentNumView = (TextView) $(R.id.info_tv_comment_num);
			timeView = (TextView) $(R.id.info_tv_time);
			excerptView = (TextView) $(R.id.info_tv_content);
			contentImage = (SimpleDraweeView) $(R.id.info_img_content);
			thumbnailImage = (SimpleDraweeView) $(R.id.info_img_thumbnail);
			lineView = $(R.id.info_line);
			hideView = $(R.id.v_hide);
			bottomRightLayout = (RelativeLayout) $(R.id.info_ra_bottom_right);

		}

		@Override
		public void setData(final Object data) {

			bind((InfoBean)data);
		}

		public void bind(final InfoBean info){

			titleView.setText(info.getTitle());
			authorView.setText(info.getSource());

			// Counts above 99 show as "99+" and "0" shows blank. For example, "150" gives "99+"
			// and "7" gives "7". A non-numeric count throws in parseInt and is caught, and shows
			// blank.
			if (!TextUtils.isEmpty(info.getCommentNum())) {
				try {
					if (Integer.parseInt(info.getCommentNum()) > 99) {
						commentNumView.setText("99+");
					} else {
						// This compares the string, not the parsed number, so "0" shows blank
						// while "00" would show "00".
						if (info.getCommentNum().equals("0")) {
							commentNumView.setText("");
						} else {
							commentNumView.setText(info.getCommentNum());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					commentNumView.setText("");
				}
			} else {
				commentNumView.setText("");
			}


			// The dateline must parse as a long; parseLong is outside any try, so a bad value
			// throws from bind.
			timeView.setText(DateUtil.getTimeAgoDate(Long.parseLong(info.getDateline())));
			// Three layouts: if a big image is present, with or without a small one, only the big
			// image shows; with neither image the text excerpt shows; with only a small one the
			// thumbnail and its divider line show. For example small "a" and big "" gives the
			// thumbnail layout.
			if (!TextUtils.isEmpty(info.getSmallImg()) && !TextUtils.isEmpty(info.getBigImg())) {
				//大图和小图都有时，只显示大图
				thumbnailImage.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				contentImage.setVisibility(View.VISIBLE);
				excerptView.setVisibility(View.GONE);
				hideView.setVisibility(View.VISIBLE);
				// Each URL string is parsed into a Uri for the SimpleDraweeView to load.
				contentImage.setImageURI(Uri.parse(info.getBigImg()));
			} else if (TextUtils.isEmpty(info.getSmallImg())) {
				// Inside this branch the small image is empty, so the big image alone decides
				// between the excerpt and the big-image layout.
				if (TextUtils.isEmpty(info.getBigImg())) {
					thumbnailImage.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
					contentImage.setVisibility(View.GONE);
					excerptView.setVisibility(View.VISIBLE);
					excerptView.setText(info.getExcerpt());
					hideView.setVisibility(View.VISIBLE);
				} else {
					//只有大图，没有小图
					thumbnailImage.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
					contentImage.setVisibility(View.VISIBLE);
					excerptView.setVisibility(View.GONE);
					hideView.setVisibility(View.VISIBLE);
					contentImage.setImageURI(Uri.parse(info.getBigImg()));
				}
			}else //只有小图，显示缩略图
			{
				thumbnailImage.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				// hideView is visible in every other layout and hidden only in the thumbnail one.
				hideView.setVisibility(View.GONE);
				thumbnailImage.setImageURI(Uri.parse(info.getSmallImg()));
				contentImage.setVisibility(View.GONE);
				excerptView.setVisibility(View.GONE);
			}

			// The bottom-right block has its own listener, so a tap there goes to itemListener and
			// does not reach the card listener.
			bottomRightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemListener != null) {
						itemListener.onItemClick(info);
					}
				}
			});

			// Taps anywhere else on the card go to cardListener.
			cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cardListener != null) {
						cardListener.onCardClick(info);
					}
				}
			});

		}
	}

	public interface OnInfoClickListener {
		void onItemClick(InfoBean info);
	}
	public interface OnInfoCardClickListener{
		void onCardClick(InfoBean info);
	}
}
