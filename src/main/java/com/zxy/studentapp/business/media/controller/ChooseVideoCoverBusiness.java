package com.zxy.studentapp.business.media.controller;

import com.cordova.utils.BasePlugin;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;

/**
 * A cover image for the video at localIndexPath, picked from the album.
 */
public class ChooseVideoCoverBusiness extends MediaBusiness {

    public ChooseVideoCoverBusiness(BasePlugin plugin, MediaController controller, DispatcherDetailBean bean) {
        super(plugin, controller, bean);
    }

    @Override
    int[] choices() {
        return new int[]{PICK_COVER};
    }
}
