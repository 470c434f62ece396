/*
 * Reports a subcategory position together with a boolean flag.
 */
package com.talreRix.listeners

interface OnSubCategorySelected {
    fun onSubCategorySelected(position: Int, b: Boolean)
}
