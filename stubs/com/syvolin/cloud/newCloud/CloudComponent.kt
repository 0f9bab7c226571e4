// TEMP shared: stand-in for the first-commit CloudComponent (another part brings the real one
// in), with the injections of the cloud video screens. Dropped at merge.
package com.syvolin.cloud.newCloud

import com.syvolin.cloud.newCloud.activity.CloudVideoActivity
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment

interface CloudComponent {
    fun inject(activity: CloudVideoActivity)

    fun inject(fragment: CloudVideoFragment)
}
