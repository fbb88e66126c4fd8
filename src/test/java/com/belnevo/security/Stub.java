package com.belnevo.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Test helper: the stub API server in this JVM with the server setting pointed at it, and a
 * wait that idles the main looper while loopj answers on its own threads.
 */
public final class Stub {
	public static final ApiServer server = startServer();

	/** Called first by a test, before the app sends anything: the server and the setting. */
	public static ApiServer start() {
		return server;
	}

	private static ApiServer startServer() {
		ApiServer s = ApiServer.start(0);
		System.setProperty("belnevo.server", s.baseUrl());
		return s;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The titles of the data file's items of a type ("1" bug, "2" news, "3" warning), newest first. */
	public static List<String> titles(String type) {
		try (FileReader reader = new FileReader("stubs/server/data.json")) {
			JsonObject data = new Gson().fromJson(reader, JsonObject.class);
			return StreamSupport.stream(data.getAsJsonArray("items").spliterator(), false)
					.map(e -> e.getAsJsonObject())
					.filter(o -> o.get("type").getAsString().equals(type))
					.sorted(Comparator.comparingLong(o -> -o.get("dateline").getAsLong()))
					.map(o -> o.get("title").getAsString())
					.collect(Collectors.toList());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the shown TextViews (buttons included) under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
