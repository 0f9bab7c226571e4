package com.dorvania.yicamera.facetag

/**
 * Room DAO for the facefeature table, implemented by FaceFeatureDao_Impl.
 */
interface FaceFeatureDao {
    fun insertFeatures(vararg features: FaceFeature)

    /**
     * Removes every feature sample of one face.
     */
    fun deleteFeaturesOf(faceid: Long)

    fun getFeatures(uid: String): List<FaceFeature>
}
