/*
 * Draws a score as a horizontal LinearLayout of five ImageViews, each showing the full or the
 * empty drawable. A star tap, a new score and setStarResource all end in redraw, so the images
 * always follow the latest score and drawables.
 */
package com.talreRix.CustomView.ratingBar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/** Five stars in a row; a tap on a star sets the score to that star's number (1 to 5). */
class CustomRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var fullStar = android.R.drawable.btn_star_big_on
    private var emptyStar = android.R.drawable.btn_star_big_off
    private val stars = ArrayList<ImageView>()

    var score: Float = 0f
        set(value) {
            // Out-of-range values are clamped: 7 becomes 5 and -1 becomes 0.
            field = value.coerceIn(0f, STARS.toFloat())
            redraw()
        }

    init {
        orientation = HORIZONTAL
        for (i in 0 until STARS) {
            val star = ImageView(context)
            star.setOnClickListener { score = (i + 1).toFloat() }
            addView(star, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            stars.add(star)
        }
        // Needed because score's setter does not run for its initial 0f, so without this call the
        // stars would have no image at first.
        redraw()
    }

    fun setStarResource(full: Int, empty: Int) {
        fullStar = full
        emptyStar = empty
        redraw()
    }

    private fun redraw() {
        for (i in stars.indices) {
            // Stars before the rounded score are full: 2.5 rounds to 3 and fills three stars,
            // while 2.4 rounds to 2 and fills two.
            stars[i].setImageResource(if (i < Math.round(score)) fullStar else emptyStar)
        }
    }

    companion object {
        private const val STARS = 5
    }
}
