/*
 * Contract for a device's service order: binding, service state, code and end time.
 */
package com.syvolin.base.bean

interface ServiceOrder {
    fun hasBind(): Boolean
    fun isInService():Boolean
    fun businessOrderCode(): String
    fun endTime():Long
}
