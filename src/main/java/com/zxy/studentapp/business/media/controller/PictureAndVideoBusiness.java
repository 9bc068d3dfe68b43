package com.zxy.studentapp.business.media.controller;

import com.cordova.utils.BasePlugin;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;

/**
 * A video recorded (with sound) or picked, and pictures too when the request asks for some.
 */
public class PictureAndVideoBusiness extends MediaBusiness {

    public PictureAndVideoBusiness(BasePlugin plugin, MediaController controller, DispatcherDetailBean bean) {
        super(plugin, controller, bean);
    }

    @Override
    int[] choices() {
        return bean.getPicNum() > 0 ? new int[]{TAKE_PHOTO, PICK_PICTURES, RECORD_VIDEO, PICK_VIDEO}
                : new int[]{RECORD_VIDEO, PICK_VIDEO};
    }
}
