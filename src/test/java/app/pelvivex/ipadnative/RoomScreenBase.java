/*
 * Provides the shared setup for the room screen tests, which run under Robolectric on an
 * extra-large landscape screen. Before each test it resets the PubVariable session statics, and
 * after each test it stops the venue server. clerkLogin starts the server for a device type;
 * clerkLoginOn then starts MainActivity and waits for the device token. It fetches the page's
 * userLogin and getClerkRights replies from the server and passes them to the web view's "android"
 * JavaScript interface, as the page would. The helpers bind adapter items by hand and click them,
 * read the latest PopupWindow, and read the server's room list and the web view's last script,
 * idling the main looper after each tap so that posted work runs.
 */
package app.pelvivex.ipadnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pelvivex.http.entity.RoomBtnItem;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.SystemInfo;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import venueserver.VenueServer;

/** The room status screen reached from the app's start: device login, then the page's clerk login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public abstract class RoomScreenBase {

    /**
     * Set by clerkLogin or directly by a test. stopServer calls stop on it, so every test must
     * assign it.
     */
    protected VenueServer server;
    protected MainActivity main;

    @Before
    public void clearSession() throws Exception {
        // A fresh login result means the Token wait in clerkLoginOn sees this test's device login,
        // not one left by an earlier test.
        PubVariable.deviceLoginResult = new DeviceLoginResult();
        PubVariable.roomList = new ArrayList<>();
        SystemInfo.setAppPrivacyHasLaunch(true);
        // Clears the remembered tap, so that a click from the previous test cannot count against
        // the half-second rule that click works around.
        TestApp.forgetLastClick();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the device in, plays the web page's clerk login and returns what MainActivity opens. */
    protected Activity clerkLogin(String deviceType, String account, String password) throws Exception {
        server = TestApp.startServer(deviceType);
        return clerkLoginOn(account, password);
    }

    /**
     * Uses the server already running, which lets a test register devices or set flags on it
     * before logging in.
     */
    protected Activity clerkLoginOn(String account, String password) throws Exception {
        main = DeviceLoginTest.start();
        TestApp.waitFor(() -> !PubVariable.deviceLoginResult.Token.isEmpty());
        String user = TestApp.page("userLogin", "{\"Account\":\"" + account + "\",\"Password\":\"" + password + "\"}").toJSONString();
        String rights = TestApp.page("getClerkRights", "{}").toJSONString();
        ((MainActivity.JsInterface) shadowOf(webView()).getJavascriptInterface("android")).userLogin(user, rights);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the login starts no activity, which is what a device type without the
        // room grid gets.
        if (shadowOf(main).peekNextStartedActivity() == null) {
            return null;
        }
        RoomStatusActivity roomStatus = TestApp.follow(main, RoomStatusActivity.class);
        // Device type "14" shows POS buttons and no room list, so the test waits for rooms only
        // with other types.
        TestApp.waitFor(() -> MainActivity.Device_Type.equals("14") || rooms(roomStatus) > 0);
        return roomStatus;
    }

    protected WebView webView() {
        return main.findViewById(R.id.webView);
    }

    protected static int rooms(Activity roomStatus) {
        return ((RecyclerView) roomStatus.findViewById(R.id.roomView)).getAdapter().getItemCount();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static View popup() {
        // Only the most recent popup is returned, so each call reads whichever menu or room popup
        // was opened last.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Binds the chips at these two positions together: only the first is filled with the theme's main colour. */
    protected static void onlyFirstIsChosen(AdapterView<?> chips, int chosen, int other, int chip) {
        // Both views are built fresh with a null convertView, so neither reuses the other's
        // colours.
        View first = chips.getAdapter().getView(chosen, null, chips), second = chips.getAdapter().getView(other, null, chips);
        assertEquals(Utils.parseColor(PubVariable.rootColor.mainColor), fill(first, chip));
        assertEquals(Color.TRANSPARENT, fill(second, chip));
    }

    private static int fill(View row, int chip) {
        // GradientDrawable.getColor returns a ColorStateList, and its default colour is the fill
        // that is compared.
        return ((GradientDrawable) row.findViewById(chip).getBackground()).getColor().getDefaultColor();
    }

    /** The server's record of the room with this name, as the web app reads it. */
    protected static JSONObject bill(String roomName) throws Exception {
        // Flag "1" asks for the whole room list. The first room whose RoomName matches is
        // returned, and an AssertionError follows if none matches.
        for (Object room : TestApp.page("getRoomList", "{\"Flag\":\"1\"}").getJSONArray("data")) {
            if (((JSONObject) room).getString("RoomName").equals(roomName)) {
                return (JSONObject) room;
            }
        }
        throw new AssertionError("no room " + roomName);
    }

    protected String lastPage() {
        // The web view keeps only the last script evaluated, so a later handoff hides an earlier
        // one.
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** The room's web page was handed to the web app, and MainActivity brought to the front. */
    protected void pageOpened(Activity roomStatus, String page) {
        // The handoff is posted, so the test polls until the page name shows in the script. The
        // script must also carry the selected room's MT_ID.
        TestApp.waitFor(() -> lastPage() != null && lastPage().contains("\"page\":\"" + page + "\""));
        assertTrue(lastPage().contains(PubVariable.selectRoom.MT_ID));
        // getNextStartedActivity removes the intent it returns, so each call checks a new start of
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(roomStatus).getNextStartedActivity().getComponent().getClassName());
    }

    /** A clerk's tap: a moment after the last one (the app drops taps within half a second). */
    protected static void click(Activity activity, int id) {
        // Idling 600 ms first puts every click past the 500 ms window that the app ignores.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int field, String digits) {
        // The field is focused and cleared, then each character is pressed on the button whose id
        // is named btn plus that character. A character with no such id yields id 0 and the click
        // fails.
        click(activity, field);
        click(activity, R.id.btnClear);
        for (char c : digits.toCharArray()) {
            click(activity, activity.getResources().getIdentifier("btn" + c, "id", activity.getPackageName()));
        }
    }

    /** Taps the room tile with this name, as the clerk does. */
    protected static void tapRoom(Activity roomStatus, String name) {
        RecyclerView grid = roomStatus.findViewById(R.id.roomView);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Builds and binds every position in turn until a tile's name matches, clicks that tile,
        // and throws an AssertionError when no tile matches.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (((TextView) holder.itemView.findViewById(R.id.txtRoomName)).getText().toString().equals(name)) {
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no room " + name);
    }

    /** Taps the button with this title in the room's popup. */
    protected static void tapButton(String title) {
        GridView buttons = popup().findViewById(R.id.gridViewRoomBtn);
        for (int i = 0; i < buttons.getAdapter().getCount(); i++) {
            // Matches on the title of the button each RoomBtnItem wraps, and clicks the first
            // match.
            if (((RoomBtnItem) buttons.getAdapter().getItem(i)).roomBtn.title.equals(title)) {
                buttons.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }

}
