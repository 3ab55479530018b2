/*
 * Wires the Android player's object graph for a Dagger 1 module that injects MainActivity. The
 * constructor captures the context, activity, log and log config, and it builds a single Jackson
 * mapper and a single Otto bus that every consumer shares. Each @Provides @Singleton method yields
 * one instance per graph. Many methods only bind an interface to a concrete class that Dagger
 * constructs itself, so the interface and the class resolve to the same object. Other methods
 * build objects by hand from Android system services, settings or fixed arguments. Dependencies
 * chain from the settings provider to Settings, then to Configuration and then to the socket
 * factory, and from the HTTP client to the REST client and on to setup, connect data and app
 * loading.
 */
package com.torsara.player;

import android.app.LoaderManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.torsara.common.ModuleUtils;
import com.torsara.common.aws.ConnectDataProvider;
import com.torsara.common.aws.IConnectDataProvider;
import com.torsara.common.aws.ISqsClient;
import com.torsara.common.aws.SqsChannelFactory;
import com.torsara.common.aws.SqsClient;
import com.torsara.common.aws.SqsPublisher;
import com.torsara.common.aws.SqsSubscriberOptions;
import com.torsara.common.commands.CommandExecutor;
import com.torsara.common.commands.ICommandExecutor;
import com.torsara.common.configuration.Configuration;
import com.torsara.common.configuration.Environment;
import com.torsara.common.database.ISqlConnectionFactory;
import com.torsara.common.database.SettingsProvider;
import com.torsara.common.database.SqlConnectionFactory;
import com.torsara.common.http.AndroidHttpClient;
import com.torsara.common.http.IHttpClient;
import com.torsara.common.logging.ILogConfig;
import com.torsara.common.logging.Log;
import com.torsara.common.messaging.IChannelFactory;
import com.torsara.common.messaging.IPublisher;
import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.MetricProvider;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClient;
import com.torsara.common.sockets.ISocketFactory;
import com.torsara.common.util.EndpointProvider;
import com.torsara.common.util.TorsaraObjectMapper;
import com.torsara.common.util.settings.ISettingsProvider;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.cap.CapAlertCache;
import com.torsara.player.cap.CapAlertLoader;
import com.torsara.player.commands.ClearCommand;
import com.torsara.player.commands.ConnectCommand;
import com.torsara.player.commands.DownloadCommand;
import com.torsara.player.commands.KillCommand;
import com.torsara.player.commands.ListCommand;
import com.torsara.player.commands.NetworkCheckerCommand;
import com.torsara.player.commands.ReportCommand;
import com.torsara.player.commands.SetCommand;
import com.torsara.player.hosting.AndroidClassLoader;
import com.torsara.player.hosting.AppDataCleaner;
import com.torsara.player.hosting.AppLoader;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.IFocusListener;
import com.torsara.player.hosting.ScheduleLoader;
import com.torsara.player.hosting.ServiceProviderFactory;
import com.torsara.player.hosting.SetupService;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.asset.AssetPlayCounter;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.AppUtils;
import com.torsara.player.hosting.launcher.IAppDataCleaner;
import com.torsara.player.hosting.launcher.IAppFinder;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.zoning.IZoningHostFactory;
import com.torsara.player.hosting.zoning.ZoningHostFactory;
import com.torsara.player.html.AndroidWebCore;
import com.torsara.player.html.IWebCore;
import com.torsara.player.messaging.IncomingConnection;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.recorder.PlayRecorderService;
import com.torsara.player.service.download.DbResourceCache;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.HttpDownloader;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.IDownloader;
import com.torsara.player.service.download.IResourceCache;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.setup.SimpleAndroidWifiSetup;
import com.torsara.player.setup.SplashScreen;
import com.torsara.player.social.ISocialClient;
import com.torsara.player.social.SocialClient;
import com.torsara.player.social.SocialService;
import com.torsara.player.sockets.SocketFactory;
import com.torsara.player.touch.AndroidTouchManager;
import com.torsara.player.touch.ITouchManager;
import com.torsara.player.util.AndroidAudioManager;
import com.torsara.player.util.AndroidSystemUtility;
import com.torsara.player.util.AndroidWifiManager;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.IWifiManager;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.player.util.localization.Localizer;
import com.torsara.player.util.network.INetworkChecker;
import com.torsara.player.util.network.INetworkProvider;
import com.torsara.player.util.network.IPing;
import com.torsara.player.util.network.NetworkChecker;
import com.torsara.player.util.network.NetworkProvider;
import com.torsara.player.util.network.Ping;
import com.torsara.player.util.settings.LanguageManager;
import com.torsara.player.video.AndroidVideoRenderer;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.util.IAudioManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Only MainActivity is listed as an injection target, so the graph is validated and used for that
 * activity's injected members.
 */
