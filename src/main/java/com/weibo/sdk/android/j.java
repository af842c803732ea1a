package com.weibo.sdk.android;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 保存键值对
 * 
 */
public class j {
	private ArrayList<String> a = new ArrayList<String>();
	private ArrayList<String> b = new ArrayList<String>();

	/**
	 * The pair is dropped silently if either the key or the value is empty; duplicate keys are
	 * kept, so only the first one is found by key.
	 */
	public void a(String key, String value) {
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			a.add(key);
			b.add(value);
		}
	}

	/**
	 * Only the first entry with this key is removed, and both lists are cut at the same index so
	 * they stay aligned.
	 */
	public void a(String key) {
		int index = a.indexOf(key);
		if (index >= 0) {
			a.remove(index);
			b.remove(index);
		}
	}

	private int c(String key) {
		int index = -1;
		if (a.contains(key)) {
			index = a.indexOf(key);
		}
		return index;
	}

	/**
	 * An index out of range gives "" here, while the value lookups give null.
	 */
	public String a(int index) {
		String key = "";
		if (index >= 0 && index < a.size()) {
			key = a.get(index);
		}
		return key;
	}

	public String b(String key) {
		int index = c(key);
		String value = null;
		if (index >= 0 && index < a.size()) {
			value = b.get(index);
		}
		return value;
	}

	public String b(int index) {
		String value = null;
		if (index >= 0 && index < a.size()) {
			value = b.get(index);
		}
		return value;
	}

	public int a() {
		return a.size();
	}
}
