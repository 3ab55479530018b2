/*
 * Populates the 35 public injected fields of MainActivity from a Dagger 1 object graph. The linker
 * first calls attach, which resolves each field's type name to a Binding and stores it in the
 * matching field here. getDependencies then hands those same bindings back so the graph can
 * validate them and detect cycles. Finally injectMembers, or get() for a fresh instance, copies
 * each binding's value into the activity and then runs injection for the AndroidApplication
 * superclass. attach must run before get or injectMembers, because every binding field is null
 * until then.
 */
package com.torsara.player;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.torsara.common.aws.IConnectDataProvider;
import com.torsara.common.configuration.Configuration;
import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.sockets.ShellServer;
import com.torsara.common.util.executors.HeartbeatExecutor;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.events.EventConsumer;
import com.torsara.player.hosting.AppInfosLoader;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.html.IWebCore;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.messaging.consumer.CapAlertConsumer;
import com.torsara.player.messaging.consumer.CommandConsumer;
import com.torsara.player.messaging.consumer.InitialSocialConsumer;
import com.torsara.player.recorder.PlayRecorderService;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.ResourceChecker;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.setup.SplashScreen;
import com.torsara.player.social.DbSocialCache;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialService;
import com.torsara.player.social.SocialSyncConsumer;
import com.torsara.player.touch.AndroidTouchManager;
import com.torsara.player.util.AndroidUpdateListener;
import com.torsara.player.util.UncaughtExceptionHandler;
import com.torsara.player.util.executors.MaintenanceExecutor;
import com.torsara.player.util.network.INetworkChecker;
import com.torsara.player.util.network.INetworkProvider;
import com.torsara.player.util.settings.LanguageManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code MainActivity}.
 */
