// Stand-in for React Native's bridge, which cannot run off a device: only what this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** The application's context, with the activity the app shows now. */
public class ReactApplicationContext extends ContextWrapper {
    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /** The host calls this when one of its activities resumes. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
