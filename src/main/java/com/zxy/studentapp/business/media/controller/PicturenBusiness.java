package com.zxy.studentapp.business.media.controller;

import com.cordova.utils.BasePlugin;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;

/**
 * Pictures: taken with the camera or picked from the album.
 */
public class PicturenBusiness extends MediaBusiness {

    public PicturenBusiness(BasePlugin plugin, MediaController controller, DispatcherDetailBean bean) {
        super(plugin, controller, bean);
    }

    @Override
    int[] choices() {
        return new int[]{TAKE_PHOTO, PICK_PICTURES};
    }
}
