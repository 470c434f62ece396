/*
 * Declares a memberless class whose instances are Java Serializable.
 */
package com.talreRix.models.product

import java.io.Serializable

class Location : Serializable
