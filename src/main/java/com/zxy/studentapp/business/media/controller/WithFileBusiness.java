package com.zxy.studentapp.business.media.controller;

import com.cordova.utils.BasePlugin;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;

/**
 * A file, and pictures too when the request asks for some.
 */
public class WithFileBusiness extends MediaBusiness {

    public WithFileBusiness(BasePlugin plugin, MediaController controller, DispatcherDetailBean bean) {
        super(plugin, controller, bean);
    }

    @Override
    int[] choices() {
        return bean.getPicNum() > 0 ? new int[]{TAKE_PHOTO, PICK_PICTURES, PICK_FILE} : new int[]{PICK_FILE};
    }
}
