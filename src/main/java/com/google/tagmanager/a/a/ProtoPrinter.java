/*
 * Renders a ProtoMessage as indented text by reflection. toDebugString starts the recursion with
 * the class's simple name. appendValue writes a message as "name <" and ">" lines around its
 * public instance fields, and a plain value as "snake_name: value". A single prefix buffer grows
 * by two spaces for each nesting level and shrinks again afterwards. Null fields are left out.
 */
package com.google.tagmanager.a.a;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ProtoPrinter {

    private static final String INDENT_SPACES = "  ";
    /**
     * Strings longer than 200 characters are cut to 200, except those that start with "http".
     */
    private static final int MAX_STRING_LEN_TO_ELIDE = 200;

    public static <T extends ProtoMessage> String toDebugString(final T proto) {
        if (proto == null) {
            return "null";
        }
        final StringBuffer buffer = new StringBuffer();
        try {
            appendValue(proto.getClass().getSimpleName(), proto.getClass(), proto,
                    new StringBuffer(), buffer);
            return buffer.toString();
        } catch (final IllegalAccessException e) {
            // Field.get can throw this exception, which propagates out of the whole recursion.
            return "Error printing proto: " + e.getMessage();
        }
    }

    private static void appendValue(final String argument, final Class<?> clazz,
            final Object object, final StringBuffer prefixBuffer,
            final StringBuffer buffer) throws IllegalAccessException {
        // The branch follows the declared field type, not the runtime class of the value.
        if (ProtoMessage.class.isAssignableFrom(clazz)) {
            if (object == null) {
                return;
            }
            buffer.append(prefixBuffer).append(argument);
            // The prefix buffer is shared by the whole recursion; the delete after the loop
            // removes exactly these two spaces again.
            prefixBuffer.append(INDENT_SPACES);
            buffer.append(" <\n");
            for (final Field field : clazz.getFields()) {
                final int modifiers = field.getModifiers();
                final String fieldName = field.getName();
                // only public, non-static fields without a leading or trailing underscore
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !fieldName.startsWith("_")
                        && !fieldName.endsWith("_")) {
                    final Class<?> type = field.getType();
                    final Object value = field.get(object);
                    // A byte array is passed whole to the plain-value branch, which prints its
                    // default toString. Any other array prints each element as its own entry under
                    // the same field name, and a null array prints nothing.
                    if (type.isArray()) {
                        final Class<?> elementType = type.getComponentType();
                        if (elementType == Byte.TYPE) {
                            appendValue(fieldName, type, value, prefixBuffer, buffer);
                        }
                        else {
                            final int len = (value == null) ? 0 : Array.getLength(value);
                            for (int currentItemIndex = 0; currentItemIndex < len; ++currentItemIndex) {
                                appendValue(fieldName, elementType, Array.get(value, currentItemIndex),
                                        prefixBuffer, buffer);
                            }
                        }
                    }
                    else {
                        appendValue(fieldName, type, value, prefixBuffer, buffer);
                    }
                }
            }
            // Restores the parent's indent before the closing ">".
            prefixBuffer.delete(prefixBuffer.length() - INDENT_SPACES.length(), prefixBuffer.length());
            buffer.append(prefixBuffer).append(">\n");
        }
        else {
            if (object == null) {
                return;
            }
            // Only plain values are renamed; nested message names are printed exactly as the field
            // is named.
            final String fieldName = toSnakeCase(argument);
            buffer.append(prefixBuffer).append(fieldName).append(": ");
            if (object instanceof String) {
                final String string = formatString((String) object);
                buffer.append("\"").append(string).append("\"");
            }
            else {
                buffer.append(object);
            }
            buffer.append("\n");
        }
    }

    /**
     * Lowercases the first character and puts '_' before each later capital: "userId" becomes
     * "user_id" and "URLPath" becomes "u_r_l_path".
     */
    private static String toSnakeCase(final String fieldName) {
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fieldName.length(); ++i) {
            final char c = fieldName.charAt(i);
            if (i == 0) {
                buffer.append(Character.toLowerCase(c));
            }
            else if (Character.isUpperCase(c)) {
                buffer.append('_').append(Character.toLowerCase(c));
            }
            else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    private static String formatString(final String string) {
        // A 250-character string becomes its first 200 characters followed by "[...]".
        final String truncatedValue = (string.startsWith("http") || string.length() <= MAX_STRING_LEN_TO_ELIDE) ? string
                : (string.substring(0, MAX_STRING_LEN_TO_ELIDE) + "[...]");
        return escapeNonPrintable(truncatedValue);
    }

    private static String escapeNonPrintable(final String value) {
        final int len = value.length();
        final StringBuilder buffer = new StringBuilder(len);
        for (int i = 0; i < len; ++i) {
            final char charAtIdx = value.charAt(i);
            if (charAtIdx >= ' ' && charAtIdx <= '~' && charAtIdx != '\"' && charAtIdx != '\'') {
                buffer.append(charAtIdx);
            }
            else {
                buffer.append(String.format("\\u%04x", (int) charAtIdx));
            }
        }
        return buffer.toString();
    }
}
