package com.pelvador.uilibs;

import com.pelvador.business.data.WebinarInfo;

/**
 * What a push (broadcast) session needs on top of watching.
 */
public class PushParam extends WatchParam {
    public String broId;
    public String broToken;
    public int pixel_type;
    public int videoBitrate;
    public int videoFrameRate;
    public int bufferSecond;
    public WebinarInfo webinarInfo;
}
