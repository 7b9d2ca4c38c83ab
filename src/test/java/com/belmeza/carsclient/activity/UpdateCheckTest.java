/*
 * Tests the update check against files served from an update directory. At start, the map shows an
 * update dialog when the served version is newer. The drawer's update entry shows it again, and
 * confirming downloads the apk with progress and opens it through the app's FileProvider. The
 * other tests point the server at a temporary folder: one holds a version file with the same code,
 * the other is empty. Each of them restores the real directory in finally, so later tests see the
 * normal update.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The update check at start and from the drawer: dialog, download with progress, open the apk; or "latest". */
public class UpdateCheckTest extends AppTest {
    /**
     * The dispatch.updateDir system property overrides the default relative path. The downloaded
     * apk is compared byte for byte with the one in this folder.
     */
    private static final Path UPDATE = Path.of(System.getProperty("dispatch.updateDir", "stubs/server/update"));
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newerVersionIsDownloadedAndOpened() throws Exception {
        MainActivity2 map = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The dialog shown at start is declined first, so the one from the drawer can be told
        // apart from it by identity.
        Dialog atStart = updateDialog(null);
        atStart.findViewById(R.id.btn_no).performClick();
        map.findViewById(R.id.ll_nav_updata).performClick();
        Dialog d = updateDialog(atStart);
        d.findViewById(R.id.btn_update2).performClick();
        // The label reaching 更新中 100% marks the end of the download.
        waitFor("the download", () -> text(d.getWindow().getDecorView(), R.id.tv_progress).equals("更新中 100%"));
        Intent[] open = new Intent[1];
        // Polls until a started activity is an ACTION_VIEW intent, skipping any other started
        // activity. The one-slot array lets the lambda hand the intent out.
        waitFor("the apk opened", () -> (open[0] = shadowOf(map).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(open[0].getAction()));
        Uri uri = open[0].getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.belmeza.carsclient.fileProvider", uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", open[0].getType());
        // file_paths.xml: the root "download" is the external storage folder
        File apk = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/download".length()));
        assertArrayEquals(Files.readAllBytes(UPDATE.resolve("carsclient.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionIsReportedLatest() throws Exception {
        Path dir = tmp.getRoot().toPath();
        // Copies the served version file with versionCode 2 rewritten as 1. The server then offers
        // the same version and the app answers 已经是最新版本.
        Files.writeString(dir.resolve("version_cars.txt"), Files.readString(UPDATE.resolve("version_cars.txt"))
                .replace("\"versionCode\":2", "\"versionCode\":1"));
        server.setUpdateDir(dir);
        try {
            MainActivity2 map = Robolectric.buildActivity(MainActivity2.class).setup().get();
            map.findViewById(R.id.ll_nav_updata).performClick();
            waitForToast("已经是最新版本");
        } finally {
            server.setUpdateDir(UPDATE);
        }
    }

    @Test
    public void failedManualCheckClosesTheProgress() throws Exception {
        server.setUpdateDir(tmp.getRoot().toPath()); // no version file: 404
        try {
            MainActivity2 map = Robolectric.buildActivity(MainActivity2.class).setup().get();
            map.findViewById(R.id.ll_nav_updata).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            // Even a failed check must close its ProgressDialog; otherwise it stays over the map.
            waitFor("the progress closed", () -> !progress.isShowing());
        } finally {
            server.setUpdateDir(UPDATE);
        }
    }

    /** The shown update dialog other than the one given. */
    private static Dialog updateDialog(Dialog other) {
        Dialog[] d = new Dialog[1];
        // The other dialog is excluded by identity, and a match must be showing and hold
        // btn_update2. A progress dialog or the declined start dialog is therefore never returned.
        waitFor("the update dialog", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0] != other
                && d[0].isShowing() && d[0].findViewById(R.id.btn_update2) != null);
        return d[0];
    }
}
