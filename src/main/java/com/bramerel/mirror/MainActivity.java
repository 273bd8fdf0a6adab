/*
 * Home screen with two buttons that open EditorActivity, passing a boolean "camera" extra that
 * says whether the editor starts from the camera or the gallery. Each button's touch listener
 * shows its pressed image on press, then restores it and acts on release. The gallery path needs
 * mounted external storage and the camera path needs the camera feature; otherwise a dialog
 * explains why. The views stay hidden until onWindowFocusChanged sizes them against a 720-pixel
 * design width. The appStart flag, cleared in onStop, limits the start interstitial to the first
 * launch, and leaving the app goes through an interstitial keyed by the Exit string, finishing at
 * once or later in onInterstitialClose.
 */
package com.bramerel.mirror;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

public class MainActivity extends WAMSActivity  {

	public static int actionCount = 0;
	/**
	 * Bumps the static counter shared by all instances and returns the new value, so the first
	 * call returns 1.
	 */
	static public int incrementActionCount()
	{
		actionCount++;
		return actionCount;
	}
	
	ImageView galeryI,cameraI,titleI;
	String storageState;
	LinearLayout bottomContainerL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		WAMS.getInstance().init(this,this);
		
		setContentView(R.layout.main_activity);
		
		// Read once here and never refreshed, so the gallery check uses the storage state from
		// when the activity was created.
		storageState = Environment.getExternalStorageState();
		
		titleI = findViewById(R.id.titleI);
		// All three images start invisible so they are not seen at their unscaled layout before
		// the first focus change.
		titleI.setVisibility(View.INVISIBLE);
		
		galeryI  = findViewById(R.id.galeryI);
		galeryI.setVisibility(View.INVISIBLE);
		
		cameraI  = findViewById(R.id.cameraI);
		cameraI.setVisibility(View.INVISIBLE);
		
		bottomContainerL = findViewById(R.id.bottomContainerL);
		
		galeryI.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
				{ 
					case MotionEvent.ACTION_DOWN: 
					{
						
						galeryI.setImageResource(R.drawable.gallery_btnsel);
						
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						galeryI.setImageResource(R.drawable.gallery_btn);
						
						if (storageState.equals(Environment.MEDIA_MOUNTED)==true)
						{
							Intent sendInfo = new Intent(MainActivity.this,EditorActivity.class);
							sendInfo.putExtra("camera", false);
							startActivity(sendInfo);
						}
						else
						{
						
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							// The raw storage state string is appended to the message so the user
							// sees which state blocked the gallery.
							builder.setMessage(getString(R.string.external_storage_message)+storageState)
							     .setCancelable(false)
							     .setPositiveButton(R.string.ok, 
							    		 new DialogInterface.OnClickListener() 
							    			{
							    			   public void onClick(DialogInterface dialog, int id) 
							    			   {
							    			      dialog.dismiss();
							    			   }
							    			});
							AlertDialog alert = builder.create();
							alert.show();
						}
						
						break;
					}
				} 
				
				
				// Returning true consumes the gesture, which keeps the later ACTION_UP arriving at
				// this listener after ACTION_DOWN.
				return true;
			}
		});
		
		cameraI.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
				{ 
					case MotionEvent.ACTION_DOWN: 
					{
						
						cameraI.setImageResource(R.drawable.camera_btnsel);
						
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						cameraI.setImageResource(R.drawable.camera_btn);
						
						// Asks the package manager for the camera feature, not for a working
						// camera instance.
						if (hasCamera(MainActivity.this)==true)
						{
						
							Intent sendInfo = new Intent(MainActivity.this,EditorActivity.class);
							sendInfo.putExtra("camera", true);
							startActivity(sendInfo);
						}
						else
						{
						
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setMessage(getString(R.string.noCamera))
							     .setCancelable(false)
							     .setPositiveButton(R.string.ok, 
							    		 new DialogInterface.OnClickListener() 
							    			{
							    			   public void onClick(DialogInterface dialog, int id) 
							    			   {
							    			      dialog.dismiss();
							    			   }
							    			});
							AlertDialog alert = builder.create();
							alert.show();
						}
						
						break;
					}
				} 
				
				
				return true;
			}
		});
	
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus==true)
		{
			DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);

			float width = metrics.widthPixels;
			float height = metrics.heightPixels;

			// layout is designed for a 720px wide screen
			float scale = width/720f;
			titleI.setVisibility(View.VISIBLE);
			galeryI.setVisibility(View.VISIBLE);
			cameraI.setVisibility(View.VISIBLE);
			
	        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)width, (int)(920*scale));
	        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	        titleI.setLayoutParams(params1);
	        
	        // centre the buttons vertically in the space below the title
	        int offsetXY = (int)((height-(int)(920*scale))/2f) - galeryI.getHeight()/2;
	        
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        
	        // A zero or negative offset adds no margin, leaving the container flush with the
	        // bottom of the screen.
	        if (offsetXY>0)
	        	params.setMargins(0, 0, 0, offsetXY);
			
	        bottomContainerL.setLayoutParams(params);
		}
		
		
		super.onWindowFocusChanged(hasFocus); 
	}
	
	@Override
	public void onBackPressed() 
	{
		// When showInterstitial returns false the activity finishes at once; otherwise finishing
		// waits until onInterstitialClose reports the Exit action.
		if (!WAMS.getInstance().showInterstitial(MainActivity.this,getString(R.string.Exit), MainActivity.this))
		{
			this.finish();
			WAMS.getInstance().finish();
		}
	}
	
	public static boolean hasCamera(Context context) {
	    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	/**
	 * Stays true only until the first onStop or until the start interstitial is shown, so that
	 * interstitial is attempted at most once per activity instance.
	 */
	boolean appStart = true;
	@Override
	public void onStop()
	{
		appStart = false;
		super.onStop();
	}
	
	@Override
	public void onInterstitialClose(String actionID) 
	{
		// Compared case-insensitively against the same Exit string passed to showInterstitial in
		// onBackPressed.
		if (actionID.equalsIgnoreCase(getString(R.string.Exit)))
		{
			this.finish();
			WAMS.getInstance().finish();
		}
	}
	@Override
	public void onWAMSReady(boolean ready)
	{
		super.onWAMSReady(ready);
		
		if (appStart==true)
		{
			// poll for the start interstitial for up to 7 seconds
			new CountDownTimer(7000, 250) {

			     public void onTick(long millisUntilFinished) {
			     
			    	 // Rechecking appStart on each tick stops the polling from showing anything
			    	 // after the activity has been stopped.
			    	 if (appStart && WAMS.getInstance().isInterstitialReadyForAction(MainActivity.this,getString(R.string.Start)))
			    	 {
			    		 appStart = false;
			    		 WAMS.getInstance().showInterstitial(MainActivity.this, getString(R.string.Start), MainActivity.this);
			    		 // Cancelling stops further ticks once the interstitial has been shown.
			    		 this.cancel();
			    	 }
			     }

			     public void onFinish() {
			     }
			  }.start();
			
		}
	}
}
