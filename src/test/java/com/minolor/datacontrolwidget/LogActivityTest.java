/*
 * Starts LogActivity in its two roles and checks the screen, the configure result, the options
 * menu and the permission prompts. Started from the launcher, it must show the banner, title,
 * device info and settings fragment, with the add-widget button hidden. Started with a widget id
 * to configure, it must return that id. Menu items must start their intents only when something
 * resolves them, and the permission prompts must stop once both grants are in place.
 */
package com.minolor.datacontrolwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.datacontrolwidget.cfgactivity.LogActivity;
import com.minolor.datacontrolwidget.cfgactivity.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** LogActivity as the launcher and as the widget's configure screen. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    private final Application app = Host.app();

    @Test
    public void launcherShowsBannerTitleDeviceInfoAndSettings() {
        LogActivity activity = Host.launcher().setup().get();
        // Lets work posted during setup, such as the banner image task, finish before the checks.
        Host.idle();
        assertEquals("Data Control Widget 1.0", activity.getTitle().toString());
        TransitionDrawable banner = (TransitionDrawable) ((ImageView) activity.findViewById(R.id.imageViewBack)).getDrawable();
        // The banner is the transition's second layer, at index 1.
        assertEquals(R.drawable.banner, shadowOf(banner.getDrawable(1)).getCreatedFromResId());
        // The device line must name the API level the test runs at, which is 35.
        assertTrue(((TextView) activity.findViewById(R.id.textViewDeviceInfo)).getText().toString().contains("(API 35)"));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.buttonAddWidget).getVisibility());
    }

    @Test
    public void configureReturnsWidgetIdOnSetWidget() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, LogActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        LogActivity activity = Robolectric.buildActivity(LogActivity.class, configure).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The result is CANCELED before the user confirms, so leaving the screen any other way
        // reports the configuration as cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());

        View setWidget = activity.findViewById(R.id.buttonAddWidget);
        assertEquals(View.VISIBLE, setWidget.getVisibility());
        setWidget.performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result must carry back the same id, 7, that the configure intent held.
        assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuStartsWhatResolvesElseShowsNotSupported() {
        ShadowActivity activity = shadowOf(Host.launcher().setup().get());
        ShadowApplication started = shadowOf(app);
        // Drops activities started during setup, such as permission screens, so each later check
        // sees only what its menu tap started.
        started.clearNextStartedActivities();

        activity.clickMenuItem(R.id.action_settings);
        // With no activity to resolve it, Settings must show the not-supported toast instead of
        // starting anything. rate_app also starts nothing at this point.
        assertNull(started.getNextStartedActivity());
        assertEquals(app.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
        activity.clickMenuItem(R.id.rate_app);
        assertNull(started.getNextStartedActivity());

        ComponentName store = new ComponentName("store.app", "store.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // Registers a store activity with a VIEW filter for the market scheme, so market URIs now
        // resolve.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        activity.clickMenuItem(R.id.rate_app);
        assertEquals("market://details?id=com.minolor.datacontrolwidget", started.getNextStartedActivity().getDataString());
        activity.clickMenuItem(R.id.other_apps);
        assertTrue(started.getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        activity.clickMenuItem(R.id.author_website);
        // The website and share items are asserted to start their intents without relying on the
        // store registration.
        assertEquals(Intent.ACTION_VIEW, started.getNextStartedActivity().getAction());
        activity.clickMenuItem(R.id.action_share);
        Intent share = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.recommendation_for_social), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void asksForPhoneStateAndWriteSettingsUntilGranted() {
        ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        LogActivity activity = Host.launcher().setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With WRITE_SETTINGS errored and READ_PHONE_STATE not granted, the launch must request
        // the phone permission with code 77 and open the write-settings screen for this package.
        assertEquals(77, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        Intent writeSettings = null;
        // Drains every started activity and keeps the write-settings one. The queue is empty
        // afterwards, so the final assertNull sees only what the second launch starts.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(started.getAction())) {
                writeSettings = started;
            }
        }
        assertEquals("package:com.minolor.datacontrolwidget", writeSettings.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With both permissions granted, a fresh launch must neither request a permission nor
        // start an activity.
        activity = Host.launcher().setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
