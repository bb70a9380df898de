package fr.beldelin.wear.watch.frameworkmobile;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Waits for the work that the app hands to its own threads, running the main looper meanwhile.
 */
public final class Await {

    /**
     * Polls every 20 ms for at most 10 s, idling the main looper each round so results posted from
     * worker threads land. An interrupt or a timeout fails the test.
     */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
