/*
 * Shows the comments attached to one target, identified by the "type" and "typeId" intent extras,
 * in a pull-to-refresh list, and lets the user like or unlike, delete their own comment, reply to
 * others, or copy a comment's text. Every list load goes through loadComments, which fills the
 * CommentAdapter; liking edits the tapped CommentBean in place and redraws, while deleting clears
 * the adapter and reloads. The login state is the access_token read from SPUtil; actions without
 * it open a login prompt. The login screen and WriteCommentActivity are both started with request
 * code 4, and a result of 5 from either reloads the list. When the page closes, the caller gets 5
 * if the avatar URL went from empty to set, otherwise 2.
 */
package com.belnevo.security.activity.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.adapter.CommentAdapter;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CommentBean;
import com.belnevo.security.bean.DateDataBean;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.view.AutoSwipeRefreshLayout;
import com.belnevo.security.view.DividerItemDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Function:评论列表
 * 
 */
public class CommentListActivity extends NewBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CommentAdapter.OnCommentLongClickListener, CommentAdapter.OnReplyClickListener {
	/**
	 * Hidden when the server reports zero comments or the request fails, and shown again only by a
	 * later load that returns comments.
	 */
	AutoSwipeRefreshLayout swipeRefresh; // 下拉组件
	private RecyclerView recyclerView; // 评论列表组件
	RelativeLayout bottomLayout; // 底部评论框
	/**
	 * Shown only when the server's count field is "0"; the list is hidden at the same time.
	 */
	private RelativeLayout emptyCommentLayout; // 评论列表为空
    /**
     * Hidden as soon as any list response is parsed, even one whose errno reports an error.
     */
    private RelativeLayout emptyLayout; // 整个页面的空视图
	
	/**
	 * Inflated with no parent and then installed as the action bar's custom view in initViews.
	 */
	View toolbarView; // toolbar视图
	
	private CommentAdapter adapter;
	SPUtil spUtil;

	/**
	 * Read from the intent in initData, sent with every list request, and passed on to
	 * WriteCommentActivity.
	 */
	String type = ""; // 评论的类型
	String typeId = ""; // 评论对象的ID
	boolean loginChecked = true;
	boolean refreshing = false;
	/**
	 * Snapshot taken on entry; on exit it is compared with the current avatar URL to choose result
	 * code 5 or 2.
	 */
	boolean noUserImage = false; // 进入页面时用户头像是否为空

	@Override
	protected void initViews() {
		// The content view must be set before the findViewById calls below. initData uses
		// recyclerView, so this method has to run before it.
		setContentView(R.layout.activity_comment_listview);
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_comment_list, null);
        
        bottomLayout = (RelativeLayout) findViewById(R.id.comment_list_bottom);
        emptyCommentLayout = (RelativeLayout) findViewById(R.id.ra_comment_empty);
        emptyLayout = (RelativeLayout) findViewById(R.id.ra_empty);
        
