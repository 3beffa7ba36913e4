/*
 * Starts updateSelfService under Robolectric with a "check" command and then a "download" command.
 * Each step is confirmed by waiting for lines the service logs under its tag.
 */
package app.pelvivex.http;

import android.content.Intent;

import app.pelvivex.ipadnative.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateSelfServiceTest {

    /**
     * Returns true once any captured log message for the "updateSelfService" tag contains the
     * given text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("updateSelfService").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startedByTypeItChecksAndDownloadsThroughTheMarket() {
        Robolectric.buildService(updateSelfService.class, new Intent().putExtra("type", "check")).create().startCommand(0, 1);
        TestApp.waitFor(() -> logged("retCode:0"));
        TestApp.waitFor(() -> logged("app.pelvivex.ipadnative 1.0"));

        // A fresh service instance, started with startId 2, handles the download command.
        Robolectric.buildService(updateSelfService.class, new Intent().putExtra("type", "download")).create().startCommand(0, 2);
        TestApp.waitFor(() -> logged("--retCode---1"));
    }
}
