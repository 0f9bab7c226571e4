package com.syvolin.babycam;

import com.google.gson.annotations.SerializedName;

/**
 * TEMP (part-baby-controller owns this class): the envelope of the bs/v8 replies, {code, message,
 * data}; code 20000 is success. A default one (no reply) is not a success.
 */
public class BaseResponse<T> {
    public int code;

    @SerializedName(value = "msg", alternate = {"message"})
    public String msg;

    public T data;

    public boolean isSuccess() {
        return code == 20000;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }
}
