/*
 * Builds an E911Repository from an E911Api created by the engine's base HTTP client, passing the
 * engine along as well.
 */
package com.syvolin.cloud.e911

import com.syvolin.base.component.HttpEngine
import com.syvolin.cloud.e911.api.E911Api
import com.syvolin.cloud.e911.api.E911Repository

class E911ServiceFactory {

    fun createE911Service(httpEngine: HttpEngine): E911Repository =
        E911Repository(httpEngine.baseHttp.create(E911Api::class.java), httpEngine)
}
