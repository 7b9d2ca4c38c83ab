package com.belmeza.carsclient;

import static java.nio.charset.StandardCharsets.UTF_8;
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

import com.belmeza.carsclient.activity.LoginActivity;
import com.belmeza.carsclient.activity.MainActivity2;
import com.belmeza.carsclient.base.utils.Md5Utils;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
        // One server for the whole test run, kept in a static. Tests change its step time, so it
        // is set back to 100 ms each time.
        if (server == null) {
            server = DispatchServer.start();
        }
        server.setStepMillis(100);
        // The phone's place for each test. Tests that need another set it again before opening the
        // map.
        System.setProperty("amap.location", HANGZHOU);
        // Granted up front. DrawerTest denies location again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Runs pending main-thread work so the App's socket service exists before the check.
        idle();
        assertNotNull(App.getSocketService());
    }

    /** The app keeps state in statics and in EventBus; each test starts from a fresh phone. */
    @After
    public void resetApp() throws Exception {
        // Clearing defaultInstance makes EventBus.getDefault() build a new bus, so subscribers
        // from earlier tests get nothing.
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
        // 13900000001, 13900000002, … The counter lives for the whole run, so no two tests share a
        // phone.
        String phone = String.format("1390000%04d", users.incrementAndGet());
        server.addAccount(phone, password, null, null);
        return phone;
    }

    /** Saves the user as a login does, so that screens after the login find it. */
    protected static void saveUser(String phone, String password) {
        SharedPrefUtils.saveString("SP_USERNAME", phone);
        // The password is saved as its MD5 text, as the login keeps it. The tests compare it with
        // md5() below.
        SharedPrefUtils.saveString("SP_PWD", Md5Utils.MD5Encode(password, true));
    }

    /** A new user, saved and logged in through LoginActivity.Login as the login screen does it. */
    protected static String login(String password) {
        String phone = newUser(password);
        saveUser(phone, password);
        LoginActivity.Login(phone, password);
        // LoginActivity.Login returns before the server answers, so this waits for the server to
        // see the login.
        waitFor("the login", () -> server.loggedIn(phone));
        return phone;
    }

    /** What the app posts on EventBus from the registration on. */
    public static class Events {
        /**
         * Copy-on-write because events may be posted from the socket's thread while the test reads
         * the list.
         */
        public final List<Object> got = new CopyOnWriteArrayList<>();

        /**
         * A subscriber to Object receives every posted event, whatever its type.
         */
        @Subscribe
        public void on(Object o) {
            got.add(o);
        }

        /** The events of this type so far, each as the given text. */
        public <T> List<String> texts(Class<T> type, Function<T, String> text) {
            return got.stream().filter(type::isInstance).map(o -> text.apply(type.cast(o))).collect(Collectors.toList());
        }
    }

    protected static Events events() {
        Events e = new Events();
        EventBus.getDefault().register(e);
        return e;
    }

    /** The socket protocol's frame around this payload; sum: the checksum of types 1-3, else -1. */
    protected static byte[] frame(int type, byte[] p, boolean sum) {
        // Payload bytes summed unsigned, so 0xFF adds 255, not -1.
        int v = 0;
        for (byte x : p) {
            v += x & 0xFF;
        }
        // Java binds * before ^, so this is (sum * 1319) ^ 0x52324432, with int overflow wrapping.
        // Payload {1, 2}: sum 3, times 1319 is 3957, then the xor.
        v = sum ? v * 1319 ^ 0x52324432 : -1;
        // 0x7E 0xFE, type, 2-byte big-endian length, payload, 4-byte checksum, 0x0D. That is 10
        // bytes more than the payload, so 3 payload bytes make 13.
        return ByteBuffer.allocate(p.length + 10).put((byte) 0x7E).put((byte) 0xFE).put((byte) type)
                .putShort((short) p.length).put(p).putInt(v).put((byte) 0x0D).array();
    }

    /** The parts one after the other: bytes as they are, an Integer as 4 bytes big-endian, a Byte, a String in UTF-8. */
    protected static byte[] cat(Object... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (Object p : parts) {
            // Any part that is not bytes, Integer or Byte must be a String, or the cast throws.
            byte[] b = p instanceof byte[] ? (byte[]) p : p instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer) p).array()
                    : p instanceof Byte ? new byte[]{(Byte) p} : ((String) p).getBytes(UTF_8);
            o.write(b, 0, b.length);
        }
        return o.toByteArray();
    }

    /** The text in UTF-8, cut or zero-padded to n bytes. */
    protected static byte[] pad(String s, int n) {
        // Text longer than n bytes is cut there, even inside a character.
        return Arrays.copyOf(s.getBytes(UTF_8), n);
    }

    protected static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
    }

    /** What ActivityManager reports as the running task's top activity; Robolectric reports none by itself. */
    protected static void topActivity(Class<? extends Activity> type) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The only running task. Each call replaces the list.
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(List.of(top));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds (at most 20 s). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The condition is tested before each sleep. The timeout is checked against the last loop
        // time, so it can run about 20 ms past 20 s.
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
            // The looper's clock moves by the real time that passed, so delayed posts fall due in
            // step with the server's real-time answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** The text of the latest toast. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's CustomToasts carry their own ViewGroup. Other toasts are read from the text
        // they were given.
        return toast != null && toast.getView() instanceof ViewGroup ? toastText(toast) : ShadowToast.getTextOfLatestToast();
    }

    /** The text of one of the app's CustomToasts: a TextView in a view of its own. */
    protected static String toastText(Toast toast) {
        // Takes the TextView to be the view's first child.
        return ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /** The next activity that the given one starts, waiting for the socket if need be. */
    protected static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes what it returns, so the intent must be kept the moment it
        // is found.
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component. The class is loaded by its name.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
