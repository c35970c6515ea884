package com.sy.perfermence.utils;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

/** Test helper: waits for what an executor has queued, and what that queued in turn. */
public class Drain {
    public static void drain(TaskExecutor executor) throws Exception {
        // Each round waits for a marker queued behind current work; three rounds also catch tasks
        // queued by those tasks, two levels deep.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            executor.execute(latch::countDown);
            // The 20 s cap fails the test instead of letting it hang.
            assertTrue(latch.await(20, SECONDS));
        }
    }
}
