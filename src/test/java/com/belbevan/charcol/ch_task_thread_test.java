/*
 * Runs two ch_task_thread instances to the end and checks where their work and their results land.
 * One overrides perform_task to sum an int array; the other keeps the default. Results are posted
 * to a handler on the main looper and only arrive once that looper is idled.
 */
package com.belbevan.charcol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A task runs off the caller's thread and its result reaches the caller's handler on the main
 * looper, under FINISHED_TASK in the message's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ch_task_thread_test {
	@Test public void results_reach_the_handler() throws InterruptedException {
		final List<Integer> results = new ArrayList<Integer>();
		final List<Thread> threads = new ArrayList<Thread>();
		// Records each delivered result and the thread that handled it.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override public void handleMessage(Message msg) {
				results.add(msg.getData().getInt(ch_task_thread.FINISHED_TASK));
				threads.add(Thread.currentThread());
			}
		};
		final List<Thread> workers = new ArrayList<Thread>();
		// The task object is handed to perform_task, so the array {3, 4, 5} sums to 12.
		ch_task_thread sum = new ch_task_thread(handler, new int[] {3, 4, 5}) {
			@Override public int perform_task(Object task) {
				workers.add(Thread.currentThread());
				int total = 0;
				for (int n : (int[]) task)
					total += n;
				return total;
			}
		};
		sum.start();
		// Joining both threads means every message has been posted before any assertions run.
		sum.join();
		ch_task_thread plain = new ch_task_thread(handler, null);
		plain.start();
		plain.join();
		// Nothing has been handled yet, because the main looper has not run.
		assertEquals(0, results.size());
		// Idling the main looper handles the queued messages in the order they were posted.
		shadowOf(Looper.getMainLooper()).idle();
		// The sum's 12 comes first, then the default task's RESULT_OK.
		assertEquals(List.of(12, ch_task_thread.RESULT_OK), results);
		// perform_task ran on the ch_task_thread itself, not on the test's thread.
		assertEquals(List.of(sum), workers);
		assertEquals(List.of(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), threads);
	}
}
