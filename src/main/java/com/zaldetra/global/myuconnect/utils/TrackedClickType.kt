/*
 * Lists five click kinds as constants of one enum.
 */
package com.zaldetra.global.myuconnect.utils

enum class TrackedClickType {
    CALL_CENTER_CLICK,
    CCC_SKIP_BUTTON_CLICK,
    DASHBOARD_EDIT_DEFAULT_CLICK,
    DASHBOARD_EDIT_SAVE_CLICK,
    SEARCH_MY_DEALER_CLICK
}
