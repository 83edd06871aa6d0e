/*
 * Tests that History keeps each URL once across a write and a later read in a new instance,
 * keeping the order of first addition. It also tests that a cut-short history.dat still gives the
 * entries read before the end.
 */
package com.pribevex.webintent;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void urlsAreKeptOnceEachAcrossRuns() {
		History history = new History(context);
		history.read();
		assertEquals(0, history.size());
		history.addUrl("http://a/");
		history.addUrl("http://b/");
		history.addUrl("http://a/");
		history.write();
		History again = new History(context);
		again.read();
		assertEquals(2, again.size());
		assertEquals("http://b/", again.getArrayAdapter().getItem(1));
	}

	@Test
	public void shortFileKeepsWhatWasRead() throws Exception {
		// A file written by hand that ends after one URL; reading it must keep that URL.
		DataOutputStream out = new DataOutputStream(context.openFileOutput("history.dat", Context.MODE_PRIVATE));
		out.writeInt(1);
		out.writeInt(3);
		out.writeUTF("http://a/");
		out.close();
		History history = new History(context);
		history.read();
		assertEquals(1, history.size());
	}
}
