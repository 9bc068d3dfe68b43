package com.pelvador.uilibs;

import com.pelvador.uilibs.bean.PelvadorDetailInfo;

import java.io.Serializable;

/**
 * What a watch session needs, filled from the detail JSON and then from the webinar info.
 */
public class WatchParam implements Serializable {
    public String watchId;
    /** The user id, Base64 without white space */
    public String key;
    public String loginThirdId;
    public String loginName;
    public String headCover;
    public PelvadorDetailInfo pelvadorDetailInfo;
    /** The webinar's status from its info */
    public int status;
}
