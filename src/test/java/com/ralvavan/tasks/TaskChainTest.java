package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TaskChainTest {

	private final List<Integer> _progress = new ArrayList<Integer>();
	private Object _completeSender;
	private String _result;
	private Exception _exception;

	// listeners are held weakly by the tasks, so the test keeps them in fields
	private final GenericEvent<GlobalProgress> _progressListener = new GenericEvent<GlobalProgress>() {
		@Override
		public void performed(Object sender, EventArgs<GlobalProgress> args) {
			Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
			GlobalProgress p = args.getValue1();
			SimpleProgress sp = (SimpleProgress) p.getProgress();
			// the formula of TasksManagerPresenter
			_progress.add((int) (sp.getProgress() * task.getProgressWeight() / p.size() + p.getGlobalProgress() * (100 / p.size()) + 0.5));
		}
	};
	private final SimpleEvent _allCompleteListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {
			_completeSender = sender;
		}
	};
	private final GenericEvent<String> _completeListener = new GenericEvent<String>() {
		@Override
		public void performed(Object sender, EventArgs<String> args) {
			_result = args.getValue1();
		}
	};
	private final GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
		@Override
		public void performed(Object sender, EventArgs<Exception> args) {
			_exception = args.getValue1();
		}
	};

	static class Step extends Task<String, SimpleProgress, String> {
		final String _name;
		final List<String> _log;

		Step(String name, List<String> log) {
			_name = name;
			_log = log;
		}

		@Override
		protected String process(String param) throws Exception {
			_log.add(_name);
			publishProgress(new SimpleProgress("", "", 50));
			publishProgress(new SimpleProgress("", "", 100));
			return param == null ? _name : param + "-" + _name;
		}
	}

	/**
	 * Runs the main looper, where the listeners are called, until done holds.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (!done.call() && System.currentTimeMillis() < end);
	}

	@Test
	public void chainPassesResultsAndReachesFullProgress() throws Exception {
		List<String> log = Collections.synchronizedList(new ArrayList<String>());
		Step first = new Step("a", log);
		Step second = new Step("b", log);
		first.linkedTo(second, true);
		first.addWeakGlobalProgressListener(_progressListener);
		first.addWeakAllTasksCompleteListener(_allCompleteListener);
		second.addWeakCompleteListener(_completeListener);

		TasksManager manager = new TasksManager();
		manager.postSerial(first);
		await(() -> _completeSender != null);

		assertEquals("a-b", _result);
		assertSame(second, _completeSender);
		assertSame(first, second.head());
		assertEquals(2, second.getPosition());
		assertEquals(2, first.getGlobalProgress().size());
		assertEquals(Integer.valueOf(25), _progress.get(0));
		assertEquals(Integer.valueOf(100), _progress.get(_progress.size() - 1));
	}

	@Test
	public void failingTaskStopsTheChainAndReachesTheExceptionListener() throws Exception {
		List<String> log = Collections.synchronizedList(new ArrayList<String>());
		Task<String, SimpleProgress, String> failing = new Task<String, SimpleProgress, String>() {
			@Override
			protected String process(String param) throws Exception {
				throw new IllegalStateException("broken");
			}
		};
		Step next = new Step("next", log);
		failing.linkedTo(next);
		// the head's listener hears the exceptions of the whole chain
		failing.addWeakExceptionListener(_exceptionListener);
		failing.addWeakAllTasksCompleteListener(_allCompleteListener);

		TasksManager manager = new TasksManager();
		manager.postSerial(failing);
		await(() -> _exception != null);

		assertEquals("broken", _exception.getMessage());
		assertTrue(log.isEmpty());
		assertEquals(null, _completeSender);
	}

	@Test
	public void playBackHeadRunsItsTaskAndBoundTaskFirst() throws Exception {
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		Step builder = new Step("builder", log);
		Step d1 = new Step("d1", log), u1 = new Step("u1", log);
		Step d2 = new Step("d2", log), u2 = new Step("u2", log);
		Step marker = new Step("marker", log);
		d1.linkedTo(u1, true);
		d2.linkedTo(u2, true);
		builder.linkedTo(d1);
		u1.linkedTo(d2);
		u2.linkedTo(marker);
		builder.setPlayBackHead(d2);

		TasksManager manager = new TasksManager();
		manager.postSerial(builder);
		await(() -> manager.getTasks().isEmpty());

		assertEquals("[builder, d2, u2, d1, u1, marker]", log.toString());
	}
}
