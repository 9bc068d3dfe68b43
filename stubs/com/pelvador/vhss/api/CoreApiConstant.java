/*
 * Stand-in for the live SDK's constants (not served anywhere).
 */
package com.pelvador.vhss.api;

public class CoreApiConstant {

    public static String SECRET_KEY = "";
}
