package com.syvolin.babycam

import com.google.gson.annotations.Expose

/**
 * The baby diary's cloud storage as bs/v8/diary/getDiaryStorage gives it: storageSize, the bytes
 * the account's diary holds. A failed request gives the default, -1, which
 * BabyServiceActivity.updateStorageStatus reads as unknown and hides.
 */
class BabyStorageStatus {
    @Expose
    var storageSize: Long = -1
}
