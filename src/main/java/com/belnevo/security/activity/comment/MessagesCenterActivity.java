/*
 * Shows the message center in one of two modes, chosen by whether an access token is stored. With
 * a token it hosts MsgFragment in the content frame. Without one it shows a pull-to-refresh list
 * of push messages, fetched from v1/msg/warn into MyCorpAdapter2. initViews builds the custom
 * action bar and the refresh layout, initData picks the mode, and initListeners wires the
 * toolbar's clear button and the empty-state retry button. The logged-out setup, pull-to-refresh
 * and the retry button all go through loadMessages. Its response either fills the list or, on a
 * network failure, swaps the list for the empty layout. Clearing unread posts to v1/msg/delete
 * and, on success, marks notices read both in CommentNoticeDao and in the comment fragment nested
 * inside MsgFragment.
 */
package com.belnevo.security.activity.comment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.adapter.MyCorpAdapter2;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.DataSignBean;
import com.belnevo.security.bean.PushBean;
import com.belnevo.security.dao.CommentNoticeDao;
import com.belnevo.security.fragment.comment.CommentMsgFragment;
import com.belnevo.security.fragment.comment.MsgFragment;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.view.AutoSwipeRefreshLayout;
import com.belnevo.security.view.DividerItemDecoration;

import java.util.List;

