package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

/** Starts the stand-in SDK server behind the proxy properties and waits on the paused main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static int startServer() {
        int port = SdkServer.start();
        // The http proxy properties route plain-http URL connections of the whole JVM to the
        // server. https traffic reads https.proxyHost, which is not set here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Idles the main looper, giving io threads time, until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause lets io threads finish and post to the main looper before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and stops waiting, which ends in the timeout error.
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
