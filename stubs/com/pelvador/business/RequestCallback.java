/*
 * Stand-in for the live SDK (not served anywhere): the callback of its login.
 */
package com.pelvador.business;

public interface RequestCallback {
    void onSuccess();

    void onError(int errorCode, String errorMsg);
}
