/*
 * Cordova plugin that plays an AAC stream for the web page and reports progress back as JavaScript
 * calls. The "start" action records the URL and the wanted-playing flag, then runs start() on a
 * pool thread. start() tears down any player, builds a new one and retries a limited number of
 * times if it has not reported starting. The callback object sets playerStarted and restarts the
 * stream when it stops or fails while marked started. stop() clears that flag first so an intended
 * stop is not restarted.
 */
package com.pribevex.webintent;

import android.media.AudioTrack;
import android.util.Log;

import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AACPlayerActivity extends CordovaPlugin {
	private MultiPlayer multiPlayer;
	private boolean playerStarted;
	private boolean musicshouldbeplaying;
	private final String ST = "starting";
	private final String PL = "playing";
	private final String END = "ending";
	private String SONG_ONPLAYBACK = null;
	private String STREAM_URL = null;
	private boolean streamstarted = false;
	private boolean streamError;
	JSONObject json;
	private CordovaWebView gwebView;

	public AACPlayerActivity() {

	}

	/**
	 * The web view is refreshed on every call, and args[0] must hold the stream URL for "start".
	 * Returning false tells Cordova the action is unknown.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		setGwebView(webView);
		if (action.equals("start")) {
			setSTREAM_URL(args.getString(0));
			setIsplaying(true);
			// start() sleeps, so it runs off the web view's thread.
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					start();
				}
			});
		} else if (action.equals("stop")) {
			setIsplaying(false);
			stop();
		} else {
			return false;
		}
		return true;
	}

	public void start() {

		// Tearing down first lets the null check below build a fresh player.
		stop();

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {

		}

		if (multiPlayer == null) {

			multiPlayer = new MultiPlayer(clb);

			try {
				multiPlayer.playAsync(STREAM_URL);
			} catch (RuntimeException e) {
				Log.d("In AAC", "STARTING " + e);

			}

			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {

			}
			
			// count is reset only by a successful playerStarted, so it carries over between start
			// requests. From count 0, retries run at 0 to 4, and at 5 the loop gives up, so at
			// most five retries follow the first attempt, each waiting at least 5.5 s.
			if (!getplayerStarted() && isIsplaying() && (count < 5) && (multiPlayer != null)) {
				
				count++;
				
				getGwebView().sendJavascript("tryingtoreconnect();");
				
				start();
				
			} else if (!getplayerStarted() && isIsplaying()) {

			}

		}

	}
	
public void stop() {
		
		
		// Cleared before the player is stopped so the playerStopped callback sees false and does
		// not restart the stream.
		setplayerStarted(false);
		getGwebView().sendJavascript("endClicked();");
		if (multiPlayer != null) {
			getGwebView().sendJavascript("stopClicked();");
			try {
				multiPlayer.stop();
				multiPlayer = null;
			} catch (Exception e) {

			}

		}
	}


	
	public void onDestroy() {
		if (multiPlayer != null) {
			multiPlayer.stop();
			multiPlayer = null;
		}
	}
	
	public void onReset() {
		if (multiPlayer != null) {
			multiPlayer.stop();
			multiPlayer = null;
		}
	}

	/**
	 * Consecutive reconnect attempts, read and written both by start() and by the player's
	 * callback thread.
	 */
	int count =0;

	PlayerCallback clb = new PlayerCallback() {

		@Override
		public void playerStarted() {
			
			try {
		        Thread.sleep(1000);
		    } catch (InterruptedException e) {
		        
		    }
			if (multiPlayer != null) {
				
				// A successful start restores the full retry budget.
				count = 0;
							
			}
		
			setStreamstarted(true);

			setplayerStarted(true);

			

			Log.d("Stream started", PL);

		}

		@Override
		public void playerPCMFeedBuffer(boolean isPlaying,
				int audioBufferSizeMs, int audioBufferCapacityMs) {
			
			

		}

		@Override
		public void playerStopped(int perf) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Restart the stream if it stopped while it was supposed to be playing
			if (getplayerStarted()) {
				stop();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				start();
				
			}
			
			Log.d("Stream stopped", ST);

		}

		@Override
		public void playerException(Throwable t) {
			// Failures before the stream has started are left to the retry loop in start().
			if (getplayerStarted()) {
				playerStopped(0);

			}

		}

		@Override
		public void playerMetadata(String key, String value) {

			Log.d("song on play back is", key + " " + value);

			String title = "StreamTitle";
			title.equals(key);

		}

		@Override
		public void playerAudioTrackCreated(AudioTrack track) {
			
		}

	};

	public boolean getplayerStarted() {
		return playerStarted;
	}

	public void setplayerStarted(boolean playerStarted) {
		this.playerStarted = playerStarted;
	}

	public boolean isIsplaying() {
		return musicshouldbeplaying;
	}

	public void setIsplaying(boolean musicshouldbeplaying) {
		this.musicshouldbeplaying = musicshouldbeplaying;
	}

	public boolean isStreamstarted() {
		return streamstarted;
	}

	public void setStreamstarted(boolean streamstarted) {
		this.streamstarted = streamstarted;
	}

	public String getSONG_ONPLAYBACK() {
		return SONG_ONPLAYBACK;
	}

	public void setSONG_ONPLAYBACK(String sONG_ONPLAYBACK) {
		SONG_ONPLAYBACK = sONG_ONPLAYBACK;
	}

	public String getSTREAM_URL() {
		return STREAM_URL;
	}

	public void setSTREAM_URL(String sTREAM_URL) {
		STREAM_URL = sTREAM_URL;
	}

	public CordovaWebView getGwebView() {
		return gwebView;
	}

	public void setGwebView(CordovaWebView gwebView) {
		this.gwebView = gwebView;

	}



}
