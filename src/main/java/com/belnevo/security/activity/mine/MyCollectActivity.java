/*
 * Shows the user's saved items from v1/collect/list in a pull-to-refresh list and lets them open
 * or remove entries. Each load ends in one of three states: a retry layout after a network
 * failure, an empty-collection layout, or the filled list. Tapping an item opens HtmlConeActivity
 * under request code 4 and reloads if that page returns result 2. A long press confirms removal,
 * posts v1/collect/del, and reloads on success. isFirstLoad decides whether a load shows the
 * blocking progress dialog or only the refresh spinner.
 */
package com.belnevo.security.activity.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.adapter.MyCorpAdapter;
import com.belnevo.security.bean.AttentionBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.DataSignBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.view.AutoSwipeRefreshLayout;
import com.belnevo.security.view.DividerItemDecoration;

import java.lang.reflect.Type;
import java.util.List;

public class MyCollectActivity extends NewBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MyCorpAdapter.OnMyCorpClickListener, MyCorpAdapter.OnMyCorpLongClickListener{
	View toolbarView;
	SPUtil prefs;
	AutoSwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private MyCorpAdapter collectAdapter;
	private Button emptyButton;
	/**
	 * emptyLayout is the retry layout shown when a request fails; collectionEmptyLayout is shown
	 * when the server returns no items.
	 */
	private RelativeLayout emptyLayout, collectionEmptyLayout;
	/**
	 * True until the first pull-to-refresh; after that, every later load, retries included, shows
	 * only the swipe spinner and not the dialog.
	 */
	boolean isFirstLoad = true;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow exists because setDisplayHomeAsUpEnabled(true) is set in initViews.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnEmpty:
				// The button sits in the retry layout, so it runs the same load again after a
				// failed request.
				loadCollections();
				break;
		}
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_my_corp_list);
		toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_my_collect, null);
		emptyLayout = (RelativeLayout) findViewById(R.id.ra_empty);
		emptyButton = (Button) findViewById(R.id.btnEmpty);
		collectionEmptyLayout = (RelativeLayout) findViewById(R.id.ra_collection_empty);
		recyclerView = (RecyclerView) findViewById(R.id.my_recyclerview);
		refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.down_refresh_progress_1, R.color.down_refresh_progress_2,
				R.color.down_refresh_progress_3, R.color.down_refresh_progress_4);
		refreshLayout.setProgressBackgroundColor(android.R.color.white);
		// The user must pull 200 pixels before a refresh fires.
		refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		lp.setMargins(0, 0, 0, 0);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(toolbarView, lp);
	}


	@Override
	protected void initData() {
		prefs = SPUtil.getInstance();
		// Both click listeners are registered on the adapter before the first load fills it.
		collectAdapter = new MyCorpAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setAdapter(collectAdapter);
        collectAdapter.setOnMyCorpClickListener(this);
        collectAdapter.setOnMyCorpLongClickListener(this);
		// First load: isFirstLoad is still true here, so the blocking dialog is shown.
		loadCollections();
	}


	@Override
	protected void initListeners() {
		emptyButton.setOnClickListener(this);
	}
	/**
	 * 获取我的收藏接口
	 */
	public void loadCollections(){
		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", prefs.getString("access_token", ""));
		sendRequest("v1/collect/list", params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				if(isFirstLoad)
					dialog.show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the spinner and dialog always close
				// however the request ends.
				refreshLayout.setRefreshing(false);
				dialog.dismiss();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String dataStr = "";
				if (responseBody != null) {
					dataStr = new String(responseBody);
				} else
					dataStr = " response is null";
				LogUtil.i("我的收藏列表接口数据为：" + dataStr);
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseBean1<DataSignBean<AttentionBean>>>() {}.getType();
					BaseBean1<DataSignBean<AttentionBean>> bean = gson.fromJson(dataStr, type);
					// Once the body parses, the retry layout is hidden and the list shown, even
					// when errno is not "0".
					emptyLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
					if (bean.getErrno().equals("0")) {
						List<AttentionBean> beans = bean.getData().getItems();
						// A null or empty items list clears the adapter and swaps the list for the
						// empty-collection layout; otherwise setItems gives the adapter the
						// fetched list.
						if(beans==null || beans.size() == 0){
							collectAdapter.clear();
							refreshLayout.setVisibility(View.GONE);
							collectionEmptyLayout.setVisibility(View.VISIBLE);
						}else{
							collectionEmptyLayout.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.VISIBLE);
							collectAdapter.setItems(beans);
						}
					}else {
						ToastAlone.show(context, bean.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("解析错误");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				refreshLayout.setRefreshing(false);
				// On a network failure the list is hidden and the retry layout shown.
				refreshLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				ToastAlone.show(context,"当前网络连接错误");
			}
		});
	}

	/**
	 * 取消收藏接口
	 */
	private void removeCollection(String type, String typeId){
		dialog.show();
		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", prefs.getString("access_token", ""));
        // Types "3" and "4" are sent to the server as "2"; a bean with type "4" posts type=2,
        // while other values pass through as they are.
        if(type.equals("4") || type.equals("3"))
            type = "2";
		params.put("type", type);
		params.put("typeId", typeId);
		LogUtil.i("取消收藏接口提交参数为：type=" + type + ", typeId=" + typeId);
		sendRequest("v1/collect/del", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			};
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String dataStr = "";
				if (responseBody != null) {
					dataStr = new String(responseBody);
				} else
					dataStr = " response is null";
				LogUtil.i("取消收藏接口数据为：" + dataStr);
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseBean1>() {}.getType();
					BaseBean1 bean = gson.fromJson(dataStr, type);
					// errno "0" reloads the list. "1" and any other code show errmsg, and "-1"
					// returns without a message.
					if (bean.getErrno().equals("0")) {
						loadCollections();
					} 
					else if(bean.getErrno().equals("1")){
						ToastAlone.show(context,bean.getErrmsg());
					}
					else if(bean.getErrno().equals("-1")){
                        return;
                    }else{
						ToastAlone.show(context,bean.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("解析错误");
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastAlone.show(context,"当前网络连接错误");
			}
		});
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
            // Request code 4 comes from onItemClick. Only result code 2 from that page reloads the
            // list; any other result leaves it as it is.
            case 4:
                if (2 == resultCode) {
                    loadCollections();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public void onRefresh() {
		// Cleared before loading so this and all later loads skip the progress dialog.
		isFirstLoad = false;
		loadCollections();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCollectActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCollectActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * 跳转
	 */
	@Override
	public void onItemClick(AttentionBean bean) {
		// pContent is a single space and pFtype is fixed at "1". Request code 4 ties the result to
		// the reload check in onActivityResult.
		startActivityForResult(new Intent(context, HtmlConeActivity.class).putExtra("type", bean.getType())
				.putExtra("pTitle", bean.getTitle())
				.putExtra("pUrl", bean.getLink())
				.putExtra("pContent", " ")
				.putExtra("pFtype", "1")
                .putExtra("typeId", bean.getTypeId()),
				4);
	}
	/**
	 * 取消收藏
	 */
	@Override
	public void onItemLongClick(final AttentionBean bean) {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
		adBuilder.setTitle("是否从收藏列表中移除").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The bean's raw type is passed; removeCollection does the type mapping itself.
				removeCollection(bean.getType(),bean.getTypeId());
				dialog.dismiss();
			}
		});
		AlertDialog ad = adBuilder.create();
		// The dialog can't be dismissed by the back key or an outside touch; only its two buttons
		// close it.
		ad.setCancelable(false);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}
}
