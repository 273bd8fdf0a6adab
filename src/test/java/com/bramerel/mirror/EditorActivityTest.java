/*
 * Drives EditorActivity as a user would: openFromMenu presses a real MainActivity button, takes
 * the intent it starts and builds the editor from it, and the editor's onCreate then asks for a
 * pick or capture result. Each test answers that request through Robolectric's activity shadow,
 * with image bytes served by the shadow content resolver or a bitmap in an extra. It then reads
 * back the first row of the bitmap the editor shows. A one-row, four-pixel source makes the
 * mirrored result checkable pixel by pixel.
 */
package com.bramerel.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

	private static final int[] SOURCE = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
	/**
	 * With width 4, mirror copies x=0 to index 3 and x=1 to index 2, so red, green, blue, yellow
	 * becomes red, green, green, red.
	 */
	private static final int[] MIRRORED = { Color.RED, Color.GREEN, Color.GREEN, Color.RED };
	private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");

	/** Starts the editor as the main menu's gallery or camera button does. */
	private static EditorActivity openFromMenu(boolean camera)
	{
		// Mounted storage and a camera feature reported as present let either button start the
		// editor instead of showing an alert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ImageView button = camera ? menu.cameraI : menu.galeryI;
		MainActivityTest.touch(button, MotionEvent.ACTION_DOWN);
		MainActivityTest.touch(button, MotionEvent.ACTION_UP);
		Intent editor = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(EditorActivity.class, editor).setup().get();
	}

	private static Bitmap source()
	{
		return Bitmap.createBitmap(SOURCE, SOURCE.length, 1, Bitmap.Config.ARGB_8888);
	}

	private static int[] shownRow(EditorActivity editor)
	{
		// setImageBitmap wraps the bitmap in a BitmapDrawable, so this cast gets back the mirrored
		// bitmap itself.
		Bitmap shown = ((BitmapDrawable)editor.imageI.getDrawable()).getBitmap();
		int[] row = new int[shown.getWidth()];
		shown.getPixels(row, 0, row.length, 0, 0, row.length, 1);
		return row;
	}

	private static void servePhoto(EditorActivity editor, byte[] bytes)
	{
		// readImage opens PHOTO through this resolver, so it decodes exactly these bytes.
		shadowOf(editor.getContentResolver()).registerInputStream(PHOTO, new ByteArrayInputStream(bytes));
	}

	@Test
	public void galleryPickIsShownMirrored()
	{
		EditorActivity editor = openFromMenu(false);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so decoding gives back the same four colours for the comparison.
		source().compress(Bitmap.CompressFormat.PNG, 100, png);
		servePhoto(editor, png.toByteArray());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PHOTO));

		assertFalse(editor.isFinishing());
		assertArrayEquals(MIRRORED, shownRow(editor));
	}

	@Test
	public void cameraPhotoIsShownMirrored()
	{
		EditorActivity editor = openFromMenu(true);
		Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", source()));

		assertFalse(editor.isFinishing());
		assertArrayEquals(MIRRORED, shownRow(editor));
	}

	@Test
	public void cancelledOrUnreadablePhotoFinishesTheEditor()
	{
		EditorActivity cancelled = openFromMenu(true);
		Intent capture = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		// A cancelled capture with null data leaves photo null, so the editor finishes.
		shadowOf(cancelled).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		EditorActivity unreadable = openFromMenu(false);
		Intent pick = shadowOf(unreadable).getNextStartedActivityForResult().intent;
		// These bytes decode to no bitmap, which also leads the editor to finish.
		servePhoto(unreadable, "not an image".getBytes());
		shadowOf(unreadable).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PHOTO));
		assertTrue(unreadable.isFinishing());
	}
}
