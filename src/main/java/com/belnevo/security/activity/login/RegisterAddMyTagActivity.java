/*
 * Presents a pull-to-refresh list of recommended tags loaded from v1/tag/recomm and lets the user
 * follow or unfollow each one. initData builds the adapter, wires its follow-button callback to
 * toggleFollow and starts the first load. A swipe calls onRefresh, which reloads with the blocking
 * loading dialog suppressed. Tapping the top area opens SearchTagActivity with request code 4. The
 * screen ends through setResult and finish: 9 from the done button, and 5 from the previous button
 * or the back key, so the caller can tell finishing from stepping back.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.adapter.TagSearchAdapter;
import com.belnevo.security.activity.NetActivity;
import com.belnevo.security.activity.mine.SearchTagActivity;
import com.belnevo.security.bean.BaseBean;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.TagSearchBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.StatusBarUtil;

import java.util.List;

/**
 * 标签选择的页面
 */
@SuppressLint("ResourceAsColor")
public class RegisterAddMyTagActivity extends NetActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * All assigned in initViews; rootLayout is also handed to StatusBarUtil in onCreate to tint
     * the status bar.
     */
    RelativeLayout rootLayout, tagTopLayout, tagBottomLayout;
    Button previousButton, doneButton;
    /**
     * Preferences wrapper set in initData; every request reads access_token from it, with an empty
     * string when none is stored.
     */
    SPUtil prefs;
    /**
     * Created in initData, but only attached to listView once a load returns a non-empty list.
     */
    TagSearchAdapter tagAdapter;
    ListView listView;
    SwipeRefreshLayout swipeRefresh;
    // 记录是否需要显示等待的提示框，下拉刷新中则不需要
    boolean showLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate; rootLayout, used two lines below, is only
        // assigned in initViews.
        setContentView(R.layout.activity_register_add_tag);
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBarTint(this, rootLayout, R.color.primary_color);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the three views registered in initListeners; the result codes set
        // here, 9 for done and 5 for previous, are what the launching screen receives.
        switch (v.getId()) {
            case R.id.ra_tag_top:
                // Request code 4 tags the search screen's result; the custom transition slides it
                // in from the bottom.
                startActivityForResult(new Intent(context, SearchTagActivity.class), 4);
                overridePendingTransition(R.anim.mine_in_from_bottom, R.anim.mine_out_to_up);
                break;
            case R.id.btn_tag_done:
                setResult(9);
                finish();
                break;
            case R.id.btn_tag_previous:
                setResult(5);
                finish();
                break;
        }
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        tagTopLayout = (RelativeLayout) findViewById(R.id.ra_tag_top);
        tagBottomLayout = (RelativeLayout) findViewById(R.id.ra_tag_bottom);
        previousButton = (Button) findViewById(R.id.btn_tag_previous);
        doneButton = (Button) findViewById(R.id.btn_tag_done);
        // Zero alpha hides the buttons' background drawables so only their text shows.
        previousButton.getBackground().setAlpha(0);
        doneButton.getBackground().setAlpha(0);
        listView = (ListView) findViewById(R.id.add_m_listview);

        // 下拉刷新
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.add_swipe_container);
        // This activity is the refresh listener, so a swipe lands in onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        // 进度条颜色
        swipeRefresh.setColorSchemeResources(R.color.down_refresh_progress_1,
                R.color.down_refresh_progress_2, R.color.down_refresh_progress_3,
                R.color.down_refresh_progress_4);
        // 增大触发刷新的距离
        swipeRefresh.setDistanceToTriggerSync(300);
        // 背景色
        swipeRefresh.setProgressBackgroundColor(R.color.white);
        // 刷新的加载圈的尺寸
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        prefs = SPUtil.getInstance();
        tagAdapter = new TagSearchAdapter(context);

        // The follow button's current label decides the action: if it reads m_has_attention the
        // tag is unfollowed, otherwise it is followed, so the label doubles as the follow state.
        tagAdapter.setListener(new TagSearchAdapter.OnTagFollowListener() {

            @Override
            public void onTagFollowClick(TagSearchBean bean, View view) {
                switch (view.getId()) {
                    case R.id.btn_manufacturer_attention:
                        Button button = (Button) view;
                        if (button.getText()
                                .equals(getResources().getString(R.string.m_has_attention))) {
                            // For example, a button showing the has-attention label sends
                            // index.php?c=tag&a=unfollow with the bean's tag_id; on success
                            // toggleFollow switches the label back to m_attention.
                            toggleFollow("index.php?c=tag&a=unfollow", bean.getTag_id(), button, bean);
                        } else {
                            toggleFollow("index.php?c=tag&a=follow", bean.getTag_id(), button, bean);
                        }
                        break;
                }
            }
        });

        // The first load runs with showLoading still true, so the blocking dialog appears.
        loadRecommendedTags();
    }

    @Override
    protected void initListeners() {
        tagTopLayout.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    /**
     * 接口v1/tag/recomm	获取推荐标签列表接口
     */
    private void loadRecommendedTags() {
        final CommonRequestParams params = new CommonRequestParams();
        // Only the stored access_token is sent; if none is stored it goes out as an empty string.
        params.put("access_token", prefs.getString("access_token", ""));

        requestApi("v1/tag/recomm", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] httpResponseHeaders,
                                  byte[] httpResponseBody) {

                String result;
                if (httpResponseBody != null) {
                    result = new String(httpResponseBody);
                } else {
                    // The placeholder for a null body is not a JSON object, so parsing it throws
                    // and the catch below logs a parse error.
                    result = " response is null";
                }
                LogUtil.i("获取我的标签列表接口数据为：" + result);

                try {
                    Gson gson = new Gson();
                    BaseBean<TagSearchBean> baseBean = gson.fromJson(result,
                            new TypeToken<BaseBean<TagSearchBean>>() {
                            }.getType());

                    // errno "0" marks success; any other value shows the server's errmsg as a
                    // toast and leaves the list as it was.
                    if (baseBean.getErrno().equals("0")) {
                        List<TagSearchBean> beanList = baseBean.getData();
                        // An empty or missing list clears the adapter; the adapter is bound to
                        // listView only in the non-empty branch.
                        if (beanList == null || beanList.size() == 0) {
                            // 空数据
                            tagAdapter.clear();
                        } else {
                            listView.setAdapter(tagAdapter);
                            tagAdapter.setData(beanList);
                        }
                    } else {
                        ToastAlone.show(context, baseBean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                // Stops the swipe spinner; onFinish, which follows, stops it again and dismisses
                // the dialog.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (showLoading) {//下拉刷新不需要该进度条
                    loadingDialog.show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                //关闭刷新动画、关闭进度条
                swipeRefresh.setRefreshing(false);
                // Runs after success or failure, so the spinner and dialog are cleared on every
                // outcome, including refreshes where the dialog was never shown.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 标签的关注和取消关注接口
     *
     * @param url   关注是follow，取消是unfollow
     * @param tagId 标签的ID
     */
    private void toggleFollow(final String url, String tagId, final Button button, final TagSearchBean tagBean) {
        // The dialog is shown here and again in onStart; onFinish dismisses it once the request
        // completes.
        loadingDialog.show();

        final CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token", ""));
        // tag_id comes from the TagSearchBean that the adapter passed to the follow callback.
        params.put("tag_id", tagId);

        requestApi(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] httpResponseHeaders, byte[] httpResponseBody) {
                String result;
                if (httpResponseBody != null) {
                    result = new String(httpResponseBody);
                } else {
                    result = " response is null";
                }
                LogUtil.i("标签的关注和取消关注接口数据为：" + result);

                try {
                    Gson gson = new Gson();
                    BaseBean1 baseBean = gson.fromJson(result,
                            new TypeToken<BaseBean1>() {
                            }.getType());

                    if (baseBean.getErrno().equals("0")) {
                        // The endpoint that was called, not the response body, decides the new
                        // state: follow sets is_follow to "1" and the has-attention label in grey,
                        // unfollow sets "0" and the attention label in blue, keeping bean and
                        // button in step for the label check in initData.
                        if (url.equals("index.php?c=tag&a=follow")) {
                            tagBean.setIs_follow("1");
                            button.setText(getResources().getString(R.string.m_has_attention));
                            button.setTextColor(Color.argb(250, 141, 138, 133));
                        } else {
                            tagBean.setIs_follow("0");
                            button.setText(getResources().getString(R.string.m_attention));
                            button.setTextColor(Color.argb(250, 77, 137, 183));
                        }
                    } else {
                        ToastAlone.show(context, baseBean.getErrmsg());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only shows a toast; the bean and button keep their previous
                // state.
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
        // Back reports result 5, the same as the previous button, then finishes; super.onKeyDown
        // still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(5);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Clears showLoading so this reload relies on the swipe spinner instead of the dialog.
        showLoading = false;
        loadRecommendedTags();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and session resume are reported to the analytics SDK under this class's name;
        // onPause reports the matching end.
        MobclickAgent.onPageStart("RegisterAddMyTagActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterAddMyTagActivity");
        MobclickAgent.onPause(this);
    }
}
