package com.bramerel.mirror;

import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

public class EditorActivity extends Activity  {

	static final int PICK_IMAGE = 1;
	static final int TAKE_PHOTO = 2;
	
	ImageView imageI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_editor);
		
		imageI = findViewById(R.id.imageI);
		
		// "camera" is set by the main menu: true for its camera button, false for its gallery button
		if (getIntent().getBooleanExtra("camera", false)==true)
		{
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
		}
		else
		{
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Bitmap photo = null;
		if (resultCode==RESULT_OK && data!=null)
		{
			if (requestCode==TAKE_PHOTO)
				photo = data.getParcelableExtra("data");
			else if (requestCode==PICK_IMAGE)
				photo = readImage(data.getData());
		}
		
		// A cancelled pick or capture, or nothing readable, brings the main menu back.
		if (photo==null)
		{
			this.finish();
			return;
		}
		
		imageI.setImageBitmap(mirror(photo));
	}
	
	Bitmap readImage(Uri uri)
	{
		if (uri==null)
			return null;
		
		try
		{
			InputStream in = getContentResolver().openInputStream(uri);
			if (in==null)
				return null;
			try
			{
				// Bytes that do not decode give null, which onActivityResult treats like a cancel.
				return BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// A Uri that cannot be opened or a failed close also gives null rather than an
			// exception.
			return null;
		}
	}
	
	/**
	 * Keeps the left half of the photo and reflects it onto the right half, so the result is
	 * symmetric about its vertical centre line.
	 */
	static Bitmap mirror(Bitmap source)
	{
		int width = source.getWidth();
		int height = source.getHeight();
		
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		
		for (int y=0; y<height; y++)
		{
			int row = y*width;
			// Only the left half is read, so for an odd width the middle column stays as it was.
			// Width 4 copies columns 0,1 onto 3,2; width 5 copies 0,1 onto 4,3 and leaves column
			// 2.
			for (int x=0; x<width/2; x++)
				pixels[row+width-1-x] = pixels[row+x];
		}
		
		// The pixels were copied out by getPixels, so the result is a new bitmap and source is
		// left unchanged.
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
