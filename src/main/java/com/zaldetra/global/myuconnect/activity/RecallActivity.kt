/*
 * Hosts a RecallDetailFragment for the RecallDetail passed in the intent, and sets up a toolbar
 * whose title acts as a back button. The cast of that extra throws if it is absent or has another
 * type. showDialog lets callers holding this activity push an InfoDialogFragment into a separate
 * dialog container and make that container visible.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.util.ScreenThemes
import app.core.common.lib.fragments.dialog.InfoDialogFragment
import app.core.common.lib.fragments.recall.RecallDetailFragment
import app.core.android.main.presentation.base.BaseActivity
import app.core.android.main.common.ViewUtils

import android.os.Bundle

import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.databinding.ActivityRecallBinding
import com.zaldetra.global.myuconnect.model.RecallDetail
import com.zaldetra.global.myuconnect.utils.StringUtils
import com.xtn.seapsdk.DSADF

class RecallActivity : BaseActivity() {
   lateinit var binding: ActivityRecallBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Retrieve recallDetail from the intent using SerializableExtra
        val recallDetail = intent.getSerializableExtra(DSADF.dsadg("", "")) as RecallDetail

        ensureFragmentContainer(R.id.fragment_container_recall)

        showFragment(
            RecallDetailFragment.newInstance(
               recallDetail
            ), R.id.fragment_container_recall
        )

        setSupportActionBar(binding.toolbar.toolbarMain)
        binding.toolbar.root.setBackgroundColor(ScreenThemes.forScreen(DSADF.dsadg("", "")).navigationBarColor)
        ViewUtils.hideView(binding.toolbar.toolbarGarageTitleArrow)
        ViewUtils.hideView(binding.toolbar.toolbarIcMenu)
        // The title text comes from StringUtils.getStringfromJson for the key DSADF.dsadg returns.
        binding.toolbar.toolbarTitle.text =
            StringUtils.getStringfromJson(DSADF.dsadg("", ""))
        ViewUtils.showView(binding.toolbar.toolbarTitle)
       // Tapping the title behaves like pressing back.
       binding.toolbar.toolbarTitle.setOnClickListener { onBackPressed() }
    }

    fun showDialog(dialog: InfoDialogFragment) {
        // The dialog goes on the back stack, and cleanStack = false leaves earlier entries,
        // including the recall detail, in place.
        showFragment(dialog, R.id.fragment_container_dialog, addToBackStack = true, cleanStack = false)
        // The dialog container is made visible here, and nothing in this class hides it again.
        ViewUtils.showView(binding.fragmentContainerDialog)
    }
}