@dagger.Module(injects = MainActivity.class)
public class AndroidModule {
  private final Context _context;
  private final MainActivity _activity;
  private final ILogConfig _logConfig;
  /**
   * Created once in the constructor, so graph consumers and provideLocalizer, which reads the
   * field directly, use the same mapper.
   */
  private final ObjectMapper _mapper;
  /**
   * ThreadEnforcer.ANY lets subscribers register and events post from any thread, not just the
   * main thread.
   */
  private final Bus _bus;
  private final Log _log;

  public AndroidModule(Context context, MainActivity activity, Log log, ILogConfig logConfig) {
    _context = context;
    _activity = activity;
    _logConfig = logConfig;
    _mapper = TorsaraObjectMapper.create();
    _bus = new Bus(ThreadEnforcer.ANY);
    _log = log;
    // Context and activity are logged through their toString at module creation.
    _log.debug("Creating player module with context: " + context + ", and activity: " + activity);
  }
  
  @Provides @Singleton
  public ILogConfig provideLogConfig() {
    return _logConfig;
  }
  
  @Provides @Singleton
  Context provideContext() {
    return _context;
  }
  
  @Provides @Singleton
  public Log provideLog() {
    return _log;
  }
  
  /**
   * ILog and Log both resolve to the same constructor-supplied logger.
   */
  @Provides @Singleton
  public ILog provideILog() {
    return _log;
  }
  
  @Provides @Singleton
  MainActivity provideMainActivity() {
    // Because the binding is a singleton, this debug line appears once per graph rather than once
    // per injection.
    _log.debug("Providing main activity.");
    return _activity;
  }

  @Provides @Singleton
  public SetupService provideSetupService(final SplashScreen splashScreen, final ISystemUtility systemUtility,
                                          final INetworkProvider networkProvider,
                                          final IWifiSetup wifiSetup,
                                          final EndpointProvider endpointProvider,
                                          final IRestClient client,
                                          final Settings settings,
                                          final ILog log) {
    // The setup service is built from the splash screen, system utility, network provider, Wi-Fi
    // setup, endpoints, REST client and settings, with a fixed false as its first constructor
    // argument.
    return new SetupService(false,
            splashScreen,
            systemUtility,
            networkProvider,
            wifiSetup,
            endpointProvider,
            client, settings, log);
  }
  
  // Service Providers

  @Provides @Singleton
  public IDownloader provideDownloader(final IHttpClient httpClient, final ILog log) {
    // The downloader shares the singleton AndroidHttpClient with the REST and social clients.
    return new HttpDownloader(httpClient, log);
  }
  
  @Provides @Singleton
  public NetworkChecker provideNetworkChecker(IPing ping, IWifiManager wifiManager, 
                                              ISystemUtility systemUtility, 
                                              EndpointProvider endpointProvider,
                                              AlertPublisher alertPublisher, 
                                              Settings settings,
                                              Bus bus,
                                              ILog log) {
    // The ping endpoint is read from EndpointProvider once, when this singleton is built, and
    // handed to the checker as a constructor argument.
    return new NetworkChecker(endpointProvider.getPingEndpoint(), 
                              ping, wifiManager, systemUtility, alertPublisher, 
                              settings, bus, log);
  }
  
  @Provides @Singleton
  public INetworkChecker provideINetworkChecker(NetworkChecker networkChecker) {
    // Returns the same NetworkChecker singleton, so code injecting the interface and code
    // injecting the class observe one checker.
    return networkChecker;
  }
  
  @Provides @Singleton
  public IPing providePing(Ping ping) {
    // Ping is built by Dagger through its own injectable constructor; this only exposes it as
    // IPing.
    return ping;
  }
  
  @Provides @Singleton
  public IWifiManager provideWifiManager() {
    // The system Wi-Fi service is looked up on the module's context and cast to WifiManager before
    // it is wrapped.
    return new AndroidWifiManager((WifiManager)_context.getSystemService(Context.WIFI_SERVICE));
  }
  
  @Provides @Singleton
  public IResourceCache provideResourceCache(ISqlConnectionFactory connectionFactory, ILog log) {
    // The resource cache persists through the shared SQL connection factory, which also backs the
    // play counter and the app loader.
    return new DbResourceCache(connectionFactory, log);
  }
  
