/*
 * Shows a list of security news items that is read from a local database through InfoDao and kept
 * in step with the "v1/news/list" service. Pull to refresh asks for items after the newest cached
 * dateline and load-more asks for items before the earliest; new ids are inserted on a worker
 * thread inside one transaction, and that worker then sends a message to the handler, which
 * reloads rows from the database into the adapter. Each successful refresh also calls
 * "v1/news/comment", which rewrites comment counts and item details in the database and reloads
 * the list. Signatures returned by one call are stored in fields and sent with the next call of
 * the same kind.
 */
package com.belnevo.security.fragment.info;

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
import com.belnevo.security.adapter.SafeInfoAdapter;
import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CommentRefresh;
import com.belnevo.security.bean.DataItemNewsBean;
import com.belnevo.security.bean.DataSignBean;
import com.belnevo.security.bean.DataSignUpdateNewsBean;
import com.belnevo.security.bean.InfoBean;
import com.belnevo.security.dao.InfoDao;
import com.belnevo.security.fragment.HttpFragment;
import com.belnevo.security.util.CommonRequestParams;

import java.util.List;

public class SafeInfoFragment extends HttpFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerArrayAdapter.OnLoadMoreListener, SafeInfoAdapter.OnInfoClickListener, SafeInfoAdapter.OnInfoCardClickListener {

    private EasyRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private Button emptyButton;
    private SafeInfoAdapter adapter;

    /**
     * Kept as a string because it is sent as a request parameter; it is parsed to int when
     * building the LIMIT.
     */
    private static final String PAGE_SIZE = "10";
    /**
     * Range signature from the latest successful list response, sent with every following list
     * request in either direction.
     */
    private String sign = "";
    /**
     * Restored from the "Info_currentPage" preference and written back on each load-more response
     * that has items.
     */
    private int currentPage = 0;
    SPUtil spUtil;
    /**
     * True until the first refresh has put the cached rows into the adapter; the retry button sets
     * it again.
     */
    private boolean isFirstLoad = true;

    /**
     * Message codes the worker threads send to handler once their inserts are done; each selects
     * which query refills the adapter.
     */
    private static final int MSG_LOAD_MORE = 1;
    private static final int MSG_REFRESH = 2;

    InfoDao infoDao;
    /**
     * Newest and earliest cached datelines, used as the after and before bounds; each keeps its
     * last value when the database lookup comes back empty.
     */
    private String topTime = "";
    private String bottomTime = "";

