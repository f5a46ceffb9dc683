/*
 * Listener for picture selector results that ignores both a selection and a cancel; a subclass can
 * override either method to act on them.
 */
package com.dravolio.enterprise.other;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PicSelResultCallback implements OnResultCallbackListener<LocalMedia> {
    @Override
    public void onResult(ArrayList<LocalMedia> result) {

    }

    @Override
    public void onCancel() {

    }
}
