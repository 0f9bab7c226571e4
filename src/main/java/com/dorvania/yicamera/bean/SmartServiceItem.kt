package com.dorvania.yicamera.bean

/**
 * One row of the smart services list: which service (serviceType), its title and icon resources
 * and its description.
 */
class SmartServiceItem(val serviceType: Int, val titleRes: Int, val iconRes: Int, val desc: String)
