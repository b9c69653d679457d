/*
 * Lets the user draw and edit a geofence on a Google map, either as a circle or as a polygon of
 * draggable vertices, and returns it as JSON to the calling activity. A circle is made of a center
 * handle, a radius handle and a distance label. onMapReady parses the incoming geofence and draws
 * the saved shape, or a default circle around the vehicle. drawCircle and drawPolygon then install
 * the drag and click listeners that take over editing. The parts share state through fields:
 * circleMode picks the shape, vertexMarkers holds every editable marker, followVehicle and
 * centerPending drive the two center buttons, and undoHistory with markersChanged allows one undo
 * step. A bottom-sheet place search can recenter the shape on a chosen result, and the toolbar
 * save builds the result from whichever shape is active.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.banner.BannerDialogs
import app.core.android.main.common.LocalizedResources
import app.core.android.main.common.hide
import app.core.android.main.common.show
import app.core.android.main.presentation.SearchRepository
import app.core.android.main.presentation.base.BaseActivity
import app.core.android.main.presentation.base.SearchResultListener
import app.core.android.main.screen.DeleteVertexDialog
import app.core.android.main.screen.SearchFragment
import app.core.android.main.screen.SearchResultsFragment
import app.core.android.main.ui.ActionDialog
import app.core.android.main.util.AppLogger
import app.core.android.main.util.AppPermissions
import app.core.android.main.util.GeoUtils
import app.core.android.main.util.GeofenceHistory
import app.core.android.main.util.MarkerUtils
import app.core.android.main.util.PlacesApi
import app.core.android.main.util.ScreenThemes
import app.core.android.main.util.UnitSettings
import app.core.android.main.util.VertexDialogListener
import app.core.android.main.util.loadVehicleImage
import app.units.measure.model.UnitPreferences

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.data.local.Geofence
import com.zaldetra.global.myuconnect.databinding.ActivityMapBinding
import com.zaldetra.global.myuconnect.fragment.BannerType
import com.zaldetra.global.myuconnect.model.LastLocationResponse
import com.zaldetra.global.myuconnect.model.PlaceResultDistance
import com.zaldetra.global.myuconnect.model.VehicleResponse
import com.zaldetra.global.myuconnect.model.sendandgo.SendAndGoObject
import com.zaldetra.global.myuconnect.model.sendandgo.SendAndGoSearchType
import com.zaldetra.global.myuconnect.model.sendandgo.SendAndGoType
import com.zaldetra.global.myuconnect.utils.StringUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.maps.PendingResult
import com.google.maps.model.PlacesSearchResponse
import com.xtn.seapsdk.DSADF

import kotlin.jvm.internal.Ref

/**
 * Acts as the map-ready callback, the search result listener and the listener for the action and
 * delete-vertex dialogs, so those components call straight back into this activity.
 */
