/*
 * Lets the user search for users by keyword and hands the chosen user's name back to the calling
 * screen. The search field gets focus and the keyboard opens as soon as the views exist. The
 * keyboard's search action sends the trimmed keyword to v1/user/search and loads the returned
 * users into UserAdapter. UserAdapter calls onItemClick when a row is picked. Each of the three
 * exits sets result code 6 with a "searcheResult" extra. That extra holds the picked name on
 * selection, and an empty string from the back button or the back key.
 */
package com.belnevo.security.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.adapter.UserAdapter;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.DataBean;
import com.belnevo.security.bean.UserBean;
import com.belnevo.security.util.ActivityUtil;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.StatusBarUtil;

import java.util.List;

public class SearchUserActivity extends NetActivity implements UserAdapter.OnItemClickListener {
    RelativeLayout rootLayout;
    ImageButton backButton;
    ImageButton clearButton;
    EditText searchEditText;
    ListView resultListView;
    SPUtil spUtil;
    /**
     * Holds the latest search results; initData creates it with this activity as its item-click
     * listener.
     */
    UserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The tint call after it needs rootLayout, which
        // is assigned in initViews.
        setContentView(R.layout.activity_user_search);
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBarTint(this, rootLayout, R.color.primary_color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 搜索结果界面的返回按钮
            case R.id.img_back:
                // The back button returns result code 6 with an empty searcheResult, matching the
                // back key, so the caller gets no name.
                Intent it = new Intent();
                it.putExtra("searcheResult", "");
                setResult(6, it);
                finish();
                break;
            // 搜索结果界面的清空按钮
            case R.id.img_clear_data:
                // Only empties the field; results already in the list stay.
                searchEditText.setText("");
                break;
        }
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        backButton = (ImageButton) findViewById(R.id.img_back);
        clearButton = (ImageButton) findViewById(R.id.img_clear_data);
        searchEditText = (EditText) findViewById(R.id.et_search);
        resultListView = (ListView) findViewById(R.id.search_result_listview);
        // edittext默认获取焦点
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        ActivityUtil.showKeyboard(this);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();
        adapter = new UserAdapter(context);
        adapter.setListener(this);
        resultListView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // 点击最右侧搜索按钮
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions pass
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed first, so a query of only spaces counts as empty and
                    // shows the m_search_null toast instead of sending a request; for example "
                    // ann " is sent as "ann".
                    String searchString = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(searchString)) {
                        ToastAlone.show(context, R.string.m_search_null);
                    } else {
                        // Both Umeng events are logged for each non-empty search before the
                        // request is sent.
                        MobclickAgent.onEvent(context, "Label_Search");
                        MobclickAgent.onEvent(context, "Register_Label_Search");
                        SearchUserActivity.this.searchUser(searchString);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

    }


    private void searchUser(String keyword) {
        // The dialog is shown here and again in onStart; onFinish dismisses it after success or
        // failure alike.
        loadingDialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        params.put("keyword", keyword);
        requestApi("v1/user/search", params, new AsyncHttpResponseHandler() {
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

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                // A null body becomes placeholder text for the log; text that does not parse into
                // BaseBean1 ends in the catch, which only logs.
                String json;
                if (bytes != null) {
                    json = new String(bytes);
                } else {
                    json = " response is null";
                }
                LogUtil.i("搜索用户列表接口数据为：" + json);
                try {
                    Gson gson = new Gson();
                    BaseBean1<DataBean<UserBean>> jsonBean = gson.fromJson(json, new TypeToken<BaseBean1<DataBean<UserBean>>>() {
                    }.getType());
                    // errno is compared as text; any value other than "0" shows the server's
                    // errmsg and keeps the previous results.
                    if (jsonBean.getErrno().equals("0")) {
                        List<UserBean> rows = jsonBean.getData().getItems();
                        // A non-empty list replaces the previous results; an empty or missing
                        // one clears them.
                        if (rows != null && rows.size() != 0) {
                            adapter.setData(rows);
                        } else {
                            adapter.clear();
                        }
                    } else {
                        ToastAlone.show(context, jsonBean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                // A network error only shows a toast; the previous results stay listed.
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the same result as the back button, code 6 with an empty searcheResult; the key
        // still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            it.putExtra("searcheResult", "");
            setResult(6, it);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking opened here is closed in onPause under the same page name.
        MobclickAgent.onPageStart("SearchUserActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchUserActivity");
        MobclickAgent.onPause(this);
    }


    /**
     * 点击【搜索信息】跳转
     */
    @Override
    public void onItemClick(UserBean data, View v) {
        // The picked user's name goes back under searcheResult with result code 6, the same code
        // the exits without a pick send with an empty string.
        Intent it = new Intent();
        it.putExtra("searcheResult", data.getName());
        setResult(6, it);
        finish();
    }
}
