/*
 * A type with no members; it is Serializable so it can go in Bundle extras.
 */
package com.talreRix.models.courses

import java.io.Serializable

class CoursesDetail : Serializable
