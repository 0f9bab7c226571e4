package com.syvolin.base.http.okhttp.exception

/**
 * A failed request. errorCode is the HTTP status or the server's result code, or 0 when the
 * request produced neither; errorMessage is also the exception message.
 */
class OkHttpException(val errorCode: Int, val errorMessage: String?) : Exception(errorMessage)
