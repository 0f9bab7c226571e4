/*
 * Gson serializer that writes a list as a JSON array, serializing each element through the
 * context.
 */
package com.syvolin.base.log

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

    class ListSerializer: JsonSerializer<List<*>> {

        override fun serialize(list: List<*>?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            // A null or empty list yields null rather than an empty array.
            if (list==null||list.isEmpty()) return null
            val array = JsonArray()

            list.forEach {
                val json = context.serialize(it)
                array.add(json)
            }
            return array
        }
    }
