// Stand-in for React Native's bridge, which cannot run off a device: only what this project calls.
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

/** A screen of the React Native app; the name is of the JavaScript component it shows. */
public abstract class ReactActivity extends AppCompatActivity {
    protected String getMainComponentName() {
        return null;
    }
}
