/*
 * Supplies the picture pages for a ViewPager2. Each position inflates one image page and shows the
 * drawable resource id stored at the same index of the given list.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dorvania.yicamera.R

class ChimeImagePagerAdapter(
    private val images: List<Int>
) : RecyclerView.Adapter<ChimeImagePagerAdapter.ChimeImageViewHolder>() {

    inner class ChimeImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChimeImageViewHolder {
        /**
         * Passes parent only for layout params and leaves attaching the view to RecyclerView.
         */
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.chime_image_view_pager, parent, false)
        return ChimeImageViewHolder(v)
    }

    override fun getItemCount() = images.size

    override fun onBindViewHolder(holder: ChimeImageViewHolder, position: Int) {
        // Looks up the ImageView again on every bind, because the holder caches no views.
        holder.itemView.findViewById<ImageView>(R.id.imageView).setImageResource(images[position])
    }

}
