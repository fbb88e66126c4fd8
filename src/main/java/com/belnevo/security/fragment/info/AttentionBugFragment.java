/*
 * Shows the signed-in user's followed items as a list under a status header card, with a local
 * table as the only source the list reads from. onRefresh asks "v1/follow/list" for items newer
 * than the latest stored dateline, and onLoadMore asks for items older than the earliest one. Each
 * response is inserted into AttentionDao on a worker thread, and the handler then reloads or
 * appends adapter rows from the table. The header card is filled by loadWeather, which for some
 * levels chains loadTodayWarning and loadMyCorpWarning. Shared state runs through the fields: the
 * sign strings are echoed back on later requests, the page counter is kept in SPUtil, and an empty
 * "access_token" there switches the whole screen into its logged-out form.
 */
package com.belnevo.security.fragment.info;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.activity.login.RegisterActivity;
import com.belnevo.security.activity.login.RegisterAddMyManufacturerActivity;
import com.belnevo.security.activity.mine.MyCorpBugActivity;
import com.belnevo.security.adapter.AttentionBugAdapter;
import com.belnevo.security.bean.AlertBean;
import com.belnevo.security.bean.AttentionBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CommentRefresh;
import com.belnevo.security.bean.DataItemAttentionBean;
import com.belnevo.security.bean.DataSignBean;
import com.belnevo.security.bean.DataSignUpdateAttentionBean;
import com.belnevo.security.bean.DateDataBean;
import com.belnevo.security.bean.WeatherBean;
import com.belnevo.security.dao.AttentionDao;
import com.belnevo.security.dao.CommentNoticeDao;
import com.belnevo.security.dao.MessageDao;
import com.belnevo.security.fragment.HttpFragment;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.DateUtil;

import java.util.List;

/**
 * The fragment serves as the list's pull-to-refresh listener, its load-more listener and the
 * adapter's item click and long-click listener, so every user action on the list comes back into
 * this class.
 */
@SuppressLint("ResourceAsColor")
public class AttentionBugFragment extends HttpFragment implements SwipeRefreshLayout.OnRefreshListener,RecyclerArrayAdapter.OnLoadMoreListener,AttentionBugAdapter.AttentionClickListener,AttentionBugAdapter.AttentionLongClickListener {

    /**
     * Kept as a string because it is sent as a request parameter. It is parsed to an int for the
     * LIMIT of the local paging.
     */
    private static final String PAGE_SIZE = "10";
    /**
     * Assigned in initData and read everywhere after that; an empty "access_token" string here is
     * what each method treats as logged out.
     */
    SPUtil prefs;
    /**
     * Table that the adapter is always filled from; network items reach the screen only after
     * being inserted here.
     */
    AttentionDao attentionDao;
    private EasyRecyclerView recyclerView;
    private AttentionBugAdapter attentionAdapter;
    private RelativeLayout emptyLayout;
    private Button emptyButton;
    /**
     * Sign returned by the last list response, sent back with the next list request; it is reset
     * to "" before a login and on logout, and reloadOnLogin sends "" directly.
     */
    private String listSign = "";
    /**
     * Sign pair from the last comment-sync response, passed back by refreshComments; both start
     * empty, so the first sync sends empty signs.
     */
    private String commentSign = "";
    private String commentDataSign = "";
    /**
     * When true, the next onRefresh first fills the adapter from the table, so cached rows show
     * before the network answers; it is set back to true by the retry button.
     */
    private boolean firstLoad = true;
    /**
     * Newest stored dateline, sent as "after" on refresh; it keeps its previous value (initially
     * "") when the table is empty.
     */
    private String topDateline = "";
    /**
     * Oldest stored dateline, sent as "before" on load-more; like topDateline, it is only updated
     * when the table returns a value.
     */
    private String bottomDateline = "";
    /**
     * Number of load-more pages already stored locally.
     */
    private int currentPage = 0;
    /**
     * Message codes for the handler, sent by the insert threads once their transaction has ended.
     */
    private static final int MSG_LOAD_MORE = 1;
    private static final int MSG_REFRESH_EMPTY = 2;
    private View headerView;
    /**
     * Title and link of the first today's-warning item, set by loadTodayWarning and opened by the
     * header's warning text; they stay "" until that request succeeds.
     */
    private String warnTitle = "";
    private String warnLink = "";
    /**
     * Same pair for the first item of the "v1/bugs/list" response, set by loadMyCorpWarning.
     */
    private String corpTitle = "";
    private String corpLink = "";
    private RelativeLayout noCardLayout;
    /**
     * Chooses where the header's login button goes: false opens LoginActivity, and true, set when
     * the table is found empty after a refresh, opens RegisterAddMyManufacturerActivity.
     */
    boolean needAddManufacturer = false;
    private Button expandButton;
    private Button collapseButton;
    private RelativeLayout weatherDetailLayout;
    private TextView weatherDateText;
    private TextView weatherText;
    private ImageView weatherImage;
    private TextView weatherTitleText;
    private TextView weatherLevelText;
    private TextView warningNumText;
    private TextView corpNumText;
    private ImageView weatherLevelImage;
    private View weatherLine;
    private TextView safeWarningText;
    private View middleLine;
    private TextView noSafeText;
    private RelativeLayout warningLayout;
    private RelativeLayout corpLayout;

