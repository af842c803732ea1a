/*
 * Serializable base with protected fields only: strings, some with defaults, an int starting at 0
 * and a per-instance Random; subclasses read and set them directly.
 */
package com.tencent.weibo.a;

import java.io.Serializable;
import java.util.Random;

public class a implements Serializable {
	protected String a = null;

	protected String b = "127.0.0.1";

	protected String c = null;

	protected String d = null;

	protected String e = null;

	protected String f = "1.0";

	protected String g = "all";

	protected int h = 0;

	protected String i = null;

	protected Random j = new Random();
}
