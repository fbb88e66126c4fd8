/*
 * Lists recommended manufacturers during registration and lets the user add each one as one of
 * their own manufacturers, then moves on to RegisterAddManufacturerActivity. The list comes from
 * v1/corp/recomm into a CorpTypeAdapter. Each row button goes through updateFollowState, which
 * calls v1/follow/add or v1/follow/del with status "2" and then updates the button and the item's
 * corpType. The enterFlag extra decides whether there is a previous step: when it is true, the
 * previous button is hidden and the back key sets no result. Results come back under request code
 * 4, where 5 reloads the list and 9 closes this screen and passes 9 on.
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
 * 注册界面的添加我的厂商页面
 */
@SuppressLint("ResourceAsColor")
public class RegisterAddMyManufacturerActivity extends NetActivity implements SwipeRefreshLayout.OnRefreshListener{

	
	RelativeLayout topLayout;
	RelativeLayout  rootLayout;
	Button previousButton;
	Button nextButton;
	SPUtil spUtil;
	CorpTypeAdapter corpAdapter;
	ListView listView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Starts true. onRefresh sets it to false and nothing sets it back, so every later load,
	 * including reloads after result 5, skips the loading dialog.
	 */
	boolean showLoadingOnStart = true;
	/**
	 * Read once in initViews from the intent, defaulting to false when the extra is missing. It
	 * controls both the previous button's visibility and the back key.
	 */
	boolean isEnterFlag = false;//用来标记是否为直接进入
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_add_my_manufacturer);
		// setContentView comes first because rootLayout is assigned only in initViews and is used
		// right after super.onCreate returns.
		super.onCreate(savedInstanceState);
		StatusBarUtil.applyStatusBarTint(this,rootLayout, R.color.primary_color);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        
		case R.id.ra_manufacturer_top://搜索栏
			// Passing false opens the search in its my-manufacturer mode, unlike the
			// followed-manufacturers screen, which passes true.
			startActivityForResult(
					new Intent(context, SearchCorpActivity.class).putExtra("isMyOrAttentionSearch", false),//搜索我的厂商页面
					4);

			overridePendingTransition(R.anim.mine_in_from_bottom,
					R.anim.mine_out_to_up);
			break;
			
        case R.id.btn_manufacturer_previous://上一步
			setResult(5);
			finish();
			break;
        case R.id.btn_manufacturer_next://下一步
        	// RegisterAddManufacturerActivity returns 5 from its previous button or back key,
        	// which reloads this list in onActivityResult. It passes 9 back when the later steps
        	// finish the flow.
        	startActivityForResult(new Intent(context, RegisterAddManufacturerActivity.class),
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
		
		// Alpha 0 hides the button backgrounds so only the text shows.
		previousButton.getBackground().setAlpha(0);
		nextButton.getBackground().setAlpha(0);
		
		/*
		 * 判断来源，若为直接进入，则不显示上一步按钮
		 */
		isEnterFlag = getIntent().getBooleanExtra("enterFlag", false);
		// A missing extra counts as false, so the previous button is visible by default.
		if (isEnterFlag) {
			previousButton.setVisibility(View.GONE);
		}else {
			previousButton.setVisibility(View.VISIBLE);
		}
		
		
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
		// The adapter is built with false here, while the followed-manufacturers screen passes
		// true.
		corpAdapter = new CorpTypeAdapter(context,false);
		
		corpAdapter.setListener(new CorpTypeAdapter.OnCorpActionListener() {
			
			@Override
			public void onCorpClick(CorpSearchBean item, View view) {
				switch (view.getId()) {
				case R.id.btn_manufacturer_attention:
		    		final Button button = (Button) view;

		    		// Only the added label removes the manufacturer. Every other label, including
		    		// unexpected text, adds it.
		    		if (button.getText().equals(getResources().getString(R.string.m_has_add))) {
		    			//取消添加
		    			updateFollowState("v1/follow/del",item.getCorpId(),button,item);
		    		}else {
		    			//添加
		    			updateFollowState("v1/follow/add",item.getCorpId(),button,item);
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
	 * 获取热门我的厂商列表接口相关请求
	 */
	private void loadRecommendCorps() {

		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", spUtil.getString("access_token", ""));
		
		requestApi("v1/corp/recomm", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = responseBody != null ? new String(responseBody) : " response is null";
					LogUtil.i("获取热门我的厂商列表接口数据为：" + json);
					try {
						BaseBean<CorpSearchBean> result = new Gson().fromJson(json,
								new TypeToken<BaseBean<CorpSearchBean>>() {
								}.getType());

						// errno "0" is success. A non-empty list attaches the adapter and sets the
						// data. A null or empty list clears the adapter. Parse failures and null
						// fields end in the catch and are only logged.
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
							// Stops the swipe spinner. onFinish also runs after a failure and
							// dismisses the dialog.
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
		
		// The dialog is shown again in onStart and dismissed in onFinish.
		loadingDialog.show();

		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token", spUtil.getString("access_token", ""));
		params.put("corpId", corpId);
		// The followed-manufacturers screen sends "1" to the same endpoints; this one sends "2"
		// for both add and delete.
		params.put("status", "2");//这里设置状态为2
	
		requestApi(api, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = responseBody != null ? new String(responseBody) : " response is null";
					LogUtil.i("我的厂商的关注和取消关注接口数据为：" + json);
					try {
						BaseBean1 result = new Gson().fromJson(json,
								new TypeToken<BaseBean1>() {
								}.getType());

						if(result.getErrno().equals("0")){
							
							// After add, the item's corpType becomes "2", the same value as the
							// status sent, and the button shows the added label in grey. After
							// delete it becomes "0" and the button shows the add label in blue.
							if (api.equals("v1/follow/add")) {
								//更改控件状态
								item.setCorpType("2");
								button.setText(getResources().getString(R.string.m_has_add));
								button.setTextColor(Color.argb(250, 141, 138, 133));
							}else {
								//取消关注
								item.setCorpType("0");	
								button.setText(getResources().getString(R.string.m_add));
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
					// On network failure nothing changes, so the user can tap the button again.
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
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			// Result 5 reloads the recommended list. Result 9 is forwarded upward and this screen
			// closes.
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
     * 根据当前页面是从哪里过来设置返回键的点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//若为直接进入，则不设置返回结果
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	// When entered directly, no result is set and finish is not called here, so the back
        	// key is left entirely to super.onKeyDown.
        	if (!isEnterFlag) {
        		setResult(5);
            	finish();
			}
        }
		return super.onKeyDown(keyCode, event);
    }


	@Override
	public void onRefresh() {
		// The dialog flag is cleared first so that a swipe refresh shows only the spinner.
		showLoadingOnStart = false;
		loadRecommendCorps();
	}
	
	
	
	@Override
	 public void onResume() {
	      super.onResume();
	      // Reports this page as RegisterMyManufacturerActivity; onPageEnd in onPause uses the
	      // same name so the page's start and end calls pair up.
	      MobclickAgent.onPageStart("RegisterMyManufacturerActivity");
	      MobclickAgent.onResume(this);
	}

	  @Override
	 public void onPause() {
	      super.onPause();
	      MobclickAgent.onPageEnd("RegisterMyManufacturerActivity");
	      MobclickAgent.onPause(this);
	}
	
}
