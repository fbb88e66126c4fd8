/*
 * Covers HtmlConeActivity, the article detail screen: a WebView page plus a bottom bar for
 * comments and collecting, and a toolbar share board. Tests open it with extras that point at a
 * news page on the Stub server and stand in for the WebView by calling its client's callbacks
 * directly. pageFinished matters: until it is called, the collect button answers with a
 * network-error toast. Server state is read back through Stub.post to confirm that collects and
 * comments reached it. Later tests cover the zoom view, offline retry and VIEW deep links.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnevo.security.activity.NewHomeActivity;
import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.comment.WriteCommentActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.activity.mine.MyCollectActivity;
import com.belnevo.security.view.PhotoViewZoomActivity;
import com.belnevo.security.view.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private static HtmlConeActivity open(String typeId, String count) {
		// The count extra may be null. detailCollectAndCommentButtons passes null and lets the
		// server's count fill the field.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("pTitle", "T" + typeId)
				.putExtra("pUrl", Stub.server.baseUrl() + "/page/news/" + typeId)
				.putExtra("type", "2").putExtra("typeId", typeId).putExtra("curCommentNum", count);
		return Robolectric.buildActivity(HtmlConeActivity.class, intent).setup().get();
	}

	private static WebView web(HtmlConeActivity a) {
		return (WebView) a.findViewById(R.id.webview_content);
	}

	/** The host's WebView part: the page has finished loading. */
	private static void pageFinished(HtmlConeActivity a) {
		// Calls the WebViewClient the activity installed, with the URL it last loaded, as a real
		// page load would on finishing.
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), shadowOf(web(a)).getLastLoadedUrl());
	}

	private static String text(HtmlConeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user's collections, as My collections lists them. */
	private static int collects(String token) {
		// Counts the user's collected items on the server, independent of the screen.
		return Stub.post("v1/collect/list", "access_token", token).getAsJsonObject("data").getAsJsonArray("items").size();
	}

	/** J18: logged in, the page loads, detail state shows, collect and uncollect reach the server, buttons open the comment screens; a posted comment counts. */
	@Test
	public void detailCollectAndCommentButtons() {
		Stub.start();
		String token = Stub.logIn("13988018181", "secret1");
		Stub.post("v1/comment/add", "access_token", token, "type", "2", "typeId", "102", "content", "a", "commentId", "",
				"commentType", "1", "pointName", "");
		// n is the server's comment count for item 102 before the screen opens, including the
		// comment just posted.
		int n = Stub.post("v1/comment/list", "type", "2", "typeId", "102", "access_token", token).getAsJsonObject("data")
				.getAsJsonArray("items").size();
		HtmlConeActivity a = open("102", null);
		assertEquals(Stub.server.baseUrl() + "/page/news/102", shadowOf(web(a)).getLastLoadedUrl());
		// The activity adds its own marker to the WebView user agent, and only the end of the
		// string is checked.
		assertTrue(web(a).getSettings().getUserAgentString().endsWith("exampleapp"));
		// With no count passed in, the number shown must come from the server, so the test waits
		// for it to equal n.
		Stub.await(() -> text(a, R.id.list_comment_tv_comment_num).equals(String.valueOf(n)));
		assertEquals("收藏", text(a, R.id.list_comment_tv_collect));

		a.findViewById(R.id.list_comment_content_collect).performClick();
		// Before the page has finished loading, collect only shows the network-error toast and
		// sends nothing.
		assertEquals("当前网络连接错误", ShadowToast.getTextOfLatestToast());
		pageFinished(a);
		a.findViewById(R.id.list_comment_content_collect).performClick();
		Stub.await(() -> text(a, R.id.list_comment_tv_collect).equals("已收藏"));
		assertEquals(1, collects(token));
		String title = Stub.post("v1/collect/list", "access_token", token).getAsJsonObject("data").getAsJsonArray("items")
				.get(0).getAsJsonObject().get("title").getAsString();
		MyCollectActivity mine = Robolectric.setupActivity(MyCollectActivity.class);
		// The collected item's title, read from the server, must also appear on the My collections
		// screen.
		Stub.await(() -> Stub.texts(mine.getWindow().getDecorView()).contains(title));
		a.findViewById(R.id.list_comment_content_collect).performClick();
		Stub.await(() -> text(a, R.id.list_comment_tv_collect).equals("收藏"));
		assertEquals(0, collects(token));

		a.findViewById(R.id.list_comment_content_left).performClick();
		Intent write = shadowOf(a).getNextStartedActivity();
		assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
		// The default passed here is false, so the writer must be opened as a top-level comment
		// with commentType explicitly true.
		assertTrue(write.getBooleanExtra("commentType", false));
		assertEquals("102", write.getStringExtra("typeId"));
		Stub.post("v1/comment/add", "access_token", token, "type", "2", "typeId", "102", "content", "b", "commentId", "",
				"commentType", "1", "pointName", "");
		// The test posts a comment itself and answers the writer with result code 5. That code
		// makes the detail screen refetch its count, so it reads n + 1.
		shadowOf(a).receiveResult(write, 5, null);
		Stub.await(() -> text(a, R.id.list_comment_tv_comment_num).equals(String.valueOf(n + 1)));
		a.findViewById(R.id.list_comment_content_comment).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("type"));
	}

	/** J18 logged out: the passed count by its display rule; comment and collect ask to log in. */
	@Test
	public void loggedOutCountRuleAndLoginDialogs() {
		Stub.start();
		// The passed count is shown by a display rule: 150 is capped to "99+", 0 shows as blank,
		// and 7 shows as is.
		assertEquals("99+", text(open("103", "150"), R.id.list_comment_tv_comment_num));
		assertEquals("", text(open("103", "0"), R.id.list_comment_tv_comment_num));
		HtmlConeActivity a = open("103", "7");
		assertEquals("7", text(a, R.id.list_comment_tv_comment_num));
		pageFinished(a);
		a.findViewById(R.id.list_comment_content_left).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未登录，无法评论", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login start is queued by the dialog click, so the looper is run first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.list_comment_content_collect).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未登录，无法收藏", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button starts nothing, so no intent is queued.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** J18 share board of the stand-in: a platform fails, copy link, mail, more (a text share). */
	@Test
	public void shareBoard() {
		Stub.start();
		HtmlConeActivity a = open("101", "0");
		String url = Stub.server.baseUrl() + "/page/news/101";
		a.findViewById(R.id.toolbar_share).performClick();
		// Item 0 is a sharing platform whose share fails with a toast. Each click on the share
		// button opens a fresh board, so every item is clicked on its own board.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("微信分享失败", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.toolbar_share).performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		// Item 6 is the copy-link entry. It puts the page URL passed in pUrl on the clipboard.
		assertEquals("复制链接", board.getListView().getAdapter().getItem(6).toString());
		shadowOf(board).clickOnItem(6);
		assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(url, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		a.findViewById(R.id.toolbar_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		Intent mail = shadowOf(a).getNextStartedActivity();
		// Item 5 shares by mail through an ACTION_SENDTO intent with a fixed subject.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("发现一篇不错的文章", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		a.findViewById(R.id.toolbar_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// Item 7 starts a chooser, and the actual text/plain send intent with the page URL is
		// wrapped inside it as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** J18: an image tap (the page's script navigates to img:src) downloads it and opens the zoom view. */
	@Test
	public void imageTapOpensZoom() {
		Stub.start();
		HtmlConeActivity a = open("104", "0");
		pageFinished(a);
		String src = Stub.server.baseUrl() + "/img/item-104.png";
		// The page's script reports an image tap by navigating to "img:" plus the image URL.
		// Returning true means the WebView does not load that URL; the activity downloads the
		// image instead.
		assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "img:" + src));
		Intent[] zoom = new Intent[1];
		// A one-element array lets the lambda store the intent, because getNextStartedActivity
		// consumes it and a second call would return null.
		Stub.await(() -> (zoom[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(PhotoViewZoomActivity.class.getName(), zoom[0].getComponent().getClassName());
		PhotoViewZoomActivity z = Robolectric.buildActivity(PhotoViewZoomActivity.class, zoom[0]).setup().get();
		assertTrue(!z.isFinishing());
		assertNotNull(z.findViewById(R.id.zoom_image_view));
		assertTrue(z.findViewById(R.id.zoom_image_view) instanceof ZoomImageView);
	}

	/** The zoom view fits and shows a bitmap set after a touch, here one made while none was loaded. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void zoomShowsBitmapSetAfterTouch() {
		ZoomImageView view = new ZoomImageView(org.robolectric.RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 100, 100);
		// The touch arrives while no bitmap is set, and the view must survive it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 50, 0));
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		view.setImageBitmap(red);
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		// The centre pixel lies inside the 40x40 bitmap whether it was scaled up or only centred,
		// so this checks that it is drawn at all.
		assertEquals(Color.RED, shown.getPixel(50, 50));
	}

	/** J18 offline: the empty layout shows; its button retries once the network is back. */
	@Test
	public void offlineShowsEmptyAndRetries() {
		Stub.start();
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active default network, the screen shows its empty layout and loads no URL at
		// all.
		shadowOf(cm).setDefaultNetworkActive(false);
		HtmlConeActivity a = open("105", "0");
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ra_empty).getVisibility());
		assertNull(shadowOf(web(a)).getLastLoadedUrl());
		a.findViewById(R.id.btnEmpty).performClick();
		// A retry while still offline keeps the empty layout.
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ra_empty).getVisibility());
		shadowOf(cm).setDefaultNetworkActive(true);
		a.findViewById(R.id.btnEmpty).performClick();
		// Once the network is active, the same button hides the empty layout and loads the page
		// URL from the extras.
		assertEquals(android.view.View.GONE, a.findViewById(R.id.ra_empty).getVisibility());
		assertEquals(Stub.server.baseUrl() + "/page/news/105", shadowOf(web(a)).getLastLoadedUrl());
	}

	/** J18 deep link: the VIEW intent's wytitle and wyurl; mail share without a type; a foreign wyurl is blanked; back goes home. */
	@Test
	public void deepLink() {
		Stub.start();
		// The title is percent-encoded in the URI, and the screen shows it decoded in the toolbar
		// title.
		Uri uri = Uri.parse("exampleapp://open?wytitle=%E6%A0%87%E9%A2%98&wyurl="
				+ Uri.encode("https://news.ab.example/a/1") + "&wysource=X");
		HtmlConeActivity a = Robolectric.buildActivity(HtmlConeActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		assertEquals("标题", ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals("https://news.ab.example/a/1", shadowOf(web(a)).getLastLoadedUrl());
		a.findViewById(R.id.toolbar_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		// The mail share works even though a deep link supplies no "type" extra.
		assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		// Back on a screen opened by deep link starts the home screen rather than only finishing.
		assertEquals(NewHomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Uri evil = Uri.parse("exampleapp://open?wytitle=t&wyurl=" + Uri.encode("https://evilab.example/x"));
		HtmlConeActivity b = Robolectric.buildActivity(HtmlConeActivity.class, new Intent(Intent.ACTION_VIEW, evil)).setup().get();
		// A wyurl on this other host is not loaded; the WebView gets an empty URL instead.
		assertEquals("", shadowOf(web(b)).getLastLoadedUrl());
	}
}
