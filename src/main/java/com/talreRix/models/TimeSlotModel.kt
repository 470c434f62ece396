/*
 * A type with no members; it is Serializable so it can go in Bundle extras.
 */
package com.talreRix.models

import java.io.Serializable

class TimeSlotModel : Serializable