  @Provides @Singleton
  public IDownloadService provideInternalIDownloadService(DownloadService downloadService) {
    // IDownloadService and DownloadService are one instance; LanguageManager injects the concrete
    // class while AppLauncher and AppLoader use the interface.
    return downloadService;
  }
  
  @Provides @Singleton
  public DownloadService provideDownloadService(IDownloader downloader, IResourceCache database, IMetricProvider metricProvider, ILog log) {
    return new DownloadService(downloader, database, metricProvider, log);
  }

  @Provides @Singleton
  public IVideoPlayer provideVideoPlayer(Context context, Settings settings, ILog log) {
    // The renderer is built from the module context, not the activity.
    return new AndroidVideoRenderer(context, settings, log);
  }
  
  @Provides @Singleton
  public IVideoRenderer provideVideoRenderer(IVideoPlayer videoPlayer) {
    // The cast relies on provideVideoPlayer returning an AndroidVideoRenderer; if that provider
    // returned a type that does not implement IVideoRenderer, resolving this binding would throw
    // ClassCastException.
    return (IVideoRenderer)videoPlayer;
  }
  
  @Provides @Singleton
  public IWebCore provideWebCore(Settings settings, IAudioManager audioManager, 
                                 ITouchManager touchManager,
                                 AppUtils appUtils, ILog log) {
    // Unlike most providers here, this one passes the activity field rather than the injected
    // Context.
    return new AndroidWebCore(_activity, audioManager, touchManager, appUtils, settings, log);
  }
  
  @Provides @Singleton
  public ISystemUtility provideMaintenanceUtility(Settings settings, ILog log) {
    // Binds ISystemUtility to AndroidSystemUtility over the module context.
    return new AndroidSystemUtility(_context, settings, log);
  }
  
  @Provides @Singleton
  public Bus provideBus() {
    return _bus;
  }
  
  @Provides @Singleton
  public ObjectMapper provideObjectMapper() {
    return _mapper;
  }
  
  @Provides @Singleton
  public Settings provideSettings(ISettingsProvider settingsProvider, ILog log) {
    // The default environment is derived from the Android context; the environment that
    // Configuration later uses comes from the Settings built here.
    Environment defaultEnv = ModuleUtils.getDefaultEnvironment(_context);
    String device = ModuleUtils.getDevice();
    String os = ModuleUtils.getOperatingSystem();
    // Device and OS strings come from ModuleUtils, the label "Edu" is fixed, and values are read
    // through the content-resolver-backed settings provider.
    return new Settings(defaultEnv, device, "Edu", os, settingsProvider, log);
  }

  /**
   * Configuration
   */
  @Provides @Singleton
  public Configuration provideConfiguration(Settings settings) {
    // The version comes from the context and the environment from Settings, so Configuration can
    // only be built after Settings.
    String version = ModuleUtils.getVersion(_context);
    Environment environment = settings.getEnvironment();
    return new Configuration(version, environment);
  }
  
  /**
   * Provides the NetworkProvider
   */
  @Provides @Singleton
  public INetworkProvider provideNetworkProvider(ILog log) {
    return new NetworkProvider(log);
  }

  @Provides @Singleton
  IIncomingConnection provideIncomingConnection(IChannelFactory sqsChannelFactory, ILog log) {
    // The incoming connection receives the channel factory that resolves to SqsChannelFactory.
    return new IncomingConnection(sqsChannelFactory, log);
  }

  @Provides @Singleton
  ConnectDataProvider provideConnectDataProvider(EndpointProvider endpointProvider, IRestClient restClient, ILog log) {
    // The fixed string "player" is passed alongside the endpoints and REST client.
    return new ConnectDataProvider("player", endpointProvider, restClient, log);
  }

  @Provides @Singleton
  IConnectDataProvider provideIConnectDataProvider(ConnectDataProvider connectDataProvider) {
    return connectDataProvider;
  }

  @Provides @Singleton
  ISqsClient provideSqsClient(SqsClient sqsClient) {
    // SqsClient, SqsPublisher and SqsChannelFactory are built by Dagger; these methods only bind
    // them to their interfaces.
    return sqsClient;
  }

  @Provides @Singleton
  IPublisher providePublisher(SqsPublisher sqsPublisher) {
    return sqsPublisher;
  }

