/*
 * Offers TAKE_PHOTO as its sole choice, so display opens the camera without a dialog, and the
 * thumbnail photo uploads to picUrl.
 */
package com.zxy.studentapp.business.media.controller;

import com.cordova.utils.BasePlugin;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;

/**
 * A picture taken with the camera only.
 */
public class OnlyCameraBusiness extends MediaBusiness {

    public OnlyCameraBusiness(BasePlugin plugin, MediaController controller, DispatcherDetailBean bean) {
        super(plugin, controller, bean);
    }

    @Override
    int[] choices() {
        return new int[]{TAKE_PHOTO};
    }
}
