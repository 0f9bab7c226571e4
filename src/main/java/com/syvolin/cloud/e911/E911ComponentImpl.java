/*
 * Injects dependencies into the E911 screens, the dialog and E911Manager. A caller gets a
 * component through builder().create(appComponent), then passes each target to the matching visit
 * method. That method forwards to a populate method, which writes fields through the static
 * setters of that target's members injector. Shared app objects are fetched from the AppComponent
 * on every call. The E911Repository comes from a provider wrapped with DoubleCheck, so all targets
 * injected by one component share one repository, and its HttpEngine is read only when the
 * repository is first requested.
 */
package com.syvolin.cloud.e911;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppComponent;
import com.syvolin.base.component.AppParams;
import com.syvolin.base.component.HttpEngine;
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity;
import com.syvolin.cloud.e911.activity.EmergencyResponseActivityMembersInjector;
import com.syvolin.cloud.e911.activity.EnterAddressActivity;
import com.syvolin.cloud.e911.activity.EnterAddressActivityMembersInjector;
import com.syvolin.cloud.e911.activity.MoreInformationActivity;
import com.syvolin.cloud.e911.activity.MoreInformationActivityMembersInjector;
import com.syvolin.cloud.e911.activity.SelectDeviceActivity;
import com.syvolin.cloud.e911.activity.SelectDeviceActivityMembersInjector;
import com.syvolin.cloud.e911.activity.SelectLocationActivity;
import com.syvolin.cloud.e911.activity.SelectLocationActivityMembersInjector;
import com.syvolin.cloud.e911.api.E911Repository;
import com.syvolin.cloud.e911.fragment.E911DialogFragment;
import com.syvolin.cloud.e911.fragment.E911DialogFragmentMembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Implements E911Visitor so each target type has its own visit method; the only state is the two
 * providers and the AppComponent this component was created with.
 */
public final class E911ComponentImpl implements E911Visitor {
    /**
     * Created lazily once per component: DoubleCheck calls PresenterFactory.get on the first get
     * and returns the same repository afterwards. Example: visiting SelectLocationActivity and
     * then EnterAddressActivity hands both the same instance, with getHttpEngine called once.
     */
    private Provider<E911Repository> e911ServiceProvider;

    /**
     * Not cached itself, since each get calls getHttpEngine again, but behind the DoubleCheck
     * above it is reached only when the repository is first built.
     */
    private Provider<HttpEngine> httpEngineProvider;

    private final AppComponent baseComponent;

    /**
     * Private so components are made only through builder(); the module is not stored, only the
     * repository provider that captures it.
     */
    private E911ComponentImpl(E911ServiceFactory module, AppComponent baseComponent) {
        this.baseComponent = baseComponent;
        initialize(module, baseComponent);
    }

    /**
     * Returns a new factory on each call; the factory holds no state.
     */
    public static E911Visitor.Factory builder() {
        return new ComponentBuilder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final E911ServiceFactory module, final AppComponent baseComponent) {
        // httpEngineProvider must exist before the repository factory, which captures it.
        this.httpEngineProvider = new SdkInfoProvider(baseComponent);
        this.e911ServiceProvider = DoubleCheck.provider(PresenterFactory.create(module, httpEngineProvider));
    }

    /**
     * Each AppComponent value is fetched fresh and passed to Preconditions.checkNotNull with a message before it is
     * injected. The model comes from e911ServiceProvider.
     */
    private E911Manager populateE911Manager(E911Manager instance) {
        // The repository is injected first. A null from any later AppComponent getter makes
        // checkNotNull throw a NullPointerException, and the fields set so far stay in place.
        PresenterMembersInjector.injectModel(instance, e911ServiceProvider.get());
        DeviceManager deviceDataSource = baseComponent.getDeviceManager();
        Preconditions.checkNotNull(deviceDataSource, "Cannot return null from a non-@Nullable component method");
        PresenterMembersInjector.injectDeviceBean(instance, deviceDataSource);
        BuilderProvider yiStatistic = baseComponent.getBuilderProvider();
        Preconditions.checkNotNull(yiStatistic, "Cannot return null from a non-@Nullable component method");
        // injectUserInfo stores the BuilderProvider in the manager's yiStatistic field, and the
        // next two setters store AppParams as appParams and the Account as user, so the setter
        // names do not match the fields they fill.
        PresenterMembersInjector.injectUserInfo(instance, yiStatistic);
        AppParams appParams = baseComponent.getAppParams();
        Preconditions.checkNotNull(appParams, "Cannot return null from a non-@Nullable component method");
        PresenterMembersInjector.injectBaseInfo(instance, appParams);
        Account user = baseComponent.getAccount();
        Preconditions.checkNotNull(user, "Cannot return null from a non-@Nullable component method");
        PresenterMembersInjector.injectSettings(instance, user);
        String platform = baseComponent.getBaseUrl();
        Preconditions.checkNotNull(platform, "Cannot return null from a non-@Nullable component method");
        // The base URL ends up in the manager's platform field through injectTag.
        PresenterMembersInjector.injectTag(instance, platform);
        return instance;
    }

    /**
     * Injects the device manager, the repository as e911Service, and the app params as settings.
     */
    private EmergencyResponseActivity populateEmergencyResponseActivity(EmergencyResponseActivity instance) {
        // A null device manager throws before e911ServiceProvider is touched, so this call does
        // not create the repository.
        DeviceManager deviceDataSource = baseComponent.getDeviceManager();
        Preconditions.checkNotNull(deviceDataSource, "Cannot return null from a non-@Nullable component method");
        EmergencyResponseActivityMembersInjector.injectDeviceManager(instance, deviceDataSource);
        EmergencyResponseActivityMembersInjector.injectE911Service(instance, e911ServiceProvider.get());
        AppParams appParams = baseComponent.getAppParams();
        Preconditions.checkNotNull(appParams, "Cannot return null from a non-@Nullable component method");
        EmergencyResponseActivityMembersInjector.injectSettings(instance, appParams);
        return instance;
    }

