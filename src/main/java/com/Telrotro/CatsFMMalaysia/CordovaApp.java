/*
 * Hosts the Cordova web app and passes device events into its JavaScript. The activity's web view
 * is kept in a static field. Through it, a call-state listener runs stopWithNewClass() when a call
 * rings or is answered, and the back key runs exitApp().
 */
package com.Telrotro.CatsFMMalaysia;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class CordovaApp extends CordovaActivity {

	private static final String LOG_TAG = "Shegerfm";
	public static CordovaWebView gwebView;

	public static final String TYPE_NONE = "NONE";

	private TeleListener teleListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		loadUrl(launchUrl);
		// Stored after loadUrl so the listener and the back-key handler can reach the web view
		// without a reference to the activity.
		gwebView = appView;

		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		teleListener = new TeleListener();
		TelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Unregisters the same listener instance with LISTEN_NONE so it gets no call events once the
	 * activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		gwebView.sendJavascript("exitApp();");

		// Default back handling, which would finish the activity, runs only if showing the toast
		// throws.
		try {
			Toast.makeText(this, "Thank you please come again", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

	class TeleListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);

			switch (state) {

			// A call ending does not resume the stream.
			case TelephonyManager.CALL_STATE_IDLE:

				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:

				gwebView.sendJavascript("stopWithNewClass();");

				break;

			case TelephonyManager.CALL_STATE_RINGING:

				gwebView.sendJavascript("stopWithNewClass();");

				break;

			default:

				break;
			}
		}
	};

}
