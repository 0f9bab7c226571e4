/*
 * Orders LocaleInfo entries by String comparison of their English names, which is case-sensitive.
 */
package com.dorvania.yicamera.activity

import com.dorvania.yicamera.bean.gson.LocaleInfo

internal object EnglishNameComparator : Comparator<LocaleInfo> {
    override fun compare(lhs: LocaleInfo, rhs: LocaleInfo): Int {
        return lhs.english.compareTo(rhs.english)
    }
}
