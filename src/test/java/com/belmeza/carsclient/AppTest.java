package com.belmeza.carsclient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belmeza.carsclient.activity.MainActivity2;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.dispatch.DispatchServer;

/** Shared by the tests: the dispatch server stand-in, the phone's place and a main looper that runs while the socket answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String HANGZHOU = "30.27415,120.15515";
    public static final String NANJING = "32.05838,118.79647";
    protected static DispatchServer server;
    private static final AtomicInteger users = new AtomicInteger();

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = DispatchServer.start();
        }
        server.setStepMillis(100);
        System.setProperty("amap.location", HANGZHOU);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        idle();
        assertNotNull(App.getSocketService());
    }

    /** The app keeps state in statics and in EventBus; each test starts from a fresh phone. */
    @After
    public void resetApp() throws Exception {
        App.getSocketService().destroySocket();
        ProgressDialogHelper.dismiss();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        MainActivity2.isLogin = false;
        MainActivity2.isDropUp = false;
        MainActivity2.isLockRefresh = false;
        MainActivity2.myFristLocation = null;
        MainActivity2.mySearchNearbyLatLng = null;
        MainActivity2.sceernCenterLatLng = null;
        MainActivity2.defNearbyVehicleScale = 1;
        App.isCallingCarsWaitting = false;
        App.nearbyVehiclesEntities.clear();
        App.VehiclesOrderHistoryLists.clear();
    }

    /** A new account on the server, one per test so that orders and logins don't meet. */
    protected static String newUser(String password) {
        String phone = String.format("1390000%04d", users.incrementAndGet());
        server.addAccount(phone, password, null, null);
        return phone;
    }

    /** Saves the user as a login does, so that screens after the login find it. */
    protected static void saveUser(String phone, String password) {
        SharedPrefUtils.saveString("SP_USERNAME", phone);
        SharedPrefUtils.saveString("SP_PWD", password);
    }

    /** What ActivityManager reports as the running task's top activity; Robolectric reports none by itself. */
    protected static void topActivity(Class<? extends Activity> type) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(List.of(top));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds (at most 20 s). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long last = System.currentTimeMillis();
        long end = last + 20000;
        while (!condition.getAsBoolean()) {
            if (last > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** The text of the latest toast. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() instanceof ViewGroup ? toastText(toast) : ShadowToast.getTextOfLatestToast();
    }

    /** The text of one of the app's CustomToasts: a TextView in a view of its own. */
    protected static String toastText(Toast toast) {
        return ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /** The next activity that the given one starts, waiting for the socket if need be. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
