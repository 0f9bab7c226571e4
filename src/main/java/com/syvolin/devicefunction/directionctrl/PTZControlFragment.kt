/*
 * Runs a camera's pan-tilt panel: a hold-to-move direction pad, saved preset positions with
 * snapshots, auto cruise, motion tracking and panorama capture. onCreate resolves the device from
 * the uid argument, connects its camera and keeps its command helper, and onViewCreated shows tabs
 * by feature flags and wires the views. The host then calls onDeviceInfoReceived, which reads the
 * camera's cached pan-tilt info into ptzInfo, syncs the cruise switch and state, checks for a
 * running panorama and rebuilds the preset list. State (NORMAL, PANORAMA, CRUISING) picks the
 * panel and what the panorama and preset buttons do. Two handler loops run here: the held
 * direction is resent every second, and panorama progress is polled every two seconds until it
 * finishes or fails.
 */
package com.syvolin.devicefunction.directionctrl

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp
import com.xiaomi.fastvideo.PhotoView.PhotoSnapCallback
import com.dorvania.yicamera.bean.AlertSwitchInfo
import com.dorvania.yicamera.fragment.CruiseModeDialogFragment
import com.syvolin.base.BaseApplication
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.view.LabelLayout
import com.syvolin.base.view.zjSwitch
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.camera.sdk.PanDirection
import com.syvolin.devicefunction.PhotoSaver
import com.syvolin.devicefunction.R
import com.syvolin.log.AntsLog
import java.util.Collections

/**
 * Ptz - Controller
 */
class PTZControlFragment : BaseFragment(), View.OnClickListener, zjSwitch.OnSwitchChangedListener {
    private val logTag = "PTZControlFragment"

    /**
     * Changed only through setState, which also saves the state being left into previousState.
     */
    private var state = PTZControlFragment.State.NORMAL

    /**
     * Holds the state left by the last real change made through setState.
     */
    private var previousState = PTZControlFragment.State.NORMAL

    /**
     * Found by uid in onCreate; its feature flags decide which tabs, rows and buttons are shown,
     * so every method that reads it needs onCreate to have run.
     */
    private lateinit var deviceInfo: DeviceStatus

    /**
     * Built from deviceInfo and connected in onCreate; its cameraInfo.deviceInfo is the cached
     * device data read for presets, pan-tilt info and timelapse checks.
     */
    lateinit var antsCamera: AntsCamera

    /**
     * Taken from antsCamera.commandHelper once in onCreate; some methods send through this field
     * and others through antsCamera.commandHelper directly.
     */
    private lateinit var commandHelper: CameraCommandHelper

    private var deviceUid = ""

    /**
     * Panorama progress state for a capture in progress; showPanoramaProgress keeps the panorama
     * panel for this and for panoramaDoneState.
     */
    private val panoramaRunningState = 1

    private val panoramaDoneState = 2

    /**
     * Panorama failure state; onPanoramaProgress also reports a negative percent as this state.
     */
    private val panoramaFailedState = 3

    /**
     * startPanorama treats only this result from the start command as success; any other value
     * counts as a refused start.
     */
    private val panoramaStateCode = 0

    var presetDialog: PresetFunDialogFragment? = null

    /**
     * The host activity when it implements SnapshotRequester, else null; with null, addPreset only
     * re-enables the preset button.
     */
    private var snapshotRequester: SnapshotRequester? = null

    /**
     * True when the last device-info fetch reported videoFlag "1"; startPanorama sends the start
     * command only when this and dataLoaded are both true.
     */
    private var sessionValid = false

    /**
     * Set when a device-info fetch returns and cleared in onPause, so a panorama attempt after
     * resuming fetches again unless onResume's fetch has already come back.
     */
    private var dataLoaded = false

    /**
     * Read from the arguments; true alone is enough to show the controller tab even without the
     * control-panel feature.
     */
    private var supportsPtz = false

    /**
     * True from a pad press until its release; directionRunnable reposts itself only while this is
     * true, so clearing it ends the repeat loop.
     */
    private var isPtzMoving = false

    /**
     * Direction code of the held pad position from getDirectionCode; 0 for an unknown position.
     */
    private var directionCode = 0

    /**
     * Set once the user confirms the timelapse warning; after that, pad presses move the camera
     * for the rest of this fragment's life even while a timelapse runs.
     */
    private var rotateDisableConfirmed = false

    /**
     * While true, refreshPresets leaves presetItems untouched so the current selection is not
     * wiped; clearPresetSelection sets it back to false.
     */
    var isSelectionMode = false

    /**
     * Built in onCreate with the click and long-click listeners and attached to presetList in
     * setupViews.
     */
    private lateinit var presetAdapter: BaseRecyclerAdapter

    /**
     * Indicator switch of the motionTrack row, set in setupViews; methods that touch this or the
     * three fields below must run after setupViews.
     */
    private lateinit var mSwitchMotionTrack: zjSwitch

    private lateinit var mSwitchCruise: zjSwitch

    private lateinit var cruiseRouteDescription: TextView

    private lateinit var cruisePeriodDescription: TextView

    /**
     * Pan-tilt info read from the camera's cached device info by onDeviceInfoReceived and
     * refreshPtzUi; setCruisePeriod and setCruiseMode write to it before the camera answers and
     * put the old values back on error.
     */
    private var ptzInfo: SMsgAVIoctrlPTZInfoResp? = null

    /**
     * Optional host callback told of cruise, motion-track and panorama changes.
     */
    private var controllerListener: ControllerListener? = null

    /**
     * Items picked while selecting presets; selectAllPresets fills it with every item and
     * clearPresetSelection empties it.
     */
    val selectedPresets = ArrayList<PresetItem>()

    /**
     * Rows shown by presetAdapter; rebuilt by refreshPresets from the cached preset indexes and
     * sorted by PresetItem's own ordering.
     */
    val presetItems = ArrayList<PresetItem>()

    private var presets = emptyList<Int>()