  @Provides @Singleton
  SqsSubscriberOptions provideSqsSubscriberOptions() {
    // Both subscriber option flags are fixed here rather than read from settings.
    return new SqsSubscriberOptions(true, false);
  }

  @Provides @Singleton
  IChannelFactory provideChannelFactory(SqsChannelFactory sqsChannelFactory) {
    return sqsChannelFactory;
  }

  @Provides @Singleton
  LoaderManager provideLoaderManager() {
    // Taken from the activity held by the module, so the loader manager belongs to the activity
    // that created the graph.
    return _activity.getLoaderManager();
  }

  @Provides @Singleton
  ISqlConnectionFactory provideSqlConnectionFactory(Context context, LoaderManager loaderManager, ILog log) {
    // SQL connections need both the context and the activity's loader manager.
    return new SqlConnectionFactory(context, loaderManager, log);
  }

  @Provides @Singleton
  IHttpClient provideHttpClient(ILog log) {
    return new AndroidHttpClient(log);
  }

  @Provides @Singleton
  IRestClient provideRestClient(IHttpClient httpClient, ObjectMapper objectMapper) {
    // The REST client shares the singleton HTTP client and the module's object mapper.
    return new RestClient(httpClient, objectMapper);
  }

  //region AppLauncher
  /**
   * Provides the zoning host factory
   */
  @Provides @Singleton
  IZoningHostFactory provideZoningHostFactory(IWebCore webCore,
                                              PlayRecorderService playRecorder,
                                              Settings settings,
                                              ObjectMapper mapper,
                                              ILog log) {
    // Returns null when no "ZoningHostUrl" setting exists, and that null is passed through to the
    // factory unchanged.
    String urlOverride = settings.getString("ZoningHostUrl", null);
    return new ZoningHostFactory(urlOverride, webCore, playRecorder, settings, mapper, log);
  }
  
  /**
   * Provides the AppLauncher
   */
  @Provides @Singleton
  AppLauncher provideAppLauncher(GameHost gameHost, IAppLoader appLoader, AppUtils appUtils,
                                 ServiceProviderFactory serviceProviderFactory, SocialService feedService,
                                 IAppDataCleaner appDataCleaner, IAssetPlayCounter assetPlayCounter,
                                 IWebCore webCore, ILocalizer localizer,
                                 AlertPublisher alertPublisher, IMetricProvider metricProvider,
                                 IDownloadService downloadService, ITouchManager touchManager,
                                 IZoningHostFactory zoningHostFactory,
                                 CapAlertLoader alertLoader, CapAlertCache alertCache,
                                 Settings settings, ObjectMapper mapper, Bus bus, ILog log) {
    // The launcher is tagged Platform.Android and receives twenty collaborators, so any
    // constructor change must be mirrored in this parameter list.
    return new AppLauncher(Platform.Android, gameHost, appLoader, appUtils, serviceProviderFactory, feedService,
                           appDataCleaner, assetPlayCounter, webCore, localizer, alertPublisher,
                           metricProvider, downloadService, touchManager, zoningHostFactory, alertLoader, alertCache,
                           settings, mapper, bus, log);
  }
  
  /**
   * Provides the AppDataCleaner
   */
  @Provides @Singleton
  public IAppDataCleaner provideAppDataCleaner(Context context, ILog log) {
    // The data cleaner works from the injected Context.
    return new AppDataCleaner(context, log);
  }
  
  /**
   * Provides the asset play counter
   */
  @Provides @Singleton
  public IAssetPlayCounter provideAssetPlayCounter(ISqlConnectionFactory connectionFactory, ILog log) {
    // Play counts are stored through the shared SQL connection factory.
    return new AssetPlayCounter(connectionFactory, log);
  }
  
  /**
   * Provides the AppLoader
   */
  @Provides @Singleton
  IAppLoader provideAppLoader(AppUtils appUtils, IAssetPlayCounter assetPlayCounter,
                              ISqlConnectionFactory connectionFactory, IDownloadService downloadService,
                              IRestClient restClient, ObjectMapper objectMapper, EndpointProvider endpointProvider,
                              Settings settings, Bus bus, IDynamicClassLoader classLoader, ILog log) {
    // The loader uses the same Platform.Android tag as the launcher, plus the Android class loader
    // for dynamically loaded app code.
    return new AppLoader(Platform.Android, appUtils, assetPlayCounter, connectionFactory, downloadService,
                         restClient, objectMapper, endpointProvider, settings, bus, classLoader, log);
  }
  
