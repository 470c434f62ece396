/*
 * Carries a failed call's message and status code; ResponseResolver uses status 0 when no answer
 * arrived at all.
 */
package com.talreRix.retrofit2

class APIError(val message: String, val statusCode: Int)
