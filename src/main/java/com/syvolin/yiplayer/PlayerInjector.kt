package com.syvolin.yiplayer

import com.syvolin.base.component.AppComponent

/**
 * Process-wide holder. init must run before either lateinit property is read, or the read throws
 * UninitializedPropertyAccessException.
 */
object PlayerInjector {
    lateinit var playerComponent: PlayerComponent
    lateinit var cameraInterface: CameraInterface

    fun init(appComponent: AppComponent, mCameraInterface: CameraInterface) {
        playerComponent = AppInjector.create().createComponent(appComponent)
        cameraInterface = mCameraInterface
    }
}
