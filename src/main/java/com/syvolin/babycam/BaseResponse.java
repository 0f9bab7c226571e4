package com.syvolin.babycam;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope the baby service wraps each reply in: a result code (20000 for success), a message
 * explaining it and the reply's data. A response made with the no-argument constructor (the
 * managers' stand-in for a failed request) has code 0, so it is not a success and its data is
 * null.
 */
public class BaseResponse<T> {
    public static final int SUCCESS = 20000;

    public int code;

    @SerializedName(value = "message", alternate = {"msg"})
    public String msg;

    public T data;

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
