/*
 * Drives the actions in the room popup end to end against a local venue server. Each test logs a
 * clerk in with clerkLogin, taps a tile with tapRoom and a popup button by title with tapButton.
 * It then checks the alert, the server's room record read through bill, or the page or activity
 * that opened next. Dialogs that are started for a result are played by hand: the dialog's button
 * is clicked, then its result intent is passed back to the room status activity with
 * receiveResult. The tests share state through PubVariable statics: a tap on a tile sets
 * selectRoom, and later page calls and assertions read its MT_ID and MT_RowVer.
 */
package app.pelvivex.ipadnative;

import static app.pelvivex.ipadnative.TestApp.alert;
import static app.pelvivex.ipadnative.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pelvivex.dialog.CallServiceActivity;
import app.pelvivex.dialog.ConfirmActivity;
import app.pelvivex.dialog.ServiceCountActivity;
import app.pelvivex.utils.PubVariable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RoomActionsTest extends RoomScreenBase {

    /** Confirms the dialog and hands its result back, as Android does. */
    private static void confirm(Activity from) {
        ConfirmActivity confirm = next(from, ConfirmActivity.class);
        click(confirm, R.id.btnOk);
        // Passes the dialog's own result intent, which is set by the OK click, back to the screen
        // that started it. Without this call, the screen's result handling never runs and the
        // confirmed action is not carried out.
        shadowOf(from).receiveResult(confirm.getIntent(), Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
    }

    @Test
    public void aFreeRoomShowsTodaysRecordsOrSaysThereAreNone() throws Exception {
        // Device type "5" is one of the types that get the room grid; the type "6" test in
        // RoomStatusTest gets no grid.
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        // 维修中的房台不弹框，之后点的空台照样显示今日记录
        tapRoom(roomStatus, "B05");
        tapRoom(roomStatus, "A01");
        // The records load asynchronously, so the test waits until selectRoom holds the first of
        // today's records before it reads the list.
        TestApp.waitFor(() -> PubVariable.selectRoom.MT_ID.equals("MT2406150008"));
        ListView records = popup().findViewById(R.id.hisView);
        assertEquals(View.VISIBLE, popup().findViewById(R.id.hisLayout).getVisibility());
        // A01 has two records today. Clicking position 1 switches selectRoom from MT2406150008 to
        // the second record.
        assertEquals(2, records.getAdapter().getCount());
        records.performItemClick(null, 1, 1);
        assertEquals("MT2406150009", PubVariable.selectRoom.MT_ID);

        popup().findViewById(R.id.imgRoomBtnClose).performClick();
        tapRoom(roomStatus, "V03");
        // V03 has no record today, so the screen raises an alert naming the room instead of
        // showing the list.
        assertEquals("未找到房台：V03 今日的开台记录!", alert(roomStatus));
    }

    @Test
    public void aBookedRoomOpensAfterTheBookingPrompt() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        tapRoom(roomStatus, "A03");
        tapButton("开台");
        // Opening a booked room first raises a prompt whose title names the booker. The result is
        // delivered by hand, as in confirm.
        ConfirmActivity prompt = next(roomStatus, ConfirmActivity.class);
        assertTrue(text(prompt, R.id.txtTitle).contains("李娜"));
        click(prompt, R.id.btnOk);
        shadowOf(roomStatus).receiveResult(prompt.getIntent(), Activity.RESULT_OK, shadowOf(prompt).getResultIntent());
        assertEquals("开台成功！", alert(roomStatus));
        // "5" is the same state that RoomStatusTest sets with setRoomState to raise the in-use
        // count by one.
        assertEquals("5", bill("A03").getString("State"));
    }

    @Test
    public void roomsAreClearedAndAskedToSettle() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        tapRoom(roomStatus, "A05");
        tapButton("清台");
        confirm(roomStatus);
        assertEquals("已置为可用房！", alert(roomStatus));
        // After the room is cleared, its server state is "0". After a settlement request, it is
        // "6".
        assertEquals("0", bill("A05").getString("State"));

        tapRoom(roomStatus, "V01");
        tapButton("申请结账");
        confirm(roomStatus);
        assertEquals("已申请结账！", alert(roomStatus));
        assertEquals("6", bill("V01").getString("State"));

        // 别的设备已先申请结账：按旧版本号的操作被拒绝
        tapRoom(roomStatus, "B01");
        // Plays the page's own requireSettle with the MT_ID and RowVer that the B01 tap just
        // stored. The server's row version moves on, while the app still sends the old RowVer.
        TestApp.page("requireSettle", "{\"MT_ID\":\"" + PubVariable.selectRoom.MT_ID + "\",\"RowVer\":\"" + PubVariable.selectRoom.MT_RowVer + "\"}");
        tapButton("申请结账");
        confirm(roomStatus);
        assertEquals("房台状态已变化，请刷新后重试", alert(roomStatus));
    }

    @Test
    public void theBillAndTheRoomsWebPagesOpenWithTheRoom() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        tapRoom(roomStatus, "B01");
        tapButton("消费明细");
        // pageOpened checks that the web view was told to open this page for the selected room's
        // MT_ID, and that MainActivity was started again.
        pageOpened(roomStatus, "/foliomanager");

        tapRoom(roomStatus, "B01");
        tapButton("存酒");
        pageOpened(roomStatus, "/storewine");

        tapRoom(roomStatus, "A02");
        tapButton("消费明细");
        // Account 1001 lacks the right for A02's bill, so the app shows an alert and opens no
        // page.
        assertEquals("无权查看该房台消费明细", alert(roomStatus));
    }

    @Test
    public void aClerkWithTheStandbyRightAddsAStandbyRoomOnItsPage() throws Exception {
        // Account 3001 gets 12 items where 1001 gets 11. The extra item at position 11 is the tile
        // that carries the add-standby label.
        Activity roomStatus = clerkLogin("5", "3001", "666666");
        RecyclerView grid = roomStatus.findViewById(R.id.roomView);
        TestApp.waitFor(() -> rooms(roomStatus) == 12);
        // The holder is created and bound directly, as tapRoom does, so the click does not depend
        // on the grid's laid-out children.
        RecyclerView.ViewHolder tile = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(11));
        grid.getAdapter().bindViewHolder(tile, 11);
        assertEquals(View.VISIBLE, tile.itemView.findViewById(R.id.txtAddZhiTai).getVisibility());
        tile.itemView.performClick();
        // Runs the work the click posted before the page handoff is checked.
        shadowOf(Looper.getMainLooper()).idle();
        pageOpened(roomStatus, "/addzhitai");
    }

    @Test
    public void payNowOpensThePaymentWhereATradeIsPendingElseItsPage() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        tapRoom(roomStatus, "B01");
        tapButton("即付款");
        // While B01 has no pending trade, 即付款 only hands the room to the web page.
        pageOpened(roomStatus, "/immediatelypay");

        // 网页上录入了付款：再点即付款进入混合支付
        String mtId = PubVariable.selectRoom.MT_ID;
        // Saves one payment of 100 with Flag "1" through the page, using the room's current
        // RowVer. The next 即付款 then finds the pending trade and opens MixedPayActivity, which
        // fills TradeNo.
        TestApp.page("mixedSave", "{\"Flag\":\"1\",\"MT_ID\":\"" + mtId + "\",\"RowVer\":\"" + PubVariable.selectRoom.MT_RowVer + "\",\"data\":[{\"JinE\":\"100\"}]}");
        tapRoom(roomStatus, "B01");
        tapButton("即付款");
        next(roomStatus, MixedPayActivity.class);
        assertNotEquals("", PubVariable.getMixedInfoResult.TradeNo);
    }

    @Test
    public void aServiceCallReachesTheVenuesDevices() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        tapRoom(roomStatus, "B01");
        tapButton("呼叫服务");
        CallServiceActivity services = next(roomStatus, CallServiceActivity.class);
        ListView list = services.findViewById(R.id.listView);
        // The service list loads asynchronously. The test waits for all four entries before it
        // clicks the first one.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, 0, 0);
        shadowOf(roomStatus).receiveResult(services.getIntent(), Activity.RESULT_OK, shadowOf(services).getResultIntent());

        ServiceCountActivity count = next(roomStatus, ServiceCountActivity.class);
        assertEquals("加冰块", text(count, R.id.txtTitle));
        // btn2 sets the count to 2, which appears as "x2" in the message the screen shows later.
        click(count, R.id.btn2);
        click(count, R.id.btnOk);
        shadowOf(roomStatus).receiveResult(count.getIntent(), Activity.RESULT_OK, shadowOf(count).getResultIntent());
        // Waits until the server reports the path /device/service/CS0001 as subscribed, before it
        // checks the alert.
        TestApp.waitFor(() -> server.subscribed("/device/service/CS0001"));
        assertEquals("服务请求已发送,请稍等!", alert(roomStatus));

        TestApp.waitFor(() -> roomStatus.findViewById(R.id.layoutServiceMessage).getVisibility() == View.VISIBLE);
        // The banner combines the room name, the service title and the count.
        assertEquals("B01 呼叫: 加冰块 x2", text(roomStatus, R.id.txtServiceMessage));
        click(roomStatus, R.id.layoutServiceMessage);
        // Tapping the banner hides it again.
        assertEquals(View.GONE, roomStatus.findViewById(R.id.layoutServiceMessage).getVisibility());
    }

    @Test
    public void posRoomModeScansTheRoomThenTakesPaymentAndLeave() throws Exception {
        // Camera permission is granted up front so that the POS scan button can go on to start its
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity roomStatus = clerkLogin("14", "1001", "888888");
        GridView buttons = roomStatus.findViewById(R.id.gridViewRoomPosBtn);
        // Device type "14" shows a grid of five POS buttons in place of the room list. Position 3
        // is the one that leads to scanning.
        assertEquals(5, buttons.getAdapter().getCount());
        buttons.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        // Waits until the button has started an activity before the scan result is fed in.
        TestApp.waitFor(() -> shadowOf(roomStatus).peekNextStartedActivity() != null);
        // The scanned link carries R_ID=R105. The app selects that room and goes straight to mixed
        // payment with Flag "3".
        TestApp.scan(roomStatus, "http://127.0.0.1:18090/roomqr?R_ID=R105");

        next(roomStatus, MixedPayActivity.class);
        assertEquals("R105", PubVariable.selectRoom.R_ID);
        assertEquals("3", PubVariable.getMixedInfoParam.Flag);
        assertNotEquals("", PubVariable.getMixedInfoResult.TradeNo);
    }

    @Test
    public void theFoodMenuShowsTheVenuesPictures() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        // The menu list loads asynchronously. Both menus must be present before the button is
        // clicked.
        TestApp.waitFor(() -> PubVariable.foodMenuList.size() == 2);
        click(roomStatus, R.id.btnFoodMenu);
        FoodMenuActivity menu = next(roomStatus, FoodMenuActivity.class);
        ViewGroup menus = menu.findViewById(R.id.layoutMenus);
        assertEquals(2, menus.getChildCount());
        assertEquals("酒水单", ((TextView) menus.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        ImageView picture = menus.getChildAt(1).findViewById(R.id.imgMenu);
        // The picture is fetched in the background. The test waits until a bitmap 240 pixels wide
        // has been decoded from the venue's image.
        TestApp.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 240);
    }
}
