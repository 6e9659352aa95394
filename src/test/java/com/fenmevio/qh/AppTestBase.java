package com.fenmevio.qh;

import static org.junit.Assert.fail;

import android.widget.EditText;

import org.jivesoftware.smack.ConnectionListener;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.xmpp.XmppManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.Backend;

/**
 * Starts the backend stand-in on a free port of this machine and points the app's setting at it;
 * the backend registers its users on the local chat server when stubs/ejabberd/start.sh ran.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static Backend backend;

	/** Each test class starts from the seed data. */
	@BeforeClass
	public static void startBackend() throws IOException {
		startBackend(null);
	}

	/** Starts the backend from the seed data as changed here (null: as it is, and on the chat server). */
	protected static void startBackend(Consumer<JsonObject> change) throws IOException {
		if (backend != null) {
			backend.stop();
		}
		if (change != null) {
			JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(
					"stubs/server/backend/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			change.accept(seed);
			File file = File.createTempFile("seed", ".json");
			file.deleteOnExit();
			Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
			System.setProperty("qh.seed", file.getPath());
		}
		// The chat server that stubs/ejabberd/start.sh started, when there is one; a changed seed
		// stays off it.
		File ctl = new File("target/ejabberd/ctl");
		if (ctl.isFile() && change == null) {
			System.setProperty("qh.ejabberdctl", new String(Files.readAllBytes(ctl.toPath())).trim());
		} else {
			System.clearProperty("qh.ejabberdctl");
		}
		backend = Backend.start(0);
		System.clearProperty("qh.seed");
		System.setProperty("qh.backend", "http://127.0.0.1:" + backend.port());
	}

	/** A new app process starts with no User in memory: it is read from what the app saved. */
	@Before
	public void forgetUser() throws Exception {
		Field instance = User.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Nor has it a chat session: one an earlier test signed in would stay another user's. */
	@Before
	public void noChatYet() throws Exception {
		dropAppChat();
		XmppManager.isoffline = false;
	}

	/** The app's chat session, then the chat clients a test opened, sign off after it. */
	@After
	public void closePeers() throws Exception {
		dropAppChat();
		Peer.closeAll();
	}

	/** Pictures still loading for this test's screens are not shown on them during the next test. */
	@After
	public void stopImageLoads() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
	}

	/** Ends the app's chat session without its reconnect-on-close. */
	protected static void dropAppChat() throws Exception {
		XmppManager<?> m = XmppManager.xmppManager;
		if (m != null) {
			ConnectionListener l = ReflectionHelpers.getField(m, "connectionListener");
			if (l != null) {
				m.connection.removeConnectionListener(l);
			}
			if (m.connection.isConnected()) {
				m.connection.disconnect();
			}
			XmppManager.xmppManager = null;
		}
	}

	/** Signs a seed user in as LoginUI leaves the app (without the chat login). */
	protected static void login(String id, String account) {
		User u = User.getInstance();
		u.user_id = id;
		u.account = account;
		u.jid = account + "@localhost";
	}

	/** Fills LoginUI's form and submits it. */
	protected static LoginUI submitLogin(String account, String password) {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_account)).setText(account);
		((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	/** A request straight to the backend stand-in, as another user's app would send it. */
	protected static JsonObject post(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A condition on an answer not there yet (a missing field) does not hold yet. */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds, as answers come back from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (holds(condition)) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Waits for a toast with this text (not shown before in the test): a late answer may show another after it. */
	protected static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}
}
