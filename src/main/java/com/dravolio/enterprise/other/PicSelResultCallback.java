package com.dravolio.enterprise.other;

import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * Both callbacks are empty, so a subclass overrides only the ones it needs.
 */
public class PicSelResultCallback implements OnResultCallbackListener {
    @Override
    public void onResult(ArrayList result) {

    }

    @Override
    public void onCancel() {

    }
}
