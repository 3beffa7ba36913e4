package app.pelvivex.ipadnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.pelvivex.dialog.AlertActivity;
import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zxing.activity.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import venueserver.VenueServer;

/** Test helpers: follow the activities the app starts, wait for server replies, print screens. */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the venue server stand-in on the app's server address, with this device registered as {@code type}. */
    public static VenueServer startServer(String type) throws IOException {
        VenueServer server = VenueServer.start(18090, "stubs/venue-data.json");
        server.registerDevice(Mac.getMac(RuntimeEnvironment.getApplication()), type, "");
        return server;
    }

    /** Calls the venue server as the web app does, with the device's session token. */
    public static JSONObject page(String method, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18090/api/" + method).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Token", PubVariable.deviceLoginResult.Token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The clock restarts with each test while Utils keeps the last click: forget it. */
    public static void forgetLastClick() throws ReflectiveOperationException {
        java.lang.reflect.Field lastClickTime = app.pelvivex.utils.Utils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Builds the activity that {@code from} started last, which must be of class {@code cls}. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Builds the activity that {@code from} starts next, once it has started it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, cls);
    }

    /** The message of the alert that {@code from} shows next. */
    public static String alert(Activity from) {
        return ((TextView) next(from, AlertActivity.class).findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Waits for the dialog to finish and hands its result back to its caller, as Android does. */
    public static void done(Activity caller, Activity dialog) {
        waitFor(dialog::isFinishing);
        shadowOf(caller).receiveResult(dialog.getIntent(), Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the finished activities of this test's app, as Android does soon after finish(). */
    private static void destroyFinished() {
        for (ActivityController<?> controller : new ArrayList<>(started)) {
            Activity activity = controller.get();
            if (activity.getApplication() != RuntimeEnvironment.getApplication()) {
                started.remove(controller);
            } else if (activity.isFinishing()) {
                started.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    /** Runs the main looper until the condition holds (server replies come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        destroyFinished();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            destroyFinished();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a code into the scanner that {@code from} opened, confirms it and hands the result back. */
    public static void scan(Activity from, String code) {
        CaptureActivity scanner = follow(from, CaptureActivity.class);
        View screen = scanner.getWindow().getDecorView();
        ((EditText) find(screen, v -> v instanceof EditText)).setText(code);
        find(screen, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("确定")).performClick();
        shadowOf(from).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible view tree with texts, one view a line. */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = "";
        if (view.getId() > 0) {
            try {
                line = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                // a generated id has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (!line.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName()).append(line).append('\n');
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent, out);
            }
        }
    }
}
