package com.syvolin.base.http

/**
 * The envelope the app's servers wrap every reply in: a result code (20000 for success, see
 * RetrofitUtil.SUCCESS_CODE), a message explaining it, and the reply's data. Gson fills the
 * fields, so data is null when the reply has none.
 */
class Response<T>(val code: Int, val message: String?, val data: T)
