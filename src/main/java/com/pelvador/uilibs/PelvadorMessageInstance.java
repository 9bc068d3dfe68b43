/*
 * Holds one process-wide messenger slot: the instance exists from class load, and each
 * setLivePelvadorMessagerInter call replaces the stored messenger.
 */
package com.pelvador.uilibs;

import com.zhixueyun.commonlib.businessbridge.live.LivePelvadorMessagerInter;

/**
 * Keeps the host's messenger for the live screens.
 */
public class PelvadorMessageInstance {

    private static final PelvadorMessageInstance INSTANCE = new PelvadorMessageInstance();

    /**
     * Null until the setter first runs.
     */
    private LivePelvadorMessagerInter livePelvadorMessagerInter;

    public static PelvadorMessageInstance getInstance() {
        return INSTANCE;
    }

    public void setLivePelvadorMessagerInter(LivePelvadorMessagerInter inter) {
        this.livePelvadorMessagerInter = inter;
    }
}
