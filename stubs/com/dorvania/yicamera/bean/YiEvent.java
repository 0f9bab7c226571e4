// TEMP shared: stands in for bean.YiEvent (the player set's, issue 12); just the event the power
// schedule screen reports. The lead drops this at merge.
package com.dorvania.yicamera.bean;

public enum YiEvent {
    TimeSwitchClick
}
