/*
 * Tests the EsscLibrary module against the EsscSDK, which keeps the address and callback of the
 * last start. startScene calls startEsscScene, builds the activity the module started from its
 * intent, and expects that activity to finish after handing the SDK its address. The tests then
 * answer through the stored callback and check the map the promise resolved with. The SDK is one
 * shared instance, so its address and callback persist from one start to the next until closeSDK
 * clears them.
 */
package com.norsaren.essclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.Host;
import com.facebook.react.bridge.WritableMap;

import essclib.pingan.ai.request.biap.Biap;
import hc.mhis.paic.com.essclibrary.EsscSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EsscLibraryPackageTest {
    /**
     * A singleton: the state one test leaves behind is still there in the next test unless a start
     * or closeSDK replaces it.
     */
    private final EsscSDK sdk = EsscSDK.getInstance();
    private Activity host;
    private EsscLibraryModule module;
    /**
     * Set by the promise's resolve, so it holds the last answer and is null before any answer.
     */
    private WritableMap resolved;

    @Before
    public void startBridge() {
        host = Robolectric.setupActivity(Activity.class);
        module = (EsscLibraryModule) Host.modules(new EsscLibraryPackage(), host).get("EsscLibrary");
    }

    /** Starts a scene; the activity it opens hands the SDK its address. */
    private void startScene(int actionType) {
        module.startEsscScene("a=1", actionType, Host.promise(value -> resolved = (WritableMap) value));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The screen class follows the action type: 1 opens EsscPassWordActivity, and any other
        // value opens PaycodeActivity.
        Activity scene = Robolectric.buildActivity((Class<? extends Activity>) (actionType == 1
                ? EsscPassWordActivity.class : PaycodeActivity.class), intent).setup().get();
        // The scene finishes itself once it has passed the address to the SDK, so it never stays
        // on screen.
        assertTrue(scene.isFinishing());
    }

    @Test
    public void sceneCallbackResolves() {
        startScene(1);
        // The address is the service address, then "?", then the parameters as passed: for
        // example, "a=1" becomes the pwdValidate address followed by "?a=1".
        assertEquals(Biap.getInstance().getPwdValidate() + "?a=1", sdk.getUrl());
        // The answer's actionType comes back to JavaScript under the key sceneType.
        sdk.getCallBack().onESSCResult("{\"busiSeq\":\"B1\",\"actionType\":\"4\"}");
        assertEquals("B1", resolved.getString("busiSeq"));
        assertEquals("4", resolved.getString("sceneType"));
        assertTrue(resolved.getBoolean("success"));

        startScene(2);
        assertEquals(Biap.getInstance().getPayCode() + "?a=1", sdk.getUrl());
        sdk.getCallBack().onESSCResult("{\"busiSeq\":\"B2\",\"actionType\":\"5\"}");
        assertEquals("B2", resolved.getString("busiSeq"));
        // After an ordinary result code the callback stays registered, unlike after code 111.
        assertNotNull(sdk.getCallBack());
    }

    @Test
    public void code111FailsAndClosesTheSdks() {
        startScene(2);
        sdk.getCallBack().onESSCResult("{\"busiSeq\":\"B3\",\"actionType\":\"111\"}");
        assertFalse(resolved.getBoolean("success"));
        // Code 111 makes the module call closeSDK, which clears the stored callback.
        assertNull(sdk.getCallBack());
    }

    @Test
    public void nullCallbackFails() {
        startScene(1);
        // A null result still resolves the promise, with success false and no busiSeq, rather than
        // rejecting it.
        sdk.getCallBack().onESSCResult(null);
        assertFalse(resolved.getBoolean("success"));
        assertFalse(resolved.hasKey("busiSeq"));
    }

    @Test
    public void startEssclibraryOpensTheMainAddress() {
        module.startEssclibrary("u=2", Host.promise(value -> resolved = (WritableMap) value));
        // setup creates the activity from the started intent, and creating it starts the SDK with
        // the main address.
        Robolectric.buildActivity(EsscLibraryActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertEquals(Biap.getInstance().getMainUrl() + "?u=2", sdk.getUrl());
        sdk.getCallBack().onESSCResult("{\"actionType\":\"001\",\"busiSeq\":\"Q1\"}");
        assertEquals("Q1", resolved.getString("busiSeq"));
        assertEquals("001", resolved.getString("sceneType"));
        assertTrue(resolved.getBoolean("success"));
    }
}
