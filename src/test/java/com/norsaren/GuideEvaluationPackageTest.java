/*
 * Robolectric tests of the GuideEvaluation module, which must start an app store's details screen
 * or show an alert when it finds no store. Each test gets a fresh activity and the module
 * registered by its package, sets the device brand through ShadowBuild, and then calls
 * getGuideEvluation. addStore registers fake APP_MARKET activities with the shadow package
 * manager. opened takes the next started intent and checks that it targets the fixed market
 * details address.
 */
package com.norsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.facebook.react.Host;
import com.norsaren.util.AlertActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GuideEvaluationPackageTest {
    private Activity host;
    private GuideEvaluationModule module;

    @Before
    public void startBridge() {
        // setupActivity runs the activity through create, start and resume, so it is ready to
        // start other activities and to show dialogs.
        host = Robolectric.setupActivity(Activity.class);
        module = (GuideEvaluationModule) Host.modules(new GuideEvaluationPackage(), host).get("GuideEvaluation");
    }

    private void addStore(String packageName) {
        // The shadow package manager returns this ResolveInfo only for a query with an equal
        // intent, so the action and category must match the module's query.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.APP_MARKET");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private Intent opened() {
        // getNextStartedActivity returns null when nothing was started, so a missing launch fails
        // here with a NullPointerException rather than at the assertion.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=cn.com.norsaren.tczhrs", intent.getDataString());
        return intent;
    }

    @Test
    public void listedBrandOpensItsStore() {
        // No store is registered for this brand, so the store comes from the brand alone and not
        // from a package query.
        ShadowBuild.setBrand("Xiaomi");
        module.getGuideEvluation();
        assertEquals("com.xiaomi.market", opened().getPackage());
    }

    @Test
    public void otherBrandOpensAnAppMarketStore() {
        ShadowBuild.setBrand("Google");
        addStore("com.example.store");
        // com.example.store is registered first but com.qihoo.appstore is expected, so the module
        // does not simply take the first match.
        addStore("com.qihoo.appstore");
        module.getGuideEvluation();
        assertEquals("com.qihoo.appstore", opened().getPackage());
    }

    @Test
    public void noStoreShowsTheAlert() {
        ShadowBuild.setBrand("Google");
        module.getGuideEvluation();
        // The brand is not one the module lists and no store is registered, so no activity starts.
        assertNull(shadowOf(host).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取应用商店失败", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void sampleMethodAnswersItsCallback() {
        // The answer is kept in an array because the lambda can only capture effectively final
        // locals.
        Object[] answer = new Object[1];
        module.sampleMethod("s", 3, args -> answer[0] = args[0]);
        assertEquals("Received numberArgument: 3 stringArgument: s", answer[0]);
    }

    @Test
    public void alertActivityShowsItsScreen() {
        AlertActivity activity = Robolectric.setupActivity(AlertActivity.class);
        // Exactly one child under the content frame shows that the activity set its own layout in
        // onCreate.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
