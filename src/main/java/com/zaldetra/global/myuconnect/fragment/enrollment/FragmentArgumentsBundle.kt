/*
 * Supplies a fragment's arguments Bundle on demand and fails fast when no arguments were set.
 */
package com.zaldetra.global.myuconnect.fragment.enrollment

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.xtn.seapsdk.DSADF

class FragmentArgumentsBundle(private val fragment: Fragment) : () -> Bundle {
    /**
     * When arguments are null, this throws an IllegalStateException whose message includes the
     * fragment's toString().
     */
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException(
        DSADF.dsadg("", "") + fragment.toString() + DSADF.dsadg("", "")
    )
}
