/*
 * Adds two overlay controls, a back button and a torch toggle, on top of the inherited bank-card
 * scanning screen. The torch drives the scanner's own Camera, which loadCamera reads from a
 * private field by reflection each time the activity resumes. turnOnFlashlight and
 * turnOffFlashlight keep the flashOn flag and the button icon in step. onPause resets both to off.
 */
package com.brivono.ocrlib.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.card.CardScanner;
import com.brivono.ocrlib.util.DensityUtils;
import com.brivono.ocrlib.util.DrawableLoader;
import com.brivono.ocrlib.util.Logger;

import java.lang.reflect.Field;

public class ScanBankCardActivity extends BankCardActivity {

	private String tag = "ScanBankCardActivity";
	
	private Camera camera = null;
	private boolean flashOn = false;

	private Context context;
	
	private ImageView backButton, flashlightButton;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.log(Log.INFO, tag, "onCreate");
		
		super.onCreate(savedInstanceState);

		this.context = this;

		// The decor view is the window's root FrameLayout, so views added here sit above the
		// layout the base activity set up.
		FrameLayout main = (FrameLayout)(getWindow().getDecorView());

		backButton = new ImageView(this.context);
		
		backButton.setImageDrawable(DrawableLoader.instance.loadDrawable("scan_back.png"));

		// Worked sizes: the back button is a 50dp square with 20dp of padding on its top and left
		// only, so its image is drawn in the lower-right 30x30dp of that square.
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

		// The flash button is a 40dp square at the bottom centre, and bottomMargin reuses the same
		// 40dp so it sits one button height above the bottom edge.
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
		
		// The camera is looked up on resume rather than once in onCreate, so the reference is read
		// from the scanner again each time the activity returns to the foreground.
		loadCamera();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Resets flashOn and the icon to off, so a resumed screen does not show the torch as lit
		// from before the pause.
		turnOffFlashlight();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		Logger.log(Log.INFO, tag, "onDestroy");

		// Release comes after the last log call so the destroy message is still written.
		Logger.release();
	}
	
	// -------------------------------------------------------------------------------------------
	// load the camera using reflection
	// -------------------------------------------------------------------------------------------
	private void loadCamera()
	{
		Field field = null;
		
		try {
			// getDeclaredField searches only fields declared on CardScanner itself, and
			// setAccessible lets the private field be read.
			field = CardScanner.class.getDeclaredField("mCamera");
			field.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		try {
			// Whatever the field holds, including null, is stored as is; turnOnFlashlight checks
			// for null before touching parameters.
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
		// The flag and icon change before the camera call, so a click shows at once even while the
		// parameters are being set.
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
		
		// When camera is null, getParameters throws and the catch absorbs it, so only the flag and
		// icon end up reset; this lets onPause call it before any camera was found.
		try {

			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
