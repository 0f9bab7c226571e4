/*
 * Describes the device choices offered when pairing: five category headers, per-model string,
 * icon, code and model values, and a selectable menu of categories. buildMenuItems turns these
 * into one flat list in which each category header is followed by its models, after region rules
 * drop some models, and models are taken two at a time so that only the first of each pair is
 * listed and points to the second through pairedDevice. A category and a model are linked only by
 * sharing the same catalog string resource id.
 */
package com.dorvania.yicamera.bean

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorvania.yicamera.R
import com.dorvania.yicamera.config.RegionConfig

class DeviceAllType {
    /**
     * Common view of headers and models so both can sit in one list; a model belongs to a category
     * when this id is equal.
     */
    interface ResourceIdProvider {
        val catalogResId: Int
    }

    enum class CategoryType(private val catalogRes: Int) : ResourceIdProvider {
        DEVICE_OUTDOOR_CAMERA(R.string.pairing_device_catalog_outdoor),
        DEVICE_WIREFREE_CAMERA(R.string.pairing_device_catalog_wirefree),
        DEVICE_INDOOR_CAMERA(R.string.pairing_device_catalog_indoor),
        DEVICE_BASE_STATION(R.string.pairing_device_catalog_basestation),
        DEVICE_SMART_SENSOR(R.string.pairing_device_catalog_sensor);

        override val catalogResId: Int
            get() = catalogRes
    }

    enum class CategoryMenu(
        @StringRes val titleRes: Int,
        val type: CategoryType
    ) {
        DEVICE_OUTDOOR_CAMERA(R.string.pairing_device_catalog_outdoor, CategoryType.DEVICE_OUTDOOR_CAMERA),
        DEVICE_WIREFREE_CAMERA(R.string.pairing_device_catalog_wirefree, CategoryType.DEVICE_WIREFREE_CAMERA),
        DEVICE_INDOOR_CAMERA(R.string.pairing_device_catalog_indoor, CategoryType.DEVICE_INDOOR_CAMERA),
        DEVICE_BASE_STATION(R.string.pairing_device_catalog_basestation, CategoryType.DEVICE_BASE_STATION),
        DEVICE_SMART_SENSOR(R.string.pairing_device_catalog_sensor, CategoryType.DEVICE_SMART_SENSOR);

        /**
         * Enum constants are single shared instances, so this flag is shared by every caller and
         * by every list returned from categoryMenus.
         */
        var selected = false
    }

    enum class DeviceType(
        @StringRes val nameRes: Int,
        @DrawableRes val iconRes: Int,
        val code: String,
        @StringRes private val catalogRes: Int,
        val model: String
    ) : ResourceIdProvider {
        DEVICE_H30(R.string.system_name_H30, R.drawable.choose_camera_type_g8, "h30", R.string.pairing_device_catalog_outdoor, "H30"),
        DEVICE_H31(R.string.system_name_H31, R.drawable.choose_camera_type_h31, "h31", R.string.pairing_device_catalog_outdoor, "H31"),
        DEVICE_H18(R.string.system_name_homeCamera, R.drawable.choose_camera_type_g1, "yunyi.camera.v1", R.string.pairing_device_catalog_indoor, "H18"),
        DEVICE_Y20(R.string.system_name_Y20, R.drawable.choose_camera_type_g6, "yunyi.camera.y20", R.string.pairing_device_catalog_indoor, "Y20"),
        DEVICE_Y28GA(R.string.pairing_device_y28, R.drawable.choose_camera_type_y28ga, "y28ga", R.string.pairing_device_catalog_indoor, "Y28GA"),
        DEVICE_H21(R.string.my_camera_H21, R.drawable.choose_camera_type_g2, "yunyi.camera.htwo1", R.string.pairing_device_catalog_indoor, "H21"),
        DEVICE_Y25(R.string.system_name_Y25, R.drawable.choose_camera_type_y25, "y25", R.string.pairing_device_catalog_indoor, "Y25"),
        DEVICE_Y10(R.string.system_name_Y10, R.drawable.choose_camera_type_g7, "y10", R.string.pairing_device_catalog_indoor, "Y10"),
        DEVICE_H19(R.string.system_name_H19, R.drawable.choose_camera_type_g3, "h19", R.string.pairing_device_catalog_indoor, "H19"),
        DEVICE_H20(R.string.system_name_H20, R.drawable.choose_camera_type_h20, "h20", R.string.pairing_device_catalog_indoor, "H20"),
        DEVICE_Y19(R.string.system_name_Y19, R.drawable.choose_camera_type_g9, "y19", R.string.pairing_device_catalog_indoor, "Y19"),
        DEVICE_Y30(R.string.system_name_Y30, R.drawable.choose_camera_type_y30, "y30", R.string.pairing_device_catalog_indoor, "Y30"),
        DEVICE_Y32(R.string.system_name_Y32, R.drawable.choose_camera_type_y32, "y32", R.string.pairing_device_catalog_indoor, "Y32"),
        DEVICE_W10(R.string.system_name_W10, R.drawable.choose_camera_type_w10, "w10", R.string.pairing_device_catalog_wirefree, "W10"),
        DEVICE_N10(R.string.my_camera_N10, R.drawable.choose_camera_type_n10, "n10", R.string.pairing_device_catalog_basestation, "N10"),
        DEVICE_N20(R.string.system_name_N20, R.drawable.choose_camera_type_n20, "n20", R.string.pairing_device_catalog_sensor, "N20"),
        DEVICE_N30(R.string.system_name_N30, R.drawable.choose_camera_type_n30, "n30", R.string.pairing_device_catalog_sensor, "N30"),
        DEVICE_W102(R.string.system_name_W102, R.drawable.choose_camera_type_w102, "w102", R.string.pairing_device_catalog_wirefree, "W102"),
        DEVICE_W12GA(R.string.system_name_w12ga, R.drawable.choose_camera_type_w12ga, "w12ga", R.string.pairing_device_catalog_wirefree, "W12GA"),
        DEVICE_R30GB(R.string.system_name_R30GB, R.drawable.choose_camera_type_r30gb, "r30gb", R.string.pairing_device_catalog_indoor, "R30GB"),
        DEVICE_H50GA(R.string.pairing_device_h50_51, R.drawable.choose_camera_type_h50ga, "h50ga", R.string.pairing_device_catalog_indoor, "H50GA"),
        DEVICE_H52GA(R.string.pairing_device_h52, R.drawable.choose_camera_type_h52ga, "h52ga", R.string.pairing_device_catalog_indoor, "H52GA"),
        DEVICE_Y501C(R.string.baby_camera_nameCap, R.drawable.y501_final_rabbit_front, "y501c", R.string.pairing_device_catalog_indoor, "Y501C"),
        DEVICE_D201(R.string.system_name_D201, R.drawable.choose_camera_type_d201, "d201", R.string.pairing_device_catalog_indoor, "D201"),
        DEVICE_R40GA(R.string.system_name_R40GA, R.drawable.choose_camera_type_r40ga, "r40ga", R.string.pairing_device_catalog_outdoor, "R40GA"),
        DEVICE_H60GA(R.string.system_name_H60GA, R.drawable.choose_camera_type_h60ga, "h60ga", R.string.pairing_device_catalog_indoor, "H60GA");

        /**
         * Set by buildMenuItems on the first model of each pair; since the constant is shared, the
         * value stays after the call and is seen by every user of that model.
         */
        var pairedDevice: DeviceType? = null

        override val catalogResId: Int
            get() = catalogRes
    }

