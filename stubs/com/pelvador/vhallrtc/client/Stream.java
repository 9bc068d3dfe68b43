/*
 * Stand-in for the live SDK's real-time stream (not served anywhere): who it belongs to and its
 * mute states ({"video":true} = camera off), local for this device's own stream.
 */
package com.pelvador.vhallrtc.client;

import org.json.JSONObject;

public class Stream {

    public String userId;

    public boolean isLocal;

    public JSONObject muteStream;

    public JSONObject remoteMuteStream;

    public Stream(String userId, boolean isLocal) {
        this.userId = userId;
        this.isLocal = isLocal;
    }
}
