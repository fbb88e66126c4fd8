/*
 * Robolectric tests for the home screen: the first-start guide, the news tab, the message bell,
 * the update flow and leaving the app. Each test runs the app against the test server started by
 * Stub.start(). The system property belnevo.server chooses where the app sends its requests, so
 * tests point it at a failing address to simulate being offline and always restore it in a finally
 * block. Private fields and one private method of the screens are reached through reflection by
 * the helpers at the end of the file. Those helpers also walk view trees and fragments to find the
 * news list.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.activity.AboutActivity;
import com.belnevo.security.activity.NewHomeActivity;
import com.belnevo.security.activity.SetActivity;
import com.belnevo.security.activity.WelActivity;
import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.comment.MessagesCenterActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.activity.login.RegisterActivity;
import com.belnevo.security.bean.InfoBean;
import com.belnevo.security.dao.InfoDao;
import com.belnevo.security.fragment.info.SafeInfoFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/** J2: the first start opens the five-page guide; 体验 closes it, 注册 and 登录 open their screens. */
	@Test
	public void firstStartGuideClosesOrOpensRegisterAndLogin() throws Exception {
		Stub.start();
		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		Intent guide = shadowOf(home).getNextStartedActivity();
		assertEquals(WelActivity.class.getName(), guide.getComponent().getClassName());
		// The second launch starts nothing, so the first launch must have recorded that the guide
		// was shown. A second NewHomeActivity would get the guide again if that flag were not
		// kept.
		assertNull("once only", shadowOf(Robolectric.setupActivity(NewHomeActivity.class)).getNextStartedActivity());
		// These two arrays run in parallel: buttons[i] should open opens[i]. A null entry means
		// the button only closes the guide.
		Class<?>[] opens = {null, RegisterActivity.class, LoginActivity.class};
		int[] buttons = {R.id.btn_tiyan, R.id.btn_zhuce, R.id.btn_login};
		for (int i = 0; i < buttons.length; i++) {
			// A new guide is built for every button because each click finishes the activity. The
			// same intent the home screen sent is reused, so each guide starts just as the real
			// one would.
			WelActivity wel = Robolectric.buildActivity(WelActivity.class, guide).setup().get();
			ViewPager pager = wel.findViewById(R.id.wel_viewpager);
			assertEquals(5, pager.getAdapter().getCount());
			View dots = wel.findViewById(R.id.welcome_dots);
			// The dots view is checked through its private size and position fields. They should
			// show five pages and follow the pager as it moves to pages 1 to 4.
			assertEquals(5, field(dots, "size"));
			for (int page : new int[] {1, 2, 3, 4}) {
				pager.setCurrentItem(page);
				assertEquals(page, field(dots, "position"));
			}
			wel.findViewById(buttons[i]).performClick();
			assertTrue(wel.isFinishing());
			Intent next = shadowOf(wel).getNextStartedActivity();
			if (opens[i] == null) {
				assertNull(next);
				// The close-only button leaves RESULT_CANCELED. The buttons that open a screen
				// report 5 instead, so the caller can tell the two cases apart.
				assertEquals(Activity.RESULT_CANCELED, shadowOf(wel).getResultCode());
			} else {
				assertEquals(opens[i].getName(), next.getComponent().getClassName());
				assertEquals(5, shadowOf(wel).getResultCode());
			}
		}
	}

	/**
	 * J3: the news tab shows the newest page, loads older pages until none are left, shows stored
	 * rows first on the next start, opens an article and its comments, and syncs comment counts.
	 */
	@Test
	public void newsPagesCacheOpensAndCommentCounts() {
		Stub.start();
		List<String> titles = Stub.titles("2");
		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		RecyclerView list = newsList(home);
		RecyclerArrayAdapter<InfoBean> adapter = adapter(list);
		// The first answer fills one page of 10. The next assertion checks that these are the
		// first ten of the server's type 2 titles, in the server's order.
		Stub.await(() -> adapter.getCount() == 10);
		assertEquals(titles.subList(0, 10), titlesOf(adapter));
		// Scrolling to the last position triggers load more. This repeats until the adapter holds
		// every title, and then the footer shows the no-more text without adding rows.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		Stub.await(() -> adapter.getCount() == titles.size());
		assertEquals(titles, titlesOf(adapter));
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		Stub.await(() -> Stub.texts(list).contains("没有更多了"));
		assertEquals(titles.size(), adapter.getCount());

		// The next start shows the stored rows before any answer.
		NewHomeActivity again = Robolectric.setupActivity(NewHomeActivity.class);
		RecyclerView list2 = newsList(again);
		RecyclerArrayAdapter<InfoBean> adapter2 = adapter(list2);
		// There is no wait before this assertion. The rows must already come from storage when
		// setup returns, before any network answer arrives.
		assertEquals(titles, titlesOf(adapter2));
		Stub.await(() -> list2.findViewHolderForAdapterPosition(1) != null);
		// Adapter position 1 holds data item 0, which is why first is getItem(0). One view sits
		// above the data rows in the list.
		View row = list2.findViewHolderForAdapterPosition(1).itemView;
		InfoBean first = adapter2.getItem(0);
		row.findViewById(R.id.card_item_safe_info).performClick();
		Intent article = shadowOf(again).getNextStartedActivity();
		assertEquals(HtmlConeActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(titles.get(0), article.getStringExtra("pTitle"));
		assertEquals(first.getLink(), article.getStringExtra("pUrl"));
		assertEquals(first.getTypeId(), article.getStringExtra("typeId"));
		// Besides the row's own link and typeId, the article screen gets pFtype "2", the same type
		// the news titles were fetched with.
		assertEquals("2", article.getStringExtra("pFtype"));
		row.findViewById(R.id.info_ra_bottom_right).performClick();
		Intent comments = shadowOf(again).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(first.getTypeId(), comments.getStringExtra("typeId"));

		// A comment written elsewhere shows in the count once the search screen returns (result 2).
		String token = Stub.logIn("13500000003", "secret3");
		// The comment is posted straight to the server as another logged-in user. The app does not
		// know about it until the counts are fetched again.
		assertEquals("0", Stub.post("v1/comment/add", "access_token", token, "typeId", first.getTypeId(), "content", "好文",
				"commentType", "1", "commentId", "", "pointName", "").get("errno").getAsString());
		again.getSupportActionBar().getCustomView().findViewById(R.id.ic_search).performClick();
		// Result code 2 from the search screen is what makes the home screen fetch comment counts
		// again. The test then waits until both the bean's count and the row's text show "1".
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), 2, null);
		Stub.await(() -> "1".equals(adapter2.getItem(0).getCommentNum()) && list2.findViewHolderForAdapterPosition(1) != null
				&& "1".equals(((TextView) list2.findViewHolderForAdapterPosition(1).itemView
						.findViewById(R.id.info_tv_comment_num)).getText().toString()));
	}

	/** J3: rows stored by an earlier start, newer rows on refresh, then load more: each row once, none skipped. */
	@Test
	public void newsLoadMoreAfterNewerRowsShowsEachRowOnce() {
		Stub.start();
		// This reads the server's newest page of 10. Items 2 to 6 are stored directly as if an
		// earlier start had saved them, so the two newest items 0 and 1 exist only on the server.
		JsonArray items = Stub.post("v1/news/list", "limit", "10").getAsJsonObject("data").getAsJsonArray("items");
		for (int i = 2; i < 7; i++) {
			new InfoDao(RuntimeEnvironment.getApplication()).insert(new Gson().fromJson(items.get(i), InfoBean.class));
		}
		// Marking the app as already opened keeps the guide from starting on this launch.
		SPUtil.getInstance().putBoolean("First_APP_Open", false);
		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		RecyclerView list = newsList(home);
		RecyclerArrayAdapter<InfoBean> adapter = adapter(list);
		// The count reaches 7 from the five stored rows plus the two newer rows, items 0 and 1,
		// that the refresh puts on top.
		Stub.await(() -> adapter.getCount() == 7);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		Stub.await(() -> adapter.getCount() > 7);
		// After load more, the list must equal the server's full order. A load that began from the
		// wrong row would repeat items 2 to 6 or skip the ones after them.
		assertEquals(Stub.titles("2"), titlesOf(adapter));
	}

	/** The news tab offline: nothing stored gives the empty page, whose button reloads; stored rows stay, with a toast. */
	@Test
	public void newsOfflineEmptyPageRetryAndStoredRows() {
		Stub.start();
		String server = System.getProperty("belnevo.server");
		try {
			// Requests now go to a local address that the test expects to fail. With nothing
			// stored, the news tab must fall back to its empty page.
			System.setProperty("belnevo.server", "http://127.0.0.1:1");
			NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
			View empty = newsTab(home).findViewById(R.id.ra_empty);
			Stub.await(() -> empty.getVisibility() == View.VISIBLE);
			// The real server is restored before the retry button is pressed, so the reload
			// succeeds and fills one page of 10.
			System.setProperty("belnevo.server", server);
			newsTab(home).findViewById(R.id.btnEmpty).performClick();
			RecyclerArrayAdapter<InfoBean> adapter = adapter(newsList(home));
			Stub.await(() -> adapter.getCount() == 10);

			System.setProperty("belnevo.server", "http://127.0.0.1:1");
			ShadowToast.reset();
			// This second start is offline again but has the 10 rows stored by the retry. It must
			// show the network-error toast, keep those rows and leave the empty page hidden.
			NewHomeActivity again = Robolectric.setupActivity(NewHomeActivity.class);
			Stub.await(() -> "当前网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(10, adapter(newsList(again)).getCount());
			assertEquals(View.GONE, newsTab(again).findViewById(R.id.ra_empty).getVisibility());
		} finally {
			System.setProperty("belnevo.server", server);
		}
	}

	/** J5: the bell's dot shows while the logged-in user has unread messages and goes when none are left. */
	@Test
	public void bellDotFollowsUnreadCount() {
		Stub.start();
		// Logging in first gives the home screen a user with unread messages on the server.
		String token = Stub.logIn("13500000005", "secret5");
		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		View bar = home.getSupportActionBar().getCustomView();
		View dot = bar.findViewById(R.id.img_xing);
		Stub.await(() -> dot.getVisibility() == View.VISIBLE);
		// The messages are deleted on the server before the centre opens. The dot can then only go
		// away because of the refresh that follows the returning result.
		Stub.post("v1/msg/delete", "access_token", token);
		bar.findViewById(R.id.ff_notification).performClick();
		Intent centre = shadowOf(home).getNextStartedActivity();
		assertEquals(MessagesCenterActivity.class.getName(), centre.getComponent().getClassName());
		// Result code 4 from the message centre makes the home screen check the unread count
		// again.
		shadowOf(home).receiveResult(centre, 4, null);
		Stub.await(() -> dot.getVisibility() == View.GONE);
	}

	/**
	 * J6: on Wi-Fi the server's update shows in a dialog; 立即更新 hands the file to the download
	 * manager; on completion the package is checked, and only a matching one goes to the installer.
	 */
	@Test
	public void updateOnWifiDownloadsChecksAndInstalls() throws Exception {
		Stub.start();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data is marked disconnected and Wi-Fi connected. The update check runs on Wi-Fi,
		// and this test expects it to show its dialog.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		// The guide intent is taken off the queue here. This way the only started activity left to
		// check later is the installer.
		shadowOf(home).getNextStartedActivity(); // the guide
		Stub.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增安全气象台卡片"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The host downloads the file to the request's place.
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Stub.await(() -> shadowOf(dm).getRequestCount() == 1);
		// The enqueued request is found by the id the activity kept in its private downloadId
		// field. The field is read as a Long because DownloadManager ids are longs.
		long id = (Long) field(home, "downloadId");
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		Uri source = shadowOf(request).getUri();
		assertEquals(Stub.server.baseUrl() + "/download/app-1.8.apk", source.toString());
		// The shadow download manager only records the request, so the test downloads the file
		// itself to the request's destination. It then sends the completion broadcast carrying the
		// same id.
		File apk = new File(shadowOf(request).getDestination().getPath());
		apk.getParentFile().mkdirs();
		try (InputStream in = new URL(source.toString()).openStream()) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);

		// Not a package signed like this app: refused.
		app.sendBroadcast(done);
		Stub.await(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(home).getNextStartedActivity());

		// The host reads the package as this app's, with the same signature: the installer opens.
		Signature[] signatures = {new Signature("0102030405")};
		// The installed app and the archive are given the same signature array and package name.
		// This is the matching case the check must accept.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		SecurityManager before = System.getSecurityManager();
		// After the installer starts, the app may call System.exit. NoExit turns that call into a
		// SecurityException so the test run survives.
		System.setSecurityManager(new NoExit());
		try {
			app.sendBroadcast(done);
			Stub.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		} catch (SecurityException exit) {
			// If the exit happened, it must be a normal exit with status 0. Either way, the
			// installer intent is checked after the old security manager is restored.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is granted read access to the file's URI. Without this flag the installer
		// could not open a content URI for the package.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(home.isFinishing());
	}

	/** J6's own download, from a server that sends no length (chunked): it ends in the install step, which checks the package. */
	@Test
	public void updateDownloadWithoutLengthEnds() throws Exception {
		Stub.start();
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// With HttpServer, a response length of 0 means chunked encoding with no
			// Content-Length. The 3000 bytes written next therefore arrive with no known total
			// size.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[3000]);
			ex.close();
		});
		chunked.start();
		try {
			NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
			// downloadFile is private, so it is called through reflection with the chunked
			// server's URL and a temporary file as the target.
			Method download = NewHomeActivity.class.getDeclaredMethod("downloadFile", String.class, File.class);
			download.setAccessible(true);
			download.invoke(home, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/app.apk", File.createTempFile("app", ".apk"));
			// The toast shows that the download with no known length still finished and reached
			// the package check. The zeros it wrote are rejected by that check.
			Stub.await(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			chunked.stop(0);
		}
	}

	/** J7: back once warns, back again leaves; the menu opens settings and about. */
	@Test
	public void backTwiceLeavesAndMenuOpensSettingsAndAbout() {
		Stub.start();
		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		shadowOf(home).getNextStartedActivity(); // the guide
		shadowOf(home).clickMenuItem(R.id.action_settings);
		assertEquals(SetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The first back press only shows the warning toast and keeps the screen open. The second
		// press must finish the activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出示例安全中心", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	/** The host's part after the installer starts: the process would end; here System.exit is refused. */
	private static final class NoExit extends SecurityManager {
		/**
		 * All other permission checks are allowed. This lets the manager be installed and later
		 * replaced, and lets the rest of the test run unchanged.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// Any exit attempt becomes an exception whose message carries the exit status, for
			// example "exit 0".
			throw new SecurityException("exit " + status);
		}
	}

	/**
	 * The news tab is found among the child fragments of the fragment in content_frame, by its
	 * SafeInfoFragment type. If no such child is attached, the test fails at once.
	 */
	private static View newsTab(NewHomeActivity home) {
		Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		for (Fragment child : tabs.getChildFragmentManager().getFragments()) {
			if (child instanceof SafeInfoFragment) {
				return child.getView();
			}
		}
		throw new AssertionError("no news tab");
	}

	private static RecyclerView newsList(NewHomeActivity home) {
		return find(newsTab(home), RecyclerView.class);
	}

	/**
	 * This is a depth-first search in pre-order. It returns the view itself when it matches,
	 * otherwise the first match among its children in order, and null when nothing matches.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static RecyclerArrayAdapter<InfoBean> adapter(RecyclerView list) {
		return (RecyclerArrayAdapter<InfoBean>) list.getAdapter();
	}

	/**
	 * The titles are collected in the adapter's data order. This order is what the tests compare
	 * with the server's list.
	 */
	private static List<String> titlesOf(RecyclerArrayAdapter<InfoBean> adapter) {
		List<String> out = new ArrayList<>();
		for (InfoBean bean : adapter.getAllData()) {
			out.add(bean.getTitle());
		}
		return out;
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not its superclasses. The field
	 * must therefore be declared on the target's own class. Primitive values come back boxed, for
	 * example an int as an Integer.
	 */
	private static Object field(Object target, String name) throws ReflectiveOperationException {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
