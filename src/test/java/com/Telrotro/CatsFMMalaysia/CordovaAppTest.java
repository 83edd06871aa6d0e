/*
 * Robolectric tests that launch CordovaApp from its launcher intent and drive the AACPlayer plugin
 * through the Cordova plugin manager. They check the app's reaction by reading the JavaScript it
 * evaluates in the WebView. launch() builds the activity and opens the bridge before each test,
 * and stopStream() stops the player and the local server after it. serve() runs a local HTTP
 * server that streams zero bytes and counts connections, so tests can observe starts, stops and
 * reconnects.
 */
package com.Telrotro.CatsFMMalaysia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.pribevex.webintent.AACPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CordovaAppTest {
	private Intent launcher;
	private CordovaApp app;
	private WebView webView;
	private HttpServer server;
	/**
	 * Counts requests to the local server; the reconnect test waits for it to reach 2.
	 */
	private final AtomicInteger connections = new AtomicInteger();
	/**
	 * Released only when a handler's write fails, i.e. after the player drops the connection; a
	 * stream ended through endStream does not release it.
	 */
	private final CountDownLatch ended = new CountDownLatch(1);
	/**
	 * Volatile because the test thread sets it while server handler threads read it.
	 */
	private volatile boolean endStream;

	@Before
	public void launch() {
		launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.Telrotro.CatsFMMalaysia");
		app = Robolectric.buildActivity(CordovaApp.class, launcher).setup().get();
		webView = (WebView) CordovaApp.gwebView.getView();
		// What cordova.js does when the page loads: open the bridge in eval mode.
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "",
				"gap_init:3", new JsPromptResult(result -> { }));
	}

	@After
	public void stopStream() {
		// Runs after every test, including those that never started the player, so no player
		// thread keeps reading once the server goes away.
		exec("stop", "[]");
		if (server != null) {
			// A delay of 0 closes the server at once without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** The JavaScript that Java sent to the page since the last call. */
	private String sent() {
		// Runs tasks posted to the main looper, so JavaScript queued by plugin callbacks is
		// evaluated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String js = shadowOf(webView).getLastEvaluatedJavascript();
		// Only the latest evaluation is kept, so this empty evaluation replaces it and a later
		// call with nothing new returns an empty result.
		webView.evaluateJavascript("", null);
		return js == null ? "" : js;
	}

	private void exec(String action, String args) {
		// args is a JSON array text; "AACPlayer1" is the callback id.
		CordovaApp.gwebView.getPluginManager().exec("AACPlayer", action, "AACPlayer1", args);
	}

	private AACPlayerActivity player() {
		return (AACPlayerActivity) CordovaApp.gwebView.getPluginManager().getPlugin("AACPlayer");
	}

	private String serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread per exchange is needed because each handler loops; on the default executor a
		// second connection, as in the reconnect test, would wait behind the first.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			connections.incrementAndGet();
			// Length 0 selects chunked encoding, so the body can go on for as long as the loop
			// runs.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				// Sends 1024 zero bytes every 100 ms; once endStream is set the handler returns
				// and the response closes, which the player sees as end of stream.
				do {
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(100);
				} while (!endStream);
			} catch (Exception e) {
				ended.countDown();
			}
		});
		server.start();
		return "[\"http://127.0.0.1:" + server.getAddress().getPort() + "/stream\"]";
	}

	private void awaitStarted() throws InterruptedException {
		// Polls every 100 ms for at most 100 rounds, about 10 seconds.
		for (int i = 0; i < 100 && !player().getplayerStarted(); i++) {
			Thread.sleep(100);
		}
		assertTrue(player().getplayerStarted());
	}

	@Test
	public void launchLoadsThePage() throws Exception {
		assertEquals(CordovaApp.class.getName(), launcher.getComponent().getClassName());
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		// open throws, failing the test, if the asset is not packaged.
		app.getAssets().open("www/cordova.js").close();
	}

	@Test
	public void backSendsExitAppAndThanks() {
		app.onBackPressed();
		assertTrue(sent().contains("exitApp();"));
		assertEquals("Thank you please come again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callStopsThePlayerButIdleDoesNot() {
		var phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The idle state must not evaluate any JavaScript.
		assertEquals("", sent());
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(sent().contains("stopWithNewClass();"));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(sent().contains("stopWithNewClass();"));
	}

	@Test
	public void playStartsTheStream() throws Exception {
		exec("start", serve());
		awaitStarted();
		assertEquals(1, connections.get());
	}

	@Test
	public void stopEndsTheStream() throws Exception {
		exec("start", serve());
		awaitStarted();
		// Drains what start produced, so the next check sees only the reaction to stop.
		sent();
		exec("stop", "[]");
		assertTrue(sent().contains("stopClicked();"));
		assertTrue(ended.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void streamThatEndsWhilePlayingIsStartedAgain() throws Exception {
		exec("start", serve());
		awaitStarted();
		// The handler then returns and closes the response; a second connection shows that the app
		// started the stream again. The loop below allows up to 20 seconds.
		endStream = true;
		for (int i = 0; i < 200 && connections.get() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, connections.get());
	}

	@Test
	public void unreachableStreamIsRetried() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a port that is most likely unused, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		exec("start", "[\"http://127.0.0.1:" + port + "/stream\"]");
		// A fixed wait, long enough for the app to report a reconnect attempt.
		Thread.sleep(7000);
		assertTrue(sent().contains("tryingtoreconnect();"));
	}
}
