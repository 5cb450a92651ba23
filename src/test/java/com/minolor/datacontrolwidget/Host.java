package com.minolor.datacontrolwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.minolor.datacontrolwidget.cfgactivity.LogActivity;
import com.minolor.datacontrolwidget.managers.ApManager;
import com.minolor.datacontrolwidget.managers.MobileDataManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: starts the app's parts as Android does and reaches the managers the code caches. */
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** LogActivity from the launcher intent that the manifest declares; SetImage's task runs in line, so idle() shows it. */
    static ActivityController<LogActivity> launcher() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LogActivity.class, launch);
    }

    /** Binds a widget id as a launcher does, then sends the provider the system's broadcasts. */
    static int placeWidget() {
        Application app = app();
        ComponentName provider = new ComponentName(app, DataControlWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // One past the count of ids already bound: the first widget gets 1, a second one in the
        // same test gets 2.
        int widgetId = manager.getAppWidgetIds(provider).length + 1;
        manager.bindAppWidgetIdIfAllowed(widgetId, provider);
        // ENABLED before UPDATE, as the system sends them for a first widget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        idle();
        return widgetId;
    }

    static View widget(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    /** A tap: a widget button's PendingIntent reaches the provider as a broadcast. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The TelephonyManager that MobileDataManager holds across tests. */
    static TelephonyManager phone() {
        // Touched first so the static field read below has been set.
        MobileDataManager.getInstance(app());
        return ReflectionHelpers.getStaticField(MobileDataManager.class, "telephonyManager");
    }

    /** The WifiManager that ApManager holds across tests. */
    static WifiManager wifi() {
        // Same as above, for ApManager's static field.
        ApManager.getNetName(app());
        return ReflectionHelpers.getStaticField(ApManager.class, "mgr");
    }

    /** The cached managers outlive a test: each test starts from a GSM phone, data off, Wi-Fi on. */
    static void resetRadios() {
        shadowOf(phone()).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // An empty operator name, so a name set by an earlier test does not show.
        shadowOf(phone()).setNetworkOperatorName("");
        shadowOf(phone()).setDataState(TelephonyManager.DATA_DISCONNECTED);
        wifi().setWifiEnabled(true);
    }

    /** Commands that stubs/su was given, one a line. */
    static List<String> suCommands() throws Exception {
        File log = new File("target", "su.log");
        // No log yet means no command has been sent: an empty list, not an error.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }

    /** The app does not wait for su: waits up to 10 s for more than {@code count} lines, gives the last. */
    static String nextSuCommand(int count) throws Exception {
        // 100 tries of 100 ms each. If nothing new arrives, the last existing line is returned,
        // and an empty log makes get(-1) throw.
        for (int i = 0; i < 100 && suCommands().size() <= count; i++) {
            Thread.sleep(100);
        }
        List<String> commands = suCommands();
        return commands.get(commands.size() - 1);
    }
}
