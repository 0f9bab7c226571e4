/*
 * Lets the user pick an address from a Google map or from typed search, and returns it to the
 * caller as an AddressInfo result. When the map is ready, a camera-idle listener turns the screen
 * centre into a coordinate and loads nearby places for it. The same centre also biases the
 * autocomplete queries that come from the address field. The GoogleApiClient is connected between
 * onStart and onStop, and once it connects the camera moves to the device's last known location.
 * Tapping a row in either list fetches place details, maps them into AddressInfo and finishes with
 * RESULT_OK.
 */
package com.syvolin.cloud.e911.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.uber.autodispose.AutoDispose
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.view.DividerDecoration
import com.syvolin.cloud.e911.api.E911Repository
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.bean.GoogleAddress
import com.syvolin.cloud.e911.E911Initializer
import com.syvolin.cloud.newCloud.bean.AddressDetail
import com.syvolin.cloud.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The activity is its own map, API-client and marker-click listener, and its onClick handles the
 * self-location button.
 */
class SelectLocationActivity : SimpleBarRootActivity(), OnMapReadyCallback,
    GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMarkerClickListener {


    /**
     * Filled through the E911Initializer component in onCreate and used only to report picks from
     * the nearby list.
     */
    @Inject
    lateinit var yiStatistic: BuilderProvider

    /**
     * Serves the autocomplete, nearby and place-detail requests, so it must be injected before
     * searchAddress or any map callback runs.
     */
    @Inject
    lateinit var e911Service: E911Repository

    /**
     * Created lazily in moveToCurrentLocation and moved to each last-known fix.
     */
    private var markerOptions: MarkerOptions? = null
    /**
     * Null until onMapReady, so code that can run earlier, such as the location callbacks, reaches
     * the map through safe calls.
     */
    private var googleMap: GoogleMap? = null
    private var googleApiClient: GoogleApiClient? = null

    /**
     * The coordinate under the centre of rlGoogleMap, refreshed on each camera idle. It stays null
     * until the first idle and is read both by the nearby query and as the autocomplete bias.
     */
    private var currentLatLng: LatLng? = null

    /**
     * True while the address field is blank, so an autocomplete reply that lands after clearing
     * does not show the list again.
     */
    private var addressEmpty: Boolean = false

    private val TAG = "SelectLocationActivity"

    /**
     * These lists back the two adapters, and a click position indexes into them, so each is pushed
     * to its adapter right after it changes.
     */
    private val searchResults = mutableListOf<GoogleAddress>()
    private val nearbyResults = mutableListOf<GoogleAddress>()

    private val searchAdapter = AddressAdapter(R.layout.cl_item_google_address)
    private val nearbyAdapter = AddressAdapter(R.layout.cl_item_google_address)

    inner class AddressAdapter(layoutId: Int) : BaseRecyclerAdapter(layoutId) {

        private val items = mutableListOf<GoogleAddress>()

        override fun getItemCount() = items.size

        override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder?, position: Int) {
            holder!!.getTextView(R.id.tvAddress).text = items[position].description
        }

        // Copies the rows instead of keeping the list it is given, so clearing the activity's list
        // later does not change the shown rows until setData runs again.
        fun setData(googleAddress: List<GoogleAddress>) {
            items.clear()
            items.addAll(googleAddress)
            notifyDataSetChanged()
        }
    }


    companion object {
        /**
         * Request code passed to requestPermissions when fine location has not been granted.
         */
        private var locationPermissionRequestCode = 1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come first because the listeners and calls below use the injected
        // fields.
        E911Initializer.e911Component.visitSelectLocation(this)

        setContentView(R.layout.cl_activity_select_location)
        setTitle(R.string.activity_title_select_location)



        (supportFragmentManager.findFragmentById(R.id.fm_google_map) as SupportMapFragment).getMapAsync(this)

        // The map loads asynchronously and reports back through onMapReady, while the client built
        // here only connects in onStart.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
        }

        findViewById<ImageView>(R.id.ivSelfLocation).setOnClickListener(this)
        // Replaced further down by a lambda that clears the address field, so a tap on ivCancel
        // never reaches onClick.
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)

        readGoogleApiKey()


        //places scroll view
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(baseContext)
            addItemDecoration(DividerDecoration(this@SelectLocationActivity, resources.getColor(R.color.line_color)))
            setHasFixedSize(true)
        }


        searchAdapter.setItemClickListener(object : BaseRecyclerAdapter.ConnectionListener {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes searchResults, which holds the same rows searchAdapter
                // shows.
                fetchPlaceDetails(searchResults[position])
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).adapter = searchAdapter


        //places nearby scroll view
        findViewById<RecyclerView>(R.id.locationRecyclerview).apply {
            layoutManager = LinearLayoutManager(baseContext)
            addItemDecoration(DividerDecoration(this@SelectLocationActivity, resources.getColor(R.color.line_color)))
            setHasFixedSize(true)
        }


        nearbyAdapter.setItemClickListener(object : BaseRecyclerAdapter.ConnectionListener {
            override fun onItemClick(view: View, position: Int) {
                // Only picks from the nearby list report select_on_map; picks from typed search
                // send no event.
                yiStatistic.newBuilder(this@SelectLocationActivity).setEventName("e911_edit_address")
                    .addParam("action", "select_on_map")
                    .report()
                fetchPlaceDetails(nearbyResults[position])
            }
        })

        findViewById<RecyclerView>(R.id.locationRecyclerview).adapter = nearbyAdapter

        // Setting empty text fires the watcher's blank branch, which hides the cancel icon and
        // empties and hides the search list.
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            findViewById<EditText>(R.id.etAddress).setText("")
        }


        // Starts listening to the address field; searches are driven only by edits from here on.
        searchAddress()


    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering before disconnect keeps late connection callbacks from reaching a
        // destroyed activity.
        googleApiClient?.unregisterConnectionCallbacks(this)
        googleApiClient?.unregisterConnectionFailedListener(this)
        googleApiClient?.disconnect()
    }

    override fun onStart() {
        super.onStart()
        // A successful connect calls onConnected, which moves the camera to the current location.
        googleApiClient?.connect()
    }

    override fun onStop() {
        super.onStop()
        googleApiClient?.disconnect()
    }


    override fun onMapReady(p0: GoogleMap) {
        AppLogger.impl.debugTagged(TAG, "onmap ready ")
        googleMap = p0
        googleMap?.setOnMarkerClickListener(this)
        // The camera-idle listener needs a non-null map, so the nearby-place stream is set up only
        // from here.
        loadNearbyPlaces()

    }


    override fun onMarkerClick(p0: Marker?): Boolean {
        // Returning true consumes the tap, so the map neither opens an info window nor centres on
        // the marker.
        return true
    }


    override fun onConnected(p0: Bundle?) {
        AppLogger.impl.debugTagged(TAG, "connection connected ")

        moveToCurrentLocation()
    }


    @SuppressLint("CheckResult")
    private fun moveToCurrentLocation() {
        // Without fine-location permission it only asks for it and returns; this call leaves the
        // camera where it is.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                locationPermissionRequestCode
            )
            return
        }
        googleMap?.uiSettings?.isMyLocationButtonEnabled = false

        var latLng: LatLng? = null

        Observable.create<Any> {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            // Both lookups are Play services tasks, and a null last location (no fix yet) is
            // ignored.
            fusedLocationProviderClient.locationAvailability.addOnSuccessListener {
                fusedLocationProviderClient.lastLocation.addOnSuccessListener {
                    if (it == null) return@addOnSuccessListener
                    latLng = LatLng(it.latitude, it.longitude)

                    if (markerOptions == null) {
                        markerOptions = MarkerOptions()
                    }

                    markerOptions?.position(latLng!!)

                    googleMap?.let {
                        // Zoom 16 centres on the fix, and the camera idle that follows reloads
                        // nearby places for that spot.
                        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
                    }
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                if (latLng != null && googleMap != null) {
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
                }
            }

    }



    private fun searchAddress() {
        Observable.create<String> {
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The text is trimmed before the check, so "   " takes the blank branch and
                    // sends no query.
                    if (!s!!.toString().trim().isEmpty()) {
                        addressEmpty = false
                        // Every non-blank edit emits the whole text, not just the changed part.
                        it.onNext(s.toString())
                        findViewById<ImageView>(R.id.ivCancel).visibility =
                            View.VISIBLE
                    } else {
                        addressEmpty = true
                        findViewById<ImageView>(R.id.ivCancel).visibility =
                            View.GONE
                        searchResults.clear()
                        searchAdapter.setData(searchResults)
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            }
            findViewById<EditText>(R.id.etAddress).addTextChangedListener(watcher)
            // Removing the watcher on dispose or error keeps a restarted chain from adding a
            // second watcher to the field.
            it.setCancellable { findViewById<EditText>(R.id.etAddress).removeTextChangedListener(watcher) }
        }.unsubscribeOn(AndroidSchedulers.mainThread()).switchMap {
            var location = ""
            currentLatLng?.let {
                // For example, a centre of 37.42, -122.08 gives "37.42,-122.08". Before the first
                // camera idle the location stays "".
                location = currentLatLng!!.latitude.toString() + "," + currentLatLng!!.longitude
            }

            e911Service.getAutoComplete(it, "address", location)
        }.observeOn(AndroidSchedulers.mainThread())
            .map {
                // only the latest query's predictions are shown
                searchResults.clear()
                it.predictions.forEach {
                    val address = GoogleAddress()
                    address.placeId = it.place_id
                    address.description = it.description
                    searchResults.add(address)
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<Any>() {
                override fun onError(e: Throwable) {
                    AppLogger.impl.error("get address error " + e.toString())
                    // An error ends the chain and detaches its watcher, so calling searchAddress
                    // again attaches a fresh one and typing keeps searching.
                    searchAddress()
                }

                override fun onNext(t: Any) {
                    // Skips a reply when the field was cleared after the request started.
                    if (!addressEmpty) {
                        searchAdapter.setData(searchResults)
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    }
                }

                override fun onComplete() {}
            })
    }


    private fun loadNearbyPlaces() {

        Observable.create<Any> {
            googleMap?.setOnCameraIdleListener {
                AppLogger.impl.debug("location on camera idle called")

                // Halves the container's measured size, so a 1080 by 900 layout gives the point
                // (540, 450), which the projection then turns into a map coordinate.
                val centerX = findViewById<RelativeLayout>(R.id.rlGoogleMap).measuredWidth / 2
                val centerY = findViewById<RelativeLayout>(R.id.rlGoogleMap).measuredHeight / 2

                val centerPoint = Point(centerX, centerY)
                AppLogger.impl.debug("location center x = ${centerPoint.x} center y = ${centerPoint.y}")
                currentLatLng = googleMap!!.projection.fromScreenLocation(
                    centerPoint
                )

                AppLogger.impl.debug("location on camera idle lat = ${currentLatLng?.latitude} longt = ${currentLatLng?.longitude}")

                // The emitted value is ignored, since the request reads currentLatLng directly.
                it.onNext("")

            }

        }.flatMap {
            // flatMap lets overlapping requests all run, and each reply replaces the nearby list
            // when it arrives. The radius is passed as the string "1000".
            e911Service.getNearbyAddresses(
                currentLatLng?.latitude.toString() + "," + currentLatLng?.longitude,
                "1000"
            )
        }.observeOn(AndroidSchedulers.mainThread()).map {
            // Clearing first means each reply replaces the rows instead of adding to them.
            nearbyResults.clear()
            it.results.forEach {
                val address = GoogleAddress()
                address.placeId = it.place_id
                address.description = it.name

                nearbyResults.add(address)
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    nearbyAdapter.setData(nearbyResults)
                }

                override fun onError(e: Throwable) {
                    AppLogger.impl.error("query nearby place error " + e.toString())
                    // setOnCameraIdleListener replaces the earlier listener, so restarting leaves
                    // only one listener attached.
                    loadNearbyPlaces()
                }

                override fun onComplete() {
                }
            })
    }


    /**
     * Reads the key from the manifest meta-data; if the package lookup fails it prints the trace
     * and returns "".
     */
    private fun readGoogleApiKey(): String {
        try {
            val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            return ai.metaData.getString("com.google.android.geo.API_KEY")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun fetchPlaceDetails(googleAddress: GoogleAddress) {
        // The loading indicator stays up until the detail request succeeds or fails.
        showLoading()

        // Mapping runs on the io scheduler, then delivery moves to the main thread for the UI
        // work.
        e911Service.getPlaceDetail(googleAddress.placeId).observeOn(Schedulers.io())
            .map(PlaceDetailMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<AddressInfo>() {
                override fun onNext(it: AddressInfo) {
                    dismissLoading()
                    val data = Intent()
                    // The caller reads the chosen address from the "GOOGLE_ADDRESS" extra.
                    data.putExtra("GOOGLE_ADDRESS", it)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }

                override fun onError(e: Throwable) {
                    // After the base handling, only the loader is dismissed, so the screen stays
                    // open for another pick.
                    super.onError(e)
                    dismissLoading()
                }
            })

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivSelfLocation -> moveToCurrentLocation()
        }
    }

    private object PlaceDetailMapper : Function<AddressDetail, AddressInfo> {
        override fun apply(t: AddressDetail): AddressInfo {
            AppLogger.impl.debug("place details $t")
            val addressInfo = AddressInfo()

            val addressBuilder = StringBuilder()
            // Components are visited in response order, and a component tagged with several known
            // types is applied once for each.
            t.result.address_components.forEach { component ->
                component.types.forEach {
                    when (it) {
                        "street_number" -> {
                            // Street number and route are each followed by a space, so "123" and
                            // "Main St" give "123 Main St " with a trailing space. The parts
                            // follow response order.
                            addressBuilder.append(component.short_name).append(" ")
                        }
                        "route" -> {
                            addressBuilder.append(component.short_name).append(" ")
                        }
                        "locality" -> {
                            // A later component of the same type overwrites this, and a missing
                            // type leaves the field at AddressInfo's default.
                            addressInfo.city = component.short_name
                        }
                        "administrative_area_level_1" -> {
                            addressInfo.state = component.short_name
                        }
                        "postal_code" -> {
                            addressInfo.zip = component.short_name
                        }
                    }
                }
            }

            addressInfo.line1 = addressBuilder.toString()
            return addressInfo
        }
    }


    override fun onConnectionSuspended(p0: Int) {
        // Only logged; the client is left to resume by itself and no retry is made here.
        AppLogger.impl.debugTagged(TAG, "connection suspend $p0")

    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        // Only logged, so location features stay inactive until a later onStart connects again.
        AppLogger.impl.debugTagged(TAG, "connection failed ${p0.errorMessage} code = ${p0.errorCode}")
    }


}
