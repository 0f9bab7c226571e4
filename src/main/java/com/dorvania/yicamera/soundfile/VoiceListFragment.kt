/*
 * Shows the current user's voices in a list, plays a tapped one in the player controls beneath it,
 * and offers rename and delete through a popup anchored on each row's option button. Data comes
 * from a VoiceManager fetched in onViewCreated, which must run before loadVoices, rename or delete
 * touch the lateinit field. Every result from the manager is observed on the main thread before
 * the adapter is changed. The popup and the player are each created on first use and then reused.
 * The player is released when the view goes away, and closing the recording sheet reloads the
 * list.
 */
package com.dorvania.yicamera.soundfile

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.syvolin.babycam.view.CustomMediaController
import com.syvolin.babycam.view.RenameDialog
import com.syvolin.base.prefs.DisplayUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class VoiceListFragment : Fragment() {

    /**
     * One popup shared by all rows, built on the first option tap; each tap rebinds its buttons to
     * that row's voice.
     */
    private var popupWindow: PopupWindow? = null
    private var adapter: BaseRecyclerAdapter<VoiceViewHolder, Voice>? = null
    /**
     * Built on first play from this view's widgets and released in onDestroyView, so a new view
     * gets a new controller.
     */
    private var mediaController: CustomMediaController? = null
    private lateinit var voiceManager: VoiceManager

    private fun voiceRepository(): VoiceManager = voiceManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The manager is looked up by the logged-in user's id, so the list belongs to that user.
        voiceManager = VoiceManager.getInstance(UserManager.getInstance().user.userId)
        val handler = VoiceItemHandler()
        // A tapped row is played on the bar below the list; its option button opens the popup.
        adapter = object : BaseRecyclerAdapter<VoiceViewHolder, Voice>(context, ArrayList(), R.layout.item_voice) {
            override fun buildViewHolder(itemView: View): VoiceViewHolder = VoiceViewHolder(itemView)

            override fun bindView(holder: VoiceViewHolder, item: Voice) {
                holder.name.text = item.name
                // Listeners are set on every bind so a recycled row acts on the item it now shows,
                // not the one it held before.
                holder.option.setOnClickListener(handler.PopupOptionClickListener(item))
                holder.itemView.setOnClickListener { play(item) }
            }
        }
        val list = view.findViewById<RecyclerView>(R.id.voiceList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<View>(R.id.addVoice).setOnClickListener {
            val recording = VoiceRecordingFragment()
            // Reloads the whole list when the recording sheet closes, so a newly added clip
            // appears.
            recording.dismissListener = object : VoiceRecordingFragment.DismissListener {
                override fun onDismiss() {
                    loadVoices()
                }
            }
            recording.show(childFragmentManager, "recording")
        }
        loadVoices()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaController?.release()
        mediaController = null
    }

    /**
     * Replaces the adapter's data with a mutable copy of the fetched list; getVoiceList is called
     * with true each time.
     */
    private fun loadVoices() {
        voiceManager.getVoiceList(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { voices -> adapter?.setData(voices.toMutableList()) })
    }

    private fun play(voice: Voice) {
        // Does nothing once the view is gone, since the controller needs its widgets.
        val root = view ?: return
        if (mediaController == null) {
            mediaController = CustomMediaController(root.findViewById<TextView>(R.id.currentProgress),
                    root.findViewById<TextView>(R.id.totalProgress), root.findViewById<SeekBar>(R.id.playProgress),
                    root.findViewById<ImageView>(R.id.playControl))
        }
        // Plays the local file if it exists, otherwise whatever availablePath returns from the url
        // check.
        mediaController!!.setDataSource(voice.availablePath)
    }

    private fun showRenameDialog(voice: Voice) {
        // The popup is closed first so it and the dialog are not on screen together.
        popupWindow?.dismiss()
        // On confirm the new name is sent with the voice id, and the list is redrawn on the main
        // thread once the update emits.
        RenameDialog.show(requireContext(), voice.name) { name ->
            voiceManager.updateVoiceName(voice.id, name)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { adapter?.notifyDataSetChanged() })
        }
    }

    class VoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.voiceName)
        val option: View = itemView.findViewById(R.id.voiceOption)
    }

    inner class VoiceItemHandler {

        inner class PopupOptionClickListener(private val voice: Voice) : View.OnClickListener {

            override fun onClick(v: View) {
                // The layout is inflated and sized to 140 by 100 dp only once; later taps reuse
                // this window.
                if (popupWindow == null) {
                    val inflater = activity!!.getLayoutInflater()
                    val customView = inflater.inflate(R.layout.popup_baby_voice_option, null)
                    if (customView != null) {
                        val width = DisplayUtils.dpToPxInt(140f, activity!!)
                        val height = DisplayUtils.dpToPxInt(100F, activity!!)
                        popupWindow = PopupWindow(customView, width, height)
                        popupWindow!!.isFocusable = true
                    }
                }

                // A popup already showing is dismissed first so it can be shown again at the newly
                // tapped anchor.
                if (popupWindow!!.isShowing) {
                    popupWindow!!.dismiss()
                }

                // Listeners are replaced on each tap because the popup is shared, so rename and
                // delete act on this listener's voice.
                val rename = popupWindow!!.getContentView().findViewById<TextView>(R.id.rename)
                rename.setOnClickListener(RenameClickListener())
                val delete = popupWindow!!.getContentView().findViewById<TextView>(R.id.delete)
                delete.setOnClickListener(DeleteClickListener())
                // Dropped below the option button, shifted 50 pixels left and aligned bottom-left.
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
                    // The delete request starts and the popup closes at once, without waiting for
                    // the result.
                    voiceRepository().deleteVoice(voice)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(DeleteResultConsumer())
                    popupWindow!!.dismiss()
                }

                /**
                 * 删除结果的回调处理器
                 */
                inner class DeleteResultConsumer : Consumer<Boolean> {

                    @Throws(Exception::class)
                    override fun accept(deleted: Boolean) {
                        // The row is removed only when the manager reports success; false leaves
                        // the list unchanged.
                        if (deleted) {
                            adapter?.removeData(voice)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

    }

}
