/*
 * Shows a bottom-anchored dialog that lists ring messages and tells a doorbell camera to play the
 * one the user taps. onCreate reads the device uid from the arguments and builds an AntsCamera for
 * it, and onResume loads the message list from the cloud. A tap sends the play-voice command. On
 * success, the tapped message is marked as playing and its row is animated. resetRunnable is
 * posted on the host activity's handler to clear that mark after the voice's duration. The host
 * activity must be a BaseActivity, because several calls cast to it without a check.
 */
package com.syvolin.yiplayer.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.ui.BaseActivity
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.yiplayer.PlayerInjector
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.RingMessage
import kotlinx.android.synthetic.main.fragment_dialog_response_message.*

class ResponseMessageFragment : DialogFragment(), View.OnClickListener {

    lateinit var userBean: Account

    // Must be set by the injection call in onCreate before findDevice reads it.
    lateinit var deviceDataSource: DeviceManager

    // Stays null until loadCloudList succeeds, and the adapter shows zero rows while it is null.
    var messages: List<RingMessage>? = null

    companion object {
        private val TAG = ResponseMessageFragment::class.java.simpleName
    }

    interface VoiceSelectListener {
        fun onVoiceSelected(voice: RingMessage)
    }

    lateinit var uid: String

    lateinit var antsCamera: AntsCamera

    // The adapter compares each row's voiceId with this one to choose between the playing icon and
    // the idle icon.
    var selectedVoice: RingMessage? = null

    // Wall-clock millisecond time at which the current playback should end. While the current time
    // is below it, taps are ignored, and 0 means idle.
    var playbackEndTime: Long = 0

    private var listener: VoiceSelectListener? = null

    fun setVoiceSelectListener(listener: VoiceSelectListener?) {
        this.listener = listener
    }

