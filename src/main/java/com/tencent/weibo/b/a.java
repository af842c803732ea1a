/*
 * Extends the base with private string fields, mostly empty by default. The constructor sets the
 * inherited f again, a() returns o, and a(String) stores into s.
 */
package com.tencent.weibo.b;

import java.io.Serializable;

public class a extends com.tencent.weibo.a.a implements Serializable {
	private String k = "null";

	private String l = "";

	private String m = "";

	private String n = "HMAC-SHA1";

	private String o = "";

	private String p = "";

	private String q = "";

	private String r = "";

	private String s = "";

	public a() {
		this.f = "1.0";
	}

	public String a() {
		return this.o;
	}

	public void a(String value) {
		this.s = value;
	}
}
