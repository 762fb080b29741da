/*
 * Adds the same overlay back button and torch toggle to the inherited ID-card scanning screen, and
 * decides which scanned side ends the scan. onCardDetected reads ScanConfig.mode: mode 1 accepts
 * the front and mode 2 the back. A matching side is packed into a result Intent, with optional
 * JPEG images, and finishes the activity. The other side shows a toast and scanning resumes. The
 * torch shares state with the rest of the class through the camera field, found by reflection in
 * loadCamera, and through the flashOn flag, which the two flash methods keep in step with the
 * icon.
 */
package com.brivono.ocrlib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.sensetime.card.Card;
import com.sensetime.card.CardScanner;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.brivono.ocrlib.util.DensityUtils;
import com.brivono.ocrlib.util.DrawableLoader;
import com.brivono.ocrlib.util.Logger;
import com.brivono.ocrlib.impl.ScanConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class ScanIDCardActivity extends IDCardActivity {

	private String tag = "ScanIDCardActivity";
	 
	private Camera camera = null;
	private boolean flashOn = false;

	private Context context;
	
	private ImageView backButton, flashlightButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.log(Log.INFO, tag, "onCreate");
		
		super.onCreate(savedInstanceState);

		this.context = this;

		// The lookup runs here as well as in onResume, so the camera field is filled from the
		// earliest point in the lifecycle.
		loadCamera();	// get the camera instance using reflection

		// ---------------------------------------------------------------------------------
		// add the back button to the main view
		// ---------------------------------------------------------------------------------
		
		FrameLayout main = (FrameLayout)(getWindow().getDecorView());

		backButton = new ImageView(this.context);
		
		backButton.setImageDrawable(DrawableLoader.instance.loadDrawable("scan_back.png"));

		// The back button is a 50dp square padded 20dp on top and left only, leaving its image a
		// 30x30dp area in the lower-right of the square.
		int side = DensityUtils.dpToPx(getApplicationContext(), 50);
		int padding = DensityUtils.dpToPx(getApplicationContext(), 20);
		backButton.setPadding(padding, padding, 0, 0);

		LayoutParams lp_backButton = new LayoutParams(side, side);
		lp_backButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_backButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		main.addView(backButton, lp_backButton);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ---------------------------------------------------------------------------------
		// add the flash light button to the main view
		// ---------------------------------------------------------------------------------

		flashlightButton = new ImageView(this.context);

		flashlightButton.setImageDrawable(DrawableLoader.instance.loadDrawable("flashlight_off.png"));
	
		flashlightButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (flashOn) {
					turnOffFlashlight();
				} else {
					turnOnFlashlight();
				}
			}
		});

		// A 40dp button at the bottom centre whose bottom margin is also 40dp, lifting it one
		// button height off the edge.
		int side_flash = DensityUtils.dpToPx(getApplicationContext(), 40);

		FrameLayout.LayoutParams lp_flashlightButton = new FrameLayout.LayoutParams(side_flash, side_flash);
		lp_flashlightButton.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		lp_flashlightButton.bottomMargin = side_flash;

		main.addView(flashlightButton, lp_flashlightButton);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Reads the camera from the scanner again on every resume, so the torch methods act on the
		// camera the scanner holds at that point.
		loadCamera();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Resets the flag and icon to off on every pause.
		turnOffFlashlight();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		Logger.log(Log.INFO, tag, "onDestroy");

		// Logging comes before release so the destroy message is still written.
		Logger.release();
	}
	
	// -------------------------------------------------------------------------------------------
	// called when an ID card is scanned
	// -------------------------------------------------------------------------------------------
	@Override
	public void onCardDetected(Card card, final Bitmap image, final Bitmap rectifiedImage, Bitmap faceImage)
	{
		// ---------------------------------------------------------------------------------
		// mode 1: front side is accepted
		// ---------------------------------------------------------------------------------
		if (ScanConfig.mode == 1)
		{
			// Scanning is paused before the side is checked so no further detections arrive while
			// this one is handled; the rejected side resumes it, and the accepted side finishes
			// instead.
			pauseScanning();
			IDCard idcard = (IDCard) card;
			IDCard.Side idcardSide = idcard.getSide();
			
			if (idcardSide == IDCard.Side.FRONT) {
				Logger.log(Log.INFO, "IDCard", idcard.getFrontalInfo());
	
				Intent intent = new Intent();
	
				// The caller opts in to each image with a boolean extra on the launching Intent.
				// Example: with only the image flag set to true, the result carries the full image
				// bytes and the card but no rectified image.
				if (getIntent() != null && getIntent().getBooleanExtra("com.sensetime.card.image", false)) {
	
					ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
					// Bitmap.compress takes quality in the range 0 to 100, and the value used here
					// comes from ScanConfig.jpegQuality.
					image.compress(Bitmap.CompressFormat.JPEG, ScanConfig.jpegQuality, imageStream);
					intent.putExtra("com.sensetime.card.image", imageStream.toByteArray());
	
					try {
						imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				if (getIntent() != null && getIntent().getBooleanExtra("com.sensetime.card.rectifiedImage", false)) {
	
					ByteArrayOutputStream rectifiedImageStream = new ByteArrayOutputStream();
					rectifiedImage.compress(Bitmap.CompressFormat.JPEG, ScanConfig.jpegQuality, rectifiedImageStream);
					intent.putExtra("com.sensetime.card.rectifiedImage", rectifiedImageStream.toByteArray());
	
					try {
						rectifiedImageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				intent.putExtra("com.sensetime.card.scanResult", idcard);
	
				// Result code 1, not Activity.RESULT_OK (which is -1), so the calling activity
				// must test for 1 to pick up the card.
				setResult(1, intent);
				
				finish();
			}
			else if (idcardSide == IDCard.Side.BACK) {
				Logger.log(Log.INFO, "IDCard", idcard.getFrontalInfo());
				
				// ------------------------------------------------------------------------
				// notify the user that he needs to scan the front side
				// ------------------------------------------------------------------------
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() {
						// The toast is built inside runOnUiThread so it appears on the UI thread
						// whichever thread delivers the detection callback; the -200dp y offset
						// moves it up from the screen centre.
						Toast toast = Toast.makeText(getApplicationContext(), "请将身份证翻到正面", Toast.LENGTH_SHORT);  
						toast.setGravity(Gravity.CENTER, 0, DensityUtils.dpToPx(getApplicationContext(), -200));
						toast.show();
					}
				});
				
				// Scanning restarts right after the toast is queued, so the user only needs to
				// flip the card.
				resumeScanning();
			}
		}
		
		// ---------------------------------------------------------------------------------
		// mode 2: back side only
		// ---------------------------------------------------------------------------------
		else if (ScanConfig.mode == 2)
		{
			// Same pause-then-check flow as mode 1 with the sides swapped. A mode other than 1 or
			// 2 matches neither branch, so the detection is not acted on and scanning is not
			// paused.
			pauseScanning();
			IDCard idcard = (IDCard) card;
			IDCard.Side idcardSide = idcard.getSide();

			if (idcardSide == IDCard.Side.FRONT) {
				Logger.log(Log.INFO, "IDCard", idcard.getFrontalInfo());
				
				// ------------------------------------------------------------------------
				// notify the user that he needs to scan the back side
				// ------------------------------------------------------------------------
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() {
						Toast toast = Toast.makeText(getApplicationContext(), "请将身份证翻到反面", Toast.LENGTH_SHORT);  
						toast.setGravity(Gravity.CENTER, 0, DensityUtils.dpToPx(getApplicationContext(), -200));
						toast.show();
					}
				});
				
				resumeScanning();
			}
			else if (idcardSide == IDCard.Side.BACK) {
				Logger.log(Log.INFO, "IDCard", idcard.getFrontalInfo());
	
				Intent intent = new Intent();
	
				// Images are added on the same opt-in extras as in the front-side branch.
				if (getIntent() != null && getIntent().getBooleanExtra("com.sensetime.card.image", false)) {
	
					ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.JPEG, ScanConfig.jpegQuality, imageStream);
					intent.putExtra("com.sensetime.card.image", imageStream.toByteArray());
	
					try {
						imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				if (getIntent() != null && getIntent().getBooleanExtra("com.sensetime.card.rectifiedImage", false)) {
	
					ByteArrayOutputStream rectifiedImageStream = new ByteArrayOutputStream();
					rectifiedImage.compress(Bitmap.CompressFormat.JPEG, ScanConfig.jpegQuality, rectifiedImageStream);
					intent.putExtra("com.sensetime.card.rectifiedImage", rectifiedImageStream.toByteArray());
	
					try {
						rectifiedImageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				intent.putExtra("com.sensetime.card.scanResult", idcard);
	
				// The same result code as mode 1, so a caller can handle both modes with one
				// check.
				setResult(1, intent);
				
				finish();
			}
		} 
	}
	
	// -------------------------------------------------------------------------------------------
	// load the camera using reflection
	// -------------------------------------------------------------------------------------------
	private void loadCamera()
	{
		Field field = null;
		
		try {
			// Only fields declared on CardScanner itself are searched, and setAccessible allows
			// the private field to be read.
			field = CardScanner.class.getDeclaredField("mCamera");
			field.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		try {
			// A null field value is stored as is, and turnOnFlashlight checks for it.
			camera = (Camera)field.get(getCardScanner());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	// -------------------------------------------------------------------------------------------
	// turn on the camera's flash
	// -------------------------------------------------------------------------------------------
	private void turnOnFlashlight()
	{
		// The flag and icon switch first, so the click shows immediately.
		flashOn = true;
		flashlightButton.setImageDrawable(DrawableLoader.instance.loadDrawable("flashlight_on.png"));
		
		if (camera != null)
		{
			// A camera without a torch refuses the mode; the button then shows off again.
			try {
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(params);
			} catch (Exception e) {
				e.printStackTrace();
				turnOffFlashlight();
			}
		}
	}
	
	// -------------------------------------------------------------------------------------------
	// turn off the camera's flash
	// -------------------------------------------------------------------------------------------
	private void turnOffFlashlight()
	{
		flashOn = false;
		flashlightButton.setImageDrawable(DrawableLoader.instance.loadDrawable("flashlight_off.png"));
		
		// With camera null, getParameters throws and the catch absorbs it, so onPause can call
		// this before any camera was found and still reset the flag and icon.
		try {

			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