        recyclerView = (RecyclerView) findViewById(R.id.my_recyclerview);
        swipeRefresh = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.down_refresh_progress_1,
                R.color.down_refresh_progress_2, R.color.down_refresh_progress_3,
                R.color.down_refresh_progress_4);
        swipeRefresh.setProgressBackgroundColor(android.R.color.white);
        // SwipeRefreshLayout takes this distance in pixels, so the pull needed to refresh changes
        // with screen density.
        swipeRefresh.setDistanceToTriggerSync(200);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.autoRefresh(); // 立即显示刷新进度条

        // Wrap-content with left gravity keeps the custom toolbar view at the start, next to the
        // up arrow.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        lp.setMargins(0, 0, 0, 0);

        // The built-in title is turned off so that only the custom view shows, with the back icon
        // set just below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back);
        getSupportActionBar().setCustomView(toolbarView, lp);
	}

	@Override
	protected void initData() {
		// Every request and every login check below reads spUtil, so it must be assigned before
		// any click or refresh can run.
		spUtil = SPUtil.getInstance();
		// 1、记录进入页面时用户头像是否为空
		if(TextUtils.isEmpty(spUtil.getString("userimgurl", ""))){ // 用户头像为空
            noUserImage = true;
        }else{
            noUserImage = false;
        }
		// 2、获取参数
		type = getIntent().getStringExtra("type");
		typeId = getIntent().getStringExtra("typeId");
       
        // The adapter is the only holder of the shown comments: loadComments replaces or clears
        // its data, and toggleLike redraws it after editing a bean.
        adapter = new CommentAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setAdapter(adapter);
        adapter.setOnReplyClickListener(this); // 针对于"赞"或者"取消赞"设置点击事件
        adapter.setOnCommentLongClickListener(this); // 长按某个评论
            
        // 为列表注册上下文菜单
        registerForContextMenu(recyclerView);
        
	}

	
	@Override
	protected void initListeners() {
		// Only the bottom comment box gets this listener; onClick handles just that id.
		bottomLayout.setOnClickListener(this);
	}
	
	/**
	 * 加载评论列表
	 * @param typeId:评论对象的ID
	 * @param type:评论的类型
	 */
	public void loadComments(String typeId,String type){
		
	    // The token is sent even when empty; only the click handlers check login, so the list
	    // loads for a user who is not logged in.
	    CommonRequestParams params = new CommonRequestParams();
	    params.put("access_token", spUtil.getString("access_token", ""));
	    params.put("typeId", typeId);
	    params.put("type", type);
	    // Success path: the JSON is parsed and errno "0" counts as success; count "0" shows the
	    // empty view; otherwise the items replace the adapter data. For example, count "3" with
	    // three items fills the list, while count "3" with null items clears it.
	    sendRequest("v1/comment/list",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String pack = null;
                if (responseBody != null) {
                    pack = new String(responseBody);
                } else {
                    // A null body becomes a non-JSON string, so Gson throws, the catch below logs
                    // it, and the screen is left as it was.
                    pack = " response is null";
                }
                LogUtil.i("评论列表接口返回数据为："+pack);
                try{
                    // A TypeToken is needed because the nested generic type is lost at runtime; a
                    // plain class literal would not give Gson the CommentBean item type.
                    BaseBean1<DateDataBean<CommentBean>> result = new Gson().fromJson(pack,new TypeToken<BaseBean1<DateDataBean<CommentBean>>>(){}.getType());
                    emptyLayout.setVisibility(View.GONE); // 隐藏整个页面的空视图
                    // errno and count are compared as strings. A null result or field throws
                    // inside this try, and the catch below only logs it.
                    if(result.getErrno().equals("0")){ // 评论列表获取成功
                        // The decision uses the count field, not the list size, so a count of "0"
                        // hides the list even if items came back.
                        if(result.getData().getCount().equals("0")){ // 评论列表为空显示emptyCommentLayout
                            swipeRefresh.setVisibility(View.GONE);
                            emptyCommentLayout.setVisibility(View.VISIBLE);
                        }else{
                            emptyCommentLayout.setVisibility(View.GONE);
                            swipeRefresh.setVisibility(View.VISIBLE);
                            List<CommentBean> commentList = result.getData().getItems();
                            if(commentList == null || commentList.size() == 0){
                                adapter.clear();
                            }else{
                                adapter.setData(commentList);
                            }
                        }
                    }else{
                        // An error response shows the server's message and leaves the list and
                        // empty views as they were.
                        ToastAlone.show(context, result.getErrmsg());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure stops the spinner here as well as in onFinish and hides the whole list,
                // so only a later successful load brings it back.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.GONE);
                ToastAlone.show(context, "当前网络连接错误");
            }
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the spinner started by a pull or by
                // autoRefresh always stops.
                swipeRefresh.setRefreshing(false);
            }

        });
		
	}
	
	/**
	 * 点赞和取消点赞
	 * @param url：v1/like/add(表示添加点赞)
	 *             v1/like/del(表示取消点赞)
	 */
	private void toggleLike(final String url,String commentId,View view,final CommentBean comment){
        
	    // dialog is not declared in this class, so it is inherited. It is shown here and again in
	    // onStart, and it is closed in onFinish.
	    dialog.show();    
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        params.put("commentId", commentId);
        
        LogUtil.i("当前视图组件为："+view);
        // The caller must pass the like icon itself; any view that is not an ImageView throws
        // ClassCastException before the request is sent.
        final ImageView likeIcon = (ImageView) view; // 赞或者取消赞图标
        sendRequest(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String pack = null;
                if (responseBody != null) {
                    pack = new String(responseBody);
                } else {
                    pack = " response is null";
                }
                LogUtil.i("点赞和取消点赞接口数据为："+pack);
                try{
                    // The raw BaseBean1 type is enough because only errno and errmsg are read from
                    // the like response.
                    BaseBean1<?> result = new Gson().fromJson(pack,new TypeToken<BaseBean1>(){}.getType());
                    if(result.getErrno().equals("0")){
                        // The count is kept as a string in the bean and is parsed here. Example:
                        // "7" becomes "8" with like set to "1" on add, or "6" with like set to "0"
                        // on delete. A non-numeric value throws, and the catch leaves the bean
                        // unchanged.
                        int likeNum = Integer.parseInt(comment.getLikeNum()); // 评论的点赞数量
                        // The endpoint passed in decides the direction; any URL other than the add
                        // path is treated as an unlike.
                        if(url.equals("v1/like/add")){
                            likeNum++;
                            ToastAlone.show(context, "点赞成功");
                            comment.setLikeNum(likeNum+"");
                            comment.setLike("1");
                            // The bean is updated before the redraw so that the rebound row shows
                            // the new count. The icon is then also set directly on the passed
                            // view.
                            adapter.notifyDataSetChanged(); // 该评论“赞”数量加一
                            likeIcon.setImageResource(R.mipmap.ic_thumb_up_hl); // 高亮显示“赞”的图标
                        }else{
                            likeNum--;
                            ToastAlone.show(context, "取消点赞");
                            likeIcon.setImageResource(R.mipmap.ic_thumb_up); // 正常显示“赞”的图标
                            comment.setLikeNum(""+likeNum);
                            comment.setLike("0");
                            adapter.notifyDataSetChanged(); // 该评论“赞”数量减一
                        }
                    }else{
                        ToastAlone.show(context, result.getErrmsg());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network failure neither the bean nor the icon changes, so the row still shows
                // its state from before the tap.
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
            }
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Pairs with the show calls so the progress dialog closes after both success and
                // failure.
                dialog.dismiss();
            }
        });

    }
	
	/**
	 * 删除评论
	 */
	private void deleteComment(String commentId){
	    
	    this.dialog.show();    
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        // Deletion sends the comment id under "id", while the like endpoints use "commentId".
        params.put("id", commentId);
        
        sendRequest("v1/comment/del",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String pack = null;
                if (responseBody != null) {
                    pack = new String(responseBody);
                } else {
                    pack = " response is null";
                }
                LogUtil.i("删除评论接口数据为："+pack);
                try{
                    BaseBean1<?> result = new Gson().fromJson(pack,new TypeToken<BaseBean1>(){}.getType());
                    if(result.getErrno().equals("0")){
                        ToastAlone.show(context, "删除评论成功");
                        // The adapter is emptied first, so nothing shows until the reload returns.
                        // If the deleted comment was the last one, the reload's count "0" shows
                        // the empty view.
                        adapter.clear();
                        // 重新进行评论列表的刷新
                        loadComments(typeId, type);
                    }else{
                        ToastAlone.show(context, result.getErrmsg());
                    }
                }catch(Exception e){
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
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }

        });
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.comment_list_bottom: // 点击底部评论框
                // Being logged in means having a non-empty stored access_token; no other check is
                // made.
                if(!TextUtils.isEmpty(spUtil.getString("access_token", ""))){ // 已经登陆

                    // The value true for "commentType" marks a new top-level comment. Request code
                    // 4 is shared with the login screen, and onActivityResult reloads when the
                    // result is 5.
                    startActivityForResult(new Intent(context,WriteCommentActivity.class)
                    .putExtra("commentType", true) // 写普通评论
                    .putExtra("type", type)
                    .putExtra("typeId", typeId), 4);
                
				}else{ // 还没有登陆,弹出提示框
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setTitle("您尚未登录，无法评论")
			                .setNegativeButton("取消",
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {
			                            dialog.dismiss();
			                        }
			                })
			        .setPositiveButton("去登录",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {

			                        startActivityForResult(new Intent(CommentListActivity.this, LoginActivity.class), 4);
			                        dialog.dismiss();
			                    }
			                });
		        // 创建出一个alertDialog对象
		        AlertDialog createDialog = builder.create();
		        // With both cancel paths blocked, the prompt closes only through its two buttons.
		        createDialog.setCancelable(false);//设置对话框不能用“取消”按钮关闭
		        createDialog.setCanceledOnTouchOutside(false);//点击空白不能取消
		        createDialog.show();// 显示对话框
				}
				break;		
		    default:
		        break;
		}
		
	}


	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                // Exit result: if the avatar was empty on entry and is set now, the result is 5;
                // in every other case it is 2. For example, empty on entry and still empty gives
                // 2. onKeyDown repeats this logic, so the two must be changed together.
                if(noUserImage){ // 进入页面时用户头像为空
                    if(!TextUtils.isEmpty(spUtil.getString("userimgurl", ""))){ // 已经不是空的
                        setResult(5); // 头像已更新，返回状态码5
                        CommentListActivity.this.finish();
                    }else{
                        setResult(2); // 用户头像仍然为空的情况下直接关闭页面
                        CommentListActivity.this.finish();
                    }
                }else{
                    setResult(2); // 原来就不为空，直接关闭页面
                    CommentListActivity.this.finish();
                }
                break;
            default:
                break;
        }
        // super is still called after finish, so the base class also sees the home selection.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // setResult is called before finish so that the caller receives the code. super then
        // handles the back key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听返回按钮的点击事件
            if(noUserImage){ // 进入页面时用户头像为空
                if(!TextUtils.isEmpty(spUtil.getString("userimgurl", ""))){ // 已经不是空的
                    setResult(5); // 头像已更新，返回状态码5
                    CommentListActivity.this.finish();
                }else{
                    setResult(2); // 用户头像仍然为空的情况下直接关闭页面
                    CommentListActivity.this.finish();
                }
            }else{
                setResult(2); // 原来就不为空，直接关闭页面
                CommentListActivity.this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                // Only result 5 on request 4 reloads, whether it came from the login screen or
                // from writing a comment; other results are ignored.
                if (5 == resultCode) { // 重新刷新评论列表
                    loadComments(typeId, type);
                }
                break;
			default:
				break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i("执行了评论页面onResume返回刷新");
		// The page-start and resume analytics calls are paired with the page-end and pause calls
		// in onPause.
		MobclickAgent.onPageStart("CommentListActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentListActivity");
        MobclickAgent.onPause(this);
    }

	@Override
	public void onRefresh() {
		// A pull reloads the same target that was read from the intent.
		loadComments(typeId, type);
	}

	@Override
	public void onReplyClick(CommentBean comment,View view) {
	    if(!TextUtils.isEmpty(spUtil.getString("access_token", ""))){
	        // 表示已经登陆啦，可以进行“赞”或者“取消赞”操作
            if(comment.getLike().equals("1")){
                toggleLike("v1/like/del",comment.getCommentId(),view,comment);
            }else{
                toggleLike("v1/like/add",comment.getCommentId(),view,comment);
            }
        }else{ // 还没有登陆,弹出提示框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("您尚未登录，无法点赞")
                    .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                    })
            .setPositiveButton("去登录",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(CommentListActivity.this, LoginActivity.class), 4);
                            dialog.dismiss();
                            }
            });
            // 创建出一个alertDialog对象
            AlertDialog createDialog = builder.create();
            createDialog.setCancelable(false);//设置对话框不能用“取消”按钮关闭
            createDialog.setCanceledOnTouchOutside(false);//点击空白不能取消
            createDialog.show();// 显示对话框
        }
		
	}

    @Override
    public void onCommentLongClick(CommentBean comment, View anchorView,View likeView) {
        // 长按评论显示的对话框选择,二级对话框的选择
        showCommentDialog(comment, anchorView,likeView);
    }

    /**
     * 展示评论操作的二级选择对话框
     */
    protected void showCommentDialog(final CommentBean comment,
            View anchorView,final View likeView) {

        // The menu labels are chosen once from the bean's like and mySelf flags when the dialog
        // opens; they are not refreshed while it stays open.
        final Dialog commentDialog = new Dialog(context);
        commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = getLayoutInflater().inflate(R.layout.comment_dialog, null);
        TextView textGoodComment = (TextView) v.findViewById(R.id.tv_good_comment);
        TextView textGoodReply = (TextView) v.findViewById(R.id.tv_good_reply);
        RelativeLayout ra_good_comment = (RelativeLayout) v.findViewById(R.id.ra_good_comment);    
        
        if(comment.getLike().equals("1")){
            textGoodComment.setText("取消赞");
        }else{
            textGoodComment.setText("赞评论");
        }
        
        // mySelf "1" marks the user's own comment, so the second row deletes it; for anyone else's
        // comment the same row opens a reply.
        if(comment.getMySelf().equals("1")){ // 自己的评论显示删除评论
            textGoodReply.setText("删除评论");
        }else{
            textGoodReply.setText("回复评论");
        }

        ra_good_comment.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Login is checked again at tap time, because the menu may open for a user who is
                // not logged in.
                if(!TextUtils.isEmpty(spUtil.getString("access_token", ""))){
                    // 表示已经登陆啦，可以进行“赞”或者“取消赞”操作
                    if(comment.getLike().equals("1")){
                        toggleLike("v1/like/del",comment.getCommentId(),likeView,comment);
                    }else{
                        toggleLike("v1/like/add",comment.getCommentId(),likeView,comment);
                    }
                }else{ // 还没有登陆,弹出提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentListActivity.this);
                    builder.setTitle("您尚未登录，无法点赞")
                            .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                            })
                    .setPositiveButton("去登录",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(CommentListActivity.this, LoginActivity.class), 4);
                                    dialog.dismiss();
                                    }
                    });
                    // 创建出一个alertDialog对象
                    AlertDialog createDialog = builder.create();
                    createDialog.setCancelable(false);//设置对话框不能用“取消”按钮关闭
                    createDialog.setCanceledOnTouchOutside(false);//点击空白不能取消
                    createDialog.show();// 显示对话框
                }
                // The menu closes after either branch, so the login prompt or the like request
                // continues without it.
                commentDialog.dismiss();
            }
        });
        
        
        RelativeLayout ra_good_reply = (RelativeLayout) v.findViewById(R.id.ra_good_reply);  

        ra_good_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the user's own comment this asks for confirmation before deleting. Otherwise
                // it opens WriteCommentActivity with "commentType" false and the parent comment's
                // id, content and author name, using request code 4 so that a result of 5 reloads
                // the list.
                if(!TextUtils.isEmpty(spUtil.getString("access_token", ""))){
                    // 已经登陆，可以进行“删除”或者“回复”操作
                    if(comment.getMySelf().equals("1")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(CommentListActivity.this);
                        builder.setTitle("您确定要删除该条评论吗")
                                .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                })
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // deleteComment reloads the whole list on success, so
                                        // nothing else needs updating here.
                                        deleteComment(comment.getCommentId()); // 删除评论
                                        dialog.dismiss();
                                        }
                        });
                        // 创建出一个alertDialog对象
                        AlertDialog createDialog = builder.create();
                        createDialog.setCancelable(false);//设置对话框不能用“取消”按钮关闭
                        createDialog.setCanceledOnTouchOutside(false);//点击空白不能取消
                        createDialog.show();// 显示对话框
                    }else{
                        // 说明，表示是其他人的评论，即要进行“回复”操作
                        startActivityForResult(new Intent(context,WriteCommentActivity.class)
                        .putExtra("commentType", false) // 写回复评论
                        .putExtra("type", type)
                        .putExtra("typeId", typeId)
                        .putExtra("commentId", comment.getCommentId())
                        .putExtra("pContent", comment.getContent())
                        .putExtra("replyMan", comment.getUserName()), 4);
                    }
                }else{ // 还没有登陆,弹出提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentListActivity.this);
                    builder.setTitle("您尚未登录，无法回复")
                            .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                            })
                    .setPositiveButton("去登录",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(CommentListActivity.this, LoginActivity.class), 4);
                                    dialog.dismiss();
                                    }
                    });
                    // 创建出一个alertDialog对象
                    AlertDialog createDialog = builder.create();
                    createDialog.setCancelable(false);//设置对话框不能用“取消”按钮关闭
                    createDialog.setCanceledOnTouchOutside(false);//点击空白不能取消
                    createDialog.show();// 显示对话框
                }
                commentDialog.dismiss();
            }
        });

        RelativeLayout ra_good_copy = (RelativeLayout) v.findViewById(R.id.ra_good_copy);  
        ra_good_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears before the copy is made.
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                try {
                    // The content is URL-decoded before copying, so the clipboard gets readable
                    // text. UTF-8 is a charset every Java platform must support, so this catch is
                    // not expected to run.
                    copy.setText(URLDecoder.decode(comment.getContent(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                commentDialog.dismiss();
            }
        });
        
        // The inflated layout with all three listeners is attached first, and then the menu is
        // shown.
        commentDialog.setContentView(v);
        commentDialog.show();

    }

}
