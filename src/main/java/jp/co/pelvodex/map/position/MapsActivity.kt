/*
 * Lets the user pick a map position and hand it back. When the map is ready, the camera is centred
 * on the first of these that is available: a coordinate from the intent, the last saved one, the
 * device's last known location, or a fixed fallback. A tap or a location fix then places a single
 * marker. The return button finishes the activity with saveOnExit set, so onDestroy calls
 * savePosition, which stores the marker's coordinates in shared preferences and sends them to the
 * service callback. Display toggles live in companion fields and are saved to preferences each
 * time the popup menu changes one.
 */
package jp.co.pelvodex.map.position

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class MapsActivity : AppCompatActivity(), OnMapReadyCallback, PopupMenu.OnMenuItemClickListener {
	/**
	 * Set in onCreate and again in requestCurrentLocation; used as the context for Geocoder and
	 * toasts, and to finish the activity from the return button.
	 */
	private var activityRef: MapsActivity? = null
	private lateinit var map: GoogleMap

	private var locationManager: LocationManager? = null
	private var locationListener: LocationListener? = null
	private var locationTimer: Timer? = null
	/**
	 * Advanced by 1000 on each timer tick on the main thread; a tick reading 1000 shows the
	 * checking toast, and one reading 20000 or more stops the search.
	 */
	private var elapsedMillis: Long = 0

	/**
	 * From the "request_addr" extra; when nonzero, savePosition appends ";" and the geocoded
	 * address to the result string.
	 */
	private var addressRequested = 0

	private val permissionRequestCode = 1234
	private var locationCriteria = Criteria()

	lateinit var mapFragment: SupportMapFragment
	/**
	 * Only assigned in placeMarker; savePosition returns early while it is still uninitialised.
	 */
	lateinit var marker: Marker

/**********************************************************************************************************************/
/* 公開メソッド */
/*--------------------------------------------------------------------------------------------------------------------*/
	fun savePosition() {
		if (!::marker.isInitialized) return
		val position = marker.position
		// Locale.US keeps a dot as the decimal separator on any device locale; six places turn
		// 12.3456789 into "12.345679".
		val latitude = String.format(Locale.US, "%.6f", position.latitude)
		val longitude = String.format(Locale.US, "%.6f", position.longitude)

		val geocoder = Geocoder(activityRef, Locale.getDefault())
		// An IOException from the geocoder yields null, so the address stays empty rather than
		// aborting the save.
		val addresses = try { geocoder.getFromLocation(position.latitude, position.longitude, 1) } catch (e: IOException) { null }
		var address = ""
		if (addresses != null && addresses.size > 0) {
			try {
				address = addresses[0].getAddressLine(0)
			} catch (ignored: IllegalArgumentException) {}
		}

		// The same preferences file is read by onMapReady, which uses last_latitude/last_longitude
		// as its second choice for the start position.
		val sharedPreferences = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
		sharedPreferences.edit().putString("last_latitude", latitude).apply()
		sharedPreferences.edit().putString("last_longitude", longitude).apply()

		if (AidlMapPositionService.companion.callback != null) {
			// Stops the search first; setting locationManager to null also turns any late
			// onLocationChanged into a no-op.
			if (locationManager != null) {
				locationTimer?.cancel()
				locationListener?.let { locationManager?.removeUpdates(it) }
				locationManager = null
			}
			try {
				// With request_addr set, the result reads like "12.345678, 98.765432;" followed by
				// the address line; if lookup failed it ends with a bare ";".
				AidlMapPositionService.companion.callback?.onResult("$latitude, $longitude${if (addressRequested != 0) ";$address" else ""}")
			} catch (e: RemoteException) {
				e.printStackTrace()
			} catch (e: IllegalArgumentException) {
				e.printStackTrace()
			}
		}
	}

	@SuppressLint("MissingPermission")
	fun requestCurrentLocation() {
		// selectProvider assigns locationManager, so it must run before getLastKnownLocation.
		val provider = selectProvider()
		if (provider != null) {
			val lastLocation = locationManager?.getLastKnownLocation(provider)
			val buttonSetPos = findViewById<Button>(R.id.buttonSetPos)
			// On the first press, a cached fix is shown at once and the flag is set; the next
			// press skips this branch and waits for a fresh fix.
			if (!lastLocationShown && lastLocation != null) {
				moveToLocation(lastLocation)
				showToast(getString(R.string.text_present_loc))
				lastLocationShown = true
				buttonSetPos.text = getString(R.string.text_setpos)
				buttonSetPos.isEnabled = true
				return
			}
			// Timer(true) runs as a daemon thread; each tick posts to a Handler made on this
			// (main) thread, so toasts and button changes happen on the UI thread.
			locationTimer = Timer(true)
			elapsedMillis = 0
			val handler = Handler()
			locationTimer?.scheduleAtFixedRate(object: TimerTask(){
				override fun run() {
					handler.post(object: Runnable{
						override fun run() {
							// Trace: the first tick sees 0 and does nothing, the second sees 1000
							// and shows the toast. The tick that sees 20000 shows the error once;
							// later ticks that were already queued only cancel again.
							if (elapsedMillis == 1000L) {
								showToast(getString(R.string.text_checking))
							} else if (elapsedMillis >= 1000L * 20) {
								if (elapsedMillis == 1000L * 20) showToast(getString(R.string.text_error))
								locationTimer?.cancel()
								locationListener?.let { locationManager?.removeUpdates(it) }
								buttonSetPos.isEnabled = true
							}
							elapsedMillis += 1000L
						}
					})
				}
			}, 0, 1000L)
			activityRef = this@MapsActivity
			// Registered on every enabled provider; the first fix nulls locationManager, so fixes
			// from the other providers are ignored.
			locationListener = object: LocationListener {
				override fun onLocationChanged(location: Location) {
					if (locationManager != null) {
						locationTimer?.cancel()
						locationListener?.let { locationManager?.removeUpdates(it) }
						locationManager = null
						moveToLocation(location)
						showToast(getString(R.string.text_present_loc))
						// Resets the flag so the next press shows the cached fix again; the label
						// changes to match.
						lastLocationShown = false
						buttonSetPos.text = getString(R.string.text_lastpos)
						buttonSetPos.isEnabled = true
					}
				}
				override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
				override fun onProviderEnabled(provider: String) {}
				override fun onProviderDisabled(provider: String) {}
			}
			val providers = locationManager?.getProviders(true)
			if (providers != null) {
				for (currentProvider in providers) {
					// Zero minimum time and distance ask each provider for a fix as soon as it has
					// one.
					locationManager?.requestLocationUpdates(currentProvider, 0L, 0.0f, locationListener)
				}
			}
		} else {
			// No usable provider: re-enable the button that the click listener disabled.
			findViewById<Button>(R.id.buttonSetPos).isEnabled = true
		}
	}

	fun placeMarker(latLng: LatLng) {
		// clear() removes every map object, so at most one marker exists; its draggability comes
		// from the companion setting.
		map.clear()
		marker = map.addMarker(MarkerOptions().position(latLng).draggable(draggableMode))
	}

	fun selectProvider(): String? {
		// Reassigned on every call, which restores it after a fix has set it to null.
		locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
		if (locationManager == null) return null
		with(locationCriteria) {
			accuracy = Criteria.ACCURACY_COARSE
			powerRequirement = Criteria.POWER_LOW
			isBearingRequired = false
			isSpeedRequired = false
			isAltitudeRequired = false
		}
		// On API 23+ with neither location permission granted, both are requested and null is
		// returned, so callers take their no-provider path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (applicationContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					applicationContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
			) {
				requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), permissionRequestCode)
				return null
			}
		}
		// Only enabled providers are considered; null means none is available and gives an error
		// toast.
		val selectedProvider = locationManager!!.getBestProvider(locationCriteria, true)
		if (selectedProvider == null) {
			showToast(getString(R.string.text_error))
			return null
		}
		return selectedProvider
	}

	fun moveToLocation(location: Location) {
		refreshMap(LatLng(location.latitude, location.longitude))
	}

	fun refreshMap(latLng: LatLng?) {
		// The UI settings and camera move run later, on the fragment view's queue; placeMarker
		// below runs first. If the view is null, only the marker is placed.
		mapFragment.view?.post {
			val ui = map.uiSettings
			ui.h(true)
			ui.i(true)
			ui.a(true)
			ui.setIndoorLevelPickerEnabled(indoorMode)
			ui.c(false)
			ui.d(false)
			ui.setRotateGesturesEnabled(rotateMode)
			ui.f(true)
			ui.setTiltGesturesEnabled(tiltMode)
			map.setIndoorEnabled(indoorMode)
			if (latLng != null) {
				// Zooms to level 20 first, then centres on the point in a separate move.
				map.moveCamera(CameraUpdateFactory.zoomTo(20f))
				map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
			}
		}
		if (latLng != null) placeMarker(latLng)
	}

	fun showToast(message: String) {
		// currentToast is a companion field, so each new message replaces the previous one, even
		// one shown by an earlier instance.
		currentToast?.cancel()
		currentToast = Toast.makeText(activityRef, message, Toast.LENGTH_LONG)
		currentToast?.show()
	}

