/*
 * Shows a face and sends a name change for it to FaceTagManager. onCreate reads the intent extras,
 * and whether faceTag is set decides both which picture loader fills the face view and whether the
 * delete button shows. onClick then renames, adds or deletes through FaceTagManager. All three
 * actions share one ResultCallback, which clears the loading state and either finishes with a
 * result or shows an error.
 */
package com.dorvania.yicamera.facetag.view

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.dorvania.yicamera.R
import com.dorvania.yicamera.download.AlertImageLoader
import com.dorvania.yicamera.facetag.FaceImage
import com.dorvania.yicamera.facetag.FaceTag
import com.dorvania.yicamera.facetag.FaceTagManager
import com.dorvania.yicamera.util.ImageLoader
import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.newCloud.util.ResultCallback

/**
 * Names a face. Opened with "key_face_tag" (a FaceTag) it renames or deletes that tag; opened
 * with "key_face_image" (a FaceImage), "key_alert_id" and "uid" it gives that untagged face a new
 * tag. Ends with RESULT_OK once the cloud took the change.
 */
class FaceTagActivity : BaseActivity(), View.OnClickListener {
    /**
     * When set, the screen edits this existing tag. When null, it tags the untagged faceImage.
     */
    private var faceTag: FaceTag? = null
    private var faceImage: FaceImage? = null
    private lateinit var nameEdit: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_tag)
        faceTag = intent.getSerializableExtra("key_face_tag") as FaceTag?
        faceImage = intent.getSerializableExtra("key_face_image") as FaceImage?
        nameEdit = findViewById(R.id.etFaceName)
        // Copied into a local val so the null check below can smart-cast the mutable property.
        val face = findViewById<ImageView>(R.id.ivFace)
        val tag = faceTag
        if (tag != null) {
            nameEdit.setText(tag.facename)
            // An existing tag's picture loads with its faceurl, facepwd and generated local path.
            // An untagged face loads its imagePath through ImageLoader, with ic_user_def as
            // placeholder in both cases.
            AlertImageLoader(false).load(this, tag.faceurl, tag.facepwd, tag.generateLocalPath(), face, R.drawable.ic_user_def, null)
        } else {
            ImageLoader.load(this, faceImage?.imagePath, face, RequestOptions().placeholder(R.drawable.ic_user_def), null)
        }
        // Only an existing tag can be deleted, so the button is hidden for a new face.
        findViewById<Button>(R.id.btnDeleteTag).visibility = if (tag != null) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnSaveTag).setOnClickListener(this)
        findViewById<Button>(R.id.btnDeleteTag).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // On failure the screen stays open with the typed name, so the user can try again.
        val done = object : ResultCallback<FaceTag> {
            override fun onSuccess(data: FaceTag?) {
                dismissLoading()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure() {
                dismissLoading()
                helper.showMessage(R.string.face_tag_failed)
            }
        }
        val tag = faceTag
        when (v?.id) {
            R.id.btnSaveTag -> {
                // Trimming first makes a name of only spaces count as empty, so it never reaches
                // the cloud.
                val name = nameEdit.text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    helper.showMessage(R.string.face_tag_name_empty)
                    return
                }
                // Every path that calls showLoading ends in one of the two callbacks, and both
                // call dismissLoading.
                showLoading()
                if (tag != null) {
                    FaceTagManager.getInstance().renameFaceTag(tag, name, done)
                } else {
                    // This branch needs key_face_image, because the !! throws when neither extra
                    // was passed. The uid and alert id are read from the intent only here.
                    FaceTagManager.getInstance().addFaceTag(intent.getStringExtra("uid"), name,
                            intent.getStringExtra("key_alert_id"), faceImage!!, done)
                }
            }
            // The tag check keeps a delete from running when the screen was opened for an untagged
            // face.
            R.id.btnDeleteTag -> if (tag != null) {
                showLoading()
                FaceTagManager.getInstance().deleteFaceTag(tag, done)
            }
        }
    }
}