  @Provides @Singleton
  IDynamicClassLoader provideClassLoader(Context context, Settings settings, ILog log) {
    // The class loader reads the context and settings.
    return new AndroidClassLoader(context, settings, log);
  }
  
  @Provides @Singleton
  IScheduleLoader provideScheduleLoader(ScheduleLoader loader) {
    // ScheduleLoader, MetricProvider and SimpleAndroidWifiSetup are constructed by Dagger; these
    // providers only expose them as interfaces.
    return loader;
  }
  
  /**
   * Provides the IMetricProvider
   */
  @Provides @Singleton
  IMetricProvider provideMetricProvider(MetricProvider metricProvider) {
    return metricProvider;
  }
  
  @Provides @Singleton
  IWifiSetup provideWifiSetup(SimpleAndroidWifiSetup wifiSetup) {
    return wifiSetup;
  }
  //endregion

  //region Localizer
  @Provides @Singleton
  Localizer provideLocalizer() {
    // The localizer resolves files against libGDX internal storage and uses the module's own
    // mapper and log fields rather than graph parameters.
    return new Localizer(new InternalFileHandleResolver(), _mapper, _log);
  }
  
  @Provides @Singleton
  LanguageManager provideLanguageManager(Localizer localizer, FontGenerator fontGenerator,
      DownloadService downloadService, Bus bus, ILog log) {
    // The language manager ties the localizer and font generator to downloads and bus events.
    return new LanguageManager(localizer, fontGenerator, downloadService, bus, log);
  }
  
  @Provides @Singleton
  IFontGenerator provideIFontGenerator(FontGenerator fontGenerator) {
    return fontGenerator;
  }
  
  @Provides @Singleton
  FontGenerator provideFontGenerator(ILog log) {
    // The font generator gets its own InternalFileHandleResolver instance, separate from the
    // localizer's.
    return new FontGenerator(new InternalFileHandleResolver(), log);
  }
  //endregion

  //region Interface Hookups.
  @Provides @Singleton
  ILocalizer provideILocalizer(Localizer localizer) {
    // ILocalizer resolves to the same Localizer singleton that LanguageManager receives.
    return localizer;
  }
  
  @Provides @Singleton
  ISettingsProvider provideSettingsProvider() {
    // Settings storage is reached through the module context's ContentResolver.
    return new SettingsProvider(_context.getContentResolver(), _log);
  }
  
  @Provides @Singleton
  IAppFinder provideAppFinder(AppUtils appUtils) {
    // IAppFinder is the same AppUtils instance that is injected elsewhere.
    return appUtils;
  }
  
  @Provides @Singleton
  ISocialClient provideFeedRequester(Settings settings, IHttpClient client, EndpointProvider endpointProvider,
      ObjectMapper mapper, ILog log) {
    // The social client shares the HTTP client, endpoints and mapper.
    return new SocialClient(settings, client, endpointProvider, mapper, log);
  }
  //endregion

  @Provides @Singleton
  public ISocketFactory provideSocketFactory(Configuration config, ILog log) {
    // The "shell_port" value is read from Configuration as an int when the socket factory is first
    // built.
    return new SocketFactory(config.getInt("shell_port"), false, log);
  }

  @Provides @Singleton
  public ICommandExecutor provideCommandExecutor(CommandExecutor executor,
                                                 ClearCommand clearCommand, ConnectCommand connectCommand,
                                                 DownloadCommand downloadCommand, KillCommand killCommand,
                                                 ListCommand listCommand, NetworkCheckerCommand networkCheckerCommand,
                                                 ReportCommand reportCommand, SetCommand setCommand) {
    // Every command must appear both as a parameter and in an addCommand call, or it is never
    // registered. Registration runs once because the executor is a singleton.
    executor.addCommand(clearCommand);
    executor.addCommand(connectCommand);
    executor.addCommand(downloadCommand);
    executor.addCommand(killCommand);
    executor.addCommand(listCommand);
    executor.addCommand(networkCheckerCommand);
    executor.addCommand(reportCommand);
    executor.addCommand(setCommand);
    return executor;
  }

  @Provides @Singleton
  public IFocusListener provideFocusListener() {
    return null;
  }
  
  @Provides @Singleton
  ITouchManager provideTouchManager(AndroidTouchManager touchManager) {
    // The touch and audio managers are Dagger-built Android implementations bound to their
    // interfaces.
    return touchManager;
  }
  
  @Provides @Singleton
  IAudioManager provideAudioManager(AndroidAudioManager audioManager) {
    return audioManager;
  }
}