    /**
     * Signatures from the comment endpoint, sent back on the next reloadComments call; they are
     * replaced only when that call succeeds.
     */
    private String newsSign = "";
    private String newsDataSign = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.safe_info_listview, container, false);
    }

    @Override
    protected void initViews() {
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.ra_empty);
        emptyButton = (Button) getView().findViewById(R.id.btnEmpty);
        recyclerView = (EasyRecyclerView) getView().findViewById(R.id.safe_info_recyclerView);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();  //初始化共享存储
        currentPage = spUtil.getInt("Info_currentPage", 0);  //初始化
        infoDao = new InfoDao(activity);
        adapter = new SafeInfoAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore);
        recyclerView.setRefreshing(true, true);
        adapter.setItemListener(this);
        adapter.setCardListener(this);

        // onRefresh needs spUtil, infoDao and adapter from the lines above; it shows the cached
        // rows at once and then starts the network request.
        onRefresh();

        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                View header = new View(activity);
                // A blank 13 px tall header that spaces the first card from the top; LayoutParams
                // sizes are in pixels, so this height does not scale with screen density.
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 13));
                return header;
            }

            @Override
            public void onBindView(View headerView) {

            }
        });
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
                // Retry from the empty screen: clears the adapter and resets isFirstLoad so
                // onRefresh fills it from the cache again before the new request goes out.
                emptyLayout.setVisibility(View.GONE);
                adapter.clear();
                isFirstLoad = true;
                onRefresh();
                break;
        }

    }

    /**
     * 加载 安全资讯 的内容列
     * @param time 上拉加载或下拉刷新的时间
     * @param before 是否是上拉加载请求
     * @param sign 范围验证签名，在新闻资讯的请求接口中获取
     */
    private void loadNews(final String time, final boolean before, String sign) {
        CommonRequestParams params = new CommonRequestParams();
        params.put("sign", sign);
        // before selects the direction: load-more passes the earliest cached dateline as "before",
        // refresh passes the newest as "after", and PAGE_SIZE caps the batch.
        if (before) {
            params.put("before", time);
        }
        else {
            params.put("after", time);
        }
        params.put("limit", PAGE_SIZE);
        request("v1/news/list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Undoes the GONE that onFailure sets when the cache is empty, so a retry shows
                // the list again.
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseContent;
                if (responseBody != null) {
                    // Decoded with the platform default charset.
                    responseContent = new String(responseBody);
                }
                else {
                    responseContent = " response is null";
                }
                LogUtil.i("安全资讯接口数据为：" + responseContent);

                try {

                    final BaseBean1<DataSignBean<InfoBean>> bean = new Gson().fromJson(responseContent,
                            new TypeToken<BaseBean1<DataSignBean<InfoBean>>>() {
                            }.getType());

                    emptyLayout.setVisibility(View.GONE);
                    // errno "0" means success; any other value shows errmsg as a toast and leaves
                    // the cache and sign unchanged.
                    if (bean.getErrno().equals("0")) {
                        final List<InfoBean> items = bean.getData().getItems();
                        // Stored before the direction branch so both refresh and load-more send
                        // the newest signature next time.
                        SafeInfoFragment.this.sign = bean.getData().getSign();
                        if (before) {
                            emptyLayout.setVisibility(View.GONE);
                            // A count of "0" means nothing older was returned, so the adapter
                            // switches its footer to the no-more view set in initData.
                            if (bean.getData().getCount().equals("0")) {
                                //没有数据更新
                                LogUtil.i("数据全部加载完毕，没有更多数据了…");
                                adapter.stopMore();
                            }
                            else {

                                // Counted before the insert and persisted so it survives restarts.
                                // The handler's OFFSET is the number of rows already shown.
                                currentPage++;
                                //保存
                                spUtil.putInt("Info_currentPage", currentPage);
                                // Inserts run off the main thread; only the handler message at the
                                // end leads to adapter changes, and those happen on the handler's
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long startTime = System.currentTimeMillis();

                                        infoDao.beginTransaction();
                                        for (InfoBean item : items) {
                                            InfoBean row = new InfoBean();
                                            // findId returns empty for an id not cached yet, so
                                            // only new ids are inserted and rows already present
                                            // are left as they are; a page of 10 with 3 known ids
                                            // inserts 7.
                                            if (TextUtils.isEmpty(infoDao.findId(item.getId()))) {
                                                row.setId(item.getId());
                                                row.setTitle(item.getTitle());
                                                row.setLink(item.getLink());
                                                row.setDateline(item.getDateline());
                                                row.setType(item.getType());
                                                row.setTypeId(item.getTypeId());
                                                row.setExcerpt(item.getExcerpt());
                                                row.setSource(item.getSource());
                                                row.setCommentNum(item.getCommentNum());
                                                row.setBigImg(item.getBigImg());
                                                row.setSmallImg(item.getSmallImg());
                                                LogUtil.i("资讯上拉加载执行了插入操作" + item.getTitle());
                                                infoDao.insert(row);
                                            }
                                        }
                                        // All inserts of the batch sit between begin and end and
                                        // are marked successful just before ending.
                                        infoDao.markTransactionSuccessful();
                                        infoDao.endTransaction();
                                        long endTime = System.currentTimeMillis();
                                        LogUtil.i("当前安全资讯插入方法执行时间为：" + (endTime - startTime));

                                        // Sent only after the transaction has ended, so the
                                        // handler's query sees the new rows.
                                        Message msg = handler.obtainMessage();
                                        msg.what = MSG_LOAD_MORE;
                                        handler.sendMessage(msg);
                                    }
                                }).start();
                            }

                        }
                        else {
                            emptyLayout.setVisibility(View.GONE);
                            // Runs on every successful refresh, even when no new items came back,
                            // so comment counts of cached items still get updated.
                            reloadComments();
                            // With no new items no worker runs and no MSG_REFRESH is sent; the
                            // adapter keeps what it already shows.
                            if (items == null || items.size() == 0) {
                                LogUtil.i("执行了下拉刷新无数据");
                            }
                            else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        infoDao.beginTransaction();
                                        LogUtil.i("执行了下拉刷新有数据");
                                        for (InfoBean item : items) {
                                            InfoBean row = new InfoBean();
                                            if (TextUtils.isEmpty(infoDao.findId(item.getId()))) {
                                                row.setId(item.getId());
                                                row.setTitle(item.getTitle());
                                                row.setLink(item.getLink());
                                                row.setDateline(item.getDateline());
                                                row.setType(item.getType());
                                                row.setTypeId(item.getTypeId());
                                                row.setExcerpt(item.getExcerpt());
                                                row.setSource(item.getSource());
                                                row.setCommentNum(item.getCommentNum());
                                                row.setBigImg(item.getBigImg());
                                                row.setSmallImg(item.getSmallImg());
                                                LogUtil.i("资讯下拉刷新执行了数据插入操作" + item.getTitle());
                                                infoDao.insert(row);
                                            }
                                        }
                                        infoDao.markTransactionSuccessful();
                                        infoDao.endTransaction();

                                        Message msg = handler.obtainMessage();
                                        msg.what = MSG_REFRESH;
                                        handler.sendMessage(msg);
                                    }
                                }).start();

                            }
                        }

                    }
                    else {
                        ToastAlone.show(activity, bean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("安全资讯接口解析错误");
                    // A parse error is treated like a network failure once the spinner is stopped.
                    recyclerView.setRefreshing(false, false);
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // With an empty cache the list is hidden and the empty layout with its retry
                // button is shown; with cached rows those stay visible and only an error toast
                // appears.
                if (infoDao.countWhere("") == 0) {
                    //如果没有数据则显示空页面
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else {
                    recyclerView.setRefreshing(false, false);
                    ToastAlone.show(activity, getString(R.string.cur_error_network));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 更新最新几条安全资讯的评论数
     * @param sign 范围验证签名，在新闻资讯的请求接口中获取
     * @param dataSign 资讯更新判断签名，在新闻资讯的请求接口中获取
     */
    public void updateNewsComments(String sign, String dataSign) {

        CommonRequestParams params = new CommonRequestParams();
        params.put("sign", sign);
        // Both signatures come from the previous successful comment call and are supplied by
        // reloadComments.
        params.put("dataSign", dataSign);
        request("v1/news/comment", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseContent;
                if (responseBody != null) {
                    responseContent = new String(responseBody);
                }
                else {
                    responseContent = " response is null";
                }
                LogUtil.i("新闻资讯更新评论接口数据为：" + responseContent);

                try {
                    final BaseBean1<DataSignUpdateNewsBean<CommentRefresh>> bean = new Gson().fromJson(responseContent,
                            new TypeToken<BaseBean1<DataSignUpdateNewsBean<CommentRefresh>>>() {
                            }.getType());

                    if (bean.getErrno().equals("0")) {
                        final List<CommentRefresh> items = bean.getData().getItems();
                        final List<DataItemNewsBean> dataItems = bean.getData().getDataItems();
                        // The new signatures are stored before the updates, so they are kept even
                        // if a null items or dataItems list throws in the loops below and lands in
                        // the catch, which only logs.
                        SafeInfoFragment.this.newsSign = bean.getData().getSign();
                        SafeInfoFragment.this.newsDataSign = bean.getData().getDataSign();
                        for (CommentRefresh commentBean : items) {
                            infoDao.updateCommentNum(commentBean.getId(), commentBean.getCommentNum());
                        }
                        for (DataItemNewsBean dataBean : dataItems) {
                            LogUtil.i("安全资讯打印当前更新数据DataItemBean的Title为：" + dataBean.getTitle());
                            // Overwrites the stored details of each listed id, which the insert
                            // loops skip for ids already cached.
                            infoDao.updateDetails(dataBean.getId(), dataBean.getTypeId(), dataBean.getDateline(), dataBean.getTitle(), dataBean.getType(), dataBean.getLink(), dataBean.getSource(), dataBean.getExcerpt(), dataBean.getBigImg(), dataBean.getSmallImg());
                        }
                        // Reloads every cached row, newest first, replacing the adapter content
                        // including rows appended by load-more.
                        adapter.setData(infoDao.findWhere("ORDER by dateline DESC"));
                    }
                    else {
                        ToastAlone.show(activity, bean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("新闻资讯更新评论接口解析错误");
                }
            }

            // Failures are ignored: signatures and cache stay as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SafeInfoFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch has no cases, so every result goes straight to the superclass.
        switch (requestCode) {

        }//switch结束

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void reloadComments(){
        // Sends whatever signatures the last successful comment call returned.
        updateNewsComments(newsSign, newsDataSign);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SafeInfoFragment");
    }

    @Override
    public void onCardClick(InfoBean dataBean) {
        // Started through the host activity with request code 4, so the result is delivered to the
        // activity's onActivityResult rather than to this fragment's.
        this.getActivity().startActivityForResult(
                new Intent(activity, HtmlConeActivity.class)
                        .putExtra("type", dataBean.getType())
                        .putExtra("pTitle", dataBean.getTitle())
                        .putExtra("pUrl", dataBean.getLink())
                        .putExtra("pSource", dataBean.getSource())
                        .putExtra("pFtype", "2")
                        .putExtra("typeId", dataBean.getTypeId())
                        .putExtra("curCommentNum", dataBean.getCommentNum())
                        .putExtra("pContent", dataBean.getExcerpt()),
                4);
    }

    @Override
    public void onLoadMore() {
        //这个是加载更多的操作
        LogUtil.i("执行了安全资讯上拉加载有数据");
        // The bottom bound is the earliest cached dateline; the previous value is kept if the
        // cache returns none.
        if (!TextUtils.isEmpty(infoDao.findEarliestDateline())) {
            bottomTime = infoDao.findEarliestDateline();
        }
        LogUtil.i("当前的底部时间戳为：" + bottomTime);
        loadNews(bottomTime, true, sign);
    }

    @Override
    public void onRefresh() {
        LogUtil.i("当前本地缓存文件缓存的APP安装首次打开记录为：" + spUtil.getBoolean("First_APP_Open", true));
        // On the first launch after install the flag is cleared and an extra list request with an
        // empty time goes out; the method then carries on, so that launch sends two list requests.
        if (spUtil.getBoolean("First_APP_Open", true)) {
            LogUtil.i("执行了APP安装首次打开");
            spUtil.putBoolean("First_APP_Open", false);
            //如果是APP第一次安装则执行从网络拉取数据
            loadNews("", false, sign);
        }
        // Cached rows are shown once, before any response arrives, so the list has content while
        // the request runs.
        if (isFirstLoad) {
            isFirstLoad = false;
            //如果执行了下拉刷新则将本地数据先显示出来,这样用户体验更好
            adapter.setData(infoDao.findWhere("ORDER by dateline DESC"));
        }

        // The top bound is the newest cached dateline, so only items after it are requested.
        if (!TextUtils.isEmpty(infoDao.findLatestDateline())) {
            topTime = infoDao.findLatestDateline();
        }
        LogUtil.i("当前的顶部时间戳为：" + topTime);
        loadNews(topTime, false, sign);
    }

    @Override
    public void onItemClick(InfoBean dataBean) {
        // Uses the same request code 4 through the host activity, so this result also goes to the
        // activity.
        this.getActivity().startActivityForResult(
                new Intent(activity, CommentListActivity.class)
                        .putExtra("type", dataBean.getType())
                        .putExtra("typeId", dataBean.getTypeId()),
                4);
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * fragment; the worker threads send messages here so that adapter changes happen on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_MORE:
                    LogUtil.i("资讯打印当前内部上拉加载分页语句" + "ORDER BY dateline DESC LIMIT "+Integer.parseInt(PAGE_SIZE)+" OFFSET " + adapter.getCount());
                    // Appends one page of cached rows, newest first, after the rows already shown.
                    // With 20 rows shown and PAGE_SIZE "10", the query is LIMIT 10 OFFSET 20.
                    adapter.addAll(infoDao.findWhere("ORDER BY dateline DESC LIMIT "+Integer.parseInt(PAGE_SIZE)+" OFFSET " + adapter.getCount()));
                    break;
                case MSG_REFRESH:
                    // Replaces the list with all cached rows, newest first, so new items from a
                    // refresh appear at the top.
                    adapter.setData(infoDao.findWhere("ORDER by dateline DESC"));
                    break;
                default:
                    break;
            }
        }

    };
}
