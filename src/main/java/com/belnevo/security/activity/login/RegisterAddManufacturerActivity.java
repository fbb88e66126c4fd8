/*
 * Shows recommended manufacturers during registration and lets the user follow or unfollow each
 * one before going on to RegisterAddMyTagActivity. initData builds a CorpTypeAdapter and loads the
 * list from v1/corp/recomm. Each follow-button click goes through updateFollowState, which calls
 * v1/follow/add or v1/follow/del and then changes the button text, its colour and the item's
 * corpType. The button's current text is the state that decides which call is made. Screens
 * started here use request code 4: a result of 5 reloads the list, a result of 9 is passed back up
 * and closes this screen, and the previous button or back key returns 5.
 */
package com.belnevo.security.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
import com.belnevo.security.adapter.CorpTypeAdapter;
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.activity.mine.SearchCorpActivity;
import com.belnevo.security.bean.BaseBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CorpSearchBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.StatusBarUtil;

import java.util.List;

/**
 * 注册流程中添加关注的厂商页面
 */
@SuppressLint("ResourceAsColor")
public class RegisterAddManufacturerActivity extends NetActivity implements SwipeRefreshLayout.OnRefreshListener{

	
	RelativeLayout topLayout;
	RelativeLayout  rootLayout;
	Button previousButton;
	Button nextButton;
	SPUtil spUtil;
	CorpTypeAdapter corpAdapter;
	ListView listView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * True until the first pull-to-refresh. onRefresh sets it to false and nothing sets it back,
	 * so every later load, including one started by result 5, runs without the loading dialog.
	 */
	boolean showLoadingOnStart = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because rootLayout is assigned only in initViews,
		// yet it is read on the line after super.onCreate. The views must therefore be inflated
		// and looked up by then.
		setContentView(R.layout.activity_register_add_manufacturer);
		super.onCreate(savedInstanceState);
		StatusBarUtil.applyStatusBarTint(this,rootLayout, R.color.primary_color);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        
		// Starts the search screen with isMyOrAttentionSearch set to true under request code 4, so
		// its result also reaches onActivityResult. The animation override runs right after the
		// start call so that it applies to this transition.
		case R.id.ra_manufacturer_top://搜索栏
			startActivityForResult(
					new Intent(context, SearchCorpActivity.class).putExtra("isMyOrAttentionSearch", true),//搜索我关注的页面
					4);

			overridePendingTransition(R.anim.mine_in_from_bottom,
					R.anim.mine_out_to_up);
			break;
			
        case R.id.btn_manufacturer_previous://上一步
			// RegisterAddMyManufacturerActivity starts this screen with request code 4 and reloads
			// its own list when it gets result 5.
			setResult(5);
			finish();
			break;
        case R.id.btn_manufacturer_next://下一步
        	// The next screen answers with 5 to come back here, which reloads the list, or with 9
        	// to unwind the whole flow.
        	startActivityForResult(new Intent(context, RegisterAddMyTagActivity.class),
					4);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
		topLayout = (RelativeLayout) findViewById(R.id.ra_manufacturer_top);
		previousButton = (Button) findViewById(R.id.btn_manufacturer_previous);
		nextButton = (Button) findViewById(R.id.btn_manufacturer_next);
		
		// Alpha 0 makes both button backgrounds fully transparent so only their text shows. This
		// needs getBackground to return a drawable, so the layout must give these buttons a
		// background.
		previousButton.getBackground().setAlpha(0);
		nextButton.getBackground().setAlpha(0);
		
		
		