class BoundaryMapActivity : BaseActivity(), OnMapReadyCallback, SearchResultListener,
    ActionDialog.Listener, VertexDialogListener {

    /**
     * Inflated at the start of onCreate; sheetBehavior and every view access below depend on it
     * existing.
     */
    lateinit var binding: ActivityMapBinding
    private var mapFragment: SupportMapFragment? = null
    /**
     * Assigned only in onMapReady, so any method that draws on the map or reads the camera must
     * run after that callback.
     */
    lateinit var map: GoogleMap

    // Polyline - Circle.
    var polyline: Polyline? = null
    /**
     * Recreated by drawCircle and applyGridStep; applyGridStep removes the previous circle before
     * adding a new one.
     */
    var circle: Circle? = null

    // Polygon.
    private var polygon: Polygon? = null

    // State variables for geofence editing.
    var scaleStep: Int = 0
    /**
     * toggleFabLayout flips this flag, and drawPolygon sets it to true just before calling
     * toggleFabLayout when a saved polygon loads. clearMap, resetGeofence, onClick and
     * returnGeofenceResult branch on it.
     */
    private var circleMode = true // true while the circle shape is being edited.

    lateinit var vibrator: Vibrator // On moving markers.

    // Handles Center - Radius- And Marker Animation.
    lateinit var radiusHandle: Marker
    /**
     * Draggable circle center; its position anchors the radius line, the circle and the ghost
     * marker.
     */
    var centerHandle: Marker? = null
    /**
     * Placed by applyGridStep and passed to createCircle as the edge point instead of the radius
     * handle.
     */
    private var ghostMarker: Marker? = null // Hidden marker at the scaled radius.
    var pinMarker: Marker? = null

    /**
     * True while the shape is centered on the vehicle. getVehicleLocation sets it to true and
     * resolveDeviceLocation sets it to false. It chooses the icon in applyMarkerStyle and the
     * center button icons.
     */
    private var followVehicle = true
    /**
     * Gate for undoLastAction: addVertex and onDeleteVertex set it, and an undo clears it, so two
     * undos in a row do nothing.
     */
    var markersChanged = true

    // Initialize new search repository.
    val searchRepository: SearchRepository by lazy { SearchRepository() }

    // Set when the map is no longer centred on the vehicle or the device.
    private var centerPending = false

    // Vertices needed for polygon.
    var vertexMarkers = ArrayList<Marker>()

    // Position used to restore a marker on undo.
    var defaultPosition: LatLng = LatLng(0.0, 0.0)

    // Calculate and save distance from circle Center.
    var distanceMeters: Double = 0.0

    /**
     * Center that drawCircle and drawPolygon use when called with null. It is set from the
     * vehicle, the device or a loaded geofence before each redraw.
     */
    private var targetCenter: LatLng = LatLng(0.0, 0.0)

    // Geofence to support switching between modes.
    private var geofence = Geofence()
    /**
     * Set after the first draw from the incoming geofence, so later redraws use default sizes
     * instead of the saved radius or path.
     */
    private var geofenceLoaded = false

    // Undo History.
    val undoHistory = GeofenceHistory()

    // Search text watcher.
    val searchTextWatcher: TextWatcher by lazy { createSearchTextWatcher() }

    // Limit Vertices.
    private val maxVertices = 8

    // Grid step for the current unit system.
    val gridStep: Double by lazy {
        // Metric gives 0.5 and every other system gives 0.25. The value is computed once on first
        // use, so a later unit change is not picked up.
        if (UnitSettings.unitSystem() == UnitPreferences.Measurement.System.METRIC) 0.5 else 0.25
    }

    // Handle Bottom Sheet behaviour.
    private val sheetBehavior: BottomSheetBehavior<LinearLayout> by lazy {
        // Lazy because binding only exists after onCreate inflates it.
        BottomSheetBehavior.from(
            binding.poiSearchSheet.root as LinearLayout
        )
    }

    // Save search results
    val searchResultMarkers: MutableList<Marker> = mutableListOf()

    // Redraw the scaled circle for the given grid step.
    fun applyGridStep(step: Int) {
        // A step of 0, or the step already applied, leaves the circle unchanged.
        if (step == 0 || step == scaleStep) return
        scaleStep = step

        ghostMarker?.remove()
        // Places a marker due north of the center at step × gridStep, converted by
        // distanceToLatitudeOffset; step 3 with gridStep 0.5 gives 1.5. A missing center falls
        // back to 0.0.
        ghostMarker = map.addMarker(
            MarkerOptions()
                .position(LatLng((centerHandle?.position?.latitude ?: 0.0) + GeoUtils.distanceToLatitudeOffset(step * gridStep),
                    centerHandle?.position?.longitude ?: 0.0))
        )
        // Kept invisible; it only serves as the edge point of the rebuilt circle.
        ghostMarker?.isVisible = false

        circle?.remove()
        // The circle is rebuilt with the ghost marker as its edge, so its size follows the grid
        // step rather than the radius handle.
        circle = MarkerUtils.createCircle(map, centerHandle, ghostMarker, this, true)
    }

    /**
     * Inflates and shows the layout, checks location permission and sets up the toolbar and the
     * bottom sheet. It then asks for the map asynchronously; no drawing happens until onMapReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMapBinding.inflate(layoutInflater)

        setContentView(binding.root)
        checkLocationPermission()
        setupToolbar()

        // Hideable but starting collapsed; the search button expands it.
        sheetBehavior.isHideable = true
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED // Collapsed by default.
        sheetBehavior.setBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                // Called while dragging to current state.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                // Called when Bottom Sheet is collapsed: remove the search result markers.
                override fun onStateChanged(bottomSheet: View, newstate: Int) {
                    // Collapsing the sheet removes every search-result marker from the map and
                    // empties the list, so results do not linger after the search closes.
                    if (newstate == BottomSheetBehavior.STATE_COLLAPSED) {
                        searchResultMarkers.forEach { it.remove() }
                        searchResultMarkers.clear()
                    }
                }
            }
        )

        // Set Search Fragment.
        setFragment(SearchFragment(), R.id.sheet_fragment_container)
        // The vibrator is looked up once here and kept for marker moves.
        vibrator = getSystemService(DSADF.dsadg("", "")) as Vibrator

        // Load Google Map.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment
        // onMapReady is called later with the map instance.
        mapFragment?.getMapAsync(this) // This will return a (GoogleMap? onReady)
        binding.undoFab?.setImageDrawable(LocalizedResources.localizedIcon(DSADF.dsadg("", "")))

        // Set up the search sheet listeners.
        setupSearchSheet()

        // Hide the search controls when the configuration disables them.
        updateSearchVisibility()
    }

    /**
     * Runs once the map is available: restores the geofence passed in the intent as JSON, draws
     * it, adds the vehicle marker and starts watching for user gestures.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap!!
        // Initialize from pre-saved geofence.
        val geofenceJson = intent.getStringExtra(DSADF.dsadg("", ""))
        // Replaces the default Geofence with the parsed one; its shape decides which drawing path
        // runs below.
        geofence = Gson().fromJson(geofenceJson, Geofence::class.java)

        when (geofence.shape) {
            DSADF.dsadg("", "") -> {
                // A saved center is used when present; otherwise the vehicle location is used.
                targetCenter = geofence.center?.let { LatLng(it.latitude, it.longitude) } ?: getVehicleLocation()
                drawCircle(null)
            }
            DSADF.dsadg("", "") -> {
                val delayedPolygon: Long = 250
                // The polygon is drawn 250 ms later through a Handler on the current looper rather
                // than inside this callback, so the vehicle marker below is added first.
                Handler().postDelayed({ drawPolygon(null) }, delayedPolygon)
            }
            else -> {
                // Default to a circle around the vehicle.
                targetCenter = getVehicleLocation()
                // Any other shape value falls back to a default circle around the vehicle.
                drawCircle(null)
            }
        }

        // Add marker for tracked vehicle
        val markerOptions = MarkerOptions()
        // The vehicle marker is added on every path, and its image arrives asynchronously through
        // loadMarkerIcon.
        markerOptions.position(getVehicleLocation())
        val vehicleMarker = map.addMarker(markerOptions)
        loadMarkerIcon(vehicleMarker)

        // Only camera moves started by a user gesture reset the center buttons, since the map then
        // no longer sits on the vehicle or the device; camera moves made by the app leave them
        // alone.
        map.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) resetCenterButtons()
        }
    }

    /**
     * Builds the editable circle: center handle, radius handle, distance label, radius line and
     * circle, with all markers registered in vertexMarkers, and then installs the drag and click
     * listeners. A non-null center, such as a search result, first removes the previous circle
     * pieces. With null, the callers shown clear the map beforehand.
     */
    fun drawCircle(center: LatLng? = null) {
        if (center != null) {
            vertexMarkers.forEach { it.remove() } // Delete old marker.
            vertexMarkers.clear() // Remove all old markers.
            polyline?.remove()
            circle?.remove()
        }
        // These Ref holders are handed to MarkerDragListener, so drag handling updates the same
        // center, label marker, midpoint and radius position set up here.
        val centerRef = Ref.ObjectRef<LatLng>()
        val mapRadius: Double
        val vehicleMarker: Marker?
        val newCircle = center ?: targetCenter
        centerRef.element = newCircle
        // First draw of a loaded geofence: the saved radius is snapped to the grid, and
        // geofenceLoaded is set so later calls take the default branch.
        if (geofence.shape != DSADF.dsadg("", "") && !geofenceLoaded) {
            // Rounds to the nearest grid multiple. A radius of 1.3 with gridStep 0.5 gives
            // rint(2.6) = 3, and 3 × 0.5 = 1.5. A null radius gives 0.
            mapRadius = Math.rint((geofence.radius?.toDouble() ?: 0.0) / gridStep).toInt() * gridStep
            vehicleMarker = null
            resetCenterButtons()
            geofenceLoaded = true
            // The loaded center is not the vehicle or the device position, so the center buttons
            // are marked pending.
            centerPending = true
        } else {
            // Default radius. A vehicle or pin marker is drawn at the center only when no explicit
            // center was given.
            mapRadius = GeoUtils.defaultRadius()
            if (center == null) {
                vehicleMarker = map.addMarker(
                    MarkerOptions()
                        .position(newCircle)
                )

                applyMarkerStyle(vehicleMarker!!)
            } else vehicleMarker = null
        }
        // Map markers.
        val markerOptions = MarkerOptions()
        // The 0.95 vertical anchor puts the bottom tip of the handle on the center point, and
        // zIndex 1 keeps it above the circle.
        markerOptions.position(newCircle).anchor(0.5f, 0.95f).zIndex(1f)
        centerHandle = map.addMarker(markerOptions)
        centerHandle?.let {
            it.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_inactive_circle_handle, this))
            it.zIndex = 1f
            it.tag = DSADF.dsadg("", "")
            it.isDraggable = true
        }
        this.updateCenterButtons(followVehicle)
        val radiusPositionRef = Ref.ObjectRef<LatLng>()
        // The radius handle sits due east of the center, offset by mapRadius converted to
        // longitude at this latitude.
        radiusPositionRef.element = LatLng(
            newCircle.latitude,
            newCircle.longitude + GeoUtils.distanceToLongitudeOffset(mapRadius, newCircle.latitude)
        )
        // Reuses the same MarkerOptions with a centered anchor after the center handle was already
        // added from it.
        markerOptions.position(radiusPositionRef.element).anchor(0.5f, 0.5f)
        radiusHandle = map.addMarker(markerOptions)!!

        radiusHandle.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_inactive_radius_handle, this))
        radiusHandle.isDraggable = true
        radiusHandle.tag = DSADF.dsadg("", "")
        // The measured center-to-handle distance feeds computeSnappedRadius for both the label and
        // the saved radius.
        distanceMeters = GeoUtils.distanceBetween(centerHandle?.position, radiusHandle.position)

        val midpointRef = Ref.ObjectRef<LatLng>()
        midpointRef.element = MarkerUtils.midpoint(centerHandle, radiusHandle)
        // Holds the snapped radius in meters from computeSnappedRadius, which is rendered into the
        // label bitmap.
        val distancePx = computeSnappedRadius()
        val distanceRef = Ref.ObjectRef<Marker>()
        val radiusTexture =
            MarkerUtils.createRadiusLabel(layoutInflater, distancePx)
        distanceRef.element =
            map.addMarker(
                MarkerOptions()
                    .position(midpointRef.element)
                    .icon(BitmapDescriptorFactory.fromBitmap(radiusTexture))
                    .anchor(0.5f, 0.5f)
            )

        // The center handle, radius handle, label and, if present, the vehicle marker all go into
        // vertexMarkers, so a later redraw with a center removes them together.
        centerHandle?.let { vertexMarkers.add(it) }
        vertexMarkers.add(radiusHandle)
        vertexMarkers.add(distanceRef.element)

        if (vehicleMarker != null) vertexMarkers.add(vehicleMarker)

        // The radius line and the circle both take their geometry from the two handles.
        polyline = MarkerUtils.createRadiusLine(map, centerHandle, radiusHandle, this)
        circle = MarkerUtils.createCircle(map, centerHandle, radiusHandle, this)
        // Replaces any polygon drag listener, because the map holds only one drag listener at a
        // time.
        map.setOnMarkerDragListener(MarkerDragListener(centerRef, this, distanceRef, midpointRef, radiusPositionRef))
        map.setOnMarkerClickListener {
            consumeMarkerClick(it)
        }
    }

    // Taps on the circle handles are not consumed.
    private fun consumeMarkerClick(marker: Marker): Boolean {
        when (marker.tag) {
            DSADF.dsadg("", "") -> {}
            DSADF.dsadg("", "") -> {}
        }
        // Returning false lets the map run its default marker-click behaviour for every marker,
        // whichever tag it has.
        return false
    }

    /**
     * Snaps distanceMeters to the grid and returns meters. Metric, 5300: 5.3 / 0.5 = 10.6,
     * roundToStep gives 10.5, toInt gives 10, and 10 × 0.5 × 1000 = 5000. Imperial, 5300: 5.3 /
     * 0.25 = 21.2, roundToStep(…, 0.25) gives 21.25, toInt gives 21, and 21 × 0.25 × 1000 = 5250.
     */
    fun computeSnappedRadius(): Double {
        if (UnitSettings.unitSystem() == UnitPreferences.Measurement.System.METRIC)
        {
            // Above 160000 the meters are first truncated to a grid multiple and then rounded to
            // 0.5 in thousands. For example, 200000 stays 200000.
            return if (distanceMeters > 160000.0) {
                val end = distanceMeters / gridStep
                val roundedDistance = end.toInt() * gridStep
                roundToStep(roundedDistance / 1000, 0.5) * 1000
            } else {
                // toInt truncates, so the fraction left after the 0.5 rounding is dropped before
                // scaling back up.
                val secondThr: Int = roundToStep(distanceMeters / 1000 / gridStep, 0.5).toInt()
                (secondThr * gridStep) * 1000
            }
        } else if (UnitSettings.unitSystem() == UnitPreferences.Measurement.System.IMPERIAL)
        {
            // The imperial branch works the same way, with a 100000 threshold and 0.25 steps.
            return if (distanceMeters > 100000.0) {
                val end = distanceMeters / gridStep
                val roundedDistance = end.toInt() * gridStep
                roundToStep(roundedDistance / 1000, 0.25) * 1000
            } else {
                val secondThr: Int = roundToStep(distanceMeters / 1000 / gridStep, 0.25).toInt()
                (secondThr * gridStep) * 1000
            }
        }
        // Any other unit system yields 0.
        return 0.0
    }

    // Round a value to the nearest multiple of step.
    fun roundToStep(value: Double, step: Double): Double = Math.rint(value / step) * step
    /**
     * Signed north-south difference in degrees; it is positive when target lies north of center.
     */
    fun latitudeDelta(center: LatLng, target: LatLng) = target.latitude - center.latitude

    // Draw a polygon shape by creating markers then add them to new polygon.
    fun drawPolygon(center: LatLng? = null) {
        // A non-null center, from a search result, removes the current vertices and polygon before
        // redrawing. With null, the callers shown have already cleared the map.
        if (center != null) {
            // Delete old markers.
            vertexMarkers.forEach { it.remove() }
            vertexMarkers.clear() // Remove all old markers.
            polygon?.remove()
        }
        val polygonCenter: LatLng
        // First draw of a loaded polygon: each saved path point becomes a numbered, draggable
        // vertex.
        if (geofence.shape != DSADF.dsadg("", "") && !geofenceLoaded) {
            // Map geofence path as new Markers.
            geofence.path!!.forEachIndexed { index, point ->
                val markerOptions = MarkerOptions().position(LatLng(point.latitude, point.longitude))
                val newMarker = map.addMarker(markerOptions)
                newMarker.isDraggable = true
                // Tags are 1-based positions in the order of the saved path.
                newMarker.tag = (index + 1).toString()
                newMarker.setIcon(
                    GeoUtils.bitmapDescriptorFromVector(
                        GeoUtils.vertexIconRes(newMarker.tag.toString().split(*charArrayOf())[1], false, false),
                        this
                    )
                )
                this.vertexMarkers.add(newMarker)
                // Reaching maxVertices greys out and blocks the add button.
                if (this.vertexMarkers.size >= this.maxVertices) setAddMarkerEnabled(false)
                resetCenterButtons()
            }
            // The pin goes at the centroid of the loaded vertices, while targetCenter is set
            // separately from the given center or the vehicle.
            polygonCenter = MarkerUtils.centroid(this.vertexMarkers)
            targetCenter = center ?: getVehicleLocation()
            resetCenterButtons() // Reset Fab icon.
            this.geofenceLoaded = true
            // Set to true so that the toggleFabLayout call below flips it to false, leaving
            // polygon mode with the polygon button layout.
            this.circleMode = true
            this.centerPending = true
            binding.boundaryPolygonBtn?.setImageDrawable(
                resources.getDrawable(
                    R.drawable.polygon_boundary_active,
                    theme
                )
            )
            binding.boundaryCircleBtn?.setImageDrawable(
                resources.getDrawable(
                    R.drawable.circle_boundary_inactive,
                    theme
                )
            )
            this.toggleFabLayout()
            // No undo is possible right after loading.
            this.markersChanged = false
        } else {
            polygonCenter = center ?: targetCenter
            // A new polygon gets four vertices around the center. The vehicle or device pin is
            // added only when no explicit center was given.
            createSquareVertices(this.map, polygonCenter)
            this.updateCenterButtons(followVehicle)
            this.markersChanged = false
            if (center == null) {
                val pinCenterMarker = map.addMarker(
                    MarkerOptions().apply {
                        position(targetCenter)
                        anchor(0.57f, 0.5f)
                    }
                )
                pinCenterMarker.tag = DSADF.dsadg("", "")
                applyMarkerStyle(pinCenterMarker)
            }
        }

        // The red pin is added only when no search center was given. Any camera move after the
        // first idle removes it again (see the idle listener below).
        if (center == null) {
            // Add the pin marker.
            pinMarker =
                map.addMarker(
                    MarkerOptions()
                        .position(polygonCenter)
                        .anchor(0.5f, 0.95f)
                        .zIndex(1f)
                        .icon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_boundary_red, this))
                )
        }
        // Renumbers the tags and resets the icons by list order.
        refreshVertexIcons()

        // Replaces the circle drag listener.
        this.map.setOnMarkerDragListener(PolygonMarkerDragListener(this))

        this.map.setOnMarkerClickListener {
            // Only markers whose tag prefix matches this key get the delete behaviour; all other
            // markers fall through.
            if (it.tag.toString().split(*charArrayOf())[0].equals(DSADF.dsadg("", ""), ignoreCase = true)) {
                // A vertex can be deleted only while more than three exist. The tapped vertex
                // keeps its selected icon until onDeleteVertex or onDeleteVertexCanceled runs.
                if (vertexMarkers.size > 3) {
                    it.setIcon(
                        GeoUtils.bitmapDescriptorFromVector(
                            GeoUtils.vertexIconRes(it.tag.toString().split(*charArrayOf())[1], false, true),
                            this
                        )
                    )
                    DeleteVertexDialog.newInstance(it.tag.toString().split(*charArrayOf())[1])
                        .show(supportFragmentManager.beginTransaction(), null)
                } else {
                    BannerDialogs.showBanner(
                        supportFragmentManager, BannerType.ALERT,
                        GeoUtils.minVerticesMessage(), null
                    )
                }
            }
            // Returning false keeps the map's default click handling.
            false
        } // Remove Vertex.

        // The move listener is installed only after the first camera idle, so the initial camera
        // placement leaves the pin alone. After that, any camera move swaps the map pin for the
        // flying pin overlay.
        this.map.setOnCameraIdleListener {
            map.setOnCameraMoveListener {
                this.pinMarker?.remove()
                this.binding.flyingPin.show()
            }
        } // Update Pin marker.
    }

    /**
     * Adds four vertices at the default radius, in the order east, west, north and south of the
     * center. They are tagged 1 to 4, and zIndex 1.5 draws them above the other markers.
     */
    fun createSquareVertices(map: GoogleMap, center: LatLng) {
        for (i in 0..3) {
            val vertex =
                when (i) {
                    0 -> LatLng(center.latitude, center.longitude + GeoUtils.distanceToLongitudeOffset(GeoUtils.defaultRadius(), center.latitude))
                    1 -> LatLng(center.latitude, center.longitude - GeoUtils.distanceToLongitudeOffset(GeoUtils.defaultRadius(), center.latitude))
                    2 -> LatLng(center.latitude + GeoUtils.distanceToLatitudeOffset(GeoUtils.defaultRadius()), center.longitude)
                    3 -> LatLng(center.latitude - GeoUtils.distanceToLatitudeOffset(GeoUtils.defaultRadius()), center.longitude)
                    else -> LatLng(0.0, 0.0)
                }
            val markerOptions = MarkerOptions().position(vertex).zIndex(1.5f)
            val newMarker = map.addMarker(markerOptions)
            newMarker.isDraggable = true
            newMarker.tag = (i + 1).toString()
            newMarker.setIcon(
                GeoUtils.bitmapDescriptorFromVector(
                    GeoUtils.vertexIconRes(newMarker.tag.toString().split(*charArrayOf())[1], false, false),
                    this
                )
            )
            this.vertexMarkers.add(newMarker)
        }
        // The full list is snapshotted after the four are added, so an undo can return to this
        // starting set.
        undoHistory.saveMarkers(this.vertexMarkers)
    }

    /**
     * While followVehicle is true, the vehicle image is loaded. Otherwise a static pin icon with
     * its own anchor and zIndex is used.
     */
    fun applyMarkerStyle(marker: Marker) {
        if (followVehicle) {
            loadMarkerIcon(marker)
            return
        }
        marker.apply {
            setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_my_pin, this@BoundaryMapActivity))
            setAnchor(0.55f, 0.57f)
            zIndex = 1f
        }
    }

    /**
     * The vehicle image arrives through a callback, and the icon is applied on the UI thread,
     * where map objects must be changed.
     */
    fun loadMarkerIcon(marker: Marker) {
        loadVehicleImage(
            vehicle = userSession().vehicle(),
            onLoaded = { bitmap -> onMarkerBitmapLoaded(this, marker, bitmap) }
        )
    }

    private fun onMarkerBitmapLoaded(
        activity: BoundaryMapActivity,
        marker: Marker,
        bitmap: Bitmap
    ) {
        activity.runOnUiThread { applyBitmapIcon(marker, bitmap) }
    }

    private fun applyBitmapIcon(marker: Marker, bitmap: Bitmap) {
        marker.apply {
            setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
            // A bottom-center anchor puts the foot of the vehicle image on its position.
            setAnchor(0.5f, 1.0f)
        }
    }

    /**
     * map.clear removes every marker and shape from the map. vertexMarkers is emptied only in
     * polygon mode, so in circle mode the list keeps the removed marker objects until a caller
     * clears it.
     */
    private fun clearMap() {
        this.map.clear() // Pin marker removed in clear.
        if (!this.circleMode) {
            this.vertexMarkers.clear()
        }
    }

    /**
     * Rewrites each tag to its 1-based list position and resets the normal icon. After vertex 2 of
     * 4 is deleted, the former 3 and 4 become 2 and 3.
     */
    fun refreshVertexIcons() {
        for (i in 0 until this.vertexMarkers.size) {
            this.vertexMarkers[i].tag = (i + 1).toString()
            val iconBitmap =
                GeoUtils.vertexIconRes(this.vertexMarkers[i].tag.toString().split(*charArrayOf())[1], false, false)
            this.vertexMarkers[i].setIcon(GeoUtils.bitmapDescriptorFromVector(iconBitmap, this))
        }
    }

    /**
     * Routes taps by view id; ids not listed here are ignored.
     */
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.center_car_button -> consumeCenterCarClick()
            R.id.center_device_btn -> {
                // Centering on the device is refused with an error banner when the checked
                // location provider is off.
                val locationManager = getSystemService(DSADF.dsadg("", "")) as LocationManager
                val providerEnabled =
                    locationManager.isProviderEnabled(DSADF.dsadg("", ""))

                if (providerEnabled) consumeCenterDeviceClick()
                else
                    BannerDialogs.showBanner(
                        supportFragmentManager, BannerType.ERROR,
                        StringUtils.getStringfromJson(DSADF.dsadg("", "")), null
                    )
            }
            R.id.bounds_switcher -> showSwitchDialog()
            R.id.undo_fab -> undoLastAction()
            R.id.help_fab -> {
                val intent = Intent(this, HelpActivity::class.java)
                // Tells the help screen which shape is being edited.
                intent.putExtra(DSADF.dsadg("", ""), circleMode)
                startActivity(intent)
            }
            R.id.reset_fab -> showResetDialog()
            R.id.add_marker_fab -> addVertex()
            // Expanding the sheet opens the search; collapsing it later removes the result
            // markers.
            R.id.search_fab -> sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Redraws only when the shape is not already on the vehicle or when the center is pending;
     * otherwise it just refreshes the button icons.
     */
    private fun consumeCenterCarClick() {
        if (!followVehicle || centerPending) {
            followVehicle = true
            targetCenter = getVehicleLocation()
            centerPending = false
            if (circleMode) {
                // Redraw map center Car.
                this.map.clear()
                drawCircle(null)
            } else {
                binding.flyingPin.hide()
                map.setOnCameraMoveListener(null)
                this.map.clear()
                vertexMarkers.clear()
                drawPolygon(null)
            }
        }
        updateCenterButtons(true)
    }

    /**
     * Mirror of consumeCenterCarClick for the device position; resolveDeviceLocation also sets
     * followVehicle to false.
     */
    private fun consumeCenterDeviceClick() {
        if (followVehicle || centerPending) {
            targetCenter = resolveDeviceLocation()
            followVehicle = false
            centerPending = false
            if (circleMode) {
                this.map.clear()
                drawCircle(null)
            } else {
                binding.flyingPin.hide()
                map.setOnCameraMoveListener(null)
                this.map.clear()
                vertexMarkers.clear()
                drawPolygon(null)
            }
        }
        updateCenterButtons(false)
    }

    // Swap between Polygon and Circle.
    private fun switchShape() {
        // Currently editing a circle: switch to polygon.
        if (circleMode) {
            // Circle to polygon. clearMap runs while circleMode is still true, so it does not
            // empty vertexMarkers, and the list is cleared explicitly below. toggleFabLayout then
            // sets circleMode to false.
            binding.boundaryPolygonBtn.setImageDrawable(
                resources.getDrawable(
                    R.drawable.polygon_boundary_active,
                    theme
                )
            )
            binding.boundaryCircleBtn.setImageDrawable(
                resources.getDrawable(
                    R.drawable.circle_boundary_inactive,
                    theme
                )
            )
            this.clearMap()
            toggleFabLayout()
            if (!vertexMarkers.isEmpty()) {
                vertexMarkers.clear()
            }
            // A fresh polygon starts with four vertices, so adding is re-enabled.
            setAddMarkerEnabled(true)
            targetCenter = getVehicleLocation()
            drawPolygon(null)
        } else {
            binding.boundaryPolygonBtn.setImageDrawable(
                resources.getDrawable(
                    R.drawable.polygon_boundary_inactive,
                    theme
                )
            )
            binding.boundaryCircleBtn.setImageDrawable(
                resources.getDrawable(
                    R.drawable.circle_boundary_active,
                    theme
                )
            )
            // Polygon to circle. The pin overlay and both camera listeners are removed, and
            // clearMap empties vertexMarkers because circleMode is still false at that point.
            binding.flyingPin.hide()
            map.setOnCameraIdleListener(null)
            map.setOnCameraMoveListener(null)
            this.clearMap()
            toggleFabLayout()
            targetCenter = getVehicleLocation()
            drawCircle(null)
        }
        // Re-evaluates the save button against the new vertex count.
        this.updateSaveButton()
    }

    /**
     * Returns the device's last known location, enabling the my-location layer when permitted.
     */
    @SuppressLint("MissingPermission")
    fun resolveDeviceLocation(): LatLng {
        // Tries three last-known-location lookups and then the map's own my-location fix. Any
        // exception, including the one thrown when all of them are null, is logged and yields (0,
        // 0).
        return try {
            val isPermissionGranted = AppPermissions.hasOrRequestPermission(
                this,
                992,
                DSADF.dsadg("", "")
            )
            if (isPermissionGranted) {
                // Shows the location dot without the map's built-in location button.
                this.map.uiSettings.isMyLocationButtonEnabled = false
                this.map.isMyLocationEnabled = true
            }
            val locationManager = getSystemService(DSADF.dsadg("", "")) as LocationManager
            //Return device location
            var myLocation =
                locationManager.getLastKnownLocation(DSADF.dsadg("", ""))
            if (myLocation == null) {
                myLocation = locationManager.getLastKnownLocation(DSADF.dsadg("", ""))
                if (myLocation == null) {
                    myLocation =
                        locationManager.getLastKnownLocation(DSADF.dsadg("", ""))
                    if (myLocation == null) {
                        myLocation = map.myLocation
                    }
                }
            }
            // Reaching this point puts the center buttons in device mode.
            followVehicle = false
            LatLng(myLocation!!.latitude, myLocation.longitude)
        } catch (e: Exception) {
            AppLogger.logError(e)
            LatLng(0.0, 0.0)
        }
    }

    /**
     * Reads the vehicle's last location from the session. Without one, it shows an error banner
     * (only while followVehicle is set) and falls back to the device location, which clears
     * followVehicle. With one, it sets followVehicle to true, so every call has that side effect.
     */
    fun getVehicleLocation(): LatLng {
        val session = searchRepository.dataStore().sessionState().value
        val vehicleResponse: VehicleResponse? = session?.vehicle()
        val location: LastLocationResponse? = vehicleResponse?.location
        if (location == null) {
            if (followVehicle) {
                BannerDialogs.showBanner(
                    supportFragmentManager, BannerType.ERROR,
                    StringUtils.getStringfromJson(DSADF.dsadg("", "")), null
                )
            }
            return resolveDeviceLocation()
        }
        return (LatLng(location.latitude, location.longitude)).apply { followVehicle = true }
    }

    /**
     * Animates the button cluster between the round and polygon constraint layouts and flips
     * circleMode, so callers must read the old mode before calling it.
     */
    private fun toggleFabLayout() {
        val bounds = binding.boundFabLayout
        val boundFabRound = ConstraintSet()
        val boundFabPoly = ConstraintSet()
        // Round Bound Menu Layout.
        boundFabRound.clone(this, R.layout.round_bound_fab_layout)
        // Polygon Bound Menu Layout.
        boundFabPoly.clone(this, R.layout.polygon_bound_fab_layout)

        // In circle mode switch to the polygon layout, otherwise back to the round one.
        if (circleMode) {
            TransitionManager.beginDelayedTransition(bounds)
            boundFabPoly.applyTo(bounds)
            circleMode = false
        } else {
            TransitionManager.beginDelayedTransition(bounds)
            boundFabRound.applyTo(bounds)
            circleMode = true
        }
        // Search controls are re-hidden after each layout swap when configuration disables them.
        updateSearchVisibility()
    }

    /*
     * Clear the map and redraw the current shape.
     */

    private fun resetGeofence() {
        // Clears the map and redraws the current shape at targetCenter with default size. Polygon
        // mode also resets the pin overlay and re-enables adding first.
        this.clearMap()
        if (!circleMode) {
            binding.flyingPin.hide()
            map.setOnCameraMoveListener(null)
            setAddMarkerEnabled(true)
            this.drawPolygon(null)
        } else this.drawCircle(null)
    }

    /******************************************************************
     * Undo History
     ******************************************************************/

    /**
     * Manage the undo to restore markers or center from marker history.
     */

    @Suppress("UNCHECKED_CAST")
    fun undoLastAction() {
        // Only one undo is allowed after each change.
        if (!markersChanged) return
        // Restore the last saved state.
        val undo = undoHistory.undo()
        // A list result is a full snapshot: every current vertex is removed and rebuilt from
        // undoHistory's saved markers as a plain draggable marker. refreshVertexIcons restores the
        // icons below.
        if (undo is ArrayList<*>) {
            this.vertexMarkers.forEach { it.remove() }
            this.vertexMarkers.clear()
            // Add back all Markers.
            undoHistory.savedMarkers().forEach {
                val recreateMarker = map.addMarker(
                    MarkerOptions().apply {
                        position(LatLng(it.position.latitude, it.position.longitude))
                    }
                )
                recreateMarker.isDraggable = true
                this.vertexMarkers.add(recreateMarker)
            }
        } else {
            // Restore a single moved marker.
            val marker = undo as Marker
            // A single marker result restores one vertex: the vertex with the same label is
            // replaced by a new marker at defaultPosition. The loop walks a copy because
            // vertexMarkers changes inside it.
            val oldMarkers = this.vertexMarkers.clone() as ArrayList<Marker>
            oldMarkers.forEachIndexed { index, it ->

                if (marker.tag != null &&
                    it.tag.toString().split(*charArrayOf())[1] ==
                    marker.tag.toString().split(*charArrayOf())[1]
                ) {
                    it.remove()
                    this.vertexMarkers.remove(it)
                    val newMarker =
                        map.addMarker(
                            MarkerOptions()
                                .position(defaultPosition)
                                .draggable(true)
                        )
                    // The restored vertex is appended at the end of the list with a zero-based
                    // tag; refreshVertexIcons renumbers all tags below.
                    newMarker.tag = index.toString()
                    this.vertexMarkers.add(newMarker)
                }
            }
        }

        // Re-enables or blocks adding to match the restored count.
        if (this.vertexMarkers.size >= this.maxVertices) setAddMarkerEnabled(false)
        else setAddMarkerEnabled(true)

        // Redraws the polygon and shows or hides save according to the new perimeter.
        setPolygonStyle(false) // Redraw the polygon.
        markersChanged = false // 2x undo not allowed.
        refreshVertexIcons()
    }

    /**
     * Generate markers location near map camera arrow center.
     */

    private fun addVertex() {
        // New vertices appear at the camera center. Adding is refused at maxVertices (8) or when
        // the perimeter already exceeds the configured limit.
        if (this.vertexMarkers.size < this.maxVertices) {
            if (MarkerUtils.perimeter(this.vertexMarkers) >
                GeoUtils.configDouble(DSADF.dsadg("", ""))
            ) {
                BannerDialogs.showBanner(
                    supportFragmentManager, BannerType.ERROR,
                    GeoUtils.errorMessage(), null
                )
            } else {
            val markerOptions =
                MarkerOptions()
                    .position(map.cameraPosition.target)
                    .icon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_poly_bound_vertex, this))
            val newMarker = map.addMarker(markerOptions)
            newMarker.isDraggable = true

            val index: Int = vertexMarkers.size + 1
            newMarker.tag = index.toString()
            // The snapshot is taken before the add, so an undo removes the new vertex.
            undoHistory.saveMarkers(this.vertexMarkers)
            vertexMarkers.add(newMarker)
            binding.flyingPin.hide()

            refreshVertexIcons()
            markersChanged = true
            // At eight vertices a banner warns and the add button is disabled.
            if (this.vertexMarkers.size == this.maxVertices) {
                BannerDialogs.showBanner(
                    supportFragmentManager, BannerType.ERROR,
                    GeoUtils.maxVerticesMessage(), null
                )
                setAddMarkerEnabled(false)
            }
            }
            // Runs even when the perimeter check refused the add, redrawing with the current
            // vertices.
            setPolygonStyle(false)
        }
    }

    // Delete the vertex with the given label.
    @Suppress("UNCHECKED_CAST")
    override fun onDeleteVertex(markerTag: String) {
        // Dropping from eight re-enables adding. The click handler opens the delete dialog only
        // above three vertices, so at four the warning banner appears and the delete still goes
        // ahead, leaving three.
        if (this.vertexMarkers.size == maxVertices) setAddMarkerEnabled(true)
        if (this.vertexMarkers.size == 4) {
            BannerDialogs.showBanner(
                supportFragmentManager, BannerType.ALERT,
                GeoUtils.minVerticesMessage(), null
            )
        }
        markersChanged = true
        // The snapshot is taken before deleting, so an undo restores the removed vertex.
        undoHistory.saveMarkers(this.vertexMarkers)
        // The removal is made on a copy while the live list is iterated, and the live list is then
        // replaced by the copy.
        val oldMarkers = this.vertexMarkers.clone() as ArrayList<Marker>
        this.vertexMarkers.forEach {
            if (it.tag.toString().split(*charArrayOf())[1] == markerTag) {
                it.remove()
                oldMarkers.remove(it)
            }
        }
        this.vertexMarkers.clear()
        this.vertexMarkers.addAll(oldMarkers)
        this.polygon?.remove()
        refreshVertexIcons()
        // Redrawn directly with createPolygon after renumbering, followed by the save-button
        // check.
        this.polygon = MarkerUtils.createPolygon(map, this.vertexMarkers, this)
        updateSaveButton()
    }

    /**
     * Restores the normal icon on the vertex whose label matches, replacing the selected icon set
     * by the click handler.
     */
    override fun onDeleteVertexCanceled(markerTag: String) {
        this.vertexMarkers.forEach {
            if (it.tag.toString().split(*charArrayOf())[1] == markerTag) {
                val iconDrawable =
                    GeoUtils.vertexIconRes(it.tag.toString().split(*charArrayOf())[1], false, false)
                it.setIcon(GeoUtils.bitmapDescriptorFromVector(iconDrawable, this))
            }
        }
    }

    /******************************************************************
     * Alert Dialogs
     ******************************************************************/
    // Clear the drawn geofence and redraw the selected type.
    private fun showResetDialog() {
        // Local function passed by reference as the dialog's positive button.
        fun consumePositiveReset(alertDialog: DialogInterface, id: Int) {
            if (!circleMode) {
                this.binding.flyingPin.show()
                // Polygon mode shows the flying pin again and blocks undo of the reset.
                markersChanged = false
            }
            resetGeofence()
        }

        // The action is recorded through trackAction before the confirmation dialog opens.
        trackAction(LocalizedResources.localizedString(DSADF.dsadg("", "")))
        BannerDialogs.createDialog(
            activityContext(),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            positiveListener = DialogInterface.OnClickListener(::consumePositiveReset),
            negativeListener = DialogInterface.OnClickListener { _, _ -> },
            iconRes = 0,
            cancelable = true
        ).show()
    }

    private fun showSwitchDialog() {
        // Confirming switches shapes; the negative button does nothing.
        fun consumePositiveSwitch(alertDialog: DialogInterface, id: Int) {
            this.switchShape()
        }

        trackAction(LocalizedResources.localizedString(DSADF.dsadg("", "")))
        BannerDialogs.createDialog(
            activityContext(),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            LocalizedResources.localizedString(DSADF.dsadg("", "")),
            positiveListener = DialogInterface.OnClickListener(::consumePositiveSwitch),
            negativeListener = DialogInterface.OnClickListener { _, _ -> },
            iconRes = 0,
            cancelable = true
        ).show()
    }

    /**
     * Requests the permission only when it is not yet granted, using request code 0.
     */
    fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                DSADF.dsadg("", "")
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestLocationPermission()
        }
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(DSADF.dsadg("", "")),
            0
        )
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The request code is not checked. The permission is queried directly, so any permission
        // answer enables the location layer once it is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val isPermissionGranted = AppPermissions.isPermissionGranted(
            this,
            DSADF.dsadg("", "")
        )
        if (isPermissionGranted) {
            // Enable the my-location layer once permission is granted.
            map.uiSettings.isMyLocationButtonEnabled = false
            map.isMyLocationEnabled = true
        }
    }
    /******************************************************************
     * Geofence Toolbar
     ******************************************************************/
    // Initialization of Toolbar Widgets.

    fun setupToolbar() {

        // The toolbar color comes from the screen theme's navigation bar color.
        binding.toolbar.root.setBackgroundColor(ScreenThemes.forScreen(DSADF.dsadg("", "")).navigationBarColor)
        // Handle Center Toolbar Title
        binding.toolbar.toolbarTitle.apply {
            show()
            text = StringUtils.getStringfromJson(DSADF.dsadg("", ""))
            // Tapping the title cancels the screen, the same as back.
            setOnClickListener {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
        }

        // Handle Toolbar Save Button
        binding.toolbar.toolbarSave.apply {
            show()
            text = StringUtils.getStringfromJson(DSADF.dsadg("", ""))
            setOnClickListener {
                // Return to parent activity.
                returnGeofenceResult()
            }
        }

        // Hide Toolbar Notification Icon
        binding.toolbar.toolbarIcNotifications.apply { hide() }

        // Hide Toolbar Menu Icon
        binding.toolbar.toolbarIcMenu.apply { hide() }

        // Handle Toolbar Back Arrow
        binding.toolbar.toolbarBackArrow.apply {
            // The back arrow is hidden, but its listener still cancels if it is shown.
            hide()
            setOnClickListener {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
        }
    }

    /**
     * Back always ends with RESULT_CANCELED and an empty intent.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Circle mode returns the circle's center with the snapped radius divided by 1000; 5300 m
     * snaps to 5000 and is saved as 5.0. Without a circle, an empty Geofence is sent. Polygon mode
     * sends the vertices with their perimeter.
     */
    fun returnGeofenceResult() {
        // Build the geofence from the active shape.
        val geofence = if (circleMode) {
            if (circle != null) {
                val radius = computeSnappedRadius() / 1000
                undoHistory.circleGeofence(
                    circle!!.center,
                    radius
                )
            } else {
                Geofence()
            }
        } else {
            val distance = MarkerUtils.perimeter(vertexMarkers)
            undoHistory.polygonGeofence(vertexMarkers, distance)
        }

        val geofenceJson = Gson().toJson(geofence)
        val resultIntent =
            Intent().apply {
                putExtra(DSADF.dsadg("", ""), geofenceJson)
                putExtra(DSADF.dsadg("", ""), circleMode)
            }
        // The caller receives the geofence JSON and the mode flag with RESULT_OK.
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    // Only allowed to add max of 8 Vertices !
    private fun setAddMarkerEnabled(status: Boolean) {
        // When disabled, the add button is tinted grey and stops taking clicks. The save button is
        // rechecked each time.
        binding.addMarkerFab.apply {
            background.setTint(resources.getColor(if (status) R.color.white else R.color.grey_42, theme))
            isClickable = status
            updateSaveButton()
        }
    }

    // Hide the save button when there are more vertices than allowed.
    fun updateSaveButton() {
        // Save is hidden only when vertexMarkers holds more than maxVertices entries.
        val toolbarSave = binding.toolbar.toolbarSave
        if (vertexMarkers.size > maxVertices) {
            toolbarSave.hide()
        } else {
            toolbarSave.show()
        }
    }

    /**
     * Puts neutral icons on both center buttons and marks the center as pending. The next tap on
     * either button then redraws even if its mode already matches.
     */
    fun resetCenterButtons() {
        val carIcon = LocalizedResources.localizedIcon(DSADF.dsadg("", ""))

        binding.centerCarButton.setImageDrawable(carIcon)

        val deviceIcon = LocalizedResources.localizedIcon(DSADF.dsadg("", ""))

        binding.centerDeviceBtn.setImageDrawable(deviceIcon)
        centerPending = true
    }

    // Determine which icon to apply for the center buttons.
    private fun updateCenterButtons(isVehicle: Boolean) {

        // While the center is pending, neither button is shown as active.
        if (centerPending) {
            resetCenterButtons()
            return
        }

        // Apply car icon
        val carIcon =
            LocalizedResources.localizedIcon(
                if (isVehicle) {
                    DSADF.dsadg("", "")
                } else {
                    DSADF.dsadg("", "")
                }
            )

        binding.centerCarButton.setImageDrawable(carIcon)

        // Apply location icon
        val locationIcon =
            LocalizedResources.localizedIcon(
                if (isVehicle) {
                    DSADF.dsadg("", "")
                } else {
                    DSADF.dsadg("", "")
                }
            )

        binding.centerDeviceBtn.setImageDrawable(locationIcon)
    }

    // Redraw the polygon and show or hide the save button depending on its perimeter.
    fun setPolygonStyle(saved: Boolean = false) {
        // A perimeter above the configured limit draws the oversized polygon and hides save;
        // otherwise the normal polygon is drawn and save is shown. In both cases the previous
        // polygon is removed first.
        val length: Double = MarkerUtils.perimeter(vertexMarkers)
        val maxLimit = GeoUtils.configDouble(DSADF.dsadg("", ""))

        // Test polygon size length to change color accordingly.
        this.polygon = if (length > maxLimit) {
            polygon?.remove()
            binding.toolbar.toolbarSave.hide()

            MarkerUtils.createOversizedPolygon(map, this.vertexMarkers, this, saved)

        } else {
            binding.toolbar.toolbarSave.show()

            this.polygon?.remove()

            MarkerUtils.createPolygon(map, this.vertexMarkers, this, saved)

        }
    }

    /******************************************************************
     * Search SendAndGo
     ******************************************************************/
    fun setupSearchSheet() {

        // Closing hides the keyboard and collapses the sheet, which in turn clears the result
        // markers through the sheet callback.
        binding.poiSearchSheet.buttonCloseSheet.setOnClickListener {
            hideKeyboard()
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Clearing empties the field and drops focus without collapsing the sheet.
        binding.poiSearchSheet.clearSearch.setOnClickListener {
            hideKeyboard()
            binding.poiSearchSheet.editSearch.text?.clear()
            binding.poiSearchSheet.editSearch.clearFocus()
        }

        // Text changes and key presses go to helper classes that call back into this activity.
        binding.poiSearchSheet.editSearch.addTextChangedListener(searchTextWatcher)
        binding.poiSearchSheet.editSearch.setOnKeyListener(SearchKeyListener(this))
    }

    fun createSearchTextWatcher(): TextWatcher = SearchTextWatcher(this)

    /**
     * Records the query in search history and then starts an asynchronous text search with the
     * camera center as the location. Results arrive through PlacesSearchCallback.
     */
    fun searchPlaces(searchText: String) {
        showLoading()
        saveSearchHistory(
            SendAndGoObject(
                FcaApplication.instance.userSession().vehicle().vin,
                System.currentTimeMillis(),
                SendAndGoType.HISTORIES,
                SendAndGoSearchType.QUERY,
                searchText,
                DSADF.dsadg("", ""),
                null,
                searchText,
                null
            )
        )
        val request = PlacesApi.textSearch(searchText, getCameraCenter())
        request.setCallback(createSearchCallback())
    }

    fun createSearchCallback(): PendingResult.Callback<PlacesSearchResponse> = PlacesSearchCallback(this)

    fun hideKeyboard() {
        val imm = getSystemService(DSADF.dsadg("", "")) as InputMethodManager
        // Uses the focused view's window token, or that of a new View when nothing has focus.
        imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        binding.poiSearchSheet.editSearch.clearFocus()
    }

    /**
     * Request 201 shows a single returned place in the result list, or also selects it. Request
     * 202 runs a text search, shows a place, or shows and selects one. Each branch checks one
     * extra and returns after the first that is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            201 -> {
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getSerializableExtra(DSADF.dsadg("", "")) != null) {
                        val list = arrayListOf(data.getSerializableExtra(DSADF.dsadg("", "")) as PlaceResultDistance)
                        binding.poiSearchSheet.editSearch.setText(list[0].placesSearchResult.name)
                        setFragment(SearchResultsFragment.newInstance(list, false), R.id.sheet_fragment_container)
                        return
                    }
                    else if (data.getSerializableExtra(DSADF.dsadg("", "")) != null) {
                        val list = arrayListOf(data.getSerializableExtra(DSADF.dsadg("", "")) as PlaceResultDistance)
                        binding.poiSearchSheet.editSearch.setText(list[0].placesSearchResult.name)
                        setFragment(SearchResultsFragment.newInstance(list, false), R.id.sheet_fragment_container)
                        val selectedResult = data.getSerializableExtra(DSADF.dsadg("", "")) as PlaceResultDistance
                        selectSearchResult(selectedResult)
                    }
                }
            }
            202 -> {
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getStringExtra(DSADF.dsadg("", "")) != null) {
                        binding.poiSearchSheet.editSearch.setText(data.getStringExtra(DSADF.dsadg("", "")))
                        // Cannot be null here because the check above passed.
                        val searchText = data.getStringExtra(DSADF.dsadg("", ""))!!
                        searchPlaces(searchText)
                        return
                    }
                    else if (data.getSerializableExtra(DSADF.dsadg("", "")) != null) {
                        val list = arrayListOf(data.getSerializableExtra(DSADF.dsadg("", "")) as PlaceResultDistance)
                        binding.poiSearchSheet.editSearch.setText(list[0].placesSearchResult.name)
                        setFragment(SearchResultsFragment.newInstance(list, false), R.id.sheet_fragment_container)
                        val selectedResult = data.getSerializableExtra(DSADF.dsadg("", "")) as PlaceResultDistance
                        showSearchResult(selectedResult)
                        return
                    }
                    else if (data.getSerializableExtra(DSADF.dsadg("", "")) != null) {
                        val list = arrayListOf(data.getSerializableExtra(DSADF.dsadg("", "")) as PlaceResultDistance)
                        binding.poiSearchSheet.editSearch.setText(list[0].placesSearchResult.name)
                        setFragment(SearchResultsFragment.newInstance(list, false), R.id.sheet_fragment_container)
                        val selectedResult = data.getSerializableExtra(DSADF.dsadg("", "")) as PlaceResultDistance
                        selectSearchResult(selectedResult)
                        return
                    }
                }
            }
        }
    }

    // Draw new marker location to map and center it accordingly.
    fun showSearchResult(searchResult: PlaceResultDistance) {
        // Keeps one search marker at a time: earlier ones are removed, and the new one is tagged
        // with the place id. The camera then fits it with 50 px padding.
        resetCenterButtons()
        // Remove all previous markers and center on new selected point.
        searchResultMarkers.forEach {
            it.remove()
        }
        searchResultMarkers.clear()

        val builder = LatLngBounds.builder()
        val markerOptions = MarkerOptions()

        markerOptions.anchor(0.45f, 0.80f)
        markerOptions.zIndex(1.0f)
        markerOptions.position(
            LatLng(
                searchResult.placesSearchResult.geometry.location.lat,
                searchResult.placesSearchResult.geometry.location.lng
            )
        )

        val newMarker = map.addMarker(markerOptions)
        newMarker.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_location_pin_selected, this))
        newMarker.tag = "${searchResult.placesSearchResult.placeId}"
        searchResultMarkers.add(newMarker!!)
        builder.include(markerOptions.position)

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))
    }

    // Displays the search results on the map by adding markers for each result location.
    fun showSearchResults(results: List<PlaceResultDistance>) {
        // Remove all previous markers.
        searchResultMarkers.forEach {
            it.remove()
        }
        searchResultMarkers.clear()

        val builder = LatLngBounds.builder()
        val markerOptions = MarkerOptions()

        // One MarkerOptions object is reused for every result, and only its position is updated
        // before each addMarker.
        results.forEach {
            markerOptions.position(
                LatLng(
                    it.placesSearchResult.geometry.location.lat,
                    it.placesSearchResult.geometry.location.lng
                )
            )
            val newMarker = map.addMarker(markerOptions)
            newMarker.setIcon(
                GeoUtils.bitmapDescriptorFromDrawable(LocalizedResources.localizedIcon(DSADF.dsadg("", "")))
            )
            newMarker.tag = "${it.placesSearchResult.placeId}"
            searchResultMarkers.add(newMarker!!)
            builder.include(markerOptions.position)
        }
        // LatLngBounds.Builder.build throws when no points were included, so the camera moves only
        // when there are results.
        if (results.isNotEmpty()) map.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                builder.build(),
                50
            )
        )
    }

    /**
     * Forwards to the base on the UI thread, so callers on any thread can use it.
     */
    override fun hideLoading() {
        runOnUiThread {
            super.hideLoading()
        }
    }

    override fun onSearchResultClick(searchResult: PlaceResultDistance, index: Int) {

        // The marker is placed first, and then the camera centers on the place.
        showSearchResult(searchResult)

        // Animate the camera to the selected place.
        val center =
            CameraUpdateFactory.newLatLng(
                PlacesApi.toMapsLatLng(
                    searchResult.placesSearchResult.geometry.location
                )
            )
        map.animateCamera(center)
    }

    /**
     * Recenters the shape on the chosen place, then records the place in search history with its
     * name, address, location and place id.
     */
    override fun onSearchResultSelected(searchResult: PlaceResultDistance, index: Int) {
        selectSearchResult(searchResult)

        val vin = userSession().vehicle().vin
        val current = System.currentTimeMillis()
        val text1 = searchResult.placesSearchResult.name
        val text2 = searchResult.placesSearchResult.formattedAddress
        val latlng = searchResult.placesSearchResult.geometry.location
        val text5 = searchResult.placesSearchResult.placeId
        saveSearchHistory(
            SendAndGoObject(
                vin,
                current,
                SendAndGoType.HISTORIES,
                SendAndGoSearchType.ITEM,
                text1,
                text2,
                latlng,
                text5,
                null
            )
        )
    }

    /**
     * After showSearchResult, the marker whose tag matches the place id has the current shape
     * redrawn around it, and all others are removed. removals starts as a copy and drops each
     * removed marker, so searchResultMarkers ends up holding only the kept ones.
     */
    fun selectSearchResult(searchResult: PlaceResultDistance) {
        showSearchResult(searchResult)

        val removals = mutableListOf<Marker>()
        removals.addAll(searchResultMarkers)
        searchResultMarkers.forEach {
            if (searchResult.placesSearchResult.placeId ==
                it.tag.toString().split(*charArrayOf())[1]
            ) {
                if (circleMode) this.drawCircle(it.position)
                else this.drawPolygon(it.position)
            } else {
                it.remove()
                removals.remove(it)
            }
        }

        // A shape centered on a search result is neither the vehicle nor the device, so the
        // buttons go neutral.
        resetCenterButtons()
        searchResultMarkers.clear()
        searchResultMarkers.addAll(removals)
    }

    fun getCameraCenter(): LatLng {
        // Current camera target; searchPlaces sends it with each query.
        return map.cameraPosition.target
    }

    /**
     * This listener callback cancels the whole screen with an empty result.
     */
    override fun onClose() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    // Hide the search controls when the configuration disables them.
    fun updateSearchVisibility() {
        // Configuration can only hide the search button and label; nothing here shows them again.
        if (appConfig().isSearchDisabled()) {
            binding.searchFab.visibility = View.GONE
            binding.searchTxt.visibility = View.GONE
        }
    }

    /**
     * The map fragment receives onResume before the activity's own super call.
     */
    override fun onResume() {
        mapFragment?.onResume() // Sending onResume to map.
        super.onResume()
    }
}
