/*
 * Shows the face crops of face-type alerts in a three-column grid, opens a viewer on tap, and lets
 * the host activity switch to a select mode that copies chosen crops to the device gallery.
 * loadFaces queries the alert store for one camera uid or for every known device, then expands
 * each alert into one FaceItem per detected face. The faces list is shared by the adapter, the
 * selection methods and the background save. Alert images missing on disk are downloaded, and each
 * successful download calls scheduleRefresh, which redraws the grid once after a short delay.
 */
package com.dorvania.yicamera.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.album.FaceManageActivity
import com.dorvania.yicamera.activity.album.FaceViewerActivity
import com.dorvania.yicamera.adapter.BaseDeviceAdapter
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepository
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.download.AlertImageLoader
import com.dorvania.yicamera.download.AlertImageLoader.ImageLoadListener
import com.dorvania.yicamera.util.AlbumUtil
import com.dorvania.yicamera.util.FileUtil
import com.dorvania.yicamera.util.TimeUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.ui.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class FaceManageFragment : BaseFragment(), BaseDeviceAdapter.OnItemClickListener {
    /**
     * Null or empty means all devices; a non-empty value also stops loadFaces from downloading
     * missing alert images.
     */
    private var uid: String? = null
    private var selectMode: Boolean = false
    /**
     * Kept by hand rather than counted from the flags: onItemClick adds or subtracts one,
     * selectAll sets it to faces.size, and clearSelection zeroes it.
     */
    private var selectedCount = 0
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: FaceAdapter? = null
    private val faces = mutableListOf<FaceItem>()
    private val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            adapter?.notifyDataSetChanged()
        }
    }
    /**
     * Only success triggers a redraw; a failed download leaves that tile without an image until
     * the next load.
     */
    private val refreshListener: ImageLoadListener =
        object : ImageLoadListener {
            override fun onLoadSuccess() {
                scheduleRefresh()
            }

            override fun onLoadFailed() {
            }
        }

    /**
     * Does nothing when the alert has no image source pair. A stale alert is refreshed from the
     * server first, on the main thread and tied to the fragment's scope, and only then downloaded;
     * a current alert is downloaded at once. Needs an attached activity, since activity!! throws
     * otherwise.
     */
    private fun loadAlertImage(alert: Alert, listener: ImageLoadListener?) {
        val filePair: Pair<String, String>? = alert.getImageSourcePair()
        if (filePair != null) {
            val url = filePair.first as String
            val password = filePair.second as String
            val localPath = alert.getLocalImagePath(activity!!.applicationContext)
            if (alert.needUpdate()) {
                // refresh the alert first, then download its image
                AlertRepository.updateAlertFromServer(alert)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<Alert>(scopeProvider))
                    .subscribe(object : ResultObserver<Alert>() {
                        override fun onNext(result: Alert) {
                            // The pair is read again because the server refresh can change where
                            // the image comes from.
                            val filePair: Pair<String, String>? = alert.getImageSourcePair()
                            // The response can arrive after the fragment has been detached, so
                            // activity is checked before it is used.
                            if (filePair != null && activity != null) {
                                val url = filePair.first as String
                                val password = filePair.second as String
                                val localPath =
                                    alert.getLocalImagePath(activity!!.applicationContext)
                                val loader = AlertImageLoader()
                                loader.download(activity!!.applicationContext, url, password, localPath, listener)
                            }
                        }
                    })
            } else {
                val loader = AlertImageLoader()
                loader.download(activity!!.applicationContext, url, password, localPath, listener)
            }
        }
    }


    /**
     * The gallery name joins the formatted alert time and the face index, so face 2 of an alert is
     * saved as "<time>_2.jpg". The copy is skipped when the album already has that file. A
     * successful copy is announced to the media scanner so the gallery app lists it.
     */
    private fun saveFaceToGallery(time: Long, path: String, index: Int) {
        val galleryDir = FileUtil.getAlbumPath() + "/"
        val file = File(galleryDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        val fileName = TimeUtil.formatFileTime(time) + "_" + index + ".jpg"
        val galleryPath = "$galleryDir$fileName"
        if (!AlbumUtil.getInstance()
                .isPhotoSaved(galleryPath) && FileUtil.copyFile(path, galleryPath)
        ) {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(File(galleryPath))
            activity?.sendBroadcast(intent)
        }
    }


    /**
     * Does not redraw; callers such as setSelectMode notify the adapter themselves.
     */
    fun clearSelection() {
        for (face in faces) {
            face.selected = false
        }
        selectedCount = 0
    }


    /**
     * The copy runs on an IO worker after a 100 ms delay. A failing face only prints its stack
     * trace, so the remaining faces are still saved.
     */
    fun saveSelectedFaces() {
        showLoading()
        val worker = Schedulers.io().createWorker()
        worker.schedule(object : Runnable {
            override fun run() {
                for (face in faces) {
                    if (face.selected) {
                        try {
                            saveFaceToGallery(
                                face.alertTime,
                                face.photoPath!!, face.index
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // The UI steps must run on the main thread, so they are posted back through the
                // handler. The success message is shown whether or not every copy worked.
                handler.post(object : Runnable {
                    override fun run() {
                        (activity as? FaceManageActivity)?.exitEditMode()
                        dismissLoading()
                        helper.showMessage(R.string.profile_album_save_success)
                    }
                })
                // The worker is disposed once its single job has finished.
                worker.dispose()
            }
        }, 100, TimeUnit.MILLISECONDS)
    }


    fun getSelectedCount(): Int {
        return selectedCount
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uid = arguments?.getString("uid")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_face, null)
        recyclerView = view.findViewById(com.syvolin.babycam.R.id.recyclerView)
        if (recyclerView != null) {
            // Three tiles per row.
            val layoutManager = GridLayoutManager(activity, 3)
            recyclerView!!.layoutManager = layoutManager
        }
        adapter = FaceAdapter(R.layout.fragment_face_item)
        adapter!!.setOnItemClickListener(this)
        if (recyclerView != null) {
            recyclerView!!.adapter = adapter
        }
        emptyView =
            view.findViewById<View>(R.id.photoEmptyLayout)
        return view
    }

    /**
     * Negative positions, such as a click on a row that is being removed, are ignored. In select
     * mode a tap toggles the face and reports the new count to the host. That cast requires the
     * host to be a FaceManageActivity. Outside select mode, a tap logs an event and opens the
     * viewer with the crop path, camera uid and time text.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (position < 0) {
            return
        }
        val face: FaceItem = faces[position]
        if (selectMode) {
            face.selected = !face.selected
            if (face.selected) {
                selectedCount++
            } else {
                selectedCount--
            }
            (activity as FaceManageActivity).updateSelection(selectedCount)
            adapter?.notifyDataSetChanged()
        } else {
            StatisticHelper.onEvent(
                activity,
                "Message_facemanage_face_Click",
                HashMap()
            )

            val intent = Intent(activity, FaceViewerActivity::class.java)
            intent.putExtra("photopath", face.photoPath)
            intent.putExtra("uid", face.uid)
            intent.putExtra("alert_time", face.text)
            startActivity(intent)
        }
    }

    /**
     * The reload is skipped while selecting with faces present, so returning from another screen
     * keeps the current selection.
     */
    override fun onResume() {
        super.onResume()
        if (!selectMode || faces.size <= 0) {
            loadFaces(if (uid != null) uid!! else "")
        }
    }

    val faceCount: Int
        get() = faces.size

    /**
     * An empty uid gathers the uids of every device in DeviceManager's copied list. The query
     * covers face alerts from Alert.getQueryStartTime() up to the end of today: today's start plus
     * 86,400,000 ms, which is 24 hours.
     */
    fun loadFaces(uid: String) {
        val allUids: MutableList<String> = LinkedList()
        if (uid.isEmpty()) {
            val deviceList: Iterable<DeviceInfo> =
                DeviceManager.getInstance().deviceListCopy
            for (device in deviceList) {
                allUids.add(device.uid)
            }
        } else {
            allUids.add(uid)
        }
        // With no DAO, alerts stays null, so faces ends up empty and the empty layout is shown.
        val store = AlertRepository.getAlertDao()
        val alerts: Iterable<Alert>? = store?.queryAlerts(
            UserManager.getInstance().user.userId,
            allUids.toTypedArray(),
            Alert.getQueryStartTime(),
            // one day in milliseconds
            TimeUtil.getTodayStartTime() + 86400000L,
            intArrayOf(
                Alert.getFaceType()
            )
        )
        faces.clear()
        if (alerts != null) {
            for (alert in alerts) {
                val localPath = alert.getLocalImagePath(activity!!.applicationContext)!!
                // face crops are stored next to the alert image as <name>_<index>.jpg
                val pathParts: List<String> = localPath.split(".png")
                // A face count of zero or less adds no items. Otherwise the loop runs i from 0 to
                // lastFaceIndex inclusive.
                var lastFaceIndex: Int = alert.getFaceCount() - 1
                if (lastFaceIndex >= 0) {
                    var i = 0
                    while (true) {
                        val item = FaceItem()
                        item.text = alert.getAlertTimeText(activity!!)
                        // For example, a face count of 3 gives lastFaceIndex 2 and crops _0, _1
                        // and _2.
                        item.photoPath = pathParts[0] + "_" + i + ".jpg"
                        item.selected = false
                        item.alertTime = alert.getAlertTime()
                        item.index = i
                        item.uid = alert.getUid()
                        item.setTag(localPath)
                        faces.add(item)
                        if (i == lastFaceIndex) {
                            break
                        }
                        i++
                    }
                }
                // Images are only fetched in the all-devices view, and only when the alert image
                // is not yet on disk.
                if (!File(localPath).exists() && TextUtils.isEmpty(this.uid)) {
                    loadAlertImage(alert, refreshListener)
                }
            }
        }
        if (faces.size == 0) {
            // emptyView is set in onCreateView, so this must run after the view exists, as it does
            // from onResume.
            emptyView!!.visibility = View.VISIBLE
        } else {
            emptyView!!.visibility = View.GONE
        }
        // Debounced so that many items or downloads lead to one redraw.
        scheduleRefresh()
    }

    /**
     * Selecting all sets the count to every face, and deselecting sets it to zero, whatever was
     * chosen before.
     */
    fun selectAll(selected: Boolean) {
        for (face in faces) {
            face.selected = selected
        }
        if (selected) {
            selectedCount = faces.size
        } else {
            selectedCount = 0
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Every switch, in either direction, starts from zero selected faces.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        clearSelection()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Removing the pending runnable before posting it again merges a burst of calls into one
     * notifyDataSetChanged, 500 ms after the last call.
     */
    fun scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 500)
    }

    /**
     * One grid tile. text is the alert's time label, shown under the crop and sent to the viewer.
     * index is the face's position within its alert.
     */
    class FaceItem {
        var text: String? = null
        var photoPath: String? = null
        var selected: Boolean = false
        var alertTime: Long = 0
        var index: Int = 0
        var uid: String? = null

        fun setTag(string: String) {}
    }

    /**
     * An inner class, so it reads faces and selectMode straight from the fragment; any change to
     * faces needs a notify before rebinding.
     */
    inner class FaceAdapter(layoutId: Int) :
        BaseDeviceAdapter(layoutId) {
        @SuppressLint("CheckResult")
        override fun onBindItem(
            holder: BaseDeviceAdapter.ItemViewHolder?,
            pos: Int
        ) {
            val item: FaceItem = faces[pos]
            val image: ImageView = holder!!.getImageView(R.id.faceImage)
            val photoPath = item.photoPath
            // The crop is loaded only if its file exists; after a download, scheduleRefresh
            // rebinds the tile so the image can appear.
            if (!TextUtils.isEmpty(photoPath) && File(photoPath).exists()) {
                Glide.with(this@FaceManageFragment)
                    .asDrawable().load(photoPath)
                    .thumbnail(0.5f)
                    .apply(RequestOptions().centerCrop())
                    .into(image)
            }
            val text: TextView? = holder.getTextView(R.id.faceText)
            if (text != null) {
                text.text = item.text
            }
            // The select marker is visible only in select mode, and its drawable follows the
            // item's flag.
            if (selectMode) {
                val select: ImageView? = holder.getImageView(R.id.select)
                if (select != null) {
                    select.visibility = View.VISIBLE
                }
                if (item.selected) {
                    val selectView: ImageView? =
                        holder.getImageView(R.id.select)
                    if (selectView != null) {
                        selectView.setImageResource(R.drawable.alert_item_select)
                    }
                } else {
                    val selectView: ImageView? =
                        holder.getImageView(R.id.select)
                    if (selectView != null) {
                        selectView.setImageResource(R.drawable.alert_item_unselect)
                    }
                }
            } else {
                val selectView: ImageView? = holder.getImageView(R.id.select)
                if (selectView != null) {
                    selectView.visibility = View.GONE
                }
            }
        }

        override fun getItemCount(): Int {
            return faces.size
        }
    }
}
