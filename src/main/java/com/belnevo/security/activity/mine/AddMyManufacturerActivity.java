/*
 * Lists the user's companies in one of two modes, chosen by the "isMyOrAttention" intent extra,
 * and lets each row be followed or unfollowed. initViews binds the views, initData builds the
 * adapter with its follow callback and starts the list request, and initListeners attaches the
 * click handlers. The mode flag picks the corpType and status values sent, the empty-state hint,
 * and which pair of button labels means "followed". A follow change updates that row's bean and
 * button in place, while a pull-to-refresh or a search screen returning result 6 reloads the whole
 * list.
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
import com.belnevo.security.adapter.CorpFollowAdapter;
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.bean.BaseBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CorpSearchBean;
import com.belnevo.security.dao.AttentionDao;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.StatusBarUtil;

import java.util.List;

/**
 * 关注和添加厂商页
 */
@SuppressLint("ResourceAsColor")
public class AddMyManufacturerActivity extends NetActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	RelativeLayout rootLayout;
	
	RelativeLayout topSearchLayout;
	SwipeRefreshLayout swipeRefreshLayout;
	ListView listView;
	RelativeLayout nullLayout;
	Button nullButton;
	TextView nullHintText;
	
	CorpFollowAdapter adapter;
	
	SPUtil spUtil;
	AttentionDao followCache;
	
	/**
	 * Stays true until the first pull-to-refresh; while it is true, list requests show the
	 * blocking loading dialog, and afterwards only the swipe spinner shows progress.
	 */
	boolean isFirstLoad = true;

	View headerView; //向ListView添加的布局
	TextView searchWarningText;    //搜索提醒
	ImageView searchWarningImage;    //搜索提醒的关闭按钮
	
	View footerView;
	
	/**
	 * Read once from the launching intent in initViews; true sends corpType and status "1" and
	 * uses the m_has_attention/m_attention labels, false sends "2" and uses m_has_add/m_add.
	 */
	boolean isMyOrAttention = false;  //区分关注厂商页和我的厂商页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar tint below uses rootLayout, which is only assigned in initViews, so
		// initViews must already have run by that call.
		setContentView(R.layout.activity_add_manufacturer);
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
		// 跳转到搜索界面
		case R.id.ra_manufacturer_top:
		case R.id.btn_manufacturer_middle_null:
			// The search screen receives the same mode under "isMyOrAttentionSearch"; request code
			// 4 is the code onActivityResult checks before reloading the list.
			if (isMyOrAttention) {
				startActivityForResult(new Intent(context, SearchCorpActivity.class).putExtra("isMyOrAttentionSearch", true), 4);
			} else {
				startActivityForResult(new Intent(context, SearchCorpActivity.class).putExtra("isMyOrAttentionSearch", false), 4);
			}
			overridePendingTransition(R.anim.mine_in_from_bottom, R.anim.mine_out_to_up);
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		
		followCache = new AttentionDao(context);
		
		//根布局
		rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
		
		//顶部搜索点击框
		topSearchLayout = (RelativeLayout) findViewById(R.id.ra_manufacturer_top);	
		
		headerView = getLayoutInflater().inflate(R.layout.search_header, null, false);
		searchWarningText = (TextView) headerView.findViewById(R.id.tv_search_warning);
		searchWarningText.setText(getString(R.string.search_warning_corp));
		searchWarningImage = (ImageView) headerView.findViewById(R.id.img_search_warning);
		searchWarningImage.setVisibility(View.VISIBLE);
		
		//中间提示添加
		nullHintText = (TextView) findViewById(R.id.tv_manufacturer_middle_null_down);
		
		// A missing extra counts as false, which selects the m_add_manufacturer_content2 hint and
		// corpType "2".
		isMyOrAttention = getIntent().getBooleanExtra("isMyOrAttention", false);
		if (isMyOrAttention) {
			nullHintText.setText(getString(R.string.m_add_manufacturer_content1));
		} else {
			nullHintText.setText(getString(R.string.m_add_manufacturer_content2));
		}
		
		//中间空布局
		nullLayout = (RelativeLayout) findViewById(R.id.ra_manufacturer_middle_null);
		nullLayout.setVisibility(View.GONE);
		nullButton = (Button) findViewById(R.id.btn_manufacturer_middle_null);
		
		//厂商列表
		listView = (ListView) findViewById(R.id.add_m_listview);
		listView.setVisibility(View.VISIBLE);
		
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
		
		adapter = new CorpFollowAdapter(context, isMyOrAttention);
		//关注回调
		adapter.setListener(new CorpFollowAdapter.OnFollowClickListener() {
			
			@Override
			public void onFollowClick(final CorpSearchBean bean, View v) {
				switch (v.getId()) {
				
				case R.id.btn_manufacturer_attention:   //"关注"或者"已关注"
					Button button = (Button) v;
					if (isMyOrAttention) {
						// The button's current label is the only follow state checked: in this
						// mode, a label equal to m_has_attention sends "v1/follow/del", and any
						// other label sends "v1/follow/add".
						if (button.getText().equals(getResources().getString(R.string.m_has_attention))) {
							requestFollow("v1/follow/del", bean.getCorpId(), button ,bean);
						} else {
							requestFollow("v1/follow/add", bean.getCorpId(), button ,bean);
						}
					}else {
						// In the other mode the "followed" label is m_has_add, so the same check
						// compares against a different string.
						if (button.getText().equals(getResources().getString(R.string.m_has_add))) {
							requestFollow("v1/follow/del", bean.getCorpId(), button ,bean);
						} else {
							requestFollow("v1/follow/add", bean.getCorpId(), button ,bean);
						}
					}
					
					break;

				default:
					break;
				}
			}
		});
		
		// Defaults to false, so the tip header shows only when true was stored earlier under this
		// key; closing the tip writes false, so it stays hidden on later visits.
		boolean isShow = spUtil.getBoolean("showtipscorp", false);  //SharedPreferences里面存储的数据
		if (isShow) {
			// The header is added here, before the list request below, whose response is what
			// calls setAdapter.
			listView.addHeaderView(headerView); //如果showtipscorp为true，就向列表（即ListView）添加提示。
		}
		
		footerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_crop_listview_foot, null,false);
		requestCorpList();

	}

	@Override
	protected void initListeners() {
		
		//顶部搜索点击框的监听事件
		topSearchLayout.setOnClickListener(this);
		//中间空布局的监听事件
		nullButton.setOnClickListener(this);
		
		//厂商列表提示的关闭按钮监听事件
		searchWarningImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				listView.removeHeaderView(headerView);  //手动点击关闭按钮将提示关闭
				spUtil.putBoolean("showtipscorp", false);
			}
		});
	}
	
	/**
	 * 我的厂商和关注厂商的列表请求
	 */
	private void requestCorpList() {
		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", spUtil.getString("access_token", ""));
		
		if (isMyOrAttention) {
			// Uses the same mode split as requestFollow's status value: "1" for the my/attention
			// mode, "2" otherwise.
			params.put("corpType", "1");
		} else {
			params.put("corpType", "2");
		}
		
		requestApi("v1/corp/list", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// This only stops the spinner, and no message is shown for a failed list load;
				// onFinish also stops the spinner and dismisses the dialog.
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// A null body becomes a placeholder string that will not parse into the bean, so
				// that case ends in the catch below and is only logged.
				String res = response != null ? new String(response) : " response is null";
				LogUtil.i("获取我的厂商列表接口数据为：" + res);
				
				try {
					BaseBean<CorpSearchBean> baseBean = new Gson().fromJson(res, new TypeToken<BaseBean<CorpSearchBean>>(){}.getType());
					// Errno "0" marks success; any other code shows the server's errmsg and leaves
					// the current rows as they are.
					if (baseBean.getErrno().equals("0")) {
						List<CorpSearchBean> data = baseBean.getData();
						
						// A non-empty list reattaches the adapter and replaces its rows; a null or
						// empty list clears the adapter and shows the empty layout with its search
						// button.
						if (data != null && data.size() != 0) {
							nullLayout.setVisibility(View.GONE);
							listView.setAdapter(adapter);
							adapter.setData(data);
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
				// Dismissed on every finish, including refreshes where onStart never showed it.
				loadingDialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// After a refresh has cleared isFirstLoad, later reloads, including those after a
				// search returns, rely on the swipe spinner alone.
				if (isFirstLoad) {
					loadingDialog.show();
				}
			}
		});
		
	}
	
	/**
	 * 厂商关注和取消关注功能
	 */
	private void requestFollow(final String url, String corpId, final Button button, final CorpSearchBean bean) {
		loadingDialog.show();
		
		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", spUtil.getString("access_token", ""));
		if (isMyOrAttention) {
			// Mirrors corpType: "1" for the my/attention mode and "2" otherwise.
			params.put("status", "1");
		} else {
			params.put("status", "2");
		}
		
		params.put("corpId", corpId);
		
		requestApi(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A network failure leaves the bean and button untouched, so the label still shows
				// the old state.
				ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String res = response != null ? new String(response) : " response is null";
				LogUtil.i("厂商的关注和取消关注接口数据为：" + res);
				try {
					BaseBean1 baseBean = new Gson().fromJson(res, new TypeToken<BaseBean1>(){}.getType());
					if (baseBean.getErrno().equals("0")) {
						if (isMyOrAttention) {
							// The endpoint that was called decides the new state. "v1/follow/add"
							// sets is_follow "1", grey text and the followed label; the other
							// endpoint sets "0", blue text and the unfollowed label. Because of
							// this, the next tap sends the opposite request.
							if (url.equals("v1/follow/add")) {
								bean.setIs_follow("1");
								button.setText(getResources().getString(R.string.m_has_attention));  //已关注
								button.setTextColor(Color.argb(250, 141, 138, 133));  //文本字体颜色为灰色
							} else {
								bean.setIs_follow("0");
								button.setText(getResources().getString(R.string.m_attention));
								button.setTextColor(Color.argb(250, 77, 137, 183));
							}
						}else {
							if (url.equals("v1/follow/add")) {
								bean.setIs_follow("1");
								button.setText(getResources().getString(R.string.m_has_add));
								button.setTextColor(Color.argb(250, 141, 138, 133));  //文本字体颜色为灰色
							} else {
								bean.setIs_follow("0");
								button.setText(getResources().getString(R.string.m_add));
								button.setTextColor(Color.argb(250, 77, 137, 183));
							}
						}
						
						//关注状态改变后，删除缓存
						followCache.clearAll();
						// This runs only after a successful change, and it clears the AttentionDao
						// cache. Together with that, these two preference values mark the follow
						// data as stale and set its page counter back to 0.
						spUtil.putInt("delete_all_Attention", 1);   //重置关注页面的数据状态
						spUtil.putInt("Attention_currentPage", 0);
					} else {
						// On a server error the bean and button keep their old state.
						ToastAlone.show(context, baseBean.getErrmsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("厂商的关注和取消关注接口解析错误");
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
			// Only result code 6 from the search screen (request 4) triggers a reload; any other
			// result, such as a cancelled search, keeps the current list.
			if (6 == resultCode) {
				requestCorpList();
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
			// Back always reports result 5 to the caller and finishes; the key event is still
			// passed on to super.onKeyDown.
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
		// Clearing the flag here means this request and every later list request skip the loading
		// dialog.
		isFirstLoad = false;
		requestCorpList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start/end and resume/pause calls are paired under the same page name, so the
		// analytics library can measure time spent on this screen.
		MobclickAgent.onPageStart("AddMyManufacturerActivity");  //统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddMyManufacturerActivity");
		MobclickAgent.onPause(this);
	}
}
