/*
 * Stand-in for the live SDK's token helper (not served anywhere): the signature type its open API
 * takes.
 */
package com.pelvador.vhss;

public class TokenManger {

    public static String getSignType() {
        return "md5";
    }
}
