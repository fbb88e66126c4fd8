/*
 * Shows a pull-to-refresh list of bug entries and opens a detail page for the tapped entry.
 * initViews builds the layout and the custom action-bar view, then starts the refresh spinner.
 * initData sets up the adapter and spUtil, and loadBugList reads both, so loadBugList must not run
 * before initData. Each load posts the stored token, then either updates the adapter or swaps the
 * list for the failure layout, whose button retries. MobclickAgent page tracking is paired across
 * onResume and onPause.
 */
package com.belnevo.security.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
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

import java.util.List;

/**
 * 厂商漏洞列表页面,点击条目跳转到详情页
 */
public class MyCorpBugActivity extends NewBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        MyCorpAdapter.OnMyCorpClickListener {

    /**
     * Holds the list. It is hidden whenever the failure layout is shown, and loadBugList swaps the
     * two.
     */
    AutoSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    /**
     * Created in initData. loadBugList fills it or clears it after each successful parse.
     */
    private MyCorpAdapter adapter;
    /**
     * 请求失败时显示的布局内容
     **/
    private RelativeLayout emptyLayout;
    /**
     * Retry button inside emptyLayout. onClick routes it to loadBugList.
     */
    private Button emptyButton;
    /**
     * Set in initData. It supplies the access_token sent with every request.
     */
    SPUtil spUtil;

    /**
     * Custom action-bar content that replaces the default title.
     */
    View toolbarView;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void initViews() {
        // Must run first, because every findViewById below reads from this layout.
        setContentView(R.layout.activity_my_corp_list);

        // Inflated with no parent, so its root layout params are dropped. The params built below
        // are passed to setCustomView instead.
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_corp_bug, null);
        emptyLayout = ((RelativeLayout) findViewById(R.id.ra_empty));
        emptyButton = ((Button) findViewById(R.id.btnEmpty));
        recyclerView = ((RecyclerView) findViewById(R.id.my_recyclerview));

        swipeRefresh = ((AutoSwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget));
        // Pull gestures call this activity's onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.down_refresh_progress_1, R.color.down_refresh_progress_2,
                R.color.down_refresh_progress_3, R.color.down_refresh_progress_4);
        swipeRefresh.setProgressBackgroundColor(android.R.color.white);
        // The distance is in pixels, so the pull needed differs with screen density.
        swipeRefresh.setDistanceToTriggerSync(200);//设置拉动多少距离自动进行刷新操作
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        // The list is fetched only by loadBugList, which is reached from onRefresh or the
        // empty-layout button.
        swipeRefresh.autoRefresh();//启动自动刷新

        // Wrap-content size, left gravity and a 25 px left margin place the custom view next to
        // the up arrow.
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new
                android.support.v7.app.ActionBar.LayoutParams(
                android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        layoutParams.setMargins(25, 0, 0, 0);
        // The default title is hidden so only toolbarView shows. Home-as-up adds the arrow that
        // onOptionsItemSelected turns into finish.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(toolbarView, layoutParams);
    }

    @Override
    protected void initData() {

        spUtil = SPUtil.getInstance();

        adapter = new MyCorpAdapter(context);

        // A vertical linear list with default add and remove animations and a divider between
        // rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setAdapter(adapter);
        // Row taps come back to onItemClick with that row's bean.
        adapter.setOnMyCorpClickListener(this);
    }

    @Override
    protected void initListeners() {
        emptyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled. Any other id is ignored.
        switch (v.getId()) {
            case R.id.btnEmpty:
                loadBugList();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the item is still passed to super and super's return
        // value is used.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the bug list from v1/bugs/list, sending the stored access token
     * or "" if none is stored. With errno "0", a non-empty list goes to the adapter and a null or
     * empty list clears it. Any other errno shows errmsg in a toast and keeps the current items.
     */
    public void loadBugList() {
        CommonRequestParams params = new CommonRequestParams();
        // No page or offset is sent, so each load asks for the whole list.
        params.put("access_token", spUtil.getString("access_token", ""));
        sendRequest("v1/bugs/list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // This placeholder is not a JSON object, so a null body makes parsing throw, and
                // the catch below shows the failure layout.
                String resultData = " response is null";
                if (bytes != null) {
                    resultData = new String(bytes);
                }
                LogUtil.i("今日厂商漏洞列表接口数据为：" + resultData);
                try {
                    Gson gson = new Gson();
                    // The TypeToken keeps the nested generic types, so items are parsed as
                    // AttentionBean rather than as plain maps.
                    BaseBean1<DataSignBean<AttentionBean>> object = gson.fromJson(resultData,
                            new TypeToken<BaseBean1<DataSignBean<AttentionBean>>>() {
                            }.getType());
                    // The list is restored before errno is checked. So any response that parses,
                    // even one with a nonzero errno, clears a failure layout left by an earlier
                    // load.
                    emptyLayout.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    // errno is compared as a string. A null errno or null data throws inside the
                    // try and shows the failure layout.
                    if (object.getErrno().equals("0")) {
                        List<AttentionBean> list = object.getData().getItems();
                        if (list != null && list.size() != 0) {
                            adapter.addAllFirst(list);
                        } else {
                            adapter.clear();
                        }
                    } else {
                        ToastAlone.show(context, object.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                    // Hidden list plus visible emptyLayout leaves only the retry button as a way
                    // to reload.
                    swipeRefresh.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Stops the spinner here as well as in onFinish. Failure then also hides the list
                // behind the retry layout.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the spinner stops even when parsing
                // fails.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each pull re-requests the full list.
        loadBugList();
    }

    @Override
    public void onItemClick(AttentionBean attentionBean) {
        // Passes the row's type, title, link and typeId to the detail page. pContent is a single
        // space and pFtype is always "1". The request code is 4.
        startActivityForResult(new Intent(context, HtmlConeActivity.class)
                .putExtra("type", attentionBean.getType())
                .putExtra("pTitle", attentionBean.getTitle())
                .putExtra("pUrl", attentionBean.getLink())
                .putExtra("pContent", " ")
                .putExtra("pFtype", "1")
                .putExtra("typeId", attentionBean.getTypeId()), 4);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPageEnd for the page view to be counted.
        MobclickAgent.onPageStart("MyCorpBugActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCorpBugActivity");
        MobclickAgent.onPause(this);
    }
}
