/*
 * A type with no members; listeners exchange lists of it.
 */
package com.talreRix.models

class ImageListItem
