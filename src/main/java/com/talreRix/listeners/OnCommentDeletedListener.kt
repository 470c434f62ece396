/*
 * Callbacks for editing or deleting a comment, each with its list position.
 */
package com.talreRix.listeners

import com.talreRix.models.product.Comment

interface OnCommentDeletedListener {
    fun onCommentEdit(comment: Comment, position: Int)
    fun onCommentDeleted(comt: Comment, position: Int)
}
