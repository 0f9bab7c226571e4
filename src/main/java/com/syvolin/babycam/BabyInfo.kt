/*
 * Holds one baby's profile, serialized to and from the server through Gson's exposed fields,
 * together with a local avatar cache that is not sent to the server. The avatar path is derived
 * from babyId under CACHE_DIR. The load methods pick between that cached file and the remote URL,
 * and a successful remote load is written back to the cache. toBean turns the profile into a
 * request bean carrying an HMAC over its sorted fields. Local-only state (avatarPath, the switches
 * and the record times) has no @Expose, so it is left out wherever Gson is set to use only exposed
 * fields.
 */
package com.syvolin.babycam

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvolin.babycam.util.CircularTransform
import com.syvolin.base.http.HttpSignUtil
import com.syvolin.base.prefs.FileUtils
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import java.util.TreeMap
import java.util.concurrent.ExecutionException

class BabyInfo :Serializable {


    @Expose
    @SerializedName("headImg")
    var avatarUrl : String = ""

    /**
     * Local cache file for the avatar, empty until generateAvatarPath runs.
     */
    var avatarPath :String = ""

    @Expose
    @SerializedName("name")
    var nickName : String = ""

    @Expose
    var gender : Int = 0

    @Expose
    @SerializedName("birth")
    var birthDay : Long =System.currentTimeMillis();

    @Expose
    @SerializedName("id")
    var babyId : Long = BABYID_NOTSET

    @Expose
    @SerializedName("userId")
    var userId : String  = ""

    var diarySwitch : Int = 0

    var sleepVideoSwitch : Int = 0


    var recordStartTime : String = ""

    var recordEndTime : String = ""

    /**
     * The path depends on babyId, so calling this before the id is set puts the file under a "-1"
     * directory, for example baby/-1/avatar.jpg instead of baby/42/avatar.jpg.
     */
    fun generateAvatarPath(context: Context){
        this.avatarPath = FileUtils.createFilePath(context, CACHE_DIR + File.separator + babyId.toString(),"avatar.jpg")
    }


    @Throws(InterruptedException::class, ExecutionException::class)
    fun getAvatarDrawable(context: Context, height : Int, width: Int) : Drawable{

        if(!File(avatarPath).exists() && avatarUrl.length != 0){
                return Glide.with(context).asDrawable().load(avatarUrl).apply(RequestOptions().
                    error(R.drawable.baby_default_avatar).
                    placeholder(R.drawable.baby_default_avatar).
                    centerCrop()
                ).
                        into(width,height).get();
        }else{
            return Glide.with(context).asDrawable().load(avatarPath).apply(RequestOptions().
                error(R.drawable.baby_default_avatar).
                placeholder(R.drawable.baby_default_avatar).
                centerCrop()
            ).
                    into(width,height).get();
        }
    }

    fun loadAvatar(context: Context, view: ImageView){
        loadAvatar(context,view,false)
    }

    /**
     * Loads from the remote URL when the cached file is missing or force is true, and loads the
     * cached file only when it exists and force is false.
     */
    fun loadAvatar(context: Context, view: ImageView, force : Boolean){
        if(TextUtils.isEmpty(avatarPath)){
            generateAvatarPath(context)
        }
        var sdcardAvatar = File(avatarPath)
        var remote = !(sdcardAvatar.exists() && !force)
        Log.i("BabyInfo","load avatar " +nickName+" avatar path "+avatarPath +" remote is "+remote)
        if(remote){
            if(!TextUtils.isEmpty(avatarUrl)){
                Log.i("BabyInfo","load avatar from url "+avatarUrl)

                Glide.with(context).asBitmap().load(Glide.with(context).asBitmap().load(avatarPath) ).load(avatarUrl).apply(RequestOptions()
                        .error(R.drawable.baby_default_avatar)
                        .placeholder(R.drawable.baby_default_avatar)
                        .transform(CircularTransform())

                    ).
                        listener(object : RequestListener<Bitmap>{
                            // Each successful remote load is handed to ImageDownTask with the
                            // cache path, and returning false lets Glide still show the bitmap in
                            // the view.
                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                if(resource != null){
                                    var av = ImageDownTask()
                                    generateAvatarPath(context)
                                    av.execute(avatarPath,resource)
                                }

                                return false
                            }

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {

                              return false
                            }

                        }).
                    into(view)
            }else{
                Glide.with(context).asBitmap().load(R.drawable.baby_default_avatar).apply(RequestOptions()
                    .transform(CircularTransform())
                        ).into(view)
            }

        }else{
            // Memory and disk caching are both skipped so that a file rewritten at the same path
            // is read again rather than served stale.
            Glide.with(context).asBitmap().load(avatarPath).apply(RequestOptions().
                skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                error(R.drawable.baby_default_avatar).
                placeholder(R.drawable.baby_default_avatar).transform(CircularTransform())
            ).
                    listener(object : RequestListener<Bitmap>{
                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            // Deleting an unreadable cache file makes the next loadAvatar call
                            // fall back to the remote URL.
                            var f = File(avatarPath)
                            if(f.exists()){
                                f.delete()
                            }
                            return false
                        }

                    }).
                    into(view)
        }
    }


    /**
     * Signs the sorted fields with token&secret as the key; headImg is signed only when the URL is
     * non-empty or update is true, and both userid and userId are included.
     */
    fun toBean(userToken: String,userTokenSecret: String, update : Boolean) : BabyInfoBean{
        var sParams = TreeMap<String, String>()
        var now = System.currentTimeMillis()
        // Gson may leave the field null despite its declared type
        if(avatarUrl == null){
            avatarUrl = ""
        }
        if(!TextUtils.isEmpty(avatarUrl) || update){
            sParams.put("headImg", avatarUrl)
        }
        sParams.put("name", nickName)
        sParams.put("gender", gender.toString())
        sParams.put("birth", birthDay.toString())
        sParams.put("id", babyId.toString())
        sParams.put("userid", userId)
        sParams.put("userId", userId)
        sParams.put("seq", "1")
        sParams.put("timestamp", now.toString())
        // The same now value goes into the bean and into the signed timestamp, so the two match.
        return BabyInfoBean(babyId,nickName,avatarUrl,gender,userId,birthDay,now,HttpSignUtil.hmac(sParams,userToken+"&"+userTokenSecret))
    }

    override fun toString(): String {
        return "BabyInfo(avatarUrl='$avatarUrl', avatarPath='$avatarPath', nickName='$nickName', gender=$gender, birthDay=$birthDay, babyId=$babyId, userId='$userId', diarySwitch=$diarySwitch, sleepVideoSwitch=$sleepVideoSwitch, recordStartTime='$recordStartTime', recordEndTime='$recordEndTime')"
    }


    /**
     * The copy runs later on an IO thread; if avatarPath has not been generated by then, nothing
     * is copied.
     */
    fun updateAvatarCache(file : String){

        Schedulers.io().scheduleDirect{
            if(avatarPath.length != 0){
                FileUtils.copyFile(file,avatarPath)
            }
        }

    }


    /**
     * Copies only the four editable fields; id, owner, the cache path, the switches and the record
     * times are kept.
     */
    fun updateBasicInfo(info : BabyInfo){
        this.avatarUrl = info.avatarUrl
        this.nickName = info.nickName
        this.gender = info.gender
        this.birthDay = info.birthDay
    }

    companion object {
        @JvmStatic
        var MALE =  0
        @JvmStatic
        var FEMALE = 1

        @JvmStatic
        val BABYID_NOTSET : Long= -1

        @JvmStatic
        var CACHE_DIR = "baby"
    }
}
