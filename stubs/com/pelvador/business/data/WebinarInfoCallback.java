/*
 * Stand-in for the live SDK (not served anywhere): the callback of its webinar info requests.
 */
package com.pelvador.business.data;

public interface WebinarInfoCallback {
    void onWebinarInfoLoaded(WebinarInfo info);

    void onError(int errorCode, String errorMsg);
}
