/*
 * Lets the user write a comment on an item, or a reply to another comment, and mention other users
 * by @name, then posts it to the server. initData reads the target from the launching intent and,
 * for replies, shows the quoted text. A user picked in SearchUserActivity comes back through
 * onActivityResult, which appends the mention and recolors all mentions. The delete-key listener
 * removes a whole mention at once. atNames and nameBeans grow and shrink together, so index i in
 * one matches index i in the other. On submit the text and the joined mentions are URL-encoded and
 * sent; a server errno of "0" closes the screen with result 5.
 */
package com.belnevo.security.activity.comment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.NameBean;
import com.belnevo.security.util.CommonRequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 编写评论,支持@其他用户
 */
public class WriteCommentActivity extends NewBaseActivity implements
		View.OnClickListener {

	InputMethodManager inputMethodManager;
	View toolbarView;
	EditText contentEdit;
	Button quoteButton;
	/** 标题栏提交按钮 */
	ImageButton submitButton;
	/** 回复给内容的布局 */
	RelativeLayout titleLayout;
	TextView quoteContent;
	/** 是否为单独评论（非回复） */
	boolean commentOnly = false;
	/** 评论对象的id ***/
	String typeId = "";
	/** 评论对象类型 ***/
	String type = "";
	/** 被回复的评论的id */
	String commentId = "";
	/** 回复给谁的 ***/
	String replyMan = "";
	/** 引用的内容 ***/
	String pContent = "";
	/** 存储@名称**/
	List<String> atNames = new ArrayList<String>();
	/** 当前@的名称*/
	String atName = "";
	/** @的用户名集合字符串***/
	StringBuffer pointNames = new StringBuffer();
	/** 存储@名称及其随机编号 */
	private List<NameBean> nameBeans = new ArrayList<NameBean>();
	SPUtil spUtil;
	@Override
	protected void initViews() {
        setContentView(R.layout.activity_write_comment);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toolbar layout is inflated without a parent and set as the ActionBar's custom view
        // in the last step of this method; its submit button gets its listener later, in
        // initListeners.
        toolbarView=LayoutInflater.from(this).inflate(R.layout.toolbar_write_comment, null);
        submitButton=(ImageButton) toolbarView.findViewById(R.id.toolbar_submit);
        titleLayout=(RelativeLayout) findViewById(R.id.write_comment_title);
        contentEdit=(EditText) findViewById(R.id.write_comment_content);
        quoteButton=(Button) findViewById(R.id.write_comment_quote);
        quoteContent=(TextView) findViewById(R.id.write_comment_quote_content);
        quoteButton.getBackground().setAlpha(0);//透明
        ActionBar.LayoutParams layoutParams=new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, 
				ActionBar.LayoutParams.WRAP_CONTENT,
				// 强制ActionBar的子View（ToolBar）靠左而不是居中，相当于重力属性的Gravity
				Gravity.LEFT);
        layoutParams.setMargins(0, 0, 0, 0);
        // The title is blanked and hidden so that only the custom view and the back arrow show.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back);
		getSupportActionBar().setCustomView(toolbarView, layoutParams);
	}

	@Override
	protected void initData() {
		spUtil = SPUtil.getInstance();
		// The extra named commentType is a boolean: true means a standalone comment, false means a
		// reply that also uses commentId and replyMan.
		commentOnly = getIntent().getBooleanExtra("commentType", false);
		type = getIntent().getStringExtra("type");
		typeId = getIntent().getStringExtra("typeId");
		commentId = getIntent().getStringExtra("commentId");
		replyMan = getIntent().getStringExtra("replyMan");
		// pContent arrives URL-encoded; when it is absent or empty the field keeps its empty
		// default.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("pContent"))){
			try {
				pContent = URLDecoder.decode(getIntent().getStringExtra("pContent"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (commentOnly) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			String content="你正在回复 "+replyMan+"："+pContent;
			SpannableString spannableString = new SpannableString(content);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.notification_text_title));
			// Only the first occurrence of replyMan is colored, and the fixed prefix comes first:
			// for replyMan "Li" the text is "你正在回复 Li：..." and the span covers 6..8.
			spannableString.setSpan(foregroundColorSpan, content.indexOf(replyMan), content.indexOf(replyMan)+replyMan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			quoteContent.setText(spannableString);
		}
	}

	@Override
	protected void initListeners() {
		submitButton.setOnClickListener(this);
		quoteButton.setOnClickListener(this);
		// Turns a Backspace inside a mention, or just after one, into deletion of the whole
		// mention.
		contentEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//删除@的用户名
				if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_DOWN){
					//获取当前光标位置
					int selectionStart = contentEdit.getSelectionStart();
					int fromIndex = 0;//起始位置
					
					//遍历集合来判断删除哪一个@用户
					for(int i=0;i<nameBeans.size();i++){
						// Each search starts where the previous mention was found, so mentions are
						// matched in the order they were added.
						fromIndex = contentEdit.getText().toString().indexOf(nameBeans.get(i).getName(),fromIndex);
						if(fromIndex!=-1){//当查找成功后判断光标是否在所找用户范围内
							// The cursor counts as inside from the mention's start to just past
							// its trailing space, and position 0 never deletes. Example: in "hi
							// @bob " the mention "@bob " starts at 3 with length 5, so any cursor
							// from 3 to 8 removes it, leaving "hi " with the cursor at 3.
							if(selectionStart!=0 && selectionStart >= fromIndex && selectionStart <= (fromIndex + nameBeans.get(i).getName().length())){
								//直接把该用户名删除即可
								String  temp = "";
								String  currTemp = contentEdit.getText().toString();
								temp = currTemp.substring(0,fromIndex)+currTemp.substring(fromIndex+nameBeans.get(i).getName().length());
								// setText below drops the old spans, so the remaining mentions are
								// colored again on the new string, each at its first occurrence.
								SpannableString spannableString = new SpannableString(temp);
								// Both lists lose the entry at the same index i, which keeps them
								// aligned.
								atNames.remove(i);//移除该项
								for(String aName : atNames){
									try {
										LogUtil.i("打印删除后集合中存在的用户名："+aName+"qjs字符串为："+temp+"开始位置是："+temp.indexOf(aName)+"结束位置是："+(temp.indexOf(aName) + aName.length()));
										ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.notification_text_title));
										spannableString.setSpan(foregroundColorSpan, temp.indexOf(aName) , temp.indexOf(aName) + aName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								contentEdit.setText(spannableString);
								nameBeans.remove(i);
								contentEdit.setSelection(fromIndex);
								// Returning true consumes the key, so the EditText does not also
								// delete one more character.
								return true;
							}
						}else{
							// A mention edited away by hand is not found; the next one is searched from the start.
							fromIndex = 0;
						}
					}
				}
				// Any other key, or a Backspace outside every mention, goes on to normal editing.
				return false;
			}
		});
	}
	
	
	/**
	 * 提交评论或回复
	 * @param typeId：评论对象的id
	 * @param type：评论对象类型
	 * @param content：评论内容（已UTF-8编码）
	 * @param commentId：回复的评论id,空表示单独评论
	 * @param commentType："1"表示单独评论，"2"表示回复
	 */
	public void submitComment(String typeId, String type, String content,
			String commentId, String commentType) {
		CommonRequestParams params = new CommonRequestParams();
		// The token is read from preferences under "access_token" and is sent as an empty string
		// if none is stored.
		params.put("access_token", spUtil.getString("access_token", ""));
		params.put("typeId", typeId);
		params.put("type", type);
		params.put("content", content);
		params.put("commentId", commentId);
		params.put("commentType", commentType);
		// Each entry already ends in a space, so two mentions give "@a @b ". The joined string is
		// URL-encoded like the content. An earlier, failed submit's names are dropped first.
		pointNames.setLength(0);
		for(String aName :atNames)
			pointNames.append(aName);
		try {
			params.put("pointName", URLEncoder.encode(pointNames.toString(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The dialog is shown in onStart and closed in onFinish, which follows both success and
		// failure.
		sendRequest("v1/comment/add", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = " response is null";
						if (responseBody != null) {
							response = new String(responseBody);
						}
						LogUtil.i("提交评论接口返回数据为：" + response);
						try {
							Gson gson = new Gson();
							BaseBean1 bean = gson.fromJson(response,
									new TypeToken<BaseBean1>() {
									}.getType());
							// Only errno "0" counts as success: the screen returns result code 5
							// and closes. Any other errno shows the server's errmsg and keeps the
							// text for another try.
							if (bean.getErrno().equals("0")) {
								ToastAlone.show(context, "评论成功");
								setResult(5);
								finish();
							} else {
								ToastAlone.show(context, bean.getErrmsg());
							}

						} catch (Exception e) {
							// A body Gson cannot parse, or one without errno, ends here and is
							// only logged; the screen stays open.
							e.printStackTrace();
							LogUtil.i("解析错误");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network and HTTP errors show only a generic message, and nothing is
						// retried.
						ToastAlone.show(context,
								(getResources()
										.getString(R.string.cur_error_network)));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dialog.dismiss();
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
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
		case R.id.toolbar_submit:
			// Empty text blocks the submit; text made only of spaces still passes.
			if(TextUtils.isEmpty(contentEdit.getText())){
				ToastAlone.show(context, "评论内容不能为空");
				return;
			}
			String curContent = "";
			try {
				LogUtil.i("WY", "打印UTF-8编码前的curContent:"+URLEncoder.encode(contentEdit.getText().toString(),"UTF-8"));
				// The text is encoded here, so submitComment receives it already encoded; for
				// example "hi @bob " becomes "hi+%40bob+".
				curContent = URLEncoder.encode(contentEdit.getText().toString(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A standalone comment sends an empty commentId with type "1"; a reply sends the
			// stored commentId with type "2".
			if (commentOnly) {// 单独评论
				submitComment(typeId, type, curContent, "", "1");
			} else {// 回复评论
				submitComment(typeId, type, curContent, commentId, "2");
			}
			break;
		case R.id.write_comment_quote:
			
			Intent intent=new Intent(context, SearchUserActivity.class);
			// Request code 4 opens the user search, but onActivityResult reads the result without
			// checking this code.
			startActivityForResult(intent, 4);
			break;
		}
	}
	
	//获取@的用户名设置背景色
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing or empty searcheResult, for example after backing out of the search, changes
		// nothing.
		if(data != null && !TextUtils.isEmpty(data.getStringExtra("searcheResult"))){
			// Each mention is stored as "@" + name + " ", e.g. "@bob ". The trailing space
			// separates the names joined in submitComment and is part of both the colored span and
			// the range that Backspace deletes.
			atName = "@"+data.getStringExtra("searcheResult")+" ";
			//判断在编辑框中是否已经存在本次@的名称！
			if(atNames.contains(atName)){
				// The check compares the full "@name " string, so the same user is not added
				// twice.
				ToastAlone.show(context, "您已经@过了");
			}else{
				contentEdit.setText(contentEdit.getText());
				contentEdit.append(atName);
				String currAllContent = contentEdit.getText().toString();
				SpannableString spannableString = new SpannableString(currAllContent);
				Random random = new Random();
				// The random number, 0 to 998, is only kept in the NameBean next to the name.
				int nameNum = random.nextInt(999);
				atNames.add(atName);//存储当前被@的名称
				nameBeans.add(new NameBean(nameNum, atName));//存储当前被@的名称和随机数
				// setText replaces all spans, so every stored mention is colored again, each at
				// its first occurrence in the text.
				for(String aName : atNames){//给已经存在的所有@名称改变颜色
					try {
						LogUtil.i("打印集合中存在的用户名："+aName+"qjs字符串为："+currAllContent+"开始位置是："+currAllContent.indexOf(aName)+"结束位置是："+(currAllContent.indexOf(aName) + aName.length()));
						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.notification_text_title));
						spannableString.setSpan(foregroundColorSpan, currAllContent.indexOf(aName) , currAllContent.indexOf(aName) + aName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				contentEdit.setText(spannableString);
				// The cursor goes to the end, after the appended mention.
				contentEdit.setSelection(contentEdit.getText().length());
			contentEdit.requestFocus();
			}
		}
        }
	
	@Override
	public void onResume() {
		super.onResume();
		// After 500 ms the soft keyboard is toggled from the timer's thread, so it comes up once
		// the screen is showing.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputMethodManager
						.toggleSoftInput(InputMethodManager.SHOW_FORCED,
								InputMethodManager.HIDE_NOT_ALWAYS);
				// The one-shot task is done; its timer's thread ends with it.
				timer.cancel();
			}
		}, 500);
    	// Analytics page timing starts here and ends in onPause under the same page name.
    	MobclickAgent.onPageStart("WriteCommentActivity");
		MobclickAgent.onResume(this);
    }
	@Override
	public void onPause() {
		super.onPause();
    	MobclickAgent.onPageEnd("WriteCommentActivity");
		MobclickAgent.onPause(this);
    }
	
	
}