/**********************************************************************************************************************/
/* イベント処理 */
/*--------------------------------------------------------------------------------------------------------------------*/
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		activityRef = this
		setContentView(R.layout.activity_maps)
		with(intent) {
			// Parsed in onMapReady by CoordinateParser as comma-separated latitude and longitude.
			initialCoordinate = getStringExtra("coordinate") ?: ""
			addressRequested = getIntExtra("request_addr", 0)
		}
		mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
		mapFragment.getMapAsync(this)
		// Companion flags outlive the instance, so they are reset for each new activity.
		saveOnExit = false
		lastLocationShown = false
		findViewById<Button>(R.id.buttonSetPos).text = getString(R.string.text_lastpos)
	}

	@SuppressLint("MissingPermission")
	override fun onMapReady(googleMap: GoogleMap) {
		map = googleMap
		// The map type is not saved; each map starts with the normal-type menu entry checked.
		mapTypeMenuId = R.id.menu_map_normal

		val buttonSetPos = findViewById<Button>(R.id.buttonSetPos)
		val buttonGetPos = findViewById<Button>(R.id.buttonGetPos)

		buttonSetPos.setOnClickListener {
			buttonSetPos.isEnabled = false
			requestCurrentLocation()
		}

		buttonGetPos.setOnClickListener {
			activityRef?.setVisible(false)
			// onDestroy saves and reports the position only when this flag is set; leaving any
			// other way sends nothing.
			saveOnExit = true
			activityRef!!.finish()
		}

		val sharedPreferences = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
		if (sharedPreferences != null) {
			with(sharedPreferences) {
				// Each display toggle defaults to true when its key is absent.
				indoorMode = getBoolean("indoor_mode", true)
				tiltMode = getBoolean("tilt_mode", true)
				rotateMode = getBoolean("rotate_mode", true)
				draggableMode = getBoolean("draggable_mode", true)
			}

			val lastLatitude = sharedPreferences.getString("last_latitude", "") ?: ""
			val lastLongitude = sharedPreferences.getString("last_longitude", "") ?: ""

			if (initialCoordinate.isNotEmpty()) {
				val coordinateParser = CoordinateParser(initialCoordinate)
				try {
					val latitude = coordinateParser.getField(0).toDouble()
					val longitude = coordinateParser.getField(1).toDouble()
					refreshMap(LatLng(latitude, longitude))
					showToast(getString(R.string.text_move_coord1) + " " + initialCoordinate + " " + getString(R.string.text_move_coord9))
				} catch (ignored: Exception) {
					showToast(getString(R.string.text_error))
				}
			} else if (lastLatitude.isNotEmpty() && lastLongitude.isNotEmpty()) {
				try {
					val latitude = lastLatitude.toDouble()
					val longitude = lastLongitude.toDouble()
					refreshMap(LatLng(latitude, longitude))
					showToast(getString(R.string.text_move_coord2) + " " + lastLatitude + ", " + lastLongitude + " " + getString(R.string.text_move_coord9))
				} catch (ignored: Exception) {
					showToast(getString(R.string.text_error))
				}
			} else {
				var isMoved = false
				val provider = selectProvider()
				if (provider != null) {
					val location = locationManager?.getLastKnownLocation(provider)
					// A fix at exactly 0,0 is treated as no fix.
					if (location != null && (location.latitude != 0.0 || location.longitude != 0.0)) {
						moveToLocation(location)
						showToast(getString(R.string.text_move_coord3) + getString(R.string.text_move_coord9))
						isMoved = true
					}
				}
				if (!isMoved) {
					// Fixed fallback used when no coordinate, saved position or usable fix exists.
					refreshMap(LatLng(35.003775, 135.769306))
					showToast(getString(R.string.text_move_coord8) + getString(R.string.text_move_coord9))
				}
			}
		}

		// Each tap replaces the marker, because placeMarker clears the map.
		map.setOnMapClickListener {
			placeMarker(it)
		}
	}

	override fun onDestroy() {
		if (saveOnExit) savePosition()
		locationTimer?.cancel()
		// Unregisters any listener still active; after a successful fix locationManager is null
		// and this does nothing.
		locationListener?.let { locationManager?.removeUpdates(it) }
		super.onDestroy()
	}

	fun showPopup(v: View) {
		val popupMenu = PopupMenu(this, v)
		popupMenu.setOnMenuItemClickListener(this)
		popupMenu.inflate(R.menu.actions)
		val menu = popupMenu.menu
		// Check marks mirror the companion state, which onMenuItemClick updates.
		menu?.findItem(mapTypeMenuId)?.isChecked = true
		menu?.findItem(R.id.menu_indoor_enable)?.isChecked = indoorMode
		menu?.findItem(R.id.menu_tilt_enable)?.isChecked = tiltMode
		menu?.findItem(R.id.menu_rotate_enable)?.isChecked = rotateMode
		menu?.findItem(R.id.menu_draggable_enable)?.isChecked = draggableMode
		popupMenu.show()
	}

	override fun onMenuItemClick(item: MenuItem): Boolean {
		val sharedPreferences = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
		when (item.itemId) {
			R.id.menu_map_normal -> {
				map.mapType = GoogleMap.MAP_TYPE_NORMAL
				mapTypeMenuId = item.itemId
				return true
			}
			R.id.menu_map_satellite -> {
				map.mapType = GoogleMap.MAP_TYPE_SATELLITE
				mapTypeMenuId = item.itemId
				return true
			}
			R.id.menu_map_hybrid -> {
				map.mapType = GoogleMap.MAP_TYPE_HYBRID
				mapTypeMenuId = item.itemId
				return true
			}
			R.id.menu_indoor_enable -> {
				indoorMode = !indoorMode
				map.uiSettings.setIndoorLevelPickerEnabled(indoorMode)
				map.setIndoorEnabled(indoorMode)
				sharedPreferences.edit().putBoolean("indoor_mode", indoorMode).apply()
				return true
			}
			R.id.menu_tilt_enable -> {
				tiltMode = !tiltMode
				// refreshMap(null) reapplies all UI settings without moving the camera or the
				// marker.
				refreshMap(null)
				sharedPreferences.edit().putBoolean("tilt_mode", tiltMode).apply()
				return true
			}
			R.id.menu_rotate_enable -> {
				rotateMode = !rotateMode
				refreshMap(null)
				sharedPreferences.edit().putBoolean("rotate_mode", rotateMode).apply()
				return true
			}
			R.id.menu_draggable_enable -> {
				draggableMode = !draggableMode
				// The existing marker keeps its old draggability; the new setting applies to the
				// next marker placed.
				refreshMap(null)
				sharedPreferences.edit().putBoolean("draggable_mode", draggableMode).apply()
				return true
			}
		}
		// Unknown item ids are still reported as handled.
		return true
	}

