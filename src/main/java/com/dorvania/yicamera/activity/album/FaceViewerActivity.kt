/*
 * Shows either one face image or a numbered series of them in a ViewPager, and lets the user copy
 * the shown image into the photo directory. onCreate reads the intent extras to pick a source path
 * and a title, then fills imagePaths, which the inner pager adapter reads to build one ImageView
 * per page. Page changes update currentPosition and the "n/total" indicator. A click on the
 * download view uses currentPosition to pick which file to copy, then broadcasts a media scan so
 * the copy becomes visible.
 */
package com.dorvania.yicamera.activity.album

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.download.AlertImageLoader
import com.dorvania.yicamera.facetag.FaceImage
import com.dorvania.yicamera.facetag.FaceTag
import com.dorvania.yicamera.util.AlbumUtil
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.util.FileUtil
import com.dorvania.yicamera.util.ImageUrlHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.ui.SimpleBarRootActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class FaceViewerActivity : SimpleBarRootActivity(), ViewPager.OnPageChangeListener {

    private lateinit var viewPager: ViewPager
    /**
     * Set in onCreate before the adapter is attached, because the adapter and onClick dereference
     * it with !!. It has one entry when count is 0, otherwise count generated entries.
     */
    private var imagePaths: Array<String?>? = null
    private var currentPosition = 0
    private var needAnimate = false
    private var zoomAnimation: ScaleAnimation? = null
    private var faceNumText: TextView? = null
    private var faceTag: FaceTag? = null
    private lateinit var pagerAdapter: ImagePagerAdapter
    private var faceImage: FaceImage? = null
    /**
     * 0 means single-image mode, with no indicator and no menu. A positive value is the number of
     * images in the series.
     */
    private var count = 1
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needTransparent = false
        setContentView(R.layout.activity_photoface_viewer)
        setNavigationIcon(R.drawable.ic_back_player) //设置左上角的图标
        setTitleTextColor(resources.getColor(R.color.white))
        setBaseLineTitleBarColor(resources.getColor(R.color.black))
        setSubTitleVisible(true)
        setSubTitleTextColor(resources.getColor(R.color.white))
        // When both face extras are present, the later let blocks decide the path:
        // faceImage.imagePath wins over faceTag.faceurl, which wins over the "photopath" extra.
        if (intent.hasExtra("key_face_tag")) {
            faceTag = intent.getSerializableExtra("key_face_tag") as FaceTag
        }
        if (intent.hasExtra("key_face_image")) {
            faceImage = intent.getSerializableExtra("key_face_image") as FaceImage
        }
        val position = intent.getIntExtra("position", 0)
        var photoPath: String? = intent.getStringExtra("photopath")
        faceTag?.let {
            photoPath = it.faceurl
        }
        faceImage?.let {
            photoPath = it.imagePath
        }

        val uid = intent.getStringExtra("uid")
        if (uid == null) {
            title = ""
        } else {
            val device = DeviceManager.getInstance().getDeviceByUid(uid)
            title = device?.nickName ?: ""
            // Names of 14 or more characters keep their first 13 and get "...". A 20-character
            // name becomes 16 characters, while a 13-character name stays unchanged.
            if (title.length >= 14) {
                title = title.substring(0, 13) + "..."
            }
        }
        currentPosition = position
        count = intent.getIntExtra("count", 0)
        // With no count extra, the single chosen path is shown as is. Otherwise the series is
        // generated, and the save menu item is added only in this case.
        if (count == 0) {
            imagePaths = arrayOf(photoPath)
        } else {
            imagePaths = photoPath?.let { generatePaths(it, count) }
            addMenu(R.id.save, R.drawable.ic_face)
        }
        faceNumText = findViewById<View>(R.id.face_num) as TextView
        viewPager = findViewById<View>(R.id.mViewPager) as ViewPager
        pagerAdapter = ImagePagerAdapter()
        viewPager.adapter = pagerAdapter
        // The current item is set before the listener is added, so the indicator for the starting
        // page is updated by the explicit call that follows.
        viewPager.currentItem = position
        viewPager.addOnPageChangeListener(this)
        updateIndicator(position)
        // Scales from nothing to full size around the view centre over 300 ms.
        zoomAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        zoomAnimation!!.duration = 300
        findView<View>(R.id.albumDownload).setOnClickListener(this)
    }

    // Builds "<prefix>_<index>.jpg" paths from the part of the base path before the first '_'
    private fun generatePaths(basePath: String, count: Int): Array<String?> {
        // For "/a/face_9.jpg" with count 3, the prefix is "/a/face" and the result is
        // "/a/face_0.jpg", "/a/face_1.jpg" and "/a/face_2.jpg". The first '_' anywhere in the path
        // is used, including one in a directory name.
        val underscoreIndex = basePath.indexOf('_')
        val prefix = basePath.subSequence(0, underscoreIndex).toString()
        return Array<String?>(count) { "${prefix}_$it.jpg" }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * The indicator is refreshed and the position stored here, and onClick uses that stored
     * position to choose the file.
     */
    override fun onPageSelected(position: Int) {
        updateIndicator(position)
        currentPosition = position
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Returning POSITION_NONE from getItemPosition makes every page be rebuilt whenever the
     * adapter's data is reported as changed.
     */
    inner class ImagePagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return imagePaths!!.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val path = imagePaths!![position]!!
            val imageView = ImageView(this@FaceViewerActivity)
            if (needAnimate) {
                needAnimate = false
                imageView.animation = zoomAnimation
                zoomAnimation?.startNow()
            }
            // Each page is a 210dp square image centred in the pager.
            val params = LinearLayout.LayoutParams(DisplayUtil.dpToPx(210f), DisplayUtil.dpToPx(210f))
            params.gravity = Gravity.CENTER
            imageView.layoutParams = params
            ImageUrlHelper.preprocess(path)
            // The loader depends on which extra was given. A faceImage is loaded by Glide with a
            // placeholder. A faceTag is loaded from its own url, password and local path, ignoring
            // the page path. Otherwise Glide runs only when the path is non-empty.
            if (faceImage != null) {
                Glide.with(this@FaceViewerActivity).asDrawable().load(path).apply(RequestOptions().placeholder(R.drawable.img_camera_pic_def)).into(imageView)
            } else if (faceTag != null) {
                AlertImageLoader(false).loadImage(this@FaceViewerActivity, faceTag!!.faceurl, faceTag!!.facepwd, faceTag!!.localPath, imageView, null)
            } else {
                if (!TextUtils.isEmpty(path)) {
                    Glide.with(this@FaceViewerActivity).asDrawable().load(path).apply(RequestOptions().placeholder(R.drawable.img_camera_pic_def)).into(imageView)
                }
            }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }

    /**
     * Copies filePath into the photo directory under a name built from a timestamp plus the page
     * index. This keeps repeated saves of the same image and page on one path.
     */
    private fun saveFaceImage(filePath: String, current: Int) {
        val photoDirectory: String  = FileUtil.getPhotoDirectory()+"/"
        val file = File(photoDirectory)
        if (!file.exists()) {
            file.mkdirs()
        }
        val fileName = File(filePath).name
        val split = fileName.split("_")
        var date = Date(System.currentTimeMillis())
        // Only a file name with exactly one '_' is read as "<name>_<millis>.<ext>", and that
        // millisecond value becomes the date. For example, "face_123.jpg" gives Date(123), and
        // with current 2 the name ends "_2.jpg". Any other name uses the current time.
        if (split.size == 2) {
            val time = split[1].substringBefore(".").toLong()
            date = Date(time)
        }
        val suffix = fileName.split(".")[1]
        val savePath: String = photoDirectory + SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(date) +
                "_" + current +".jpg"
        // If that destination was already saved, the user is told and nothing is copied.
        if (AlbumUtil.getInstance().isPhotoSaved(savePath)) {
            helper.showToast(R.string.profile_album_saved_already)
            return
        }
        // The media scan is requested only after a successful copy.
        if (FileUtil.copyFile(filePath, savePath)) {
            scanMediaFile(savePath)
            getHelper().showToast(R.string.profile_album_save_success)
        } else {
            getHelper().showToast(R.string.save_failed)
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Returns early when the pager's item lies outside the path array, before any index is
        // read.
        if(viewPager.currentItem >= imagePaths!!.size){
            return
        }
        val path = imagePaths!![viewPager.currentItem]
        when (view.id) {
            R.id.albumDownload -> {
                // Series mode and single mode report different statistic events.
                if (count > 0) {
                    StatisticHelper.onEvent(this, "Message_face_download_Click", HashMap())
                } else {
                    StatisticHelper.onEvent(this, "Message_facemanage_facedownload_Click", HashMap())
                }
                // For a face tag, the local file is copied rather than the shown page path.
                if (faceTag != null) {
                    saveFaceImage(faceTag!!.localPath, currentPosition)
                } else {
                    saveFaceImage(imagePaths!![currentPosition]!!,  currentPosition)
                }
            }
        }
    }

    /**
     * Asks the media scanner to index the file, so it shows up in gallery apps.
     */
    private fun scanMediaFile(filePath: String?) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(File(filePath))
        intent.data = uri
        sendBroadcast(intent)
    }

    /**
     * Example: in series mode with 5 images, position 0 shows "1/5". In single mode the counter is
     * hidden and only the title is set.
     */
    private fun updateIndicator(position: Int) {
        if (count > 0) {
            setTitle(title) //显示标题
            faceNumText?.visibility = View.VISIBLE
            faceNumText?.text = (position + 1).toString() + "/" + imagePaths!!.size
        } else {
            setTitle(title) //显示标题
            faceNumText?.visibility = View.GONE
        }
    }

    /**
     * The save item exists only in series mode, and it opens the face management screen.
     */
    override fun onMenuItemClick(view: View?) {
        super.onMenuItemClick(view)
        when (view?.id) {
            R.id.save -> {
                startActivity(Intent(this@FaceViewerActivity, FaceManageActivity::class.java))
            }
        }
    }

}
