/*
 * Turns typed calls for E911 addresses, address devices, place lookup and E911 state or alarms
 * into query maps for E911Api. Each method starts from a fresh baseParams map, adds a timestamp
 * and its own keys, and calls the matching endpoint. Calls whose endpoint answers in a Response
 * wrapper go through applySchedulers, which unwraps them to the payload. The three place lookups
 * only move subscription onto the io scheduler. The user id is read from httpEngine on every call
 * rather than stored.
 */
package com.syvolin.cloud.e911.api

import com.syvolin.base.component.HttpEngine
import com.syvolin.base.http.Response
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.cloud.e911.AddressDeviceList
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.newCloud.bean.AddressDetail
import com.syvolin.cloud.newCloud.bean.E911AuthInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.NearbyAddressList
import com.syvolin.cloud.newCloud.bean.QueryAddressInfo

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class E911Repository(private val e911Api: E911Api,private val httpEngine: HttpEngine) {

    /**
     * Returns a new map per call, so keys added by one request never leak into another. The seq
     * value is always the constant "1".
     */
    private fun baseParams() : HashMap<String,String>{
        val map = HashMap<String, String>()
        map["userid"] = httpEngine.user.userId
        map["seq"] = "1"
        return map
    }

    fun queryAddresses() : Observable<List<AddressInfo>>{
        val params = baseParams()
        // The /users endpoints get the timestamp in whole seconds, so 1234567 ms becomes "1234".
        // The /vas endpoints below send raw milliseconds instead.
        params["timestamp"] = (System.currentTimeMillis()/1000).toString()
        return e911Api.queryAddresses(params)
            .compose(applySchedulers())
    }

    fun getAddressDevices() : Observable<List<AddressDeviceList>>{
        val params = baseParams()
        params["timestamp"] = (System.currentTimeMillis()/1000).toString()
        return e911Api.getAddressDevices(params)
            .compose(applySchedulers())
    }

    /**
     * deleteUids and insertUids go out as given in one request, so devices can be unlinked from
     * and linked to addressId together. The strings are not checked or split here.
     */
    fun updateAddressDevices(addressId:Int, deleteUids:String, insertUids:String ) : Observable<String>{
        val params = baseParams()
        params["addressId"] = addressId.toString()
        params["timestamp"] = (System.currentTimeMillis()/1000).toString()
        params["deleteUids"] = deleteUids
        params["insertUids"] = insertUids
        return e911Api.updateAddressDevices(params)
            .compose(applySchedulers())
    }

    fun addAddress(addressInfo: AddressInfo) : Observable<AddressInfo>{
        val params = baseParams()
        params["timestamp"] = (System.currentTimeMillis()/1000).toString()
        params["line1"] = addressInfo.line1
        params["line2"] = addressInfo.line2
        params["city"] = addressInfo.city
        params["state"] = addressInfo.state
        params["zip"] = addressInfo.zip
        return e911Api.addAddress(params)
            .compose(applySchedulers())
    }

    fun deleteAddress( addressId:Int) : Observable<String>{
        val params = baseParams()
        params["timestamp"] = (System.currentTimeMillis()/1000).toString()
        params["addressId"] = addressId.toString()
        return e911Api.deleteAddress(params)
            .compose(applySchedulers())
    }

    /**
     * Unlike addAddress, this needs addressInfo.addressId to pick the stored address, and it sends
     * all five address fields along with it.
     */
    fun updateAddress(addressInfo: AddressInfo) : Observable<String>{
        val params = baseParams()
        params["timestamp"] = (System.currentTimeMillis()/1000).toString()
        params["addressId"] = addressInfo.addressId.toString()
        params["line1"] = addressInfo.line1
        params["line2"] = addressInfo.line2
        params["city"] = addressInfo.city
        params["state"] = addressInfo.state
        params["zip"] = addressInfo.zip
        return e911Api.updateAddress(params)
            .compose(applySchedulers())
    }

    fun getAutoComplete(input :String,types : String,location : String ) : Observable<QueryAddressInfo>{
        val params = baseParams()
        params["input"] = input
        params["types"] = types
        params["location"] = location
        params["timestamp"] = System.currentTimeMillis().toString()
        // Only subscribeOn is set, so results arrive on an io thread. A subscriber that touches
        // views must switch threads itself.
        return e911Api.getAutoComplete(params)
            .subscribeOn(Schedulers.io())
    }

    fun getPlaceDetail(placeId :String) : Observable<AddressDetail>{
        val params = baseParams()
        params["placeid"] = placeId
        params["timestamp"] = System.currentTimeMillis().toString()

        return e911Api.getPlaceDetail(params)
            .subscribeOn(Schedulers.io())
    }

    fun getE911AuthUrl() : Observable<E911AuthInfo>{
        val params = baseParams()
        params["timestamp"] = System.currentTimeMillis().toString()
        return e911Api.getE911AuthUrl(params)
            .compose(applySchedulers())
    }

    fun getE911State() : Observable<E911Info>{
        val params = baseParams()
        params["timestamp"] = System.currentTimeMillis().toString()
        return e911Api.getE911State(params)
            .compose(applySchedulers())
    }

    fun sendE911Alert(uid :String,  addressId :Int ) : Observable<String>{
        val params = baseParams()
        params["timestamp"] = System.currentTimeMillis().toString()
        params["addressId"] = addressId.toString()
        params["uid"] = uid
        return e911Api.sendE911Alert(params)
            .compose(applySchedulers())
    }

    fun getNearbyAddresses( location : String, radius:String) : Observable<NearbyAddressList>{
        val params = baseParams()
        params["location"] = location
        params["radius"] = radius
        params["timestamp"] = System.currentTimeMillis().toString()
        return e911Api.getNearbyAddresses(params)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Its transformer takes Response<T> to T, which is why every method using it returns the bare
     * payload type. It adds nothing beyond RetrofitUtil.applySchedulers.
     */
    private fun <T> applySchedulers() : ObservableTransformer<Response<T>,T>{
        return RetrofitUtil.applySchedulers()
    }

}
