package com.talreRix.models.AppConfig

import java.io.Serializable

/** A custom field of a listing; the app only passes these along. */
class ListingCustomField : Serializable
