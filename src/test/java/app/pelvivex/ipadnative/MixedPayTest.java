/*
 * Robolectric tests of the mixed payment screen, which settles a room's bill by combining several
 * pay ways. Each test saves a trade for room B01 through the page's mixedSave call and opens
 * MixedPayActivity, either from the room popup or through the web page's bridge. It then drives
 * the child dialogs (add payment, adjust amount, voucher source and choice, scan pay, card
 * reading) and checks the remaining amount after each step. The helpers read shared static state
 * in PubVariable and ReadCardActivity, so they only work after the login and room tap that fill
 * it.
 */
package app.pelvivex.ipadnative;

import static app.pelvivex.ipadnative.TestApp.alert;
import static app.pelvivex.ipadnative.TestApp.done;
import static app.pelvivex.ipadnative.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import app.pelvivex.dialog.MixedAddActivity;
import app.pelvivex.dialog.ModifyAdjustActivity;
import app.pelvivex.dialog.ReadCardActivity;
import app.pelvivex.dialog.ScanPayActivity;
import app.pelvivex.dialog.SelectTuanGouItemActivity;
import app.pelvivex.dialog.TuanGouPayActivity;
import app.pelvivex.http.entity.Room;
import app.pelvivex.http.entity.RoomBtn;
import app.pelvivex.utils.PubVariable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

public class MixedPayTest extends RoomScreenBase {

    private static void remains(Activity pay, String amount) {
        // The leading space keeps a shorter amount from matching the tail of a longer one: for a
        // label ending in "130", " 30" does not match, while a plain "30" suffix would.
        TestApp.waitFor(() -> text(pay, R.id.txtRemain).endsWith(" " + amount));
    }

    /** Picks the pay way with this name in MixedAddActivity. */
    private static void payWith(MixedAddActivity add, String name) {
        GridView ways = add.findViewById(R.id.gridViewPayWay);
        // The pay ways arrive asynchronously, so the adapter is polled until it has items before
        // the titles are searched in order.
        TestApp.waitFor(() -> ways.getAdapter() != null && ways.getAdapter().getCount() > 0);
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            if (((RoomBtn) ways.getAdapter().getItem(i)).title.equals(name)) {
                // Runs 600 ms of queued main-looper work before the item click, and drains the
                // looper after it, so the dialog's reaction is complete when this returns.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
                ways.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no pay way has exactly this title.
        throw new AssertionError("no pay way " + name);
    }

    /**
     * Presses clear, then finds each character's button by the resource name "btn" plus that
     * character, so only characters with such an id can be typed.
     */
    private static void typeAmount(Activity dialog, String digits) {
        click(dialog, R.id.btnClear);
        for (char c : digits.toCharArray()) {
            click(dialog, dialog.getResources().getIdentifier("btn" + c, "id", dialog.getPackageName()));
        }
    }

    /** The page saved a trade of this amount for B01: 即付款 on the room grid opens its payment. */
    private MixedPayActivity payNowOnB01(String amount) throws Exception {
        // The room tap fills PubVariable.selectRoom, whose MT_ID and MT_RowVer the mixedSave call
        // below needs, so the login and tap must come first.
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        tapRoom(roomStatus, "B01");
        TestApp.page("mixedSave", "{\"Flag\":\"1\",\"MT_ID\":\"" + PubVariable.selectRoom.MT_ID + "\",\"RowVer\":\""
                + PubVariable.selectRoom.MT_RowVer + "\",\"data\":[{\"JinE\":\"" + amount + "\"}]}");
        tapButton("即付款");
        return next(roomStatus, MixedPayActivity.class);
    }

    /** Adds a cash payment of the unpaid rest and confirms the payment. */
    private static void payTheRestInCash(MixedPayActivity pay, String amount) {
        // The amount must equal the current remainder, because the remainder is asserted to be 0
        // before confirming and the confirm is expected to succeed.
        click(pay, R.id.btnAdd);
        MixedAddActivity rest = next(pay, MixedAddActivity.class);
        typeAmount(rest, amount);
        payWith(rest, "现金");
        done(pay, rest);
        remains(pay, "0");
        click(pay, R.id.btnConfirm);
        assertEquals("支付成功", alert(pay));
    }

    @Test
    public void aBillIsPaidInSeveralWaysChangedUndoneAndConfirmed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MixedPayActivity pay = payNowOnB01("200");
        // Worked trace of this test: 200 due, cash 60 leaves 140, raised to 70 leaves 130, an 80
        // voucher leaves 50, undoing it restores 130, and cash 130 leaves 0.
        remains(pay, "200");

        // 现金 60，改成 70
        click(pay, R.id.btnAdd);
        MixedAddActivity add = next(pay, MixedAddActivity.class);
        typeAmount(add, "60");
        payWith(add, "现金");
        done(pay, add);
        remains(pay, "140");
        ListView rows = pay.findViewById(R.id.listPayInfo);
        // Tapping the money area of the first payment row opens the adjust dialog for that
        // payment.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.layoutMoney).performClick();
        ModifyAdjustActivity adjust = next(pay, ModifyAdjustActivity.class);
        typeAmount(adjust, "70");
        click(adjust, R.id.btnOk);
        done(pay, adjust);
        remains(pay, "130");
        // 六位整数带角分的调整金额原样带回
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.layoutMoney).performClick();
        ModifyAdjustActivity large = next(pay, ModifyAdjustActivity.class);
        typeAmount(large, "999999");
        click(large, R.id.txtDecimal);
        typeAmount(large, "99");
        click(large, R.id.btnOk);
        assertEquals(999999.99, ((Number) shadowOf(large).getResultIntent().getExtras().get("money")).doubleValue(), 0.001);

