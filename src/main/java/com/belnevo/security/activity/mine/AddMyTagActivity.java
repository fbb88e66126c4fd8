/*
 * Shows the tags the user follows and lets each one be followed or unfollowed from its row.
 * initViews binds the views, initData builds the adapter with its follow callback and starts the
 * tag list request, and initListeners attaches the click handlers. Follow and unfollow go to two
 * fixed endpoints, chosen by the button's current label, and a success updates that row's bean and
 * button in place. The list reloads after a pull-to-refresh or when the search screen returns
 * result code 6.
 */
package com.belnevo.security.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.adapter.TagSearchAdapter;
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.bean.BaseBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.TagSearchBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.StatusBarUtil;

import java.util.List;

/**
 * 关注标签页
 */
@SuppressLint("ResourceAsColor")
public class AddMyTagActivity extends NetActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	RelativeLayout rootLayout;
	
	RelativeLayout topSearchLayout;
	SwipeRefreshLayout swipeRefreshLayout;
	ListView listView;
	RelativeLayout nullLayout;
	Button nullButton;
	
	TagSearchAdapter adapter;
	
	SPUtil spUtil;
	
	/**
	 * Stays true until the first pull-to-refresh; until then, list requests also show the blocking
	 * loading dialog.
	 */
	boolean isFirstLoad = true;

	View headerView; //向ListView添加的布局
	TextView searchWarningText;    //搜索提醒
	ImageView searchWarningImage;    //搜索提醒的关闭按钮
	
	View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar tint below uses rootLayout, which initViews assigns, so initViews must
		// already have run by that call.
		setContentView(R.layout.activity_add_tag);
		super.onCreate(savedInstanceState);
		// 系统栏配色
		StatusBarUtil.applyStatusBarTint(this, rootLayout, R.color.primary_color);
	}
	

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the top search bar and the empty-state button open the same search screen with
		// request code 4, the code onActivityResult checks.
		case R.id.ra_tag_top:
			startActivityForResult(new Intent(context, SearchTagActivity.class), 4);
			overridePendingTransition(R.anim.mine_in_from_bottom, R.anim.mine_out_to_up);
			break;
		
		case R.id.btn_tag_middle_null:
			startActivityForResult(new Intent(context, SearchTagActivity.class), 4);
			overridePendingTransition(R.anim.mine_in_from_bottom, R.anim.mine_out_to_up);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		
		// Inflated without a parent; it joins the list only if initData finds the stored tip flag
		// set.
		headerView = getLayoutInflater().inflate(R.layout.search_header, null, false);
		searchWarningText = (TextView) headerView.findViewById(R.id.tv_search_warning);
		searchWarningText.setText(getString(R.string.search_warning_tag));
		searchWarningImage = (ImageView) headerView.findViewById(R.id.img_search_warning);
		searchWarningImage.setVisibility(View.VISIBLE);
		
		//根布局
		rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
		
		//顶部搜索点击框
		topSearchLayout = (RelativeLayout) findViewById(R.id.ra_tag_top);	
		
		//我的标签列表
		listView = (ListView) findViewById(R.id.add_m_listview);
		listView.setVisibility(View.VISIBLE);
		
		//中间空布局
		nullLayout = (RelativeLayout) findViewById(R.id.ra_tag_middle_null);
		nullLayout.setVisibility(View.GONE);
		nullButton = (Button) findViewById(R.id.btn_tag_middle_null);
		
		
		
		//刷新布局
	    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.add_swipe_container);
		//设置监听
		swipeRefreshLayout.setOnRefreshListener(this);
	    swipeRefreshLayout.setColorSchemeResources(R.color.down_refresh_progress_1, R.color.down_refresh_progress_2, R.color.down_refresh_progress_3, R.color.down_refresh_progress_4);
	    swipeRefreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
	    swipeRefreshLayout.setProgressBackgroundColor(R.color.white); // 设定下拉圆圈的背景
	    swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT); // 设置圆圈的大小
	}

	@Override
	protected void initData() {
		
		spUtil = SPUtil.getInstance();
		
		adapter = new TagSearchAdapter(context);
		//关注回调
		adapter.setListener(new TagSearchAdapter.OnTagFollowListener() {
			

			@Override
			public void onTagFollowClick(TagSearchBean bean, View v) {
				switch (v.getId()) {
				
				// Only a click on the view with id btn_manufacturer_attention sends a request; any
				// other view falls through to default and does nothing.
				case R.id.btn_manufacturer_attention:   //"关注"或者"已关注"
					Button button = (Button) v;
						// A label equal to m_has_attention means the tag is followed, so the tap
						// sends unfollow; any other label sends follow.
						if (button.getText().equals(getResources().getString(R.string.m_has_attention))) {
							requestFollow("index.php?c=tag&a=unfollow", bean.getTag_id(), button ,bean);
						} else {
							requestFollow("index.php?c=tag&a=follow", bean.getTag_id(), button ,bean);
						}
					
					
					break;

				default:
					break;
				}
			}
		});
		
		footerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_tag_listview_foot, null,false);
		
		// Defaults to false. The header is added before requestTagList, whose response is what
		// sets the adapter.
		boolean isShow = spUtil.getBoolean("showtipstag", false);  //SharedPreferences里面存储的数据
		if (isShow) {
			listView.addHeaderView(headerView); //如果showtipstag为true，就向列表（即ListView）添加提示。	
		}
		requestTagList();

	}

	@Override
	protected void initListeners() {
		
		//顶部搜索点击框的监听事件
		topSearchLayout.setOnClickListener(this);
		//中间空布局的监听事件
		nullButton.setOnClickListener(this);
				
		//标签列表提示的关闭按钮监听事件
		searchWarningImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				listView.removeHeaderView(headerView);  //手动点击关闭按钮将提示关闭
				// Writing false keeps the tip hidden on later visits, because initData only adds
				// the header when this flag is true.
				spUtil.putBoolean("showtipstag", false);
			}

		});
		
	}
	
	/**
	 * 我的标签列表请求
	 */
	private void requestTagList() {
		CommonRequestParams params = new CommonRequestParams();
		// The token is the only parameter; an empty string is sent if no token is stored.
		params.put("access_token", spUtil.getString("access_token", ""));
		
		requestApi("index.php?m=android&c=user&a=getmytag", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// This only stops the spinner, and no message is shown; onFinish stops it again
				// and dismisses the dialog.
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// A null body becomes a placeholder string that will not parse into the bean, so
				// that case is only logged by the catch below.
				String res = response != null ? new String(response) : " response is null";
				LogUtil.i("获取我的标签列表接口数据为：" + res);
				try {
					BaseBean<TagSearchBean> baseBean = new Gson().fromJson(res, new TypeToken<BaseBean<TagSearchBean>>(){}.getType());
					// Errno "0" marks success; any other code shows the server's errmsg and keeps
					// the current rows.
					if (baseBean.getErrno().equals("0")) {
						List<TagSearchBean> dataSubList = baseBean.getData();
						
						// A non-empty list reattaches the adapter and replaces its rows; a null or
						// empty list clears it and shows the empty layout.
						if (dataSubList != null && dataSubList.size() != 0) {
							nullLayout.setVisibility(View.GONE);
							listView.setAdapter(adapter);
							adapter.setData(dataSubList);
						} else {
							adapter.clear();
							nullLayout.setVisibility(View.VISIBLE);
						}
					} else {
						ToastAlone.show(context, baseBean.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("解析错误");
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				swipeRefreshLayout.setRefreshing(false);
				// Dismissed on every finish, including refreshes where onStart did not show it.
				loadingDialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Once a refresh has cleared isFirstLoad, every later reload relies on the swipe
				// spinner alone.
				if (isFirstLoad) {
					loadingDialog.show();
				}
			}
		});
		
	}
	
	/**
	 * 标签关注和取消关注功能
	 */
	private void requestFollow(final String url, String tagId, final Button button, final TagSearchBean bean) {
		loadingDialog.show();
		
		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", spUtil.getString("access_token", ""));
		
		// The tag id is taken from bean.getTag_id() and sent as given.
		params.put("tag_id", tagId); //标签ID
		
		requestApi(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A network failure leaves the bean and button unchanged, so the label still
				// reflects the old state.
				ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String res = response != null ? new String(response) : " response is null";
				LogUtil.i("标签的关注和取消关注接口数据为：" + res);
				try {
					BaseBean1 baseBean = new Gson().fromJson(res, new TypeToken<BaseBean1>(){}.getType());
					if (baseBean.getErrno().equals("0")) {
							// The called endpoint decides the new state. The follow URL sets
							// is_follow "1", grey text and m_has_attention; the unfollow URL sets
							// "0", blue text and m_attention. Because of this, the next tap sends
							// the opposite request.
							if (url.equals("index.php?c=tag&a=follow")) {
								bean.setIs_follow("1");
								button.setText(getResources().getString(R.string.m_has_attention));  //已关注
								button.setTextColor(Color.argb(250, 141, 138, 133));  //文本字体颜色为灰色
							} else {
								bean.setIs_follow("0");
								button.setText(getResources().getString(R.string.m_attention));
								button.setTextColor(Color.argb(250, 77, 137, 183));
							}
						
					} else {
						// On a server error the bean and button keep their old state.
						ToastAlone.show(context, baseBean.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("解析错误");
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}
		});
		
	}

	/**
	 * 搜索请求返回后
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		case 4:
			// Only result code 6 from the search screen (request 4) reloads the list; any other
			// result keeps the current rows.
			if (6 == resultCode) {
				requestTagList();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 返回键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always reports result 5 to the caller and finishes; the event still reaches
			// super.onKeyDown.
			setResult(5);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 监听下拉刷新的函数
	 */
	@Override
	public void onRefresh() {
		// Clearing the flag means this request and every later list request skip the loading
		// dialog.
		isFirstLoad = false;
		requestTagList();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start/end and resume/pause calls are paired under the same page name, so the
		// analytics library can time this screen.
		MobclickAgent.onPageStart("AddMyTagActivity");  //统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddMyTagActivity");
		MobclickAgent.onPause(this);
	}
}
