/*
 * Shows the face tags of one device uid as a list that can be narrowed by name. onViewCreated
 * wires the name field, the RecyclerView and its adapter, registers faceTagListener with the
 * FaceTagManager singleton and asks it to load tags for uid. The listener's onFaceTagsLoaded fills
 * faceTags and filteredFaceTags. The adapter and the row click handler read only filteredFaceTags,
 * and the name watcher rebuilds it from faceTags. Tapping a row starts FaceTagActivity for that
 * tag, and the listener is removed again in onDestroyView.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.download.AlertImageLoader
import com.dorvania.yicamera.facetag.FaceImage
import com.dorvania.yicamera.facetag.FaceTag
import com.dorvania.yicamera.facetag.FaceTagItem
import com.dorvania.yicamera.facetag.FaceTagListener
import com.dorvania.yicamera.facetag.FaceTagManager
import com.dorvania.yicamera.facetag.view.FaceTagActivity
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.BaseFragment
import com.syvolin.log.AntsLog

class FaceTaggedListFragment : BaseFragment(), View.OnClickListener {

    private val tag = FaceTaggedListFragment::class.java.simpleName

    private var uid: String? = null
    /**
     * Full list as last delivered by FaceTagManager; filtering always starts from this copy, so
     * deleting text brings hidden rows back.
     */
    private val faceTags = arrayListOf<FaceTag>()
    /**
     * Rows actually shown: getItemCount, binding and click positions all index this list, so a
     * position always refers to what is on screen under a filter.
     */
    private val filteredFaceTags = arrayListOf<FaceTag>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uid = arguments?.getString("uid")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_face_tagged_list, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Counterpart of addListener in onViewCreated; the callback calls requireView(), which
        // throws once the view is gone, so it must not stay registered past this point.
        FaceTagManager.getInstance().removeListener(faceTagListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<EditText>(R.id.etName).visibility = View.VISIBLE
        view.findViewById<EditText>(R.id.etName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                AntsLog.d(tag, "--------------------${s?.toString()}")

                val keyword:String? = s?.toString()

                // Rebuilt from scratch on every edit. A null or empty keyword shows every tag;
                // otherwise a case-insensitive substring test is used, so "an" keeps both "Anna"
                // and "Dan".
                filteredFaceTags.clear()

                if (!TextUtils.isEmpty(keyword)) {
                    filteredFaceTags.addAll(faceTags.filter { it.facename.contains(keyword!!, true) })
                } else {
                    filteredFaceTags.addAll(faceTags)
                }

                requireView().findViewById<RecyclerView?>(R.id.faceRv)?.adapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        requireView().findViewById<RecyclerView>(R.id.faceRv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.faceRv).adapter = FaceTagAdapter().also {
            it.setItemClickListener(object : BaseRecyclerAdapter.ConnectionListener {
                override fun onItemClick(v: View?, position: Int) {

                    val intent = Intent(activity, FaceTagActivity::class.java)

                    // Indexing filteredFaceTags rather than faceTags keeps the tapped row and the
                    // passed tag the same while a filter is active.
                    intent.putExtra("key_face_tag", filteredFaceTags[position])
                    intent.putExtra("uid", uid)

                    // Started on the host activity with request code 10003, so the result goes to
                    // the activity rather than this fragment.
                    activity?.startActivityForResult(intent, 10003)
                }

            })

        }

        // Registered before the load request so that the result of loadFaceTags reaches this
        // fragment.
        FaceTagManager.getInstance().addListener(faceTagListener)

        loadFaceTags()
    }

    override fun onClick(v: View?) {
    }

    /**
     * Empties both lists and shows the host's loading indicator; the data arrives later through
     * faceTagListener, which dismisses it. The cast assumes the host is a BaseActivity.
     */
    fun loadFaceTags() {
        faceTags.clear()
        filteredFaceTags.clear()

        if (activity != null) {
            (activity as BaseActivity).showLoading()
        }

        FaceTagManager.getInstance().loadFaceTags(uid)
    }

    inner class FaceTagAdapter : BaseRecyclerAdapter(R.layout.fragment_face_tagged_list_item) {

        override fun onBindViewData(holder: ViewHolder?, position: Int) {

            AntsLog.d(tag, "-----faces[p1].faceurl = ${filteredFaceTags[position].faceurl}")

            // The image is fetched with the tag's faceurl, its facepwd and the path from
            // generateLocalPath, with ic_user_def passed as the default drawable.
            AlertImageLoader(false)
                    .load(context, filteredFaceTags[position].faceurl, filteredFaceTags[position].facepwd, filteredFaceTags[position].generateLocalPath(), holder?.getImageView(R.id.ivFace), R.drawable.ic_user_def,
                            null)

            holder?.getTextView(R.id.tvName)?.text = filteredFaceTags[position].facename
        }

        override fun getItemCount(): Int {
            return filteredFaceTags.size
        }

    }

    private val faceTagListener = object : FaceTagListener {
        override fun onFaceTagsLoaded(faceTagList: List<FaceTag>) {

            if (activity != null) {
                (activity as BaseActivity).dismissLoading()
            }

            faceTags.clear()
            filteredFaceTags.clear()

            // Both lists get the full result, so text still in etName does not filter the rows
            // again until it is edited.
            faceTags.addAll(faceTagList)
            filteredFaceTags.addAll(faceTagList)

            requireView().findViewById<RecyclerView?>(R.id.faceRv)?.adapter?.notifyDataSetChanged()
        }

        override fun onFaceTagItemsLoaded(list: List<FaceTagItem>?) {

        }

        override fun onFaceImagesLoaded(faceImageList: List<FaceImage>) {

        }
    }

}
