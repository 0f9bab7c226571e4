package com.dorvania.yicamera.facetag

/**
 * Room DAO for the facetag table, implemented by FaceTagDao_Impl.
 */
interface FaceTagDao {
    /**
     * A tag whose faceid is already stored replaces that row.
     */
    fun insertFaceTags(vararg faceTags: FaceTag)

    fun deleteFaceTags(vararg faceTags: FaceTag)

    fun getFaceTags(uid: String): List<FaceTag>
}
