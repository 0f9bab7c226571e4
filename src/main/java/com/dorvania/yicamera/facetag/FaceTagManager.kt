package com.dorvania.yicamera.facetag

/**
 * The face tags of the signed-in account, read from the app database (FaceTagDao) when first
 * asked for and kept until refresh.
 */
class FaceTagManager private constructor() {
    private var faceTags: List<FaceTag>? = null

    /**
     * Forgets the tags held, so the next read loads them again (after sign-in, or when the device
     * list changed).
     */
    @Synchronized
    fun refresh() {
        faceTags = null
    }

    companion object {
        private val instance = FaceTagManager()

        @JvmStatic
        fun getInstance(): FaceTagManager = instance
    }
}
