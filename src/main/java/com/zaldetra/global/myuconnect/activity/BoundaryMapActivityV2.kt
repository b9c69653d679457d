/*
 * Lets the user draw a geofence on a Google map, either as a circle (a center pin and a draggable
 * radius handle) or as a polygon (a freehand stroke turned into draggable vertex markers), and
 * returns it to the caller as JSON. onCreate binds the views and asks for the map. onMapReady then
 * parses the incoming Geofence from the intent and, based on its shape, opens circle mode, polygon
 * mode after a short delay, or a plain centered view. The tri-state circleMode (null, true, false)
 * steers the button handlers and saveGeofence. The shared markers list holds every marker of the
 * current shape, and clearOverlays empties it before another shape is built. The toolbar Save
 * button builds the result through GeofenceHistory, serializes it with Gson and finishes with
 * RESULT_OK; back, the title and the back arrow finish with RESULT_CANCELED.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.screen.DeleteVertexDialog
import app.core.ui.shared.helpers.AnalyticsTracker
import app.core.android.main.util.MarkerUtils as BoundaryDrawer
import app.core.android.main.util.VertexDialogListener
import app.core.android.main.util.GeofenceHistory
import app.core.android.main.util.GeoUtils as GeofenceMapUtils
import app.core.android.main.util.AppPermissions
import app.core.android.main.util.ScreenThemes
import app.core.android.main.util.UnitSettings
import app.core.android.main.util.loadVehicleImage
import app.core.android.main.common.LocalizedResources
import app.core.android.main.common.applyContentDescription
import app.core.android.main.common.hide
import app.core.android.main.common.setShown
import app.core.android.main.common.show
import app.core.android.main.presentation.base.BaseActivity
import app.core.android.main.banner.BannerDialogs as DialogHelper
import app.core.ui.shared.widgets.FreehandDrawListener
import app.core.ui.shared.widgets.freehand.PathSimplifier
import app.units.measure.model.UnitPreferences
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.data.local.Geofence
import com.zaldetra.global.myuconnect.databinding.ActivityBoundaryMapV2Binding
import com.zaldetra.global.myuconnect.fragment.BannerType
import com.zaldetra.global.myuconnect.utils.StringUtils
import com.zaldetra.global.myuconnect.view.LocalizedTextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.xtn.seapsdk.DSADF
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref

/**
 * Acts as its own FreehandDrawListener, so the drawing canvas reports the stroke here, and as its
 * own VertexDialogListener, so DeleteVertexDialog reports confirm or cancel back here.
 */
class BoundaryMapActivityV2 : BaseActivity(), FreehandDrawListener, VertexDialogListener {

    /**
     * Inflated in onCreate before any other use; reading it earlier throws because it is lateinit.
     */
    lateinit var binding: ActivityBoundaryMapV2Binding

    /**
     * Assigned only in onMapReady, so every method that touches the map (click handlers,
     * drawPolygon, applyRadiusStep, permission results) must run after the map is ready.
     */
    lateinit var googleMap: GoogleMap
    /**
     * All markers of the current shape. In circle mode it holds the center, the handle, the radius
     * label and possibly a hidden location marker, in that order. In polygon mode it holds the
     * vertices tagged with 1-based index strings. Area, save, delete and the save-button limit all
     * read this list.
     */
    val markers = ArrayList<Marker>()
    /**
     * onResume forwards to it only when it is non-null.
     */
    private var mapFragment: SupportMapFragment? = null

    /**
     * The line from the center to the radius handle in circle mode; clearOverlays removes it.
     */
    var polyline: Polyline? = null
    /**
     * The drawn circle; saveGeofence takes its center, and only builds a circle result when this
     * is non-null.
     */
    var radiusCircle: Circle? = null
    private var boundaryPolygon: Polygon? = null
    var selectedMarker: Marker? = null
    /**
     * Set true whenever the vehicle location is read (refreshCurrentLocation, the car choice) and
     * false once a device fix arrives or the device choice is made. It picks the center-icon
     * highlight and where resetToDefaultMode moves the camera.
     */
    private var useDeviceLocation = true

    private var freehandPending = true

    /**
     * Center-to-handle distance in meters, measured when circle mode starts; snappedRadiusMeters
     * rounds it for display and saving.
     */
    var radiusMeters = 0.0
    var centerLatLng = LatLng(0.0, 0.0)

    /**
     * Fallback map point used when no explicit center is given; updated from the vehicle location,
     * a device fix or the circle start point, and (0,0) until one of those arrives.
     */
    private var currentLatLng = LatLng(0.0, 0.0)

    var centerMarker: Marker? = null
    private var radiusGuideMarker: Marker? = null
    private var radiusHandleMarker: Marker? = null
    /**
     * Last step count given to applyRadiusStep; zero means none has been applied yet.
     */
    var radiusStep = 0

    /**
     * Replaced in onMapReady by the geofence parsed from the intent; its shape, center, radius and
     * path seed the first shape shown.
     */
    private var geofence = Geofence()
    private val geofenceBuilder = GeofenceHistory()

    /**
     * null means no shape is chosen, true means circle, false means polygon. onClick uses it to
     * toggle modes or to ask before switching, and saveGeofence uses it to pick which result to
     * build.
     */
    private var circleMode : Boolean? = null

    /**
     * updateSaveButtonVisibility hides Save once markers holds more than this many entries.
     */
    private val maxMarkerCount = 8
    val vibrator: Vibrator by lazy { createVibrator(this) }

    /**
     * Resolved on first use; the first use is in onCreate after setContentView, so the
     * boundary_hint view already exists.
     */
    val bottomSheetBehavior: BottomSheetBehavior<FrameLayout> by lazy { findBottomSheet(this) }

