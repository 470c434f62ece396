/*
 * Reports a list position together with a boolean flag.
 */
package com.talreRix.listeners

interface OnListItemSelectedListeners {
    fun onListItemSelected(position: Int, b: Boolean)
}
