/*
 * Shows a diary entry's picture at the screen's short-side width and closes when the picture is
 * tapped. onCreate reads the BabyDiary from the intent and builds the image URL, wrapping it with
 * the nonce when one is present. It then hands the URL to Glide. Once the bitmap is decoded, the
 * listener sizes tivDiaryPic from the stored thumbnail's proportions before showing the bitmap.
 */
package com.syvolin.babycam

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.babycam.util.BitmapUtil
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.SecurityHttpUtil
import com.syvolin.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_baby_diary_info_iamge.*

class BabyDiaryInfoImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_baby_diary_info_iamge)

        tivDiaryPic.setOnClickListener {
            finish()
        }

        // Throws if the extra is absent or not a BabyDiary, so callers must put one under this
        // key.
        val babyDiary = intent.getSerializableExtra("baby_diary_info") as BabyDiary
        var url = babyDiary.imageUrl
        // Without a nonce, imageUrl is loaded unchanged.
        if (!TextUtils.isEmpty(babyDiary.nonce)) {
            url = SecurityHttpUtil.wrapUrl(babyDiary.imageUrl, babyDiary.nonce)
        }

        Glide.with(this).asBitmap()
            .load(GlideUrl(url))
            .apply(RequestOptions().placeholder(com.syvolin.base.R.drawable.ic_message_pic)
                .format(DecodeFormat.PREFER_ARGB_8888))
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    if (resource != null) {
                        val dimension = BitmapUtil.getBitmapDimension(babyDiary.getThumbnailLocalPath(this@BabyDiaryInfoImageActivity))
                        // The width is the screen's shorter side; the height starts equal to it,
                        // giving a square view when the thumbnail's size can't be read.
                        val screenW = DisplayUtils.getScreenMinSide(this@BabyDiaryInfoImageActivity)
                        var screenH = screenW

                        // keep the thumbnail's aspect ratio when its size is known
                        if (dimension[0] > 0 && dimension[1] > 0) {
                            // Integer math with the multiply done first: a 400x300 thumbnail on a
                            // 1080 short side gives 1080*300/400 = 810.
                            screenH = DisplayUtils.getScreenMinSide(this@BabyDiaryInfoImageActivity) * dimension[1] / dimension[0]
                        }
                        val rllp = RelativeLayout.LayoutParams(screenW, screenH)
                        tivDiaryPic.layoutParams = rllp
                        tivDiaryPic.setImageBitmap(resource)
                    }
                    // Returning false lets Glide carry on with its own handling, so the bitmap
                    // also reaches the into() target.
                    return false
                }
                // False here likewise leaves failure handling to Glide, which keeps the
                // placeholder logic in place.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .into(tivDiaryPic)
    }
}
