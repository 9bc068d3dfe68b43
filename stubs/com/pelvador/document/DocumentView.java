/*
 * Stand-in for the live SDK's document view (a renderer, not served anywhere): keeps the host
 * address its pages load from.
 */
package com.pelvador.document;

public class DocumentView {

    private static String host;

    public static void setHost(String url) {
        host = url;
    }
}