    /**
     * Config and device manager come from baseComponent. e911Service is the repository from
     * e911ServiceProvider.
     */
    private EnterAddressActivity populateEnterAddressActivity(EnterAddressActivity instance) {
        BuilderProvider config = baseComponent.getBuilderProvider();
        Preconditions.checkNotNull(config, "Cannot return null from a non-@Nullable component method");
        EnterAddressActivityMembersInjector.injectConfig(instance, config);
        // If creating the repository fails, the config is already set and the device manager is
        // not.
        EnterAddressActivityMembersInjector.injectE911Service(instance, e911ServiceProvider.get());
        DeviceManager deviceManager = baseComponent.getDeviceManager();
        Preconditions.checkNotNull(deviceManager, "Cannot return null from a non-@Nullable component method");
        EnterAddressActivityMembersInjector.injectDeviceManager(instance, deviceManager);
        return instance;
    }

    /**
     * Takes only app params and config from the AppComponent. This screen never requests the
     * repository, so injecting it alone neither creates the repository nor reads the HttpEngine.
     */
    private MoreInformationActivity populateMoreInformationActivity(MoreInformationActivity instance) {
        AppParams appParams = baseComponent.getAppParams();
        Preconditions.checkNotNull(appParams, "Cannot return null from a non-@Nullable component method");
        MoreInformationActivityMembersInjector.injectSettings(instance, appParams);
        BuilderProvider config = baseComponent.getBuilderProvider();
        Preconditions.checkNotNull(config, "Cannot return null from a non-@Nullable component method");
        MoreInformationActivityMembersInjector.injectConfig(instance, config);
        return instance;
    }

    /**
     * Same fields and order as populateEnterAddressActivity: config, then the shared repository,
     * then the device manager.
     */
    private SelectDeviceActivity populateSelectDeviceActivity(SelectDeviceActivity instance) {
        BuilderProvider config = baseComponent.getBuilderProvider();
        Preconditions.checkNotNull(config, "Cannot return null from a non-@Nullable component method");
        SelectDeviceActivityMembersInjector.injectConfig(instance, config);
        SelectDeviceActivityMembersInjector.injectE911Service(instance, e911ServiceProvider.get());
        DeviceManager deviceManager = baseComponent.getDeviceManager();
        Preconditions.checkNotNull(deviceManager, "Cannot return null from a non-@Nullable component method");
        SelectDeviceActivityMembersInjector.injectDeviceManager(instance, deviceManager);
        return instance;
    }

    private SelectLocationActivity populateSelectLocationActivity(SelectLocationActivity instance) {
        // Requests the repository before anything else, so this call can trigger the repository's
        // first creation and the HttpEngine lookup.
        SelectLocationActivityMembersInjector.injectE911Service(instance, e911ServiceProvider.get());
        BuilderProvider config = baseComponent.getBuilderProvider();
        Preconditions.checkNotNull(config, "Cannot return null from a non-@Nullable component method");
        SelectLocationActivityMembersInjector.injectConfig(instance, config);
        return instance;
    }

    /**
     * Each visit method drops the populate method's return value; the target is changed in place.
     */
    @Override
    public void visitSelectLocation(SelectLocationActivity activity) {
        populateSelectLocationActivity(activity);
    }

    @Override
    public void visitSelectDevice(SelectDeviceActivity activity) {
        populateSelectDeviceActivity(activity);
    }

    @Override
    public void visitMoreInformation(MoreInformationActivity activity) {
        populateMoreInformationActivity(activity);
    }

    @Override
    public void visitEnterAddress(EnterAddressActivity activity) {
        populateEnterAddressActivity(activity);
    }

    /**
     * Named visitCloudEvent, but it populates an E911Manager with six values.
     */
    @Override
    public void visitCloudEvent(E911Manager manager) {
        populateE911Manager(manager);
    }

    @Override
    public void visitEmergencyResponse(EmergencyResponseActivity activity) {
        populateEmergencyResponseActivity(activity);
    }

    @Override
    public void visitE911Dialog(E911DialogFragment fragment) {
        populateE911DialogFragment(fragment);
    }

    /**
     * The dialog fragment receives only the repository, as e911Service.
     */
    private E911DialogFragment populateE911DialogFragment(E911DialogFragment instance) {
        E911DialogFragmentMembersInjector.injectE911Service(instance, e911ServiceProvider.get());

        return instance;
    }

    /**
     * Calls getHttpEngine on every get and passes the result to Preconditions.checkNotNull with a message before
     * returning it. Nothing is cached in this class.
     */
    private static class SdkInfoProvider implements Provider<HttpEngine> {
        /**
         * The AppComponent is held so each get fetches the engine at that moment rather than at
         * construction.
         */
        private final AppComponent component;

        SdkInfoProvider(final AppComponent component) {
            this.component = component;
        }

        @Override
        public HttpEngine get() {
            HttpEngine httpEngine = component.getHttpEngine();
            Preconditions.checkNotNull(httpEngine, "Cannot return null from a non-@Nullable component method");
            return httpEngine;
        }
    }

    /**
     * Each built component gets its own new E911ServiceFactory. appComponent is handed to
     * Preconditions.checkNotNull before construction.
     */
    private static final class ComponentBuilder implements E911Visitor.Factory {
        @Override
        public E911Visitor create(AppComponent appComponent) {
            // A null AppComponent throws here, before any provider is set up.
            Preconditions.checkNotNull(appComponent);
            return new E911ComponentImpl(new E911ServiceFactory(), appComponent);
        }
    }
}
