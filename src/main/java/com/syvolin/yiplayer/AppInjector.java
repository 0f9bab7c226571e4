/*
 * Implements the player dependency component on top of an app-wide AppComponent: create() returns
 * a factory, the factory's createComponent wraps a non-null AppComponent, and each public inject
 * method then fills the fields of one screen, view model, presenter or player object. Every public
 * method forwards to a private helper that asks the wrapped component for the account, device
 * manager, app params, builder provider or HTTP engine and hands each value to that type's members
 * injector. Nothing is cached here: each injection calls the component getters again, so a target
 * gets whatever those getters return at that moment. The wrapped component is the only shared
 * state and is set once in the constructor.
 */
package com.syvolin.yiplayer;

import com.syvolin.base.component.AppComponent;
import com.syvolin.yiplayer.ui.CloudVideoFragment2;
import com.syvolin.yiplayer.ui.CloudVideoFragment2MembersInjector;
import com.syvolin.yiplayer.ui.DoorbellTalkActivity;
import com.syvolin.yiplayer.ui.DoorbellTalkActivityMembersInjector;
import com.syvolin.yiplayer.ui.DoorbellTalkFragment;
import com.syvolin.yiplayer.ui.DoorbellTalkFragmentMembersInjector;
import com.syvolin.yiplayer.ui.MultiCloudPlayerFragment;
import com.syvolin.yiplayer.ui.MultiCloudPlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.MultiPlayerFragment2;
import com.syvolin.yiplayer.ui.MultiPlayerFragment2MembersInjector;
import com.syvolin.yiplayer.ui.MutiPlayerActivity;
import com.syvolin.yiplayer.ui.MutiPlayerActivityMembersInjector;
import com.syvolin.yiplayer.ui.MutiPlayerFragment;
import com.syvolin.yiplayer.ui.MutiPlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.PincodeFragment;
import com.syvolin.yiplayer.ui.PincodeFragmentMembersInjector;
import com.syvolin.yiplayer.ui.PlaybackFragment;
import com.syvolin.yiplayer.ui.PlaybackFragmentMembersInjector;
import com.syvolin.yiplayer.ui.PlayerFragment;
import com.syvolin.yiplayer.ui.PlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.PlayerMessageFragment;
import com.syvolin.yiplayer.ui.PlayerMessageFragmentMembersInjector;
import com.syvolin.yiplayer.ui.ResponseMessageFragment;
import com.syvolin.yiplayer.ui.ResponseMessageFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SdcardFragment;
import com.syvolin.yiplayer.ui.SdcardFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SelectMutiPlayerFragment;
import com.syvolin.yiplayer.ui.SelectMutiPlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SingleCloudPlayerFragment;
import com.syvolin.yiplayer.ui.SingleCloudPlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SinglePlayerFragment;
import com.syvolin.yiplayer.ui.SinglePlayerFragmentMembersInjector;
import com.syvolin.yiplayer.ui.SinglePlayerFragment2;
import com.syvolin.yiplayer.ui.SinglePlayerFragment2MembersInjector;
import com.syvolin.yiplayer.viewmodel.CloudViewModel;
import com.syvolin.yiplayer.viewmodel.CloudViewModel_MembersInjector;
import com.syvolin.yiplayer.viewmodel.PlayerViewModel;
import com.syvolin.yiplayer.viewmodel.PlayerViewModel_MembersInjector;

import dagger.internal.Preconditions;

/**
 * Constructed only through the nested factory because the constructor is private; callers obtain
 * it as a PlayerComponent via create().createComponent(appComponent).
 */
public final class AppInjector implements PlayerComponent {
  /**
   * Source of every injected value; final, so one AppInjector always draws from the same
   * AppComponent for its whole lifetime.
   */
  private final AppComponent component;