    /**
     * PTZ - Direction
     */
    private val directionRunnable = object : Runnable {
        // Sends the held direction, then reposts itself one second later; a press held from 0 s to
        // 2.5 s sends at 0, 1 and 2 s, and the run at 3 s sends nothing because isPtzMoving is
        // false by then.
        override fun run() {
            if (isPtzMoving) {
                commandHelper.sendPanDirection(directionCode, 0)
                AntsLog.d(logTag, "directionCode :$directionCode")
                handler.postDelayed(this, 1000)
            }
        }
    }

    private val stopRunnable = object : Runnable {
        override fun run() {
            // With a null token this drops every pending callback and message on this handler, so
            // a queued panorama poll is dropped along with the repeating direction command.
            handler.removeCallbacksAndMessages(null)
            commandHelper.stopPtzCtrl()
        }
    }

    private val pollingPanoramaRunnable = object : Runnable {
        // One progress poll: a result goes to onPanoramaProgress, which decides whether to poll
        // again, and an error schedules another try in two seconds.
        override fun run() {
            AntsLog.w(logTag, "------- pollingPanoramaRunnable  pollingPanoramaRunnable ")
            antsCamera.commandHelper.pollingPanoramaCapture(object : CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlPanoramaCaptureScheduleResp> {
                override fun onResult(sMsgAVIoctrlPanoramaCaptureScheduleResp: SMsgAVIoctrlPanoramaCaptureScheduleResp) {
                    val percent = sMsgAVIoctrlPanoramaCaptureScheduleResp.percent
                    val state = sMsgAVIoctrlPanoramaCaptureScheduleResp.state
                    AntsLog.w(logTag, "pollingPanoramaRunnable percent : $percent, state:$state")
                    onPanoramaProgress(state, percent)
                }

                override fun onError(code: Int) {
                    retryPanoramaPolling()
                    AntsLog.d(logTag, "pollingPanoramaRunnable onError : $code")
                }
            })
        }
    }

    companion object {

        val SUPPORT_PTZ_KEY = "SUPPORT_PTZ"

        /**
         * An empty uid throws before any fragment is made; onCreate reads the same "uid" and
         * SUPPORT_PTZ keys back.
         */
        fun createInstance(uid: String, supportsPtz: Boolean): PTZControlFragment {
            if (TextUtils.isEmpty(uid)) {
                throw IllegalArgumentException("uid cannot be empty")
            }
            val fragment = PTZControlFragment()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putBoolean(SUPPORT_PTZ_KEY, supportsPtz)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: the arguments give the uid, the uid gives the device (the !! throws if no
        // device has it), the device gives the camera, which is connected before its command
        // helper is kept.
        super.onCreate(savedInstanceState)
        deviceUid = arguments?.getString("uid") ?: throw  IllegalArgumentException("uid couldn't be null!")
        supportsPtz = arguments!!.getBoolean(SUPPORT_PTZ_KEY, false)
        deviceInfo = BaseApplication.getInstance().appComponent.deviceManager.findDevice(deviceUid)!!
        val device = BaseApplication.getInstance().appComponent.deviceManager.toP2PDevice(deviceInfo)
        antsCamera = BaseApplication.getInstance().appComponent.deviceManager.toAntsCamera(device)
        antsCamera.connect()
        commandHelper = antsCamera.commandHelper
        // The player screen takes the preset's picture from its live view.
        snapshotRequester = activity as? SnapshotRequester

        // The adapter and its listeners are made here, before any view exists, so setupViews only
        // has to attach it to the list.
        val adapter = PresetAdapter(this, R.layout.devfun_layout_item_preset)
        adapter.setItemLongClickListener(PresetItemActionListener(adapter, this))
        adapter.setItemClickListener(PresetItemClickListener(adapter, this))
        presetAdapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.devfun_fragment_ptzcontrol, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tab visibility is set before setupViews wires listeners; both need the inflated view,
        // which exists from this point.
        super.onViewCreated(view, savedInstanceState)
        updateTabVisibility(deviceInfo)
        setupViews()
    }

    /**
     * Update tab visibility
     */
    fun updateTabVisibility(deviceInfo: DeviceStatus) {
        // Each early block only makes tabs visible; later blocks can hide tabsPanel again. A
        // device with the control panel and cruise features but without presets ends with
        // tabsPanel gone because of the last check.
        if (deviceInfo.supportsFeature(DeviceFeature.controlpannelSupport) || supportsPtz) {
            view?.findViewById<LinearLayout>(R.id.controllerTab)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.tabsPanel)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.controllerPanel)?.visibility = View.VISIBLE
        }
        if (deviceInfo.supportsFeature(DeviceFeature.presetSupport)) {
            view?.findViewById<LinearLayout>(R.id.bookmarkTab)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.tabsPanel)?.visibility = View.VISIBLE
        }
        // The cruise tab needs the device online plus cruise or motion-track support; otherwise
        // the whole tab bar is hidden, overriding what the first two blocks showed.
        if (deviceInfo.isOnline() && (deviceInfo.supportsFeature(DeviceFeature.motionCruiseSuppport) ||
                        deviceInfo.supportsFeature(DeviceFeature.motionTrackSupport))) {
            view?.findViewById<LinearLayout>(R.id.cruiseTab)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.tabsPanel)?.visibility = View.VISIBLE
            // The route row needs panorama or preset cruise support; showing either the route row
            // or the period row also shows the autoCruise row.
            if (!deviceInfo.supportsFeature(DeviceFeature.supportPanoramaCruise) && !deviceInfo.supportsFeature(DeviceFeature.supportPresetCruise)) {
                view?.findViewById<LabelLayout>(R.id.cruiseRoute)?.visibility = View.GONE
            } else {
                view?.findViewById<LabelLayout>(R.id.autoCruise)?.visibility = View.VISIBLE
                view?.findViewById<LabelLayout>(R.id.cruiseRoute)?.visibility = View.VISIBLE
            }

