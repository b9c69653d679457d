package com.zaldetra.global.myuconnect.activity

import android.os.Bundle
import android.widget.TextView
import app.core.android.main.presentation.base.BaseActivity
import com.xtn.seapsdk.DSADF
import com.zaldetra.global.myuconnect.utils.StringUtils

/** How to edit a geofence in the editor's current mode (the extra is true while a circle is edited). */
class HelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val circleMode = intent.getBooleanExtra(DSADF.dsadg("", ""), true)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = StringUtils.getStringfromJson(if (circleMode) "geofence_help_circle" else "geofence_help_polygon")
        })
    }
}
