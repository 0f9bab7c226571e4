/*
 * Builds the cloud feature's object graph on top of a base AppComponent and fills the fields of
 * cloud activities, fragments and repositories on request. A caller gets an instance through
 * factory().create(base). The constructor stores the base and runs initialize, which wires five
 * providers. Two of them are wrapped in DoubleCheck, so all injections through one component share
 * one CloudImageManager and one api.CloudRepository. Each public inject overload forwards to a
 * private helper that calls the target's injector statics in a fixed order, taking values from
 * those cached providers or straight from base getters, each guarded by a non-null check.
 */
package com.syvolin.cloud.newCloud;

import com.syvolin.base.component.AppComponent;
import com.syvolin.cloud.account.CloudAccount;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivityInjector;
import com.syvolin.cloud.newCloud.fragment.CloudMyFragmentInjector;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragmentMembersInjector;
import com.syvolin.cloud.newCloud.image.AppUpgradeApi;
import com.syvolin.cloud.newCloud.image.AppUpgradeApiMembersInjector;
import com.syvolin.cloud.newCloud.image.CloudImageManager;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.cloud.newCloud.image.CloudRepositoryMembersInjector;
import com.syvolin.cloud.newCloud.pay.PayResultActivity;
import com.syvolin.cloud.newCloud.pay.PayResultActivityInjector;

/**
 * Instances exist only through the private constructor, which is reached from Factory.create, so
 * every component has a checked base and initialized providers.
 */
public final class DaggerCloudComponent implements CloudComponent {
  /**
   * Source of every value not produced through CloudModule. Its getters are called again at each
   * injection rather than stored here, so a base that returns a new object per call hands a
   * different object to each target.
   */
  private final com.syvolin.base.component.AppComponent baseComponent;

  /**
   * Set once in initialize. Because DoubleCheck memoizes, the first get() builds the manager and
   * later calls return that same object. For example, injecting two CloudVideoFragment instances
   * gives both the same video model, while a second component from another create call builds its
   * own.
   */
  private javax.inject.Provider<CloudImageManager> cloudImageManagerProvider;

  /**
   * Also memoized through DoubleCheck. The one api.CloudRepository it yields goes to seven
   * targets: AppUpgradeApi, CloudAccount, the service-manage activity, image.CloudRepository,
   * CloudMyFragment, CloudVideoFragment and PayResultActivity.
   */
  private javax.inject.Provider<com.syvolin.cloud.newCloud.api.CloudRepository> cloudServiceProvider;

  /**
   * This field and the two below are unscoped adapters over base getters, and in this component
   * only the module factories in initialize read them. The inject helpers call baseComponent
   * directly instead.
   */
  private javax.inject.Provider<com.syvolin.base.bean.Account> accountProvider;

  private javax.inject.Provider<com.syvolin.base.bean.DeviceManager> deviceInfoProvider;

  private javax.inject.Provider<com.syvolin.base.component.HttpEngine> httpEngineProvider;

  /**
   * The base is assigned before initialize runs. initialize itself reads only its parameter, but
   * the inject helpers later depend on this field.
   */
  private DaggerCloudComponent(CloudModule cloudModule, com.syvolin.base.component.AppComponent baseComponentParam) {
    this.baseComponent = baseComponentParam;
    initialize(cloudModule, baseComponentParam);

  }

