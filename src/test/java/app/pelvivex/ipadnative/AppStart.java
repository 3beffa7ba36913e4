/*
 * Drives the app's first screens in one Robolectric test on an xlarge landscape configuration and
 * prints each screen's view dump. main runs that test through JUnitCore so it can be started as a
 * program. The walk goes from the launch screen to MainActivity, the privacy consent, device
 * login, user login through the web page interface and finally room status. A local VenueServer
 * answers the requests and is stopped at the end.
 */
package app.pelvivex.ipadnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import app.pelvivex.dialog.LaunchAppPrivacy;
import app.pelvivex.utils.PubVariable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import venueserver.VenueServer;

/**
 * Starts the app under Robolectric (its host here) against the venue server stand-in and prints
 * what the first screens show. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AppStart {

    /**
     * Prints each failure's stack trace and exits with 0 only when every test passed, so a script
     * can read the result.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        VenueServer server = TestApp.startServer("5");
        try {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // Running the work posted to the main looper lets the launch screen start MainActivity
            // before follow looks for it.
            shadowOf(Looper.getMainLooper()).idle();
            show(launch);
            MainActivity main = TestApp.follow(launch, MainActivity.class);
            show(main);
            LaunchAppPrivacy privacy = TestApp.follow(main, LaunchAppPrivacy.class);
            show(privacy);
            privacy.findViewById(R.id.btnOk).performClick();
            // The consent dialog's end reaches MainActivity as a cancelled result, after which the
            // device login proceeds.
            shadowOf(main).receiveResult(privacy.getIntent(), Activity.RESULT_CANCELED, null);
            // The token turning non-empty marks the device login as done.
            TestApp.waitFor(() -> !PubVariable.deviceLoginResult.Token.isEmpty());
            WebView webView = main.findViewById(R.id.webView);
            System.out.println("== MainActivity: 场所 " + PubVariable.deviceLoginResult.Current.Name
                    + "，设备类型 " + MainActivity.Device_Type + "，网页 " + shadowOf(webView).getLastLoadedUrl());

            // User and rights JSON come from the server and are passed to the page's "android"
            // JavaScript interface, the way the web page's own login would call it.
            String user = TestApp.page("userLogin", "{\"Account\":\"1001\",\"Password\":\"888888\"}").toJSONString();
            String rights = TestApp.page("getClerkRights", "{}").toJSONString();
            ((MainActivity.JsInterface) shadowOf(webView).getJavascriptInterface("android")).userLogin(user, rights);
            shadowOf(Looper.getMainLooper()).idle();
            RoomStatusActivity roomStatus = TestApp.follow(main, RoomStatusActivity.class);
            TestApp.waitFor(() -> !PubVariable.roomList.isEmpty());
            show(roomStatus);
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the activity's class name, then the dump of its whole window.
     */
    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(TestApp.dump(activity.getWindow().getDecorView()));
    }
}
