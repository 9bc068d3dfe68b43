/*
 * Stand-in for the live SDK (not served anywhere): what it tells of a webinar.
 */
package com.pelvador.business.data;

import java.io.Serializable;

public class WebinarInfo implements Serializable {

    public String webinar_id;

    public String subject;

    /** 1 live, 2 not started, 3 ended, 4 playback, 5 recorded */
    public int status;

    /** The user the info was asked for. */
    public String user_id;

    @Override
    public String toString() {
        return "WebinarInfo{id=" + webinar_id + ", subject=" + subject + ", status=" + status + ", user=" + user_id + "}";
    }
}
