/*
 * Shows the detail screen for one vehicle health item passed in the launching intent's extras. It
 * fills the labels, a subtitle with a time, and an HTML description, and it picks marker icons and
 * the label colour from the item's criticality. onCreate inflates the binding, reads the item,
 * fills the views and then sets up the toolbar, so viewBinding and toolbar must be assigned before
 * setupToolbar uses them. A dealer button goes through the companion's openDealerFinder to
 * VehicleFinderMapActivity. The back arrow and the toolbar title both close the screen through
 * finish, which adds a slide-down exit animation.
 */
package com.zaldetra.global.myuconnect.activity

import a.c.a.a.b.formatDate
import a.c.a.a.b.formatTimestamp
import app.core.android.main.banner.BannerDialogs.showMessage
import app.core.android.main.util.ScreenThemes
import app.core.android.main.presentation.base.BaseActivity
import app.core.android.main.banner.BannerDialogs
import androidx.core.content.ContextCompat.getColor as getColorCompat
import app.core.android.main.common.hide
import app.core.android.main.common.applyContentDescription
import app.core.android.main.common.show

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat

import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.databinding.ActivityVehicleInfoDescriptionBinding
import com.zaldetra.global.myuconnect.model.HealthItem
import app.core.android.main.common.LocalizedResources
import com.zaldetra.global.myuconnect.utils.StringUtils
import com.zaldetra.global.myuconnect.utils.TrackedClickType
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.xtn.seapsdk.DSADF

class VehiclesHealthDescriptionActivity : BaseActivity() {

    /**
     * Assigned at the start of onCreate; because it is lateinit, reading it before then throws.
     */
    lateinit var viewBinding: ActivityVehicleInfoDescriptionBinding

    /**
     * Looked up by id in onCreate, then handed to setSupportActionBar in setupToolbar and
     * recoloured at the end of onCreate.
     */
    var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityVehicleInfoDescriptionBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        toolbar = findViewById(R.id.toolbar_vh_description)
        val extras = intent.extras
        // With no extras, none of the item-based views are filled, but the toolbar is still set up
        // below.
        if (extras != null) {
            // The item arrives as a Serializable extra under a key from DSADF.dsadg and is cast
            // directly to HealthItem.
            val healthItem = extras.getSerializable(DSADF.dsadg("", "")) as HealthItem
            // The info dialog opens only when the item has a parent name; its text is that name
            // resolved through StringUtils.getStringfromJson and lowercased.
            if (healthItem.fatherName != null) {
                val descriptionLabel = StringUtils.getStringfromJson(
                    healthItem.fatherName.toString()
                ).lowercase()
                showInfoDialog(descriptionLabel)
            }
            viewBinding.rowInfoTopLabel.text =
                StringUtils.getStringfromJson(healthItem.fatherName)
            viewBinding.rowInfoTitle.text =
                StringUtils.getStringfromJson(healthItem.name)
            // The subtitle prefers the signal timestamp. When signalOnTs has text, it is parsed to
            // a Long and passed to formatTimestamp; otherwise lastUpadateDate goes through
            // formatDate. Both branches build the text from a format pattern and a resolved label.
            if (StringUtils.hasText(healthItem.signalOnTs)) {
                val signalOnTsLong = healthItem.signalOnTs?.toLong()
                viewBinding.rowInfoSubtitle.text =
                    String.format(
                        DSADF.dsadg("", ""),
                        StringUtils.getStringfromJson(DSADF.dsadg("", "")),
                        formatTimestamp(this, signalOnTsLong)
                    )
            } else {
                viewBinding.rowInfoSubtitle.text = String.format(
                    DSADF.dsadg("", ""),
                    StringUtils.getStringfromJson(DSADF.dsadg("", "")),
                    formatDate(this, healthItem.lastUpadateDate)
                )
            }

            viewBinding.vhTitleCritical.text =
                StringUtils.getStringfromJson(healthItem.name)
            // The critical title gets its text but stays hidden.
            viewBinding.vhTitleCritical.visibility = View.GONE
            if (healthItem.description != null) {
                // The description is resolved with the brand name of the current vehicle's
                // subMakeOrMake as an extra argument. It is then parsed as HTML with line-break
                // separators for lists and list items.
                viewBinding.vhDescriptionCritical.text = HtmlCompat.fromHtml(
                    StringUtils.getStringfromJson(
                        healthItem.description!!,
                        BannerDialogs.getBrandName(FcaApplication.instance.getCurrentVehicle().subMakeOrMake)

                    ), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                )
            }

            // Both conditions must hold, so a limited account hides the button whatever the remote
            // config flag says.
            if (!getAccountState().isLimited() && Firebase.remoteConfig.getBoolean(DSADF.dsadg("", ""))) {
                viewBinding.gotoDealerBtn.show()
            } else {
                viewBinding.gotoDealerBtn.hide()
            }
            // The listener is attached whether the button was shown or hidden.
            viewBinding.gotoDealerBtn.setOnClickListener {
                openDealerFinder(
                    this,
                    it
                )
            }

            when {
                // The first matching branch wins. The first shows the start marker and uses the
                // high notification colour, the second uses the medium colour, and any other value
                // hides the marker and alert icon and takes a colour by key.
                healthItem.criticalityType == DSADF.dsadg("", "") -> {
                    viewBinding.rowInfoStartMarker.show()
                    viewBinding.rowInfoStartMarker.setImageDrawable(LocalizedResources.localizedIcon(DSADF.dsadg("", "")))
                    viewBinding.rowInfoAlertIcon.setImageDrawable(LocalizedResources.localizedIcon(DSADF.dsadg("", "")))
                    viewBinding.rowInfoTopLabel.setTextColor(ScreenThemes.forScreen(DSADF.dsadg("", "")).notificationHighColor)
                }

                healthItem.criticalityType == DSADF.dsadg("", "") -> {
                    viewBinding.rowInfoStartMarker.show()
                    viewBinding.rowInfoStartMarker.setImageDrawable(LocalizedResources.localizedIcon(DSADF.dsadg("", "")))
                    viewBinding.rowInfoAlertIcon.setImageDrawable(LocalizedResources.localizedIcon(DSADF.dsadg("", "")))
                    viewBinding.rowInfoTopLabel.setTextColor(ScreenThemes.forScreen(DSADF.dsadg("", "")).notificationMediumColor)
                }
                else -> {
                    viewBinding.rowInfoStartMarker.hide()

                    viewBinding.rowInfoAlertIcon.hide()
                    viewBinding.rowInfoTopLabel.setTextColor(ScreenThemes.colorByKey(DSADF.dsadg("", "")))
                }
            }
        }
        // Runs whether or not extras were present.
        setupToolbar()

