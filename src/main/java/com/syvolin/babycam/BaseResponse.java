package com.syvolin.babycam;

/**
 * The envelope of the baby service's replies (bs/v8/*): code, msg and data. code "20000" is
 * success; a BaseResponse built here (e.g. for a failed request) has no code and is no success.
 */
public class BaseResponse<T> {
    public static final String SUCCESS = "20000";

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
