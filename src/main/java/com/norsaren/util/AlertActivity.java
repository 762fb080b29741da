/*
 * React host activity that inflates activity_alert and can show a simple alert. startAlert builds
 * an AlertDialog on the activity passed in, with a fixed title, the given message and one confirm
 * button. Its click and dismiss listeners are empty, so tapping only closes the dialog. The React
 * hooks return null or false.
 */
package com.norsaren.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.norsaren.R;

import java.util.List;

public class AlertActivity extends ReactActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
	}

	/**
	 * setOnDismissListener on AlertDialog.Builder first appeared in API 17, hence the target
	 * level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void startAlert(String message,Activity activity){
		new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				}).show();
	}

	@Override
	protected String getMainComponentName() {
		return null;
	}

	protected boolean getUseDeveloperSupport() {
		return false;
	}

	protected List<ReactPackage> getPackages() {
		return null;
		
	}

}
