/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

/**
 * A mutable holder, usable from anonymous classes, with a counter for Integer values.
 */
public class ContentContainer<T> {
	private T value;

	public ContentContainer(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public Integer getCount() {
		return (Integer) value;
	}

	public void increment() {
		increment(1);
	}

	@SuppressWarnings("unchecked")
	public void increment(int n) {
		value = (T) Integer.valueOf(getCount() + n);
	}

	public void decrement() {
		increment(-1);
	}
}
