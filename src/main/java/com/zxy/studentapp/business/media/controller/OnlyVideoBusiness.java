/*
 * Subclasses MediaBusiness with a choices() list holding only PICK_VIDEO, and hands the plugin,
 * controller and request bean unchanged to the base constructor.
 */
package com.zxy.studentapp.business.media.controller;

import com.cordova.utils.BasePlugin;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;

/**
 * A video from the album only.
 */
public class OnlyVideoBusiness extends MediaBusiness {

    public OnlyVideoBusiness(BasePlugin plugin, MediaController controller, DispatcherDetailBean bean) {
        super(plugin, controller, bean);
    }

    @Override
    int[] choices() {
        return new int[]{PICK_VIDEO};
    }
}
