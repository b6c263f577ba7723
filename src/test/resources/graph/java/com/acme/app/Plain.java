/*
 * Class with no imports or crypto calls: add returns a + b.
 */
package com.acme.app;

public class Plain {
	public int add(int a, int b) {
		return a + b;
	}
}