    private TextView safeCorpText;
    private TextView safeCorpCheckText;

    /**
     * Type ids that go with warnLink and corpLink, passed as "typeId" to the detail screen.
     */
    private String warnTypeId = "";
    private String corpTypeId = "";
    private TextView emptyTitleText;
    private TextView emptyDescText;
    private TextView registerText;
    private Button loginButton;
    private ImageView emptyImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.attention_bug_listview, container, false);
    }

    @Override
    protected void initViews() {
        // Only the list, the error layout and its retry button are looked up here; the header
        // views are created later, when the adapter builds its header.
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.ra_empty);
        emptyButton = (Button) getView().findViewById(R.id.btnEmpty);
        recyclerView = (EasyRecyclerView) getView().findViewById(R.id.attention_bug_recyclerView);
    }

    /**
     * Builds the header card each time the adapter asks for it, caching its child views in fields
     * that loadWeather, the warning loaders, the handler and reloadOnLogin later update. It reads
     * prefs, so it must run after initData has assigned it.
     */
    private View createHeaderView(ViewGroup parent) {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.item_weather_header, parent, false);
        noCardLayout = (RelativeLayout) headerView.findViewById(R.id.ra_weather_not_card);
        expandButton = (Button) headerView.findViewById(R.id.info_re_btn_down);
        // Alpha 0 hides the button backgrounds while leaving the buttons clickable.
        expandButton.getBackground().setAlpha(0);
        collapseButton = (Button) headerView.findViewById(R.id.info_re_close_card);
        collapseButton.getBackground().setAlpha(0);
        weatherDetailLayout = (RelativeLayout) headerView.findViewById(R.id.re_weather_down);
        weatherDateText = (TextView)headerView.findViewById(R.id.info_tv_weather_date);
        weatherDateText.setText(DateUtil.getChineseDate());
        weatherText = (TextView)headerView.findViewById(R.id.info_tv_weather);
        weatherImage = (ImageView)headerView.findViewById(R.id.info_img_weather);
        safeCorpCheckText = (TextView)headerView.findViewById(R.id.info_tv_safe_corp_chakan);
        weatherTitleText = (TextView)headerView.findViewById(R.id.info_tv_weather_title);
        weatherLevelText = (TextView)headerView.findViewById(R.id.info_tv_weather_level);
        warningNumText = (TextView)headerView.findViewById(R.id.info_tv_weather_warning_num);
        corpNumText = (TextView)headerView.findViewById(R.id.info_tv_weather_corp_num);
        weatherLevelImage = (ImageView)headerView.findViewById(R.id.info_img_weather_level);
        weatherLine = headerView.findViewById(R.id.info_weather_line);
        safeWarningText = (TextView)headerView.findViewById(R.id.info_tv_safe_warning);
        noSafeText = (TextView)headerView.findViewById(R.id.tv_weather_no_safe);
        middleLine = headerView.findViewById(R.id.line_weather_middle);
        warningLayout = (RelativeLayout)headerView.findViewById(R.id.re_weather_down_warning);
        corpLayout = (RelativeLayout)headerView.findViewById(R.id.re_weather_down_corp);
        safeCorpText = (TextView)headerView.findViewById(R.id.info_tv_safe_corp);
        emptyTitleText = (TextView)headerView.findViewById(R.id.tv_weather_not_up);
        emptyDescText = (TextView)headerView.findViewById(R.id.tv_weather_not_down);
        registerText = (TextView)headerView.findViewById(R.id.tv_weather_rigester);
        loginButton = (Button)headerView.findViewById(R.id.now_login);
        emptyImage = (ImageView)headerView.findViewById(R.id.img_weather_null_logo);
        // With no token, the empty card is switched to its login prompt: a register link and a
        // login button that leads to LoginActivity, because needAddManufacturer is false.
        if(TextUtils.isEmpty(prefs.getString("access_token", ""))) {
            noCardLayout.setVisibility(View.VISIBLE);
            emptyTitleText.setText(getString(R.string.attention_null_card_3));
            emptyDescText.setText(getString(R.string.attention_null_card_4));
            registerText.setVisibility(View.VISIBLE);
            loginButton.setText(getString(R.string.now_login));
            needAddManufacturer = false;
            emptyImage.setBackgroundResource(R.mipmap.timeline_blank_sf);
        }
        // Expand and collapse swap visibility between the expand button and the detail area, so
        // only one of the two is visible at a time.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandButton.setVisibility(View.GONE);
                weatherDetailLayout.setVisibility(View.VISIBLE);
            }
        });
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weatherDetailLayout.setVisibility(View.GONE);
                expandButton.setVisibility(View.VISIBLE);
            }
        });
        // The title, link and type id sent are whatever the last warning request stored; before
        // that request succeeds, they are empty strings.
        safeWarningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, HtmlConeActivity.class).putExtra("type","1").putExtra("pTitle",warnTitle).putExtra("pUrl",warnLink).putExtra("pContent"," ").putExtra("typeId", warnTypeId).putExtra("pFtype", "1"));

            }
        });
        safeCorpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, HtmlConeActivity.class).putExtra("type","1").putExtra("pTitle",corpTitle).putExtra("pUrl",corpLink).putExtra("pContent"," ").putExtra("typeId", corpTypeId).putExtra("pFtype", "1"));
            }
        });
        safeCorpCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MyCorpBugActivity.class));
            }
        });
        // Both targets use request code 4, the code that onActivityResult answers by refreshing;
        // clearing listSign first makes the next list request after login start without a previous
        // sign.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needAddManufacturer) {
                    getActivity().startActivityForResult(new Intent(activity, RegisterAddMyManufacturerActivity.class).putExtra("enterFlag", true), 4);
                } else {
                    listSign = "";
                    getActivity().startActivityForResult(new Intent(activity, LoginActivity.class), 4);
                }
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(activity, RegisterActivity.class), 4);
            }
        });

        return headerView;
    }

    @Override
    protected void initData() {
        // The order matters: prefs and the DAO must exist before the adapter header or onRefresh
        // can run, since both read them.
        prefs = SPUtil.getInstance();
        // Restores the load-more page count saved by loadAttentionList, so it continues across
        // restarts.
        currentPage = prefs.getInt("Attention_currentPage",0);
        attentionDao = new AttentionDao(activity);
        attentionAdapter = new AttentionBugAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(attentionAdapter);
        // Load-more and no-more footers are attached only for a logged-in user; reloadOnLogin adds
        // or removes them when the login state changes.
        if (!TextUtils.isEmpty(prefs.getString("access_token", ""))) {
            attentionAdapter.setMore(R.layout.view_more, this);
            attentionAdapter.setNoMore(R.layout.view_nomore);
        }
        // Shows the refresh indicator right away; the list request started by onRefresh below is
        // what ends it.
        recyclerView.setRefreshing(true, true);
        attentionAdapter.setOnAttentionClickListener(this);
        attentionAdapter.setOnAttentionLongClickListener(this);
        //添加头部
        attentionAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                // The header is created through this callback, so createHeaderView runs when the
                // adapter first needs the header view and not at this point.
                return createHeaderView(parent);
            }

            @Override
            public void onBindView(View headerView) {

            }
        });
        // Starts the first load: cached rows go to the adapter at once, and a network refresh
        // follows.
        onRefresh();
    }

    @Override
    protected void initListeners() {
        // The retry button inside the error layout and pull-to-refresh both end in onRefresh.
        emptyButton.setOnClickListener(this);
        recyclerView.setRefreshListener(this);
    }



    @Override
    public void onClick(View v) {
        // Only the retry button is handled: it sets firstLoad so cached rows are shown again,
        // swaps the error layout back to the list and refreshes.
        switch (v.getId()){
            case R.id.btnEmpty:
                firstLoad = true;
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                onRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches one page of followed items relative to a dateline and stores the new ones in the
     * table. With before true this is load-more: items older than date, with the page counter
     * advanced. Otherwise it is a refresh: items newer than date, followed by a comment sync. The
     * sign is the value echoed from the previous response.
     */
    private void loadAttentionList(final String date,final boolean before,String sign,String size) {
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token", ""));
        params.put("sign", sign);
        // Only one of the two keys is sent, so the server sees either a lower or an upper bound,
        // never both.
        if(before) {
            params.put("before", date);
        }else {
            params.put("after", date);
        }
        // Always PAGE_SIZE, whatever is passed in. The handler's LIMIT uses the same
        // constant, so the server page size and the local paging stay equal.
        params.put("limit", PAGE_SIZE);
        // The token is written as *** rather than its value, while the date, size and sign are
        // logged as sent.
        LogUtil.i("关注漏洞接口请求参数为：AccessToken *** listDate为：" + date + " Size为：" + PAGE_SIZE + "sign为: " +sign);
        request("v1/follow/list", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // A null body becomes a non-JSON string, so parsing throws and the catch at the
                // end logs the error.
                String responseContent = responseBody != null ? new String(responseBody) : " response is null";
                LogUtil.i("关注漏洞接口数据为：" + responseContent);
                try {
                    Gson gson = new Gson();
                    BaseBean1<DataSignBean<AttentionBean>> base = gson.fromJson(responseContent, new TypeToken<BaseBean1<DataSignBean<AttentionBean>>>() {
                    }.getType());
                    emptyLayout.setVisibility(View.GONE);
                    // Only errno "0" is processed; any other value just stops the refresh
                    // indicator.
                    if (base.getErrno().equals("0")) {
                        final List<AttentionBean> items = base.getData().getItems();
                        // Saved before the branch so that refresh and load-more both pass the
                        // newest sign to the next request.
                        listSign = base.getData().getSign();
                        if(before) {
                            emptyLayout.setVisibility(View.GONE);
                            // A count of "0" on load-more means nothing older remains, and
                            // stopMore switches the footer to its no-more view without touching
                            // the table.
                            if(base.getData().getCount().equals("0")) {
                                LogUtil.i("数据全部加载完毕，没有更多数据了…");
                                attentionAdapter.stopMore();
                            }else {
                                currentPage = currentPage + 1;
                                // This is saved under "Attention_currentPage" and read back in
                                // initData, so the count continues across restarts. Logging out
                                // resets it to 0 in updateAttentionComments.
                                prefs.putInt("Attention_currentPage",currentPage);
                                // Inserts run off the calling thread in one transaction; the
                                // adapter is then updated through the handler instead of from this
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 批量插入本地尚未保存的条目
                                        attentionDao.beginTransaction();
                                        for (AttentionBean attentionItemBean : items) {
                                            AttentionBean attentionBean = new AttentionBean();
                                            // An id already in the table is skipped, so the same
                                            // item returned by refresh and load-more, or twice
                                            // across pages, is stored only once.
                                            if (TextUtils.isEmpty(attentionDao.findId(attentionItemBean.getId()))) {
                                                attentionBean.setId(attentionItemBean.getId());
                                                attentionBean.setTitle(attentionItemBean.getTitle());
                                                attentionBean.setLink(attentionItemBean.getLink());
                                                attentionBean.setDateline(attentionItemBean.getDateline());
                                                attentionBean.setType(attentionItemBean.getType());
                                                attentionBean.setTypeId(attentionItemBean.getTypeId());
                                                attentionBean.setExcerpt(attentionItemBean.getExcerpt());
                                                attentionBean.setSource(attentionItemBean.getSource());
                                                attentionBean.setLabel(attentionItemBean.getLabel());
                                                attentionBean.setCommentNum(attentionItemBean.getCommentNum());
                                                attentionBean.setCorpId(attentionItemBean.getCorpId());
                                                LogUtil.i("关注上拉加载执行了插入操作"+attentionItemBean.getTitle());
                                                attentionDao.insert(attentionBean);
                                            }
                                        }
                                        attentionDao.markTransactionSuccessful();
                                        attentionDao.endTransaction();
                                        // MSG_LOAD_MORE appends the next PAGE_SIZE rows counted
                                        // from the adapter's current size, which now includes the
                                        // rows just inserted.
                                        Message msg = handler.obtainMessage();
                                        msg.what = MSG_LOAD_MORE;
                                        handler.sendMessage(msg);
                                    }
                                }).start();
                            }
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            // Every successful refresh also syncs comment counts and details for
                            // rows already stored, whether or not new items arrived.
                            refreshComments();
                            // A null or empty list skips the insert thread.
                            if (items != null && items.size() != 0) {
                                // Once the rows are committed, the handler reloads the adapter
                                // from the table (MSG_REFRESH_EMPTY).
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        attentionDao.beginTransaction();
                                        for (AttentionBean attentionItemBean : items) {
                                            AttentionBean attentionBean = new AttentionBean();
                                            if (TextUtils.isEmpty(attentionDao.findId(attentionItemBean.getId()))) {
                                                attentionBean.setId(attentionItemBean.getId());
                                                attentionBean.setTitle(attentionItemBean.getTitle());
                                                attentionBean.setLink(attentionItemBean.getLink());
                                                attentionBean.setDateline(attentionItemBean.getDateline());
                                                attentionBean.setType(attentionItemBean.getType());
                                                attentionBean.setTypeId(attentionItemBean.getTypeId());
                                                attentionBean.setExcerpt(attentionItemBean.getExcerpt());
                                                attentionBean.setSource(attentionItemBean.getSource());
                                                attentionBean.setCommentNum(attentionItemBean.getCommentNum());
                                                attentionBean.setLabel(attentionItemBean.getLabel());
                                                attentionBean.setCorpId(attentionItemBean.getCorpId());
                                                LogUtil.i("关注下拉刷新执行了数据插入操作"+attentionItemBean.getTitle());
                                                attentionDao.insert(attentionBean);
                                            }
                                        }
                                        attentionDao.markTransactionSuccessful();
                                        attentionDao.endTransaction();
                                        handler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                                    }
                                }).start();
                            } else {
                                // With nothing new, the adapter is rebuilt from the table on this
                                // thread, and the message below then checks whether the table is
                                // empty.
                                attentionAdapter.clear();
                                attentionAdapter.setData(attentionDao.findWhere("ORDER by dateline DESC"));
                                handler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                            }
                        }
                    } else {
                        // A non-zero errno leaves the table and adapter as they were and only
                        // stops the indicator.
                        recyclerView.setRefreshing(false, false);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.i("关注漏洞接口解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // On a network failure the full-screen error layout appears only when the table is
                // empty; otherwise cached rows stay visible and a toast is shown.
                if(attentionDao.countWhere("") == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setRefreshing(false, false);
                    ToastAlone.show(activity,getString(R.string.cur_error_network));
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * Fills the header card from the weather response and stores the weather text in prefs under
     * "weather". Levels "1" to "4" each pick images, colours and title text; any other level
     * leaves everything but the weather text unchanged.
     */
    public void loadWeather() {
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token", ""));
        request("v1/weather/list", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String responseContent = responseBody != null ? new String(responseBody) : " response is null";
                LogUtil.i("气象台卡片气象接口数据为：" + responseContent);
                try {
                    Gson gson = new Gson();
                    BaseBean1<WeatherBean> base = gson.fromJson(responseContent, new TypeToken<BaseBean1<WeatherBean>>() {
                    }.getType());
                    if (base.getErrno().equals("0")) {
                        weatherText.setText(base.getData().getWeather());
                        prefs.putString("weather", base.getData().getWeather());
                        // Level "1": detail layouts hidden, both counts set to "0" and the
                        // no-issue text shown; this is the same layout as level "2" but with the
                        // sun images and colours.
                        if (base.getData().getLevel().equals("1")) {
                            noSafeText.setVisibility(View.VISIBLE);
                            middleLine.setVisibility(View.VISIBLE);
                            warningLayout.setVisibility(View.GONE);
                            corpLayout.setVisibility(View.GONE);
                            weatherImage.setBackgroundResource(R.mipmap.weather_sun);
                            weatherTitleText.setText("当前您的安全状况良好，但也不可掉以轻心哦。");
                            weatherLevelText.setTextColor(getResources().getColor(R.color.weather_text_sun));
                            warningNumText.setTextColor(getResources().getColor(R.color.weather_text_warning));
                            corpNumText.setTextColor(getResources().getColor(R.color.weather_text_warning));
                            warningNumText.setText("0");
                            corpNumText.setText("0");
                            weatherLevelImage.setBackgroundResource(R.mipmap.weather_high);
                            weatherLine.setBackgroundResource(R.color.weather_text_sun);
                        } else if (base.getData().getLevel().equals("2")) {
                            noSafeText.setVisibility(View.VISIBLE);
                            middleLine.setVisibility(View.VISIBLE);
                            warningLayout.setVisibility(View.GONE);
                            corpLayout.setVisibility(View.GONE);
                            warningNumText.setTextColor(getResources().getColor(R.color.weather_text_warning));
                            corpNumText.setTextColor(getResources().getColor(R.color.weather_text_warning));
                            warningNumText.setText("0");
                            corpNumText.setText("0");
                            weatherImage.setBackgroundResource(R.mipmap.weather_cloudy);
                            weatherLevelImage.setBackgroundResource(R.mipmap.weather_mid);
                            weatherTitleText.setText("当前暂无漏洞和预警，但安全永远没有满分。");
                            weatherLevelText.setTextColor(getResources().getColor(R.color.weather_text_cloud));
                            weatherLine.setBackgroundResource(R.color.weather_text_cloud);
                        } else if (base.getData().getLevel().equals("3")) {
                            noSafeText.setVisibility(View.GONE);
                            middleLine.setVisibility(View.VISIBLE);
                            weatherImage.setBackgroundResource(R.mipmap.weather_showering);
                            weatherLevelImage.setBackgroundResource(R.mipmap.weather_low);
                            weatherTitleText.setText("安全预警来了，请及时排查您的业务是否受到影响。");
                            weatherLevelText.setTextColor(getResources().getColor(R.color.weather_text_rain));
                            weatherLine.setBackgroundResource(R.color.weather_text_rain);
                            loadTodayWarning(true);
                            loadMyCorpWarning(true);
                        } else if (base.getData().getLevel().equals("4")) {
                            noSafeText.setVisibility(View.GONE);
                            middleLine.setVisibility(View.VISIBLE);
                            warningLayout.setVisibility(View.VISIBLE);
                            corpLayout.setVisibility(View.VISIBLE);
                            weatherImage.setBackgroundResource(R.mipmap.weather_thunder);
                            weatherLevelImage.setBackgroundResource(R.mipmap.weather_lowest);
                            weatherTitleText.setText("您的厂商正面临极高安全风险，请立即处理、修复漏洞。");
                            weatherLevelText.setTextColor(getResources().getColor(R.color.weather_text_thunder));
                            warningNumText.setTextColor(getResources().getColor(R.color.weather_text_thunder));
                            corpNumText.setTextColor(getResources().getColor(R.color.weather_text_thunder));
                            weatherLine.setBackgroundResource(R.color.weather_text_thunder);
                            loadTodayWarning(false);
                            loadMyCorpWarning(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("气象台卡片气象接口解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Loads today's warnings for the header card. With showCard true, the warning layout and count
     * colour follow whether the count is "0"; with false, visibility is left as the caller set it.
     * In both cases the count and the first item's title, link and type id are copied.
     */
    public void loadTodayWarning(final boolean showCard) {
        CommonRequestParams params = new CommonRequestParams();
        request("v1/warn/today", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String responseContent = responseBody != null ? new String(responseBody) : " response is null";
                LogUtil.i("气象台卡片安全预警接口数据为：" + responseContent);
                try {
                    Gson gson = new Gson();
                    BaseBean1<DateDataBean<AlertBean>> base = gson.fromJson(responseContent, new TypeToken<BaseBean1<DateDataBean<AlertBean>>>() {
                    }.getType());
                    if (base.getErrno().equals("0")) {
                        if(showCard) {
                            if(base.getData().getCount().equals("0")) {
                                warningLayout.setVisibility(View.GONE);
                                warningNumText.setTextColor(getResources().getColor(R.color.weather_text_warning));
                            }else {
                                warningLayout.setVisibility(View.VISIBLE);
                                warningNumText.setTextColor(getResources().getColor(R.color.weather_text_rain));
                            }
                        }
                        // The count is shown as the server's string, with no numeric parsing.
                        warningNumText.setText(base.getData().getCount());
                        // When the item list is empty, get(0) throws and the catch logs it, so the
                        // count set above stays but the title, link and type id keep their
                        // previous values.
                        warnTitle = base.getData().getItems().get(0).getTitle();
                        safeWarningText.setText(base.getData().getItems().get(0).getTitle());
                        warnLink = base.getData().getItems().get(0).getLink();
                        warnTypeId = base.getData().getItems().get(0).getTypeId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("气象台卡片安全预警接口解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Same flow as loadTodayWarning, but against "v1/bugs/list" with the access token, filling the
     * corp layout, corpNumText and the corp title, link and type id.
     */
    public void loadMyCorpWarning(final boolean showCard) {
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token", ""));
        request("v1/bugs/list", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String responseContent = responseBody != null ? new String(responseBody) : " response is null";
                LogUtil.i("气象台卡片我的厂商漏洞预警接口数据为：" + responseContent);
                try {
                    Gson gson = new Gson();
                    BaseBean1<DataSignBean<AlertBean>> base = gson.fromJson(responseContent, new TypeToken<BaseBean1<DataSignBean<AlertBean>>>() {
                    }.getType());
                    if (base.getErrno().equals("0")) {
                        if(showCard) {
                            if(base.getData().getCount().equals("0")) {
                                corpLayout.setVisibility(View.GONE);
                                corpNumText.setTextColor(getResources().getColor(R.color.weather_text_warning));
                            }else {
                                corpLayout.setVisibility(View.VISIBLE);
                                corpNumText.setTextColor(getResources().getColor(R.color.weather_text_rain));
                            }
                        }
                        corpNumText.setText(base.getData().getCount());
                        // As with the warning card, an empty item list throws here and is caught,
                        // so the count is updated while the corp title and link keep their earlier
                        // values.
                        corpTitle = base.getData().getItems().get(0).getTitle();
                        safeCorpText.setText(base.getData().getItems().get(0).getTitle());
                        corpLink = base.getData().getItems().get(0).getLink();
                        corpTypeId = base.getData().getItems().get(0).getTypeId();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("气象台卡片我的厂商漏洞预警接口解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Resets the header card to its no-issue state with zero counts; reloadOnLogin uses it on
     * logout, so no figures from the previous account stay on screen.
     */
    public void showNoBugCard() {
        noSafeText.setVisibility(View.VISIBLE);
        middleLine.setVisibility(View.VISIBLE);
        warningLayout.setVisibility(View.GONE);
        corpLayout.setVisibility(View.GONE);
        warningNumText.setTextColor(getResources().getColor(R.color.weather_text_warning));
        corpNumText.setTextColor(getResources().getColor(R.color.weather_text_warning));
        warningNumText.setText("0");
        corpNumText.setText("0");
        weatherImage.setBackgroundResource(R.mipmap.weather_cloudy);
        weatherLevelImage.setBackgroundResource(R.mipmap.weather_mid);
        weatherTitleText.setText("当前暂无漏洞和预警，但安全永远没有满分。");
        weatherLevelText.setTextColor(getResources().getColor(R.color.weather_text_cloud));
        weatherLine.setBackgroundResource(R.color.weather_text_cloud);
        corpLayout.setVisibility(View.GONE);
        safeCorpText.setText("暂未收到漏洞预警和厂商漏洞");
    }

    // 同步已关注条目的评论数和内容更新，令牌失效时提示重新登录
    public void updateAttentionComments(String sign,String dataSign) {
        // Sends both comment signs with the token; the response carries changed comment counts and
        // changed item details for rows already in the table, which are written in place before
        // the adapter is rebuilt.
        CommonRequestParams params = new CommonRequestParams();
        params.put("sign", sign);
        params.put("dataSign",dataSign);
        params.put("access_token", prefs.getString("access_token", ""));
        request("v1/follow/comment", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseContent = responseBody != null ? new String(responseBody) : " response is null";
                LogUtil.i("我的关注列表更新评论接口数据为：" + responseContent);
                try {
                    Gson gson = new Gson();
                    BaseBean1<DataSignUpdateAttentionBean<CommentRefresh>> base = gson.fromJson(responseContent, new TypeToken<BaseBean1<DataSignUpdateAttentionBean<CommentRefresh>>>() {}.getType());
                    // Errno "0" applies the updates, "1" shows the server's message, "-1" does
                    // nothing, and any other value opens the re-login dialog.
                    if (base.getErrno().equals("0")) {
                        List<CommentRefresh> items = base.getData().getItems();
                        List<DataItemAttentionBean> dataItems = base.getData().getDataItems();
                        // Kept before the updates are applied, so the next refreshComments sends
                        // these signs even if a later step throws.
                        commentSign = base.getData().getSign();
                        commentDataSign = base.getData().getDataSign();
                        // Each comment count is written by item id, and the detail updates below
                        // are keyed by type id.
                        for (CommentRefresh commentRefresh : items) {
                            attentionDao.updateCommentNum(commentRefresh.getId(),commentRefresh.getCommentNum());
                        }
                        for (DataItemAttentionBean dataItemBean : dataItems) {
                            LogUtil.i("关注漏洞打印当前更新数据DataItemBean的Title为："+dataItemBean.getTitle());
                            attentionDao.updateDetails(dataItemBean.getTypeId(),dataItemBean.getDateline(),dataItemBean.getLabel(),dataItemBean.getTitle(),dataItemBean.getType(),dataItemBean.getCorpId(),dataItemBean.getLink(),dataItemBean.getSource());
                        }
                        // The rebuild reads the table in full, newest dateline first, so it
                        // replaces any rows the adapter held before.
                        attentionAdapter.setData(attentionDao.findWhere("ORDER by dateline DESC"));
                    } else if (base.getErrno().equals("1")){
                        ToastAlone.show(activity,base.getErrmsg());
                    }else if(!base.getErrno().equals("-1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("您的帐号已过期，需重新登录")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                            // Logging out from the dialog removes the listed pref keys, including
                            // the token, and empties the message, followed-item and comment-notice
                            // tables.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.delData("message_sign");
                                prefs.delData("userimgurl");
                                prefs.delData("showpoint");
                                prefs.delData("phone");
                                prefs.delData("appid");
                                prefs.delData("weather");
                                prefs.delData("userid");
                                prefs.delData("location");
                                prefs.delData("access_token");
                                prefs.delData("channelid");
                                prefs.delData("userName");
                                MessageDao messageDao = new MessageDao(activity);
                                messageDao.clearAll();
                                attentionDao.clearAll();
                                CommentNoticeDao commentNoticeDao = new CommentNoticeDao(activity);
                                commentNoticeDao.clearAll();
                                // Both page counters go back to 0, so paging after the next login
                                // starts again from the first page.
                                prefs.putInt("Attention_currentPage", 0);
                                prefs.putInt("Notification_currentPage", 0);
                                listSign = "";
                                // The adapter is cleared after the login screen is launched; the
                                // list stays empty until a later refresh loads the new account's
                                // data.
                                getActivity().startActivityForResult(new Intent(activity, LoginActivity.class), 4);
                                attentionAdapter.clear();
                                dialog.dismiss();
                            }

                        });
                        AlertDialog dialog = builder.create();
                        // The dialog can only be closed with one of its two buttons; tapping
                        // outside or pressing back does nothing.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("我的关注列表更新评论接口解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Request code 4 is used by every launch in this class; only result code 5 triggers a
        // refresh, and other results are ignored.
        switch (requestCode) {
            case 4:
                if (5 == resultCode) {
                    onRefresh();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The insert threads hand their results to this handler, so adapter and header changes happen
     * on the handler's thread rather than on the worker.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Appends the next slice instead of rebuilding, which keeps the rows already shown
                // in place.
                case MSG_LOAD_MORE:
                    LogUtil.i("关注打印当前内部上拉加载分页语句"+"ORDER BY dateline DESC LIMIT "+Integer.parseInt(PAGE_SIZE)+" OFFSET "+attentionAdapter.getCount());
                    // Offset is the number of rows already shown. For example, with 20 rows shown
                    // this reads LIMIT 10 OFFSET 20, which is rows 21–30 in newest-first order.
                    attentionAdapter.addAll(attentionDao.findWhere("ORDER BY dateline DESC LIMIT "+Integer.parseInt(PAGE_SIZE)+" OFFSET "+attentionAdapter.getCount()));
                    break;
                case MSG_REFRESH_EMPTY:
                    // Rebuilds the whole list from the table, newest first, after a refresh.
                    attentionAdapter.setData(attentionDao.findWhere("ORDER by dateline DESC"));
                    // With an empty table the empty card switches to its follow prompt, and
                    // setting needAddManufacturer makes the login button open the add-manufacturer
                    // screen.
                    if(attentionDao.countWhere("") == 0) {
                        noCardLayout.setVisibility(View.VISIBLE);
                        emptyTitleText.setText(getString(R.string.attention_null_card_1));
                        emptyDescText.setText(getString(R.string.attention_null_card_2));
                        registerText.setVisibility(View.GONE);
                        needAddManufacturer = true;
                        loginButton.setText(getString(R.string.now_attention));
                        emptyImage.setBackgroundResource(R.mipmap.empty);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Page tracking for analytics starts here, and onPause ends it under the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("AttentionBugFragment");
    }

    /**
     * Passes the signs from the last comment sync, or empty strings before the first sync.
     */
    public void refreshComments() {
        updateAttentionComments(commentSign,commentDataSign);
    }
    /**
     * Called when the login state changes. Without a token it removes the footers, resets the
     * card, empties the list and shows the login prompt. With a token it restores the footers,
     * hides the card and runs a refresh with an empty date and sign, plus the weather load.
     */
    public void reloadOnLogin() {
        LogUtil.i("&&&&&&&&&&&&&&&&&&&&&&&&执行了注册登录状态刷新关注漏洞列表接口");
        currentPage = 0;
        if(TextUtils.isEmpty(prefs.getString("access_token", ""))) {
            // Passing null views removes the load-more and no-more footers, so a logged-out user
            // gets no paging.
            attentionAdapter.setMore((View)null, this);
            attentionAdapter.setNoMore((View)null);
            showNoBugCard();
            attentionAdapter.clear();

            noCardLayout.setVisibility(View.VISIBLE);
            emptyTitleText.setText(getString(R.string.attention_null_card_3));
            emptyDescText.setText(getString(R.string.attention_null_card_4));
            registerText.setVisibility(View.VISIBLE);
            loginButton.setText(getString(R.string.now_login));
            needAddManufacturer = false;
            emptyImage.setBackgroundResource(R.mipmap.timeline_blank_sf);
        }else {
            LogUtil.i("******重新刷关注漏洞接口数据*******");
            attentionAdapter.setMore(R.layout.view_more, this);
            attentionAdapter.setNoMore(R.layout.view_nomore);

            noCardLayout.setVisibility(View.GONE);
            // An empty "after" and an empty sign ask for the newest page with no previous state;
            // the "1" size is not sent, since loadAttentionList always sends PAGE_SIZE.
            loadAttentionList("",false,"","1");
            loadWeather();
        }
    }
    /**
     * Reruns the refresh and weather load with an empty date and sign. It stores 0 under
     * "delete_all_Attention" and resets the in-memory page count, but does not clear the table.
     */
    public void reloadAfterCorpChange() {
        prefs.putInt("delete_all_Attention",0);
        currentPage = 0;
        LogUtil.i("&&&&&&&&&&&&&&&&&&&&&&&&执行了个人中心更改厂商数量后返回状态刷新关注漏洞列表接口");
        loadAttentionList("",false,"","1");
        loadWeather();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("AttentionBugFragment");
    }

    /**
     * Opens the item's comment list with its type and type id, using request code 4 so that a
     * result of 5 refreshes this list.
     */
    @Override
    public void onItemClick(final AttentionBean attentionBean) {
        getActivity().startActivityForResult(new Intent(activity, CommentListActivity.class).putExtra("type", attentionBean.getType()).putExtra("typeId",attentionBean.getTypeId()), 4);
    }

    /**
     * Opens the item's detail page with its stored fields. The dateline must be a numeric string,
     * since Long.parseLong throws on anything else.
     */
    @Override
    public void onItemLongClick(AttentionBean attentionBean) {
        getActivity().startActivityForResult(new Intent(activity, HtmlConeActivity.class)
                .putExtra("type",attentionBean.getType())
                .putExtra("pTitle",attentionBean.getTitle())
                .putExtra("pUrl",attentionBean.getLink())
                .putExtra("pSource",attentionBean.getSource())
                .putExtra("pFtype","2")
                .putExtra("pLabel",attentionBean.getLabel())
                .putExtra("pDate", DateUtil.getTimeAgo(Long.parseLong(attentionBean.getDateline())))
                .putExtra("typeId", attentionBean.getTypeId())
                .putExtra("pContent", attentionBean.getExcerpt()), 4);
    }

    /**
     * Pull-to-refresh and the first load land here: weather only when logged in, cached rows on
     * the first call, then a request for items newer than the top dateline.
     */
    @Override
    public void onRefresh() {
        if(!TextUtils.isEmpty(prefs.getString("access_token", ""))) {
            loadWeather();
        }
        // Reset right away so that later refreshes rely on the handler to rebuild the adapter
        // instead of reading the table up front.
        if(firstLoad) {
            firstLoad = false;
            attentionAdapter.setData(attentionDao.findWhere("ORDER by dateline DESC"));
        }
        // The table is read twice: once to test for a value and once to store it. An empty table
        // leaves topDateline as it was.
        if(!TextUtils.isEmpty(attentionDao.findLatestDateline())) {
            topDateline = attentionDao.findLatestDateline();
        }
        LogUtil.i("当前的顶部时间戳为："+topDateline);
        // For example, if the newest stored dateline is 1500, this asks for items after 1500 with
        // the last list sign; in the network call, before is false and the size argument is not
        // sent.
        loadAttentionList(topDateline,false,listSign,"0");
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // Without a token nothing is requested, which matches initData attaching the load-more
        // footer only for a logged-in user.
        if(!TextUtils.isEmpty(prefs.getString("access_token", ""))) {
            LogUtil.i("执行了上拉加载动作******************************");
            // The oldest stored dateline bounds the request; if the table is empty, bottomDateline
            // keeps its previous value, "" at first.
            if(!TextUtils.isEmpty(attentionDao.findEarliestDateline())) {
                bottomDateline = attentionDao.findEarliestDateline();
            }
            LogUtil.i("当前的底部时间戳为："+bottomDateline);
            loadAttentionList(bottomDateline, true, listSign, "0");
        }
    }

}
