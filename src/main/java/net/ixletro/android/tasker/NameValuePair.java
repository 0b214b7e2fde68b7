/*
 * Pairs a key with a string value; the int constructor stores the number's decimal text, so 42
 * becomes "42".
 */
package net.ixletro.android.tasker;

public final class NameValuePair {
	String key;
	String value;

	public NameValuePair(String key0, int value0) {
		key = key0;
		value = String.valueOf(value0);
	}

	public NameValuePair(String key0, String value0) {
		key = key0;
		value = value0;
	}
}
