package com.dorvania.yicamera.soundfile

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R
import com.syvolin.base.prefs.DisplayUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class VoiceListFragment : Fragment() {

    inner class VoiceItemHandler {

        inner class PopupOptionClickListener(private val voice: Voice) : View.OnClickListener {

            override fun onClick(v: View) {
                // One PopupWindow is created lazily and reused for every voice.
                if (popupWindow == null) {
                    val inflater = activity!!.getLayoutInflater()
                    val customView = inflater.inflate(R.layout.popup_baby_voice_option, null)
                    if (customView != null) {
                        // PopupWindow takes pixels, so the 140 by 100 dp size is converted first.
                        val width = DisplayUtils.helper.dpToPxInt(140f, activity!!)
                        val height = DisplayUtils.helper.dpToPxInt(100F, activity!!)
                        popupWindow = PopupWindow(customView, width, height)
                        popupWindow!!.isFocusable = true
                    }
                }

                // A popup that is still showing is closed before being shown again at the new
                // anchor.
                if (popupWindow!!.isShowing) {
                    popupWindow!!.dismiss()
                }

                // The listeners are rebound on every click so that rename and delete act on this
                // item's voice, not on an earlier one.
                val rename = popupWindow!!.getContentView().findViewById<TextView>(R.id.rename)
                rename.setOnClickListener(RenameClickListener())
                val delete = popupWindow!!.getContentView().findViewById<TextView>(R.id.delete)
                delete.setOnClickListener(DeleteClickListener())
                PopupWindowCompat.showAsDropDown(popupWindow!!, v, -50, 0, Gravity.BOTTOM or Gravity.LEFT)
            }

            /**
             * 重命名音效的点击事件监听器
             */
            inner class RenameClickListener : View.OnClickListener {

                override fun onClick(v: View) {
                    showRenameDialog(voice)
                }

            }

            /**
             * 删除音效的点击事件监听器
             */
            inner class DeleteClickListener : View.OnClickListener {

                override fun onClick(v: View) {
                    // The result is observed on the main thread because the consumer touches the
                    // adapter. The popup closes at once without waiting for the result.
                    voiceRepository().delete(voice)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(DeleteResultConsumer())
                    popupWindow!!.dismiss()
                }

                /**
                 * 删除结果的回调处理器
                 */
                inner class DeleteResultConsumer : Consumer<Boolean> {

                    @Throws(Exception::class)
                    override fun accept(flag: Boolean) {
                        // The row is removed only when the repository reports true.
                        if (flag) {
                            adapter?.removeData(voice)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

    }

}
