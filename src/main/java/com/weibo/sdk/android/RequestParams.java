/*
 * Keeps request parameters as ordered key/value pairs in two parallel lists, which are read back
 * by position when a request body is written.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 保存键值对
 * 
 */
public class RequestParams {
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();

	/**
	 * Pairs with a null or empty key or value are dropped; a repeated key is appended, not
	 * replaced.
	 */
	public void put(String key, String value) {
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			keys.add(key);
			values.add(value);
		}
	}

	/**
	 * Removes only the first pair with that key, from both lists, so the indexes stay aligned.
	 */
	public void remove(String key) {
		int index = keys.indexOf(key);
		if (index >= 0) {
			keys.remove(index);
			values.remove(index);
		}
	}

	private int indexOf(String key) {
		int index = -1;
		if (keys.contains(key)) {
			index = keys.indexOf(key);
		}
		return index;
	}

	public String getKey(int index) {
		String key = "";
		if (index >= 0 && index < keys.size()) {
			key = keys.get(index);
		}
		return key;
	}

	public String getValue(String key) {
		int index = indexOf(key);
		String value = null;
		if (index >= 0 && index < keys.size()) {
			value = values.get(index);
		}
		return value;
	}

	public String getValue(int index) {
		String value = null;
		if (index >= 0 && index < keys.size()) {
			value = values.get(index);
		}
		return value;
	}

	public int size() {
		return keys.size();
	}
}
