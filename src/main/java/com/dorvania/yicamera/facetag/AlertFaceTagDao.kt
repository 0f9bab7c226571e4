package com.dorvania.yicamera.facetag

/**
 * Room DAO for the alert_facetag table, implemented by AlertFaceTagDao_Impl.
 */
interface AlertFaceTagDao {
    fun insertRelations(vararg relations: AlertFaceTagRelation)

    /**
     * Removes every alert link of one face.
     */
    fun deleteRelationsOf(faceid: Long)

    /**
     * The ids of the alerts the face was seen in, newest link first.
     */
    fun getAlertIds(faceid: Long): List<String>
}
