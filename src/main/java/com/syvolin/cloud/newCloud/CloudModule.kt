/*
 * Dagger module that builds the singletons for the cloud graph: the image manager from the account
 * and device sources, and the API-package CloudRepository, which wraps a Retrofit-style CloudApi
 * created from the HttpEngine's base client together with the engine itself.
 */
package com.syvolin.cloud.newCloud

import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.component.HttpEngine
import com.syvolin.cloud.newCloud.api.CloudApi
import com.syvolin.cloud.newCloud.api.CloudRepository
import com.syvolin.cloud.newCloud.image.CloudImageManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class CloudModule {


    @Provides
    @Singleton
    fun provideCloudRepository(
        userDataSource: Account,
        deviceDataSource: DeviceManager): CloudImageManager {
        return CloudImageManager(userDataSource, deviceDataSource)
    }


    @Provides
    @Singleton
    fun provideCloudApi(httpEngine: HttpEngine): CloudRepository {
        return CloudRepository(
            httpEngine.baseHttp.create(CloudApi::class.java),
            httpEngine
        )
    }
}