            // The period row needs all-day or defined-period cruise support.
            if (!deviceInfo.supportsFeature(DeviceFeature.supportAllDayCruise) && !deviceInfo.supportsFeature(DeviceFeature.supportDefinedCruise)) {
                view?.findViewById<LabelLayout>(R.id.cruisePeriod)?.visibility = View.GONE
            } else {
                view?.findViewById<LabelLayout>(R.id.autoCruise)?.visibility = View.VISIBLE
                view?.findViewById<LabelLayout>(R.id.cruisePeriod)?.visibility = View.VISIBLE
            }
            if (deviceInfo.supportsFeature(DeviceFeature.motionTrackSupport)) {
                view?.findViewById<LabelLayout>(R.id.motionTrack)?.visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.cruiseTab)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.tabsPanel)?.visibility = View.GONE
        }

        if (!deviceInfo.supportsFeature(DeviceFeature.presetSupport)) {
            view?.findViewById<LinearLayout>(R.id.tabsPanel)?.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Forces startPanorama to fetch again unless onResume's fetch returns first.
        dataLoaded = false
    }

    override fun onResume() {
        super.onResume()
        val uid = BaseApplication.getInstance().appComponent.account.getUserId()
        // Asynchronous fetch for the signed-in account; only onNext is handled, and it sets both
        // flags that startPanorama checks.
        BaseApplication.getInstance().appComponent.deviceManager.fetchDeviceInfo(deviceInfo.uid, uid, object : ResultObserver<AlertSwitchInfo>() {
            override fun onNext(o: AlertSwitchInfo) {
                // The panorama needs the camera's video switched on.
                sessionValid = "1" == o.videoFlag
                dataLoaded = true
            }
        })
        AntsLog.d("getDeviceInfo", "--------ptz-----------3-1")
    }

    /**
     * Assigns the lateinit switch and subtitle fields, so it must run once on the inflated view
     * before anything calls updateAutoCruiseUi, updateCruiseModeLabel or showCruisePeriod.
     */
    fun setupViews() {
        view?.findViewById<DirectionCtrlView>(R.id.mDirctionCtrlView)?.setDirectionListener(object : DirectionCtrlView.OnDirectionListener {

            override fun onDirectionReleased() {
                // Clearing the flag stops the repeat loop, and stopRunnable runs at once on this
                // thread to drop queued sends and tell the camera to stop.
                isPtzMoving = false
                stopRunnable.run()
            }

            override fun onDirectionPressed(position: Int) {
                // While a timelapse runs, the first press only shows a warning; confirming it lets
                // later presses move the camera, and the left button leaves the warning in place
                // for the next press.
                if (hasTimelapseRunning() && !rotateDisableConfirmed) {
                    helper.showMessageDialog(R.string.timelapse_hint_rotateDisable, R.string.ok, object : DialogButtonListener {
                        override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
                            rotateDisableConfirmed = true
                        }

                        override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
                        }
                    })
                } else {
                    // The flag is set before posting so the first run of directionRunnable sends
                    // the command.
                    isPtzMoving = true
                    directionCode = getDirectionCode(position)
                    handler.post(directionRunnable)
                }
            }
        })
        // The panorama button is shown and clickable only when the device supports panorama.
        if (deviceInfo.supportsFeature(DeviceFeature.panoramaSupport)) {
            view?.findViewById<RelativeLayout>(R.id.btnPanorama)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.btnPanorama)?.setOnClickListener(this)
        } else {
            view?.findViewById<RelativeLayout>(R.id.btnPanorama)?.visibility = View.GONE
        }
        if (deviceInfo.supportsFeature(DeviceFeature.presetSupport)) {
            view?.findViewById<RelativeLayout>(R.id.btnPreset)?.setOnClickListener(this)
            view?.findViewById<RelativeLayout>(R.id.btnPreset)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.bookmarkTab)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RelativeLayout>(R.id.btnPreset)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.bookmarkTab)?.visibility = View.GONE
        }
        view?.findViewById<ImageView>(R.id.iconController)?.isSelected = true
        view?.findViewById<LinearLayout>(R.id.controllerTab)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.bookmarkTab)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.cruiseTab)?.setOnClickListener(this)
        // Two-column grid of preset tiles.
        view?.findViewById<RecyclerView>(R.id.presetList)?.layoutManager = GridLayoutManager(activity, 2)
        view?.findViewById<RecyclerView>(R.id.presetList)?.addItemDecoration(object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, itemPosition: Int,
                                        parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                val first = activity!!.resources.getDimensionPixelSize(R.dimen.layout_margin_20dp)
                val normal = activity!!.resources.getDimensionPixelSize(R.dimen.layout_margin_10dp)
                // Even positions are the left column and odd the right: position 2 gets 20dp left
                // and 10dp right, position 3 gets 10dp left and 20dp right, each with 10dp on top
                // and no bottom gap.
                if (itemPosition % 2 == 0) {
                    outRect.set(first, normal, normal, 0)
                } else {
                    outRect.set(normal, normal, first, 0)
                }
            }
        })
        view?.findViewById<RecyclerView>(R.id.presetList)?.adapter = presetAdapter

        // These rows route taps through onClick; changes of the switches themselves go to
        // onSwitchChanged.
        view!!.findViewById<LabelLayout>(R.id.motionTrack).setOnClickListener(this)
        view!!.findViewById<LabelLayout>(R.id.autoCruise).setOnClickListener(this)
        view!!.findViewById<LabelLayout>(R.id.cruiseRoute).setOnClickListener(this)
        view!!.findViewById<LabelLayout>(R.id.cruisePeriod).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.turnOffAutoCruise).setOnClickListener(this)

        // The cast fails at runtime if the row's indicator view is not a zjSwitch.
        mSwitchMotionTrack = view!!.findViewById<LabelLayout>(R.id.motionTrack).getIndicatorView() as zjSwitch
        mSwitchCruise = view!!.findViewById<LabelLayout>(R.id.autoCruise).getIndicatorView() as zjSwitch
        mSwitchCruise.setOnSwitchChangedListener(this)
        mSwitchMotionTrack.setOnSwitchChangedListener(this)
        cruisePeriodDescription = view!!.findViewById<LabelLayout>(R.id.cruisePeriod).getSubtitleView()
        cruiseRouteDescription = view!!.findViewById<LabelLayout>(R.id.cruiseRoute).getSubtitleView()
        view!!.findViewById<TextView>(R.id.turnOffAutoCruise).setOnClickListener(this)
    }

    fun onDeviceInfoReceived(deviceInfo: SMsgAVIoctrlDeviceInfoResp?) {
        // The response argument is not read; pan-tilt data comes from the camera's cached device
        // info, and without it the method returns before any UI sync, panorama check or preset
        // refresh.
        if (antsCamera != null) {
            ptzInfo = antsCamera.cameraInfo.deviceInfo.pizInfo
        }
        if (ptzInfo == null) {
            return
        }
        // A cruise state of 1 counts as cruising; any other value counts as normal.
        if (ptzInfo!!.curiseState.toInt() == 1) {
            updateAutoCruiseUi(true)
            setState(PTZControlFragment.State.CRUISING)
        } else {
            updateAutoCruiseUi(false)
            setState(PTZControlFragment.State.NORMAL)
        }
        updateCruiseModeLabel(ptzInfo!!.cruiseMode)
        showCruisePeriod(ptzInfo!!.startTime, ptzInfo!!.endTime)

        val controllerIcon = view!!.findViewById<ImageView>(R.id.iconController)
        // The panel is redrawn only when the controller tab is selected, so an open preset or
        // cruise panel is not replaced.
        if (controllerIcon?.isSelected!!) {
            showPanelForState()
        }
        AntsLog.w(logTag, "---getDeviceInfo---- pollingPanoramaRunnable  pollingPanoramaRunnable 0")
        if (this.deviceInfo.supportsFeature(DeviceFeature.panoramaSupport)) {
            AntsLog.w(logTag, "---getDeviceInfo---- pollingPanoramaRunnable  pollingPanoramaRunnable 1")
            // This first poll picks up a capture that is still running; a finished or failed
            // capture is only logged, so no stale progress is shown.
            antsCamera.commandHelper.pollingPanoramaCapture(object : CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlPanoramaCaptureScheduleResp> {
                override fun onResult(sMsgAVIoctrlPanoramaCaptureScheduleResp: SMsgAVIoctrlPanoramaCaptureScheduleResp) {
                    val percent = sMsgAVIoctrlPanoramaCaptureScheduleResp.percent
                    val state = sMsgAVIoctrlPanoramaCaptureScheduleResp.state
                    AntsLog.w(logTag, "pollingPanoramaRunnable percent : $percent, state:$state")
                    if (state == panoramaRunningState) {
                        onPanoramaProgress(state, percent)
                    }
                }

                override fun onError(code: Int) {
                    // Error code -3013 ends polling here; any other error retries in two seconds.
                    if (-3013 != code) {
                        retryPanoramaPolling()
                    }
                    AntsLog.d(logTag, "pollingPanoramaRunnable onError : $code")
                }
            })
        }
        // Runs last so the preset list matches the same cached device info.
        refreshPresets()
    }

    fun setControllerListener(listener: ControllerListener) {
        this.controllerListener = listener
    }

    fun selectAllPresets() {
        // Replaces any earlier selection with every item, each marked selected.
        selectedPresets.clear()
        for (preset in presetItems) {
            preset.selected = true
            selectedPresets.add(preset)
        }
        presetAdapter.notifyDataSetChanged()
    }

    fun clearPresetSelection() {
        // Leaving selection mode lets refreshPresets rebuild the list again.
        selectedPresets.clear()
        isSelectionMode = false
        for (preset in presetItems) {
            preset.selected = false
        }
        presetAdapter.notifyDataSetChanged()
    }

    /**
     * Checks the cache, pan movement and preset count, disables the preset button against double
     * adds, asks the host for a snapshot, saves it, asks the camera to add a preset, stores the
     * image path under the new index and refreshes; each shown callback path re-enables the
     * button.
     */
    fun addPreset() {
        if (antsCamera.cameraInfo.deviceInfo == null || antsCamera.cameraInfo.deviceInfo.presets == null) {
            return
        }

        // Refuses while the last received frame reports the camera panning.
        if (antsCamera.lastAvFrame != null && antsCamera.lastAvFrame.panState.isPanMoving) {
            helper.showMessage(R.string.camera_cruise_hint_preset_failure2)
            return
        }

        // More than seven stored presets is full: with 8 stored the add is refused, with 7 an
        // eighth may be added.
        if (antsCamera.cameraInfo.deviceInfo.presets.size > 7) {
            helper.showMessage(R.string.camera_cruise_hint_preset_full)
            return
        }

        view!!.findViewById<RelativeLayout>(R.id.btnPreset).isEnabled = false
        if (snapshotRequester != null) {
            snapshotRequester!!.requestSnapshot(object : PhotoSnapCallback {
                override fun onSnap(bitmap: Bitmap?) {
                    if (bitmap == null) {
                        helper.showMessage(R.string.camera_cruise_hint_preset_failure)
                        view?.findViewById<RelativeLayout>(R.id.btnPreset)?.isEnabled = true
                        return
                    }

                    PhotoSaver.save(bitmap, false, context, object : PhotoSaver.SaveCallback {
                        override fun onSaved(imagePath: String?) {
                            antsCamera.commandHelper.addUserPtzPreset(object : CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlPTZPresetGETResp> {
                                override fun onResult(resp: SMsgAVIoctrlPTZPresetGETResp?) {
                                    if (resp == null) {
                                        view?.findViewById<RelativeLayout>(R.id.btnPreset)?.isEnabled = true
                                        return
                                    }
                                    // A positive index means the camera stored the preset; zero or
                                    // below shows failure and stores no image path.
                                    if (resp.presetIndex > 0) {
                                        helper.showMessage(R.string.camera_cruise_hint_preset_success)
                                        AntsLog.d(logTag, "addpreset put key : " + deviceInfo.uid + "PRESET_IMAGE_URL" + resp.presetIndex)
                                        // Key is uid + "PRESET_IMAGE_URL" + index, e.g. uid "abc"
                                        // and index 3 give "abcPRESET_IMAGE_URL3"; refreshPresets
                                        // reads the same key.
                                        PreferenceHelper.getInstance().putString(deviceInfo.uid + "PRESET_IMAGE_URL" + resp.presetIndex, imagePath)
                                        refreshPresets()
                                    } else {
                                        helper.showMessage(R.string.camera_cruise_hint_preset_failure)
                                    }
                                    view!!.findViewById<RelativeLayout>(R.id.btnPreset).isEnabled = true
                                }

                                override fun onError(err: Int) {
                                    helper.showMessage(R.string.camera_cruise_hint_preset_failure)
                                    view!!.findViewById<RelativeLayout>(R.id.btnPreset).isEnabled = true
                                }
                            })
                        }
                    })
                }
            })
        } else {
            view!!.findViewById<RelativeLayout>(R.id.btnPreset).isEnabled = true
        }
    }

    private fun refreshPresets() {
        // Skipped in selection mode; otherwise presetItems is rebuilt from the camera's cached
        // preset indexes.
        if (isSelectionMode)
            return
        if (antsCamera == null || antsCamera.cameraInfo == null || antsCamera.cameraInfo.deviceInfo == null)
            return

        presetItems.clear()
        presets = antsCamera.cameraInfo.deviceInfo.presets
        // With no presets, the empty hint shows and the list and edit hint hide.
        if (presets == null || presets.isEmpty()) {
            view!!.findViewById<TextView>(R.id.emptyPresetHint)?.visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.presetList)?.visibility = View.GONE
            view!!.findViewById<TextView>(R.id.editHint)?.visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.emptyPresetHint)?.visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.presetList)?.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.editHint)?.visibility = View.VISIBLE
            for (i in presets.indices) {
                AntsLog.d(logTag, "Preset-Key : " + "PRESET_IMAGE_URL" + presets[i])
                val item = PresetItem()
                // The tile image comes from the path stored by addPreset under the same key.
                item.imageUrl = PreferenceHelper.getInstance().getString(deviceInfo.uid + "PRESET_IMAGE_URL" + presets[i])
                item.index = presets[i]
                presetItems.add(item)
            }
            Collections.sort(presetItems)
        }
        // Runs in both branches, so an empty preset list also clears the shown rows.
        presetAdapter.notifyDataSetChanged()
    }

    /**
     * Returns true only for a real change; setting the current state again does nothing and does
     * not call onStateChanged.
     */
    fun setState(state: PTZControlFragment.State): Boolean {
        val oldState = this.state
        if (oldState != state) {
            this.previousState = oldState
            this.state = state
            onStateChanged(oldState, state)
            return true
        }
        return false
    }

    fun onStateChanged(oldState: PTZControlFragment.State, newState: PTZControlFragment.State) {

    }

    fun onPanoramaClicked() {
        Log.i(logTag, "onPanoramaClicked: $state")
        // NORMAL shows loading and tries to start a panorama, and each branch of startPanorama
        // dismisses that loading; CRUISING calls onCruiseStop; PANORAMA does nothing.
        when (state) {
            PTZControlFragment.State.NORMAL -> {
                showLoading()
                startPanorama()
            }
            PTZControlFragment.State.CRUISING -> onCruiseStop()
            PTZControlFragment.State.PANORAMA -> {

            }
        }
    }

    fun onCruiseStop() {

    }

    fun onPanoramaStop() {

    }

    fun onPresetClicked() {
        // Normal and cruising both add a preset; during a panorama the button calls onPanoramaStop
        // instead.
        when (state) {
            PTZControlFragment.State.NORMAL -> {
                addPreset()
            }
            PTZControlFragment.State.CRUISING -> {
                addPreset()
            }
            PTZControlFragment.State.PANORAMA -> onPanoramaStop()
        }
    }

    fun showPanelForState() {
        // Controller tab content by state: the panorama panel, the cruise-running panel, or the
        // direction pad; the preset and cruise panels are hidden in every case.
        when (state) {
            PTZControlFragment.State.PANORAMA -> {
                view?.findViewById<RelativeLayout>(R.id.controllerPanel)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.panoramaPanel)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.cruisingRunningPannel)?.visibility = View.GONE
            }
            PTZControlFragment.State.CRUISING -> {
                view?.findViewById<LinearLayout>(R.id.cruisingRunningPannel)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.panoramaPanel)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.controllerPanel)?.visibility = View.GONE
            }

            else -> {
                view?.findViewById<LinearLayout>(R.id.cruisingRunningPannel)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.controllerPanel)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.panoramaPanel)?.visibility = View.GONE
            }
        }
        view?.findViewById<LinearLayout>(R.id.presetPanel)?.visibility = View.GONE
        view?.findViewById<ScrollView>(R.id.cruisePanel)?.visibility = View.GONE
    }

    /**
     * Shows the preset tab alone and rebuilds its list each time it opens.
     */
    fun showPresetPanel() {
        view?.findViewById<RelativeLayout>(R.id.controllerPanel)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.panoramaPanel)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.presetPanel)?.visibility = View.VISIBLE
        view?.findViewById<ScrollView>(R.id.cruisePanel)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.cruisingRunningPannel)?.visibility = View.GONE
        refreshPresets()
    }

    /**
     * Swaps only the pad and panorama panels; other panels keep their visibility.
     */
    fun showControllerPanel() {
        view?.findViewById<RelativeLayout>(R.id.controllerPanel)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.panoramaPanel)?.visibility = View.GONE
    }

    fun showPanoramaPanel() {
        view?.findViewById<RelativeLayout>(R.id.controllerPanel)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.panoramaPanel)?.visibility = View.VISIBLE
    }

    /**
     * Shows the cruise tab alone and syncs its switches and labels from the cached pan-tilt info.
     */
    fun showCruisePanel() {
        view?.findViewById<RelativeLayout>(R.id.controllerPanel)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.panoramaPanel)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.presetPanel)?.visibility = View.GONE
        view?.findViewById<ScrollView>(R.id.cruisePanel)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.cruisingRunningPannel)?.visibility = View.GONE
        refreshPtzUi()
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by equality against views looked up now; the first matching
        // branch wins, and each tab branch acts only if that tab is not already selected.
        when (view) {
            this.view?.findViewById<RelativeLayout>(R.id.btnPanorama) -> onPanoramaClicked()
            this.view?.findViewById<RelativeLayout>(R.id.btnPreset) -> onPresetClicked()
            this.view?.findViewById<LinearLayout>(R.id.controllerTab) -> {
                if (this.view!!.findViewById<ImageView>(R.id.iconController)?.isSelected != true) {
                    this.view!!.findViewById<ImageView>(R.id.iconController)?.isSelected = true
                    this.view!!.findViewById<ImageView>(R.id.iconPreset)?.isSelected = false
                    this.view!!.findViewById<ImageView>(R.id.iconCruise)?.isSelected = false
                    showPanelForState()
                }
            }
            this.view?.findViewById<LinearLayout>(R.id.bookmarkTab) -> {
                if (this.view!!.findViewById<ImageView>(R.id.iconPreset)?.isSelected != true) {
                    this.view!!.findViewById<ImageView>(R.id.iconPreset)?.isSelected = true
                    this.view!!.findViewById<ImageView>(R.id.iconController)?.isSelected = false
                    this.view!!.findViewById<ImageView>(R.id.iconCruise)?.isSelected = false
                    showPresetPanel()
                }
            }
            this.view?.findViewById<LinearLayout>(R.id.cruiseTab) -> {
                if (this.view!!.findViewById<ImageView>(R.id.iconCruise)?.isSelected != true) {
                    this.view!!.findViewById<ImageView>(R.id.iconCruise)?.isSelected = true
                    this.view!!.findViewById<ImageView>(R.id.iconPreset)?.isSelected = false
                    this.view!!.findViewById<ImageView>(R.id.iconController)?.isSelected = false
                    showCruisePanel()
                }
            }
            this.view?.findViewById<LabelLayout>(R.id.motionTrack) -> {
                // A tap on the row asks for the opposite of the current switch value; the switch
                // itself is set later by the cruise or motion-track path.
                onSwitchChanged(mSwitchMotionTrack, !mSwitchMotionTrack.isChecked)
            }
            this.view?.findViewById<LabelLayout>(R.id.autoCruise) -> {
                onSwitchChanged(mSwitchCruise, !mSwitchCruise.isChecked)
            }
            this.view?.findViewById<LabelLayout>(R.id.cruisePeriod) -> {
                // The period and route dialogs open only while ptzInfo says cruising is on.
                if (ptzInfo == null || ptzInfo!!.curiseState.toInt() == 0) {
                    return
                }
                CruiseTimeDialogFragment.newInstance(ptzInfo!!.startTime, ptzInfo!!.endTime).show(childFragmentManager)
            }
            this.view?.findViewById<LabelLayout>(R.id.cruiseRoute) -> {
                if (ptzInfo == null || ptzInfo!!.curiseState.toInt() == 0) {
                    return
                }
                // The route dialog gets the cached preset count, or 0 when the cache holds no
                // preset list.
                var presetCount = 0
                if (antsCamera.cameraInfo.deviceInfo.presets != null) {
                    presetCount = antsCamera.cameraInfo.deviceInfo.presets.size
                }
                CruiseModeDialogFragment.newInstance(ptzInfo!!.cruiseMode, presetCount).show(childFragmentManager)
            }
            this.view?.findViewById<TextView>(R.id.turnOffAutoCruise) -> {
                // Turns cruise off through the same path as the switch, which sets NORMAL, so
                // showPanelForState then shows the direction pad.
                mSwitchCruise.isChecked = false
                onSwitchChanged(mSwitchCruise, false)
                showPanelForState()
            }
        }
    }

    fun refreshPtzUi() {
        // Refreshes ptzInfo from the cache and syncs switches and labels, but unlike
        // onDeviceInfoReceived it does not change state.
        if (antsCamera.cameraInfo.deviceInfo != null) {
            ptzInfo = antsCamera.cameraInfo.deviceInfo.pizInfo
            if (ptzInfo == null) {
                return
            }
            // A motion-track state of 1 means on; the host is told the resulting switch value.
            mSwitchMotionTrack.isChecked = ptzInfo!!.motionTrackState.toInt() == 1
            controllerListener?.onMotionTrackChanged(mSwitchMotionTrack.isChecked)
            updateAutoCruiseUi(ptzInfo!!.curiseState.toInt() == 1)
            updateCruiseModeLabel(ptzInfo!!.cruiseMode)
            showCruisePeriod(ptzInfo!!.startTime, ptzInfo!!.endTime)
        }
    }

    override fun onSwitchChanged(switchObj: zjSwitch, checked: Boolean) {
        // Cruise changes update the UI at once and confirm with the camera; motion-track changes
        // go to the camera first.
        if (switchObj == mSwitchCruise) {
            AntsLog.d(logTag, "onSwitchChanged mSwitchCruise")
            // The switch and the state change right away. setCruiseStateOnCamera puts the switch
            // and the state back if the camera rejects the change.
            updateAutoCruiseUi(checked)
            setCruiseStateOnCamera(checked)
            if (checked) {
                setState(PTZControlFragment.State.CRUISING)
            } else {
                setState(PTZControlFragment.State.NORMAL)
            }
        } else if (switchObj == mSwitchMotionTrack) {
            setMotionTrackStatus(mSwitchMotionTrack, checked)
        }
    }

    private fun setMotionTrackStatus(switchView: zjSwitch, checked: Boolean) {
        AntsLog.d("getDeviceInfo", "-----setMotionTrackStatus------------ 1")
        // Motion tracking cannot be turned on while a timelapse is still running
        if (checked && antsCamera.cameraInfo != null && antsCamera.cameraInfo.deviceInfo != null &&
                antsCamera.cameraInfo.deviceInfo.v1_lapse_left_time != 0) {
            helper.showMessageDialog(R.string.timelapse_hint_openLater, R.string.system_got, object : DialogButtonListener {
                override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
                    switchView.isChecked = false
                }

                override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
                }
            })
            return
        }
        AntsLog.d("getDeviceInfo", "-----setMotionTrackStatus------------ 2")
        // Loading stays up until the camera answers; the switch is set to the requested value on
        // success and to its opposite on error.
        showLoading()
        antsCamera.commandHelper.setMotionTrackState(checked, object : CameraCommandHelper.OnCommandResponse<ByteArray> {
            override fun onResult(bytes: ByteArray?) {
                dismissLoading()
                mSwitchMotionTrack.isChecked = checked
                AntsLog.d("getDeviceInfo", "-----setMotionTrackStatus------------ 3")
                controllerListener?.onMotionTrackChanged(checked)
            }

            override fun onError(code: Int) {
                AntsLog.d("getDeviceInfo", "-----setMotionTrackStatus------------ 4")
                dismissLoading()
                mSwitchMotionTrack.isChecked = !checked
                helper.showMessage(R.string.system_settingFailed)
            }
        })
    }

    private fun updateAutoCruiseUi(on: Boolean) {
        // The route and period rows are enabled and selected only while cruise is on, matching the
        // switch.
        mSwitchCruise.isChecked = on
        view?.findViewById<LabelLayout>(R.id.cruiseRoute)?.isEnabled = on
        view?.findViewById<LabelLayout>(R.id.cruisePeriod)?.isEnabled = on
        view?.findViewById<LabelLayout>(R.id.cruiseRoute)?.isSelected = on
        view?.findViewById<LabelLayout>(R.id.cruisePeriod)?.isSelected = on
    }

    fun showPanoramaProgress(panoramaState: Int, percent: Int) {
        // Runs on the UI thread because it is reached from camera callbacks. Percent 42 shows
        // "42%"; running and done keep the panorama panel, and any other state returns the pad and
        // sets NORMAL.
        runOnUiThread(object : Runnable {
            override fun run() {
                view!!.findViewById<TextView>(R.id.panoramaProgress).text = "$percent%"
                if (panoramaState == panoramaRunningState || panoramaState == panoramaDoneState) {
                    showPanoramaPanel()
                } else {
                    showControllerPanel()
                    setState(PTZControlFragment.State.NORMAL)
                }
            }
        })
    }

    fun startPanorama() {
        // Both flags true sends the start command; no data yet fetches first and calls this again
        // only if video is on; data loaded with video off shows the video switch guide.
        if (sessionValid && dataLoaded) {
            antsCamera.commandHelper.startPanoramaCapture(object : CameraCommandHelper.OnCommandResponse<Int> {
                override fun onResult(state: Int) {
                    dismissLoading()
                    AntsLog.d(logTag, "start panorama origin state $state")
                    // Only a result equal to panoramaStateCode starts the panorama UI and polling;
                    // any other result returns to NORMAL with the record-too-short message.
                    if (state == this@PTZControlFragment.panoramaStateCode) {
                        showPanoramaPanel()
                        pollPanoramaIfDeviceReady()
                        setState(PTZControlFragment.State.PANORAMA)
                        controllerListener?.onPanoramaStateChanged(true, 0)
                    } else {
                        setState(PTZControlFragment.State.NORMAL)
                        helper.showMessageText(getString(R.string.camera_hint_recordTooShort))
                    }
                }

                override fun onError(code: Int) {
                    dismissLoading()
                    helper.showMessage(R.string.system_settingFailed)
                }
            })
        } else if (!dataLoaded) {
            val uid = BaseApplication.getInstance().appComponent.account.getUserId()
            BaseApplication.getInstance().appComponent.deviceManager.fetchDeviceInfo(deviceInfo.uid, uid, object : ResultObserver<AlertSwitchInfo>() {
                override fun onNext(o: AlertSwitchInfo) {
                    dismissLoading()
                    sessionValid = "1" == o.videoFlag
                    dataLoaded = true
                    // When video is off after this fetch, loading is dismissed and nothing else
                    // happens, so the guide is not shown on this path.
                    if (sessionValid) {
                        startPanorama()
                    }
                }
            })
        } else if (!sessionValid) {
            dismissLoading()
            this.showVideoSwitchGuide()
        }
    }

    private fun retryPanoramaPolling() {
        // Each failed or unfinished poll waits two seconds before the next.
        handler.postDelayed(pollingPanoramaRunnable, 2000)
    }

    private fun setCruiseStateOnCamera(checked: Boolean) {
        // On success the cached cruise state follows the request and the host is told; on error
        // the switch, rows and state go back, e.g. a failed turn-on leaves the switch off, rows
        // disabled and state NORMAL.
        commandHelper.setPtzCruiseState(checked, object : CameraCommandHelper.OnCommandResponse<ByteArray> {
            override fun onResult(bytes: ByteArray?) {
                if (ptzInfo != null) {
                    // The cached cruise state changes only after the camera confirms. On error the
                    // switch and the state go back to their previous values.
                    ptzInfo!!.curiseState = (if (checked) 1 else 0).toByte()
                }
                controllerListener?.onCruiseStateChanged(checked)
            }

            override fun onError(code: Int) {
                updateAutoCruiseUi(!checked)
                mSwitchCruise.isChecked = !checked
                setState(if (checked) PTZControlFragment.State.NORMAL else PTZControlFragment.State.CRUISING)
                helper.showMessage(R.string.system_settingFailed)
            }
        })
    }

    fun setCruisePeriod(startTime: Int, endTime: Int) {
        // The new times are shown and written into ptzInfo before the command is sent; an error
        // restores the saved old times and redraws the label. ptzInfo must be set before this is
        // called.
        if (commandHelper == null || deviceInfo == null) {
            return
        }
        val oldStart = ptzInfo!!.startTime
        val oldEnd = ptzInfo!!.endTime
        ptzInfo!!.startTime = startTime
        ptzInfo!!.endTime = endTime
        showCruisePeriod(startTime, endTime)
        commandHelper.setPTZCruisePeriod(startTime, endTime, object : CameraCommandHelper.OnCommandResponse<ByteArray> {
            override fun onResult(bytes: ByteArray?) {
                if (ptzInfo != null) {
                    ptzInfo!!.startTime = startTime
                    ptzInfo!!.endTime = endTime
                }
            }

            override fun onError(code: Int) {
                if (ptzInfo != null) {
                    ptzInfo!!.startTime = oldStart
                    ptzInfo!!.endTime = oldEnd
                    showCruisePeriod(ptzInfo!!.startTime, ptzInfo!!.endTime)
                }
                helper.showMessage(R.string.system_settingFailed)
            }
        })
    }

    private fun updateCruiseModeLabel(mode: Byte) {
        // Mode 0 shows the preset-route label; any other value shows the full-view label.
        if (mode.toInt() == 0) {
            cruiseRouteDescription.setText(R.string.camera_cruise_setting_preset)
        } else {
            cruiseRouteDescription.setText(R.string.camera_cruise_fullview_title)
        }
    }

    private fun showCruisePeriod(startTime: Int, endTime: Int) {
        if (activity != null) {
            // Times are seconds of the day, and 0 to 86400 is shown as full day. Otherwise whole
            // hours are shown: 28800 to 64800 gives formatHour(8)-formatHour(18), and 30600 also
            // gives 8 because integer division drops minutes.
            if (startTime == 0 && endTime == 86400) {
                cruisePeriodDescription.setText(R.string.camera_cruise_fullday)
            } else {
                cruisePeriodDescription.setText(TimeUtils.formatHour(startTime / 3600) + "-" + TimeUtils.formatHour(endTime / 3600))
            }
        }
    }

    fun setCruiseMode(mode: Byte, flag: Boolean) {
        if (commandHelper == null || deviceInfo == null) {
            return
        }
        // Same write-first pattern as setCruisePeriod: the mode and label change before the
        // command, and an error restores the old mode. The command is sent with 0 as its second
        // value.
        val oldMode = ptzInfo!!.cruiseMode
        ptzInfo!!.cruiseMode = mode
        updateCruiseModeLabel(mode)
        commandHelper.setPtzPresetModeAndTime(mode, 0, object : CameraCommandHelper.OnCommandResponse<ByteArray> {
            override fun onResult(bytes: ByteArray?) {
                if (ptzInfo != null) {
                    ptzInfo!!.cruiseMode = mode
                }
            }

            override fun onError(code: Int) {
                if (ptzInfo != null) {
                    ptzInfo!!.cruiseMode = oldMode
                    updateCruiseModeLabel(ptzInfo!!.cruiseMode)
                }
                helper.showMessage(R.string.system_settingFailed)
            }
        })
    }

    fun onPanoramaProgress(panoramaState: Int, percent: Int) {
        // A failed state or negative percent shows failure, stops polling and sets NORMAL; below
        // 100 shows progress, polls again in two seconds and reports running; 100 or more reports
        // done, stops polling and sets NORMAL.
        if (panoramaState == panoramaFailedState || percent < 0) {
            showPanoramaProgress(panoramaFailedState, percent)
            stopPollingPanorama()
            setState(PTZControlFragment.State.NORMAL)
        } else if (percent < 100) {
            showPanoramaProgress(panoramaState, percent)
            handler.postDelayed(pollingPanoramaRunnable, 2000)
            controllerListener?.onPanoramaStateChanged(true, percent)
        } else {
            controllerListener?.onPanoramaStateChanged(false, percent)
            showPanoramaProgress(panoramaDoneState, percent)
            stopPollingPanorama()
            setState(PTZControlFragment.State.NORMAL)
        }
    }

    fun stopPollingPanorama() {
        // Drops any queued poll and returns the controller pad.
        handler.removeCallbacks(pollingPanoramaRunnable)
        showControllerPanel()
    }

    open fun showVideoSwitchGuide() {
        // Confirming opens the camera settings route through ARouter with this device's uid;
        // cancel does nothing.
        val dialog = GuideVideoSwitchDialogFragment.newInstance(object : GuideVideoSwitchDialogFragment.GuideListener {
            override fun onConfirm() {
                val intent = Intent()
                ARouter.getInstance().build("/system/camera_setting")
                        .withString("uid", deviceInfo.uid)
                        .navigation()
            }

            override fun onCancel() {
            }
        })
        dialog.show(childFragmentManager)
    }

    private fun pollPanoramaIfDeviceReady() {
        // Returns without polling when the device's create time is not 0; otherwise the first poll
        // is posted 500 ms later on the UI thread.
        if (deviceInfo.getCreateTime() != 0L) {
            return
        }
        runOnUiThread(object : Runnable {
            override fun run() {
                handler.postDelayed(pollingPanoramaRunnable, 500)
            }
        })
    }

    private fun hasTimelapseRunning(): Boolean {
        // A timelapse counts as running when the device supports timelapse and the cached lapse
        // time left is not 0.
        return deviceInfo.supportsFeature(DeviceFeature.timelapseSupport) && antsCamera.cameraInfo != null &&
                antsCamera.cameraInfo.deviceInfo != null && antsCamera.cameraInfo.deviceInfo.v1_lapse_left_time != 0
    }

    private fun getDirectionCode(position: Int): Int {
        // Pad positions 0 to 3 map to left, right, up and down; any other position is logged and
        // gives 0.
        return when (position) {
            0 -> PanDirection.PTZ_DIRECTION_LEFT.getDirectionCode()
            1 -> PanDirection.PTZ_DIRECTION_RIGHT.getDirectionCode()
            2 -> PanDirection.PTZ_DIRECTION_UP.getDirectionCode()
            3 -> PanDirection.PTZ_DIRECTION_DOWN.getDirectionCode()
            else -> {
                AntsLog.e(logTag, "switch getDirectionCode default")
                0
            }
        }
    }

    /**
     * Exposes the repeat runnable so the host can post or cancel it on its own.
     */
    fun getDirectionRunnable(): Runnable {
        return directionRunnable
    }

    /**
     * Exposes the stop runnable so the host can stop pad movement itself.
     */
    fun getStopRunnable(): Runnable {
        return stopRunnable
    }

    /**
     * NORMAL shows the direction pad, PANORAMA a capture in progress, CRUISING auto cruise
     * running.
     */
    enum class State {
        NORMAL, PANORAMA, CRUISING
    }

    /**
     * Host callbacks, called from UI events and camera responses.
     */
    interface ControllerListener {
        fun onCruiseStateChanged(on: Boolean)

        fun onMotionTrackChanged(on: Boolean)

        /**
         * startPanorama reports running with 0, each unfinished poll reports running with its
         * percent, and completion reports false with the final percent.
         */
        fun onPanoramaStateChanged(running: Boolean, percent: Int)
    }

    /**
     * Supplies the live-view snapshot that addPreset saves as a preset image.
     */
    interface SnapshotRequester {
        fun requestSnapshot(photoSnapCallback: PhotoSnapCallback)
    }

}
