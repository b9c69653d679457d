/*
 * Robolectric tests for custom views and fragment helpers, hosted in a started HelpActivity.
 * ExpandableTextView collapses and expands through its ToggleSpan and keeps that state across a
 * parcelled save and restore. TiresWidget flags a tyre that has no pressure. The enrollment
 * helpers give a fragment its activity's ViewModel store, factory and creation extras, wrap a
 * function as a LiveData observer, and demand fragment arguments.
 */
package com.zaldetra.global.myuconnect

import android.os.Parcel
import android.text.Spanned
import android.view.ContextThemeWrapper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.core.android.main.common.contentDescriptionOf
import app.core.common.base.viewmodel.enrollment.CreditCardCaptureViewModel
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.activity.HelpActivity
import com.zaldetra.global.myuconnect.data.local.TyrePressure
import com.zaldetra.global.myuconnect.data.local.ValueUnit
import com.zaldetra.global.myuconnect.fragment.enrollment.*
import com.zaldetra.global.myuconnect.view.ExpandableTextView
import com.zaldetra.global.myuconnect.view.LocalizedTextView
import com.zaldetra.global.myuconnect.view.ToggleSpan
import com.zaldetra.global.myuconnect.view.widget.TiresWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ExpandableTextView with ToggleSpan, TiresWidget and the fragment/enrollment helpers. */
@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    /**
     * Built along with the test instance, so it is started before setUp's login runs.
     */
    private val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
    /**
     * Sixty sentences, far more than two trimmed lines can show, so the view has text to cut.
     */
    private val longText = "All of the words in this long text. ".repeat(60)

    @Before
    fun setUp() = TestSupport.login()

    private fun expandable(): ExpandableTextView {
        // trimLines comes from the attribute set as 2 lines, as if the view were inflated from
        // XML.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.trimLines, "2").build()
        val view = ExpandableTextView(activity, attrs)
        activity.setContentView(view)
        view.text = longText
        view.moreStr = "more"
        view.lessStr = "less"
        view.contentCollapsed = R.array.V_M_005
        view.contentExpanded = R.array.V_M_008
        view.color = ContextCompat.getColor(activity, R.color.nav_bar)
        // Idling lets the view lay out and trim before the test reads its text.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return view
    }

    @Test
    fun theSpanExpandsAndCollapsesTheText() {
        val view = expandable()
        assertTrue(view.collapsed)
        // When collapsed, the text is cut short and ends with the ellipsis and the more label.
        assertTrue(view.text.endsWith("... more"))
        assertTrue(view.text.length < longText.length)

        val span = (view.text as Spanned).let { it.getSpans(0, it.length, ToggleSpan::class.java).single() }
        // Clicking the span expands to the whole text followed by the less label, with a content
        // description built from the expanded array.
        span.onClick(view)
        assertFalse(view.collapsed)
        assertEquals("$longText less", view.text.toString())
        assertEquals(contentDescriptionOf(activity.resources.getTextArray(R.array.V_M_008)), view.contentDescription)

        (view.text as Spanned).let { it.getSpans(0, it.length, ToggleSpan::class.java).single() }.onClick(view)
        assertTrue(view.collapsed)
        assertTrue(view.text.endsWith("... more"))

        view.color = ContextCompat.getColor(activity, R.color.white)
        assertFalse(view.collapsed)
        assertEquals("$longText less", view.text.toString())
    }

    @Test
    fun theCollapsedStateSurvivesSaveAndRestore() {
        val state = expandable().onSaveInstanceState()
        val parcel = Parcel.obtain()
        // The parcel must be rewound to position 0 before it is read, since reading from the end
        // finds no data. The restored view takes collapsed, trimLines and lessStr from the state.
        state.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = ExpandableTextView(activity)
        restored.onRestoreInstanceState(ExpandableTextView.SavedState.CREATOR.createFromParcel(parcel))
        assertTrue(restored.collapsed)
        assertEquals(2, restored.trimLines)
        assertEquals("less", restored.lessStr)
    }

    private fun tires(unlinked: Boolean, pressure: String? = ""): TiresWidget {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.formatLabels, "false").build()
        val widget = TiresWidget(ContextThemeWrapper(activity, R.style.AppTheme), attrs)
        // One tyre whose pressure is empty unless null is passed; unlinked decides whether it is
        // flagged.
        widget.updatePressures(arrayListOf(TyrePressure("", ValueUnit(pressure, "psi"))), unlinked, 6)
        return widget
    }

    @Test
    fun aTyreWithoutPressureIsFlaggedOnAnUnlinkedVehicle() {
        // On an unlinked vehicle, the missing pressure colours the first label as a medium
        // notification and shows the pressure message. A null pressure does the same, while a
        // linked vehicle hides the message.
        val widget = tires(unlinked = true)
        val label = widget.findViewById<LocalizedTextView>(R.id.widget_pressure_text_1)
        assertEquals(ContextCompat.getColor(activity, R.color.notification_medium), label.currentTextColor)
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.widget_pressure_message).visibility)
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.widget_pressure_wheel_6).visibility)
        assertEquals(View.GONE, tires(unlinked = false).findViewById<View>(R.id.widget_pressure_message).visibility)
        assertEquals(View.VISIBLE, tires(unlinked = true, pressure = null).findViewById<View>(R.id.widget_pressure_message).visibility)
    }

    @Test
    fun aFragmentReachesItsActivitysViewModel() {
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // The activity's own instance. Each of the five store, factory and extras triples built
        // from the fragment must return this same object, with null passed as the first argument
        // of every extras helper.
        val own = ViewModelProvider(activity)[CreditCardCaptureViewModel::class.java]
        val stores = listOf(ActivityViewModelStore(fragment), ActivityViewModelStoreAlt(fragment), ActivityViewModelStoreThird(fragment),
            ActivityViewModelStoreFourth(fragment), ActivityViewModelStoreFifth(fragment))
        val factories = listOf(ActivityViewModelFactory(fragment), ActivityViewModelFactoryAlt(fragment), ActivityViewModelFactorySecond(fragment),
            ActivityViewModelFactoryThird(fragment), ActivityViewModelFactoryFourth(fragment))
        val extras = listOf(ExtrasOrActivityCreationExtras(null, fragment), ExtrasOrActivityCreationExtrasAlt(null, fragment),
            ExtrasOrActivityCreationExtrasSecond(null, fragment), ExtrasOrActivityCreationExtrasThird(null, fragment),
            ExtrasOrActivityCreationExtrasFourth(null, fragment))
        for (i in stores.indices) {
            assertSame(own, ViewModelProvider(stores[i](), factories[i](), extras[i]())[CreditCardCaptureViewModel::class.java])
        }

        var seen: Any? = null
        val data = MutableLiveData<Any?>()
        // The adapter turns a plain Function1 into an Observer; the activity is resumed, so
        // setting a value delivers it at once.
        data.observe(activity, ObserverFunctionAdapter(object : kotlin.jvm.functions.Function1<Any?, Unit> {
            override fun invoke(value: Any?) { seen = value }
        }))
        data.value = "changed"
        assertEquals("changed", seen)
    }

    @Test
    fun argumentsAreRequired() {
        val fragment = Fragment()
        // Without arguments the call throws IllegalStateException; once a Bundle is set, it
        // returns that Bundle.
        assertThrows(IllegalStateException::class.java) { FragmentArgumentsBundle(fragment)() }
        fragment.arguments = android.os.Bundle().apply { putString("k", "v") }
        assertEquals("v", FragmentArgumentsBundle(fragment)().getString("k"))
    }
}
