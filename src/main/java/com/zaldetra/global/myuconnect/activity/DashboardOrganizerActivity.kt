/*
 * Lets the user reorder dashboard cards by dragging them and saves that order. The cards arrive in
 * the launching intent, and a default order is built from them. Any stored order is read from
 * shared preferences and matched to those same cards. One adapter holds the working list, and
 * drags change it in place. After each drag or reset, the working list is compared with the saved
 * order and the default order to turn the save and default buttons on or off. Saving writes the
 * working list to preferences and makes it the new baseline.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.shared.common.config.PreferencesHelper
import app.core.android.main.util.ScreenThemes
import app.core.android.main.presentation.base.BaseActivity
import com.zaldetra.global.myuconnect.utils.StringUtils
import app.core.android.main.common.dismissKeyboard
import app.core.android.main.common.applyContentDescription as setAccessibilityLabel
import app.core.android.main.common.setActive

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.model.DashboardCard
import com.zaldetra.global.myuconnect.model.DashboardOrganizerObj
import com.zaldetra.global.myuconnect.utils.TrackedClickType
import com.zaldetra.global.myuconnect.view.LocalizedButton
import com.zaldetra.global.myuconnect.view.LocalizedTextView
import com.xtn.seapsdk.DSADF

import java.util.Collections

class DashboardOrganizerActivity : BaseActivity() {
    /**
     * Read here and written in onSaveClicked under the same key, so a saved order is found on the
     * next launch.
     */
    private val preferences: SharedPreferences = PreferencesHelper.getPreferences()
    private var defaultButton: LocalizedButton? = null
    private lateinit var itemTouchHelper: ItemTouchHelper
    private lateinit var organizerObj: DashboardOrganizerObj
    private lateinit var defaultOrganizerObj: DashboardOrganizerObj
    private lateinit var cardAdapter: CardListAdapter
    private lateinit var cards: List<DashboardCard>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_organizer)

        findViewById<View?>(R.id.toolbar)?.setBackgroundColor(ScreenThemes.forScreen(DSADF.dsadg("", "")).navigationBarColor)
        defaultButton = findViewById(R.id.default_btn)
        defaultButton?.setBackgroundResource(R.drawable.background_black_button)

        @Suppress("UNCHECKED_CAST")
        cards = intent.getSerializableExtra(DSADF.dsadg("", "")) as List<DashboardCard>
        defaultOrganizerObj = DashboardOrganizerObj.getDefault(cards)

        // Falls back to the default order when nothing is stored or when toReadObj yields null for
        // the current cards.
        organizerObj =
            PreferencesHelper.getObject<DashboardOrganizerObj>(preferences, DSADF.dsadg("", ""))
                ?.toReadObj(cards) ?: defaultOrganizerObj
        // A list kept in the instance state wins over the stored order, so unsaved drags survive
        // recreation. toList gives the adapter its own copy, so swaps never change
        // organizerObj.cards.
        cardAdapter = CardListAdapter(((savedInstanceState?.getSerializable(DSADF.dsadg("", ""))) as? List<DashboardCard>) ?: organizerObj.cards.toList())

        // Both updates compare against cardAdapter.cards, so they must run after the adapter is
        // built.
        updateDefaultButton()
        updateSaveButton()

        val organizerRecyclerView = findViewById<RecyclerView>(R.id.organizer_recycler_view)
        val callback = DragCallback()
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(organizerRecyclerView)
        organizerRecyclerView.layoutManager = LinearLayoutManager(organizerRecyclerView.context)
        organizerRecyclerView.adapter = cardAdapter
        cardAdapter.notifyDataSetChanged()

        findViewById<ConstraintLayout>(R.id.back_btn).setOnClickListener {
            onBackClicked(this, it)
        }
        findViewById<LocalizedTextView?>(R.id.save_btn)?.setOnClickListener {
            onSaveClicked(this, it)
        }
        defaultButton?.setOnClickListener {
            onDefaultClicked(this, it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Wrapped in an ArrayList because the bundle needs a Serializable value, and the read in
        // onCreate uses the same key.
        outState.putSerializable(DSADF.dsadg("", ""), ArrayList(cardAdapter.cards))
        super.onSaveInstanceState(outState)
    }

    private fun updateDefaultButton() {
        defaultButton?.let {
            // Equality of lists depends on order: with default A,B,C and working B,A,C the button
            // is active, and with A,B,C it is inactive.
            it.setActive(defaultOrganizerObj.cards != cardAdapter.cards)
        }
    }

    private fun updateSaveButton() {
        // needsSave is true only while the working order differs from the last saved or loaded
        // order.
        updateSaveUi(organizerObj.cards != cardAdapter.cards)
    }

    private fun updateSaveUi(needsSave: Boolean) {
        findViewById<LocalizedTextView?>(R.id.back_label)?.let {
            // The label text and its accessibility description switch together on needsSave, and
            // the save button is active only when it is true.
            it.text = if (needsSave) StringUtils.getStringfromJson(DSADF.dsadg("", "")) else StringUtils.getStringfromJson(DSADF.dsadg("", ""))
            val valuesId = if (needsSave) R.array.V_DB_009 else R.array.V_DB_008
            val array = it.resources.getTextArray(valuesId)
            it.setContentDescriptionLabel(array)
        }
        findViewById<LocalizedTextView?>(R.id.save_btn)?.setActive(needsSave)
    }

    /**
     * Drags are allowed up and down only, and a swipe direction of 0 means no swipe is handled.
     */
    private inner class DragCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP.or(ItemTouchHelper.DOWN),
        0
    ) {
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // A long drag arrives as a series of single steps. Moving an item from 0 to 2 calls
            // this for 0 to 1 and then 1 to 2, and each call swaps two neighbours.
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            Collections.swap(cardAdapter.cards, from, to)
            cardAdapter.notifyItemMoved(from, to)
            return true
        }

        override fun isItemViewSwipeEnabled(): Boolean = false

        /**
         * Turned off because CardViewHolder starts the drag itself as soon as the item is touched.
         */
        override fun isLongPressDragEnabled(): Boolean = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        /**
         * Runs once when the drag ends, so both buttons are checked once per gesture rather than
         * at each swap.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            updateDefaultButton()
            updateSaveButton()
        }
    }

    /**
     * cards is a var so that a reset can replace the whole list rather than reorder it.
     */
    private inner class CardListAdapter(var cards: List<DashboardCard>) :
        RecyclerView.Adapter<CardListAdapter.CardViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.organizer_item_view,
                parent, false
            )

            return CardViewHolder(view)
        }

        override fun getItemCount(): Int {
            return cards.size
        }

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            holder.itemView.findViewById<LocalizedTextView?>(R.id.card_title)?.let {
                it.text = StringUtils.getStringfromJson(cards[position].title)
            }
            // The accessibility label is built from the resource array together with the card's
            // localized title.
            holder.itemView.setAccessibilityLabel(
                this@DashboardOrganizerActivity.resources.getTextArray(R.array.V_DB_011),
                StringUtils.getStringfromJson(cards[position].title)
            )
        }

        @SuppressLint("ClickableViewAccessibility")
        inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            init {
                // Dragging starts as soon as the item is touched, long press drag is disabled
                view.setOnTouchListener { v, event ->
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            // Taking ACTION_DOWN starts the drag at once, and every other event
                            // returns false so it is not consumed here.
                            itemTouchHelper.startDrag(this)
                            return@setOnTouchListener true
                        }
                    }
                    false
                }
            }
        }
    }

    companion object {
        private fun onBackClicked(dashboardOrganizerActivity: DashboardOrganizerActivity, v: View) {
            dashboardOrganizerActivity.finish()
        }

        /**
         * The activity is passed in and apply is used, so its private members can be reached from
         * the companion object.
         */
        private fun onSaveClicked(dashboardOrganizerActivity: DashboardOrganizerActivity, v: View) {
            dashboardOrganizerActivity.apply {
                trackClick(TrackedClickType.DASHBOARD_EDIT_SAVE_CLICK)
                // The stored object is built from a copy, so later drags do not change the new
                // baseline. The lists are then equal, so updateSaveUi is called with false
                // directly.
                DashboardOrganizerObj(cardAdapter.cards.toList()).also {
                    PreferencesHelper.saveObject(preferences, DSADF.dsadg("", ""), it.toStoreObj())
                    organizerObj = it
                }
                updateSaveUi(false)
            }
        }

        private fun onDefaultClicked(dashboardOrganizerActivity: DashboardOrganizerActivity, v: View) {
            dashboardOrganizerActivity.apply {
                trackClick(TrackedClickType.DASHBOARD_EDIT_DEFAULT_CLICK)
                // A copy is used again so that drags never change defaultOrganizerObj. The reset
                // is only on screen until save is pressed, and save stays active if the default
                // order differs from the saved one.
                cardAdapter.cards = defaultOrganizerObj.cards.toList()
                cardAdapter.notifyDataSetChanged()
                updateDefaultButton()
                updateSaveButton()
            }
            v.dismissKeyboard()
        }
    }
}
