package com.zxy.studentapp.business.media.controller;

import com.cordova.utils.BasePlugin;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;

/**
 * A short video recorded with the recorder, configured by the request's recordVideoOption.
 */
public class ShortVideoBusiness extends MediaBusiness {

    public ShortVideoBusiness(BasePlugin plugin, MediaController controller, DispatcherDetailBean bean) {
        super(plugin, controller, bean);
    }

    @Override
    int[] choices() {
        return new int[]{SHORT_VIDEO};
    }
}
