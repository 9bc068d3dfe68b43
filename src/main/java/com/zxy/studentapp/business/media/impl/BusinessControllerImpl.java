package com.zxy.studentapp.business.media.impl;

import android.content.Intent;

/**
 * One kind of media request: offers its choices, starts the chosen picker, uploads its result.
 */
public interface BusinessControllerImpl {

    void display();

    void upload(int requestCode, Intent data);

    void dispatchBusiness(int requestCode);
}
