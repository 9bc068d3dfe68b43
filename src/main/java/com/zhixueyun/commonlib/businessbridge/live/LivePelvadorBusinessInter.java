package com.zhixueyun.commonlib.businessbridge.live;

import android.content.Context;

/**
 * What the host app calls to start live sessions. Each start takes the session's detail JSON.
 */
public interface LivePelvadorBusinessInter {

    void register(Context context, String aesKey, String aesIv);

    void startPcWatch(Context activity, String detail, LivePelvadorMessagerInter impl);

    void startWatchPlayBack(Context activity, String detail, LivePelvadorMessagerInter impl);

    void startAppWatch(Context activity, String detail);

    void startAppPush(Context activity, String detail, LivePelvadorMessagerInter impl);
}
