package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.component.HttpEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets accountHolder and tracker on a CloudManageFragment, taking a new get() from each provider
 * on every call. The fields are assigned directly, so they must stay visible to this package.
 */
public final class CloudManageFragmentInjector
  implements MembersInjector<CloudManageFragment>
{
  /**
   * Supplies an HttpEngine, which is stored in accountHolder.
   */
  private final Provider<HttpEngine> accountHolderProvider;
  private final Provider<BuilderProvider> trackerProvider;

  public CloudManageFragmentInjector(Provider<HttpEngine> accountHolderProvider, Provider<BuilderProvider> trackerProvider)
  {
    this.accountHolderProvider = accountHolderProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(CloudManageFragment paramCloudManageFragment)
  {
    injectAccountHolder(paramCloudManageFragment, accountHolderProvider.get());
    injectTracker(paramCloudManageFragment, trackerProvider.get());
  }

  public static void injectAccountHolder(CloudManageFragment paramCloudManageFragment, HttpEngine paramHttpEngine)
  {
    paramCloudManageFragment.accountHolder = paramHttpEngine;
  }

  public static void injectTracker(CloudManageFragment paramCloudManageFragment, BuilderProvider paramBuilderProvider)
  {
    paramCloudManageFragment.tracker = paramBuilderProvider;
  }
}
