/*
 * Display and status-bar helpers: screen size and density conversions, a reflective
 * real-screen-height lookup, ROM detection from system properties, and switching the status bar to
 * transparent with dark or light icons. All members live in one companion object that shares two
 * mutable fields: statusBarHeight, written by updateStatusBarHeight, and buildProps, a lazily
 * loaded cache of the system build.prop file. Both public setLightStatusBar overloads feed one
 * private method, which picks the MIUI reflection path, the Flyme path or the platform system UI
 * flags from the ROM version and SDK level, then sets the top padding of the title bar view.
 */
package com.syvolin.base.prefs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.syvolin.base.R
import com.syvolin.base.log.AppLogger
import java.io.File
import java.io.FileInputStream
import java.util.Properties
import kotlin.math.roundToInt

/**
 * Instances hold nothing; callers use the companion members, many marked JvmStatic so Java can
 * call them as static methods.
 */
class DisplayUtils {
    companion object {
        /**
         * Starts at 0 and, in this class, is set only by updateStatusBarHeight.
         */
        var statusBarHeight: Int = 0
        /**
         * loadBuildProps assigns this before reading the file, so after a failed read later calls
         * get the same empty or partly filled object back and never retry.
         */
        var buildProps: Properties? = null

        fun getScreenWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        /**
         * Display.getRealMetrics is reached through reflection and gives the full physical height,
         * including areas such as the navigation bar that the resources' displayMetrics can leave
         * out. Any exception yields 0, which callers cannot tell apart from a real height.
         */
        fun getRealScreenHeight(activity: Activity): Int {
            val wm = activity.windowManager
            val display = wm.defaultDisplay
            val dm = DisplayMetrics()
            try {
                val c = Class.forName("android.view.Display")
                val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
                method.invoke(display, dm)
                return dm.heightPixels
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }

        }

        /**
         * Reads build.prop from the system root directory once; exceptions are only printed, and
         * the cached object is returned either way.
         */
        private fun loadBuildProps(): Properties? {
            try {
                if (buildProps == null) {
                    buildProps = Properties()
                    FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { buildProps?.load(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return buildProps
        }

        private fun getSystemProperty(name: String, defaultValue: String): String {
            try {
                val spClazz = Class.forName("android.os.SystemProperties")
                // SystemProperties.get(String, String) is static, so the receiver passed to invoke
                // plays no part. Any failure (class missing, access refused, bad cast) returns
                // defaultValue.
                val method = spClazz.getMethod("get", *arrayOf<Class<*>>(String::class.java, String::class.java))
                return method.invoke(spClazz, *arrayOf(name, defaultValue)) as String
            } catch (e: Exception) {
                return defaultValue
            }

        }

        // MIUI中ro.miui.ui.version.name的值
        val miuiVersionName: String
            get() {
                var ret = ""
                // From API 26 the value comes from SystemProperties; older systems read it from
                // the cached build.prop. On a ROM without the key both paths give an empty string.
                if (Build.VERSION.SDK_INT >= 26) {
                    ret = getSystemProperty("ro.miui.ui.version.name", "")
                } else {
                    val properties = loadBuildProps()!!
                    ret = properties.getProperty("ro.miui.ui.version.name", "")
                }
                return ret
            }

        private val isFlyme: Boolean
            get() {
                val displayId = getSystemProperty(
                    "ro.build.display.id",
                    ""
                )
                // The substring test runs on the lowercased id, but the version test compares the
                // original id with "flyme 4.0" lexicographically, ignoring case. "Flyme 5.0.1"
                // compares greater and passes; "Flyme 4.0" compares equal and fails; "Flyme OS
                // 4.5" passes because 'o' sorts after '4'.
                if (!TextUtils.isEmpty(displayId)) {
                    val id = displayId.toLowerCase()
                    if (id.contains("flyme")) {
                        // 仅Flyme 4.0之后的版本
                        if (displayId.compareTo("flyme 4.0", ignoreCase = true) > 0) {
                            return true
                        }
                    }
                }
                return false
            }

        // 是否支持修改状态栏文字颜色
        val isLightStatusBarAvailable: Boolean
            get() = isMiuiV6To8() || isFlyme || Build.VERSION.SDK_INT > 22 || isMiuiV9Legacy()

        /**
         * Unrounded result: 16dp at density 2.75 gives 44.0.
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Float {
            val density = context.resources.displayMetrics.density
            return dp * density
        }

        /**
         * Takes its arguments in the opposite order to dpToPx and rounds to the nearest pixel,
         * halves going up: 7dp at density 1.5 is 10.5, returned as 11.
         */
        @JvmStatic
        fun dpToPxInt(dp: Float, context: Context): Int {
            return (dp * getDensity(context)).roundToInt()
        }

        fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

        /**
         * Independent of orientation; when width and height are equal the height is returned.
         */
        @JvmStatic
        fun getScreenMaxSide(context: Context): Int {
            val dm = context.resources.displayMetrics
            val width = dm.widthPixels
            val height = dm.heightPixels
            return if (width > height) width else height
        }

        /**
         * Independent of orientation; when width and height are equal the height is returned.
         */
        @JvmStatic
        fun getScreenMinSide(context: Context): Int {
            val dm = context.resources.displayMetrics
            val width = dm.widthPixels
            val height = dm.heightPixels
            return if (width < height) width else height
        }

        @JvmStatic
        fun setLightStatusBar(activity: Activity, dark: Boolean) {
            // A null container makes the private method look up R.id.barTitle in the activity.
            setLightStatusBar(activity, null, dark)
        }

        @JvmStatic
        fun setLightStatusBar(base: Fragment, dark: Boolean) {
            // Both !! operators throw if the fragment is detached or its view is not yet created,
            // so this must run after onCreateView. If the fragment's view has no barTitle, the
            // private method falls back to the activity lookup.
            setLightStatusBar(base.activity!!, base.view!!.findViewById<View>(R.id.barTitle), dark)
        }

        /**
         * Whether the screen has a display cutout (notch), as the default display reports it
         * (Android 10 and later; earlier systems answer false).
         */
        @JvmStatic
        fun hasNotch(): Boolean {
            if (Build.VERSION.SDK_INT < 29) {
                return false
            }
            // Goes through the application instance, so no Activity is needed.
            val windowManager = com.syvolin.base.BaseApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
            return windowManager.defaultDisplay.cutout != null
        }

        /**
         * Whether screens can draw under a translucent status bar (Android 5.0 and later).
         */
        @JvmStatic
        fun isImmersiveStatusBar(): Boolean {
            return Build.VERSION.SDK_INT >= 21
        }

        /**
         * Inverse of dpToPx, unrounded: 44px at density 2.75 gives 16.0.
         */
        @JvmStatic
        fun pxToDp(px: Float, context: Context): Float {
            val density = context.resources.displayMetrics.density
            return px / density
        }

        @JvmStatic
        fun updateStatusBarHeight(activity: Activity) {
            val rect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(rect)
            // Stores the distance from the bottom of the window's visible frame to the real screen
            // bottom: real height 2400 and frame bottom 2274 give 126. When getRealScreenHeight
            // returns 0, the stored value is negative.
            val height = getRealScreenHeight(activity) - rect.bottom
            statusBarHeight = height
        }

        @JvmStatic
        fun setStatusBarBlack(activity: Activity) {
            if (Build.VERSION.SDK_INT >= 21) {
                val window = activity.window
                window.statusBarColor = activity.resources.getColor(android.R.color.black)
            }
        }

        /**
         * 设置透明状态栏及文字颜色，并调整标题栏顶部内边距
         *
         * @param lightContainer 默认为{@link R.id.barTitle}
         * @param dark 是否黑色字体
         */
        private fun setLightStatusBar(
            activity: Activity,
            lightContainer: View?,
            dark: Boolean
        ) {
            // Branch order matters: MIUI V6 to V8 wins even on API 23 and later, Flyme comes next,
            // then the platform flags above API 22, and MIUI V9 only on API 22 and below.
            val statusBarAvailable = isLightStatusBarAvailable
            if (!statusBarAvailable) {
                return
            }
            if (isMiuiV6To8()) {
                //修改miuiv6+版本状态栏文字颜色
                setMiuiLightStatusBar(activity, dark)
            } else if (isFlyme) {
                //修改flyme状态栏文字颜色
                setFlymeLightStatusBar(activity, dark)
            } else {
                val window = activity.window
                if (Build.VERSION.SDK_INT > 22) {
                    // The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    // added for statusBarColor to take effect. LAYOUT_FULLSCREEN lets content draw
                    // under the now transparent bar, which is why the title bar gets extra top
                    // padding below.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    //设置状态栏文字颜色
                    if (dark) {
                        val decorViewDark = activity.window.decorView
                        val options = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Assigning systemUiVisibility replaces any flags set earlier rather than
                        // adding to them. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is what turns the icons
                        // dark.
                        decorViewDark.systemUiVisibility = options
                    } else {
                        val decorViewWhite = activity.window.decorView
                        val options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        decorViewWhite.systemUiVisibility = options
                    }
                    //状态栏颜色可设置
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Color.TRANSPARENT
                } else if (isMiuiV9Legacy()) {
                    setMiuiLightStatusBar(activity, dark)
                }
            }

            try {
                val barTitle = lightContainer ?: activity.findViewById<View>(R.id.barTitle)
                if (barTitle != null) {
                    val left = barTitle.paddingLeft
                    // The top padding is set to a fixed 20dp rather than added to the existing
                    // value, so repeated calls do not stack. It runs after each ROM branch and is
                    // skipped only when the early return fires.
                    val top = dpToPxInt(20f, activity)
                    val right = barTitle.paddingRight
                    val bottom = barTitle.paddingBottom
                    barTitle.setPadding(left, top, right, bottom)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun setFlymeLightStatusBar(activity: Activity, dark: Boolean): Boolean {
            var result = false
            val window = activity.window
            // On API 21 and later the bar becomes transparent in the same way as the platform
            // path, but without the light-status-bar flag. Dark icons here come only from the
            // Meizu flag set below.
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                val options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                activity.window.decorView.systemUiVisibility = options
                //状态栏颜色可设置
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                //半透明状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            try {
                //反射修改meizu状态栏图标颜色
                val lp = activity.window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                // The dark-icon bit is set or cleared without touching the other bits: with bit 4
                // and value 3, dark gives 7 and light gives 3. Reassigning attributes makes the
                // window apply the changed flags.
                var value = meizuFlags.getInt(lp)
                value = if (dark) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                activity.window.attributes = lp
                result = true
            } catch (e: Exception) {
                //ignore
            }

            // True only when both Meizu fields were found and written; on other ROMs the
            // reflection throws and false is returned silently.
            return result
        }

        private fun setMiuiLightStatusBar(activity: Activity, darkFont: Boolean): Boolean {
            var result = false
            val clazz = activity.window.javaClass
            try {
                @SuppressLint("PrivateApi") val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT")
                // The flag fields are static, so the object passed to getInt is ignored.
                val transparentFlag = field.getInt(layoutParams)
                val darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (darkFont) {
                    // Dark text passes the dark-mode flag together with the transparent flag.
                    // Light text sets the transparent flag alone and clears the dark-mode flag.
                    extraFlagField.invoke(activity.window, darkModeFlag or transparentFlag, darkModeFlag or transparentFlag)
                } else {
                    extraFlagField.invoke(activity.window, transparentFlag, darkModeFlag or transparentFlag)
                }
                result = true
            } catch (e: Exception) {
                // On ROMs without MiuiWindowManager or setExtraFlags this prints the stack trace
                // and returns false.
                e.printStackTrace()
            }

            return result
        }

        private fun isMiuiV6To8(): Boolean {
            val version = miuiVersionName
            // Only an exact match counts: "V8" passes, while "V9", "V10" or "v8" do not.
            return if (version.isNotEmpty() && ("V6" == version || "V7" == version || "V8" == version)) {
                true
            } else false
        }

        private fun isMiuiV9Legacy(): Boolean {
            val version = miuiVersionName
            // Matches exactly "V9" on API 22 or lower. Above that level, setLightStatusBar uses
            // the platform branch instead.
            return version.isNotEmpty() && "V9" == version && Build.VERSION.SDK_INT <= 22
        }

        @JvmStatic
        fun isG97Samsung(): Boolean {
            val model = android.os.Build.MODEL
            val brand = android.os.Build.BRAND
            // Logs model and brand at error level on every call.
            AppLogger.impl.error("model = $model brand = $brand")
            // Case-insensitive substring test on both values: model "SM-G973F" with brand
            // "samsung" returns true.
            return model.toLowerCase().contains("g97") && brand.toLowerCase().contains("samsung")
        }
    }
}
