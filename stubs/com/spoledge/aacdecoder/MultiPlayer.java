// Stand-in for the native AAC decoder library's player: it opens and reads the stream over HTTP on
// its own thread and reports what happens; it decodes nothing and plays no sound (a device).
package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultiPlayer {
	private final PlayerCallback callback;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;

	public MultiPlayer(PlayerCallback callback) {
		this.callback = callback;
	}

	public void playAsync(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					if (!stopped) {
						callback.playerStarted();
					}
					byte[] buffer = new byte[4096];
					// Only reads and discards bytes; unlike the library's player, it never calls
					// playerPCMFeedBuffer, playerMetadata or playerAudioTrackCreated.
					while (!stopped && in.read(buffer) >= 0) {
					}
					callback.playerStopped(0);
				} catch (Exception e) {
					if (stopped) {
						callback.playerStopped(0);
					} else {
						callback.playerException(e);
					}
				}
			}
		}).start();
	}

	public void stop() {
		stopped = true;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