public class MessagesCenterActivity extends NewBaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    View toolbarView;//自定义标题栏
    /**
     * Holds the logged-out push-message view; initData shows it only when no access token is
     * stored, and hides contentFrame in that case.
     */
    RelativeLayout pushContainer;
    ImageButton cleanUnreadButton;

    /**
     * fragment容器
     */
    FrameLayout contentFrame;
    /**
     * 消息fragment
     */
    MsgFragment msgFragment;
    FragmentManager fragmentManager;
    AutoSwipeRefreshLayout refreshLayout;
    /**
     * Assigned in initData; both request methods read access_token, and loadMessages also reads
     * message_sign, from it, so they rely on initData having run.
     */
    SPUtil spUtil;

    private Button emptyButton;
    /**
     * Shown together with emptyButton when loadMessages fails, and hidden again by the next
     * response that parses.
     */
    private RelativeLayout emptyLayout;

    /**
     * Created only in the logged-out branch of initData; loadMessages fills or clears it.
     */
    private MyCorpAdapter2 adapter;

    private RecyclerView recyclerView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_msg_center);
        // Inflated with no parent, so the root's XML layout params are dropped; the
        // ActionBar.LayoutParams built below take their place when the view becomes the custom
        // view.
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_msg_center, null);
        cleanUnreadButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_clean_unread);

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        pushContainer = (RelativeLayout) findViewById(R.id.content_push);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);//可以根据需要设定margin的值
        // The default title is hidden so only the custom view shows, and the up arrow is turned
        // on; onOptionsItemSelected receives it as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back);
        getSupportActionBar().setCustomView(toolbarView, params);


        emptyLayout = (RelativeLayout) findViewById(R.id.ra_empty);
        emptyButton = (Button) findViewById(R.id.btnEmpty);

        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        // The spinner scales in while moving from 25 to 100 pixels below the top.
        refreshLayout.setProgressViewOffset(true,25,100);
        // 激活下拉刷新监听器
        refreshLayout.setOnRefreshListener(this);

        // Sets the colors used in the refresh animation
        refreshLayout.setColorSchemeResources(
                R.color.down_refresh_progress_1,
                R.color.down_refresh_progress_2,
                R.color.down_refresh_progress_3,
                R.color.down_refresh_progress_4);
        refreshLayout.setProgressBackgroundColor(android.R.color.white);
        // A pull must travel 200 pixels before onRefresh fires.
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.autoRefresh();

        recyclerView = (RecyclerView) findViewById(R.id.my_recyclerview);
        // Used only by clearUnread, to mark notices read after the server confirms.
        noticeDao = new CommentNoticeDao(context);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();
        msgFragment = new MsgFragment();
        fragmentManager = getSupportFragmentManager();
        // A non-empty stored access_token counts as logged in; a missing one reads as the ""
        // default and takes the else branch.
        if (!TextUtils.isEmpty(spUtil.getString("access_token", ""))) {
            // 登录了后
            pushContainer.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
            // clearUnread later reaches the comment list through this instance's child fragment
            // manager, so this must stay the fragment shown.
            showFragment(msgFragment);
        } else {
            // 未登录的提示界面
            pushContainer.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.GONE);
            // The list is set up before loadMessages so that its response has an adapter to fill.
            adapter = new MyCorpAdapter2(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
            recyclerView.setAdapter(adapter);

            loadMessages();
        }
    }


    /**
     * Replaces the content of content_frame only when the fragment is not yet attached; for an
     * attached fragment, it commits an empty transaction. Commit errors, IllegalStateException
     * included, are printed and swallowed.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        try {
            if (!fragment.isAdded()) {
                ft.replace(R.id.content_frame, fragment);//未添加时替换为这个fragment
            }
            ft.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CommentNoticeDao noticeDao;


    public void clearUnread() {
        // Only the access token is sent; local read state changes only after the server answers
        // with errno 0.
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token",spUtil.getString("access_token",""));
        sendRequest("v1/msg/delete", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                // A null body becomes placeholder text so the log line still prints; any text that
                // does not parse into BaseBean1 ends in the catch below.
                String json;
                if (bytes != null) {
                    json = new String(bytes);
                }  else {
                    json = " response is null";
                }
                LogUtil.i("清除通知接口返回数据为：" + json);
                try {
                    Gson gson = new Gson();
                    BaseBean1<Object> jsonBean = gson.fromJson(json, new TypeToken<BaseBean1<Object>>() {
                    }.getType());
                    // errno arrives as a string, so success is the text "0"; any other value shows
                    // the server's errmsg and leaves local read state untouched.
                    if (jsonBean.getErrno().equals("0")) {
                        ToastAlone.show(context, "清除成功");
                        // The DAO is updated before the fragment lookup, so it is marked read even
                        // if that lookup throws.
                        noticeDao.markAllRead();
                        List<Fragment> fragments = msgFragment.getChildFragmentManager().getFragments();
                        // MsgFragment's child fragment at index 0 is the CommentMsgFragment. A
                        // shorter list or another type throws, and the catch logs it as a parse
                        // error.
                        CommentMsgFragment commentMsgFragment = (CommentMsgFragment) fragments.get(0);
                        commentMsgFragment.markAllRead();
                    } else {
                        ToastAlone.show(context, jsonBean.getErrmsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("清除通知接口解析错误");
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                // A network or HTTP error only shows a toast; nothing is marked read.
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
            }
        });

    }

    @Override
    protected void initListeners() {
        cleanUnreadButton.setOnClickListener(this);
        emptyButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result code 4 before finishing, the same code as the up arrow, so the caller
        // sees one result for either exit; the key still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(4);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(4);
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button in the empty layout reloads the list.
            case R.id.btnEmpty:
                loadMessages();
                break;
            case R.id.toolbar_clean_unread:
                //清除未读数
                clearUnread();
                break;
        }
    }

    private void loadMessages() {
        CommonRequestParams params = new CommonRequestParams();
        // message_sign is sent as stored, or as an empty string when unset; nothing here writes it
        // back from the response.
        params.put("sign", spUtil.getString("message_sign",""));
        params.put("access_token", spUtil.getString("access_token",""));

        sendRequest("v1/msg/warn", params, new AsyncHttpResponseHandler() {

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                String json;
                if (bytes != null) {
                    json = new String(bytes);
                }  else {
                    json = " response is null";
                }
                LogUtil.i("Activity中消息中心首页推送消息列表接口数据为：" + json);
                try {
                    Gson gson = new Gson();
                    BaseBean1<DataSignBean<PushBean>> jsonBean = gson.fromJson(json, new TypeToken<BaseBean1<DataSignBean<PushBean>>>() {
                    }.getType());

                    // Any response that parses, even one with a nonzero errno, brings the list
                    // back in place of the empty layout, so success after a failure restores the
                    // list view.
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    if (jsonBean.getErrno().equals("0")) {
                        List<PushBean> rows = jsonBean.getData().getItems();
                        if (rows == null || rows.size() == 0) {
                            // An empty or missing item list clears the adapter. Otherwise the
                            // newest page (no sign is kept here) replaces the rows shown.
                            adapter.clear();
                        } else {
                            adapter.setItems(rows);
                        }
                    } else {
                        ToastAlone.show(context, jsonBean.getErrmsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("消息中心首页推送消息接口解析错误");
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request stops the spinner, hides the list and shows the empty layout,
                // whose button retries through onClick.
                refreshLayout.setRefreshing(false);
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stopping the spinner here ends the pull-to-refresh animation after success as
                // well as failure.
                refreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking starts here and is closed in onPause under the same page name; the
        // two calls must stay paired.
        MobclickAgent.onPageStart("MessagesCenterActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessagesCenterActivity");
        MobclickAgent.onPause(this);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads through the same path as the retry button.
        loadMessages();
    }
}
