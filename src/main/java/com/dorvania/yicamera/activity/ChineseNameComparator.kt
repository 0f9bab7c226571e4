/*
 * Orders LocaleInfo entries by their Chinese names with a Chinese-locale Collator, which it
 * fetches again on every comparison.
 */
package com.dorvania.yicamera.activity

import com.dorvania.yicamera.bean.gson.LocaleInfo
import java.text.Collator
import java.util.Locale

internal object ChineseNameComparator : Comparator<LocaleInfo> {
    override fun compare(lhs: LocaleInfo, rhs: LocaleInfo): Int {
        return Collator.getInstance(Locale.CHINESE).compare(lhs.chinese, rhs.chinese)
    }
}