    // Cancels any pending reset so it cannot run after the view is gone and touch rvMessage.
    override fun onDestroyView() {
        (activity as? BaseActivity)?.handler?.removeCallbacks(resetRunnable)
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v) {
            ivClose -> {
                (activity as BaseActivity).handler.removeCallbacks(resetRunnable)
                dismissAllowingStateLoss()
            }
        }
    }

    // Returns to the idle state and rebinds every row so the playing animation stops.
    val resetRunnable = object : Runnable {  // 定义Runnable
        override fun run() {
            selectedVoice = null
            playbackEndTime = 0
            rvMessage.adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayerInjector.playerComponent.injectResponseMessageFragment(this@ResponseMessageFragment)
        // Throws if no arguments were set, and findDevice must return a device for this uid or the
        // !! throws. The injection call above must run first because it supplies deviceDataSource.
        uid = arguments!!.getString("uid", "")
        antsCamera = PlayerInjector.cameraInterface
            .createCamera(
                PlayerInjector.cameraInterface.getP2PDevice(
                    deviceDataSource.findDevice(
                        uid
                    )!!
                )
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Makes the window background transparent so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        return inflater.inflate(R.layout.fragment_dialog_response_message, container)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume. A failure leaves the previous list and visibility unchanged,
        // and the safe calls cover a result that arrives after the view is destroyed.
        PlayerInjector.cameraInterface.loadCloudList(object : ResultCallback<List<RingMessage>> {
            override fun onSuccess(result: List<RingMessage>?) {
                messages = result
                rvMessage?.adapter?.notifyDataSetChanged()
                // A null result is treated the same as an empty one: the list is hidden and the
                // tip is shown.
                if (messages.isNullOrEmpty()) {
                    rvMessage?.visibility = View.GONE
                    tip?.visibility = View.VISIBLE
                } else {
                    rvMessage?.visibility = View.VISIBLE
                    tip?.visibility = View.GONE
                }
            }

            override fun onFailure() {

            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog to full width, pins it to the bottom and turns off the dimming
        // behind it.
        dialog?.window?.let {
            it.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            val windowParams = it.attributes
            windowParams.gravity = Gravity.BOTTOM
            windowParams.dimAmount = 0f
            it.attributes = windowParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val color =
            resources.getColor(R.color.white10)
        rvMessage.apply {
            // HORIZONTAL sends onDraw to drawHorizontalDivider, which draws a 6 px line in this
            // color under each row.
            addItemDecoration(
                DividerItemDecoration(
                    activity!!,
                    LinearLayoutManager.HORIZONTAL,
                    6,
                    color
                )
            )
            layoutManager = LinearLayoutManager(activity)
            adapter = MessageAdapter().apply {
                setItemClickListener(object : BaseRecyclerAdapter.ConnectionListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // playbackEndTime starts at 0, so the first tap always passes. Later taps
                        // are ignored until the previous voice's duration has elapsed.
                        if (playbackEndTime < System.currentTimeMillis()) {
                            // This is stored before the command is sent because the result
                            // callback reads it back.
                            selectedVoice = messages?.get(position)
                            val host = activity as BaseActivity
                            host.showLoading()
                            antsCamera.commandHelper
                                .setDoorbellVoiceResp(
                                    AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPlayVoiceResp(
                                        selectedVoice!!.voiceId
                                    ),
                                    object :
                                        CameraCommandHelper.OnCommandResponse<String> {
                                        override fun onResult(result: String?) {
                                            host.dismissLoading()
                                            // The list was closed meanwhile: nothing more is shown.
                                            if (!isAdded) return
                                            // For a duration of 5, totalTime is 5000 ms and
                                            // playbackEndTime becomes now + 5000. Removing before
                                            // posting leaves only one reset pending.
                                            val totalTime = 1 * selectedVoice!!.duration * 1000L
                                            playbackEndTime = System.currentTimeMillis() + totalTime
                                            (activity as BaseActivity).handler.removeCallbacks(
                                                resetRunnable
                                            )
                                            (activity as BaseActivity).handler.postDelayed(
                                                resetRunnable,
                                                totalTime
                                            )
                                            // Rebinding starts the animation on the row whose
                                            // voiceId matches selectedVoice.
                                            rvMessage.adapter?.notifyDataSetChanged()
                                            listener?.onVoiceSelected(selectedVoice!!)
                                        }

                                        // Only hides the loading indicator. playbackEndTime is
                                        // left as it was, so another tap can retry.
                                        override fun onError(ret: Int) {
                                            host.dismissLoading()
                                        }

                                    })
                        }
                    }
                })
            }
        }
        ivClose.setOnClickListener(this)
    }

    fun show(manager: FragmentManager) {
        // Uses the class name as the fragment tag.
        show(manager, TAG)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        show(transaction, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        val result = super.show(transaction, tag)
        // Runs the committed transaction at once, so the dialog is already added when show
        // returns.
        fragmentManager?.executePendingTransactions()
        return result
    }

    private inner class MessageAdapter :
        BaseRecyclerAdapter(R.layout.fragment_dialog_response_message_item) {
        override fun getItemCount(): Int {
            // Returns zero rows until a list has been loaded.
            return if (messages == null) 0 else messages!!.size
        }

        override fun onBindViewData(viewHolder: ViewHolder?, position: Int) {
            val message: RingMessage? = messages?.get(position)
            viewHolder?.getTextView(R.id.message)?.text = message?.voiceName
            // Matches by voiceId rather than by object, so entries from a reloaded list still
            // match the selection.
            if (selectedVoice != null && selectedVoice!!.voiceId == message!!.voiceId) {
                viewHolder?.getImageView(R.id.ivVoice)
                    ?.setImageResource(R.drawable.ic_talk_play_message)
                val anim = viewHolder?.getImageView(R.id.ivVoice)?.drawable
                // The isRunning check keeps a rebind from starting the animation again while it is
                // already running.
                if (anim is AnimationDrawable) {
                    if (!anim.isRunning)
                        anim.start()
                }
            } else {
                // Stops a running animation before the idle icon replaces it, which matters for
                // recycled holders that were last bound to the playing row.
                val anim = viewHolder?.getImageView(R.id.ivVoice)?.drawable
                if (anim is AnimationDrawable) {
                    if (anim.isRunning)
                        anim.stop()
                }
                viewHolder?.getImageView(R.id.ivVoice)
                    ?.setImageResource(R.drawable.ic_talk_message_2)
            }
        }
    }

    // Draws a divider after each visible child: below it for HORIZONTAL, to its right for
    // VERTICAL. The divider uses the theme's listDivider drawable and, when set, a solid paint
    // rectangle.
    class DividerItemDecoration(
        context: Context,
        orientation: Int
    ) : RecyclerView.ItemDecoration() {
        private var divider: Drawable? = null

        //分割线高度
        private var dividerSize = 2

        //画笔
        private var dividerPaint: Paint? = null

        private var orientation = 0

        /**
         * The primary constructor and init run first. This constructor then sets the size and adds
         * a fill paint, so both the theme drawable and the colored rectangle are drawn.
         */
        constructor(context: Context, orientation: Int, dividerSize: Int, dividerColor: Int) : this(context, orientation) {
            this.dividerSize = dividerSize
            dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            dividerPaint!!.color = dividerColor
            dividerPaint!!.style = Paint.Style.FILL
        }

        /**
         * 绘制View分割线
         */
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVerticalDivider(canvas, parent)
            } else {
                drawHorizontalDivider(canvas, parent)
            }
        }

        /**
         * 绘制横向 item 分割线
         */
        private fun drawHorizontalDivider(canvas: Canvas, parent: RecyclerView) {
            val left = parent.paddingLeft
            // The divider spans the parent's width inside its horizontal padding.
            val right = parent.measuredWidth - parent.paddingRight
            val childSize = parent.childCount
            for (i in 0 until childSize) {
                val child = parent.getChildAt(i)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                // For a child bottom of 120, a margin of 0 and a size of 6, the divider covers 120
                // to 126.
                val top = child.bottom + layoutParams.bottomMargin
                val bottom = top + dividerSize
                if (divider != null) {
                    divider!!.setBounds(left, top, right, bottom)
                    divider!!.draw(canvas)
                }
                if (dividerPaint != null) {
                    canvas.drawRect(
                        left.toFloat(),
                        top.toFloat(),
                        right.toFloat(),
                        bottom.toFloat(),
                        dividerPaint!!
                    )
                }
            }
        }

        /**
         * 绘制纵向 item 分割线
         */
        private fun drawVerticalDivider(canvas: Canvas, parent: RecyclerView) {
            val top = parent.paddingTop
            val bottom = parent.measuredHeight - parent.paddingBottom
            val childSize = parent.childCount
            for (i in 0 until childSize) {
                val child = parent.getChildAt(i)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                // The divider starts at the child's right edge plus its right margin and is
                // dividerSize wide.
                val left = child.right + layoutParams.rightMargin
                val right = left + dividerSize
                if (divider != null) {
                    divider!!.setBounds(left, top, right, bottom)
                    divider!!.draw(canvas)
                }
                if (dividerPaint != null) {
                    canvas.drawRect(
                        left.toFloat(),
                        top.toFloat(),
                        right.toFloat(),
                        bottom.toFloat(),
                        dividerPaint!!
                    )
                }
            }
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Sets left, top and right to 0 and bottom to dividerSize, so in either orientation
            // space is reserved only below each item.
            outRect[0, 0, 0] = dividerSize
        }

        companion object {
            private val DIVIDER_ATTRS = intArrayOf(
                android.R.attr.listDivider
            )
        }

        /**
         * 初始化分割线
         */
        init {
            // Any value other than VERTICAL or HORIZONTAL throws IllegalArgumentException.
            require(!(orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL)) { "请输入正确的参数！" }
            this.orientation = orientation
            val ta = context.obtainStyledAttributes(DIVIDER_ATTRS)
            // This is null when the theme defines no listDivider, and then only the paint draws.
            divider = ta.getDrawable(0)
            ta.recycle()
        }
    }
}
