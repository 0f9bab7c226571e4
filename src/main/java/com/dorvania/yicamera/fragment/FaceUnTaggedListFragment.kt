/*
 * Shows, in a three-column grid, face images from recent face alerts of one device uid that do not
 * yet resolve to a face tag. On the first onResume, loadFaceImages queries alerts through
 * AlertRepository, keeps the face alerts for this uid in alerts and passes them to
 * FaceTagManager.loadFaceImages. The listener registered in onCreate receives the images, drops
 * those findFaceTag resolves, sorts the rest into faceImages and refreshes the grid. Tapping a
 * cell starts FaceTagActivity with the image, its alert id and uid. onDestroy removes the listener
 * and hands alerts back through releaseAlerts.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepository
import com.dorvania.yicamera.alert.AlertViewModel
import com.dorvania.yicamera.facetag.FaceImage
import com.dorvania.yicamera.facetag.FaceTag
import com.dorvania.yicamera.facetag.FaceTagItem
import com.dorvania.yicamera.facetag.FaceTagListener
import com.dorvania.yicamera.facetag.FaceTagManager
import com.dorvania.yicamera.facetag.view.FaceTagActivity
import com.dorvania.yicamera.util.ImageLoader
import com.bumptech.glide.request.RequestOptions
import com.uber.autodispose.AutoDispose
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FaceUnTaggedListFragment : BaseFragment(), View.OnClickListener {

    private val tag = FaceUnTaggedListFragment::class.java.simpleName

    private var uid: String? = null
    /**
     * Backs the grid adapter; click positions index this list directly.
     */
    val faceImages = arrayListOf<FaceImage>()
    /**
     * Alerts kept across calls: once filled, loadFaceImages reuses them instead of querying again.
     */
    val alerts = arrayListOf<Alert>()
    /**
     * Set on the first onResume so the load runs once per fragment instance, not on every return
     * from FaceTagActivity.
     */
    private var loaded = false

    /**
     * Picks the largest whole unit of elapsed time. Example: 26 hours ago gives days = 1 and
     * face_before_day; 90 minutes ago gives days = 0, hours = 1; 30 seconds ago gives minutes = 0
     * and face_alert_time_ago. A time of zero or less also yields face_alert_time_ago, and a
     * future time makes every difference negative and lands there too.
     */
    private fun formatTimeAgo(time: Long): String {
        val days = (System.currentTimeMillis() - time) / (1000 * 60 * 60 * 24)

        return if (time > 0) {
            if (days > 0) getString(R.string.face_before_day, days)
            else {

                val hours = (System.currentTimeMillis() - time) / (1000 * 60 * 60)
                if (hours > 0) getString(R.string.face_before_hour, hours)
                else {
                    val minutes = (System.currentTimeMillis() - time) / (1000 * 60)

                    if (minutes > 0) getString(R.string.face_before_minute, minutes) else getString(R.string.face_alert_time_ago)
                }
            }
        } else {
            getString(R.string.face_alert_time_ago)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uid = arguments?.getString("uid")

        ViewModelProviders.of(this).get(AlertViewModel::class.java)

        // Registered in onCreate and removed in onDestroy, so it outlives view recreation; the
        // callback therefore reaches the grid through view?., which just skips the refresh while
        // no view exists.
        FaceTagManager.getInstance().addListener(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_face_tagged_list, null)
    }

    fun loadFaceImages() {

        // Returns early while the fragment is not attached, since the query needs the host
        // activity and its preferences.
        if(!isAdded){
            return
        }

        // Only faceImages is cleared; a non-empty alerts skips the query and re-requests images
        // for the cached alerts, without showing the loading indicator.
        faceImages.clear()

        if (alerts.size != 0) {

            FaceTagManager.getInstance().loadFaceImages(alerts)

        } else {

            if (activity != null) {
                (activity as BaseActivity).showLoading()
            }

            // Query window ends now and starts 3 days back (259,200,000 ms); without cloud service
            // it is narrowed to 86,400,000 ms below.
            val end = System.currentTimeMillis()
            var start = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000

            if (!CloudRepository.getInstance().hasInService()) {
                //未开通云服务时只拉取最近一天的数据
                start = System.currentTimeMillis() - 1 * 24 * 60 * 60 * 1000;
            }

            // uid!! throws if the fragment was created without a "uid" argument. The query runs on
            // the io scheduler, results come back on the main thread, and AutoDispose ties the
            // subscription to scopeProvider so it is disposed with that scope.
            AlertRepository.queryAlerts(helper.getStringPref("USER_NAME"), uid!!, start, end)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : ResultObserver<List<Alert>>() {
                        override fun onNext(t: List<Alert>) {

                            // Keeps only non-null face alerts whose uid matches this fragment's
                            // uid, appending them to alerts.
                            for (item in t) {
                                if (item != null && item.isFaceAlert()) {
                                    if (item.getUid() == uid) {
                                        alerts.add(item)
                                    }
                                }
                            }

                            AntsLog.d(tag, "------1------ alertlist.size = ${alerts.size}")

                            // With no matching alerts no image load is started, so no listener
                            // callback will come and the loading indicator must be dismissed here.
                            if (alerts.isNotEmpty()) {
                                FaceTagManager.getInstance().loadFaceImages(alerts)
                            } else {

                                if (activity != null) {
                                    (activity as BaseActivity).dismissLoading()
                                }
                            }
                        }

                    })
        }

    }

    private val listener: FaceTagListener = object : FaceTagListener {
        override fun onFaceTagsLoaded(list: List<FaceTag>?) {

        }

        override fun onFaceImagesLoaded(list: List<FaceImage>?) {

            AntsLog.d(tag, "------2------ alertlist.size = ${list?.size}")

            list?.run {
                for (item in list) {
                    AntsLog.d(tag, "------------ faceid = ${item.faceid}")
                    AntsLog.d(tag, "------------ faceid = ${item.featureMd5}")
                }
            }

            if (activity != null) {
                (activity as BaseActivity).dismissLoading()
            }

            // Images that findFaceTag resolves are already tagged and are left out. sort() uses
            // FaceImage's natural ordering, so FaceImage must be Comparable.
            if (list?.isNotEmpty() == true) {

                val untaggedFaces = arrayListOf<FaceImage>()

                for (item in list) {
                    if (FaceTagManager.getInstance().findFaceTag(item) == null) {
                        untaggedFaces.add(item)
                    }
                }

                AntsLog.d(tag, "------2------ temp_facelist.size = ${untaggedFaces.size}")

                faceImages.addAll(untaggedFaces)

                faceImages.sort()
            }

            // Runs even for a null or empty result, so the grid always reflects faceImages after a
            // load.
            view?.findViewById<RecyclerView?>(R.id.faceRv)?.adapter?.notifyDataSetChanged()
        }

        override fun onFaceTagItemsLoaded(list: List<FaceTagItem>?) {

        }
    }

    override fun onClick(v: View?) {

    }

    override fun onDestroy() {
        super.onDestroy()

        FaceTagManager.getInstance().removeListener(listener)
        // Hands the cached alerts to the manager when the fragment is destroyed, the same point at
        // which the listener is removed.
        FaceTagManager.getInstance().releaseAlerts(alerts)
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            loadFaceImages()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.faceRv).layoutManager = GridLayoutManager(activity, 3)
        requireView().findViewById<RecyclerView>(R.id.faceRv).adapter = FaceImageAdapter().also {
            it.setItemClickListener(object : BaseRecyclerAdapter.ConnectionListener {
                override fun onItemClick(v: View?, position: Int) {

                    // Ignores clicks whose position no longer fits faceImages, which can happen if
                    // the list changed before the click was handled.
                    if (faceImages.isNotEmpty() && position < faceImages.size) {

                        val faceImage = faceImages[position]
                        val imagePath = faceImage.imagePath

                        var faceid = faceImage.faceid
                        // A negative faceid, or one the manager does not know, falls back to a
                        // lookup by featureMd5; if that also fails faceid becomes -1.
                        if (faceid < 0 || FaceTagManager.getInstance().findFaceById(faceid) == null) {
                            val faceTagInfo = FaceTagManager.getInstance().findFaceByMd5(faceImage.featureMd5)
                            if (faceTagInfo != null)
                                faceid = faceTagInfo!!.faceid;
                            else
                                faceid = -1;
                        }

                        val intent = Intent(activity, FaceTagActivity::class.java)

                        intent.putExtra("key_face_image", faceImage)
                        intent.putExtra("key_alert_id", faceImage.alertId)
                        intent.putExtra("uid", uid)

                        AntsLog.d("FaceTagActivity", "info.getMId() = ${faceImage.alertId}")
                        AntsLog.d("FaceTagActivity", "faceid = $faceid")
                        AntsLog.d("FaceTagActivity", "info.getMDid() = ${uid}")
                        AntsLog.d("FaceTagActivity", "faceImage.imagePath = ${faceImage.imagePath}")

                        // Started on the host activity with request code 10004, so the result goes
                        // to the activity, not this fragment.
                        activity?.startActivityForResult(intent, 10004)
                    }
                }

            })

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class FaceImageAdapter : BaseRecyclerAdapter(R.layout.fragment_face_tagged_grid_item) {

        override fun onBindViewData(holder: ViewHolder?, position: Int) {

            val faceImage = faceImages[position]

            faceImage?.run {
                ImageLoader.load(context, faceImage.imagePath, holder?.getImageView(R.id.ivFace),
                        RequestOptions().placeholder(R.drawable.ic_user_def).centerCrop(), null)


                // Shows the capture time relative to now through formatTimeAgo rather than as a
                // date.
                holder?.getTextView(R.id.tvName)?.text = formatTimeAgo(faceImage.time)
            }
        }

        override fun getItemCount(): Int {
            return faceImages.size
        }

    }

}
