/*
 * Tests LaunchActivity's start-up on a default build and on two brand strings set through
 * ShadowBuild. It checks the flags and objects each brand sets before MainActivity opens. It also
 * tests AlertActivity timing: a plain alert closes itself while its host stays, and an exit alert
 * finishes its host.
 */
package app.pelvivex.ipadnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.pelvivex.dialog.AlertActivity;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void startOpensMainActivity() {
        // With the default build brand no POS flag is set, and the launch screen finishes once
        // MainActivity is opened.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PubVariable.bSunMiPos);
        TestApp.follow(launch, MainActivity.class);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void sunmiStartConnectsThePayKernelFirst() {
        // This brand makes the launch set its POS flag and a basic-options object with
        // navigationBarVisibility 0 before MainActivity opens.
        ShadowBuild.setBrand("sunmi");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PubVariable.bSunMiPos);
        assertEquals("SUNMI", MainActivity.isPosDevice());
        assertEquals(0, MApplication.mBasicOptV2.navigationBarVisibility);
        TestApp.follow(launch, MainActivity.class);
    }

    @Test
    public void xgdStartTakesTheDeviceEngine() {
        // The second brand sets its own flag and an application-wide device engine.
        ShadowBuild.setBrand("xgd");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PubVariable.bXGDPos);
        assertNotNull(MApplication.deviceEngine);
        TestApp.follow(launch, MainActivity.class);
    }

    @Test
    public void alertClosesItselfAndExitAlertEndsTheApp() {
        // BaseActivity serves as a plain host for the alerts.
        Activity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Tools.alertError(host, "出错了");
        AlertActivity alert = TestApp.follow(host, AlertActivity.class);
        // Looper time is advanced rather than waited for. The alert is still open at 4 s and
        // finished by 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(alert.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(alert.isFinishing());
        assertFalse(host.isFinishing());

        Tools.alertExitApp(host, "退出");
        alert = TestApp.follow(host, AlertActivity.class);
        // The exit variant finishes the host itself once 5 s of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(host.isFinishing());
    }
}
