package app.pelvivex.ipadnative;

import static app.pelvivex.ipadnative.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelvivex.dialog.AlertActivity;
import app.pelvivex.dialog.ScanRegDeviceActivity;
import app.pelvivex.dialog.SelectDeviceTypeActivity;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.udp.UdpMessage;
import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.SystemInfo;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import venueserver.VenueServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    private VenueServer server;

    @Before
    public void startUnregistered() throws Exception {
        // Static login state is cleared so each test starts without a token.
        PubVariable.deviceLoginResult = new DeviceLoginResult();
        SystemInfo.setAppPrivacyHasLaunch(true);
        TestApp.forgetLastClick();
        server = VenueServer.start(18090, "stubs/venue-data.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void loginAfter(MainActivity main, Activity dialog) {
        TestApp.waitFor(dialog::isFinishing);
        // The result is cleared before the dialog's result is delivered, so the wait below ends
        // only on the login that result triggers.
        PubVariable.deviceLoginResult = new DeviceLoginResult();
        // The dialog's own intent serves as both the request and the data returned with RESULT_OK.
        shadowOf(main).receiveResult(dialog.getIntent(), Activity.RESULT_OK, dialog.getIntent());
        TestApp.waitFor(() -> !PubVariable.deviceLoginResult.Token.isEmpty());
    }

    @Test
    public void unregisteredDeviceRegistersByTheQrItShows() throws Exception {
        MainActivity main = DeviceLoginTest.start();
        ScanRegDeviceActivity scan = next(main, ScanRegDeviceActivity.class);
        ImageView qr = scan.findViewById(R.id.qrCodeImageView);
        TestApp.waitFor(() -> qr.getDrawable() != null);

        // 管理员扫码打开注册页
        HttpURLConnection page = (HttpURLConnection) new URL(decode(((BitmapDrawable) qr.getDrawable()).getBitmap())).openConnection();
        assertEquals(200, page.getResponseCode());
        loginAfter(main, scan);
        assertEquals("5", MainActivity.Device_Type);

        // 已注册：同场所设备的广播不再注册、签到
        PubVariable.deviceLoginResult = new DeviceLoginResult();
        broadcast(0, "CS0001", "星光KTV(示例店)", 1);
        // The wait also ends at a two-second deadline, after which the token must still be empty.
        long until = System.currentTimeMillis() + 2000;
        TestApp.waitFor(() -> !PubVariable.deviceLoginResult.Token.isEmpty() || System.currentTimeMillis() > until);
        assertTrue(PubVariable.deviceLoginResult.Token.isEmpty());
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Pixels are read as ARGB ints, the form RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // 整幅图就是二维码：按 PURE_BARCODE 读，否则个别内容的定位会出错
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static void broadcast(int type, String csid, String csname, long time) throws Exception {
        // fastjson writes these fields into the JSON text of the datagram.
        UdpMessage message = new UdpMessage();
        message.type = type;
        message.csid = csid;
        message.csname = csname;
        message.time = time;
        send(JSON.toJSONString(message));
    }

    private static void send(String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // try-with-resources closes the socket after one UTF-8 datagram is sent to port 8993 on
        // the loopback address.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 8993));
        }
    }

    @Test
    public void unregisteredDeviceJoinsTheVenueBroadcastOnTheLanThenChoosesItsType() throws Exception {
        MainActivity main = DeviceLoginTest.start();
        ScanRegDeviceActivity scan = next(main, ScanRegDeviceActivity.class);
        // 局域网里别的不是 JSON 的包不影响之后的注册广播
        send("null");
        send("不是JSON");
        // The venue broadcast registers the device but leaves its type empty until one is chosen.
        broadcast(0, "CS0001", "星光KTV(示例店)", 1);
        loginAfter(main, scan);
        assertEquals("", MainActivity.Device_Type);

        SelectDeviceTypeActivity select = next(main, SelectDeviceTypeActivity.class);
        assertEquals("星光KTV(示例店)", ((TextView) select.findViewById(R.id.txtChangSuoName)).getText().toString());
        // Clicking btnDianDan sets the type, which the following login reports as "5".
        select.findViewById(R.id.btnDianDan).performClick();
        loginAfter(main, select);
        assertEquals("5", MainActivity.Device_Type);
    }

    @Test
    public void anEarlierLoginOfAnotherVenueIsReported() throws Exception {
        // The device is registered up front with type "5", so start() logs in with no dialog.
        server.registerDevice(Mac.getMac(RuntimeEnvironment.getApplication()), "5", "");
        MainActivity main = DeviceLoginTest.start();
        TestApp.waitFor(() -> !PubVariable.deviceLoginResult.Token.isEmpty());

        // Both type 1 broadcasts are stamped 1000 before the recorded login time. The first
        // carries this device's own venue ID and the second another venue, and the alert that
        // follows must name the second.
        broadcast(1, PubVariable.deviceLoginResult.Current.ID, "星光KTV(示例店)", PubVariable.deviceLoginTime - 1000);
        broadcast(1, "CS0002", "月光KTV", PubVariable.deviceLoginTime - 1000);
        AlertActivity alert = next(main, AlertActivity.class);
        assertTrue(((TextView) alert.findViewById(R.id.txtMessage)).getText().toString().contains("月光KTV"));
    }
}
