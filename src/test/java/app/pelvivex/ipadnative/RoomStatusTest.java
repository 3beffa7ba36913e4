/*
 * Checks the room status screen itself, using counts taken from the venue server's stub data. It
 * covers what the grid and its free and in-use counters show after login for each device type,
 * room binding and clerk right, and how the type, region and state filters narrow them. It also
 * covers the refresh limit and the periodic recount. The user menu is tested for device info,
 * theme change, password change, re-login and exit, along with page messages sent through
 * MainActivity's handler and the position recorded at sign-in.
 */
package app.pelvivex.ipadnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.pelvivex.dialog.AlertActivity;
import app.pelvivex.dialog.ExitPasswordActivity;
import app.pelvivex.dialog.ModifyPasswordActivity;
import app.pelvivex.http.entity.AndroidCallJs2Web;
import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import venueserver.VenueServer;

public class RoomStatusTest extends RoomScreenBase {

    @Test
    public void clerkLoginOnThePageOpensTheRoomGrid() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        // For account 1001, the stub data gives 11 rooms, of which 2 are free and 3 in use.
        assertEquals(11, rooms(roomStatus));
        assertEquals("王经理", text(roomStatus, R.id.txtUserName));
        assertEquals("可用2", text(roomStatus, R.id.txtKeYong));
        assertEquals("使用3", text(roomStatus, R.id.txtShiYong));
        assertEquals(PubVariable.sysDate, text(roomStatus, R.id.txtClockDate));
    }

    @Test
    public void deviceBoundToARoomShowsOnlyIt() throws Exception {
        // Starts the server directly so that this device's MAC can be bound to room R102 before
        // login. The grid then holds that room alone.
        server = VenueServer.start(18090, "stubs/venue-data.json");
        server.registerDevice(Mac.getMac(RuntimeEnvironment.getApplication()), "5", "R102");
        Activity roomStatus = clerkLoginOn("1001", "888888");
        assertEquals(1, rooms(roomStatus));
        assertEquals("使用1", text(roomStatus, R.id.txtShiYong));
    }

    @Test
    public void roomGridOnlyForOrderingAndPosRoomDevices() throws Exception {
        // Type "6" starts no room screen. Its server is stopped by hand, because the next
        // clerkLogin replaces the field and stopServer stops only the last server.
        assertNull(clerkLogin("6", "1001", "888888"));
        server.stop();
        Activity roomStatus = clerkLogin("14", "1001", "888888");
        assertEquals(View.VISIBLE, roomStatus.findViewById(R.id.layoutRoomPos).getVisibility());
        assertEquals(View.GONE, roomStatus.findViewById(R.id.layoutRoomList).getVisibility());
    }

    @Test
    public void filtersNarrowTheGridAndTheCounts() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");

        click(roomStatus, R.id.layoutRoomType);
        GridView types = popup().findViewById(R.id.gridViewRoomType);
        // Type position 3 is 大包. It narrows the 11 rooms to 5, of which 1 is free and 1 in use.
        types.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("大包", text(roomStatus, R.id.txtRoomType));
        onlyFirstIsChosen(types, 3, 0, R.id.layoutRoomType);
        assertEquals(5, rooms(roomStatus));
        assertEquals("可用1", text(roomStatus, R.id.txtKeYong));
        assertEquals("使用1", text(roomStatus, R.id.txtShiYong));

        click(roomStatus, R.id.layoutRoomRegion);
        GridView regions = popup().findViewById(R.id.gridViewRoomRegion);
        // Region position 3 narrows the 5 rooms of that type to 3.
        regions.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rooms(roomStatus));
        onlyFirstIsChosen(regions, 3, 0, R.id.layoutRoomRegion);

        // The two state filters add up. With in-use and free both ticked, 2 rooms show. Unticking
        // free leaves 1 room and an empty free mark.
        click(roomStatus, R.id.layoutShiYong);
        click(roomStatus, R.id.layoutKeYong);
        assertEquals(2, rooms(roomStatus));
        assertEquals("√", text(roomStatus, R.id.lblShiYong));
        click(roomStatus, R.id.layoutKeYong);
        assertEquals(1, rooms(roomStatus));
        assertEquals("", text(roomStatus, R.id.lblKeYong));
    }

    @Test
    public void emptyRoomsOnlyWithTheirRight() throws Exception {
        // Account 2001 lacks the free-room right, so the 2 free rooms are left out: 11 less 2
        // gives 9, and the free count is 0.
        Activity roomStatus = clerkLogin("5", "2001", "123456");
        assertEquals(9, rooms(roomStatus));
        assertEquals("可用0", text(roomStatus, R.id.txtKeYong));
    }

    @Test
    public void refreshShowsTheServersChangesAtMostEveryFiveSeconds() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        // R101 is moved to in use on the server. After the refresh, in-use goes from 3 to 4, and
        // the button counts down from 5秒.
        server.setRoomState("R101", "5");
        click(roomStatus, R.id.btnRef);
        TestApp.waitFor(() -> text(roomStatus, R.id.txtShiYong).equals("使用4"));
        assertEquals("5秒", text(roomStatus, R.id.btnRef));

        server.setRoomState("R111", "5");
        click(roomStatus, R.id.btnRef);
        // This second refresh comes within the five seconds, so it is dropped. After 1 s the count
        // is still 4. After 5 s more, the button reads 刷新 again and a new refresh shows 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("使用4", text(roomStatus, R.id.txtShiYong));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("刷新", text(roomStatus, R.id.btnRef));
        click(roomStatus, R.id.btnRef);
        TestApp.waitFor(() -> text(roomStatus, R.id.txtShiYong).equals("使用5"));

        // 有按时计费区域时每 60 秒重排房态
        PubVariable.roomList.get(0).State = "7";
        // Only the local list is changed. Counting the rooms again after 60 s moves one room out
        // of in use, from 5 to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("使用4", text(roomStatus, R.id.txtShiYong));
    }

    @Test
    public void userMenuShowsTheDeviceAndChangesTheTheme() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        click(roomStatus, R.id.layoutUser);
        View menu = popup();
        assertEquals("本机Mac " + PubVariable.deviceMac, ((TextView) menu.findViewById(R.id.txtMac)).getText().toString());
        assertEquals("软件版本 v" + PubVariable.softVer, ((TextView) menu.findViewById(R.id.txtVer)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rewardQrLayout).getVisibility());

        ListView themes = menu.findViewById(R.id.gridViewUI);
        assertEquals(3, themes.getAdapter().getCount());
        // Clicks the name view of the third theme row, not the row itself. The theme name, the
        // main colour, the repair label's fill and an updateTheme script to the web page all
        // follow.
        themes.getAdapter().getView(2, null, themes).findViewById(R.id.txtUIName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("海洋蓝", PubVariable.deviceLoginResult.Current.UI.UIS_Name);
        assertEquals("#0B2545", PubVariable.rootColor.mainColor);
        // Reads RoomStatusActivity.INSTANCE rather than the activity from login, since the
        // recoloured screen is checked through the current instance.
        Activity recoloured = RoomStatusActivity.INSTANCE;
        GradientDrawable repair = (GradientDrawable) recoloured.findViewById(R.id.lblWeiXiu).getBackground();
        assertEquals(Color.parseColor("#A1887F"), repair.getColor().getDefaultColor());
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains("updateTheme"));

        // 主题列表回来之前就打开的菜单，列表回来后也有；关掉房态界面，时钟就停
        ActivityController<RoomStatusActivity> early;
        // Holds the server's monitor while a second screen is built and its menu opened. The theme
        // list reaches the menu only after the menu exists, and must still fill it.
        synchronized (server) {
            early = Robolectric.buildActivity(RoomStatusActivity.class, recoloured.getIntent()).setup();
            click(early.get(), R.id.layoutUser);
        }
        ListView lateThemes = popup().findViewById(R.id.gridViewUI);
        TestApp.waitFor(() -> lateThemes.getAdapter() != null && lateThemes.getAdapter().getCount() == 3);
        // The screen is fully destroyed before the test checks that no clock message is still
        // queued on its handler.
        early.pause().stop().destroy();
        assertFalse(early.get().mHandler.hasMessages(2)); // RefClockDateTime
    }

    @Test
    public void passwordChangeReachesTheServer() throws Exception {
        Activity roomStatus = clerkLogin("5", "2001", "123456");
        click(roomStatus, R.id.layoutUser);
        popup().findViewById(R.id.btnXiuGaiMiMa).performClick();
        ModifyPasswordActivity modify = TestApp.follow(roomStatus, ModifyPasswordActivity.class);

        // A wrong old password, 111111, brings an alert and keeps the dialog open. Only the first
        // field is retyped, so the two new-password fields keep 654321.
        type(modify, R.id.txtPassword1, "111111");
        type(modify, R.id.txtPassword2, "654321");
        type(modify, R.id.txtPassword3, "654321");
        click(modify, R.id.btnOk);
        TestApp.waitFor(() -> shadowOf(modify).peekNextStartedActivity() != null);
        AlertActivity alert = TestApp.follow(modify, AlertActivity.class);
        assertEquals("原密码错误", text(alert, R.id.txtMessage));

        type(modify, R.id.txtPassword1, "123456");
        click(modify, R.id.btnOk);
        TestApp.waitFor(modify::isFinishing);
        // err "0" from a page login with the new password shows that the change reached the
        // server.
        assertEquals("0", TestApp.page("userLogin", "{\"Account\":\"2001\",\"Password\":\"654321\"}").getString("err"));
    }

    @Test
    public void pageMessagesOpenPagesWithTheirParameters() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        AndroidCallJs2Web web = new AndroidCallJs2Web();
        web.page = "/storewine";
        web.params = "{\"MT_ID\":\"MT0001\"}";
        // Posts message 17 with a page and its params to MainActivity's handler. The script sent
        // to the web view must carry both.
        MainActivity.INSTANCE.mHandler.obtainMessage(17, web).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"page\":\"/storewine\"") && js.contains("MT0001"));

        click(roomStatus, R.id.layoutUser);
        // Re-login sends the web page to "/" and finishes the room screen.
        popup().findViewById(R.id.btnChongXinDengLu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains("\"page\":\"/\""));
        assertTrue(roomStatus.isFinishing());
    }

    @Test
    public void exitEndsTheAppAndOnPosAsksThePassword() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        click(roomStatus, R.id.layoutUser);
        popup().findViewById(R.id.btnTuiChuChengXu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exit on a non-POS device finishes both MainActivity and the room screen without asking
        // anything.
        assertTrue(main.isFinishing() && roomStatus.isFinishing());

        try {
            // Logs in again on the still-running server. bXGDPos is a static, so the finally block
            // resets it for later tests.
            Activity posRoomStatus = clerkLoginOn("1001", "888888");
            PubVariable.bXGDPos = true;
            click(posRoomStatus, R.id.layoutUser);
            popup().findViewById(R.id.btnTuiChuChengXu).performClick();
            ExitPasswordActivity exit = TestApp.follow(posRoomStatus, ExitPasswordActivity.class);
            // The exit password comes from the server asynchronously, so the test waits until
            // 123456 is stored before typing.
            TestApp.waitFor(() -> PubVariable.sPosJiTuiChuMiMa.equals("123456"));
            type(exit, R.id.txtPassword1, "1234");
            click(exit, R.id.btnOk);
            // A wrong password, 1234, brings an alert. The dialog and MainActivity both stay open.
            assertEquals("密码输入不正确！", text(TestApp.follow(exit, AlertActivity.class), R.id.txtMessage));
            assertFalse(exit.isFinishing());

            type(exit, R.id.txtPassword1, "123456");
            click(exit, R.id.btnOk);
            assertTrue(exit.isFinishing());
            assertFalse(main.isFinishing());
            // The right password only finishes the dialog. Delivering its result to the room
            // screen is what closes the app.
            shadowOf(posRoomStatus).receiveResult(exit.getIntent(), Activity.RESULT_OK, exit.getIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing() && posRoomStatus.isFinishing());
        } finally {
            PubVariable.bXGDPos = false;
        }
    }

    @Test
    public void locationSignInKeepsTheDevicesPosition() throws Exception {
        server = TestApp.startServer("5");
        // The server's locate flag is turned on, and location permissions and the GPS provider are
        // enabled before login, so the screen asks for a position at sign-in.
        server.setNeedLocate("1");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        clerkLoginOn("1001", "888888");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        // The simulated fix is stored as the strings "31.23" and "121.47".
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.23", PubVariable.Latitude);
        assertEquals("121.47", PubVariable.Longitude);
    }
}
