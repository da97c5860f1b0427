/*
 * Static sink that other classes pass error messages to; l ignores its argument.
 */
package com.belbevan.charcol;

public class ch {
	public static void l(String log_message) {
	}
}
