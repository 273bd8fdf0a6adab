/*
 * Stand-in for the WAMS ad library, which no package registry serves. An ad service is not
 * rebuilt here: no ad is fetched or drawn. No interstitial is ready unless a test's own call to
 * setInterstitialReady makes one ready; showing one uses it up.
 */
package com.wamslib;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class WAMS {

	private static WAMS instance;

	private final Set<String> readyActions = new HashSet<String>();

	public static synchronized WAMS getInstance()
	{
		if (instance == null)
			instance = new WAMS();
		return instance;
	}

	public void init(Activity activity, WAMSActivity listener)
	{
		listener.onWAMSReady(true);
	}

	public boolean isInterstitialReadyForAction(Activity activity, String actionID)
	{
		return readyActions.contains(actionID);
	}

	/** Returns false when no interstitial is ready for actionID; otherwise uses it up. */
	public boolean showInterstitial(Activity activity, String actionID, WAMSActivity listener)
	{
		return readyActions.remove(actionID);
	}

	public void finish()
	{
		readyActions.clear();
	}

	/** For tests only: makes an interstitial ready, or not, for actionID. */
	public void setInterstitialReady(String actionID, boolean ready)
	{
		if (ready)
			readyActions.add(actionID);
		else
			readyActions.remove(actionID);
	}
}
