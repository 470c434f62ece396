/*
 * A callback that receives image items; AlertDialogSingleButton passes it an empty list.
 */
package com.talreRix.listeners

import com.talreRix.models.ImageListItem

interface OnImageDeletedListener {
    fun onImageDeleted(listOfImages: ArrayList<ImageListItem>)
}
