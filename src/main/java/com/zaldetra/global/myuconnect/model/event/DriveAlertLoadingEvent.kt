/*
 * An event carrying two flags: loading, and whether it was handled.
 */
package com.zaldetra.global.myuconnect.model.event

data class DriveAlertLoadingEvent(val loading: Boolean, val handled: Boolean)
