// Stand-in for the phone that hosts the app (Robolectric is its host here): starts the dispatch server
// stand-in, then the app's launcher, follows each screen the app opens and prints what it shows.
// Run from the project root: see README.md ("Start"). -Dstart.user/-Dstart.password save a user first.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmeza.carsclient.activity.WelcomeActivity;
import com.belmeza.carsclient.base.utils.Md5Utils;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        DispatchServer server = DispatchServer.start();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            String password = System.getProperty("start.password", "");
            server.addAccount(user, password, null, null);
            SharedPrefUtils.saveString("SP_USERNAME", user);
            SharedPrefUtils.saveString("SP_PWD", Md5Utils.MD5Encode(password, true));
        }
        if (System.getProperty("amap.location") == null) {
            System.setProperty("amap.location", "30.27415,120.15515");
        }
        // The phone's user accepts the permissions the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        String shown = "";
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Only activities started by the screen in front are followed, one per 100 ms step;
            // when that screen finishes, the earlier one is not shown again, unlike on a phone,
            // which returns to it.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(type, next).setup().get();
            }
            StringBuilder screen = new StringBuilder("== " + current.getClass().getSimpleName() + " " + current.getTitle() + "\n");
            texts(current.getWindow().getDecorView(), screen);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) {
                screen.append("toast: ").append(toast).append('\n');
            }
            if (!screen.toString().equals(shown)) {
                shown = screen.toString();
                System.out.print(shown);
            }
        }
        server.stop();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                out.append("  ").append(text.length() > 0 ? text : "[" + hint + "]").append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
