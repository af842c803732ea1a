package com.google.tagmanager.a.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ProtoPrinterTest {

    public static class Value extends ProtoMessage {
        public String stringValue;
        public long[] listItem;
    }

    public static class Container extends ProtoMessage {
        public int containerVersion = 3;
        public Value[] value;
        public String skipped_;
        public static String notPrinted = "static";
    }

    @Test
    public void printsFieldsAsAnIndentedTree() {
        Value value = new Value();
        value.stringValue = "say \"hi\"";
        value.listItem = new long[]{7, 8};
        Container container = new Container();
        container.value = new Value[]{value};
        container.skipped_ = "x";

        assertEquals("Container <\n"
                + "  container_version: 3\n"
                + "  value <\n"
                + "    string_value: \"say \\u0022hi\\u0022\"\n"
                + "    list_item: 7\n"
                + "    list_item: 8\n"
                + "  >\n"
                + ">\n", ProtoPrinter.toDebugString(container));
        assertEquals("null", ProtoPrinter.toDebugString(null));
    }

    @Test
    public void tencentHoldersKeepTheirValuesThroughSerialization() throws Exception {
        com.tencent.weibo.b.a holder = new com.tencent.weibo.b.a();
        holder.a("verifier");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(holder);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        com.tencent.weibo.b.a restored = (com.tencent.weibo.b.a) copy;
        assertEquals("", restored.a());
        assertEquals("verifier", ReflectionHelpers.getField(restored, "s"));
        assertEquals("127.0.0.1", ReflectionHelpers.getField(restored, "b"));
        assertEquals("HMAC-SHA1", ReflectionHelpers.getField(restored, "n"));
    }
}
