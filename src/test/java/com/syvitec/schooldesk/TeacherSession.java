package com.syvitec.schooldesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in school server from stubs/ (started once, unless one already
 * listens), a fresh app process for each test, and signing in through the login screen as a
 * teacher does.
 */
@Config(qualifiers = "w360dp-h760dp") // a phone's screen
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pictures
public abstract class TeacherSession {
    private static Process server;

    @Before
    public void freshAppAndServer() throws Exception {
        MainActivity.is_running = false;
        MsgNotificationService.app_exited = false;
        if (server == null && !serverListens()) {
            server = new ProcessBuilder("java", "stubs/SchoolServer.java", "8765", "stubs/seed.txt", "target/uploads")
                    .redirectErrorStream(true).redirectOutput(new File("target/school-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && !serverListens(); i++) Thread.sleep(100);
        }
    }

    private static boolean serverListens() {
        try (Socket ignored = new Socket("localhost", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, as the phone would, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for the app");
    }

    /** The text of the newest CustomDialog shown, or null. */
    static String lastMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof CustomDialog) {
                return ((TextView) dialogs.get(i).findViewById(R.id.cd_msg_txt)).getText().toString();
            }
        }
        return null;
    }

    static void awaitMessage(String expected) {
        try {
            waitUntil(() -> expected.equals(lastMessage()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, lastMessage());
        }
    }

    /** Runs the steps with each request of the app answered by a gateway in between, with this status and body. */
    static void throughGateway(int status, String body, Runnable steps) throws IOException {
        HttpServer gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        gateway.start();
        ProxySelector usual = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(gateway.getAddress()));
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(usual);
            gateway.stop(0);
        }
    }

    static void clickOk() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        dialogs.get(dialogs.size() - 1).findViewById(R.id.cd_btn_yes).performClick();
    }

    static MainActivity typeAndLogin(String username, String password) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TextView) main.findViewById(R.id.et_username)).setText(username);
        ((TextView) main.findViewById(R.id.et_password)).setText(password);
        main.findViewById(R.id.loginButton).performClick();
        return main;
    }

    /** Signs in and returns the dashboard that MainActivity opens. */
    static SelectOptions signIn(String username, String password) {
        MainActivity main = typeAndLogin(username, password);
        waitUntil(main::isFinishing);
        Intent dashboard = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectOptions.class.getName(), dashboard.getComponent().getClassName());
        return start(SelectOptions.class, dashboard);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks a view of one screen and starts the screen that it opens. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }
}
