package com.dravolio.enterprise.bill;

import com.dravolio.enterprise.AppTest;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import razerdp.basepopup.BasePopupInitializer;
import razerdp.basepopup.BasePopupSDK;

/**
 * Base of the bill tests. BasePopup learns which activity is shown from its own content provider
 * (BasePopupInitializer, declared in the library's manifest); a popup built on the application
 * context (the collected bills' house filter) needs it. The provider is started here for each
 * test's new application, as the platform starts a declared provider; its SDK keeps the first
 * application in a static, so that is cleared first.
 */
public abstract class BillTestBase extends AppTest {
    @Before
    public void startPopupProvider() throws Exception {
        Field app = BasePopupSDK.class.getDeclaredField("mApplicationContext");
        app.setAccessible(true);
        app.set(null, null);
        Robolectric.setupContentProvider(BasePopupInitializer.class);
    }
}
