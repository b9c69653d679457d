/*
 * Shows a map centred on the session vehicle's known location, with the vehicle image as the
 * marker. onCreate hosts a map fragment in a single FrameLayout and requests the map; onMapReady
 * then places the marker and moves the camera.
 */
package com.zaldetra.global.myuconnect.activity

import android.os.Bundle
import android.widget.FrameLayout
import app.core.android.main.presentation.base.BaseActivity
import app.core.android.main.util.loadVehicleImage
import com.fca.myconnect.nafta.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/** The map around the selected vehicle. */
class VehicleFinderMapActivity : BaseActivity(), OnMapReadyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.map_view })
        // After recreation the restored map fragment is reused instead of adding a second one;
        // commitNow attaches a new one at once.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_view) as? SupportMapFragment
            ?: SupportMapFragment().also { supportFragmentManager.beginTransaction().add(R.id.map_view, it).commitNow() }
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        val vehicle = userSession().vehicle()
        // Without a known location, the map stays at its default view and no marker is added.
        val location = vehicle.location ?: return
        val position = LatLng(location.latitude, location.longitude)
        // loadVehicleImage calls back before it returns, so the marker exists before the camera
        // moves; a missing drawable means no marker.
        loadVehicleImage(this, vehicle = vehicle) {
            map.addMarker(MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(it)))
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, VEHICLE_ZOOM))
    }

    companion object {
        const val VEHICLE_ZOOM = 14f
    }
}
