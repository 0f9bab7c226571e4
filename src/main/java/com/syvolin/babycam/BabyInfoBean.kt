/*
 * Carries the body of a baby save request, as sent by BabyInfoApi.saveBaby. The constructor turns
 * every argument into a string field, e.g. gender code 1 becomes "1".
 */
package com.syvolin.babycam

import com.google.gson.annotations.Expose

class BabyInfoBean(babyId: Long, name: String, url: String, genderCode: Int, userid: String, birthTime: Long,stamp: Long,hmac: String) {
    @Expose
    public var birth: String = ""

    @Expose
    public var id: String = ""

    @Expose
    public var headImg: String = ""

    @Expose
    public var hmac: String = ""

    @Expose
    public var gender: String = ""

    @Expose
    public var name: String =""

    /**
     * The constructor never sets seq, so it stays "1".
     */
    @Expose
    public var seq: String = "1"

    @Expose
    public var userId: String = ""

    @Expose
    public var userid: String = ""

    @Expose
    public var timestamp: String = ""

    /**
     * The same user id fills both userId and userid, so the body carries it under both key
     * spellings.
     */
    init {
        this.id = babyId.toString()
        this.name = name
        this.headImg = url
        this.gender = genderCode.toString()
        this.userId = userid
        this.userid = userid
        this.hmac = hmac
        this.birth = birthTime.toString()
        this.timestamp = stamp.toString()
    }

    override fun toString(): String {
        return "BabyInfoBean(birth=$birth, id=$id, headImg='$headImg', hmac='$hmac', gender=$gender, name='$name', seq=$seq, userId='$userId', userid='$userid', timestamp=$timestamp)"
    }


}
