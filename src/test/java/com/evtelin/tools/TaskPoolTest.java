/*
 * Checks that stopping a two-worker TaskPool while one worker runs a task neither calls the task's
 * onFinish early nor calls it twice. The task blocks on the release latch and loops through the
 * interrupts that stop sends. onFinish records whether it ran while the latch was still closed.
 */
package com.evtelin.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

/** Stopping a pool whose other worker is still running a task. */
class TaskPoolTest {
    @Test
    void stopLeavesARunningTaskToItsWorker() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger finishes = new AtomicInteger();
        boolean[] finishedWhileRunning = new boolean[1];
        // Two workers, so that one is idle when stop is called.
        TaskPool pool = new TaskPool("test", 2);
        pool.submit(new Task("slow") {
            public void run() {
                started.countDown();
                // An interrupt wakes await without opening the latch, so the loop waits again
                // until release is counted down.
                while (release.getCount() > 0) {
                    try {
                        release.await();
                    } catch (InterruptedException ex) {
                        // the stop's interrupt: this pass still ends its work
                    }
                }
            }

            public void onFinish() {
                // |= keeps a true seen on any call, so a later call cannot clear it.
                finishedWhileRunning[0] |= release.getCount() > 0;
                finishes.incrementAndGet();
            }
        });
        // Waits until the task has begun, so stop meets a running task.
        started.await();
        // stop runs on its own thread so that the test can release the task while stop is in
        // progress.
        Thread stopper = new Thread(pool::stop);
        stopper.start();
        Thread.sleep(300); // the idle worker stops and drains meanwhile
        release.countDown();
        stopper.join(5000);
        assertFalse(finishedWhileRunning[0]);
        assertEquals(1, finishes.get());
    }
}
