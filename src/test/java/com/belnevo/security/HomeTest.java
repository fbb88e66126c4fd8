/*
 * A Robolectric test for the first screen's layout and first news load. Opening the launcher
 * screen must show the custom action bar with the user photo, the two tab labels and the server's
 * type 2 news. The first two titles must appear newest first. Order is judged by where each title
 * first appears in the window's collected texts.
 */
package com.belnevo.security;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belnevo.security.activity.NewHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** J1: the launcher screen opens with its action bar, two tabs and the news, newest first. */
	@Test
	public void startShowsActionBarTabsAndNewsNewestFirst() {
		Stub.start();
		AppCompatActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		assertNotNull(home.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_user_photo));
		assertNotNull(home.findViewById(R.id.tv_safe));
		assertNotNull(home.findViewById(R.id.tv_attention));
		View decor = home.getWindow().getDecorView();
		List<String> news = Stub.titles("2");
		// Only the first two titles are waited for, so the check does not depend on how many rows
		// fit on screen.
		Stub.await(() -> Stub.texts(decor).containsAll(news.subList(0, 2)));
		List<String> shown = Stub.texts(decor);
		assertTrue(shown.indexOf(news.get(0)) < shown.indexOf(news.get(1)));
	}
}
