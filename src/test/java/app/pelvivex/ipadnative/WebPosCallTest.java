/*
 * Drives MainActivity's JavaScript bridge as the venue web page would. Each test passes a JSON
 * request to webCallPos, follows the dialog activity it opens with TestApp.next, acts on that
 * dialog, and hands its result back with TestApp.done. It then checks the last JavaScript the
 * WebView evaluated. Setup registers the device with a local VenueServer as type "13" and waits
 * for a login token and for the device's subscription before any test acts. The PubVariable
 * terminal flags are static and outlive a test, so a test that sets them clears them in a finally
 * block.
 */
package app.pelvivex.ipadnative;

import static app.pelvivex.ipadnative.TestApp.alert;
import static app.pelvivex.ipadnative.TestApp.done;
import static app.pelvivex.ipadnative.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import app.pelvivex.dialog.PayQrCodeActivity;
import app.pelvivex.dialog.ReadCardActivity;
import app.pelvivex.dialog.VipListActivity;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.SystemInfo;

import com.alibaba.fastjson.JSONObject;
import com.dorsaza.upos.sdk.cardslot.CardSlotManager;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.usdk.apiservice.aidl.rfreader.URFReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.net.HttpURLConnection;
import java.net.URL;

import venueserver.VenueServer;

/** The venue web app asks the POS terminal (here a Sunmi one) to read cards and take payments. */
@RunWith(RobolectricTestRunner.class)
public class WebPosCallTest {

    private VenueServer server;
    private MainActivity main;

