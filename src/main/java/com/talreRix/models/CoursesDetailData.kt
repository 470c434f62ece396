/*
 * Wraps a course detail response: the course itself, similar courses and valid promos. Each is
 * nullable and stays null when the JSON omits its key.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.courses.CoursesData
import com.talreRix.models.courses.CoursesDetail

import java.util.ArrayList

class CoursesDetailData {

    @Expose
    @SerializedName("course")
    var coursesDetail: CoursesDetail? = null

    @Expose
    @SerializedName("similar_courses")
    var similarCoursesList: ArrayList<CoursesData>? = null

    @Expose
    @SerializedName("valid_promos")
    var validPromosList: ArrayList<PromoModel>? = null
}
