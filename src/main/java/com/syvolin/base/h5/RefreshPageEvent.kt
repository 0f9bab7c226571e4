package com.syvolin.base.h5

/**
 * Asks every open H5Activity whose current URL contains [url] to reload.
 */
class RefreshPageEvent(val url: String)
