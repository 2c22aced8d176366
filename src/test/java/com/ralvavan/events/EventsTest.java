package com.ralvavan.events;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	interface OnRequest {
		void onRequest(String what);
	}

	interface OnOther {
		void onOther();
	}

	private final List<String> _calls = new ArrayList<String>();

	@After
	public void tearDown() {
		DispatchListenersManager.releaseInstance();
	}

	private void request(final String what) {
		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnRequest>(OnRequest.class) {
			@Override
			public void dispatch(OnRequest listener) {
				listener.onRequest(what);
			}
		});
	}

	@Test
	public void dispatchReachesListenersOfItsInterface_evenWhenOneRemovesItself() {
		final DispatchListenersManager manager = DispatchListenersManager.getInstance();
		manager.addListener(OnRequest.class, new OnRequest() {
			@Override
			public void onRequest(String what) {
				_calls.add("oneShot:" + what);
				manager.removeListener(OnRequest.class, this);
			}
		});
		manager.addListener(OnRequest.class, new OnRequest() {
			@Override
			public void onRequest(String what) {
				_calls.add("kept:" + what);
			}
		});
		manager.addListener(OnOther.class, new OnOther() {
			@Override
			public void onOther() {
				_calls.add("other");
			}
		});

		request("a");
		request("b");
		manager.perform(new DispatchEvent2<OnRequest, String, Integer>(OnRequest.class) {
			@Override
			public void dispatch(OnRequest listener, String what, Integer n) {
				listener.onRequest(what + n);
			}
		}, "c", 3);

		assertEquals("[oneShot:a, kept:a, kept:b, kept:c3]", _calls.toString());

		DispatchListenersManager.releaseInstance();
		request("d");
		assertEquals(4, _calls.size());
	}

	@Test
	public void eventNotifiesAddedListenersWithSenderAndArgs() {
		Event<String> event = new Event<String>();
		EventListener<String> first = new EventListener<String>() {
			@Override
			public void onNotify(Object sender, String args) {
				_calls.add("first:" + sender + ":" + args);
			}
		};
		event.add(first);
		event.add(new EventListener<String>() {
			@Override
			public void onNotify(Object sender, String args) {
				_calls.add("second:" + sender + ":" + args);
			}
		});

		event.dispatch("page", "x");
		event.remove(first);
		event.dispatch("page", "y");

		assertEquals("[first:page:x, second:page:x, second:page:y]", _calls.toString());
	}
}