/**********************************************************************************************************************/
/* コンパニオンオブジェクト */
/*--------------------------------------------------------------------------------------------------------------------*/
	companion object {
		/**
		 * Shared by all instances of the activity and kept after an instance is destroyed.
		 */
		private var currentToast: Toast? = null

		private var mapTypeMenuId = R.id.menu_map_normal
		private var indoorMode = false
		private var tiltMode = false
		private var rotateMode = false
		private var draggableMode = false

		private var saveOnExit = false
		private var initialCoordinate = ""
		private var lastLocationShown = false
	}

	/**
	 * Splits on unescaped commas. For "a\,b,c", getField(0) gives "a,b" and getField(1) gives "c";
	 * an index past the last field gives "", and a negative index acts as 0.
	 */
	class CoordinateParser(instr: String) {
		private var instruction = instr
		/**
		 * Drops escape backslashes; extractField with includeEscape true keeps them, so field 0
		 * becomes "a\,b".
		 */
		fun getField(i: Int) = extractField(i, false)
		// カンマ区切りの i 番目の項目を返す。バックスラッシュは直後の文字をエスケープする
		fun extractField(i: Int, includeEscape: Boolean): String {
			var skip = false
			var record = false
			var counter = i
			var output = ""
			for (c in instruction) {
				// Recording starts with the character after the wanted field's leading comma, so
				// that comma is never copied.
				if (counter <= 0) record = true
				if (skip) {
					skip = false
				} else if (c == '\\') {
					skip = true
					if (!includeEscape) continue
				} else if (c == ',') {
					if (record) break
					counter--
					continue
				}
				if (record) output += c
			}
			return output
		}
	}
}
