/*
 * Shows the user's comment notifications from a local database table, kept in step with a server
 * list API. A pull refresh asks for notices after the newest stored dateline, and load more asks
 * for ones before the oldest. New ids are inserted on a background thread inside a transaction,
 * then a Handler reloads the list or appends the next page from the table. The server's sign is
 * stored from each successful reply and sent back with the next request. Tapping a notice marks it
 * read on the server and opens a dialog to reply, view the comment list or open the article.
 */
package com.belnevo.security.fragment.comment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.comment.WriteCommentActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.adapter.CommentNoticeAdapter;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CommentNoticeBean;
import com.belnevo.security.bean.DataSignBean;
import com.belnevo.security.dao.CommentNoticeDao;
import com.belnevo.security.fragment.HttpFragment;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.view.DividerItemDecoration;

import java.util.List;

@SuppressWarnings("unchecked")
public class CommentMsgFragment extends HttpFragment implements SwipeRefreshLayout.OnRefreshListener,
		RecyclerArrayAdapter.OnLoadMoreListener, CommentNoticeAdapter.OnCommentLongClickListener, CommentNoticeAdapter.OnCommentClickListener {

	/**
	 * Token from the last successful list reply; it starts empty and is sent with every list
	 * request.
	 */
	private String sign = "";
	/**
	 * The number of pages load more has added, persisted under "Notification_currentPage".
	 */
	private int currentPage = 0;

	/**
	 * Makes onRefresh fill the adapter from the table only on the first call or after the retry
	 * button; later refreshes update the list through MSG_REFRESH.
	 */
	private boolean firstLoad = true;
	/**
	 * topTime and bottomTime keep their last value when the table is empty, so the first request
	 * on an empty table sends an empty timestamp.
	 */
	private String topTime = "";
	private String bottomTime = "";
	/**
	 * Set by load more; cleared when its reply is handled or fails, and by the retry button. While
	 * it is true, a successful list response takes the load-more branch.
	 */
	private boolean loadingMore = false;
	private static final int MSG_LOAD_MORE = 1;
	private static final int MSG_REFRESH = 2;
	/**
	 * Used both as the request's limit and as the SQL LIMIT when appending a page, so both sides
	 * use the same page size of 10.
	 */
	private static final String PAGE_SIZE = "10";
	private EasyRecyclerView recyclerView;
	private CommentNoticeAdapter adapter;
	private Button emptyButton;
	/**
	 * emptyLayout shows a load error, while noticeEmptyLayout shows that there are no notices at
	 * all.
	 */
	private RelativeLayout emptyLayout, noticeEmptyLayout;
    SPUtil prefs;
    CommentNoticeDao noticeDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comment_msg_listview, container, false);
    }

    @Override
    protected void initViews() {
    	emptyLayout = (RelativeLayout) getView().findViewById(R.id.ra_empty);//显示错误
    	noticeEmptyLayout = (RelativeLayout)getView().findViewById(R.id.ra_notification_empty);//显示没有通知
    	emptyButton = (Button) getView().findViewById(R.id.btnEmpty);
    	recyclerView = (EasyRecyclerView) getView().findViewById(R.id.comment_recyclerView);
    }

    @Override
    protected void initData() {
    	prefs = SPUtil.getInstance();
		// Restores the page counter saved by earlier load-more replies, defaulting to 0.
		currentPage = prefs.getInt("Notification_currentPage", 0);//取得保存的当前页
        noticeDao = new CommentNoticeDao(activity);
    	adapter = new CommentNoticeAdapter(activity);
    	recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL_LIST));
		recyclerView.setAdapter(adapter);
		//设置加载更多
		adapter.setMore(R.layout.view_more, this);
		//底线layout，用以显示没有更多的信息
		adapter.setNoMore(R.layout.view_nomore);
		//启用上下拉刷新
		recyclerView.setRefreshing(true, true);
		//添加长按监听器
		adapter.setCommentLongClickListener(this);
		//添加点击监听器
		adapter.setCommentClickListener(this);
		// Runs last because it uses the adapter, the DAO and noticeEmptyLayout, all set above or
		// in initViews. initListeners runs after this, so this first refresh is started directly
		// rather than by the listener.
		onRefresh();
    }

    @Override
    protected void initListeners() {
    	emptyButton.setOnClickListener(this);
    	recyclerView.setRefreshListener(this);
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEmpty:// 错误按钮，点击用以重新加载当前数据
			firstLoad = true;
			loadingMore = false;
			emptyLayout.setVisibility(View.GONE);
			// Sends one request with no timestamp and no sign. onRefresh then refills the adapter
			// from the table, since firstLoad is true again, and sends a second request from the
			// newest stored dateline.
			loadNotices("", false, "");
			onRefresh();
			break;
		default:
			break;
		}

	}

	/**
	 * Posts one list request; isBefore picks the before parameter (older than timestamp, for load
	 * more) or after (newer, for refresh). The reply handler picks its branch from loadingMore at
	 * reply time, not from isBefore.
	 */
	private void loadNotices(final String timestamp, final boolean isBefore,final String sign) {
		CommonRequestParams params = new CommonRequestParams();
		params.put("sign",sign);
		// access_token comes from shared preferences; a missing token is sent as an empty string.
		params.put("access_token", prefs.getString("access_token", ""));
		if (isBefore) {//isBefore判断时间值是否属于底部时间
			params.put("before", timestamp);
		} else {//不属于底部时间，则为顶部时间
			params.put("after", timestamp);
		}
		params.put("limit",PAGE_SIZE );
		request("v1/notice/list",params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
	    		// Undoes the GONE set by a failed or empty earlier reply, so the list is visible
	    		// while loading.
	    		recyclerView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response,
					Throwable error) {
				// A failed load more is handled too, so the next reply is not taken for one.
				loadingMore = false;
				// With nothing stored there is nothing to show, so the error view with its retry
				// button replaces the list; otherwise cached rows stay visible and only a toast is
				// shown.
				if(noticeDao.countWhere("")==0){
					emptyLayout.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				} else {
					recyclerView.setRefreshing(false, false);
					ToastAlone.show(activity,getString(R.string.cur_error_network));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final byte[] response) {
				String resp;
				if (response != null) {
					resp = new String(response);
				} else {
					resp = " response is null";
				}
				LogUtil.i("评论通知接口数据为："+resp);

				// Any exception here, such as unparseable text or a reply without data, is only
				// logged and leaves the views as they are.
				try {
					BaseBean1<DataSignBean<CommentNoticeBean>> data = new Gson().fromJson(resp,
					new TypeToken<BaseBean1<DataSignBean<CommentNoticeBean>>>() {
					}.getType());

					emptyLayout.setVisibility(View.GONE);
					if (data.getErrno().equals("0")) {
						final List<CommentNoticeBean> items = data.getData().getItems();
						// Saved before the branch so the next refresh or load more sends it back.
						CommentMsgFragment.this.sign = data.getData().getSign();
						if (loadingMore) {
							loadingMore = false;
							emptyLayout.setVisibility(View.GONE);
							noticeEmptyLayout.setVisibility(View.GONE);
							// A count of "0" means no older notices: stopMore shows the no-more
							// footer instead of loading again.
							if (data.getData().getCount().equals("0")) {
								adapter.stopMore();
							} else {
								// The page is advanced and saved before the insert finishes.
								currentPage++;
								prefs.putInt("Notification_currentPage",currentPage);//保存当前页码
								// Insertion runs off the main thread; the Handler message posted
								// at the end brings the adapter update back to the thread that
								// owns the views.
								new Thread(new Runnable() {

									@Override
									public void run() {
										noticeDao.beginTransaction();
										for (CommentNoticeBean dataBean : items) {
											CommentNoticeBean item = new CommentNoticeBean();
											// An empty findId result means the id is not stored
											// yet, so notices already in the table are skipped
											// rather than inserted twice.
											if (TextUtils.isEmpty(noticeDao.findId(dataBean.getId()))) {
												item.setId(dataBean.getId());
												item.setTypeTitle(dataBean.getTypeTitle());
												item.setTypeLink(dataBean.getTypeLink());
												item.setSendName(dataBean.getSendName());
												item.setType(dataBean.getType());
												item.setTypeId(dataBean.getTypeId());
												item.setSelfCommentContent(dataBean.getSelfCommentContent());
												item.setSelfCommentId(dataBean.getSelfCommentId());
												item.setNoticeType(dataBean.getNoticeType());
												item.setNoticeCommentId(dataBean.getNoticeCommentId());
												item.setNoticeCommentContent(dataBean.getNoticeCommentContent());
												item.setDateline(dataBean.getDateline());
												item.setIsread(dataBean.getIsread());
												LogUtil.i("评论通知上拉刷新执行了数据插入操作"+dataBean.getNoticeCommentContent());
												noticeDao.insert(item);
											}
										}
										noticeDao.markTransactionSuccessful();
										noticeDao.endTransaction();
										Message message = handler.obtainMessage();
										message.what = MSG_LOAD_MORE;
										handler.sendMessage(message);
									}
								}).start();
							}
						} else {
							emptyLayout.setVisibility(View.GONE);
							// Nothing newer on the server: keep the list if the table has rows,
							// else show the no-notices view. Either way the refresh spinner is
							// stopped.
							if (items == null || items.size() == 0) {
								if(noticeDao.countWhere("")>0){
    								noticeEmptyLayout.setVisibility(View.GONE);
    								recyclerView.setVisibility(View.VISIBLE);
							} else {
								recyclerView.setVisibility(View.GONE);
								noticeEmptyLayout.setVisibility(View.VISIBLE);
							}
								recyclerView.setRefreshing(false, false);//禁用上下拉加载
							} else {
								// Same insert as load more, but MSG_REFRESH then reloads the whole
								// table so new rows appear at the top.
								new Thread(new Runnable() {

									@Override
									public void run() {
										noticeDao.beginTransaction();
										for (CommentNoticeBean dataBean : items) {
											CommentNoticeBean item = new CommentNoticeBean();
											if (TextUtils.isEmpty(noticeDao.findId(dataBean.getId()))) {
												item.setId(dataBean.getId());
												item.setTypeTitle(dataBean.getTypeTitle());
												item.setTypeLink(dataBean.getTypeLink());
												item.setSendName(dataBean.getSendName());
												item.setType(dataBean.getType());
												item.setTypeId(dataBean.getTypeId());
												item.setSelfCommentContent(dataBean.getSelfCommentContent());
												item.setSelfCommentId(dataBean.getSelfCommentId());
												item.setNoticeType(dataBean.getNoticeType());
												item.setNoticeCommentId(dataBean.getNoticeCommentId());
												item.setNoticeCommentContent(dataBean.getNoticeCommentContent());
												item.setDateline(dataBean.getDateline());
												item.setIsread(dataBean.getIsread());
												LogUtil.i("评论通知下拉刷新执行了数据插入操作"+dataBean.getNoticeCommentContent());
												noticeDao.insert(item);
											}
										}
										noticeDao.markTransactionSuccessful();
										noticeDao.endTransaction();
										Message message = handler.obtainMessage();
										message.what = MSG_REFRESH;
										handler.sendMessage(message);
									}
								}).start();
							}
						}
					} else if (data.getErrno().equals("1")) {
						ToastAlone.show(activity,data.getErrmsg());
					} else {
						ToastAlone.show(activity, data.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("评论通知接口解析错误");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * Created on the thread that constructs the fragment, so handleMessage runs there, not on the
	 * insert threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_MORE://上拉刷新数据更新
				LogUtil.i("资讯打印当前内部上拉加载分页语句ORDER BY dateline DESC LIMIT "+ PAGE_SIZE + " OFFSET "+ adapter.getCount());
				// The rows shown are the newest of the table, so the next ones start after them. With
				// 13 rows shown, this reads 10 rows from OFFSET 13.
				adapter.addAll(noticeDao.findWhere("ORDER BY dateline DESC LIMIT "+ PAGE_SIZE + " OFFSET "+ adapter.getCount()));
				break;
			case MSG_REFRESH://下拉刷新数据更新
				// Reloads every stored row, newest first, replacing the adapter contents, so the
				// notices just inserted appear at the top.
				adapter.setData(noticeDao.findWhere("ORDER by dateline DESC"));
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are paired in onResume and onPause under the same page
		// name.
		com.umeng.analytics.MobclickAgent.onPageStart("CommentMsgFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the reply and comment-list screens (request code 4) get no handling of
		// their own here.
		switch(requestCode){
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("CommentMsgFragment");
	}

	@Override
	public void onCommentLongClick(CommentNoticeBean notice, View v) {
		showNoticeDialog(notice);
	}

	protected void showNoticeDialog(final CommentNoticeBean notice) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View v = getActivity().getLayoutInflater().inflate(
				R.layout.comment_notice_dialog, null);
		RelativeLayout replyComment = (RelativeLayout) v
				.findViewById(R.id.ra_reply_comment);
		replyComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// noticeType "1" only shows a toast; "2" and "3" open the reply screen with the
				// same extras, quoting the notice's comment and its sender. Every type then closes
				// the dialog.
				if(notice.getNoticeType().equals("1")){
					ToastAlone.show(activity,"不能回复自己的评论");
				}
				if(notice.getNoticeType().equals("2")){
					String commentId = notice.getNoticeCommentId();
					String pContent = notice.getNoticeCommentContent();
					startActivityForResult(new Intent(activity,WriteCommentActivity.class)
							.putExtra("commentType",false)
							.putExtra("type", notice.getType())
							.putExtra("typeId",notice.getTypeId() )
							.putExtra("commentId",commentId)
							.putExtra("pContent",pContent)
							.putExtra("replyMan",notice.getSendName()), 4);
				}
				if(notice.getNoticeType().equals("3")){
					String commentId = notice.getNoticeCommentId();
					String pContent = notice.getNoticeCommentContent();
					startActivityForResult(new Intent(activity,WriteCommentActivity.class)
							.putExtra("commentType",false)
							.putExtra("type", notice.getType())
							.putExtra("typeId",notice.getTypeId() )
							.putExtra("commentId",commentId)
							.putExtra("pContent",pContent)
							.putExtra("replyMan",notice.getSendName()), 4);
				}
				dialog.dismiss();
			}
		});
		RelativeLayout lookComment = (RelativeLayout) v
				.findViewById(R.id.ra_look_comment);
		lookComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comment list of the item the notice belongs to, identified by type and
				// typeId.
				startActivityForResult(new Intent(activity,CommentListActivity.class)
						.putExtra("type",notice.getType())
						.putExtra("typeId",notice.getTypeId()), 4);
				dialog.dismiss();
			}
		});
		RelativeLayout lookArticle = (RelativeLayout) v
				.findViewById(R.id.ra_look_aticle);
		lookArticle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The article screen gets the item's title and link from the notice itself.
				startActivity(new Intent(activity,HtmlConeActivity.class) //打开html页面
	    				.putExtra("type", notice.getType())
	    				.putExtra("pTitle",notice.getTypeTitle())
	    				.putExtra("pUrl",notice.getTypeLink())
	    				.putExtra("pFtype",notice.getType())
	    				.putExtra("typeId",notice.getTypeId()));
				dialog.dismiss();
			}
		});

		dialog.setContentView(v);
		dialog.show();
	}

	// 标记所有通知为已读
	public void markAllRead(){
		// Changes only the in-memory flags shown in the adapter; neither the table nor the server
		// is updated here.
		int noticeCount = adapter.getCount();
		for(int n = 0; n < noticeCount; n++){
			 adapter.getItem(n).setIsread("0");
			 adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Reports one notice as read. The stored row is changed only when the server answers errno
	 * "0", and a failure only shows a toast.
	 */
	public void markRead(final String noticeId){
		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", prefs.getString("access_token", ""));
		params.put("id" ,noticeId);
		request("v1/msg/read",params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response,
								  Throwable error) {
				ToastAlone.show(activity,getResources().getString(R.string.cur_error_network));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String resp;
				if (response != null) {
					resp = new String(response);
				} else {
					resp = " response is null";
				}
				LogUtil.i("读取单个通知接口返回数据为：" + resp);

				try {
					BaseBean1 data = new Gson().fromJson(resp,
							new TypeToken<BaseBean1>() {
							}.getType());

					if (data.getErrno().equals("0")) {
						LogUtil.i("ID为"+noticeId+"的资讯状态为已读！");
						noticeDao.markRead(noticeId);
					}else {
						ToastAlone.show(activity,data.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("读取单个通知接口解析错误");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	@Override
	public void onCommentClick(CommentNoticeBean notice) {
		// "1" marks an unread notice: it is flipped to "0" in memory at once, before markRead's
		// reply, and the dialog opens either way.
		if(notice.getIsread().equals("1")){
			notice.setIsread("0");
			markRead(notice.getId());
		}

		showNoticeDialog(notice);
	}

	/**
	 * Called when a swipe gesture triggers a refresh.
	 */
	@Override
	public void onRefresh() {
		noticeEmptyLayout.setVisibility(View.GONE);
		if (firstLoad) {
			firstLoad = false;
			// Shows cached rows right away so the list is not blank while the request runs.
			adapter.setData(noticeDao.findWhere("ORDER by dateline DESC"));
		}
		// The request asks only for notices newer than this, so a refresh fetches what is not
		// stored yet.
		if(!TextUtils.isEmpty(noticeDao.findLatestDateline())){
			topTime = noticeDao.findLatestDateline();
		}
		LogUtil.i("当前的顶部时间戳为："+topTime);

			loadNotices(topTime,false,sign);
	}

	/**
	 * Called when more items should be loaded.
	 */
	@Override
	public void onLoadMore() {
		// Set before the request so its reply takes the load-more branch in onSuccess.
		loadingMore = true;
		// Oldest stored dateline; the request asks for notices before it, that is, older than
		// anything shown.
		if(!TextUtils.isEmpty(noticeDao.findEarliestDateline())){
			bottomTime = noticeDao.findEarliestDateline();
		}
		LogUtil.i("当前的底部时间戳为："+bottomTime);

		loadNotices(bottomTime,true,sign);
	}
}
