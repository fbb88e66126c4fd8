/*
 * Shows push warning messages from the "v1/msg/warn" endpoint in a paged EasyRecyclerView with
 * pull-to-refresh and load-more. onRefresh asks for items after the newest row's dateline and
 * onLoadMore for items before the oldest row's, both through requestMessages, which sends the
 * stored sign and saves the one from each successful reply. isFirstLoad decides whether a refresh
 * replaces the list or prepends to it, and the empty layout with its button is shown on network
 * failure and hidden on each successful reply. initData ends by starting the first refresh, so it
 * needs the views from initViews already in place.
 */
package com.belnevo.security.fragment.comment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.adapter.MsgPushAdapter;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.DataSignBean;
import com.belnevo.security.bean.PushBean;
import com.belnevo.security.fragment.HttpFragment;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.view.DividerItemDecoration;

import java.util.List;

/**
 * 推送消息Fragment
 *
 */
public class PushMsgFragment extends HttpFragment implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerArrayAdapter.OnLoadMoreListener {

    /**
     * Sent as the "limit" parameter, so each request asks for at most ten items.
     */
    private static final String PAGE_SIZE = "10";
    private EasyRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private Button emptyButton;
    private MsgPushAdapter adapter;
    SPUtil spUtil;
    /**
     * Paging token from the last successful reply; empty until then and again after a reset from
     * the empty button.
     */
    private String sign = "";
    /**
     * While true, a successful refresh replaces the list. Afterwards, newer results are put on top.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_msg_listview, container, false);
    }

    @Override
    protected void initViews() {
        //初始化控件
        recyclerView = (EasyRecyclerView) getView().findViewById(R.id.push_recyclerView);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.ra_empty);
        emptyButton = (Button) getView().findViewById(R.id.btnEmpty);
    }

    @Override
    protected void initData() {
        //初始化数据
        spUtil = SPUtil.getInstance();

        adapter = new MsgPushAdapter(activity);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setAdapter(adapter);

        // Registers this fragment as the load-more listener, so reaching the footer calls
        // onLoadMore.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);

        //首次加载需要显示一个进度的图案
        recyclerView.setRefreshing(true);
        //首次加载数据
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
            case R.id.btnEmpty:
                //应该使用这个方式重新加载
                sign = "";
                // Clearing the list and setting isFirstLoad back to true makes the next successful
                // reply replace the list, and onRefresh sends an empty time just as on the first
                // load.
                adapter.clear();
                emptyLayout.setVisibility(View.GONE);
                isFirstLoad = true;
                onRefresh();
                break;
        }
    }

    /**
     * 请求推送消息列表
     *
     * 参数：
     * access_token，access_token
     * before，获取比当前时间早的列表
     * after，获取比当前时间晚的列表
     * limit，一次获取多少条
     * sign，用于计算翻页的
     */
    private void requestMessages(String time, final boolean before, final String sign) {
        final CommonRequestParams params = new CommonRequestParams();
        // The sign argument is the field's value at call time; the reply's sign is written back to
        // the field, not to this parameter.
        params.put("sign", sign);
        params.put("access_token", spUtil.getString("access_token", ""));
        // Exactly one of before or after is sent, carrying the anchor dateline; an empty string is
        // sent when there is no row to anchor on.
        if (before) {//老数据
            params.put("before", time);
        } else {//新数据
            params.put("after", time);
        }
        params.put("limit", PAGE_SIZE);
        request("v1/msg/warn", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resp;
                if (responseBody != null) {
                    resp = new String(responseBody);
                } else {
                    resp = " response is null";
                }

                LogUtil.i("Fragment中推送消息列表接口数据为：" + resp);
                try {
                    Gson gson = new Gson();
                    BaseBean1<DataSignBean<PushBean>> respMsg = gson.fromJson(resp,
                            new TypeToken<BaseBean1<DataSignBean<PushBean>>>() {
                            }.getType());

                    //隐藏图片
                    emptyLayout.setVisibility(View.GONE);

                    // Only errno "0" changes the list and "1" shows errmsg; any other errno leaves
                    // the screen as it is. Any exception while parsing, including a null reply
                    // object, is caught and only logged.
                    if (respMsg.getErrno().equals("0")) {   //成功
                        //添加数据 到 RecyclerView的Adapter里面
                        List<PushBean> pushBeans = respMsg.getData().getItems();

                        PushMsgFragment.this.sign = respMsg.getData().getSign();

                        if (before) { //老数据
                            adapter.addAll(pushBeans);
                        } else { //新数据
                            // The first successful refresh replaces the data. Later refreshes
                            // put the newer items on top of the list.
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                // Only the first successful load stops the refresh spinner that
                                // initData started.
                                recyclerView.setRefreshing(false);
                                adapter.setData(pushBeans);
                            } else {
                                // Newer items go on top: if the list holds C, B, A and the reply
                                // brings E, D, the result is E, D, C, B, A.
                                pushBeans.addAll(adapter.getAllData());
                                adapter.setData(pushBeans);
                            }


                        }
                    } else if (respMsg.getErrno().equals("1")) {//失败
                        ToastAlone.show(activity, respMsg.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("评论通知接口解析错误");
                }
            }

            // On a network failure the empty layout is shown, and its button restarts loading from
            // scratch through onClick.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 显示图片
                emptyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 以before字段的时间戳加载老数据
     */
    @Override
    public void onLoadMore() {
        // An empty list has no oldest dateline to anchor on, so no request is made.
        if (adapter.isEmpty()) {
            LogUtil.i("执行了推送上拉加载为空");
        } else {
            LogUtil.i("执行了推送上拉加载有数据");
            // The last row is the oldest, since newer rows are always prepended; its dateline
            // becomes the "before" value.
            String time = adapter.getAllData().get(adapter.getAllData().size() - 1).getDateline();
            requestMessages(time, true, sign);
        }
    }

    /**
     * 以after字段的时间戳加载最新数据
     */
    @Override
    public void onRefresh() {
        //首次加载
        if (isFirstLoad) {
            requestMessages("", false, sign);
        } else {
            if (adapter.isEmpty()) {
                LogUtil.i("执行了推送下拉刷新为空");
                // With no rows there is no anchor time, so an empty "after" value is sent, as on the first load.
                requestMessages("", false, sign);
            } else {
                LogUtil.i("执行了推送下拉刷新有数据");
                // The first row is the newest, so its dateline becomes the "after" value.
                String time = adapter.getAllData().get(0).getDateline();
                requestMessages(time, false, sign);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PushMsgFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PushMsgFragment");
    }

}