    @Before
    public void posTerminalLoggedIn() throws Exception {
        // Replaces the static login result left by an earlier test, so the token wait below waits
        // for this test's own login.
        PubVariable.deviceLoginResult = new DeviceLoginResult();
        SystemInfo.setAppPrivacyHasLaunch(true);
        // Utils keeps the last click time across tests while the clock restarts with each one.
        TestApp.forgetLastClick();
        // The SUNMI brand selects the ReadCardOptV2 reader; readsCardsOnTheOtherTerminalsReaders
        // clears bSunMiPos to leave it.
        ShadowBuild.setBrand("SUNMI");
        server = TestApp.startServer("13");
        main = DeviceLoginTest.start();
        TestApp.waitFor(() -> !PubVariable.deviceLoginResult.Token.isEmpty());
        // The token is sent with every TestApp.page call, and the server must hold the device's
        // subscription before the page asks anything of it.
        TestApp.waitFor(() -> server.subscribed("/device/" + PubVariable.deviceMac));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void webCallPos(String json) {
        // Calls the object registered under the name "android" directly, as the page's script
        // would, then idles the main looper so whatever the call posts runs.
        WebView webView = main.findViewById(R.id.webView);
        ((MainActivity.JsInterface) shadowOf(webView).getJavascriptInterface("android")).webCallPos(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String answer() {
        // Only the latest evaluated script is kept, so each check must follow the dialog's result
        // at once.
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastEvaluatedJavascript();
    }

    private static void type(Activity activity, int field, String digits) {
        RoomScreenBase.type(activity, field, digits);
    }

    private void readSerialNo(java.util.function.BooleanSupplier presentCard) {
        webCallPos("{\"type\":\"Type_ReadSerialNo\"}");
        ReadCardActivity read = next(main, ReadCardActivity.class);
        // presentCard is false when no read was waiting, so this proves the dialog had started a
        // read.
        assertTrue(presentCard.getAsBoolean());
        done(main, read);
        // The same UID is expected to yield this same serial on every terminal's reader.
        assertTrue(answer().contains("\"method\":\"readCard\"") && answer().contains("\"serialNo\":\"3569595041\""));
    }

    @Test
    public void readsACardsSerialNumberForThePage() {
        readSerialNo(() -> ReadCardOptV2.presentCard("A1B2C3D4"));
    }

    @Test
    public void readsCardsOnTheOtherTerminalsReaders() {
        PubVariable.bSunMiPos = false;
        try {
            PubVariable.bXGDPos = true;
            MApplication.deviceEngine = APIProxy.getDeviceEngine(main);
            // 没读卡就关掉：寻卡随之停止
            webCallPos("{\"type\":\"Type_ReadSerialNo\"}");
            // Closing before any card stops the search, so presentCard finds nothing waiting and
            // returns false.
            RoomScreenBase.click(next(main, ReadCardActivity.class), R.id.btClose);
            assertFalse(CardReader.presentCard("A1B2C3D4"));
            readSerialNo(() -> CardReader.presentCard("A1B2C3D4"));
            PubVariable.bXGDPos = false;

            PubVariable.bLianDiPos = true;
            PubVariable.bYinLianShangWu = true;
            readSerialNo(() -> CardSlotManager.presentCard("A1B2C3D4"));
            PubVariable.bYinLianShangWu = false;
            PubVariable.bLeShua = true;
            // This reader takes the UID as raw bytes rather than hex text.
            readSerialNo(() -> URFReader.presentCard(new byte[] {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4}));
        } finally {
            // Clears the flags this test set, even when an assertion fails, since later tests
            // share them.
            PubVariable.bXGDPos = PubVariable.bLianDiPos = PubVariable.bYinLianShangWu = PubVariable.bLeShua = false;
        }
    }

    @Test
    public void showsThePaymentQrUntilTheGuestPays() throws Exception {
        JSONObject expiring = TestApp.page("createPayQr", "{\"Amount\":\"98\",\"Note\":\"A01房\"}");
        webCallPos("{\"type\":\"Type_PayQrCode\",\"qr\":\"" + expiring.getString("url") + "\"}");
        PayQrCodeActivity first = next(main, PayQrCodeActivity.class);
        // Expiring the first QR on the server should make the dialog show its refresh button; the
        // dialog is then closed without a result.
        server.expirePayQr(expiring.getString("PayNo"));
        TestApp.waitFor(() -> first.findViewById(R.id.btnRefQrcode).getVisibility() == View.VISIBLE);
        RoomScreenBase.click(first, R.id.btnClose);

        JSONObject qr = TestApp.page("createPayQr", "{\"Amount\":\"128.5\",\"Note\":\"A01房 即付款\"}");
        webCallPos("{\"type\":\"Type_PayQrCode\",\"qr\":\"" + qr.getString("url") + "\"}");
        PayQrCodeActivity pay = next(main, PayQrCodeActivity.class);
        // Opening the QR's URL plays the guest paying; the dialog then finishes by itself, which
        // done waits for.
        assertEquals(200, ((HttpURLConnection) new URL(qr.getString("url")).openConnection()).getResponseCode());
        done(main, pay);
        assertTrue(answer(), answer().contains("payQrCodePaySuccess") && answer().contains("A01房 即付款 已付款 128.5元"));
    }

    @Test
    public void paysFromTheBalanceOfAMemberFoundByPhoneAfterTheSmsCode() {
        webCallPos("{\"type\":\"Type_ReadBalancePay\",\"headDescript\":\"A01房 应付128元\"}");
        ReadCardActivity read = next(main, ReadCardActivity.class);
        type(read, R.id.txtPhone, "13900000002");
        RoomScreenBase.click(read, R.id.btnSearch);

        VipListActivity cards = next(read, VipListActivity.class);
        ListView list = cards.findViewById(R.id.vipListView);
        // This phone number has two member cards; the first is picked.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        RoomScreenBase.click(cards, R.id.btnOk);
        // The card list was started from read, so its result goes back to read, not main.
        done(read, cards);
        assertEquals("短信验证码已发送，请输入验证码支付", alert(read));

        type(read, R.id.txtPassword, "000000");
        RoomScreenBase.click(read, R.id.btnOk);
        // A wrong code is refused and read stays open for another try.
        assertEquals("验证码错误", alert(read));

        // The server records the code it sent, and the message arrives from another thread, hence
        // the wait.
        TestApp.waitFor(() -> server.lastVerifyCode("VCM0002") != null);
        type(read, R.id.txtPassword, server.lastVerifyCode("VCM0002"));
        RoomScreenBase.click(read, R.id.btnOk);
        done(main, read);
        assertTrue(answer().contains("readVipPaySuccess") && answer().contains("\"ID\":\"VCM0002\""));
    }

    @Test
    public void aMemberWithAPasswordPaysAfterTypingIt() {
        webCallPos("{\"type\":\"Type_ReadBalancePay\"}");
        ReadCardActivity read = next(main, ReadCardActivity.class);
        type(read, R.id.txtPhone, "13900000001");
        RoomScreenBase.click(read, R.id.btnSearch);
        assertEquals("请输入会员密码支付", alert(read));
        // A member with a password gets no SMS code, so the send button stays hidden.
        assertEquals(View.INVISIBLE, read.findViewById(R.id.btnSend).getVisibility());

        type(read, R.id.txtPassword, "111111");
        RoomScreenBase.click(read, R.id.btnOk);
        assertEquals("密码错误", alert(read));
        type(read, R.id.txtPassword, "246810");
        RoomScreenBase.click(read, R.id.btnOk);
        done(main, read);
        assertTrue(answer().contains("\"ID\":\"VCM0001\""));
    }

    @Test
    public void aScannedMemberQrNeedsNoCodeButABalance() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        webCallPos("{\"type\":\"Type_ReadBalancePay\"}");
        ReadCardActivity read = next(main, ReadCardActivity.class);

        RoomScreenBase.click(read, R.id.btnScan);
        TestApp.scan(read, "http://127.0.0.1:18090/vipqr?ID=VCM0005");
        // The scanned member is looked up asynchronously; selectVip is static and set once the
        // reply arrives.
        TestApp.waitFor(() -> ReadCardActivity.selectVip.ID.equals("VCM0005"));
        RoomScreenBase.click(read, R.id.btnOk);
        // VCM0005's balance is zero, so the payment is refused and read stays open for a second
        // scan.
        assertEquals("该会员卡余额为0，无法添加支付！", alert(read));

        RoomScreenBase.click(read, R.id.btnScan);
        TestApp.scan(read, "http://127.0.0.1:18090/vipqr?ID=VCM0004");
        TestApp.waitFor(() -> ReadCardActivity.selectVip.ID.equals("VCM0004"));
        RoomScreenBase.click(read, R.id.btnOk);
        done(main, read);
        assertTrue(answer().contains("\"Name\":\"刘洋\""));
    }
}
