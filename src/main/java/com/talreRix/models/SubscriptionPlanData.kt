/*
 * A type with no members and no state of its own.
 */
package com.talreRix.models

class SubscriptionPlanData
