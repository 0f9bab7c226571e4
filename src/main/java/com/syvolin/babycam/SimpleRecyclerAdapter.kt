package com.syvolin.babycam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items of one layout: bind draws item into the row's view, and a click on a row goes
 * to itemClickListener with the row's position.
 */
abstract class SimpleRecyclerAdapter<T>(private val layoutId: Int) : RecyclerView.Adapter<SimpleRecyclerAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    var itemClickListener: OnItemClickListener? = null

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    abstract fun bind(itemView: View, item: T, position: Int)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bind(holder.itemView, items[position], position)
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(holder.adapterPosition) }
    }
}
