/*
 * A type with no members, so its instances carry no data.
 */
package com.talreRix.models.courses

class CoursesData
