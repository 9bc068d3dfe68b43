package com.zhixueyun.commonlib.businessbridge.live;

/**
 * The host app's messenger for a live session; the live part keeps the one it is given.
 */
public interface LivePelvadorMessagerInter {
}
