/*
 * Declares a single no-argument dispose method with no return value.
 */
package com.belronia.justice;

public interface Disposable {
	public void dispose();
}
