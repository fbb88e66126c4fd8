/*
 * Searches companies by name and follows or unfollows them from the result rows. The IME search
 * action calls searchCorp, which posts the trimmed name, plus a corpType picked by
 * isAttentionMode, and puts the parsed list into the adapter. A tap on a row's button calls
 * toggleFollow, which posts an add or a delete. When errno is "0" it changes that row's bean and
 * button in place instead of reloading the list. isAttentionMode is read once from the intent in
 * initViews, and initData passes it to the adapter. Both the back button and the back key finish
 * with result code RESULT_FIRST_USER + 5, which is 6.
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
import com.belnevo.security.adapter.CorpSearchAdapter;
import com.belnevo.security.bean.BaseBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CorpSearchBean;
import com.belnevo.security.util.ActivityUtil;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.StatusBarUtil;

import java.util.List;

/**
 * Searches companies by name and adds or removes follows. isAttentionMode picks which of two lists
 * is searched and written: corpType "1" or "2", and follow status "1" or "2".
 */
public class SearchCorpActivity extends NetActivity {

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
    CorpSearchAdapter adapter;

    /**
     * true selects the list where is_follow "1" means followed and "2" means the company is in the
     * other list. false selects the list where "2" means added.
     */
    boolean isAttentionMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // rootLayout is assigned only in initViews and is read after super.onCreate. This order
        // relies on initViews having run inside super.onCreate.
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBarTint(this,rootLayout, R.color.primary_color);
    }


    @Override
    public void onClick(View v) {
        // RESULT_FIRST_USER is 1, so the caller receives result code 6 here.
        switch (v.getId()) {
            case R.id.img_back:
                setResult(RESULT_FIRST_USER + 5);
                finish();
                break;
            case R.id.img_clear_data:
                // Only the text is cleared. The result list keeps its rows until the next search.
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
        // Focusing the field and opening the keyboard lets typing start without a tap.
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        ActivityUtil.showKeyboard(this);
        // Defaults to false when the extra is absent. initData passes it to the adapter, so
        // initViews must run before initData.
        isAttentionMode = getIntent().getBooleanExtra("isMyOrAttentionSearch",false);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();


        adapter = new CorpSearchAdapter(context,isAttentionMode);

        adapter.setListener(new CorpSearchAdapter.OnAttentionClickListener() {
            @Override
            public void onAttentionClick(final CorpSearchBean bean, View view) {
                // Only the follow button's id is handled. Clicks from other views in the row do
                // nothing.
                switch (view.getId()) {
                    case R.id.btn_manufacturer_attention:
                        final Button button = (Button) view;
                        // getIs_follow must not be null on this path, because equals is called on
                        // it. In this mode "1" deletes, "0" adds and "2" only shows a toast. Any
                        // other value does nothing.
                        if(isAttentionMode){
                            if(bean.getIs_follow().equals("1")){
                                toggleFollow("v1/follow/del", bean.getCorpId(), button, bean);
                            } else if(bean.getIs_follow().equals("0")){
                                toggleFollow("v1/follow/add", bean.getCorpId(), button, bean);
                            } else if(bean.getIs_follow().equals("2")){
                                //被切换分类了的 Toast 提示用户
                                ToastAlone.show(context,"该厂商已经设置为「我的厂商」");
                            }
                        } else {
                            // In the other mode only "2" deletes. Every other value, "0" and "1"
                            // included, adds with status "2".
                            if(bean.getIs_follow().equals("2")){
                                toggleFollow("v1/follow/del", bean.getCorpId(), button, bean);
                            } else  {
                                toggleFollow("v1/follow/add", bean.getCorpId(), button, bean);
                            }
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
                    // The text is trimmed first, so text made only of spaces counts as empty and
                    // shows the m_search_null toast.
                    String searchContent = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(searchContent)) {
                        ToastAlone.show(context, R.string.m_search_null);
                    } else {
                        // Both events are logged for every search that is sent.
                        MobclickAgent.onEvent(context,"Business_Search");//友盟统计
                        MobclickAgent.onEvent(context,"Register_Business_Search");//友盟统计
                        searchCorp(searchContent);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    private void searchCorp(String name) {
        // Shown here and again in onStart. onFinish dismisses it once, after success or failure.
        loadingDialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        // The same isAttentionMode split gives status "1" or "2" when a follow is added.
        if(isAttentionMode){
            params.put("corpType", "1");
        } else {
            params.put("corpType", "2");
        }
        params.put("corpName", name);
        // The handler parses the body as BaseBean<CorpSearchBean>, with data as a plain list and
        // no items wrapper.
        requestApi("v1/corp/search", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String resultData = " response is null";
                if (bytes != null) {
                    resultData = new String(bytes);
                }
                LogUtil.i("搜索厂商列表接口数据为：" + resultData);
                try {
                    Gson gson = new Gson();
                    BaseBean<CorpSearchBean> object = gson.fromJson(resultData,
                            new TypeToken<BaseBean<CorpSearchBean>>() {
                            }.getType());

                    // errno is compared as a string. A null errno or an unparseable body throws,
                    // and the catch only logs, so the old results stay on screen.
                    if (object.getErrno().equals("0")) {
                        List<CorpSearchBean> list = object.getData();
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
     * url must be exactly "v1/follow/add" or "v1/follow/del". The success branch checks for the
     * add string and treats any other url as a delete. The button and bean are the tapped row's,
     * and both are changed directly on success.
     */
    private void toggleFollow(String url, String corpId,
                                     final Button button, final CorpSearchBean bean) {
        loadingDialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        params.put("corpId", corpId);
        // status is sent only with an add. A delete sends just the token and corpId.
        if(url.equals("v1/follow/add")){
            if(isAttentionMode){
                params.put("status", "1");
            } else {
                params.put("status", "2");
            }
        }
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
                    // Parsed as a raw BaseBean1 because only errno and errmsg are read.
                    BaseBean1 object = gson.fromJson(resultData,
                            new TypeToken<BaseBean1>() {
                            }.getType());
                    if (object.getErrno().equals("0")) {
                        // In attention mode an add sets is_follow to "1" with the m_has_attention
                        // text, and a delete sets "0" with the m_attention text. The first color
                        // marks the done state and the second the not-done state.
                        if(isAttentionMode){
                            if(url.equals("v1/follow/add")){
                                bean.setIs_follow("1");
                                button.setText(getResources().getString(R.string.m_has_attention));
                                button.setTextColor(Color.argb(250, 141, 138, 133));
                            } else {
                                bean.setIs_follow("0");
                                button.setText(getResources().getString(R.string.m_attention));
                                button.setTextColor(Color.argb(250, 77, 137, 183));
                            }
                        } else {
                            // The other mode uses the same two colors, but an add stores "2" with
                            // the m_has_add text and a delete stores "0" with the m_add text.
                            if(url.equals("v1/follow/add")){
                                bean.setIs_follow("2");
                                button.setText(getResources().getString(R.string.m_has_add));
                                button.setTextColor(Color.argb(250, 141, 138, 133));
                            } else {
                                bean.setIs_follow("0");
                                button.setText(getResources().getString(R.string.m_add));
                                button.setTextColor(Color.argb(250, 77, 137, 183));
                            }
                        }
                    } else {
                        // A nonzero errno leaves the bean and button unchanged, so the user can
                        // tap again.
                        ToastAlone.show(context, object.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network failure the bean and button keep their old state.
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
        // Back sets the same code 6 as the back button and finishes, then the key event still goes
        // to super.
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
        MobclickAgent.onPageStart("SearchCorpActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchCorpActivity");
        MobclickAgent.onPause(this);
    }
}
