/*
 * Names the two banner kinds, ALERT and ERROR, as an enum.
 */
package com.zaldetra.global.myuconnect.fragment

enum class BannerType { ALERT, ERROR }
