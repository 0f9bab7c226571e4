// Stand-in for FreeReflection (me.weishu:free_reflection), which no registry serves: unseal lifts
// the platform's hidden-API restrictions. Under Robolectric there are none to lift, so it reports
// success without touching the runtime.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    /**
     * Returns 0 on success, as the library does.
     */
    public static int unseal(Context context) {
        return 0;
    }
}
