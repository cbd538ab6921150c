/*
 * Test helper: the news feed stand-in with the sample data, reached through the JVM's proxy
 * settings, a Wi-Fi network, the launched list screen, and polling for what threads post.
 */
package com.raldenor.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import newsfeed.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each test first runs fnStartServer, which creates the feed server only once per JVM (the static
 * s_server carries over between tests), points the HTTP proxy properties at it and wraps the
 * default ProxySelector so s_onRequest can watch each URI, then marks Wi-Fi as connected. A test
 * then calls fnLaunch, which fills m_ctrl and m_act; all the list, row, status and image helpers
 * read through m_act, so they need fnLaunch first. All waiting goes through fnWaitFor, which
 * alternates running Robolectric's main looper with real sleeps so background threads get time to
 * post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class x_appTestBase {
	/**
	 * An article number appended to this gives the same URL FeedServer puts in an item's link, so
	 * tests can compare against it.
	 */
	static final String LINK = FeedServer.HOST + "/news/article.asp?article_num=";
	static FeedServer s_server;
	/** sees each address the app connects to, on the connecting thread */
	static volatile Consumer<URI> s_onRequest;
	ActivityController<raldenorActivity> m_ctrl;
	raldenorActivity m_act;

	@Before
	public void fnStartServer() throws IOException {
		if (s_server == null) {
			// The feed.data system property can replace the data file; the default is a relative
			// path, resolved against the working directory.
			s_server = new FeedServer(0, new File(System.getProperty("feed.data", "stubs/feed/sample/articles.txt")));
			// With these set, plain HTTP connections go through the server as a proxy, so the
			// app's absolute URLs reach it unchanged; nothing here clears them, so they stay set
			// for the rest of the JVM.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s_server.getPort()));
			// The old selector is kept so the wrapper still leaves the actual proxy choice to it
			// and only adds the s_onRequest call.
			ProxySelector def = ProxySelector.getDefault();
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					// Read once into a local so the volatile field can't become null between the
					// check and the call while fnClearHook runs on the test thread.
					Consumer<URI> c = s_onRequest;
					if (c != null)
						c.accept(uri);
					return def.select(uri);
				}
				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
					def.connectFailed(uri, sa, e);
				}
			});
		}
		// Runs before every test, so a test that switched to no network doesn't leave the next one
		// offline.
		fnSetNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void fnClearHook() {
		// The hook is static, so without this it would keep firing during the next test.
		s_onRequest = null;
	}

	/** -1: no network */
	static void fnSetNetwork(int nType) {
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type gives no active network at all; any other value becomes a connected
		// network of that ConnectivityManager type, such as TYPE_WIFI.
		shadowOf(cm).setActiveNetworkInfo(nType < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, nType, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void fnWaitFor(BooleanSupplier cond) {
		// At most 400 rounds of 100 ms of looper time plus a 25 ms real sleep: 40 s of simulated
		// time and at least 10 s of wall time before failing.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean())
				return;
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		fail("timed out");
	}

	/** Launches the list screen and, unless no network is set, waits for rows. */
	raldenorActivity fnLaunch(boolean bTWaitRows) {
		m_ctrl = Robolectric.buildActivity(raldenorActivity.class).setup();
		m_act = m_ctrl.get();
		if (bTWaitRows)
			fnWaitFor(() -> fnList().getAdapter().getCount() > 0);
		else
			fnWaitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
		return m_act;
	}

	/** until every row with an image address shows its thumbnail */
	void fnWaitThumbnails() {
		fnWaitFor(() -> {
			for (int i = 0; i < fnList().getAdapter().getCount(); i++)
				if (fnItem(i).Get_ImgURL().length() > 10 && fnItem(i).Get_Pic() == null)
					return false;
			return true;
		});
	}

	/** the activity started last */
	Intent fnLastStarted() {
		// getNextStartedActivity removes the intent it returns, so a second call yields the next
		// one, or null.
		return shadowOf(m_act).getNextStartedActivity();
	}

	/** until act starts an activity with the action */
	static Intent fnWaitStarted(android.app.Activity act, String strAction) {
		// Only the head of the started-activity queue is checked, so an earlier intent with
		// another action at the head makes this time out.
		fnWaitFor(() -> shadowOf(act).peekNextStartedActivity() != null
			&& strAction.equals(shadowOf(act).peekNextStartedActivity().getAction()));
		return shadowOf(act).getNextStartedActivity();
	}

	void fnLongClick(int nPos) {
		// The listener is called directly with a null view and the position as the id, so it must
		// not rely on the view.
		fnList().getOnItemLongClickListener().onItemLongClick(fnList(), null, nPos, nPos);
	}

	int fnPosition(String strArtNum) {
		for (int i = 0; i < fnList().getAdapter().getCount(); i++)
			if (fnItem(i).Get_ArtNum().equals(strArtNum))
				return i;
		return -1;
	}

	String fnStatus() {
		return ((TextView)m_act.findViewById(R.id.status)).getText().toString();
	}

	int fnBackground(int nBtnId) {
		// Gives the drawable resource the background was created from, for comparison with
		// R.drawable ids.
		return shadowOf(m_act.findViewById(nBtnId).getBackground()).getCreatedFromResId();
	}

	ListView fnList() {
		return (ListView)m_act.findViewById(R.id.list);
	}

	clsNewsItem fnItem(int nPos) {
		return (clsNewsItem)fnList().getAdapter().getItem(nPos);
	}

	View fnRow(int nPos) {
		// Passing null as the old view makes the adapter build a fresh row each call.
		return fnList().getAdapter().getView(nPos, null, fnList());
	}

	String fnImgFolder() {
		return new CommonUtil(m_act).fnFolder_Create("raldenor");
	}
}
