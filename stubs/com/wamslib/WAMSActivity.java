/*
 * Stand-in for the WAMS ad library, which no package registry serves. An ad service is not
 * rebuilt here: this class only holds the members that the app's activities call or override.
 */
package com.wamslib;

import android.app.Activity;

public class WAMSActivity extends Activity {

	/** Called by {@link WAMS#init} once the ad library is ready. */
	public void onWAMSReady(boolean ready)
	{
	}

	/** Called when the interstitial shown for actionID has been closed. */
	public void onInterstitialClose(String actionID)
	{
	}
}
