/*
 * Searches tags by name and follows or unfollows them from the result rows. The IME search action
 * calls searchTag, which posts the trimmed name and puts the parsed list into the adapter. A tap
 * on a row's button calls toggleFollow with the follow or unfollow URL. When errno is "0",
 * toggleFollow sets that row's bean to "1" or "0" and restyles its button in place. Unlike the
 * company search there is no mode flag, and is_follow has only the followed and not-followed
 * states. Both the back button and the back key finish with result code 6.
 */
package com.belnevo.security.activity.mine;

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
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.adapter.TagSearchAdapter2;
import com.belnevo.security.bean.BaseBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.TagSearchBean;
import com.belnevo.security.util.ActivityUtil;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.StatusBarUtil;

import java.util.List;

public class SearchTagActivity extends NetActivity {

    /**
     * Used only to tint the status bar in onCreate.
     */
    RelativeLayout rootLayout;
    ImageButton backButton;
    ImageButton clearButton;
    EditText searchEdit;
    ListView resultListView;

    /**
     * Set in initData. It supplies the access_token for both the search and the follow requests.
     */
    SPUtil spUtil;
    TagSearchAdapter2 adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // rootLayout is assigned in initViews and read after super.onCreate. This order relies on
        // initViews having run inside super.onCreate.
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBarTint(this,rootLayout, R.color.primary_color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // RESULT_FIRST_USER is 1, so the caller receives result code 6.
                setResult(RESULT_FIRST_USER + 5);
                finish();
                break;
            case R.id.img_clear_data:
                // Only the text is cleared. The current results stay listed.
                searchEdit.setText("");
                break;
        }
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        backButton = (ImageButton) findViewById(R.id.img_back);
        clearButton = (ImageButton) findViewById(R.id.img_clear_data);
        searchEdit = (EditText) findViewById(R.id.et_search);
        resultListView = (ListView) findViewById(R.id.search_result_listview);
        // Focusing the field and opening the keyboard lets typing start at once.
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        ActivityUtil.showKeyboard(this);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();
        // This adapter takes only the context, because tag rows have one follow state and no mode.
        adapter = new TagSearchAdapter2(context);

        adapter.setListener(new TagSearchAdapter2.OnAttentionClickListener() {
            @Override
            public void onAttentionClick(final TagSearchBean bean, View view) {
                switch (view.getId()) {
                    case R.id.btn_manufacturer_attention:
                        final Button button = (Button) view;
                        // "1" unfollows, and any other value, including "0" and null, follows.
                        if("1".equals(bean.getIs_follow())){
                            // Both URL strings must match toggleFollow's success check exactly.
                            // Otherwise a successful follow would be recorded as "0".
                            toggleFollow("index.php?c=tag&a=unfollow", bean.getTag_id(), button, bean);
                        } else {
                            toggleFollow("index.php?c=tag&a=follow", bean.getTag_id(), button, bean);
                        }
                        break;
                }
            }
        });
        resultListView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed first, so text made only of spaces shows the
                    // m_search_null toast instead of searching.
                    String searchContent = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(searchContent)) {
                        ToastAlone.show(context, R.string.m_search_null);
                    } else {
                        // Both events are logged for each search that is sent.
                        MobclickAgent.onEvent(context,"Label_Search");//友盟统计
                        MobclickAgent.onEvent(context,"Register_Label_Search");//友盟统计
                        searchTag(searchContent);
                    }
                }
                // Returning false lets the editor's default action handling still run.
                return false;
            }
        });
    }

    private void searchTag(String name) {
        // Shown here and again in onStart. onFinish dismisses it after success or failure.
        loadingDialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        // The search sends only the token and the name. No mode or category parameter goes with
        // it.
        params.put("tag_name", name);
        requestApi("index.php?m=android&c=tag&a=search", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String resultData = " response is null";
                if (bytes != null) {
                    resultData = new String(bytes);
                }
                LogUtil.i("搜索标签列表接口数据为：" + resultData);
                try {
                    Gson gson = new Gson();
                    BaseBean<TagSearchBean> object = gson.fromJson(resultData,
                            new TypeToken<BaseBean<TagSearchBean>>() {
                            }.getType());
                    // errno is compared as a string. A null errno or an unparseable body throws,
                    // and the catch only logs, leaving the old results.
                    if (object.getErrno().equals("0")) {
                        List<TagSearchBean> list = object.getData();
                        // A null or empty result clears the previous results.
                        adapter.setData(list);
                    } else {
                        ToastAlone.show(context, object.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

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
     * url decides the request, and on success it also decides the new state. The bean and button
     * come from the tapped row and are changed directly.
     */
    private void toggleFollow(String url, String tagId,
                              final Button button, final TagSearchBean bean) {
        loadingDialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        // Follow and unfollow send the same two parameters. Only the URL tells them apart.
        params.put("tag_id", tagId);
        requestApi(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String resultData = " response is null";
                if (bytes != null) {
                    resultData = new String(bytes);
                }
                LogUtil.i("关注和取消关注接口数据为：" + resultData);
                try {
                    Gson gson = new Gson();
                    BaseBean1 object = gson.fromJson(resultData,
                            new TypeToken<BaseBean1>() {
                            }.getType());
                    if (object.getErrno().equals("0")) {
                        // The follow URL sets is_follow to "1" with the m_has_attention text. Any
                        // other URL sets "0" with the m_attention text. The two colors mark the
                        // followed and unfollowed states.
                        if(url.equals("index.php?c=tag&a=follow")){
                            bean.setIs_follow("1");
                            button.setText(getResources().getString(R.string.m_has_attention));
                            button.setTextColor(Color.argb(250, 141, 138, 133));
                        } else {
                            bean.setIs_follow("0");
                            button.setText(getResources().getString(R.string.m_attention));
                            button.setTextColor(Color.argb(250, 77, 137, 183));
                        }
                    } else {
                        // A nonzero errno leaves the bean and button as they were, so the tap can
                        // be retried.
                        ToastAlone.show(context, object.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network failure the row keeps its old follow state.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets code 6 and finishes, then the key event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_FIRST_USER + 5);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("SearchTagActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchTagActivity");
        MobclickAgent.onPause(this);
    }
}
