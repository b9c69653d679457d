/*
 * Shows one call center passed in through the launching Intent and lets the user dial its numbers.
 * onCreate inflates the view binding, then bindCallCenter reads the CallCenter and title extras
 * and sets up the two call buttons, their labels and accessibility text, the generic info row and
 * the description, and setupToolbar wires the toolbar. The back arrow, the title tap and system
 * back all go through the overridden onBackPressed, so every exit uses the same transition. The
 * binding field is shared state that every other method reads, so it must be assigned before any
 * of them runs.
 */
package com.zaldetra.global.myuconnect.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.android.shared.services.NotificationFactory
import app.core.android.main.util.ScreenThemes
import app.core.android.main.presentation.base.BaseActivity
import app.core.android.main.common.LocalizedResources
import com.zaldetra.global.myuconnect.utils.StringUtils
import app.core.android.main.common.ViewUtils
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.data.local.CallCenter
import com.zaldetra.global.myuconnect.databinding.ActivityCallCenterDetailBinding
import com.zaldetra.global.myuconnect.utils.TrackedClickType
import com.xtn.seapsdk.DSADF

/**
 * Display call center details
 * and the actions available to the user
 */
class CallCenterDetailActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any other method uses it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityCallCenterDetailBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallCenterDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Bind data to the view
        bindCallCenter(intent)
        setupToolbar()

        // The toolbar background takes the navigation bar color of the theme that ScreenThemes
        // returns for this key.
        val callCenterTopBgColor = ScreenThemes.forScreen(DSADF.dsadg("", "")).navigationBarColor
        binding.toolbar.root.setBackgroundColor(callCenterTopBgColor)

        // Setup generic DS row icons
        val rowInfoInfoIcon = binding.rowInfoGenericLayout.rowInfoInfoIcon
        // The info icon is hidden in every case, while the start marker and alert icon only get
        // drawables here; bindCallCenter has already chosen their visibility from callCenterType.
        ViewUtils.hide(rowInfoInfoIcon)

        val startMarkerIcon = binding.rowInfoGenericLayout.rowInfoStartMarker
        startMarkerIcon.setImageDrawable(LocalizedResources.localizedIcon(DSADF.dsadg("", "")))

        val alertIcon = binding.rowInfoGenericLayout.rowInfoAlertIcon
        alertIcon.setImageDrawable(LocalizedResources.localizedIcon(DSADF.dsadg("", "")))

    }

    /**
     * Bind the toolbar and its events
     */
    fun setupToolbar() {
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar.toolbarMain)

        toolbar.toolbarTitle.text = StringUtils.getStringfromJson(DSADF.dsadg("", ""))

        toolbar.toolbarBackArrow.run {
            ViewUtils.setAccessibilityText(this, resources.getTextArray(R.array.V_M_005))
            ViewUtils.show(this)

            setOnClickListener {
                onBackPressed()
            }
        }

        // Tapping the title is equivalent to tapping the back arrow
        toolbar.toolbarTitle.run {
            ViewUtils.show(this)
            setOnClickListener {
                onBackPressed()
            }
        }

        toolbar.toolbarIcMenu.run {
            ViewUtils.remove(this)
        }
        toolbar.toolbarGarageTitleArrow.run {
            ViewUtils.remove(this)
        }
        toolbar.toolbarIcNotifications.run {
            ViewUtils.remove(this)
        }
        toolbar.toolbarGarageTitleArrow.run {
            ViewUtils.remove(this)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the activity has started finishing, so this screen slides out to the right
        // while the screen underneath appears without animation.
        overridePendingTransition(R.anim.no_animation, R.anim.anim_slide_out_right)
    }

    fun bindCallCenter(intent: Intent) {
        // The extra must hold a CallCenter; if it is missing, casting null to this non-null type
        // throws, and so does an extra of any other type.
        val callCenter = intent.getSerializableExtra(DSADF.dsadg("", "")) as CallCenter
        val callCenterTitle = intent.getStringExtra(DSADF.dsadg("", ""))

        // Each button is hidden when its number is missing

        //Secondary Number
        val secondaryButton = binding.callButtonSecondary
        // isNullOrBlank hides the button for a null, empty or whitespace-only number, so a
        // secondaryNumber of "  " hides it.
        ViewUtils.hideIf(secondaryButton.root, callCenter.secondaryNumber.isNullOrBlank())
        secondaryButton.textview.text = StringUtils.getStringfromJson(DSADF.dsadg("", ""))
        secondaryButton.root.setOnClickListener {
            NotificationFactory.dial(callCenter.secondaryNumber)
            // The click is tracked after the dial request, with the same click type as the primary
            // button.
            trackClick(
                TrackedClickType.CALL_CENTER_CLICK,
                DSADF.dsadg("", ""))
        }

        //Primary Number
        val primaryButton = binding.callButtonPrimary
        ViewUtils.hideIf(primaryButton.root, callCenter.primaryNumber.isNullOrBlank())
        // The label depends on the secondary button's visibility, so this must run after the
        // secondary button has been shown or hidden.
        primaryButton.textview.text = if (ViewUtils.isVisible(secondaryButton.root))
            StringUtils.getStringfromJson(DSADF.dsadg("", ""))
        else
            StringUtils.getStringfromJson(DSADF.dsadg("", ""))

        primaryButton.root.setOnClickListener {
            NotificationFactory.dial(callCenter.primaryNumber)
            trackClick(
                TrackedClickType.CALL_CENTER_CLICK,
                DSADF.dsadg("", ""))
        }

        // Button labels differ when both buttons are shown
        if (ViewUtils.isVisible(secondaryButton.root)) {
            // With both buttons visible, each text view gets its own accessibility phrase with
            // callCenter.name filled in. With only the primary visible, for example when the
            // secondary number is blank, the primary gets a single phrase without the name.
            findViewById<View>(R.id.call_button_primary).findViewById<View>(R.id.textview).run {
                ViewUtils.setAccessibilityText(this, this@CallCenterDetailActivity.resources.getTextArray(R.array.V_M_105), callCenter.name)
            }
            findViewById<View>(R.id.call_button_secondary).findViewById<View>(R.id.textview).run {
                ViewUtils.setAccessibilityText(this, this@CallCenterDetailActivity.resources.getTextArray(R.array.V_M_106), callCenter.name)
            }
        } else findViewById<View>(R.id.call_button_primary).findViewById<View>(R.id.textview).run {
            ViewUtils.setAccessibilityText(this, this@CallCenterDetailActivity.resources.getTextArray(R.array.V_M_008))
        }

        // Row icons depend on the Call Center type
        val showRowIcons = callCenter.callCenterType == DSADF.dsadg("", "")

        // Generic row
        val rowInfo = binding.rowInfoGenericLayout

        // Hide the top label
        rowInfo.rowInfoTopLabel.run {
            ViewUtils.hide(this)
        }

        // The start marker and alert icon are shown only for the one callCenterType that matches;
        // every other type hides both.
        if (showRowIcons) {
            rowInfo.rowInfoStartMarker.run {
                ViewUtils.show(this)
            }
            rowInfo.rowInfoAlertIcon.run {
                ViewUtils.show(this)
            }
        } else {
            rowInfo.rowInfoStartMarker.run {
                ViewUtils.hide(this)
            }
            rowInfo.rowInfoAlertIcon.run {
                ViewUtils.hide(this)
            }
        }

        // A missing title extra gives null here, which the TextView shows as empty text.
        rowInfo.rowInfoTitle.text = callCenterTitle

        // Description based on the Call Center Type
        binding.callButtonDesc.text =
                StringUtils.getStringfromJson(StringUtils.getStringfromJson(when (callCenter.callCenterType) {
                    // Each known callCenterType selects its own description key, and any other
                    // type falls to the else key. The chosen key then passes through
                    // StringUtils.getStringfromJson twice.
                    DSADF.dsadg("", "") -> DSADF.dsadg("", "")
                    DSADF.dsadg("", "") -> DSADF.dsadg("", "")
                    DSADF.dsadg("", "") -> DSADF.dsadg("", "")
                    else -> DSADF.dsadg("", "")
                }))
    }
}