  /**
   * Each call returns a new stateless Factory. Every create on it builds a separate component with
   * its own memoized providers.
   */
  public static CloudComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Called only from the constructor, so all provider fields are set before any inject or
   * getCloudRepository call can read them.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final CloudModule cloudModule, final com.syvolin.base.component.AppComponent baseComponentParam){
    // Order matters here. accountProvider and deviceInfoProvider must exist before the
    // ProvideCloudControllerFactory.create call, and httpEngineProvider before the
    // ProvideDeviceRepositoryFactory.create call. Otherwise those calls would receive still-null
    // fields.
    this.accountProvider = new com.syvolin.cloud.newCloud.DaggerCloudComponent.AccountProvider(baseComponentParam);
    this.deviceInfoProvider = new com.syvolin.cloud.newCloud.DaggerCloudComponent.DeviceInfoProvider(baseComponentParam);
    // The factory result goes through DoubleCheck.provider before it is stored. Whatever that wrapping does
    // applies to every cloudImageManagerProvider.get() below.
    this.cloudImageManagerProvider = dagger.internal.DoubleCheck.provider(ProvideCloudControllerFactory.create(cloudModule, accountProvider, deviceInfoProvider));
    this.httpEngineProvider = new com.syvolin.cloud.newCloud.DaggerCloudComponent.HandlerProvider(baseComponentParam);
    // cloudServiceProvider yields com.syvolin.cloud.newCloud.api.CloudRepository. This is a different
    // type from the imported image.CloudRepository, even though the simple names match.
    this.cloudServiceProvider = dagger.internal.DoubleCheck.provider(ProvideDeviceRepositoryFactory.create(cloudModule, httpEngineProvider));
  }

  @Override
  public void inject(com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity activity) {
    // Fills the device manager, the account and the shared CloudImageManager, in that order.
    injectImageIndexActivity(activity);
  }

  @Override
  public void inject(AppUpgradeApi target) {
    injectAppUpgradeApi(target);
  }

  @Override
  public void inject(com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository cloudRepository) {
    injectDeviceCloudRepository(cloudRepository);
  }

  @Override
  public void inject(PayResultActivity activity) {
    injectPayResultActivity(activity);
  }

  @Override
  public void inject(CloudAccount account) {
    injectCloudAccount(account);
  }

  @Override
  public void inject(com.syvolin.cloud.newCloud.activity.CloudManageFragment fragment) {
    injectManageFragment(fragment);
  }

  @Override
  public void inject(com.syvolin.cloud.newCloud.fragment.CloudMyFragment fragment) {
    injectMyFragment(fragment);
  }

  @Override
  public void inject(com.syvolin.cloud.newCloud.activity.CloudVideoActivity activity) {
    injectVideoActivity(activity);
  }

  @Override
  public void inject(com.syvolin.cloud.newCloud.fragment.CloudVideoFragment fragment) {
    injectVideoFragment(fragment);
  }

  @Override
  public void inject(CloudRepository target) {
    injectImageCloudRepository(target);
  }

  /**
   * Returns the component's single memoized CloudImageManager. Whichever comes first, this call or
   * an injection that needs it, triggers construction through the module factory with the account
   * and device-manager adapters.
   */
  @Override
  public CloudImageManager getCloudRepository() {
    return cloudImageManagerProvider.get();
  }

  @Override
  public void inject(com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity activity) {
    injectVideoDownloadActivity(activity);
  }

  @Override
  public void inject(com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity activity) {
    injectServiceManageActivity(activity);
  }

  /**
   * If a base getter returns null, checkNotNull throws NullPointerException at that step. Members
   * after it are never set, so the activity is left partly injected. The cached manager is
   * requested last, so a null device manager or account prevents it from being built on this path.
   */
  private com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity injectImageIndexActivity(com.syvolin.cloud.newCloud.activity.CloudImageIndexActivity instance) {
    // The base getter's result passes through Preconditions.checkNotNull, along with a message about null returns,
    // before it reaches the injector.
    com.syvolin.cloud.newCloud.activity.CloudImageIndexActivityInjector.injectDeviceRepository(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    com.syvolin.cloud.newCloud.activity.CloudImageIndexActivityInjector.injectAccount(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAccount(), "Cannot return null from a non-@Nullable component method"));
    com.syvolin.cloud.newCloud.activity.CloudImageIndexActivityInjector.injectCloudQuery(instance, cloudImageManagerProvider.get());
    return instance;
  }

  /**
   * Only one member is set here. If this is the first request for the service, get() builds it
   * from the module factory with httpEngineProvider, which reads the base HttpEngine at that
   * moment.
   */
  private AppUpgradeApi injectAppUpgradeApi(AppUpgradeApi instance) {
    AppUpgradeApiMembersInjector.injectRepository(instance, cloudServiceProvider.get());
    return instance;
  }

  private com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository injectDeviceCloudRepository(com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository instance) {
    // Needs nothing from the module, only the base device manager behind the non-null check.
    com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepositoryMembersInjector.injectDeviceManager(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CloudAccount injectCloudAccount(CloudAccount instance) {
    // injectName receives the getBaseUrl value. The service passed next is the same memoized
    // instance the other six service targets receive.
    com.syvolin.cloud.account.CloudMembersInjector.injectName(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getBaseUrl(), "Cannot return null from a non-@Nullable component method"));
    com.syvolin.cloud.account.CloudMembersInjector.injectCloudService(instance, cloudServiceProvider.get());
    com.syvolin.cloud.account.CloudMembersInjector.injectAppParams(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity injectServiceManageActivity(com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity instance) {
    // The memoized api.CloudRepository is the only member set, so no base getter is read on this
    // path unless this call first builds the service.
    com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivityInjector.injectCloudService(instance, cloudServiceProvider.get());
    return instance;
  }

  /**
   * The target is image.CloudRepository. Its injectCloudRepository receives the
   * api.CloudRepository from cloudServiceProvider.
   */
  private CloudRepository injectImageCloudRepository(CloudRepository instance) {
    // The service is set first. The five members after it come from base getters in this order, so
    // a null from getHttpEngine stops injection before app params, base URL, builder provider and
    // account are set.
    CloudRepositoryMembersInjector.injectCloudRepository(instance, cloudServiceProvider.get());
    // injectHttpEngine receives the value of getHttpEngine().
    CloudRepositoryMembersInjector.injectHttpEngine(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    CloudRepositoryMembersInjector.injectAppParams(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    // The base URL and builder provider are read fresh from the base on each injection, as are all
    // other base-sourced values in this helper.
    CloudRepositoryMembersInjector.injectBaseUrl(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getBaseUrl(), "Cannot return null from a non-@Nullable component method"));
    CloudRepositoryMembersInjector.injectBuilderProvider(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    CloudRepositoryMembersInjector.injectAccount(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAccount(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private com.syvolin.cloud.newCloud.activity.CloudManageFragment injectManageFragment(com.syvolin.cloud.newCloud.activity.CloudManageFragment instance) {
    // Both members come from the base: injectHttpEngine gets getHttpEngine and injectTracker gets
    // getBuilderProvider. Neither memoized provider is touched.
    com.syvolin.cloud.newCloud.activity.CloudManageFragmentInjector.injectHttpEngine(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    com.syvolin.cloud.newCloud.activity.CloudManageFragmentInjector.injectTracker(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private com.syvolin.cloud.newCloud.fragment.CloudMyFragment injectMyFragment(com.syvolin.cloud.newCloud.fragment.CloudMyFragment instance) {
    // The presenter slot receives the memoized api.CloudRepository. The four members after it come
    // from base getters: injectUserInfo gets getBuilderProvider, injectDeviceName gets getBaseUrl,
    // then the device manager, then the server info.
    CloudMyFragmentInjector.injectPresenter(instance, cloudServiceProvider.get());
    CloudMyFragmentInjector.injectUserInfo(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentInjector.injectDeviceName(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getBaseUrl(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentInjector.injectDeviceInfo(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    CloudMyFragmentInjector.injectServerInfo(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getServerInfo(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private com.syvolin.cloud.newCloud.activity.CloudVideoActivity injectVideoActivity(com.syvolin.cloud.newCloud.activity.CloudVideoActivity instance) {
    // Base-only injection of two members: the device manager, then the app params.
    CloudVideoActivityInjector.injectDeviceManager(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoActivityInjector.injectAppParams(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity injectVideoDownloadActivity(com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity instance) {
    // Three base-only members in order. The account manager slot receives getAccount, and the
    // statistics slot receives getBuilderProvider.
    com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivityInjector.injectDeviceManager(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivityInjector.injectCloudAccountManager(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAccount(), "Cannot return null from a non-@Nullable component method"));
    com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivityInjector.injectStatisticsManager(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private com.syvolin.cloud.newCloud.fragment.CloudVideoFragment injectVideoFragment(com.syvolin.cloud.newCloud.fragment.CloudVideoFragment instance) {
    // This is the only helper that draws on both memoized providers. The cloud presenter slot gets
    // the api.CloudRepository first, and the video model slot gets the CloudImageManager fifth.
    // Base getters fill the slots between and after them.
    CloudVideoFragmentMembersInjector.injectCloudPresenter(instance, cloudServiceProvider.get());
    CloudVideoFragmentMembersInjector.injectUserInfo(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragmentMembersInjector.injectDeviceInfo(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragmentMembersInjector.injectConfig(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAccount(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragmentMembersInjector.injectVideoModel(instance, cloudImageManagerProvider.get());
    // The player and helper slots receive getAppParams and getHttpEngine respectively. A null from
    // either throws here after the earlier five members have already been set.
    CloudVideoFragmentMembersInjector.injectPlayer(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragmentMembersInjector.injectHelper(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PayResultActivity injectPayResultActivity(PayResultActivity instance) {
    // The service is set before the account, so a null from getAccount leaves the activity holding
    // the repository but no user info.
    PayResultActivityInjector.injectCloudRepository(instance, cloudServiceProvider.get());
    PayResultActivityInjector.injectUserInfo(instance, dagger.internal.Preconditions.checkNotNull(baseComponent.getAccount(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Stateless. Each create allocates a new CloudModule, so two components never share a module
   * instance.
   */
  private static final class Factory implements CloudComponent.Factory {
    @Override
    public CloudComponent create(com.syvolin.base.component.AppComponent baseComponent) {
      // The argument is passed to Preconditions.checkNotNull before the component is built, so that call sees it
      // ahead of any provider or injector.
      dagger.internal.Preconditions.checkNotNull(baseComponent);
      // A fresh module goes to the constructor, and the provider wiring happens there before the
      // component is returned.
      return new DaggerCloudComponent(new CloudModule(), baseComponent);
    }
  }

  /**
   * Adapter that calls getAccount and checks it for null on each get(). It stores nothing, so how
   * often the base is asked depends on the consumer, which in this component is only the
   * controller factory.
   */
  private static class AccountProvider implements javax.inject.Provider<com.syvolin.base.bean.Account> {
    private final com.syvolin.base.component.AppComponent baseComponent;

    AccountProvider(com.syvolin.base.component.AppComponent baseComponent) {
      this.baseComponent = baseComponent;
    }

    @Override
    public com.syvolin.base.bean.Account get() {
      // A null throws NullPointerException only when get() runs, typically while the memoized
      // CloudImageManager is first built, not when the component is created.
      return dagger.internal.Preconditions.checkNotNull(baseComponent.getAccount(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter shape as AccountProvider, here over getDeviceManager. The controller factory is
   * its only consumer in this component.
   */
  private static class DeviceInfoProvider implements javax.inject.Provider<com.syvolin.base.bean.DeviceManager> {
    private final com.syvolin.base.component.AppComponent baseComponent;

    DeviceInfoProvider(AppComponent baseComponent) {
      this.baseComponent = baseComponent;
    }

    @Override
    public com.syvolin.base.bean.DeviceManager get() {
      // Like the account adapter, this fails on null only at get() time, so a bad device manager
      // surfaces on first use of the CloudImageManager rather than at create.
      return dagger.internal.Preconditions.checkNotNull(baseComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Supplies the HttpEngine that the repository factory receives. It reads getHttpEngine() from the base
   * component on every get().
   */
  private static class HandlerProvider implements javax.inject.Provider<com.syvolin.base.component.HttpEngine> {
    private final com.syvolin.base.component.AppComponent baseComponent;

    HandlerProvider(AppComponent baseComponent) {
      this.baseComponent = baseComponent;
    }

    @Override
    public com.syvolin.base.component.HttpEngine get() {
      // A null here throws only when get() runs, so it surfaces during the first use of the
      // memoized api.CloudRepository rather than when the component is created.
      return dagger.internal.Preconditions.checkNotNull(baseComponent.getHttpEngine(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
