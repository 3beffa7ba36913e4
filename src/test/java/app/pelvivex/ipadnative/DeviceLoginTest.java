/*
 * Tests start-up login. The first launch asks for privacy consent before the device logs in, and
 * later launches do not. Refusing consent closes the app, and a refused or failed login shows its
 * reason in an alert. Each test starts the app through start() and reads login results from static
 * PubVariable state, which is reset before each test.
 */
package app.pelvivex.ipadnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import app.pelvivex.dialog.AlertActivity;
import app.pelvivex.dialog.LaunchAppPrivacy;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.SystemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import venueserver.VenueServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {

    private VenueServer server;

    @Before
    public void clearSession() {
        // PubVariable is static and outlives a test. A fresh result with an empty token lets the
        // waits on Token see only this test's login.
        PubVariable.deviceLoginResult = new DeviceLoginResult();
    }

    @After
    public void stopServer() {
        // Tests that need no server, or that stopped it themselves, leave the field null.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Also used by DeviceRegistrationTest. Idling the main looper lets the launch screen start
     * MainActivity, which follow then returns.
     */
    static MainActivity start() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return TestApp.follow(launch, MainActivity.class);
    }

    @Test
    public void firstLaunchAsksConsentThenLogsTheDeviceIn() throws Exception {
        server = TestApp.startServer("5");
        MainActivity main = start();
        LaunchAppPrivacy privacy = TestApp.follow(main, LaunchAppPrivacy.class);
        // The note link opens the full privacy page; consent is still given on the dialog
        // afterwards.
        privacy.findViewById(R.id.txtNote).performClick();
        TestApp.follow(privacy, AppPrivacyActivity.class);
        privacy.findViewById(R.id.btnOk).performClick();
        // The dialog's end is delivered to MainActivity as a cancelled result, after which the
        // device login starts.
        shadowOf(main).receiveResult(privacy.getIntent(), Activity.RESULT_CANCELED, null);
        TestApp.waitFor(() -> !PubVariable.deviceLoginResult.Token.isEmpty());

        assertEquals("星光KTV(示例店)", PubVariable.deviceLoginResult.Current.Name);
        assertEquals("5", MainActivity.Device_Type);
        assertEquals(Mac.getMac(main), PubVariable.deviceMac);
        // The recorded system date is today's in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), PubVariable.sysDate);
        assertEquals("#2A1B3D", PubVariable.rootColor.mainColor);
        WebView webView = main.findViewById(R.id.webView);
        assertEquals(main.getString(R.string.server_url), shadowOf(webView).getLastLoadedUrl());

        // 再次启动不再询问
        PubVariable.deviceLoginResult = new DeviceLoginResult();
        MainActivity again = start();
        TestApp.waitFor(() -> !PubVariable.deviceLoginResult.Token.isEmpty());
        // No started activity means the consent dialog was not shown the second time.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void refusingConsentExitsTheApp() {
        MainActivity main = start();
        LaunchAppPrivacy privacy = TestApp.follow(main, LaunchAppPrivacy.class);
        // Cancelling the consent finishes MainActivity and leaves the consent flag unset.
        privacy.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        assertTrue(!SystemInfo.getAppPrivacyHasLaunch());
    }

    @Test
    public void refusedOrFailedLoginShowsWhy() throws Exception {
        // Consent is marked as given, so start() goes straight to the login.
        SystemInfo.setAppPrivacyHasLaunch(true);
        server = TestApp.startServer("5");
        // The server refuses this device's MAC, so the login ends with the stopped-device message.
        server.stopDevice(Mac.getMac(RuntimeEnvironment.getApplication()));
        assertEquals("设备已停用", alertAfterLogin());

        server.stop();
        // The field is nulled so stopServer does not stop the server twice. With nothing
        // listening, the next login fails at the network.
        server = null;
        assertTrue(alertAfterLogin().startsWith("网络请求失败"));
        assertEquals("", PubVariable.deviceLoginResult.Token);
    }

    private static String alertAfterLogin() {
        MainActivity main = start();
        // Waits until MainActivity has started something, which must be the alert.
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AlertActivity alert = TestApp.follow(main, AlertActivity.class);
        return ((TextView) alert.findViewById(R.id.txtMessage)).getText().toString();
    }
}
