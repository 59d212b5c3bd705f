/*
 * Stand-in for the XML the home-security web service writes (see the README's stand-in section):
 * all data in attributes, a few elements with text, every list container present.
 */
package com.lorvirio.alarmmobile.standin;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A small XML writer. Attributes are given as name/value pairs; a null value leaves the attribute
 * out. Elements still open are closed by {@link #toString()}.
 */
public class Xml {
    private final StringBuilder mOut = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    private final Deque<String> mOpen = new ArrayDeque<String>();

    public Xml open(String name, Object... attributes) {
        start(name, attributes);
        mOut.append('>');
        mOpen.push(name);
        return this;
    }

    public Xml leaf(String name, Object... attributes) {
        start(name, attributes);
        mOut.append("/>");
        return this;
    }

    /** An element holding text only, e.g. {@code <p>Door</p>}. */
    public Xml text(String name, Object text) {
        mOut.append('<').append(name).append('>').append(escape(String.valueOf(text)));
        mOut.append("</").append(name).append('>');
        return this;
    }

    public Xml close() {
        mOut.append("</").append(mOpen.pop()).append('>');
        return this;
    }

    @Override
    public String toString() {
        while (!mOpen.isEmpty()) {
            close();
        }
        return mOut.toString();
    }

    private void start(String name, Object[] attributes) {
        mOut.append('<').append(name);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                mOut.append(' ').append(attributes[i]).append("=\"").append(escape(format(attributes[i + 1]))).append('"');
            }
        }
    }

    private static String format(Object value) {
        if (value instanceof Double || value instanceof Float) {
            // Plain decimal, never the exponent form Double.toString gives for small values.
            return new java.math.BigDecimal(((Number) value).doubleValue()).setScale(6, java.math.RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
