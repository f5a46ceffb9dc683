/*
 * Declares one callback method that hands a result Intent to whoever implements it.
 */
package com.dravolio.enterprise.callBack;

import android.content.Intent;

public interface ActivityResultCallback {

    void onSuccess(Intent resultIntent);

}
