/*
 * Singleton click listener whose click handler does nothing at all.
 */
package com.dorvania.yicamera.fragment

import android.view.View

object NestedNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
