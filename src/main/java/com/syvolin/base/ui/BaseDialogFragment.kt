/*
 * Base dialog fragment that shows a title-less, full-screen dialog whose content comes from the
 * subclass layout id and whose position comes from getGravity(). The style is set in onCreate, the
 * view is inflated in onCreateView and the window is sized in onStart, after the dialog exists. An
 * AutoDispose provider ends subscriptions at ON_DESTROY.
 */
package com.syvolin.base.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.R

/**
 * 基础对话框Fragment
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * 注意这里的provider，根据生命周期的不同，可以在不同的时机取消订阅
     */
    protected val scopeProvider =
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Subclasses override this to move the dialog window; bottom is the default.
     */
    open fun getGravity() = Gravity.BOTTOM

    fun showSafely(activity: FragmentActivity) {
        // A finishing activity is skipped, and an IllegalStateException from committing the show
        // transaction, such as after state was saved, is only printed.
        if (activity.isFinishing) return
        try {
            show(activity.supportFragmentManager.beginTransaction(), null)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container)
    }

    override fun onStart() {
        super.onStart()
        dialog!!.setCanceledOnTouchOutside(false) // 点击外边不消失
        val window = dialog!!.window
        window?.setGravity(getGravity())
        val params = window?.attributes
        val activity = activity!!
        val width = activity.resources.displayMetrics.widthPixels
        // Both sizes fill the screen and the fullscreen flag hides the status bar; the attributes
        // are assigned back so the window applies them.
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window?.attributes = params
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
