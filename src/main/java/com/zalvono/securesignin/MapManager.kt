/*
 * Shows the map for one login log entry. setupMap makes the map group visible, reuses or adds a
 * tagged SupportMapFragment, and asks for the map asynchronously. onMapReady then puts a marker
 * and the camera on the entry's coordinates and applies a night style in dark theme. A tap on the
 * map opens the same spot in the Google Maps app.
 */
package com.zalvono.securesignin

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.zalvono.securesignin.interfaces.MapManagerInterface
import com.zalvono.securesignin.ui.ThemeHelper
import com.zalvono.securesignin.ui.loginlog.LoginLogItem

class MapManager(private val activity: AppCompatActivity, private val loginLogItem: LoginLogItem?) : MapManagerInterface, OnMapReadyCallback {
    override fun setupMap() {
        activity.findViewById<Group>(R.id.mapGroup).visibility = View.VISIBLE
        // Finding the fragment by tag reuses one already held by the fragment manager rather than
        // stacking a second map into R.id.map.
        mMapFragment = activity.supportFragmentManager.findFragmentByTag(TAG_MAP_FRAGMENT) as? SupportMapFragment
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment()
            activity.supportFragmentManager.beginTransaction().replace(R.id.map, mMapFragment!!, TAG_MAP_FRAGMENT).commit()
        }
        // The marker and styling happen later, when the map calls back into onMapReady.
        mMapFragment!!.getMapAsync(this)
    }

    private var mMapFragment: SupportMapFragment? = null

    override fun onMapReady(googleMap: GoogleMap) {
        // With no entry the group stays visible but the map keeps its default view with no marker.
        if (loginLogItem == null) {
            return
        }
        val latLng = LatLng(loginLogItem.latitude, loginLogItem.longitude)
        googleMap.addMarker(MarkerOptions().position(latLng).title(""))
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8f))
        if (ThemeHelper.isDarkTheme(activity)) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style_night))
        }

        googleMap.setOnMapClickListener {
            // For example, latitude 48.2 and longitude 16.4 give geo:0,0?q=48.2,16.4&z=8, the same
            // zoom as the camera above.
            val uri = Uri.parse("geo:0,0?q=" + latLng.latitude + "," + latLng.longitude + "&z=" + 8)
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)
            mapIntent.setPackage("com.google.android.apps.maps")
            // If no Maps app resolves the intent, the tap does nothing.
            if (mapIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(mapIntent)
            }
        }
    }

    companion object {
        private const val TAG_MAP_FRAGMENT = "map.fragment"
    }
}
