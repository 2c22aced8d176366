/*
 * Holds two event values of separate types, each set once in the constructor.
 */
package com.ralvavan.events;

public class EventArgs2<A, B> {

	private final A _value1;
	private final B _value2;

	public EventArgs2(A value1, B value2) {
		_value1 = value1;
		_value2 = value2;
	}

	public A getValue1() {
		return _value1;
	}

	public B getValue2() {
		return _value2;
	}
}
