package com.ralvavan.utils.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskWaitTest {

    @Test
    public void mainThreadGetsTheResultWithoutRunningItsLooper() {
        // The PDF page size is read this way from the main thread: the result must not need the
        // main looper, which is blocked while waiting.
        TaskWait<Integer, Integer> task = new TaskWait<Integer, Integer>(20) {
            @Override
            public Integer doInBackground() {
                return getData() + 1;
            }
        };
        assertEquals(Integer.valueOf(21), task.executeOnExecutorWait(new SingleThreadExecutor()));

        TaskWait<Integer, Integer> cancelled = new TaskWait<Integer, Integer>(1) {
            @Override
            public Integer doInBackground() {
                return 1;
            }
        };
        cancelled.cancel();
        assertNull(cancelled.executeOnExecutorWait(new SingleThreadExecutor()));
    }
}
