/*
 * Shows a list of BabyInfo entries in a RecyclerView where at most one row can be checked. Rows
 * whose baby is in the bound list show a status label and mask instead of a check icon. setData
 * replaces the list and redraws every row. setBindedBabies only stores its list, so it takes
 * effect on the next bind. onBindViewHolder works out the bound state with contains, so BabyInfo
 * equality decides it. Tapping a holder's check icon toggles it, updates the shared selectedItem
 * through setSelectedItem, and reports the chosen baby or null to onRelationListener.
 */
package com.syvolin.babycam

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class BabyInfoAdapter : RecyclerView.Adapter<BabyInfoAdapter.BabyInfoHolder>() {

        /**
         * Adapter position of the checked row, where -1 means none; every holder reads and writes
         * it through setSelectedItem.
         */
        private var selectedItem = -1

        private var infos: ArrayList<BabyInfo>? = null
        private var bindedBabies: ArrayList<BabyInfo>? = null

        var onRelationListener: OnRelationListener? = null


        interface OnItemClickListener {
            fun onItemClick(view: View, position: Int)
        }

        var mItemClickListener: OnItemClickListener? = null

        override fun getItemCount(): Int {
            return infos?.size ?: 0
        }

        /**
         * Returns a baby only when the list exists and the index is in range, e.g. selectedItem 3
         * with a 3-item list gives null, and so does -1.
         */
        fun getSelectedItem(): BabyInfo? {
            if (infos != null && selectedItem >= 0 && infos!!.size > selectedItem) {
                return infos!![selectedItem]
            }
            return null
        }

        fun getSelectedItemPos(): Int {
            return selectedItem
        }

        /**
         * Stores the given list by reference, so later changes to it show only after another
         * notify call; null gives zero rows through getItemCount.
         */
        fun setData(infos: ArrayList<BabyInfo>?) {
            this.infos = infos
            notifyDataSetChanged()
        }

        /**
         * No notify call here, so bound markers change only for rows bound after this call.
         */
        fun setBindedBabies(bindedBabies: ArrayList<BabyInfo>?) {
            this.bindedBabies = bindedBabies
        }

        /**
         * Only the previously checked row is redrawn, so its icon clears; the new row is not
         * notified because the tapping holder has already flipped its own icon in onClick. Passing
         * -1 clears the selection.
         */
        fun setSelectedItem(selectedItem: Int) {
            val last = this.selectedItem;
            this.selectedItem = selectedItem
            if (last >= 0) {
                notifyItemChanged(last)
            }
        }


        /**
         * Runs only for positions below getItemCount, so infos is non-null here; with no bound
         * list every row counts as unbound.
         */
        override fun onBindViewHolder(holder: BabyInfoHolder, position: Int) {
            var binded = false
            if (bindedBabies != null) {
                if (infos!![position] != null) {
                    binded = bindedBabies!!.contains(infos!![position])
                }
            }
            holder.bindData(infos!![position], position == selectedItem, position, binded)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BabyInfoHolder {
            val inflater = LayoutInflater.from(parent.context);
            val infoView =
                inflater.inflate(R.layout.layout_baby_info_list_item, parent, false);
            return BabyInfoHolder(infoView);
        }

        /**
         * Keeps one row's views and its adapter position in index, which onClick hands to
         * setSelectedItem; being inner, it reaches the adapter's selection and onRelationListener.
         */
        inner class BabyInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener {
            private val icIcon: ImageView;
            private val tvBabyNick: TextView;
            private val tvBabyGender: TextView;
            private val tvBabyBirthday: TextView;
            private val icChecked: ImageView;
            private val statusBinded: TextView
            private val mask: View


            private var index: Int

            init {
                icIcon = itemView.findViewById(R.id.icIcon);
                tvBabyNick = itemView.findViewById(R.id.tvBabyNick)
                tvBabyGender = itemView.findViewById(R.id.tvBabyGender)
                tvBabyBirthday = itemView.findViewById(R.id.tvBabyBirthday)
                icChecked = itemView.findViewById(R.id.checked)
                statusBinded = itemView.findViewById(R.id.statusBinded)
                mask = itemView.findViewById(R.id.mask)
                index = -1
                // Only the check icon reacts to taps, not the whole row.
                icChecked.setOnClickListener(this)
            }

            fun bindData(babyInfo: BabyInfo, selected: Boolean, index: Int, binded: Boolean) {
                this.index = index
                // The tag keeps the bound BabyInfo so onClick can report it without looking it up
                // in infos.
                itemView.tag = babyInfo
                tvBabyNick.text =
                    itemView.context.getString(R.string.baby_info_select_name) + babyInfo.nickName
                // Any gender value other than BabyInfo.FEMALE is shown as male.
                tvBabyGender.text =
                    itemView.context.getString(R.string.baby_info_select_gender) + if (babyInfo.gender == BabyInfo.FEMALE) {
                        itemView.context.getString(R.string.baby_info_select_gender_female)
                    } else {
                        itemView.context.getString(R.string.baby_info_select_gender_male)
                    }
                // birthDay is passed to DateUtils as epoch milliseconds and formatted with an
                // abbreviated month name.
                tvBabyBirthday.text =
                    itemView.context.getString(R.string.baby_info_select_birthday) + DateUtils.formatDateTime(
                        itemView.context,
                        babyInfo.birthDay,
                        DateUtils.FORMAT_ABBREV_MONTH
                    )
                babyInfo.loadAvatar(itemView.context, icIcon)

                // A bound baby hides the check icon, so it cannot be picked, and shows the status
                // label and mask over the row.
                if (binded) {
                    icChecked.visibility = View.GONE
                    statusBinded.visibility = View.VISIBLE
                    mask.visibility = View.VISIBLE
                } else {
                    icChecked.visibility = View.VISIBLE
                    statusBinded.visibility = View.GONE
                    mask.visibility = View.GONE
                }

                // Set on every bind because holders are recycled and would otherwise keep another
                // row's checked state.
                icChecked.isSelected = selected
            }

            /**
             * Toggles the icon first and branches on the new state: checking row 2 stores 2 and
             * reports that baby, while unchecking stores -1 and reports null.
             */
            override fun onClick(v: View) {
                icChecked.isSelected = !icChecked.isSelected
                if (icChecked.isSelected) {
                    setSelectedItem(index)
                    onRelationListener?.onRelation(itemView.tag as BabyInfo)
                } else {
                    setSelectedItem(-1)
                    onRelationListener?.onRelation(null)
                }
            }

        }

        /**
         * Receives the baby just checked, or null when the check is cleared.
         */
        interface OnRelationListener {
            fun onRelation(child: BabyInfo?)
        }
    }
