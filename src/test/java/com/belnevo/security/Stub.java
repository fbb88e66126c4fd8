/*
 * Holds one ApiServer, created when the class loads, and the helpers tests use around it. start
 * must run before the app sends anything. post, uid and phone build requests the way the app does,
 * which lets logIn register an account through the server and store its token. await polls a
 * condition while idling the main looper; titles reads the server's data file; texts walks a view
 * tree.
 */
package com.belnevo.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.db.DatabaseManager;
import com.belnevo.security.util.AccountUtils;
import com.belnevo.security.util.CryptoUtil;
import com.belnevo.security.util.HashUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
	public static final ApiServer server = ApiServer.start(0);

	/** Called first by a test, before the app sends anything: the server and the setting. */
	public static ApiServer start() {
		// The app's database handles are static; each test has a fresh database.
		try {
			// A renamed or missing field fails the test with an AssertionError instead of silently
			// keeping the old handles.
			for (String name : new String[] {"helper", "writableDatabase", "readableDatabase"}) {
				Field field = DatabaseManager.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Each Robolectric sandbox has its own server: the app talks to this one.
		System.setProperty("belnevo.server", server.baseUrl());
		return server;
	}

	/** Idles the main looper until the condition holds (30 s at most). */
	public static void await(BooleanSupplier condition) {
		// A 30000 ms deadline with a 20 ms sleep per round gives at most about 1500 rounds, fewer
		// as idling takes time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first lets callbacks that background threads posted to the main looper run
			// before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that holds on the last round still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Posts a form to the server as the app does (key, value, ...) and returns its JSON envelope. */
	public static JsonObject post(String path, String... form) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
			http.setDoOutput(true);
			// The uid always comes first; form is read in key, value pairs, so post(p, "phone",
			// "x") sends uid=…&phone=x, and an odd count throws at form[i + 1]. Only values are
			// URL-encoded.
			StringBuilder body = new StringBuilder("uid=" + uid());
			for (int i = 0; i < form.length; i += 2) {
				body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// A status of 400 or above makes getInputStream throw, so the test fails with an
			// AssertionError.
			return new Gson().fromJson(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The request's uid, as CommonRequestParams sends it. */
	public static String uid() {
		return HashUtil.hash(AccountUtils.getDeviceUuid());
	}

	/** The phone as the app sends it: RC4 with the uid as key, hex-encoded. */
	public static String phone(String phone) {
		return AccountUtils.bytesToHex(CryptoUtil.encrypt(phone, uid()));
	}

	/** Registers a user through the server and logs the app in as that user; returns the token. */
	public static String logIn(String phone, String password) {
		// Asking for a code first lets server.smsCode return it for the registration; the hashed
		// password fills both pass and pass_confirm.
		post("index.php?c=user&a=getsms", "phone", phone(phone));
		String token = post("index.php?c=user&a=reg", "phone", phone(phone), "smscode", server.smsCode(phone),
				"pass", HashUtil.hash(password), "pass_confirm", HashUtil.hash(password))
				.getAsJsonObject("data").get("access_token").getAsString();
		SPUtil.getInstance().putString("access_token", token);
		return token;
	}

	/** The titles of the data file's items of a type ("1" bug, "2" news, "3" warning), newest first. */
	public static List<String> titles(String type) {
		// The path is relative, so this works only when the tests run from the folder holding
		// stubs/.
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
		// A hidden view ends the walk for its whole subtree, even children that are visible
		// themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button extend TextView, so their texts count too; empty texts are skipped.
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
