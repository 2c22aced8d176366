package com.ralvavan.utils.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void workRunsOnTheExecutorThreadAndResultOnTheMainThread() throws Exception {
        final SingleThreadExecutor executor = new SingleThreadExecutor();
        final CountDownLatch worked = new CountDownLatch(1);
        final String[] workerName = new String[1];
        final Object[] delivered = new Object[2];

        new Task<Integer, Integer>(20) {
            @Override
            public Integer doInBackground() {
                workerName[0] = Thread.currentThread().getName();
                worked.countDown();
                return _data + 1;
            }

            @Override
            public void postExecute(Integer result) {
                delivered[0] = result;
                delivered[1] = Thread.currentThread();
            }
        }.executeOnExecutor(executor);

        assertTrue(worked.await(5, TimeUnit.SECONDS));
        // the reader's text helper tells its own worker thread by this name
        assertEquals(executor.getExecutorName(), workerName[0]);
        // the result waits for the main looper
        for (int i = 0; i < 100 && delivered[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(21, delivered[0]);
        assertSame(Looper.getMainLooper().getThread(), delivered[1]);
        executor.terminate();
    }
}