  /**
   * Sets a presenter's account and device manager. Each value passes Dagger's checkNotNull, which
   * throws a NullPointerException with the given message when a getter returns null; the account
   * is set first, so a null device manager leaves the presenter with its account already assigned.
   */
  private PlayerPresenter injectPlayerPresenter(PlayerPresenter instance) {
    PlayerPresenter_MembersInjector.injectConfig(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    PlayerPresenter_MembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Fills four fields and is the only helper here that reads getAppParams, passing it through
   * injectPlayerSession. Values are set one at a time, so a null from getAppParams throws after
   * channel and device info are already on the fragment and before the builder provider is set.
   */
  private MultiCloudPlayerFragment injectMultiCloudPlayerFragment2(MultiCloudPlayerFragment instance) {
    MultiCloudPlayerFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    MultiCloudPlayerFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    MultiCloudPlayerFragmentMembersInjector.injectPlayerSession(instance, Preconditions.checkNotNull(component.getAppParams(), "Cannot return null from a non-@Nullable component method"));
    MultiCloudPlayerFragmentMembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Account goes in through injectChannelInfo, device manager through injectDeviceInfo and builder
   * provider through injectSettings, the same trio the other player screens use.
   */
  private MultiPlayerFragment2 injectMultiPlayerFragment22(MultiPlayerFragment2 instance) {
    MultiPlayerFragment2MembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    MultiPlayerFragment2MembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    MultiPlayerFragment2MembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Gives the activity the same three values as MutiPlayerFragment through the activity's own
   * members injector; the activity and its fragment see the same objects only when the component
   * getters return the same instances on each call.
   */
  private MutiPlayerActivity injectMutiPlayerActivity2(MutiPlayerActivity instance) {
    MutiPlayerActivityMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    MutiPlayerActivityMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    MutiPlayerActivityMembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private MutiPlayerFragment injectMutiPlayerFragment2(MutiPlayerFragment instance) {
    MutiPlayerFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    MutiPlayerFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    MutiPlayerFragmentMembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Takes a P2pPlayer and uses PlayerController_MembersInjector's static setters to put the HTTP
   * engine, then the account, into its fields; it is the only helper that reads getHttpEngine.
   */
  private P2pPlayer injectPlayerController(P2pPlayer instance) {
    PlayerController_MembersInjector.injectHelper(instance, Preconditions.checkNotNull(component.getHttpEngine(), "Cannot return null from a non-@Nullable component method"));
    PlayerController_MembersInjector.injectConfig(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * PincodeFragment receives only the device manager, so a null account or builder provider from
   * the component cannot make its injection fail.
   */
  private PincodeFragment injectPincodeFragment2(PincodeFragment instance) {
    PincodeFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Account, device manager and builder provider, in that order, each checked for null just before
   * it is set.
   */
  private PlaybackFragment injectPlaybackFragment2(PlaybackFragment instance) {
    PlaybackFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    PlaybackFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    PlaybackFragmentMembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same three values as PlaybackFragment but the device manager is read and set before the
   * account; the order only decides which field is already filled if a later getter returns null.
   */
  private PlayerFragment injectPlayerFragment2(PlayerFragment instance) {
    PlayerFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    PlayerFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    PlayerFragmentMembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * No builder provider here: only the account and device manager are set.
   */
  private PlayerMessageFragment injectPlayerMessageFragment2(PlayerMessageFragment instance) {
    PlayerMessageFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    PlayerMessageFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Named injectSettings but sets only the device manager on a PlayerViewModel; it overloads the
   * public injectSettings(PlayerPresenter), and Java picks between the two by the argument's
   * static type.
   */
  private PlayerViewModel injectSettings(PlayerViewModel instance) {
    PlayerViewModel_MembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Like PlayerMessageFragment: account first, then device manager, no builder provider.
   */
  private ResponseMessageFragment injectResponseMessageFragment2(ResponseMessageFragment instance) {
    ResponseMessageFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    ResponseMessageFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * SdcardFragment receives only the device manager.
   */
  private SdcardFragment injectSdcardFragment2(SdcardFragment instance) {
    SdcardFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * SelectMutiPlayerFragment gets the account and device manager but, unlike MutiPlayerFragment,
   * no builder provider.
   */
  private SelectMutiPlayerFragment injectSelectMutiPlayerFragment2(SelectMutiPlayerFragment instance) {
    SelectMutiPlayerFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    SelectMutiPlayerFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same as the multi cloud helper minus the app params: account, device manager and builder
   * provider.
   */
  private SingleCloudPlayerFragment injectSingleCloudPlayerFragment2(SingleCloudPlayerFragment instance) {
    SingleCloudPlayerFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    SingleCloudPlayerFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    SingleCloudPlayerFragmentMembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Takes a plain SinglePlayerFragment and sets account, device manager and builder provider; the
   * public injectSinglePlayerFragment is its only caller.
   */
  private SinglePlayerFragment injectSinglePlayerFragment3(SinglePlayerFragment instance) {
    SinglePlayerFragmentMembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerFragmentMembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * SinglePlayerFragment2 gets no account, only the device manager and then the builder provider.
   */
  private SinglePlayerFragment2 injectSinglePlayerFragment22(SinglePlayerFragment2 instance) {
    SinglePlayerFragment2MembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    SinglePlayerFragment2MembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Returns a new factory on each call; the factory holds no state, so the AppComponent later
   * passed to createComponent decides everything the resulting injector supplies.
   */
  public static PlayerComponent.Factory create() {
    return new ComponentFactory();
  }

  /**
   * Sets builder provider, then device manager, then account, the reverse of the order
   * PlaybackFragment uses.
   */
  private CloudVideoFragment2 injectCloudVideoFragment22(CloudVideoFragment2 instance) {
    CloudVideoFragment2MembersInjector.injectSettings(instance, Preconditions.checkNotNull(component.getBuilderProvider(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragment2MembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    CloudVideoFragment2MembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Fills a CloudViewModel with the account and then the device manager; the public
   * injectCloudViewModel is its only caller.
   */
  private CloudViewModel injectCloudSettings2(CloudViewModel instance) {
    CloudViewModel_MembersInjector.injectChannelInfo(instance, Preconditions.checkNotNull(component.getAccount(), "Cannot return null from a non-@Nullable component method"));
    CloudViewModel_MembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Both doorbell talk targets, this activity and the fragment below, need only the device
   * manager.
   */
  private DoorbellTalkActivity injectDoorbellTalkActivity2(DoorbellTalkActivity instance) {
    DoorbellTalkActivityMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private DoorbellTalkFragment injectDoorbellTalkFragment2(DoorbellTalkFragment instance) {
    DoorbellTalkFragmentMembersInjector.injectDeviceInfo(instance, Preconditions.checkNotNull(component.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Each public override below is the PlayerComponent entry for one type and only delegates to the
   * matching private helper, dropping the returned instance because the target is changed in
   * place.
   */
  @Override
  public void injectDoorbellTalkActivity(DoorbellTalkActivity activity) {
    injectDoorbellTalkActivity2(activity);
  }

  @Override
  public void injectSinglePlayerFragment2(SinglePlayerFragment2 fragment) {
    injectSinglePlayerFragment22(fragment);
  }

  @Override
  public void injectSinglePlayerFragment(SinglePlayerFragment fragment) {
    injectSinglePlayerFragment3(fragment);
  }

  @Override
  public void injectMutiPlayerActivity(MutiPlayerActivity activity) {
    injectMutiPlayerActivity2(activity);
  }

  @Override
  public void injectSingleCloudPlayerFragment(SingleCloudPlayerFragment fragment) {
    injectSingleCloudPlayerFragment2(fragment);
  }

  @Override
  public void injectCloudVideoFragment2(CloudVideoFragment2 fragment) {
    injectCloudVideoFragment22(fragment);
  }

  @Override
  public void injectMutiPlayerFragment(MutiPlayerFragment fragment) {
    injectMutiPlayerFragment2(fragment);
  }

  @Override
  public void injectMultiPlayerFragment2(MultiPlayerFragment2 fragment) {
    injectMultiPlayerFragment22(fragment);
  }

  @Override
  public void injectMultiCloudPlayerFragment(MultiCloudPlayerFragment fragment) {
    injectMultiCloudPlayerFragment2(fragment);
  }

  @Override
  public void injectPincodeFragment(PincodeFragment fragment) {
    injectPincodeFragment2(fragment);
  }

  @Override
  public void injectCloudViewModel(CloudViewModel cloudViewModel) {
    injectCloudSettings2(cloudViewModel);
  }

  @Override
  public void injectSelectMutiPlayerFragment(SelectMutiPlayerFragment fragment) {
    injectSelectMutiPlayerFragment2(fragment);
  }

  @Override
  public void injectPlayerMessageFragment(PlayerMessageFragment fragment) {
    injectPlayerMessageFragment2(fragment);
  }

  @Override
  public void injectSettings(PlayerPresenter presenter) {
    // Routes a presenter to injectPlayerPresenter, not to the private injectSettings overload,
    // which takes a PlayerViewModel.
    injectPlayerPresenter(presenter);
  }

  @Override
  public void injectSdcardFragment(SdcardFragment fragment) {
    injectSdcardFragment2(fragment);
  }

  @Override
  public void injectPlaybackFragment(PlaybackFragment fragment) {
    injectPlaybackFragment2(fragment);
  }

  @Override
  public void injectPlaybackManager(P2pPlayer playbackManager) {
    // The playback manager argument is a P2pPlayer and receives the HTTP engine and the account.
    injectPlayerController(playbackManager);
  }

  @Override
  public void injectDoorbellTalkFragment(DoorbellTalkFragment fragment) {
    injectDoorbellTalkFragment2(fragment);
  }

  @Override
  public void injectPlayerViewModel(PlayerViewModel playerViewModel) {
    // Overload resolution picks the private PlayerViewModel variant here, not the public presenter
    // one, because the argument's static type is PlayerViewModel.
    injectSettings(playerViewModel);
  }

  @Override
  public void injectResponseMessageFragment(ResponseMessageFragment fragment) {
    injectResponseMessageFragment2(fragment);
  }

  @Override
  public void injectPlayerFragment(PlayerFragment fragment) {
    injectPlayerFragment2(fragment);
  }

  /**
   * Reached only from ComponentFactory, which has already rejected a null component.
   */
  private AppInjector(AppComponent component) {
    this.component = component;
  }

  /**
   * Stateless; each createComponent call builds a separate AppInjector around the component it is
   * given.
   */
  private static final class ComponentFactory implements PlayerComponent.Factory {
    @Override
    public PlayerComponent createComponent(AppComponent component) {
      // Fails at creation with a NullPointerException instead of at the first injection, when a
      // getter would otherwise be called on null.
      Preconditions.checkNotNull(component);
      return new AppInjector(component);
    }
  }
}
