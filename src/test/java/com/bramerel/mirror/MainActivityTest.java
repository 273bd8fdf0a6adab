/*
 * Checks MainActivity through Robolectric: the layout once the window gains focus, each button's
 * pressed image and the intent or alert it leads to, back handling around exit interstitials,
 * timed start interstitials and a static action counter. Interstitial readiness lives in the WAMS
 * singleton's set, which outlives a single test, so clearInterstitials empties it after each one.
 * EditorActivityTest reuses touch to press the menu buttons.
 */
package com.bramerel.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wamslib.WAMS;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void clearInterstitials()
	{
		// Without this, an action one test marked ready would still be ready in the next test and
		// change its back or start behaviour.
		WAMS.getInstance().finish();
	}

	private static ActivityController<MainActivity> start()
	{
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static void touch(View view, int action)
	{
		// The event lands at (10,10) inside the view with no meta state; a press is a DOWN
		// followed by an UP.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	private static void idle(int seconds)
	{
		// Advances the main looper's clock and runs any delayed messages that fall due, which is
		// how the timed interstitial checks get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static int shownResource(ImageView view)
	{
		// The drawable's shadow records the resource it was loaded from, which tells the pressed
		// image apart from the normal one.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void viewsShowAndAreSizedOnceTheWindowHasFocus()
	{
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		assertEquals(View.INVISIBLE, activity.titleI.getVisibility());
		assertEquals(View.INVISIBLE, activity.galeryI.getVisibility());
		assertEquals(View.INVISIBLE, activity.cameraI.getVisibility());

		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, activity.titleI.getVisibility());
		assertEquals(View.VISIBLE, activity.galeryI.getVisibility());
		assertEquals(View.VISIBLE, activity.cameraI.getVisibility());

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The integer product is divided by a float: a width of 320 gives (int)(294400/720f) =
		// 408.
		int titleHeight = (int)(920 * metrics.widthPixels / 720f);
		assertEquals(metrics.widthPixels, activity.titleI.getLayoutParams().width);
		assertEquals(titleHeight, activity.titleI.getLayoutParams().height);
		RelativeLayout.LayoutParams buttons = (RelativeLayout.LayoutParams)activity.bottomContainerL.getLayoutParams();
		// Half the height left below the title, minus half the button height; it must be positive
		// on the default portrait screen for this check to mean anything.
		int margin = (int)((metrics.heightPixels - titleHeight) / 2f) - activity.galeryI.getHeight() / 2;
		assertTrue(margin > 0);
		assertEquals(margin, buttons.bottomMargin);
	}

	/**
	 * In landscape the width exceeds the height, so a title 920/720 times the width is taller than
	 * the screen and the computed margin would be negative; the test expects zero and bottom
	 * alignment instead.
	 */
	@Test
	@Config(qualifiers = "land")
	public void noMarginWhenTheTitleFillsTheScreen()
	{
		ActivityController<MainActivity> controller = start();
		controller.windowFocusChanged(true);
		RelativeLayout.LayoutParams buttons = (RelativeLayout.LayoutParams)controller.get().bottomContainerL.getLayoutParams();
		assertEquals(0, buttons.bottomMargin);
		assertEquals(RelativeLayout.TRUE, buttons.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	@Test
	public void galleryOpensTheEditorWhenStorageIsMounted()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = start().get();

		touch(activity.galeryI, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.gallery_btnsel, shownResource(activity.galeryI));
		touch(activity.galeryI, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.gallery_btn, shownResource(activity.galeryI));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
		// With a default of true, this passes only if the extra is present and set to false.
		assertFalse(started.getBooleanExtra("camera", true));
	}

	@Test
	public void galleryAlertsWhenStorageIsNotMounted()
	{
		MainActivity activity = start().get();
		touch(activity.galeryI, MotionEvent.ACTION_DOWN);
		touch(activity.galeryI, MotionEvent.ACTION_UP);

		AlertDialog alert = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		// Storage was not set to mounted here, so the environment reports MEDIA_REMOVED, which the
		// alert is expected to append to its message.
		assertEquals(activity.getString(R.string.external_storage_message) + Environment.MEDIA_REMOVED,
				shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cameraOpensTheEditorWhenTheDeviceHasACamera()
	{
		MainActivity activity = start().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

		touch(activity.cameraI, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.camera_btnsel, shownResource(activity.cameraI));
		touch(activity.cameraI, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.camera_btn, shownResource(activity.cameraI));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
		// With a default of false, this passes only if the extra is explicitly true.
		assertTrue(started.getBooleanExtra("camera", false));
	}

	@Test
	public void cameraAlertsWithoutACamera()
	{
		MainActivity activity = start().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		touch(activity.cameraI, MotionEvent.ACTION_DOWN);
		touch(activity.cameraI, MotionEvent.ACTION_UP);

		AlertDialog alert = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.noCamera), shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backFinishesAtOnceWithoutAnExitInterstitial()
	{
		MainActivity activity = start().get();
		// No Exit interstitial is ready, so back is expected to finish the activity at once.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithAnExitInterstitialFinishesWhenItCloses()
	{
		MainActivity activity = start().get();
		WAMS.getInstance().setInterstitialReady(activity.getString(R.string.Exit), true);

		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// showInterstitial removes the action from the ready set, so false here shows the Exit
		// interstitial was shown.
		assertFalse(WAMS.getInstance().isInterstitialReadyForAction(activity, activity.getString(R.string.Exit)));

		// Closing the Start interstitial must not finish the activity; only closing the Exit one
		// does.
		activity.onInterstitialClose(activity.getString(R.string.Start));
		assertFalse(activity.isFinishing());
		activity.onInterstitialClose(activity.getString(R.string.Exit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startInterstitialIsShownOnceWithinSevenSeconds()
	{
		MainActivity activity = start().get();
		String startAction = activity.getString(R.string.Start);
		// An interstitial made ready after 3 seconds is used up within the next second, while a
		// second one made ready afterwards stays ready, so the start interstitial is shown at most
		// once.
		idle(3);

		WAMS.getInstance().setInterstitialReady(startAction, true);
		idle(1);
		assertFalse(WAMS.getInstance().isInterstitialReadyForAction(activity, startAction));

		WAMS.getInstance().setInterstitialReady(startAction, true);
		idle(1);
		assertTrue(WAMS.getInstance().isInterstitialReadyForAction(activity, startAction));
	}

	@Test
	public void noStartInterstitialAfterStop()
	{
		ActivityController<MainActivity> controller = start();
		// Once stopped, the activity is expected to show no start interstitial, so the ready
		// action survives a second of idling.
		controller.pause().stop();
		WAMS.getInstance().setInterstitialReady(controller.get().getString(R.string.Start), true);
		idle(1);
		assertTrue(WAMS.getInstance().isInterstitialReadyForAction(controller.get(), controller.get().getString(R.string.Start)));
	}

	@Test
	public void actionCountIsSharedAndReturnedAfterAdding()
	{
		// The counter is static and earlier tests may already have raised it, so the check is made
		// against its value before the call.
		int before = MainActivity.actionCount;
		assertEquals(before + 1, MainActivity.incrementActionCount());
		assertEquals(before + 1, MainActivity.actionCount);
	}
}
