/*
 * Shows the user's messages from a local MessageDao table and fills that table from the server.
 * loadMessages posts the stored message_sign and access_token to "c=msg&a=getNewMsg", inserts each
 * returned row, saves the new sign and reloads the adapter from the database. A pull-to-refresh or
 * the empty-screen button runs the same request. A long press records the row's ID and opens a
 * one-item delete menu. A tap marks the row read and opens it in HtmlConeActivity. Leaving by the
 * back button or key returns result code 5.
 */
package com.belnevo.security.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.adapter.MessageAdapter;
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.db.dao.MessageDao;
import com.belnevo.security.bean.AttentionBean;
import com.belnevo.security.bean.BaseBean;
import com.belnevo.security.bean.MessageBean;
import com.belnevo.security.util.RequestParams;
import com.belnevo.security.util.StatusBarUtil;

import java.util.List;

import org.apache.http.Header;

/**
 *
 * <p>Title: MessageCenterActivity.java</p>
 * <p>Description: 消息列表界面</p>
 *
 */

public class MessageCenterActivity extends NetActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		MessageAdapter.OnMessageMenuListener,
		MessageAdapter.OnMessageClickListener
{
	RelativeLayout rootLayout;
	SwipeRefreshLayout swipeRefresh;
	ImageButton backButton;

	// 空白布局
	private RelativeLayout emptyLayout;
	private Button emptyButton;

	private ListView listView;
	private MessageAdapter adapter;
	MessageDao messageDao;
	SPUtil prefs;
	/**
	 * Starts true so the first load shows the dialog; onRefresh sets it false and nothing sets it
	 * back, so every load after the first pull, including an empty-button retry, runs without the
	 * dialog.
	 */
	boolean showLoading = true;
	/**
	 * Database ID of the row last passed to onMessageMenu; the delete menu item reads it.
	 */
	int selectedId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate; rootLayout, which only initView assigns, is
		// used right after super.onCreate, so initView has to run inside that call.
		setContentView(R.layout.activity_msg_center_list);
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, rootLayout,
				R.color.base_blue);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.msg_center_img_back:
			// The back button and the back key both return code 5 to the caller.
			setResult(5);
			finish();
			break;
		case R.id.btnEmpty:
			// From the empty layout this retries the same request.
			loadMessages();
			break;
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void initView()
	{
		rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
		backButton = (ImageButton) findViewById(R.id.msg_center_img_back);
		emptyLayout = (RelativeLayout) findViewById(R.id.ra_empty);
		emptyButton = (Button) findViewById(R.id.btnEmpty);

		listView = (ListView) findViewById(R.id.msg_listview);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.msg_swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.down_refresh_progress_1,
				R.color.down_refresh_progress_2,
				R.color.down_refresh_progress_3,
				R.color.down_refresh_progress_4);
		swipeRefresh.setProgressBackgroundColor(android.R.color.white);
		// A pull has to travel 200 before onRefresh fires.
		swipeRefresh.setDistanceToTriggerSync(200);
		swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
	}

	@Override
	protected void initData()
	{
		prefs = SPUtil.getInstance();
		messageDao = new MessageDao(context);
		adapter = new MessageAdapter(context);
		adapter.setOnMessageMenuListener(this);
		adapter.setOnMessageClickListener(this);
		listView.setAdapter(adapter);
		// prefs and messageDao are assigned above; the load reads both, so it must come last.
		loadMessages();
	}

	@Override
	protected void initListener()
	{
		backButton.setOnClickListener(this);
		emptyButton.setOnClickListener(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean flag = true;
		switch (item.getItemId())
		{
		// Item id 1 is the only item that onMessageMenu adds.
		case 1:
			flag = true;
			// The condition is appended as a fragment, so selectedId 12 gives " AND ID=12"; the
			// list is reloaded newest-first only when delete reports success.
			if (this.messageDao.delete(" AND ID=" + this.selectedId))
			{
				adapter.clear();
				adapter.setData(this.messageDao.query("order by M_ID DESC"));
			}
			break;
		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}

	// 菜单弹出事件
	@Override
	public void onMessageMenu(int ID, View v)
	{
		// The ID is stored before the menu can open, so the delete case acts on this row.
		selectedId = ID;
		// 显示上下文菜单
		v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				// 设置上下文菜单标题，就是AlertDialog标题
				menu.setHeaderTitle("消息操作");
				// Group 0, item id 1, order 0; the id links the item to case 1 in
				// onContextItemSelected.
				menu.add(0, 1, 0, "删除");
			}
		});
	}

	public void loadMessages()
	{
		RequestParams params = new RequestParams();
		// On the first run the sign is an empty string; it is replaced only after a non-empty
		// batch.
		params.put("sign", prefs.getString("message_sign", ""));
		params.put("access_token", prefs.getString("access_token", ""));

		sendRequest("c=msg&a=getNewMsg", params,
				new AsyncHttpResponseHandler()
				{

					@Override
					public void onStart()
					{
						super.onStart();
						if (showLoading)
						{
							loadingDialog.showLoading();
						}
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						// Runs after both success and failure, so the spinner stops and the dialog
						// closes either way.
						swipeRefresh.setRefreshing(false);
						loadingDialog.hideLoading();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						String content;
						if (responseBody != null)
						{
							content = new String(responseBody);
						} else
						{
							// A null body becomes placeholder text, so logging and parsing always
							// get a string; if it fails to parse, the catch below handles it.
							content = " response is null";
						}
						LogUtil.i("消息中心列表接口数据为：" + content);
						BaseBean<AttentionBean> resultBean;
						try
						{
							Gson gson = new Gson();
							resultBean = gson
									.fromJson(content,
											new TypeToken<BaseBean<AttentionBean>>()
											{
											}.getType());
							// The list is shown before errno is checked, so a server-side error
							// still hides the empty layout.
							emptyLayout.setVisibility(View.GONE);
							swipeRefresh.setVisibility(View.VISIBLE);

							if (resultBean.getErrno().equals("0"))
							{
								List<AttentionBean> list = resultBean
										.getData();
								// With no new rows, the stored messages are shown and the old sign
								// is kept.
								if (list == null || list.size() == 0)
								{
									adapter.setData(messageDao
											.query("order by M_ID DESC"));
									return;
								}
								// The sign is saved before the inserts; a row that fails to parse is
								// skipped, so the rest of the batch is still stored.
								prefs.putString("message_sign",
										resultBean.getSign());
								for (AttentionBean bean : list)
								{
									MessageBean mess = new MessageBean();
									// The id must be an integer string; a row whose id is not is
									// skipped.
									try
									{
										mess.setM_ID(Integer.parseInt(bean.getId()));
									} catch (NumberFormatException e)
									{
										continue;
									}
									mess.setM_TITLE(bean.getTitle());
									mess.setM_LINK(bean.getLink());
									mess.setM_DATELINE(bean.getDateline());
									mess.setM_TYPE(bean.getType());
									// New rows start at status "0"; onMessageClick rewrites them
									// with "1".
									mess.setM_STATUS("0");
									messageDao.insert(mess);
								}
								adapter.clear();
								// Newest M_ID first, as on the empty-list and delete paths.
								adapter.setData(messageDao.query("order by M_ID DESC"));

							} else
							{
								// On an error code only a toast is shown; the list stays as it
								// was.
								ToastAlone.show(context, resultBean.getErrmsg());
							}
						} 
						
						catch (Exception e)
						{
							// This also catches a null result bean or a null data field.
							e.printStackTrace();
							LogUtil.i("解析错误");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						swipeRefresh.setRefreshing(false);
						// After a network failure, the list is hidden behind the empty layout,
						// whose button retries.
						swipeRefresh.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onRefresh()
	{
		// A pull already shows its own spinner, so the dialog is turned off.
		showLoading = false;
		loadMessages();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(5);
			finish();
		}
		// After finish() is called, the key is still passed on to the base handler.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 4:
			// Request 4 comes from onMessageClick, and only result 8 reloads. This reload passes
			// an empty condition rather than the "order by M_ID DESC" used elsewhere.
			if (8 == resultCode)
			{
				this.adapter.setData(this.messageDao.query(""));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onMessageClick(MessageBean bean, View v)
	{
		// The row is copied with status "1" and written back by its ID, which marks it read before
		// it opens.
		MessageBean mess = new MessageBean(bean.getID(), bean.getM_ID(),
				bean.getM_TITLE(), bean.getM_LINK(), bean.getM_DATELINE(),
				bean.getM_TYPE(), "1");
		messageDao.update("ID = " + bean.getID(), mess);

		Intent intent = new Intent(context, HtmlConeActivity.class);
		intent.putExtra("type", bean.getM_TYPE()).putExtra("pTitle",
				bean.getM_TITLE());
		// pContent is a single space and pFtype is "2"; the url and title come from the row.
		intent.putExtra("pUrl", bean.getM_LINK()).putExtra("pContent", " ")
				.putExtra("pFtype", "2");
		// Request code 4 is the case handled in onActivityResult.
		startActivityForResult(intent, 4);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The page start and end calls are paired across onResume and onPause.
		MobclickAgent.onPageStart("MessageCenterActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MessageCenterActivity");
		MobclickAgent.onPause(this);
	}
}
