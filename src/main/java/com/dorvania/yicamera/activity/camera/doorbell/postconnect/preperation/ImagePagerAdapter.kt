/*
 * Shows a list of drawable resource IDs as pages of a RecyclerView adapter. onCreateViewHolder
 * inflates the backplate page layout for each holder, onBindViewHolder sets the image at the bound
 * position, and getItemCount ties the page count to the list size.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.preperation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R

class ImagePagerAdapter(private val images: List<Int>) :
    RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder>() {

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.itemView.findViewById<ImageView>(R.id.imageView)
            .setImageResource(images[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.backplate_image_view_pager, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Keeps no view references, so each bind looks up imageView again.
     */
    inner class ImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
