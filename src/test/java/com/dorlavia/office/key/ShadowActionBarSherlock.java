/*
 * Replaces ActionBarSherlock.wrap with a reflective copy of its choice. From the library's private
 * IMPLEMENTATIONS map it takes the class with the highest api that is not above the running SDK
 * level. It then builds that class through its (Activity, int) constructor, with access forced.
 */
package com.dorlavia.office.key;

import android.app.Activity;
import android.os.Build;
import com.actionbarsherlock.ActionBarSherlock;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActionBarSherlock.wrap() calls getConstructor().newInstance() on HoloEverywhere's private nested
 * implementation classes; Dalvik allowed that, HotSpot throws IllegalAccessException. Same choice, made accessible.
 */
@Implements(value = ActionBarSherlock.class, isInAndroidSdk = false)
public class ShadowActionBarSherlock {
    @Implementation
    @SuppressWarnings("unchecked")
    protected static ActionBarSherlock wrap(Activity activity, int flags) throws Exception {
        // The map is a private static field, hence setAccessible and get(null), which reads it
        // with no instance.
        Field f = ActionBarSherlock.class.getDeclaredField("IMPLEMENTATIONS");
        f.setAccessible(true);
        Map<ActionBarSherlock.Implementation, Class<? extends ActionBarSherlock>> impls =
                (Map<ActionBarSherlock.Implementation, Class<? extends ActionBarSherlock>>) f.get(null);
        Class<? extends ActionBarSherlock> best = null;
        int bestApi = -1;
        for (Map.Entry<ActionBarSherlock.Implementation, Class<? extends ActionBarSherlock>> e : impls.entrySet()) {
            int api = e.getKey().api();
            // With entries at api 7 and 14 and SDK_INT 18, 14 wins; an entry above SDK_INT is
            // never chosen. If no entry qualifies, best stays null and getDeclaredConstructor
            // throws NullPointerException.
            if (api <= Build.VERSION.SDK_INT && api > bestApi) {
                bestApi = api;
                best = e.getValue();
            }
        }
        Constructor<? extends ActionBarSherlock> c = best.getDeclaredConstructor(Activity.class, int.class);
        c.setAccessible(true);
        return c.newInstance(activity, flags);
    }
}
