/*
 * Lets the user search by keyword and follow or unfollow the companies and tags found, all from
 * one list. Pressing the keyboard's search action sends the trimmed keyword to "v1/search/list"
 * and fills SearchResultAdapter with the results, clearing it when none come back. Each row's
 * follow button goes through followCorp when searchType is "0" or followTag when it is "1", the
 * request chosen by the row's is_follow value; on success the row's is_follow and the button's
 * text and colour change in place, so no new search is needed. Leaving by the back button or the
 * back key sets result code 2.
 */
package com.belnevo.security.fragment.info;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.belnevo.security.adapter.SearchResultAdapter;
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.bean.AllSearchBean;
import com.belnevo.security.bean.BaseBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.util.ActivityUtil;
import com.belnevo.security.util.StatusBarUtil;
import com.belnevo.security.util.CommonRequestParams;

import java.util.List;

/*
    综合搜索界面
 */
public class ComprehensiveSearchActivity extends NetActivity {
    /**
     * Root view used for the status bar tint; it is only assigned in initViews.
     */
    RelativeLayout rootLayout;
    ImageButton backButton, clearButton;
    EditText searchInput;
    ListView resultListView;
    SearchResultAdapter resultAdapter;
    /**
     * Source of the stored access_token sent with every request; set in initData.
     */
    SPUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the tint call after it reads rootLayout,
        // which initViews assigns.
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBarTint(this, rootLayout, R.color.primary_color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_back:
                // Result code 2 is set on both exits, this button and the back key, so the caller
                // sees the same result either way.
                setResult(2);
                finish();
                break;
            case R.id.img_clear_data:
                // Clearing only empties the input; the current results stay in the list.
                searchInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 返回键时设置结果并关闭界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
        }
        // After finishing, the key still goes on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        backButton = (ImageButton) findViewById(R.id.img_back);
        clearButton = (ImageButton) findViewById(R.id.img_clear_data);
        searchInput = (EditText) findViewById(R.id.et_search);
        resultListView = (ListView) findViewById(R.id.search_result_listview);
        //输入框自动获得焦点
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard is shown, so typed keys go to the search box.
        searchInput.requestFocus();
        //自动弹出键盘
        ActivityUtil.showKeyboard(this);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();
        resultAdapter = new SearchResultAdapter(context);
        //设置Item中控件的点击事件
        resultAdapter.setListener(new SearchResultAdapter.OnChildClickListener() {
            @Override
            public void onAttentionClick(AllSearchBean item, View view) {
                // Only the follow button is handled; clicks from any other view id do nothing.
                switch (view.getId()) {
                    case R.id.btn_all_attention:
                        // The clicked view is the row's button itself, so its text and colour can
                        // be updated directly when the reply arrives.
                        Button followBtn = (Button) view;
                        //已关注需要执行 取消关注
                        if (item.getIs_follow().equals("1")) {
                            // The three is_follow checks are separate ifs, yet at most one acts
                            // per click, because is_follow only changes later in the response
                            // callback. searchType "0" goes to the company request and "1" to the
                            // tag request; any other type sends nothing.
                            if (item.getSearchType().equals("0")) {
                                //取消关注厂商
                                //v1/follow/del 取消关注
                                followCorp("v1/follow/del", item.getCorp_id(), followBtn, item);
                            }
                            // 取消关注标签
                            if (item.getSearchType().equals("1")) {
                                // The url chosen here is compared again in followTag to decide
                                // which state the row takes on success.
                                followTag("index.php?c=tag&a=unfollow", item.getTag_id(), followBtn, item);
                            }
                        }
                        //未关注需要执行 关注
                        if (item.getIs_follow().equals("0")) {
                            if (item.getSearchType().equals("0")) {
                                //关注厂商
                                //v1/follow/add 添加关注
                                followCorp("v1/follow/add", item.getCorp_id(), followBtn, item);
                            }
                            // 关注标签
                            if (item.getSearchType().equals("1")) {
                                followTag("index.php?c=tag&a=follow", item.getTag_id(), followBtn, item);
                            }
                        }
                        //该厂商已经设置为"我的厂商"
                        if (item.getIs_follow().equals("2")) {
                            // The value "2" sends no request and only shows a toast.
                            ToastAlone.show(context, "该厂商已经设置为「我的厂商」");
                        }
                        break;
                }
            }
        });
        //设置Adapter
        resultListView.setAdapter(resultAdapter);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        //设置监听事件响应searchInput的Action搜索操作
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions are ignored; returning false lets the editor's own handling
                // of the action continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchInput.getText().toString().trim();
                    // The keyword is trimmed first, so input of only spaces counts as empty and
                    // shows a toast instead of searching.
                    if (TextUtils.isEmpty(key)) {
                        ToastAlone.show(context, R.string.m_search_null);
                    } else {
                        //umeng事件
                        MobclickAgent.onEvent(context, "Explore_Search");
                        search(key);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 请求接口
     */
    private void search(final String key) {
        // The dialog is shown here and again in onStart, and is dismissed in onFinish, which the
        // handler runs after both success and failure.
        loadingDialog.show();
        final CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        params.put("keyword", key);
        requestApi("v1/search/list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resp;
                if (responseBody != null) {
                    resp = new String(responseBody);
                } else {
                    resp = " response is null";
                }

                LogUtil.i("综合搜索列表接口数据为：" + resp);
                try {
                    //封装对象
                    Gson gson = new Gson();
                    BaseBean<AllSearchBean> respBase = gson.fromJson(resp,
                            new TypeToken<BaseBean<AllSearchBean>>() {
                            }.getType());

                    if (respBase.getErrno().equals("0")) {
                        List<AllSearchBean> results = respBase.getData();
                        // A null or empty result clears the previous results.
                        if (results != null && results.size() != 0) {
                            // setData replaces the previous results rather than appending to them.
                            resultAdapter.setData(results);
                        } else {
                            resultAdapter.clear();
                        }
                    } else {
                        // Any errno other than "0" shows the server's errmsg and keeps the
                        // previous results.
                        ToastAlone.show(context, respBase.getErrmsg());
                    }
                } catch (Exception e) {
                    // Parsing errors are only logged, leaving the list unchanged.
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
        });
    }

    /**
     * 关注 取消关注 厂商
     * 参数：
     * access_token，access_token
     * corpId，厂商id
     */
    private void followCorp(final String url, final String corpId, final Button button, final AllSearchBean item) {
        loadingDialog.show();
        final CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        params.put("corpId", corpId);
        // Only the follow request carries status "1"; the unfollow request sends just the token
        // and corpId.
        if (url.equals("v1/follow/add")) {
            params.put("status", "1");
        }
        // The url, button and item are captured by the callback, which updates exactly the row
        // that was tapped.
        requestApi(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resp;
                if (responseBody != null) {
                    resp = new String(responseBody);
                } else {
                    resp = " response is null";
                }

                LogUtil.i("关注和取消关注接口数据为：" + resp);
                try {
                    //封装对象
                    Gson gson = new Gson();
                    BaseBean1 respMsg = gson.fromJson(resp, new TypeToken<BaseBean1>() {
                    }.getType());
                    if (respMsg.getErrno().equals("0")) {
                        // The new state is chosen by the url that was called, not by the reply
                        // body: add marks the row followed, any other url marks it not followed.
                        if (url.equals("v1/follow/add")) {
                            //点击关注后，如果返回是success，界面显示已关注，按钮颜色变灰色，adapter 中对应数据 is_follow，置1。
                            item.setIs_follow("1");
                            button.setText(getResources().getString(R.string.m_has_attention));
                            button.setTextColor(Color.argb(250, 141, 138, 133));
                        } else {
                            //点击取消关注后，如果返回是success，界面显示关注，按钮颜色变蓝色，adapter 中对应数据 is_follow，置0。
                            item.setIs_follow("0");
                            button.setText(getResources().getString(R.string.m_attention));
                            button.setTextColor(Color.argb(250, 77, 137, 183));
                        }

                    } else if (respMsg.getErrno().equals("-1")) {
                        // errno "-1" gets a fixed sign-in prompt instead of the server's errmsg;
                        // other non-zero codes show errmsg.
                        ToastAlone.show(context, "请登录后操作");
                    } else {
                        ToastAlone.show(context, respMsg.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The row and button keep their old state on failure, so the user can tap again.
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
        });
    }

    /**
     * 关注 取消关注 标签
     * 参数：
     * access_token，access_token
     * tag_id，标签id
     */
    private void followTag(final String url, String tagId, final Button button, final AllSearchBean item) {
        // As in search, the dialog is shown here and in onStart and dismissed in onFinish.
        loadingDialog.show();
        final CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        // Unlike followCorp, no status value is sent and there is no separate "-1" branch; every
        // non-zero errno shows errmsg.
        params.put("tag_id", tagId);
        requestApi(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resp;
                if (responseBody != null) {
                    resp = new String(responseBody);
                } else {
                    resp = " response is null";
                }

                LogUtil.i("关注和取消关注接口数据为：" + resp);
                try {
                    //封装对象
                    Gson gson = new Gson();
                    BaseBean1 respMsg = gson.fromJson(resp, new TypeToken<BaseBean1>() {
                    }.getType());
                    if (respMsg.getErrno().equals("0")) {
                        // The follow url sets is_follow to "1" with the followed button style; any
                        // other url, which the callers only pass as the unfollow one, sets "0".
                        if (url.equals("index.php?c=tag&a=follow")) {
                            //关注标签成功
                            item.setIs_follow("1");
                            button.setText(getResources().getString(R.string.m_has_attention));
                            button.setTextColor(Color.argb(250, 141, 138, 133));
                        } else {
                            //取消关注标签成功
                            item.setIs_follow("0");
                            button.setText(getResources().getString(R.string.m_attention));
                            button.setTextColor(Color.argb(250, 77, 137, 183));
                        }

                    } else {
                        ToastAlone.show(context, respMsg.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
        });
    }

    // ----------------------------- UMeng
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ComprehensiveSearchActivity");
        // Besides the page span, the activity session is tracked with onResume here and onPause in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ComprehensiveSearchActivity");
        MobclickAgent.onPause(this);
    }
}