        // 美团券：两张可选，选 80 元那张，再撤销
        click(pay, R.id.btnTuanGou);
        TuanGouPayActivity source = next(pay, TuanGouPayActivity.class);
        GridView sources = source.findViewById(R.id.gridViewService);
        TestApp.waitFor(() -> sources.getAdapter() != null && sources.getAdapter().getCount() == 3);
        // Picks the first of the three voucher sources.
        sources.getAdapter().getView(0, null, sources).performClick();
        done(pay, source);
        MixedAddActivity scanAdd = next(pay, MixedAddActivity.class);
        payWith(scanAdd, "美团");
        // Waits until the add dialog has started its scanner before the scan result is delivered
        // to it.
        TestApp.waitFor(() -> shadowOf(scanAdd).peekNextStartedActivity() != null);
        TestApp.scan(scanAdd, "MT10002");
        SelectTuanGouItemActivity vouchers = next(scanAdd, SelectTuanGouItemActivity.class);
        GridView items = vouchers.findViewById(R.id.gridView);
        // 本区域不能用的券（有提示）点了不选，即使它的行是复用能选的那行
        items.getAdapter().getView(2, items.getAdapter().getView(0, null, items), items).findViewById(R.id.txtName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog staying open shows that the tap on the unusable voucher chose nothing.
        assertFalse(vouchers.isFinishing());
        items.getAdapter().getView(1, null, items).findViewById(R.id.txtName).performClick();
        done(scanAdd, vouchers);
        done(pay, scanAdd);
        // 130 minus the 80 voucher.
        remains(pay, "50");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // Undo on row 1, the voucher payment, puts its 80 back on the remainder.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.txtUndo).performClick();
        remains(pay, "130");

        click(pay, R.id.btnConfirm);
        // Confirming while money is still unpaid only warns, and the screen stays open.
        assertEquals("还有130未支付", alert(pay));

        payTheRestInCash(pay, "130");
        assertTrue(pay.isFinishing());
        assertNotEquals("", PubVariable.mixedConfirmResult.SettleID);
    }

    @Test
    public void theGuestPaysTheRestByScanningTheRoomsQr() throws Exception {
        MixedPayActivity pay = payNowOnB01("88");
        remains(pay, "88");

        click(pay, R.id.btnScanPay);
        ScanPayActivity scanPay = next(pay, ScanPayActivity.class);
        // Fetching the room's QR URL from the test server returns 200; after that the screen shows
        // nothing left to pay.
        assertEquals(200, ((HttpURLConnection) new URL(PubVariable.selectRoom.qr).openConnection()).getResponseCode());
        done(pay, scanPay);
        remains(pay, "0");
        click(pay, R.id.btnConfirm);
        assertEquals("支付成功", alert(pay));
    }

    @Test
    public void aMemberCardPaymentReadsTheCardFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MixedPayActivity pay = payNowOnB01("200");

        click(pay, R.id.btnAdd);
        MixedAddActivity add = next(pay, MixedAddActivity.class);
        typeAmount(add, "120");
        payWith(add, "会员卡");
        done(pay, add);
        // Choosing the member card pay way opens card reading once the add dialog closes.
        ReadCardActivity read = next(pay, ReadCardActivity.class);
        click(read, R.id.btnScan);
        TestApp.scan(read, "http://127.0.0.1:18090/vipqr?ID=VCM0004");
        // The scanned code is looked up asynchronously; the test waits until the static selected
        // member has the scanned ID.
        TestApp.waitFor(() -> ReadCardActivity.selectVip.ID.equals("VCM0004"));
        click(read, R.id.btnOk);
        done(pay, read);
        // 200 minus the 120 card payment.
        remains(pay, "80");
    }

    @Test
    public void thePageHandsItsTradeToThePaymentScreen() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        tapRoom(roomStatus, "B01");
        tapButton("即付款");
        pageOpened(roomStatus, "/immediatelypay");
        // The mixedSave reply carries the TradeNo that the page later passes to the app.
        String tradeNo = TestApp.page("mixedSave", "{\"Flag\":\"1\",\"MT_ID\":\"" + PubVariable.selectRoom.MT_ID + "\",\"RowVer\":\""
                + PubVariable.selectRoom.MT_RowVer + "\",\"data\":[{\"FoodName\":\"啤酒\",\"ShuLiang\":\"4\",\"JinE\":\"100\"}]}").getString("TradeNo");
        MainActivity.JsInterface page = (MainActivity.JsInterface) shadowOf(webView()).getJavascriptInterface("android");
        // Simulates the web page calling the app's JavaScript bridge to open the mixed payment for
        // that trade.
        page.webCallPos("{\"type\":\"Type_MixedPay\",\"page\":\"Page_ImmediatelyPay\",\"TradeNo\":\"" + tradeNo + "\"}");
        MixedPayActivity pay = next(main, MixedPayActivity.class);
        remains(pay, "100");
        ListView folio = pay.findViewById(R.id.listFolio);
        // The folio row combines food name, quantity and amount from the saved trade.
        assertEquals("啤酒 x4  100", folio.getAdapter().getItem(0));

        payTheRestInCash(pay, "100");
        assertEquals("28", bill("B01").getString("WeiJieJinE"));

        // 未选房台，交易号不存在
        PubVariable.selectRoom = new Room();
        page.webCallPos("{\"type\":\"Type_MixedPay\",\"page\":\"Page_ImmediatelyPay\",\"TradeNo\":\"" + tradeNo + "\"}");
        assertEquals("交易不存在", alert(main));
    }
}
