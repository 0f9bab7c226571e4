package com.dorvania.yicamera.network.warnmode;

import com.dorvania.yicamera.network.ResultCallback;

/**
 * The result of a warn-mode request (network.WarnModeRequester): onSuccess with the device's
 * WarnMode, onFailure with the server's code.
 */
public abstract class WarnModeCallback<T> extends ResultCallback<T> {
}