    companion object {
        /**
         * Each read builds a new list, but its elements are the shared CategoryMenu constants, so
         * changing selected through one list shows in all of them.
         */
        val categoryMenus: ArrayList<CategoryMenu>
            get() = ArrayList(CategoryMenu.values().asList())

        /**
         * Example for the wirefree header: W10, W102 and W12GA match in declaration order, W10
         * gets W102 as its pair and is added, then W12GA is added with no partner, giving header,
         * W10, W12GA.
         */
        fun buildMenuItems(): ArrayList<ResourceIdProvider> {
            val items = arrayListOf<ResourceIdProvider>()

            // 1. 创建一个可变的设备列表
            val availableDeviceTypes = ArrayList(DeviceType.values().asList())

            // 2. 在可变列表上进行移除操作
            if (!RegionConfig.isChina()) {
                // The region checks are independent, so more than one removal can apply; removing
                // a model that is not in the list leaves the list unchanged.
                availableDeviceTypes.remove(DeviceType.DEVICE_Y10)
            }
            if (RegionConfig.isSoutheastAsia()) {
                availableDeviceTypes.remove(DeviceType.DEVICE_H52GA)
            }
            if (RegionConfig.isEurope() || RegionConfig.isUsa()) {
                availableDeviceTypes.remove(DeviceType.DEVICE_H50GA)
            }

            // Header order follows CategoryType declaration order (outdoor, wirefree, indoor, base
            // station, sensor), and each header is added before its models are looked up, even if
            // none match.
            for (catalog in CategoryType.values()) {
                items.add(catalog)
                val filtered = arrayListOf<DeviceType>()

                // 3. 遍历已过滤的可变列表
                for (deviceType in availableDeviceTypes) {
                    // Matching compares resource ids, so a model whose catalog string is not one
                    // of the CategoryType strings appears under no header.
                    if (deviceType.catalogResId == catalog.catalogResId) {
                        filtered.add(deviceType)
                    }
                }

                // 4. 每两个设备一组，前一个记录后一个
                val size = filtered.size
                var index = 0
                while (index < size) {
                    val firstDevice = filtered[index]
                    // With an odd count the last model has no partner, and its pairedDevice is
                    // left as it was.
                    if (index + 1 < size) {
                        firstDevice.pairedDevice = filtered[index + 1]
                    }
                    items.add(firstDevice)
                    // Stepping by two means models at odd positions are never added themselves and
                    // are reachable only through the previous model's pairedDevice; the single
                    // base station model N10 is added alone.
                    index += 2
                }
            }
            return items
        }
    }
}
