package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.component.HttpEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets httpEngine and tracker on a CloudManageFragment, taking a new get() from each provider
 * on every call. The fields are assigned directly, so they must stay visible to this package.
 */
public final class CloudManageFragmentInjector
  implements MembersInjector<CloudManageFragment>
{
  private final Provider<HttpEngine> httpEngineProvider;
  private final Provider<BuilderProvider> trackerProvider;

  public CloudManageFragmentInjector(Provider<HttpEngine> httpEngineProvider, Provider<BuilderProvider> trackerProvider)
  {
    this.httpEngineProvider = httpEngineProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(CloudManageFragment instance)
  {
    injectHttpEngine(instance, httpEngineProvider.get());
    injectTracker(instance, trackerProvider.get());
  }

  public static void injectHttpEngine(CloudManageFragment instance, HttpEngine httpEngine)
  {
    instance.httpEngine = httpEngine;
  }

  public static void injectTracker(CloudManageFragment instance, BuilderProvider tracker)
  {
    instance.tracker = tracker;
  }
}
