package com.dorvania.yicamera.view

/** The app's round picture view: the base module's one. */
typealias CircularImageView = com.syvolin.base.view.CircularImageView
