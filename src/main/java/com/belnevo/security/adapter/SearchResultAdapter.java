/*
 * Adapter for mixed global search results, where each item's searchType decides the row's layout.
 * Types "0" and "1" show a name and a follow button whose label follows is_follow. Types "2" and
 * "3" show only a titled button that opens HtmlConeActivity with extras built from the item. Taps
 * on the follow button go to the registered listener.
 */
package com.belnevo.security.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnevo.android.utils.LogUtil;
import com.belnevo.security.R;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.bean.AllSearchBean;

/**
 * 全局搜索适配器
 */
public class SearchResultAdapter extends BaseListAdapter<AllSearchBean> {
	public OnChildClickListener listener;

	public void setListener(OnChildClickListener listener) {
		this.listener = listener;
	}

	public SearchResultAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final AllSearchBean bean = getItem(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_s_all, null);
			holder = new ViewHolder();
			holder.tvName = ((TextView) convertView.findViewById(R.id.tv_all_name));
			holder.bugButton = ((Button) convertView.findViewById(R.id.tv_all_name_bug));
			holder.attentionButton = (Button) convertView.findViewById(R.id.btn_all_attention);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hiding every view first means that a searchType outside "0" to "3" gives an empty row,
		// even when the view is recycled.
		holder.hideViews();
		holder.attentionButton.getBackground().setAlpha(0);
		// getSearchType and, in this branch, getIs_follow must not be null, because equals is
		// called on them.
		if (bean.getSearchType().equals("0") || bean.getSearchType().equals("1")) {
			holder.bugButton.setVisibility(View.GONE);
			holder.tvName.setVisibility(View.VISIBLE);
			holder.attentionButton.setVisibility(View.VISIBLE);
			
			// When both names are present, the tag name wins because it is set last.
			if(bean.getCorp_name()!=null){
				holder.tvName.setText(bean.getCorp_name());
			}
			if(bean.getTag_name()!=null){
				holder.tvName.setText(bean.getTag_name());
			}
			
			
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

		}
		// The follow button gets its listener further down, but it stays hidden for these types.
		if (bean.getSearchType().equals("2") || bean.getSearchType().equals("3")) {
			holder.attentionButton.setVisibility(View.GONE);
			holder.tvName.setVisibility(View.GONE);

			holder.bugButton.setVisibility(View.VISIBLE);
			holder.bugButton.setText(bean.getTitle());

			LogUtil.i("打印当前开启页面传递的参数设置：TypeId="+bean.getTypeId()+"TypeURL="+bean.getLink());

			holder.bugButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Type "2" opens the page with type "1" and title, typeId and link only.
					if (bean.getSearchType().equals("2")) {
						context.startActivity(new Intent(context, HtmlConeActivity.class).putExtra("type", "1")
								.putExtra("pTitle", bean.getTitle())
								.putExtra("typeId", bean.getTypeId())
								.putExtra("pUrl", bean.getLink()));
					}
					// Type "3" opens it with type "2" and also passes the comment count, excerpt
					// and source.
					if (bean.getSearchType().equals("3")) {
						context.startActivity(new Intent(context, HtmlConeActivity.class).putExtra("type", "2")
								.putExtra("pTitle", bean.getTitle())
								.putExtra("typeId", bean.getTypeId())
								.putExtra("pUrl", bean.getLink())
								.putExtra("curCommentNum", bean.getCommentNum())
								.putExtra("pContent", bean.getExcerpt())
								.putExtra("pSource", bean.getSource()));
					}

				}
			});
		}

		// Bound again on every bind so that recycled rows report their current item; a listener
		// must be set before any tap.
		holder.attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAttentionClick(bean, v);
			}
		});


		return convertView;
	}

	static class ViewHolder {
		private TextView tvName;
		private Button bugButton;
		private Button attentionButton;

		/**
		 * 清理视图
		 */
		private void hideViews() {
			attentionButton.setVisibility(View.GONE);
			tvName.setVisibility(View.GONE);
			bugButton.setVisibility(View.GONE);
		}
	}

	public static interface OnChildClickListener {
		/**
		 * 关注按钮点击
		 *
		 * @param item
		 * @param view
		 */
		void onAttentionClick(AllSearchBean item, View view);
	}
}
