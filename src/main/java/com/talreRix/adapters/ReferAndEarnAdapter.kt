/*
 * A RecyclerView adapter that always reports zero items, so the list it backs stays empty and its
 * holder and bind methods are never reached.
 */
package com.talreRix.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** ReferAndEarnActivity only constructs this adapter; it has no rows. */
class ReferAndEarnAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun getItemCount(): Int = 0
}