		listView = (ListView) findViewById(R.id.add_m_listview);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.add_swipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.down_refresh_progress_1,
				R.color.down_refresh_progress_2,
				R.color.down_refresh_progress_3,
				R.color.down_refresh_progress_4);
		refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		refreshLayout.setProgressBackgroundColor(R.color.white); // 设定下拉圆圈的背景
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		
	}

	@Override
	protected void initData() {
		spUtil = SPUtil.getInstance();
		// The second argument is true here, while the my-manufacturer screen passes false to the
		// same adapter.
		corpAdapter = new CorpTypeAdapter(context,true);
		
		corpAdapter.setListener(new CorpTypeAdapter.OnCorpActionListener() {
			
			@Override
			public void onCorpClick(CorpSearchBean item, View view) {
				switch (view.getId()) {
				case R.id.btn_manufacturer_attention:
		    		final Button button = (Button) view;
		    		
		    		// The label text is the follow state. The followed label unfollows, the follow
		    		// label follows, the my-manufacturer label only shows a toast, and any other
		    		// text does nothing. Because the text is compared with string resources,
		    		// changing one of those strings changes which branch runs.
		    		if (button.getText().equals(getResources().getString(R.string.m_has_attention))) {
		    			//取消关注
		    			updateFollowState("v1/follow/del",item.getCorpId(),button,item);
		    		}else if(button.getText().equals(getResources().getString(R.string.m_attention))){
		    			//关注
		    			updateFollowState("v1/follow/add",item.getCorpId(),button,item);
		    		}else if (button.getText().equals(getResources().getString(R.string.my_corp))) {
		    			//已设为我的厂商，仅作提示
		    			ToastAlone.show(context, "该厂商已经设置为「我的厂商」");
					}
					break;

				default:
					break;
				}
				
			}
		});
		
		loadRecommendCorps();
	}

	@Override
	protected void initListeners() {
		topLayout.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	
	/**
	 * 获取热门我关注的厂商列表接口相关请求
	 */
	private void loadRecommendCorps() {

		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", spUtil.getString("access_token", ""));
		
		requestApi("v1/corp/recomm", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = responseBody != null ? new String(responseBody) : " response is null";
					LogUtil.i("获取热门我关注的厂商列表接口数据为：" + json);
					try {
						BaseBean<CorpSearchBean> result = new Gson().fromJson(json,
								new TypeToken<BaseBean<CorpSearchBean>>() {
								}.getType());

						// errno "0" is success. A non-empty list attaches the adapter before
						// setting the data, so the ListView has no adapter until the first
						// non-empty result. A null or empty list clears the adapter. A null result
						// or errno throws into the catch, where it is only logged.
						if(result.getErrno().equals("0")){
							List<CorpSearchBean> list = result.getData();
							
							if (list != null && list.size()!=0) {
								listView.setAdapter(corpAdapter);
								corpAdapter.setData(list);
							}else {
								corpAdapter.clear();
							}
						}else {
							ToastAlone.show(context, result.getErrmsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.i("解析错误");
					}		

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// Stops the swipe spinner. onFinish also runs after a failure, stops
							// the spinner again and dismisses the dialog.
							refreshLayout.setRefreshing(false);
				}
				
				@Override
				public void onStart() {
					super.onStart();
					
					if (showLoadingOnStart) {
						loadingDialog.show();
					}
					
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					refreshLayout.setRefreshing(false);
					loadingDialog.dismiss();
				}
			}
		);
	}
	

	/**
	 * 关注和取消关注厂商接口相关请求
	 * @param api 关注或取消关注的接口地址
	 * @param corpId 具体的厂商名id
	 * @param button 按钮，用于点击之后改变其状态
	 */
	private void updateFollowState(final String api,String corpId,final Button button,
			final CorpSearchBean item) {
		
		// The dialog is shown here and again in onStart; onFinish dismisses it when the request
		// ends.
		loadingDialog.show();

		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", spUtil.getString("access_token", ""));
		params.put("corpId", corpId);
		// This screen sends status "1" for both add and delete.
		params.put("status", "1");
	
		requestApi(api, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = responseBody != null ? new String(responseBody) : " response is null";
					LogUtil.i("我关注的厂商的关注和取消关注接口数据为：" + json);
					try {
						BaseBean1 result = new Gson().fromJson(json,
								new TypeToken<BaseBean1>() {
								}.getType());

						if(result.getErrno().equals("0")){
							
							// Only the api string picks the new state. After add, the item gets
							// corpType "1" and the button shows the followed label in grey.
							// Otherwise the item gets corpType "0" and the button shows the follow
							// label in blue. Both colours use alpha 250 of 255.
							if (api.equals("v1/follow/add")) {
								//更改控件状态
								item.setCorpType("1");
								button.setText(getResources().getString(R.string.m_has_attention));
								button.setTextColor(Color.argb(250, 141, 138, 133));
							}else {
								//取消关注
								item.setCorpType("0");	
								button.setText(getResources().getString(R.string.m_attention));
								button.setTextColor(Color.argb(250, 77,137,183));
							}
							
						}else {
							ToastAlone.show(context, result.getErrmsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.i("解析错误");
					}		

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On network failure the button and the item keep their old state, so tapping
					// again retries the same call.
					ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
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
			}
		);
	}
	
	/**
	 * 当通过上一步或者下一步再次回到此页面时刷新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			// Result 5 from a screen started with request code 4 reloads the list. Result 9 is
			// forwarded with setResult(9) and this screen closes, so each screen in the chain
			// unwinds in turn.
			if (5 == resultCode) {
				loadRecommendCorps();
			} else if (9 == resultCode) {
				setResult(9);
				finish();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * 返回键按上一步处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the previous button: it sets result 5 and finishes. The event is still
        // passed to super.onKeyDown, and its value is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	setResult(5);
        	finish();
        }
		return super.onKeyDown(keyCode, event);
    }


	@Override
	public void onRefresh() {
		// The dialog flag is cleared before loading so that only the swipe spinner shows during
		// the refresh.
		showLoadingOnStart = false;
		loadRecommendCorps();
	}
	
	
	
	@Override
	 public void onResume() {
	      super.onResume();
	      // Reports this page as RegisterManufacturerActivity; onPageEnd in onPause uses the same
	      // name so the page's start and end calls pair up.
	      MobclickAgent.onPageStart("RegisterManufacturerActivity");
	      MobclickAgent.onResume(this);
	}

	  @Override
	 public void onPause() {
	      super.onPause();
	      MobclickAgent.onPageEnd("RegisterManufacturerActivity");
	      MobclickAgent.onPause(this);
	}
	
}