    /**
     * Once true, later circle or polygon starts build a fresh default shape instead of reloading
     * the incoming geofence, so the saved shape is loaded at most once.
     */
    private var shapeCreated = false
    /**
     * While true, updateCenterIcons shows the default icons instead of highlighting car or device;
     * resetToDefaultMode clears it.
     */
    private var centerIconsDefault = false
    /**
     * Set true in the centered default view and false when a shape mode starts.
     */
    private var cameraPinned = false

    @SuppressLint("ClickableViewAccessibility", "MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBoundaryMapV2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        with(binding) {
            toolbar.toolbarSave.hide()
            // Each button gets accessibility descriptions from string arrays; the shape buttons
            // get a different array once their mode starts.
            boundaryCircleBtn.applyContentDescription(resources.getTextArray(R.array.V_DA_036))
            boundaryPolygonButton.applyContentDescription(resources.getTextArray(R.array.V_DA_047))
            centerDeviceBtn.applyContentDescription(resources.getTextArray(R.array.V_DA_037))
            centerCarButton.applyContentDescription(resources.getTextArray(R.array.V_DA_038))
        }

        // Required so onDrawingStarted can move the sheet to STATE_HIDDEN.
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Any drag is turned straight into EXPANDED, so the user cannot leave the sheet
                // half open or drag it away.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
                // The map logo overlay is shown in every sheet state except hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    binding.googleLogo.hide()
                } else {
                    binding.googleLogo.show()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        (supportFragmentManager.findFragmentById(R.id.map_view) as? SupportMapFragment)?.getMapAsync { onMapReady(it) }
    }

    /**
     * Looks up a system service by a name from DSADF.dsadg and casts it; the cast throws if the
     * service is not a Vibrator.
     */
    private fun createVibrator(activity: BoundaryMapActivityV2): Vibrator =
        activity.getSystemService(DSADF.dsadg("", "")) as Vibrator

    /**
     * Fixed for the activity's lifetime from the unit system at first use: 0.5 m per step for
     * metric, 0.25 m otherwise. For example, 40 metric steps are 20 m.
     */
    val metersPerStep: Double by lazy { computeStepScale() }
    private fun computeStepScale(): Double =
        if (UnitSettings.unitSystem() == UnitPreferences.Measurement.System.METRIC) 0.5 else 0.25

        private fun findBottomSheet(activity: BoundaryMapActivityV2): BottomSheetBehavior<FrameLayout> {
            return BottomSheetBehavior.from(activity.findViewById(R.id.boundary_hint))
        }

    /**
     * Runs once the map is available, so this is the first point where googleMap, and the parsed
     * geofence that drives the start mode, can be used.
     */
    private fun onMapReady(map: GoogleMap) {
        val s = intent.getStringExtra(DSADF.dsadg("", ""))
        geofence = Gson().fromJson(s, Geofence::class.java)

        googleMap = map

        // With a vehicle location, a vehicle marker goes at that point; refreshCurrentLocation
        // also marks the vehicle as the source. Without one, an error banner is shown and the
        // device location is requested instead.
        if (sessionData().currentVehicle().location != null) {
            val mark = googleMap.addMarker(MarkerOptions().position(refreshCurrentLocation()))
            mark?.also { setupVehicleMarker(it) }
        } else {
            if (useDeviceLocation) {
                DialogHelper.showBanner(
                    supportFragmentManager, BannerType.ERROR, StringUtils.getStringfromJson(
                        DSADF.dsadg("", "")
                    ), null
                )
            }
            updateCenterIcons(false)
            enableMyLocation()
        }

        // The incoming shape string picks circle mode, polygon mode or the empty default view.
        when (geofence.shape) {
            DSADF.dsadg("", "") -> {
                // The circle center comes from the saved geofence first, then the vehicle
                // location, then currentLatLng. A device fix arrives asynchronously, so in the
                // last case currentLatLng may still hold its earlier value when the circle is
                // built.
                if (geofence.center != null) {
                    startCircleMode(LatLng(geofence.center!!.latitude, geofence.center!!.longitude))
                } else if (sessionData().currentVehicle().location != null) {
                    startCircleMode(refreshCurrentLocation())
                } else {
                    if (useDeviceLocation) {
                        DialogHelper.showBanner(
                            supportFragmentManager, BannerType.ERROR, StringUtils.getStringfromJson(
                                DSADF.dsadg("", "")
                            ), null
                        )
                    }
                    updateCenterIcons(false)
                    enableMyLocation()
                    startCircleMode(currentLatLng)
                }
            }
            DSADF.dsadg("", "") -> {
                // Handler() binds to this thread's looper, so polygon mode starts 250 ms later on
                // the main thread, after onMapReady has returned.
                Handler().postDelayed({ startPolygonMode(null) }, 250L)
            }
            else -> {
                // With no shape yet, the camera centers on the vehicle at zoom 15, or waits for a
                // device fix, and the sheet shows the start prompt.
                if (sessionData().currentVehicle().location != null) {
                    currentLatLng = refreshCurrentLocation()
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15f))
                } else {
                    if (useDeviceLocation) {
                        DialogHelper.showBanner(
                            supportFragmentManager, BannerType.ERROR, StringUtils.getStringfromJson(
                                DSADF.dsadg("", "")
                            ), null
                        )
                    }
                    updateCenterIcons(false)
                    enableMyLocation()
                }
                applyMessageText(LocalizedResources.localizedString(DSADF.dsadg("", "")))
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                cameraPinned = true
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15f))
            }
        }

        // A user gesture moves the camera away from car or device, so both center icons go back to
        // default; moves from code do not reset them.
        googleMap.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                resetCenterIcons()
            }
        }
    }

    /**
     * Puts a hidden guide marker newStep × metersPerStep meters due north of the center and
     * redraws the circle through it. Zero or an unchanged step is ignored. For example, 200 metric
     * steps give a 100 m offset, which is converted to a latitude offset.
     */
    fun applyRadiusStep(newStep: Int) {
        if (newStep == 0 || newStep == radiusStep) return
        radiusStep = newStep
        radiusGuideMarker?.remove()
        radiusGuideMarker = googleMap.addMarker(
            MarkerOptions()
                .position(
                    LatLng(
                        (centerMarker?.position?.latitude ?: 0.0) + GeofenceMapUtils.distanceToLatitudeOffset(newStep * metersPerStep),
                        centerMarker?.position?.longitude ?: 0.0
                    )
                )
        )
        // The guide marker only serves as the circle's radius reference, so it is never shown.
        radiusGuideMarker?.isVisible = false
        radiusCircle?.remove()
        radiusCircle = BoundaryDrawer.createCircle(googleMap, centerMarker, radiusGuideMarker, this, true)
    }

    /**
     * Simplifies and then smooths the stroke's screen points, and projects each one to a LatLng
     * with the current map projection, so the camera must not have moved since the stroke ended.
     * Each vertex is tagged with its 1-based index string.
     */
    override fun onDrawingFinished(list: ArrayList<Point>) {
        var nonAdaptedPathPoints = PathSimplifier.smooth(PathSimplifier.simplify(list).toMutableList())
        val size = nonAdaptedPathPoints.size

        // A polygon needs at least three points; shorter strokes get an error banner instead.
        if (size >= 3) {
            for (position in 0 until size) {
                val markerPosition = googleMap.projection.fromScreenLocation(nonAdaptedPathPoints[position])
                val mark = googleMap.addMarker(
                    MarkerOptions()
                        .position(markerPosition)
                        .icon(GeofenceMapUtils.bitmapDescriptorFromDrawable(R.drawable.ic_inactive_radius_handle, this))
                        .anchor(0.5F, 0.5F)
                )
                if (mark != null) {
                    mark.isDraggable = true
                    mark.tag = (position + 1).toString()
                    markers.add(mark)
                }
            }

            applyMessageText(LocalizedResources.localizedString(DSADF.dsadg("", "")))
            binding.freehandCanvas.hide()
            // drawPolygon(false) also decides whether Save is shown, based on area and
            // self-intersection.
            drawPolygon(false)
        } else {
            DialogHelper.showBanner(
                supportFragmentManager, BannerType.ERROR,
                LocalizedResources.localizedString(DSADF.dsadg("", "")), null
            )

            // Simulates a tap on the polygon button. If that tap reaches onClick, circleMode is
            // already false from startPolygonMode, so it resets to default mode.
            binding.boundaryPolygonButton.performClick()
        }

        // Controls hidden by onDrawingStarted come back in both branches.
        setControlsVisible(true)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDrawingStarted() {
        // Hides the sheet and the map buttons so they do not overlap the stroke being drawn.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        setControlsVisible(false)
    }

    fun setControlsVisible(visible: Boolean) {
        with(binding) {
            centerCarButton.setShown(visible)
            centerDeviceBtn.setShown(visible)
            boundaryCircleBtn.setShown(visible)
            boundaryPolygonButton.setShown(visible)
        }
    }

    /**
     * Looks the view up on each call instead of going through binding.
     */
    private fun applyMessageText(text: String) {
        val tv = findViewById<LocalizedTextView>(R.id.message_txt)
        tv.text = text
    }

    /**
     * Keeps markers whose tag contains a fixed string (case-insensitive), then tests each edge
     * i→i+1, wrapping at the end, against every other edge. Neighboring edges share an endpoint,
     * and segmentsIntersect counts a shared endpoint, so in a simple polygon every edge meets
     * exactly two others. A third hit means two edges cross. The check runs in O(n²).
     */
    private fun isPolygonSelfIntersecting(): Boolean {
        val points = markers.filter { it.tag?.toString()?.contains(DSADF.dsadg("", ""), ignoreCase = true) == true }
        for (i in points.indices) {
            var intersections = 0
            for (j in points.indices) {
                if (i == j) continue
                val p1 = points[i % points.size].position
                val p2 = points[(i + 1) % points.size].position
                val p3 = points[j % points.size].position
                val p4 = points[(j + 1) % points.size].position
                if (segmentsIntersect(p1, p2, p3, p4)) {
                    intersections++
                    if (intersections > 2) return true
                }
            }
        }
        return false
    }

    /**
     * Treats longitude as x and latitude as y. deltaBA is the cross product of the two directions,
     * and deltaBC and deltaCA are the scaled positions of the crossing along each segment. After
     * the signs are made positive, the segments meet when both positions lie within [0, deltaBA].
     * Parallel segments (deltaBA 0) return false. Example: AB (0,0)→(2,2) and CD (lng 2, lat
     * 0)→(lng 0, lat 2) give −4, −4, −8, flipped to 4, 4, 8, so they cross at the middle of both.
     */
    private fun segmentsIntersect(a: LatLng, b: LatLng, c: LatLng, d: LatLng): Boolean {
        val a1 = d.longitude - c.longitude
        val a2 = d.latitude - c.latitude
        val b1 = b.latitude - a.latitude
        val b2 = b.longitude - a.longitude
        val c1 = a.longitude - c.longitude
        val c2 = a.latitude - c.latitude
        var deltaBC = a2 * c1 - a1 * c2
        var deltaCA = b1 * c1 - b2 * c2
        var deltaBA = a1 * b1 - a2 * b2
        if (deltaBA < 0) {
            deltaBA = -deltaBA
            deltaCA = -deltaCA
            deltaBC = -deltaBC
        }
        return deltaBC >= 0 && deltaBC <= deltaBA && deltaCA >= 0 && deltaCA <= deltaBA && deltaBA != 0.0
    }

        /**
         * A non-null center clears the current overlays and builds there; null builds at the
         * camera target and keeps existing markers. The saved radius is used only on the first
         * load; after that the default radius from GeofenceMapUtils applies.
         */
        private fun startCircleMode(center: LatLng?) {
            cameraPinned = false
            binding.boundaryCircleBtn.isActivated = true
            binding.boundaryCircleBtn.applyContentDescription(resources.getTextArray(R.array.V_DA_039))

            binding.boundaryPolygonButton.isActivated = false
            circleMode = true
            applyMessageText(LocalizedResources.localizedString(DSADF.dsadg("", "")))
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            val initialCenter = center ?: googleMap.cameraPosition.target
            currentLatLng = initialCenter

            if (center != null) {
                markers.forEach { it.remove() }
                markers.clear()
                polyline?.remove()
                radiusCircle?.remove()
            }

            var radiusHandleLocation = center ?: currentLatLng

            var handleOffsetMeters: Double
            var savedDeviceLocationMarker: Marker? = null

            // Uses the default radius when the incoming shape equals this fixed string or a shape
            // was already built.
            if (geofence.shape == DSADF.dsadg("", "") || shapeCreated) {
                radiusHandleLocation = center ?: currentLatLng
                handleOffsetMeters = GeofenceMapUtils.defaultRadius()

                if (center == null) {
                    // Without an explicit center, a hidden marker marks the start point and is
                    // added to markers, so clearOverlays later removes it.
                    savedDeviceLocationMarker = googleMap.addMarker(MarkerOptions().position(radiusHandleLocation))
                    savedDeviceLocationMarker?.isVisible = false
                }
            } else {
                radiusHandleLocation = center ?: currentLatLng
                handleOffsetMeters = geofence.radius?.toDouble() ?: 0.0
                // Snaps the saved radius to whole steps: 1234.3 m in metric is 2468.6 steps, which
                // rint makes 2469, giving 1234.5 m.
                handleOffsetMeters = Math.rint(handleOffsetMeters / metersPerStep).toInt() * metersPerStep
                resetCenterIcons()
                // Marks the saved geofence as consumed, so any later start uses defaults.
                shapeCreated = true
                centerIconsDefault = true
            }

            /* region create center marker */
            val centerMarkerOptions = MarkerOptions().apply {
                position(radiusHandleLocation)
                // Anchored near the bottom so the pin's tip sits on the point, and drawn above the
                // other overlays.
                anchor(0.5F, 0.95F)
                zIndex(1F)
            }
            centerMarker = googleMap.addMarker(centerMarkerOptions)?.apply {
                setIcon(GeofenceMapUtils.bitmapDescriptorFromDrawable(R.drawable.ic_inactive_circle_handle, this@BoundaryMapActivityV2))
                zIndex = 1F
                tag = DSADF.dsadg("", "")
                isDraggable = true
            }

            updateCenterIcons(useDeviceLocation)
            /* endregion */

            /* region create radius handle */
            val handleLatLng = LatLng(
                radiusHandleLocation.latitude,
                radiusHandleLocation.longitude + GeofenceMapUtils.distanceToLongitudeOffset(
                    handleOffsetMeters, radiusHandleLocation.latitude
                )
            )
            // Reuses the same options builder, so the new position and anchor replace the center's
            // while zIndex 1 carries over. The handle sits due east of the center at
            // handleOffsetMeters.
            radiusHandleMarker = googleMap.addMarker(centerMarkerOptions.position(handleLatLng).anchor(0.5F, 0.5F))?.apply {
                setIcon(GeofenceMapUtils.bitmapDescriptorFromDrawable(R.drawable.ic_inactive_radius_handle, this@BoundaryMapActivityV2))
                isDraggable = true
                tag = DSADF.dsadg("", "")
            }
            /* endregion */

            radiusHandleMarker?.let { handleMarker ->
                radiusMeters = GeofenceMapUtils.distanceBetween(
                    centerMarker?.position, handleMarker.position
                )

                // The label sits halfway between center and handle and shows the snapped radius,
                // not the raw one.
                val infoPosition = BoundaryDrawer.midpoint(centerMarker, handleMarker)
                val radiusInfoMarker = googleMap.addMarker(
                    MarkerOptions()
                        .position(infoPosition)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                BoundaryDrawer.createRadiusLabel(
                                    layoutInflater, snappedRadiusMeters()
                                )
                            )
                        )
                        .anchor(0.5F, 0.5F)
                )

                centerMarker?.let { markers.add(it) }
                markers.add(handleMarker)
                radiusInfoMarker?.let { markers.add(it) }
                savedDeviceLocationMarker?.also { markers.add(it) }

                polyline = BoundaryDrawer.createRadiusLine(googleMap, centerMarker, handleMarker, this)
                radiusCircle = BoundaryDrawer.createCircle(
                    googleMap, centerMarker, handleMarker, this
                )

                // The start point, label marker and positions are wrapped in mutable Ref.ObjectRef
                // boxes, so the drag listener can read and replace them in place while dragging.
                googleMap.setOnMarkerDragListener(
                    BoundaryMapRadiusDragListener(
                        Ref.ObjectRef<LatLng>().also { it.element = radiusHandleLocation },
                        this, handleMarker, Ref.ObjectRef<Marker?>().also { it.element = radiusInfoMarker },
                        Ref.ObjectRef<LatLng>().also { it.element = infoPosition }, Ref.ObjectRef<LatLng>().also { it.element = handleLatLng }
                    )
                )

                // Returning false keeps the map's default marker-click behavior.
                googleMap.setOnMarkerClickListener { marker ->
                    when (marker.tag) {
                        DSADF.dsadg("", "") -> {

                        }

                        DSADF.dsadg("", "") -> {

                        }
                    }
                    false
                }
            }
        }

        /**
         * Rounds the raw radius to the value shown and saved, in meters. Metric: 1234.5 m is
         * truncated to whole 0.5 m steps, then floored to 1200. That is 2.4 after dividing by 1000
         * and 0.5; roundToStep gives 2.5, toInt gives 2, and the result is 2 × 0.5 × 1000 = 1000
         * m. Above 160000 m the value rounds to the nearest 0.5 km, so 163400 becomes 163500.
         */
        fun snappedRadiusMeters(): Double {
            return when (UnitSettings.unitSystem()) {
                UnitPreferences.Measurement.System.METRIC -> {
                    val round100 = BigDecimal((radiusMeters / metersPerStep).toInt() * metersPerStep / 100.0)
                        .setScale(0, RoundingMode.FLOOR)
                        .toDouble() * 100.0
                    if (round100 > 160000.0) {
                        val rawStep = (round100 / metersPerStep).toInt() * metersPerStep
                        roundToStep(rawStep / 1000.0, 0.5) * 1000.0
                    } else {
                        roundToStep(round100 / 1000.0 / metersPerStep, 0.5).toInt() * metersPerStep * 1000.0
                    }
                }
                UnitPreferences.Measurement.System.IMPERIAL -> {
                    // Imperial: floors to 10, then down to a multiple of 250, so 1234.5 becomes
                    // 1230 and then 1000, and returns 1000. A result of 0, from anything under
                    // 250, returns 250. Above 100000 the value rounds to the nearest 0.25
                    // thousand.
                    val round10 = BigDecimal((radiusMeters / metersPerStep).toInt() * metersPerStep / 10.0)
                        .setScale(0, RoundingMode.FLOOR)
                        .toDouble() * 10.0
                    val round250 = round10 - round10 % 250
                    if (round250 > 100000.0) {
                        val rawStep = (round250 / metersPerStep).toInt() * metersPerStep
                        roundToStep(rawStep / 1000.0, 0.25) * 1000.0
                    } else if (round250 > 0.0) {
                        roundToStep(round250 / 1000.0 / metersPerStep, 0.25).toInt() * metersPerStep * 1000.0
                    } else {
                        250.0
                    }
                }
                else -> {
                    0.0
                }
            }
        }

        /**
         * Math.rint rounds halves to even, so with step 0.5 both 0.75 (1.5 steps) and 1.25 (2.5
         * steps) become 1.0.
         */
        private fun roundToStep(x: Double, step: Double): Double {
            return Math.rint(x / step) * step
        }

        /**
         * Signed difference in degrees; positive when point lies north of anchor.
         */
        fun latitudeDelta(anchor: LatLng, point: LatLng): Double {
            return point.latitude - anchor.latitude
        }

        /**
         * On the first entry, builds vertices from the saved path. Otherwise it opens the freehand
         * canvas and waits for onDrawingFinished. A non-null center clears the current markers and
         * polygon first.
         */
        private fun startPolygonMode(center: LatLng?) {
            cameraPinned = false
            binding.boundaryCircleBtn.isActivated = false
            binding.boundaryPolygonButton.isActivated = true
            binding.boundaryPolygonButton.applyContentDescription(resources.getTextArray(R.array.V_DA_039))
            circleMode = false

            if (center != null) {
                markers.forEach { it.remove() }
                markers.clear()
                boundaryPolygon?.remove()
            }
            if (geofence.shape != DSADF.dsadg("", "") && !shapeCreated) {
                applyMessageText(LocalizedResources.localizedString(DSADF.dsadg("", "")))
                // geofence.path must be non-null here. The polygon is redrawn after each added
                // vertex, so the last call covers the full path.
                for ((index, point) in geofence.path!!.withIndex()) {
                    val mark = googleMap.addMarker(MarkerOptions().position(LatLng(point.latitude, point.longitude)))
                    if (mark != null) {
                        mark.isDraggable = true
                        mark.tag = (index + 1).toString()
                        mark.setIcon(GeofenceMapUtils.bitmapDescriptorFromDrawable(R.drawable.ic_inactive_radius_handle, this@BoundaryMapActivityV2))
                        mark.setAnchor(0.5F, 0.5F)
                        markers.add(mark)
                    }

                    drawPolygon(false)
                }

                // Uses the vehicle location when present. Otherwise it keeps currentLatLng and
                // starts the device-location request.
                currentLatLng = center ?: refreshCurrentLocation()
                if (sessionData().currentVehicle().location == null) {
                    if (useDeviceLocation) {
                        DialogHelper.showBanner(
                            supportFragmentManager, BannerType.ERROR, StringUtils.getStringfromJson(
                                DSADF.dsadg("", "")
                            ), null
                        )
                    }
                    updateCenterIcons(false)
                    enableMyLocation()
                }
                resetCenterIcons()
                shapeCreated = true
            } else {
                applyMessageText(LocalizedResources.localizedString(DSADF.dsadg("", "")))
                // Freehand branch: shows the drawing prompt and hides Save until a valid polygon
                // has been drawn.
                updateCenterIcons(useDeviceLocation)
                freehandPending = false
                if (center == null) {
                    googleMap.addMarker(
                        MarkerOptions().position(currentLatLng).anchor(0.57F, 0.5F)
                    )
                        ?.apply {
                            tag = DSADF.dsadg("", "")
                        }
                        ?.isVisible = false

                    binding.freehandCanvas.show()
                    binding.toolbar.toolbarSave.hide()
                }
            }
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            // Vertex drags go to BoundaryMapMarkerDragListener. A tap on a tagged vertex opens the
            // delete dialog only while more than three markers exist; otherwise an alert about the
            // minimum vertex count is shown. The listener returns false, so default behavior still
            // runs.
            googleMap.setOnMarkerDragListener(BoundaryMapMarkerDragListener(this))
            googleMap.setOnMarkerClickListener { marker ->
                if (marker.tag?.toString() != null && marker.tag?.toString()!!.split(*charArrayOf())[0].equals(DSADF.dsadg("", ""), ignoreCase = true)) {
                    if (markers.size > 3) {
                        marker.setIcon(GeofenceMapUtils.bitmapDescriptorFromDrawable(R.drawable.ic_active_radius_handle, this@BoundaryMapActivityV2))
                        DeleteVertexDialog.newInstance(marker.tag?.toString()!!.split(*charArrayOf())[1]).show(supportFragmentManager.beginTransaction(), null)
                    } else {
                        DialogHelper.showBanner(supportFragmentManager, BannerType.ALERT, GeofenceMapUtils.minVerticesMessage(), null)
                    }
                }
                false
            }
        }

        /**
         * Removes every marker whose tag id equals pointId, then redraws the polygon and rechecks
         * Save. It iterates markers while removing from a separate copy, which avoids changing the
         * list during iteration, and only then swaps the copy in.
         */
        override fun onDeleteVertex(pointId: String) {
            // With exactly four markers, an alert is shown, and the removal below still runs.
            if (markers.size == 4) {
                DialogHelper.showBanner(supportFragmentManager, BannerType.ALERT, GeofenceMapUtils.minVerticesMessage(), null)
            }
            val updatedList = ArrayList<Marker>(markers)
            markers.forEach {
                if (it.tag?.toString() != null) {
                    if (it.tag?.toString()!!.split(*charArrayOf())[1] == pointId) {
                        it.remove()
                        updatedList.remove(it)
                    }
                }
            }
            markers.clear()
            markers.addAll(updatedList)
            boundaryPolygon?.remove()
            drawPolygon(false)
            updateSaveButtonVisibility()
        }

        /**
         * The dialog was dismissed, so the vertex shown as active by the click handler goes back
         * to the inactive icon.
         */
        override fun onDeleteVertexCanceled(pointId: String) {
            markers.forEach {
                if (it.tag?.toString() != null) {
                    if (it.tag?.toString()!!.split(*charArrayOf())[1] == pointId) {
                        it.setIcon(GeofenceMapUtils.bitmapDescriptorFromDrawable(R.drawable.ic_inactive_radius_handle, this@BoundaryMapActivityV2))
                    }
                }
            }
        }

        /**
         * Returns the vehicle location when one exists and marks the vehicle as the source.
         * Otherwise it returns currentLatLng unchanged and leaves the icons as they are.
         */
        private fun refreshCurrentLocation(): LatLng {
            if (sessionData().currentVehicle().location != null) {
                val location = sessionData().currentVehicle().location
                currentLatLng = LatLng(
                    location?.latitude ?: 0.0, location?.longitude ?: 0.0
                )
                useDeviceLocation = true
                updateCenterIcons(true)
            }
            return currentLatLng
        }

        @SuppressLint("MissingPermission")
        private fun enableMyLocation() {
            if (AppPermissions.hasOrRequestPermission(
                    this, 992, DSADF.dsadg("", "")
                )
            ) {
                googleMap.uiSettings?.isMyLocationButtonEnabled = false
                googleMap.isMyLocationEnabled = true
            }
            var lm = getSystemService(DSADF.dsadg("", "")) as LocationManager
            val isLocationEnabled = lm.isProviderEnabled(DSADF.dsadg("", ""))
            if (isLocationEnabled) {
                FcaApplication.instance.locationClient().lastLocation.addOnSuccessListener {
                        loc: Location? ->
                    loc?.let {
                        currentLatLng = LatLng(it.latitude, it.longitude)
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15f))
                        useDeviceLocation = false
                        updateCenterIcons(false)
                    }
                }.addOnFailureListener { _ ->
                    DialogHelper.showBanner(
                        supportFragmentManager, BannerType.ERROR, StringUtils.getStringfromJson(
                            DSADF.dsadg("", "")
                        ), null
                    )
                }
            } else {
                DialogHelper.showBanner(
                    supportFragmentManager, BannerType.ERROR, StringUtils.getStringfromJson(
                        DSADF.dsadg("", "")
                    ), null
                )
            }
        }

        /**
         * The marker is visible only while the vehicle has a location. The image loads
         * asynchronously, and its callback switches to the UI thread before changing the marker,
         * with the anchor at the bottom center.
         */
        private fun setupVehicleMarker(marker: Marker) {
            marker.isVisible = sessionData().currentVehicle().location != null
            loadVehicleImage(
                this, false, sessionData().currentVehicle(), {
                    runOnUiThread {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(it))
                        marker.setAnchor(0.5F, 1.0F)
                    }
                })
        }

    /**
     * The car button needs a vehicle location and then asks for confirmation; the device button
     * asks straight away. Each shape button toggles: tapping the active mode resets to default.
     * From no shape, the chosen mode starts at once; from the other shape, a confirm dialog is
     * shown first.
     */
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.center_car_button -> {
                if (sessionData().currentVehicle().location == null) {
                    DialogHelper.showBanner(
                        supportFragmentManager, BannerType.ERROR, StringUtils.getStringfromJson(
                            DSADF.dsadg("", "")
                        ), null
                    )
                    return
                }
                showCenterChoiceDialog(R.id.center_car_button)
            }

            R.id.center_device_btn -> {
                showCenterChoiceDialog(R.id.center_device_btn)
            }

            R.id.boundary_circle_btn -> {
                if (circleMode != true) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

                    when (circleMode) {
                        null -> {
                            binding.toolbar.toolbarSave.show()
                            startCircleMode(null)
                        }
                        else -> {
                            showShapeChangeDialog(DSADF.dsadg("", ""))
                        }
                    }

                    // The canvas is hidden right away, even while the confirm dialog is still
                    // open.
                    binding.freehandCanvas.hide()
                } else {
                    resetToDefaultMode()
                }
                return
            }

            R.id.boundary_polygon_button -> {
                when (circleMode) {
                    false -> {
                        resetToDefaultMode()
                        return
                    }

                    else -> {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                        when (circleMode) {
                            null -> {
                                startPolygonMode(null)
                            }

                            else -> {
                                showShapeChangeDialog(DSADF.dsadg("", ""))
                            }
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * Clears all overlays, then starts the chosen mode at the camera target and rechecks Save.
     */
    private fun applyShapeChoice(whichChoice: String) {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        when (whichChoice) {
            DSADF.dsadg("", "") -> {
                clearOverlays()
                startPolygonMode(null)
            }

            DSADF.dsadg("", "") -> {
                clearOverlays()
                startCircleMode(null)
            }
        }

        updateSaveButtonVisibility()
    }

    /**
     * Both modes share the markers list and overlay fields, so a new shape must clear them first
     * or leftover markers would feed into area and save.
     */
    private fun clearOverlays() {
        boundaryPolygon?.remove()
        radiusCircle?.remove()
        polyline?.remove()

        markers.forEach { it.remove() }
        markers.clear()
    }

    /**
     * Returns to the no-shape state with the sheet collapsed. The camera goes to the vehicle
     * location, or (0,0) if none, when useDeviceLocation is true; otherwise it requests a device
     * fix.
     */
    private fun resetToDefaultMode() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        clearOverlays()

        circleMode = null

        applyMessageText(LocalizedResources.localizedString(DSADF.dsadg("", "")))
        cameraPinned = true

        if (useDeviceLocation) {
            centerIconsDefault = false
            updateCenterIcons(true)
            currentLatLng = LatLng(
                sessionData().currentVehicle().location?.latitude ?: 0.0,
                sessionData().currentVehicle().location?.longitude ?: 0.0
            )
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15f))
        } else {
            centerIconsDefault = false
            updateCenterIcons(false)
            enableMyLocation()
        }

        binding.freehandCanvas.hide()
        binding.toolbar.toolbarSave.hide()
        binding.boundaryCircleBtn.isActivated = false
        binding.boundaryPolygonButton.isActivated = false
    }

    /**
     * Confirming applies the chosen shape; cancelling reopens the sheet that onClick hid.
     */
    private fun showShapeChangeDialog(whichChoice: String) {
        trackDialog(LocalizedResources.localizedString(DSADF.dsadg("", "")))

        DialogHelper.createDialog(
            dialogContext(),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            null,
            { _, _ ->
                applyShapeChoice(whichChoice)
            }, { _, _ ->
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }, null, 0, true
        ).show()
    }

    /**
     * Confirming applies the car or device choice; cancelling does nothing.
     */
    private fun showCenterChoiceDialog(@IdRes selectedButtonId: Int) {
        trackDialog(LocalizedResources.localizedString(DSADF.dsadg("", "")))

        DialogHelper.createDialog(
            dialogContext(),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            null,
            { _, _ ->
                selectCenterOption(selectedButtonId)
            }, { _, _ ->
            }, null, 0, true, false,
            resources.getTextArray(R.array.V_DA_030), resources.getTextArray(R.array.V_DA_033)
        ).show()
    }

    /**
     * The car choice always applies. The device choice applies only while the location provider is
     * enabled; otherwise an error banner is shown.
     */
    private fun selectCenterOption(selectedButtonId: Int) {
        when (selectedButtonId) {
            R.id.center_car_button -> {
                useDeviceLocation = true
                resetToDefaultMode()
            }

            R.id.center_device_btn -> {
                val lm = getSystemService(DSADF.dsadg("", "")) as LocationManager
                if (lm.isProviderEnabled(DSADF.dsadg("", ""))) {
                    useDeviceLocation = false
                    resetToDefaultMode()
                } else {
                    DialogHelper.showBanner(
                        supportFragmentManager, BannerType.ERROR, StringUtils.getStringfromJson(
                            DSADF.dsadg("", "")
                        ), null
                    )
                }
            }
        }
    }

    /**
     * Requests the permission only when it is not already granted.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this@BoundaryMapActivityV2, DSADF.dsadg("", "")) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        }
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(DSADF.dsadg("", "")), 0)
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (AppPermissions.isPermissionGranted(
                this, DSADF.dsadg("", "")
            )
        ) {
            googleMap.uiSettings?.isMyLocationButtonEnabled = false
            googleMap.isMyLocationEnabled = true
            trackPermissionResult(true)
        } else {
            trackPermissionResult(false)
        }
    }

    private fun trackPermissionResult(granted: Boolean) {
        // analyticsParams() is shared, so it is cleared first to keep earlier keys out of this
        // event.
        if (analyticsParams().isNotEmpty()) analyticsParams().clear()
        analyticsParams().put(DSADF.dsadg("", ""), if (granted) DSADF.dsadg("", "") else DSADF.dsadg("", ""))
        analyticsParams().put(DSADF.dsadg("", ""), DSADF.dsadg("", ""))
        AnalyticsTracker.trackEvent(this, analyticsScreen(), DSADF.dsadg("", ""), analyticsParams())
    }

    /**
     * Runs from onResume, so the toolbar is set up again on each resume. The title and the hidden
     * back arrow both cancel.
     */
    private fun setupToolbar() {
        with(binding.toolbar) {
            root.setBackgroundColor(ScreenThemes.forScreen(DSADF.dsadg("", "")).navigationBarColor)
            toolbarTitle.show()
            toolbarTitle.text = StringUtils.getStringfromJson(
                DSADF.dsadg("", "")
            )
            toolbarTitle.setOnClickListener {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
            toolbarSave.text = StringUtils.getStringfromJson(
                DSADF.dsadg("", "")
            )
            toolbarSave.setOnClickListener {
                saveGeofence()
            }
            toolbarIcNotifications.hide()
            toolbarIcMenu.hide()
            toolbarBackArrow.hide()
            toolbarBackArrow.setOnClickListener {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
        }
    }

    /**
     * Polygon mode builds from the markers and their area. Otherwise a circle is built from the
     * circle center and the snapped radius in kilometers (1000 m becomes 1.0). If no circle
     * exists, an empty Geofence is returned. circleMode is returned too, so the caller knows which
     * shape the JSON describes.
     */
    private fun saveGeofence() {
        var calculatedGeofence = Geofence()

        when (circleMode) {
            false -> {
                val area = BoundaryDrawer.polygonArea(markers)
                calculatedGeofence = geofenceBuilder.polygonGeofence(markers, area)
            }

            else -> {
                if (radiusCircle != null) {
                    val radiusMeters = snappedRadiusMeters()
                    calculatedGeofence = geofenceBuilder.circleGeofence(
                        radiusCircle!!.center, radiusMeters / 1000.0
                    )
                }
            }
        }

        val geofenceJson = Gson().toJson(calculatedGeofence)
        val returnIntent = Intent().apply {
            putExtra(DSADF.dsadg("", ""), geofenceJson)
            putExtra(DSADF.dsadg("", ""), circleMode)
        }
        setResult(RESULT_OK, returnIntent)
        finish()
    }

        /**
         * Hides Save above eight markers. Re-shows it only in circle mode; in polygon mode
         * drawPolygon decides.
         */
        private fun updateSaveButtonVisibility() {
            if (markers.size > maxMarkerCount) {
                binding.toolbar.toolbarSave.hide()
            } else if (circleMode == true) {
                binding.toolbar.toolbarSave.show()
            }
        }

        /**
         * Also sets centerIconsDefault, so later updateCenterIcons calls keep the defaults until
         * resetToDefaultMode clears the flag.
         */
        fun resetCenterIcons() {
            binding.centerCarButton.setImageDrawable(LocalizedResources.localizedDrawable(DSADF.dsadg("", "")))
            binding.centerDeviceBtn.setImageDrawable(LocalizedResources.localizedDrawable(DSADF.dsadg("", "")))
            centerIconsDefault = true
        }

        /**
         * Highlights the car icon when centerCarActive is true and the device icon otherwise,
         * unless default icons are pinned.
         */
        private fun updateCenterIcons(centerCarActive: Boolean) {
            if (centerIconsDefault) {
                resetCenterIcons()
            } else {
                binding.centerCarButton.setImageDrawable(
                    LocalizedResources.localizedDrawable(
                        if (centerCarActive) DSADF.dsadg("", "") else DSADF.dsadg("", "")
                    )
                )
                binding.centerDeviceBtn.setImageDrawable(
                    LocalizedResources.localizedDrawable(
                        if (centerCarActive) DSADF.dsadg("", "") else DSADF.dsadg("", "")
                    )
                )
            }
        }

    /**
     * A polygon larger than the configured area limit, or one with crossing edges, is drawn in the
     * oversized style with Save hidden; only the area case shows a banner. A valid polygon is
     * drawn normally and shows Save unless update is true. The previous polygon is removed first
     * in both cases.
     */
    fun drawPolygon(update: Boolean = false) {
        val area = BoundaryDrawer.polygonArea(markers)
        boundaryPolygon = if ((area > GeofenceMapUtils.configDouble(DSADF.dsadg("", ""))) || isPolygonSelfIntersecting()) {
            boundaryPolygon?.remove()
            if (area > GeofenceMapUtils.configDouble(DSADF.dsadg("", ""))) {
                DialogHelper.showBanner(
                    supportFragmentManager, BannerType.ERROR, GeofenceMapUtils.errorMessage(), null
                )
            }
            binding.toolbar.toolbarSave.hide()
            BoundaryDrawer.createOversizedPolygon(googleMap, markers, this, update)
        } else {
            if (!update) binding.toolbar.toolbarSave.show()
            boundaryPolygon?.remove()
            BoundaryDrawer.createPolygon(googleMap, markers, this, update)
        }
    }

    override fun onResume() {
        // Forwards the resume to the map fragment when one is held, and rebuilds the toolbar
        // before the base class resumes.
        mapFragment?.onResume()
        setupToolbar()
        super.onResume()
    }

    /**
     * Back always cancels without saving, whatever shape is on the map.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

}
