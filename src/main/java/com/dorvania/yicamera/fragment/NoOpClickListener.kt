/*
 * Singleton click listener that ignores every click it receives.
 */
package com.dorvania.yicamera.fragment

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }

}
