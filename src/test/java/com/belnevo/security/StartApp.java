/*
 * Prints, for a run by hand, the stub server's address, then the visible texts of the launcher
 * screen once more than six have appeared, then the next activity it started (null if none).
 * Stub.start comes first so the app talks to the stub.
 */
package com.belnevo.security;

import android.app.Activity;

import com.belnevo.security.activity.NewHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the stub server, then the launcher screen under Robolectric, printing what
 * it shows. Run by name only: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("stub server: " + Stub.start().baseUrl());
		Activity home = Robolectric.setupActivity(NewHomeActivity.class);
		Stub.await(() -> Stub.texts(home.getWindow().getDecorView()).size() > 6);
		System.out.println("== " + home.getClass().getSimpleName() + " shows:");
		for (String text : Stub.texts(home.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		System.out.println("== next screen started: " + shadowOf(home).getNextStartedActivity());
	}
}
