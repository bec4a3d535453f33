/*
 * Checks Logger's batching. Entries go to per-topic lists in LogHandler, a topic is uploaded once
 * it holds five, and after a failed upload the entries stay and are tried again every
 * DELAY_MILLIS. A ServerSocket on a free local port is set as the HTTPS proxy, and its daemon
 * thread counts and closes each connection, so every upload fails and shows only as a count. The
 * handler is read by reflection from the handler thread's private sHandler field. That thread's
 * shadowed looper is idled or advanced by hand, so each step happens only when the test allows.
 */
package com.xd.cn.account.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import support.TestSupport;

/**
 * H2: remote log entries queue by topic and upload in groups of five. The log store is https and
 * unreachable: its traffic goes to a local proxy that counts each upload attempt and hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void entriesBatchByTopicAndAFailedUploadKeepsThemForADelayedRetry() throws Exception {
        final AtomicInteger attempts = new AtomicInteger();
        // Port 0 picks any free port; https.proxyPort below reads it back.
        final ServerSocket proxy = new ServerSocket(0);
        Thread acceptor = new Thread(() -> {
            while (!proxy.isClosed()) {
                // Each accepted connection is counted and closed at once by try-with-resources.
                // Any IOException, including the one accept throws when the socket is closed in
                // finally, ends the thread.
                try (Socket socket = proxy.accept()) {
                    attempts.incrementAndGet();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        // JVM-wide proxy properties honoured by HttpURLConnection for HTTPS, pointing uploads at
        // the counting socket.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            Logger topicA = Logger.get("topic-a");
            Logger topicB = Logger.get("topic-b");
            final Field field = LogHandlerThread.class.getDeclaredField("sHandler");
            field.setAccessible(true);
            // sHandler is set on the handler thread, so it is polled until it exists.
            TestSupport.await("the log handler", () -> get(field) != null);
            LogHandler handler = (LogHandler) get(field);
            ShadowLooper looper = shadowOf(Logger.sHandlerThread.getLooper());

            for (int i = 1; i <= 4; i++) {
                topicA.logInfo("login", "entry " + i);
            }
            topicB.logInfo("pay", "entry 1");
            looper.idle();
            // Four entries for topic-a and one for topic-b stay queued; neither has reached five,
            // so the proxy has seen no connection.
            assertEquals(4, handler.messageListMap.get("topic-a").size());
            assertEquals(1, handler.messageListMap.get("topic-b").size());
            assertEquals("nothing uploaded below a group of five", 0, attempts.get());

            // The fifth topic-a entry reaches the group size and starts an upload; the upload
            // fails, so all five stay listed.
            topicA.logInfo("login", "entry 5");
            looper.idle();
            int first = attempts.get();
            assertTrue("a group of five is uploaded", first > 0);
            assertEquals(5, handler.messageListMap.get("topic-a").size());

            // One millisecond short of DELAY_MILLIS nothing new is tried, and the last millisecond
            // sets off the delayed flush.
            looper.idleFor(Duration.ofMillis(LogHandler.DELAY_MILLIS - 1));
            assertEquals(first, attempts.get());
            looper.idleFor(Duration.ofMillis(1));
            int second = attempts.get();
            assertTrue("flushed after the delay", second > first);
            // One more full delay brings yet another attempt, so a failed flush keeps
            // rescheduling, and neither topic loses entries.
            looper.idleFor(Duration.ofMillis(LogHandler.DELAY_MILLIS));
            assertTrue("a failed flush is retried", attempts.get() > second);
            assertEquals(5, handler.messageListMap.get("topic-a").size());
            assertEquals(1, handler.messageListMap.get("topic-b").size());
        } finally {
            proxy.close();
        }
    }

    private static Object get(Field field) {
        try {
            // Reads the field from the static Logger.sHandlerThread; the checked exception becomes
            // an AssertionError so the await lambda can call this.
            return field.get(Logger.sHandlerThread);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
