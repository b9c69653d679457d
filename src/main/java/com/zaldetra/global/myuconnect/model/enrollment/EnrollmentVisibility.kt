package com.zaldetra.global.myuconnect.model.enrollment

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

const val ENROLLMENT_VISIBLE_KEY = "enrollment_visible"

/** Whether the enrollment flows show, as the remote configuration says. */
fun checkEnrollmentVisibility() = Firebase.remoteConfig.getBoolean(ENROLLMENT_VISIBLE_KEY)
