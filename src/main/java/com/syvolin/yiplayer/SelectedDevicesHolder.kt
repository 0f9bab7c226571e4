/*
 * Holds a reference to the map it is given, so changes through either reference are seen by both.
 */
package com.syvolin.yiplayer

import java.util.HashMap

class SelectedDevicesHolder(val selectedMap: HashMap<Int, DeviceInfoWrapper>)