public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  private Binding<HeartbeatExecutor> _heartbeatExecutor;
  private Binding<MaintenanceExecutor> _maintenanceExecutor;
  private Binding<UncaughtExceptionHandler> _uncaughtExceptionHandler;
  private Binding<IScheduleLoader> _scheduleLoader;
  private Binding<AppInfosLoader> _appInfosLoader;
  private Binding<SplashScreen> _splashScreen;
  private Binding<IConnectDataProvider> _connectDataProvider;
  private Binding<IIncomingConnection> _incomingConnection;
  private Binding<CommandConsumer> _commandConsumer;
  private Binding<InitialSocialConsumer> _initialSocialConsumer;
  private Binding<EventConsumer> _eventConsumer;
  private Binding<SocialSyncConsumer> _socialSyncConsumer;
  private Binding<CapAlertConsumer> _alertConsumer;
  private Binding<SocialService> _socialService;
  private Binding<PlayRecorderService> _playRecorderService;
  private Binding<DbSocialCache> _dbSocialCache;
  private Binding<SocialCache> _socialCache;
  private Binding<IDownloadService> _downloadService;
  private Binding<IMetricProvider> _metricProvider;
  private Binding<AndroidUpdateListener> _updateListener;
  private Binding<INetworkChecker> _networkChecker;
  private Binding<INetworkProvider> _networkProvider;
  private Binding<IWifiSetup> _wifiSetup;
  private Binding<LanguageManager> _languageManager;
  private Binding<Settings> _settings;
  private Binding<Configuration> _config;
  private Binding<AndroidTouchManager> _touchManager;
  private Binding<AppLauncher> _appLauncher;
  private Binding<IAppLoader> _appLoader;
  private Binding<GameHost> _gameHost;
  private Binding<ResourceChecker> _resourceChecker;
  private Binding<Bus> _bus;
  private Binding<ShellServer> _shell;
  private Binding<IWebCore> _webCore;
  private Binding<AlertPublisher> _alertPublisher;
  /**
   * Binding for the members of the AndroidApplication superclass. It is requested under a
   * "members/" key, so it performs field injection only, and injectMembers calls it after the
   * activity's own fields are set.
   */
  private Binding<AndroidApplication> supertype;

  /**
   * Passes the provide key, the members-injection key, NOT_SINGLETON and the requesting class.
   * Because of NOT_SINGLETON, each get() call builds a separate MainActivity instead of reusing a
   * cached one.
   */
  public MainActivity$$InjectAdapter() {
    super("com.torsara.player.MainActivity", "members/com.torsara.player.MainActivity", NOT_SINGLETON, MainActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request resolves a key that must equal the fully qualified name of the type the module
    // provides. Renaming or moving one of these types therefore means changing its string here, or
    // linking fails for that key. MainActivity.class is passed as the requester that the linker
    // names in its errors.
    _heartbeatExecutor = (Binding<HeartbeatExecutor>) linker.requestBinding("com.torsara.common.util.executors.HeartbeatExecutor", MainActivity.class, getClass().getClassLoader());
    _maintenanceExecutor = (Binding<MaintenanceExecutor>) linker.requestBinding("com.torsara.player.util.executors.MaintenanceExecutor", MainActivity.class, getClass().getClassLoader());
    _uncaughtExceptionHandler = (Binding<UncaughtExceptionHandler>) linker.requestBinding("com.torsara.player.util.UncaughtExceptionHandler", MainActivity.class, getClass().getClassLoader());
    _scheduleLoader = (Binding<IScheduleLoader>) linker.requestBinding("com.torsara.player.hosting.launcher.IScheduleLoader", MainActivity.class, getClass().getClassLoader());
    _appInfosLoader = (Binding<AppInfosLoader>) linker.requestBinding("com.torsara.player.hosting.AppInfosLoader", MainActivity.class, getClass().getClassLoader());
    _splashScreen = (Binding<SplashScreen>) linker.requestBinding("com.torsara.player.setup.SplashScreen", MainActivity.class, getClass().getClassLoader());
    _connectDataProvider = (Binding<IConnectDataProvider>) linker.requestBinding("com.torsara.common.aws.IConnectDataProvider", MainActivity.class, getClass().getClassLoader());
    _incomingConnection = (Binding<IIncomingConnection>) linker.requestBinding("com.torsara.player.messaging.connection.IIncomingConnection", MainActivity.class, getClass().getClassLoader());
    _commandConsumer = (Binding<CommandConsumer>) linker.requestBinding("com.torsara.player.messaging.consumer.CommandConsumer", MainActivity.class, getClass().getClassLoader());
    _initialSocialConsumer = (Binding<InitialSocialConsumer>) linker.requestBinding("com.torsara.player.messaging.consumer.InitialSocialConsumer", MainActivity.class, getClass().getClassLoader());
    _eventConsumer = (Binding<EventConsumer>) linker.requestBinding("com.torsara.player.events.EventConsumer", MainActivity.class, getClass().getClassLoader());
    _socialSyncConsumer = (Binding<SocialSyncConsumer>) linker.requestBinding("com.torsara.player.social.SocialSyncConsumer", MainActivity.class, getClass().getClassLoader());
    _alertConsumer = (Binding<CapAlertConsumer>) linker.requestBinding("com.torsara.player.messaging.consumer.CapAlertConsumer", MainActivity.class, getClass().getClassLoader());
    _socialService = (Binding<SocialService>) linker.requestBinding("com.torsara.player.social.SocialService", MainActivity.class, getClass().getClassLoader());
    _playRecorderService = (Binding<PlayRecorderService>) linker.requestBinding("com.torsara.player.recorder.PlayRecorderService", MainActivity.class, getClass().getClassLoader());
    _dbSocialCache = (Binding<DbSocialCache>) linker.requestBinding("com.torsara.player.social.DbSocialCache", MainActivity.class, getClass().getClassLoader());
    _socialCache = (Binding<SocialCache>) linker.requestBinding("com.torsara.player.social.SocialCache", MainActivity.class, getClass().getClassLoader());
    _downloadService = (Binding<IDownloadService>) linker.requestBinding("com.torsara.player.service.download.IDownloadService", MainActivity.class, getClass().getClassLoader());
    _metricProvider = (Binding<IMetricProvider>) linker.requestBinding("com.torsara.common.metric.IMetricProvider", MainActivity.class, getClass().getClassLoader());
    _updateListener = (Binding<AndroidUpdateListener>) linker.requestBinding("com.torsara.player.util.AndroidUpdateListener", MainActivity.class, getClass().getClassLoader());
    _networkChecker = (Binding<INetworkChecker>) linker.requestBinding("com.torsara.player.util.network.INetworkChecker", MainActivity.class, getClass().getClassLoader());
    _networkProvider = (Binding<INetworkProvider>) linker.requestBinding("com.torsara.player.util.network.INetworkProvider", MainActivity.class, getClass().getClassLoader());
    _wifiSetup = (Binding<IWifiSetup>) linker.requestBinding("com.torsara.player.setup.IWifiSetup", MainActivity.class, getClass().getClassLoader());
    _languageManager = (Binding<LanguageManager>) linker.requestBinding("com.torsara.player.util.settings.LanguageManager", MainActivity.class, getClass().getClassLoader());
    _settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", MainActivity.class, getClass().getClassLoader());
    _config = (Binding<Configuration>) linker.requestBinding("com.torsara.common.configuration.Configuration", MainActivity.class, getClass().getClassLoader());
    _touchManager = (Binding<AndroidTouchManager>) linker.requestBinding("com.torsara.player.touch.AndroidTouchManager", MainActivity.class, getClass().getClassLoader());
    _appLauncher = (Binding<AppLauncher>) linker.requestBinding("com.torsara.player.hosting.launcher.AppLauncher", MainActivity.class, getClass().getClassLoader());
    _appLoader = (Binding<IAppLoader>) linker.requestBinding("com.torsara.player.hosting.launcher.IAppLoader", MainActivity.class, getClass().getClassLoader());
    _gameHost = (Binding<GameHost>) linker.requestBinding("com.torsara.player.hosting.GameHost", MainActivity.class, getClass().getClassLoader());
    _resourceChecker = (Binding<ResourceChecker>) linker.requestBinding("com.torsara.player.service.download.ResourceChecker", MainActivity.class, getClass().getClassLoader());
    _bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MainActivity.class, getClass().getClassLoader());
    _shell = (Binding<ShellServer>) linker.requestBinding("com.torsara.common.sockets.ShellServer", MainActivity.class, getClass().getClassLoader());
    _webCore = (Binding<IWebCore>) linker.requestBinding("com.torsara.player.html.IWebCore", MainActivity.class, getClass().getClassLoader());
    _alertPublisher = (Binding<AlertPublisher>) linker.requestBinding("com.torsara.player.hosting.alerts.AlertPublisher", MainActivity.class, getClass().getClassLoader());
    // Unlike the requests above, this one uses the "members/" key and passes two extra flags. That
    // lets the linker accept a superclass that may have no injectable members of its own.
    supertype = (Binding<AndroidApplication>) linker.requestBinding("members/com.badlogic.gdx.backends.android.AndroidApplication", MainActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and getBindings is left untouched, because
    // MainActivity is built with its no-arg constructor and has no constructor dependencies. A new
    // @Inject field must be added here as well as in attach and injectMembers, or the graph's
    // validation and cycle checks will not see it.
    injectMembersBindings.add(_heartbeatExecutor);
    injectMembersBindings.add(_maintenanceExecutor);
    injectMembersBindings.add(_uncaughtExceptionHandler);
    injectMembersBindings.add(_scheduleLoader);
    injectMembersBindings.add(_appInfosLoader);
    injectMembersBindings.add(_splashScreen);
    injectMembersBindings.add(_connectDataProvider);
    injectMembersBindings.add(_incomingConnection);
    injectMembersBindings.add(_commandConsumer);
    injectMembersBindings.add(_initialSocialConsumer);
    injectMembersBindings.add(_eventConsumer);
    injectMembersBindings.add(_socialSyncConsumer);
    injectMembersBindings.add(_alertConsumer);
    injectMembersBindings.add(_socialService);
    injectMembersBindings.add(_playRecorderService);
    injectMembersBindings.add(_dbSocialCache);
    injectMembersBindings.add(_socialCache);
    injectMembersBindings.add(_downloadService);
    injectMembersBindings.add(_metricProvider);
    injectMembersBindings.add(_updateListener);
    injectMembersBindings.add(_networkChecker);
    injectMembersBindings.add(_networkProvider);
    injectMembersBindings.add(_wifiSetup);
    injectMembersBindings.add(_languageManager);
    injectMembersBindings.add(_settings);
    injectMembersBindings.add(_config);
    injectMembersBindings.add(_touchManager);
    injectMembersBindings.add(_appLauncher);
    injectMembersBindings.add(_appLoader);
    injectMembersBindings.add(_gameHost);
    injectMembersBindings.add(_resourceChecker);
    injectMembersBindings.add(_bus);
    injectMembersBindings.add(_shell);
    injectMembersBindings.add(_webCore);
    injectMembersBindings.add(_alertPublisher);
    // The superclass binding is listed too, so dependencies needed by AndroidApplication are
    // validated along with the activity's own.
    injectMembersBindings.add(supertype);

  }

  /**
   * Builds an activity with its no-arg constructor and then fills it through the same path as
   * injectMembers. MainActivity itself goes through ObjectGraph.inject(this) from loadObjectGraph,
   * which reaches injectMembers directly rather than this method.
   */
  @Override public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MainActivity object) {
    // Fields are assigned in declaration order, one binding get() per field. If any get() throws,
    // the fields after it keep their previous values and the superclass injection at the end does
    // not run.
    object._heartbeatExecutor = _heartbeatExecutor.get();
    object._maintenanceExecutor = _maintenanceExecutor.get();
    object._uncaughtExceptionHandler = _uncaughtExceptionHandler.get();
    object._scheduleLoader = _scheduleLoader.get();
    object._appInfosLoader = _appInfosLoader.get();
    object._splashScreen = _splashScreen.get();
    object._connectDataProvider = _connectDataProvider.get();
    object._incomingConnection = _incomingConnection.get();
    object._commandConsumer = _commandConsumer.get();
    object._initialSocialConsumer = _initialSocialConsumer.get();
    object._eventConsumer = _eventConsumer.get();
    object._socialSyncConsumer = _socialSyncConsumer.get();
    object._alertConsumer = _alertConsumer.get();
    object._socialService = _socialService.get();
    object._playRecorderService = _playRecorderService.get();
    object._dbSocialCache = _dbSocialCache.get();
    object._socialCache = _socialCache.get();
    object._downloadService = _downloadService.get();
    object._metricProvider = _metricProvider.get();
    object._updateListener = _updateListener.get();
    object._networkChecker = _networkChecker.get();
    object._networkProvider = _networkProvider.get();
    object._wifiSetup = _wifiSetup.get();
    object._languageManager = _languageManager.get();
    object._settings = _settings.get();
    object._config = _config.get();
    object._touchManager = _touchManager.get();
    object._appLauncher = _appLauncher.get();
    object._appLoader = _appLoader.get();
    object._gameHost = _gameHost.get();
    object._resourceChecker = _resourceChecker.get();
    object._bus = _bus.get();
    object._shell = _shell.get();
    object._webCore = _webCore.get();
    object._alertPublisher = _alertPublisher.get();
    // Superclass injection runs last, after all of the activity's own fields have been assigned.
    supertype.injectMembers(object);
  }
}