        toolbar?.setBackgroundColor(
            getColorCompat(
                this,
                R.color.black_31
            )
        )
    }

    /**
     * Within this class it is called only from onCreate, with the lowercased parent name as the
     * message and null as the second argument to showMessage.
     */
    fun showInfoDialog(msg: String) {
        showMessage(this, null, msg)

    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        viewBinding.toolbarVhDescription.toolbarBackArrow.apply {
            // The back arrow's content description comes from a string array resource.
            applyContentDescription(resources.getTextArray(R.array.V_VH_000))
            show()
            setOnClickListener {
                onBackArrowClick(
                    this@VehiclesHealthDescriptionActivity,
                    this
                )
            }
        }
        viewBinding.toolbarVhDescription.toolbarTitle.apply {
            show()
            setOnClickListener {
                onToolbarTitleClick()
            }
        }
            viewBinding.toolbarVhDescription.toolbarTitle.text =
        StringUtils.getStringfromJson(DSADF.dsadg("", ""))
        viewBinding.toolbarVhDescription.toolbarBackArrow.show()


        // The menu and notification icons end hidden. The garage title arrow is switched several
        // times, and its last call is hide, so it ends hidden.
        viewBinding.toolbarVhDescription.toolbarIcMenu.hide()
        viewBinding.toolbarVhDescription.toolbarGarageTitleArrow.hide()
        viewBinding.toolbarVhDescription.toolbarGarageTitleArrow.show()
        viewBinding.toolbarVhDescription.toolbarIcNotifications.hide()

        viewBinding.toolbarVhDescription.toolbarGarageTitleArrow.hide()


    }

    /**
     * Both the back arrow and the toolbar title close through here, so each gets the same
     * slide-down exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_down)
    }

    private fun onToolbarTitleClick() {
        finish()
    }

    companion object {

        fun openDealerFinder(
            baseActivity: VehiclesHealthDescriptionActivity,
            view: View
        ) {
            // The dealer click is tracked before the finder screen starts.
            baseActivity.trackEvent(
                TrackedClickType.SEARCH_MY_DEALER_CLICK, DSADF.dsadg("", "")
            )
            // The finder screen is started with a boolean extra set to true under a key from
            // DSADF.dsadg.
            with(Intent(baseActivity, VehicleFinderMapActivity::class.java)) {
                putExtra(DSADF.dsadg("", ""), true)
                baseActivity.startActivity(this)
            }
        }

        /**
         * Only finishes the given activity, so the exit animation in finish applies.
         */
        fun onBackArrowClick(activity: VehiclesHealthDescriptionActivity, view: View) {
            activity.finish()
        }
    }


}
