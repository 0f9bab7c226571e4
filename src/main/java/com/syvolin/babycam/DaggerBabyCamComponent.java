/*
 * Builds one provider per dependency at construction and uses them to fill the fields of the baby
 * module's managers, presenters, activities and fragments. The account and device manager are
 * asked of the AppComponent on every get and rejected when null. The database is the single
 * instance passed to the factory. Some targets go through their members injectors and others have
 * their fields set here; no provider caches, so each injection gets whatever its source returns at
 * that moment.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.controller.BabyControllerPresenter;
import com.syvolin.babycam.diary.BabyDiaryFragment;
import com.syvolin.babycam.voice.BabyVoiceListFragment;
import com.syvolin.babycam.voice.BabyVoiceListFragment_MembersInjector;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.babycam.voice.BabyVoiceManager_MembersInjector;
import com.syvolin.babycam.voice.VoiceRecordingFragment;
import com.syvolin.babycam.voice.VoiceRecordingFragment_MembersInjector;
import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppComponent;

import javax.inject.Provider;

/**
 * Graph for the baby module. The account and the devices are looked up from the host's
 * AppComponent on each injection; the managers come from BabyCamModule, which hands out the
 * per-user singletons.
 */
public final class DaggerBabyCamComponent implements BabyCamComponent {
    /**
     * The host's component, read on every account or device-manager request.
     */
    private final AppComponent appComponent;

    private final IBabyDataBase database;

    private final BabyCamModule babyCamModule;

    /**
     * The provider fields are filled by initialize, which the constructor calls, so every inject
     * method can use them.
     */
    private Provider<Account> accountProvider;

    private Provider<DeviceManager> deviceManagerProvider;

    private Provider<BabyInfoManager> babyInfoManagerProvider;

    private Provider<BabyVoiceManager> babyVoiceManagerProvider;

    private Provider<IAntsCameraManager> antsCameraManagerProvider;

    private Provider<IBabyDataBase> databaseProvider;

    private DaggerBabyCamComponent(BabyCamModule babyCamModuleParam, AppComponent appComponentParam,
            IBabyDataBase databaseParam) {
        this.appComponent = appComponentParam;
        this.database = databaseParam;
        this.babyCamModule = babyCamModuleParam;
        initialize();
    }

    public static BabyCamComponent.Factory factory() {
        return new Factory();
    }

    private void initialize() {
        // Order matters: the manager providers read accountProvider and deviceManagerProvider.
        this.accountProvider = new Provider<Account>() {
            @Override
            public Account get() {
                // A null account throws NullPointerException here instead of reaching an injected
                // field.
                return checkNotNull(appComponent.getAccount());
            }
        };
        this.deviceManagerProvider = new Provider<DeviceManager>() {
            @Override
            public DeviceManager get() {
                return checkNotNull(appComponent.getDeviceManager());
            }
        };
        this.databaseProvider = new Provider<IBabyDataBase>() {
            @Override
            public IBabyDataBase get() {
                // Always the one database given to the factory.
                return database;
            }
        };
        this.babyInfoManagerProvider = new Provider<BabyInfoManager>() {
            @Override
            public BabyInfoManager get() {
                // Each get asks for the account anew and lets the module choose the manager for
                // it.
                return babyCamModule.provideBabyInfoManager(accountProvider.get());
            }
        };
        this.babyVoiceManagerProvider = new Provider<BabyVoiceManager>() {
            @Override
            public BabyVoiceManager get() {
                return babyCamModule.provideBabyVoiceManager(accountProvider.get());
            }
        };
        this.antsCameraManagerProvider = new Provider<IAntsCameraManager>() {
            @Override
            public IAntsCameraManager get() {
                // The camera manager is built from the device manager, which is likewise fetched
                // fresh on each get.
                return babyCamModule.provideAntsCameraManager(deviceManagerProvider.get());
            }
        };
    }

    /**
     * Returns its argument unchanged; null throws NullPointerException.
     */
    private static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return reference;
    }

    @Override
    public void inject(BabyInfoManager babyInfoManager) {
        // The argument order matches the injector's constructor: devices, account, database.
        BabyInfoManager_MembersInjector.create(deviceManagerProvider, accountProvider, databaseProvider)
                .injectMembers(babyInfoManager);
    }

    @Override
    public void inject(BabyInfoEditPresenter presenter) {
        // A new injector is made per call; it only holds the two providers.
        BabyInfoEditPresenter_MembersInjector.create(babyInfoManagerProvider, accountProvider).injectMembers(presenter);
    }

    @Override
    public void inject(BabyInfoEditActivity activity) {
        BabyInfoEditActivity_MembersInjector.create(babyInfoManagerProvider).injectMembers(activity);
    }

    @Override
    public void inject(BabyServiceActivity activity) {
        BabyServiceActivity_MembersInjector.create(deviceManagerProvider, babyInfoManagerProvider).injectMembers(activity);
    }

    @Override
    public void inject(BabyReportFragment fragment) {
        // Set directly in the order manager, devices, account; a provider that throws stops the
        // later assignments.
        fragment.mBabyInfoManager = babyInfoManagerProvider.get();
        fragment.deviceManager = deviceManagerProvider.get();
        fragment.userManager = accountProvider.get();
    }

    @Override
    public void inject(BabyDiaryFragment fragment) {
        // The same three fields as the report fragment, set in a different order: devices,
        // account, then manager.
        fragment.deviceManager = deviceManagerProvider.get();
        fragment.userManager = accountProvider.get();
        fragment.mBabyInfoManager = babyInfoManagerProvider.get();
    }

    /**
     * The camera manager is injected first: the presenter's constructor reads it right after.
     */
    @Override
    public void inject(BabyControllerPresenter presenter) {
        presenter.antsManager = antsCameraManagerProvider.get();
        presenter.babyManager = babyInfoManagerProvider.get();
        presenter.voiceManager = babyVoiceManagerProvider.get();
        presenter.userManager = accountProvider.get();
        presenter.devicesManager = deviceManagerProvider.get();
    }

    @Override
    public void inject(BabyVoiceManager voiceManager) {
        // The voice manager receives the database and the account.
        BabyVoiceManager_MembersInjector.create(databaseProvider, accountProvider).injectMembers(voiceManager);
    }

    @Override
    public void inject(BabyVoiceListFragment fragment) {
        BabyVoiceListFragment_MembersInjector.create(babyVoiceManagerProvider).injectMembers(fragment);
    }

    @Override
    public void inject(VoiceRecordingFragment fragment) {
        // The recording fragment gets the voice manager and the account.
        VoiceRecordingFragment_MembersInjector.create(babyVoiceManagerProvider, accountProvider)
                .injectMembers(fragment);
    }

    private static final class Factory implements BabyCamComponent.Factory {
        @Override
        public BabyCamComponent create(AppComponent appComponent, IBabyDataBase database) {
            // Both are checked before anything is built, so a null fails at create rather than at
            // the first injection.
            checkNotNull(appComponent);
            checkNotNull(database);
            // Each component gets its own new BabyCamModule.
            return new DaggerBabyCamComponent(new BabyCamModule(), appComponent, database);
        }
    }
}
