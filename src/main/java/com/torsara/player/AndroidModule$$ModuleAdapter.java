/*
 * Registers every provide method of AndroidModule with a Dagger object graph. getBindings hands
 * one ProvidesBinding adapter per key to the BindingsGroup, and each adapter forwards to the
 * matching provide method on the one module instance they all share. Dagger's Linker drives each
 * adapter in three phases: attach resolves the keys of the arguments into Binding fields,
 * getDependencies reports those bindings so the graph can be checked for missing or circular keys,
 * and get pulls each argument and calls the module. Every adapter passes the singleton flag, so
 * within one graph a provide method's result is built once and then reused. Several interface keys
 * delegate to a concrete key, such as IDownloadService to DownloadService or IFontGenerator to
 * FontGenerator, so both keys lead back to the same cached concrete object.
 */
package com.torsara.player;

import android.app.LoaderManager;
import android.content.Context;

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
import com.torsara.common.database.ISqlConnectionFactory;
import com.torsara.common.http.IHttpClient;
import com.torsara.common.logging.ILogConfig;
import com.torsara.common.logging.Log;
import com.torsara.common.messaging.IChannelFactory;
import com.torsara.common.messaging.IPublisher;
import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.MetricProvider;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.sockets.ISocketFactory;
import com.torsara.common.util.EndpointProvider;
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
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.IFocusListener;
import com.torsara.player.hosting.ScheduleLoader;
import com.torsara.player.hosting.ServiceProviderFactory;
import com.torsara.player.hosting.SetupService;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.AppUtils;
import com.torsara.player.hosting.launcher.IAppDataCleaner;
import com.torsara.player.hosting.launcher.IAppFinder;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.zoning.IZoningHostFactory;
import com.torsara.player.html.IWebCore;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.recorder.PlayRecorderService;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.IDownloader;
import com.torsara.player.service.download.IResourceCache;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.setup.SimpleAndroidWifiSetup;
import com.torsara.player.setup.SplashScreen;
import com.torsara.player.social.ISocialClient;
import com.torsara.player.social.SocialService;
import com.torsara.player.touch.AndroidTouchManager;
import com.torsara.player.touch.ITouchManager;
import com.torsara.player.util.AndroidAudioManager;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.IWifiManager;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.player.util.localization.Localizer;
import com.torsara.player.util.network.INetworkChecker;
import com.torsara.player.util.network.INetworkProvider;
import com.torsara.player.util.network.IPing;
import com.torsara.player.util.network.NetworkChecker;
import com.torsara.player.util.network.Ping;
import com.torsara.player.util.settings.LanguageManager;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.util.IAudioManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@link AndroidModule}'s injections, static injections and other modules.
 *
 */
public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
  /**
   * The "members/" prefix marks a members-injection key. It lets the graph fill the injectable
   * fields of a MainActivity the caller constructed, unlike the plain MainActivity key in
   * getBindings, which asks the module for an instance.
   */
  private static final String[] INJECTS = { "members/com.torsara.player.MainActivity", };
  /**
   * Empty, so this module injects no static fields.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  /**
   * Nothing is included. Keys that adapters below request but getBindings never contributes, such
   * as EndpointProvider, AppUtils, GameHost or SplashScreen, must therefore be satisfied by other
   * modules in the same graph or by classes the linker can build itself.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public AndroidModule$$ModuleAdapter() {
    // Arguments follow Dagger's ModuleAdapter order: module class, injectable keys, static
    // injections, overrides false (these bindings do not replace others of the same key),
    // includes, complete true (validation expects every requested key to be resolvable), and
    // library false.
    super(AndroidModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * Only registers adapters; nothing is built or linked here. Keys are looked up later, when the
   * linker calls attach, so entry order does not matter. For example, IResourceCache is registered
   * before ISqlConnectionFactory even though its adapter depends on it. No two entries share a
   * key, and every adapter receives the same module instance, which is where every provide method
   * runs.
   */
  @Override public void getBindings(BindingsGroup map, AndroidModule module) {
    // Each key is a fully qualified class name. It must match, character for character, the string
    // the adapters pass to requestBinding, or that request will not find this entry.
    map.contributeProvidesBinding("com.torsara.common.logging.ILogConfig", new ProvideLogConfigProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.logging.Log", new ProvideLogProvidesAdapter(module));
    // ILog is requested by more adapters below than any other key. Its adapter needs nothing, so
    // it is one of the roots the rest of the graph grows from.
    map.contributeProvidesBinding("com.torsara.sdk.interfaces.ILog", new ProvideILogProvidesAdapter(module));
    // Plain instance key served by provideMainActivity. It is separate from the members-injection
    // key listed in INJECTS.
    map.contributeProvidesBinding("com.torsara.player.MainActivity", new ProvideMainActivityProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.SetupService", new ProvideSetupServiceProvidesAdapter(module));
    // IDownloader is registered ahead of DownloadService, which consumes it. This works because
    // linking happens only after the whole group is filled.
    map.contributeProvidesBinding("com.torsara.player.service.download.IDownloader", new ProvideDownloaderProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.util.network.NetworkChecker", new ProvideNetworkCheckerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.util.network.INetworkChecker", new ProvideINetworkCheckerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.util.network.IPing", new ProvidePingProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.util.IWifiManager", new ProvideWifiManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.service.download.IResourceCache", new ProvideResourceCacheProvidesAdapter(module));
    // The IDownloadService adapter depends on the DownloadService key registered next, so the two
    // form an interface-over-concrete pair that shares one cached service.
    map.contributeProvidesBinding("com.torsara.player.service.download.IDownloadService", new ProvideInternalIDownloadServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.service.download.DownloadService", new ProvideDownloadServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.sdk.interfaces.IVideoPlayer", new ProvideVideoPlayerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.video.IVideoRenderer", new ProvideVideoRendererProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.html.IWebCore", new ProvideWebCoreProvidesAdapter(module));
    // ISystemUtility is served by the module's provideMaintenanceUtility method. Search by key,
    // not by adapter name, to find what supplies it.
    map.contributeProvidesBinding("com.torsara.player.util.ISystemUtility", new ProvideMaintenanceUtilityProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.fasterxml.jackson.databind.ObjectMapper", new ProvideObjectMapperProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.util.settings.Settings", new ProvideSettingsProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.configuration.Configuration", new ProvideConfigurationProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.util.network.INetworkProvider", new ProvideNetworkProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.messaging.connection.IIncomingConnection", new ProvideIncomingConnectionProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.aws.ConnectDataProvider", new ProvideConnectDataProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.aws.IConnectDataProvider", new ProvideIConnectDataProviderProvidesAdapter(module));
    // ISqsClient, IPublisher and SqsSubscriberOptions are contributed here, but no adapter in this
    // module requests them. Their consumers are injection sites outside these adapters.
    map.contributeProvidesBinding("com.torsara.common.aws.ISqsClient", new ProvideSqsClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.messaging.IPublisher", new ProvidePublisherProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.aws.SqsSubscriberOptions", new ProvideSqsSubscriberOptionsProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.messaging.IChannelFactory", new ProvideChannelFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.LoaderManager", new ProvideLoaderManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.database.ISqlConnectionFactory", new ProvideSqlConnectionFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.http.IHttpClient", new ProvideHttpClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.rest.IRestClient", new ProvideRestClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.zoning.IZoningHostFactory", new ProvideZoningHostFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.launcher.AppLauncher", new ProvideAppLauncherProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.launcher.IAppDataCleaner", new ProvideAppDataCleanerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.sdk.interfaces.IAssetPlayCounter", new ProvideAssetPlayCounterProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.launcher.IAppLoader", new ProvideAppLoaderProvidesAdapter(module));
    // IDynamicClassLoader is served by provideClassLoader.
    map.contributeProvidesBinding("com.torsara.player.hosting.launcher.IDynamicClassLoader", new ProvideClassLoaderProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.launcher.IScheduleLoader", new ProvideScheduleLoaderProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.metric.IMetricProvider", new ProvideMetricProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.setup.IWifiSetup", new ProvideWifiSetupProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.util.localization.Localizer", new ProvideLocalizerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.util.settings.LanguageManager", new ProvideLanguageManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.sdk.interfaces.IFontGenerator", new ProvideIFontGeneratorProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.util.font.FontGenerator", new ProvideFontGeneratorProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.sdk.interfaces.ILocalizer", new ProvideILocalizerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.util.settings.ISettingsProvider", new ProvideSettingsProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.launcher.IAppFinder", new ProvideAppFinderProvidesAdapter(module));
    // ISocialClient is served by provideFeedRequester. The adapter name follows the method, not
    // the key.
    map.contributeProvidesBinding("com.torsara.player.social.ISocialClient", new ProvideFeedRequesterProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.sockets.ISocketFactory", new ProvideSocketFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.common.commands.ICommandExecutor", new ProvideCommandExecutorProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.hosting.IFocusListener", new ProvideFocusListenerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.player.touch.ITouchManager", new ProvideTouchManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.torsara.sdk.util.IAudioManager", new ProvideAudioManagerProvidesAdapter(module));
  }

  /**
   * Binds IAudioManager by passing the AndroidAudioManager binding to provideAudioManager.
   * AndroidAudioManager is not contributed by this module, so the linker has to find or build it
   * elsewhere in the graph.
   */
  public static final class ProvideAudioManagerProvidesAdapter extends ProvidesBinding<IAudioManager>
      implements Provider<IAudioManager> {
    /**
     * The module instance from getBindings. Provide methods run on it, so any state it holds is
     * shared across all adapters of the same graph.
     */
    private final AndroidModule module;
    /**
     * Null until attach runs. get dereferences it without a check, so calling get before linking
     * throws a NullPointerException.
     */
    private Binding<AndroidAudioManager> audioManager;

    public ProvideAudioManagerProvidesAdapter(AndroidModule module) {
      // The arguments are the key this adapter answers for, the singleton flag (true, so the
      // linker caches the first result), and the module class and method name, which identify the
      // binding in Dagger's error messages.
      super("com.torsara.sdk.util.IAudioManager", true, "com.torsara.player.AndroidModule", "provideAudioManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // The cast is unchecked: the key string, not the type parameter, decides which binding comes
      // back. If they named different types, the mismatch would only surface as a
      // ClassCastException when get passes the value to provideAudioManager. AndroidModule.class
      // is reported as the requester, and this class's loader is used if the linker must load the
      // key's class itself.
      audioManager = (Binding<AndroidAudioManager>) linker.requestBinding("com.torsara.player.util.AndroidAudioManager", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports exactly the binding attach requested, so graph validation can flag a missing or
      // circular key before any get runs. injectMembersBindings stays empty because this adapter
      // does no members injection on its value.
      getBindings.add(audioManager);
    }

    @Override
    public IAudioManager get() {
      // With the singleton flag, this runs once per graph. Later IAudioManager requests, including
      // the one from the WebCore adapter, receive the cached value.
      return module.provideAudioManager(audioManager.get());
    }
  }

  /**
   * Binds ITouchManager from AndroidTouchManager, another class this module does not contribute.
   * The WebCore and AppLauncher adapters both request ITouchManager, so they are handed the one
   * cached result.
   */
  public static final class ProvideTouchManagerProvidesAdapter extends ProvidesBinding<ITouchManager>
      implements Provider<ITouchManager> {
    private final AndroidModule module;
    private Binding<AndroidTouchManager> touchManager;

    public ProvideTouchManagerProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.touch.ITouchManager", true, "com.torsara.player.AndroidModule", "provideTouchManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      touchManager = (Binding<AndroidTouchManager>) linker.requestBinding("com.torsara.player.touch.AndroidTouchManager", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(touchManager);
    }

    @Override
    public ITouchManager get() {
      return module.provideTouchManager(touchManager.get());
    }
  }

  /**
   * Has no dependencies, so it overrides neither attach nor getDependencies; Dagger's base Binding
   * versions of those do nothing. provideFocusListener is called with no arguments.
   */
  public static final class ProvideFocusListenerProvidesAdapter extends ProvidesBinding<IFocusListener>
      implements Provider<IFocusListener> {
    private final AndroidModule module;

    public ProvideFocusListenerProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.IFocusListener", true, "com.torsara.player.AndroidModule", "provideFocusListener");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public IFocusListener get() {
      // Cached like the rest, so every IFocusListener request in one graph returns the listener
      // from the first call.
      return module.provideFocusListener();
    }
  }

  /**
   * Assembles ICommandExecutor from a CommandExecutor plus eight command objects. None of these
   * nine keys is contributed by getBindings, so all nine are resolved from outside this module.
   */
  public static final class ProvideCommandExecutorProvidesAdapter extends ProvidesBinding<ICommandExecutor>
      implements Provider<ICommandExecutor> {
    private final AndroidModule module;
    private Binding<CommandExecutor> executor;
    private Binding<ClearCommand> clearCommand;
    private Binding<ConnectCommand> connectCommand;
    private Binding<DownloadCommand> downloadCommand;
    private Binding<KillCommand> killCommand;
    private Binding<ListCommand> listCommand;
    private Binding<NetworkCheckerCommand> networkCheckerCommand;
    private Binding<ReportCommand> reportCommand;
    private Binding<SetCommand> setCommand;

    public ProvideCommandExecutorProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.commands.ICommandExecutor", true, "com.torsara.player.AndroidModule", "provideCommandExecutor");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // One request per command class. A command added to provideCommandExecutor needs a field, a
      // request here, an entry in getDependencies and an argument in get, all kept in step.
      executor = (Binding<CommandExecutor>) linker.requestBinding("com.torsara.common.commands.CommandExecutor", AndroidModule.class, getClass().getClassLoader());
      clearCommand = (Binding<ClearCommand>) linker.requestBinding("com.torsara.player.commands.ClearCommand", AndroidModule.class, getClass().getClassLoader());
      connectCommand = (Binding<ConnectCommand>) linker.requestBinding("com.torsara.player.commands.ConnectCommand", AndroidModule.class, getClass().getClassLoader());
      downloadCommand = (Binding<DownloadCommand>) linker.requestBinding("com.torsara.player.commands.DownloadCommand", AndroidModule.class, getClass().getClassLoader());
      killCommand = (Binding<KillCommand>) linker.requestBinding("com.torsara.player.commands.KillCommand", AndroidModule.class, getClass().getClassLoader());
      listCommand = (Binding<ListCommand>) linker.requestBinding("com.torsara.player.commands.ListCommand", AndroidModule.class, getClass().getClassLoader());
      networkCheckerCommand = (Binding<NetworkCheckerCommand>) linker.requestBinding("com.torsara.player.commands.NetworkCheckerCommand", AndroidModule.class, getClass().getClassLoader());
      reportCommand = (Binding<ReportCommand>) linker.requestBinding("com.torsara.player.commands.ReportCommand", AndroidModule.class, getClass().getClassLoader());
      setCommand = (Binding<SetCommand>) linker.requestBinding("com.torsara.player.commands.SetCommand", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(executor);
      getBindings.add(clearCommand);
      getBindings.add(connectCommand);
      getBindings.add(downloadCommand);
      getBindings.add(killCommand);
      getBindings.add(listCommand);
      getBindings.add(networkCheckerCommand);
      getBindings.add(reportCommand);
      getBindings.add(setCommand);
    }

    @Override
    public ICommandExecutor get() {
      // Java evaluates arguments left to right, so on the first call the executor and then each
      // command are obtained in the listed order before provideCommandExecutor runs. Each get
      // call's position must match the module method's parameter position.
      return module.provideCommandExecutor(executor.get(), clearCommand.get(), connectCommand.get(), downloadCommand.get(), killCommand.get(), listCommand.get(), networkCheckerCommand.get(), reportCommand.get(), setCommand.get());
    }
  }

  /**
   * Builds ISocketFactory from Configuration and ILog. Configuration comes from the Configuration
   * adapter, which needs Settings, which needs ISettingsProvider and ILog, so a first request here
   * can set off that whole chain.
   */
  public static final class ProvideSocketFactoryProvidesAdapter extends ProvidesBinding<ISocketFactory>
      implements Provider<ISocketFactory> {
    private final AndroidModule module;
    private Binding<Configuration> config;
    private Binding<ILog> log;

    public ProvideSocketFactoryProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.sockets.ISocketFactory", true, "com.torsara.player.AndroidModule", "provideSocketFactory");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      config = (Binding<Configuration>) linker.requestBinding("com.torsara.common.configuration.Configuration", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(config);
      getBindings.add(log);
    }

    @Override
    public ISocketFactory get() {
      // Traced on a fresh graph: config.get runs provideSettingsProvider, provideILog,
      // provideSettings and provideConfiguration, then log.get hits the cache, then
      // provideSocketFactory runs. That is five module calls; a second request runs none because
      // each result is cached.
      return module.provideSocketFactory(config.get(), log.get());
    }
  }

  /**
   * Serves the ISocialClient key through provideFeedRequester. It gathers settings, the HTTP
   * client, the endpoint provider, the JSON mapper and the log.
   */
  public static final class ProvideFeedRequesterProvidesAdapter extends ProvidesBinding<ISocialClient>
      implements Provider<ISocialClient> {
    private final AndroidModule module;
    private Binding<Settings> settings;
    private Binding<IHttpClient> client;
    private Binding<EndpointProvider> endpointProvider;
    private Binding<ObjectMapper> mapper;
    private Binding<ILog> log;

    public ProvideFeedRequesterProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.social.ISocialClient", true, "com.torsara.player.AndroidModule", "provideFeedRequester");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      client = (Binding<IHttpClient>) linker.requestBinding("com.torsara.common.http.IHttpClient", AndroidModule.class, getClass().getClassLoader());
      // EndpointProvider has no entry in getBindings. This request, like the same one in several
      // other adapters, is satisfied from outside this module.
      endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.common.util.EndpointProvider", AndroidModule.class, getClass().getClassLoader());
      mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(settings);
      getBindings.add(client);
      getBindings.add(endpointProvider);
      getBindings.add(mapper);
      getBindings.add(log);
    }

    @Override
    public ISocialClient get() {
      // The client argument is the cached IHttpClient, the same one the RestClient and Downloader
      // adapters receive. Arguments follow provideFeedRequester's parameter order.
      return module.provideFeedRequester(settings.get(), client.get(), endpointProvider.get(), mapper.get(), log.get());
    }
  }

  /**
   * Produces IAppFinder from AppUtils. The AppLoader, AppLauncher and WebCore adapters also
   * request AppUtils, and all four draw it from whichever single binding the linker resolves for
   * that key.
   */
  public static final class ProvideAppFinderProvidesAdapter extends ProvidesBinding<IAppFinder>
      implements Provider<IAppFinder> {
    private final AndroidModule module;
    private Binding<AppUtils> appUtils;

    public ProvideAppFinderProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.launcher.IAppFinder", true, "com.torsara.player.AndroidModule", "provideAppFinder");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      appUtils = (Binding<AppUtils>) linker.requestBinding("com.torsara.player.hosting.launcher.AppUtils", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(appUtils);
    }

    @Override
    public IAppFinder get() {
      return module.provideAppFinder(appUtils.get());
    }
  }

  /**
   * Leaf binding that takes nothing from the graph. It is the root of the Settings chain, since
   * the Settings adapter requests this key.
   */
  public static final class ProvideSettingsProviderProvidesAdapter extends ProvidesBinding<ISettingsProvider>
      implements Provider<ISettingsProvider> {
    private final AndroidModule module;

    public ProvideSettingsProviderProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.util.settings.ISettingsProvider", true, "com.torsara.player.AndroidModule", "provideSettingsProvider");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ISettingsProvider get() {
      return module.provideSettingsProvider();
    }
  }

  /**
   * Exposes the Localizer key under the ILocalizer interface. AppLauncher asks for ILocalizer and
   * LanguageManager asks for Localizer, and both adapters cache, so within one graph both are
   * built from the same Localizer instance.
   */
  public static final class ProvideILocalizerProvidesAdapter extends ProvidesBinding<ILocalizer>
      implements Provider<ILocalizer> {
    private final AndroidModule module;
    private Binding<Localizer> localizer;

    public ProvideILocalizerProvidesAdapter(AndroidModule module) {
      super("com.torsara.sdk.interfaces.ILocalizer", true, "com.torsara.player.AndroidModule", "provideILocalizer");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      localizer = (Binding<Localizer>) linker.requestBinding("com.torsara.player.util.localization.Localizer", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(localizer);
    }

    @Override
    public ILocalizer get() {
      return module.provideILocalizer(localizer.get());
    }
  }

  /**
   * Concrete FontGenerator binding, needing only ILog. It is requested by both the IFontGenerator
   * adapter and LanguageManager, so keeping it as its own cached key gives both the same
   * generator.
   */
  public static final class ProvideFontGeneratorProvidesAdapter extends ProvidesBinding<FontGenerator>
      implements Provider<FontGenerator> {
    private final AndroidModule module;
    private Binding<ILog> log;

    public ProvideFontGeneratorProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.font.FontGenerator", true, "com.torsara.player.AndroidModule", "provideFontGenerator");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(log);
    }

    @Override
    public FontGenerator get() {
      return module.provideFontGenerator(log.get());
    }
  }

  public static final class ProvideIFontGeneratorProvidesAdapter extends ProvidesBinding<IFontGenerator>
      implements Provider<IFontGenerator> {
    private final AndroidModule module;
    private Binding<FontGenerator> fontGenerator;

    public ProvideIFontGeneratorProvidesAdapter(AndroidModule module) {
      super("com.torsara.sdk.interfaces.IFontGenerator", true, "com.torsara.player.AndroidModule", "provideIFontGenerator");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      fontGenerator = (Binding<FontGenerator>) linker.requestBinding("com.torsara.player.util.font.FontGenerator", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(fontGenerator);
    }

    @Override
    public IFontGenerator get() {
      // This adapter builds no generator itself. Whatever provideIFontGenerator returns is built
      // from the cached FontGenerator.
      return module.provideIFontGenerator(fontGenerator.get());
    }
  }

  /**
   * Builds LanguageManager from the localizer, font generator, concrete DownloadService, event bus
   * and log. It asks for the DownloadService key rather than IDownloadService, so it gets the
   * concrete cached service directly, while other adapters reach the same instance through the
   * interface adapter.
   */
  public static final class ProvideLanguageManagerProvidesAdapter extends ProvidesBinding<LanguageManager>
      implements Provider<LanguageManager> {
    private final AndroidModule module;
    private Binding<Localizer> localizer;
    private Binding<FontGenerator> fontGenerator;
    private Binding<DownloadService> downloadService;
    private Binding<Bus> bus;
    private Binding<ILog> log;

    public ProvideLanguageManagerProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.settings.LanguageManager", true, "com.torsara.player.AndroidModule", "provideLanguageManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      localizer = (Binding<Localizer>) linker.requestBinding("com.torsara.player.util.localization.Localizer", AndroidModule.class, getClass().getClassLoader());
      fontGenerator = (Binding<FontGenerator>) linker.requestBinding("com.torsara.player.util.font.FontGenerator", AndroidModule.class, getClass().getClassLoader());
      downloadService = (Binding<DownloadService>) linker.requestBinding("com.torsara.player.service.download.DownloadService", AndroidModule.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(localizer);
      getBindings.add(fontGenerator);
      getBindings.add(downloadService);
      getBindings.add(bus);
      getBindings.add(log);
    }

    @Override
    public LanguageManager get() {
      // A first call can set off the download chain. DownloadService needs IDownloader,
      // IResourceCache, IMetricProvider and ILog; IResourceCache needs ISqlConnectionFactory,
      // which needs Context and LoaderManager. All of these provide methods run before
      // provideLanguageManager if they are not cached yet.
      return module.provideLanguageManager(localizer.get(), fontGenerator.get(), downloadService.get(), bus.get(), log.get());
    }
  }

  /**
   * Leaf binding for the concrete Localizer. It takes nothing from the graph and feeds both the
   * ILocalizer and LanguageManager adapters.
   */
  public static final class ProvideLocalizerProvidesAdapter extends ProvidesBinding<Localizer>
      implements Provider<Localizer> {
    private final AndroidModule module;

    public ProvideLocalizerProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.localization.Localizer", true, "com.torsara.player.AndroidModule", "provideLocalizer");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Localizer get() {
      return module.provideLocalizer();
    }
  }

  /**
   * Adapts SimpleAndroidWifiSetup, a key not in getBindings, to IWifiSetup, which the SetupService
   * adapter consumes. Changing the implementation class means changing this field type, the
   * request key and provideWifiSetup's parameter together.
   */
  public static final class ProvideWifiSetupProvidesAdapter extends ProvidesBinding<IWifiSetup>
      implements Provider<IWifiSetup> {
    private final AndroidModule module;
    private Binding<SimpleAndroidWifiSetup> wifiSetup;

    public ProvideWifiSetupProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.setup.IWifiSetup", true, "com.torsara.player.AndroidModule", "provideWifiSetup");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      wifiSetup = (Binding<SimpleAndroidWifiSetup>) linker.requestBinding("com.torsara.player.setup.SimpleAndroidWifiSetup", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(wifiSetup);
    }

    @Override
    public IWifiSetup get() {
      return module.provideWifiSetup(wifiSetup.get());
    }
  }

  /**
   * IMetricProvider is backed by MetricProvider from outside this module. DownloadService and
   * AppLauncher both request IMetricProvider, so both receive the one cached result of
   * provideMetricProvider.
   */
  public static final class ProvideMetricProviderProvidesAdapter extends ProvidesBinding<IMetricProvider>
      implements Provider<IMetricProvider> {
    private final AndroidModule module;
    private Binding<MetricProvider> metricProvider;

    public ProvideMetricProviderProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.metric.IMetricProvider", true, "com.torsara.player.AndroidModule", "provideMetricProvider");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      metricProvider = (Binding<MetricProvider>) linker.requestBinding("com.torsara.common.metric.MetricProvider", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(metricProvider);
    }

    @Override
    public IMetricProvider get() {
      return module.provideMetricProvider(metricProvider.get());
    }
  }

  /**
   * Maps the ScheduleLoader class onto the IScheduleLoader key. No adapter in this module requests
   * IScheduleLoader, so its consumers lie outside these adapters.
   */
  public static final class ProvideScheduleLoaderProvidesAdapter extends ProvidesBinding<IScheduleLoader>
      implements Provider<IScheduleLoader> {
    private final AndroidModule module;
    private Binding<ScheduleLoader> scheduleLoader;

    public ProvideScheduleLoaderProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.launcher.IScheduleLoader", true, "com.torsara.player.AndroidModule", "provideScheduleLoader");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      scheduleLoader = (Binding<ScheduleLoader>) linker.requestBinding("com.torsara.player.hosting.ScheduleLoader", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(scheduleLoader);
    }

    @Override
    public IScheduleLoader get() {
      return module.provideScheduleLoader(scheduleLoader.get());
    }
  }

  /**
   * Serves IDynamicClassLoader through provideClassLoader, using Context, Settings and ILog. Among
   * these adapters, only AppLoader requests it, so it is built when an IAppLoader is first needed,
   * directly or through AppLauncher.
   */
  public static final class ProvideClassLoaderProvidesAdapter extends ProvidesBinding<IDynamicClassLoader>
      implements Provider<IDynamicClassLoader> {
    private final AndroidModule module;
    private Binding<Context> context;
    private Binding<Settings> settings;
    private Binding<ILog> log;

    public ProvideClassLoaderProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.launcher.IDynamicClassLoader", true, "com.torsara.player.AndroidModule", "provideClassLoader");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(settings);
      getBindings.add(log);
    }

    @Override
    public IDynamicClassLoader get() {
      return module.provideClassLoader(context.get(), settings.get(), log.get());
    }
  }

  /**
   * Gathers eleven collaborators for provideAppLoader. It mixes interface keys served by this
   * module (IAssetPlayCounter, IDownloadService, IRestClient, IDynamicClassLoader) with concrete
   * keys such as AppUtils, EndpointProvider and Settings.
   */
  public static final class ProvideAppLoaderProvidesAdapter extends ProvidesBinding<IAppLoader>
      implements Provider<IAppLoader> {
    private final AndroidModule module;
    private Binding<AppUtils> appUtils;
    private Binding<IAssetPlayCounter> assetPlayCounter;
    private Binding<ISqlConnectionFactory> connectionFactory;
    private Binding<IDownloadService> downloadService;
    private Binding<IRestClient> restClient;
    private Binding<ObjectMapper> objectMapper;
    private Binding<EndpointProvider> endpointProvider;
    private Binding<Settings> settings;
    private Binding<Bus> bus;
    private Binding<IDynamicClassLoader> classLoader;
    private Binding<ILog> log;

    public ProvideAppLoaderProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.launcher.IAppLoader", true, "com.torsara.player.AndroidModule", "provideAppLoader");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      appUtils = (Binding<AppUtils>) linker.requestBinding("com.torsara.player.hosting.launcher.AppUtils", AndroidModule.class, getClass().getClassLoader());
      assetPlayCounter = (Binding<IAssetPlayCounter>) linker.requestBinding("com.torsara.sdk.interfaces.IAssetPlayCounter", AndroidModule.class, getClass().getClassLoader());
      connectionFactory = (Binding<ISqlConnectionFactory>) linker.requestBinding("com.torsara.common.database.ISqlConnectionFactory", AndroidModule.class, getClass().getClassLoader());
      // Requests the interface key. The IDownloadService adapter in turn pulls the concrete
      // DownloadService, so the value passed here is built from the same cached service that
      // LanguageManager receives.
      downloadService = (Binding<IDownloadService>) linker.requestBinding("com.torsara.player.service.download.IDownloadService", AndroidModule.class, getClass().getClassLoader());
      restClient = (Binding<IRestClient>) linker.requestBinding("com.torsara.common.rest.IRestClient", AndroidModule.class, getClass().getClassLoader());
      objectMapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", AndroidModule.class, getClass().getClassLoader());
      endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.common.util.EndpointProvider", AndroidModule.class, getClass().getClassLoader());
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AndroidModule.class, getClass().getClassLoader());
      classLoader = (Binding<IDynamicClassLoader>) linker.requestBinding("com.torsara.player.hosting.launcher.IDynamicClassLoader", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(appUtils);
      getBindings.add(assetPlayCounter);
      getBindings.add(connectionFactory);
      getBindings.add(downloadService);
      getBindings.add(restClient);
      getBindings.add(objectMapper);
      getBindings.add(endpointProvider);
      getBindings.add(settings);
      getBindings.add(bus);
      getBindings.add(classLoader);
      getBindings.add(log);
    }

    @Override
    public IAppLoader get() {
      // Arguments are pulled left to right, so on a fresh graph AppUtils, then the play counter
      // with its SQL connection factory, then the download chain, and so on are created in that
      // order. If any provider throws, the exception leaves this get and no IAppLoader is cached,
      // so the next request tries again.
      return module.provideAppLoader(appUtils.get(), assetPlayCounter.get(), connectionFactory.get(), downloadService.get(), restClient.get(), objectMapper.get(), endpointProvider.get(), settings.get(), bus.get(), classLoader.get(), log.get());
    }
  }

  /**
   * IAssetPlayCounter is built from the SQL connection factory and log. The same cached
   * ISqlConnectionFactory is also given to the resource cache and AppLoader adapters.
   */
  public static final class ProvideAssetPlayCounterProvidesAdapter extends ProvidesBinding<IAssetPlayCounter>
      implements Provider<IAssetPlayCounter> {
    private final AndroidModule module;
    private Binding<ISqlConnectionFactory> connectionFactory;
    private Binding<ILog> log;

    public ProvideAssetPlayCounterProvidesAdapter(AndroidModule module) {
      super("com.torsara.sdk.interfaces.IAssetPlayCounter", true, "com.torsara.player.AndroidModule", "provideAssetPlayCounter");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      connectionFactory = (Binding<ISqlConnectionFactory>) linker.requestBinding("com.torsara.common.database.ISqlConnectionFactory", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(connectionFactory);
      getBindings.add(log);
    }

    @Override
    public IAssetPlayCounter get() {
      return module.provideAssetPlayCounter(connectionFactory.get(), log.get());
    }
  }

  /**
   * Needs only the Android Context and log. Among these adapters, AppLauncher is the one that
   * requests IAppDataCleaner.
   */
  public static final class ProvideAppDataCleanerProvidesAdapter extends ProvidesBinding<IAppDataCleaner>
      implements Provider<IAppDataCleaner> {
    private final AndroidModule module;
    private Binding<Context> context;
    private Binding<ILog> log;

    public ProvideAppDataCleanerProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.launcher.IAppDataCleaner", true, "com.torsara.player.AndroidModule", "provideAppDataCleaner");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(log);
    }

    @Override
    public IAppDataCleaner get() {
      return module.provideAppDataCleaner(context.get(), log.get());
    }
  }

  /**
   * The largest adapter here: AppLauncher takes twenty collaborators. Some keys are contributed by
   * this module (IAppLoader, IWebCore, ITouchManager, IZoningHostFactory and others) and come from
   * the cached adapters above. GameHost, ServiceProviderFactory, SocialService, AlertPublisher,
   * CapAlertLoader and CapAlertCache are keys this module does not contribute.
   */
  public static final class ProvideAppLauncherProvidesAdapter extends ProvidesBinding<AppLauncher>
      implements Provider<AppLauncher> {
    private final AndroidModule module;
    private Binding<GameHost> host;
    private Binding<IAppLoader> appLoader;
    private Binding<AppUtils> appUtils;
    private Binding<ServiceProviderFactory> serviceProviderFactory;
    private Binding<SocialService> socialService;
    private Binding<IAppDataCleaner> appDataCleaner;
    private Binding<IAssetPlayCounter> assetPlayCounter;
    private Binding<IWebCore> webCore;
    private Binding<ILocalizer> localizer;
    private Binding<AlertPublisher> alertPublisher;
    private Binding<IMetricProvider> metricProvider;
    private Binding<IDownloadService> downloadService;
    private Binding<ITouchManager> touchManager;
    private Binding<IZoningHostFactory> zoningHostFactory;
    private Binding<CapAlertLoader> alertLoader;
    private Binding<CapAlertCache> alertCache;
    private Binding<Settings> settings;
    private Binding<ObjectMapper> mapper;
    private Binding<Bus> bus;
    private Binding<ILog> log;

    public ProvideAppLauncherProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.launcher.AppLauncher", true, "com.torsara.player.AndroidModule", "provideAppLauncher");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      host = (Binding<GameHost>) linker.requestBinding("com.torsara.player.hosting.GameHost", AndroidModule.class, getClass().getClassLoader());
      appLoader = (Binding<IAppLoader>) linker.requestBinding("com.torsara.player.hosting.launcher.IAppLoader", AndroidModule.class, getClass().getClassLoader());
      appUtils = (Binding<AppUtils>) linker.requestBinding("com.torsara.player.hosting.launcher.AppUtils", AndroidModule.class, getClass().getClassLoader());
      serviceProviderFactory = (Binding<ServiceProviderFactory>) linker.requestBinding("com.torsara.player.hosting.ServiceProviderFactory", AndroidModule.class, getClass().getClassLoader());
      socialService = (Binding<SocialService>) linker.requestBinding("com.torsara.player.social.SocialService", AndroidModule.class, getClass().getClassLoader());
      appDataCleaner = (Binding<IAppDataCleaner>) linker.requestBinding("com.torsara.player.hosting.launcher.IAppDataCleaner", AndroidModule.class, getClass().getClassLoader());
      assetPlayCounter = (Binding<IAssetPlayCounter>) linker.requestBinding("com.torsara.sdk.interfaces.IAssetPlayCounter", AndroidModule.class, getClass().getClassLoader());
      webCore = (Binding<IWebCore>) linker.requestBinding("com.torsara.player.html.IWebCore", AndroidModule.class, getClass().getClassLoader());
      localizer = (Binding<ILocalizer>) linker.requestBinding("com.torsara.sdk.interfaces.ILocalizer", AndroidModule.class, getClass().getClassLoader());
      // AlertPublisher is also requested by NetworkChecker, and both draw it from the same
      // binding, which is resolved outside this module.
      alertPublisher = (Binding<AlertPublisher>) linker.requestBinding("com.torsara.player.hosting.alerts.AlertPublisher", AndroidModule.class, getClass().getClassLoader());
      metricProvider = (Binding<IMetricProvider>) linker.requestBinding("com.torsara.common.metric.IMetricProvider", AndroidModule.class, getClass().getClassLoader());
      downloadService = (Binding<IDownloadService>) linker.requestBinding("com.torsara.player.service.download.IDownloadService", AndroidModule.class, getClass().getClassLoader());
      touchManager = (Binding<ITouchManager>) linker.requestBinding("com.torsara.player.touch.ITouchManager", AndroidModule.class, getClass().getClassLoader());
      zoningHostFactory = (Binding<IZoningHostFactory>) linker.requestBinding("com.torsara.player.hosting.zoning.IZoningHostFactory", AndroidModule.class, getClass().getClassLoader());
      alertLoader = (Binding<CapAlertLoader>) linker.requestBinding("com.torsara.player.cap.CapAlertLoader", AndroidModule.class, getClass().getClassLoader());
      alertCache = (Binding<CapAlertCache>) linker.requestBinding("com.torsara.player.cap.CapAlertCache", AndroidModule.class, getClass().getClassLoader());
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", AndroidModule.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(host);
      getBindings.add(appLoader);
      getBindings.add(appUtils);
      getBindings.add(serviceProviderFactory);
      getBindings.add(socialService);
      getBindings.add(appDataCleaner);
      getBindings.add(assetPlayCounter);
      getBindings.add(webCore);
      getBindings.add(localizer);
      getBindings.add(alertPublisher);
      getBindings.add(metricProvider);
      getBindings.add(downloadService);
      getBindings.add(touchManager);
      getBindings.add(zoningHostFactory);
      getBindings.add(alertLoader);
      getBindings.add(alertCache);
      getBindings.add(settings);
      getBindings.add(mapper);
      getBindings.add(bus);
      getBindings.add(log);
    }

    @Override
    public AppLauncher get() {
      // Traced on a fresh graph: the IAppLoader step already caches IAssetPlayCounter and
      // IDownloadService, and the IWebCore step caches ITouchManager. When those arguments come up
      // later in this call, their provide methods do not run again. IZoningHostFactory then reuses
      // the cached IWebCore before provideAppLauncher finally runs.
      return module.provideAppLauncher(host.get(), appLoader.get(), appUtils.get(), serviceProviderFactory.get(), socialService.get(), appDataCleaner.get(), assetPlayCounter.get(), webCore.get(), localizer.get(), alertPublisher.get(), metricProvider.get(), downloadService.get(), touchManager.get(), zoningHostFactory.get(), alertLoader.get(), alertCache.get(), settings.get(), mapper.get(), bus.get(), log.get());
    }
  }

  /**
   * Builds IZoningHostFactory from the web core, PlayRecorderService (not contributed here),
   * settings, mapper and log. It shares its cached IWebCore with AppLauncher.
   */
  public static final class ProvideZoningHostFactoryProvidesAdapter extends ProvidesBinding<IZoningHostFactory>
      implements Provider<IZoningHostFactory> {
    private final AndroidModule module;
    private Binding<IWebCore> webCore;
    private Binding<PlayRecorderService> playRecorderService;
    private Binding<Settings> settings;
    private Binding<ObjectMapper> mapper;
    private Binding<ILog> log;

    public ProvideZoningHostFactoryProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.zoning.IZoningHostFactory", true, "com.torsara.player.AndroidModule", "provideZoningHostFactory");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      webCore = (Binding<IWebCore>) linker.requestBinding("com.torsara.player.html.IWebCore", AndroidModule.class, getClass().getClassLoader());
      playRecorderService = (Binding<PlayRecorderService>) linker.requestBinding("com.torsara.player.recorder.PlayRecorderService", AndroidModule.class, getClass().getClassLoader());
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      mapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(webCore);
      getBindings.add(playRecorderService);
      getBindings.add(settings);
      getBindings.add(mapper);
      getBindings.add(log);
    }

    @Override
    public IZoningHostFactory get() {
      return module.provideZoningHostFactory(webCore.get(), playRecorderService.get(), settings.get(), mapper.get(), log.get());
    }
  }

  /**
   * IRestClient is layered on IHttpClient and ObjectMapper. AppLoader, ConnectDataProvider and
   * SetupService all request it, so they share one REST client and, through it, one HTTP client.
   */
  public static final class ProvideRestClientProvidesAdapter extends ProvidesBinding<IRestClient>
      implements Provider<IRestClient> {
    private final AndroidModule module;
    private Binding<IHttpClient> httpClient;
    private Binding<ObjectMapper> objectMapper;

    public ProvideRestClientProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.rest.IRestClient", true, "com.torsara.player.AndroidModule", "provideRestClient");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      httpClient = (Binding<IHttpClient>) linker.requestBinding("com.torsara.common.http.IHttpClient", AndroidModule.class, getClass().getClassLoader());
      objectMapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(httpClient);
      getBindings.add(objectMapper);
    }

    @Override
    public IRestClient get() {
      // Traced on a fresh graph: provideILog, provideHttpClient, provideObjectMapper, then
      // provideRestClient, for four module calls. Every later IRestClient request reuses that
      // result without any module call.
      return module.provideRestClient(httpClient.get(), objectMapper.get());
    }
  }

  /**
   * The one IHttpClient for RestClient, Downloader and FeedRequester. It needs only ILog, so it
   * can be built before Settings or Configuration exist.
   */
  public static final class ProvideHttpClientProvidesAdapter extends ProvidesBinding<IHttpClient>
      implements Provider<IHttpClient> {
    private final AndroidModule module;
    private Binding<ILog> log;

    public ProvideHttpClientProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.http.IHttpClient", true, "com.torsara.player.AndroidModule", "provideHttpClient");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(log);
    }

    @Override
    public IHttpClient get() {
      return module.provideHttpClient(log.get());
    }
  }

  /**
   * ISqlConnectionFactory needs Context, LoaderManager and ILog. It is requested by the resource
   * cache, the asset play counter and the app loader adapters.
   */
  public static final class ProvideSqlConnectionFactoryProvidesAdapter extends ProvidesBinding<ISqlConnectionFactory>
      implements Provider<ISqlConnectionFactory> {
    private final AndroidModule module;
    private Binding<Context> context;
    private Binding<LoaderManager> loaderManager;
    private Binding<ILog> log;

    public ProvideSqlConnectionFactoryProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.database.ISqlConnectionFactory", true, "com.torsara.player.AndroidModule", "provideSqlConnectionFactory");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
      loaderManager = (Binding<LoaderManager>) linker.requestBinding("android.app.LoaderManager", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(loaderManager);
      getBindings.add(log);
    }

    @Override
    public ISqlConnectionFactory get() {
      // Because the factory is cached, provideContext and provideLoaderManager are consulted for
      // it only on the first get. Later calls to this adapter return the same factory.
      return module.provideSqlConnectionFactory(context.get(), loaderManager.get(), log.get());
    }
  }

  /**
   * Leaf binding for Android's LoaderManager, taken straight from the module. Only the SQL
   * connection factory adapter requests it here.
   */
  public static final class ProvideLoaderManagerProvidesAdapter extends ProvidesBinding<LoaderManager>
      implements Provider<LoaderManager> {
    private final AndroidModule module;

    public ProvideLoaderManagerProvidesAdapter(AndroidModule module) {
      super("android.app.LoaderManager", true, "com.torsara.player.AndroidModule", "provideLoaderManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public LoaderManager get() {
      return module.provideLoaderManager();
    }
  }

  /**
   * Exposes SqsChannelFactory, resolved outside this module, as the generic IChannelFactory.
   * IIncomingConnection depends on this interface key, not on the SQS class.
   */
  public static final class ProvideChannelFactoryProvidesAdapter extends ProvidesBinding<IChannelFactory>
      implements Provider<IChannelFactory> {
    private final AndroidModule module;
    private Binding<SqsChannelFactory> sqsChannelFactory;

    public ProvideChannelFactoryProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.messaging.IChannelFactory", true, "com.torsara.player.AndroidModule", "provideChannelFactory");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      sqsChannelFactory = (Binding<SqsChannelFactory>) linker.requestBinding("com.torsara.common.aws.SqsChannelFactory", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sqsChannelFactory);
    }

    @Override
    public IChannelFactory get() {
      return module.provideChannelFactory(sqsChannelFactory.get());
    }
  }

  /**
   * Leaf binding for SqsSubscriberOptions. No adapter in this module requests it.
   */
  public static final class ProvideSqsSubscriberOptionsProvidesAdapter extends ProvidesBinding<SqsSubscriberOptions>
      implements Provider<SqsSubscriberOptions> {
    private final AndroidModule module;

    public ProvideSqsSubscriberOptionsProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.aws.SqsSubscriberOptions", true, "com.torsara.player.AndroidModule", "provideSqsSubscriberOptions");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public SqsSubscriberOptions get() {
      return module.provideSqsSubscriberOptions();
    }
  }

  /**
   * IPublisher is backed by SqsPublisher, a key resolved outside this module. None of these
   * adapters asks for IPublisher.
   */
  public static final class ProvidePublisherProvidesAdapter extends ProvidesBinding<IPublisher>
      implements Provider<IPublisher> {
    private final AndroidModule module;
    private Binding<SqsPublisher> sqsPublisher;

    public ProvidePublisherProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.messaging.IPublisher", true, "com.torsara.player.AndroidModule", "providePublisher");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      sqsPublisher = (Binding<SqsPublisher>) linker.requestBinding("com.torsara.common.aws.SqsPublisher", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sqsPublisher);
    }

    @Override
    public IPublisher get() {
      return module.providePublisher(sqsPublisher.get());
    }
  }

  /**
   * Wraps SqsClient as ISqsClient. As with IPublisher, no adapter here requests the interface key.
   */
  public static final class ProvideSqsClientProvidesAdapter extends ProvidesBinding<ISqsClient>
      implements Provider<ISqsClient> {
    private final AndroidModule module;
    private Binding<SqsClient> sqsClient;

    public ProvideSqsClientProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.aws.ISqsClient", true, "com.torsara.player.AndroidModule", "provideSqsClient");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      sqsClient = (Binding<SqsClient>) linker.requestBinding("com.torsara.common.aws.SqsClient", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sqsClient);
    }

    @Override
    public ISqsClient get() {
      return module.provideSqsClient(sqsClient.get());
    }
  }

  /**
   * Interface view of the ConnectDataProvider key contributed by the next adapter. As with the
   * download service pair, both keys lead to one cached ConnectDataProvider.
   */
  public static final class ProvideIConnectDataProviderProvidesAdapter extends ProvidesBinding<IConnectDataProvider>
      implements Provider<IConnectDataProvider> {
    private final AndroidModule module;
    private Binding<ConnectDataProvider> connectDataProvider;

    public ProvideIConnectDataProviderProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.aws.IConnectDataProvider", true, "com.torsara.player.AndroidModule", "provideIConnectDataProvider");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      connectDataProvider = (Binding<ConnectDataProvider>) linker.requestBinding("com.torsara.common.aws.ConnectDataProvider", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(connectDataProvider);
    }

    @Override
    public IConnectDataProvider get() {
      return module.provideIConnectDataProvider(connectDataProvider.get());
    }
  }

  /**
   * Concrete ConnectDataProvider built from EndpointProvider, the REST client and log. A first
   * call goes through IRestClient, so the HTTP client and ObjectMapper are created first if they
   * are not cached yet.
   */
  public static final class ProvideConnectDataProviderProvidesAdapter extends ProvidesBinding<ConnectDataProvider>
      implements Provider<ConnectDataProvider> {
    private final AndroidModule module;
    private Binding<EndpointProvider> endpointProvider;
    private Binding<IRestClient> restClient;
    private Binding<ILog> log;

    public ProvideConnectDataProviderProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.aws.ConnectDataProvider", true, "com.torsara.player.AndroidModule", "provideConnectDataProvider");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.common.util.EndpointProvider", AndroidModule.class, getClass().getClassLoader());
      restClient = (Binding<IRestClient>) linker.requestBinding("com.torsara.common.rest.IRestClient", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(endpointProvider);
      getBindings.add(restClient);
      getBindings.add(log);
    }

    @Override
    public ConnectDataProvider get() {
      return module.provideConnectDataProvider(endpointProvider.get(), restClient.get(), log.get());
    }
  }

  public static final class ProvideIncomingConnectionProvidesAdapter extends ProvidesBinding<IIncomingConnection>
      implements Provider<IIncomingConnection> {
    private final AndroidModule module;
    /**
     * Named for the SQS factory but typed and keyed as IChannelFactory. It receives whatever the
     * ChannelFactory adapter returns, not an SqsChannelFactory requested directly.
     */
    private Binding<IChannelFactory> sqsChannelFactory;
    private Binding<ILog> log;

    public ProvideIncomingConnectionProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.messaging.connection.IIncomingConnection", true, "com.torsara.player.AndroidModule", "provideIncomingConnection");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      sqsChannelFactory = (Binding<IChannelFactory>) linker.requestBinding("com.torsara.common.messaging.IChannelFactory", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sqsChannelFactory);
      getBindings.add(log);
    }

    @Override
    public IIncomingConnection get() {
      return module.provideIncomingConnection(sqsChannelFactory.get(), log.get());
    }
  }

  /**
   * INetworkProvider needs only ILog. Its consumer among these adapters is SetupService.
   */
  public static final class ProvideNetworkProviderProvidesAdapter extends ProvidesBinding<INetworkProvider>
      implements Provider<INetworkProvider> {
    private final AndroidModule module;
    private Binding<ILog> log;

    public ProvideNetworkProviderProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.network.INetworkProvider", true, "com.torsara.player.AndroidModule", "provideNetworkProvider");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(log);
    }

    @Override
    public INetworkProvider get() {
      return module.provideNetworkProvider(log.get());
    }
  }

  /**
   * Configuration is derived from Settings alone, which puts it one step further from the
   * ISettingsProvider root than Settings. SocketFactory is the adapter here that reads it.
   */
  public static final class ProvideConfigurationProvidesAdapter extends ProvidesBinding<Configuration>
      implements Provider<Configuration> {
    private final AndroidModule module;
    private Binding<Settings> settings;

    public ProvideConfigurationProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.configuration.Configuration", true, "com.torsara.player.AndroidModule", "provideConfiguration");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(settings);
    }

    @Override
    public Configuration get() {
      return module.provideConfiguration(settings.get());
    }
  }

  /**
   * Central settings object, built from ISettingsProvider and ILog. Eleven adapters in this module
   * request Settings, and all of them receive this one cached value.
   */
  public static final class ProvideSettingsProvidesAdapter extends ProvidesBinding<Settings>
      implements Provider<Settings> {
    private final AndroidModule module;
    private Binding<ISettingsProvider> settingsProvider;
    private Binding<ILog> log;

    public ProvideSettingsProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.util.settings.Settings", true, "com.torsara.player.AndroidModule", "provideSettings");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      settingsProvider = (Binding<ISettingsProvider>) linker.requestBinding("com.torsara.common.util.settings.ISettingsProvider", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(settingsProvider);
      getBindings.add(log);
    }

    @Override
    public Settings get() {
      // settingsProvider is pulled before log, so on a fresh graph provideSettingsProvider runs
      // before provideILog.
      return module.provideSettings(settingsProvider.get(), log.get());
    }
  }

  /**
   * The one Jackson ObjectMapper for the graph, shared by the REST client, app loader, app
   * launcher, zoning host factory and social client adapters. Any configuration
   * provideObjectMapper applies to it affects the JSON handling of all of them.
   */
  public static final class ProvideObjectMapperProvidesAdapter extends ProvidesBinding<ObjectMapper>
      implements Provider<ObjectMapper> {
    private final AndroidModule module;

    public ProvideObjectMapperProvidesAdapter(AndroidModule module) {
      super("com.fasterxml.jackson.databind.ObjectMapper", true, "com.torsara.player.AndroidModule", "provideObjectMapper");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ObjectMapper get() {
      return module.provideObjectMapper();
    }
  }

  /**
   * The one Otto Bus for the graph. LanguageManager, AppLoader, AppLauncher and NetworkChecker all
   * receive this instance, so an event posted through it reaches subscribers registered on it by
   * any of them.
   */
  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus>
      implements Provider<Bus> {
    private final AndroidModule module;

    public ProvideBusProvidesAdapter(AndroidModule module) {
      super("com.squareup.otto.Bus", true, "com.torsara.player.AndroidModule", "provideBus");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Bus get() {
      return module.provideBus();
    }
  }

  /**
   * Binds ISystemUtility through provideMaintenanceUtility, using Settings and ILog.
   * NetworkChecker and SetupService ask for this key.
   */
  public static final class ProvideMaintenanceUtilityProvidesAdapter extends ProvidesBinding<ISystemUtility>
      implements Provider<ISystemUtility> {
    private final AndroidModule module;
    private Binding<Settings> settings;
    private Binding<ILog> log;

    public ProvideMaintenanceUtilityProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.ISystemUtility", true, "com.torsara.player.AndroidModule", "provideMaintenanceUtility");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(settings);
      getBindings.add(log);
    }

    @Override
    public ISystemUtility get() {
      return module.provideMaintenanceUtility(settings.get(), log.get());
    }
  }

  /**
   * IWebCore is assembled from settings, the audio and touch managers, AppUtils and log.
   */
  public static final class ProvideWebCoreProvidesAdapter extends ProvidesBinding<IWebCore>
      implements Provider<IWebCore> {
    private final AndroidModule module;
    private Binding<Settings> settings;
    private Binding<IAudioManager> audioManager;
    private Binding<ITouchManager> touchManager;
    private Binding<AppUtils> appUtils;
    private Binding<ILog> log;

    public ProvideWebCoreProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.html.IWebCore", true, "com.torsara.player.AndroidModule", "provideWebCore");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      audioManager = (Binding<IAudioManager>) linker.requestBinding("com.torsara.sdk.util.IAudioManager", AndroidModule.class, getClass().getClassLoader());
      touchManager = (Binding<ITouchManager>) linker.requestBinding("com.torsara.player.touch.ITouchManager", AndroidModule.class, getClass().getClassLoader());
      appUtils = (Binding<AppUtils>) linker.requestBinding("com.torsara.player.hosting.launcher.AppUtils", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(settings);
      getBindings.add(audioManager);
      getBindings.add(touchManager);
      getBindings.add(appUtils);
      getBindings.add(log);
    }

    @Override
    public IWebCore get() {
      // Pulls settings first, then IAudioManager and ITouchManager, each built from its Android
      // implementation on first use, then AppUtils and log. The result is shared by the zoning
      // host factory and AppLauncher.
      return module.provideWebCore(settings.get(), audioManager.get(), touchManager.get(), appUtils.get(), log.get());
    }
  }

  /**
   * Wraps the IVideoPlayer binding in an IVideoRenderer. This adapter creates no player of its
   * own; it passes on the cached one.
   */
  public static final class ProvideVideoRendererProvidesAdapter extends ProvidesBinding<IVideoRenderer>
      implements Provider<IVideoRenderer> {
    private final AndroidModule module;
    private Binding<IVideoPlayer> videoPlayer;

    public ProvideVideoRendererProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.video.IVideoRenderer", true, "com.torsara.player.AndroidModule", "provideVideoRenderer");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      videoPlayer = (Binding<IVideoPlayer>) linker.requestBinding("com.torsara.sdk.interfaces.IVideoPlayer", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(videoPlayer);
    }

    @Override
    public IVideoRenderer get() {
      return module.provideVideoRenderer(videoPlayer.get());
    }
  }

  /**
   * IVideoPlayer is built from Context, Settings and ILog. Among these adapters, only the video
   * renderer requests it.
   */
  public static final class ProvideVideoPlayerProvidesAdapter extends ProvidesBinding<IVideoPlayer>
      implements Provider<IVideoPlayer> {
    private final AndroidModule module;
    private Binding<Context> context;
    private Binding<Settings> settings;
    private Binding<ILog> log;

    public ProvideVideoPlayerProvidesAdapter(AndroidModule module) {
      super("com.torsara.sdk.interfaces.IVideoPlayer", true, "com.torsara.player.AndroidModule", "provideVideoPlayer");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(settings);
      getBindings.add(log);
    }

    @Override
    public IVideoPlayer get() {
      return module.provideVideoPlayer(context.get(), settings.get(), log.get());
    }
  }

  public static final class ProvideDownloadServiceProvidesAdapter extends ProvidesBinding<DownloadService>
      implements Provider<DownloadService> {
    private final AndroidModule module;
    private Binding<IDownloader> downloader;
    /**
     * Named database but bound to IResourceCache. It is the second argument of
     * provideDownloadService.
     */
    private Binding<IResourceCache> database;
    private Binding<IMetricProvider> metricProvider;
    private Binding<ILog> log;

    public ProvideDownloadServiceProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.service.download.DownloadService", true, "com.torsara.player.AndroidModule", "provideDownloadService");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      downloader = (Binding<IDownloader>) linker.requestBinding("com.torsara.player.service.download.IDownloader", AndroidModule.class, getClass().getClassLoader());
      database = (Binding<IResourceCache>) linker.requestBinding("com.torsara.player.service.download.IResourceCache", AndroidModule.class, getClass().getClassLoader());
      metricProvider = (Binding<IMetricProvider>) linker.requestBinding("com.torsara.common.metric.IMetricProvider", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(downloader);
      getBindings.add(database);
      getBindings.add(metricProvider);
      getBindings.add(log);
    }

    @Override
    public DownloadService get() {
      // Traced on a fresh graph: downloader.get runs provideILog, provideHttpClient and
      // provideDownloader. database.get runs provideContext, provideLoaderManager,
      // provideSqlConnectionFactory and provideResourceCache, with log already cached.
      // metricProvider.get resolves MetricProvider and runs provideMetricProvider. Only then does
      // provideDownloadService run.
      return module.provideDownloadService(downloader.get(), database.get(), metricProvider.get(), log.get());
    }
  }

  /**
   * Exposes the concrete DownloadService under IDownloadService. AppLoader and AppLauncher request
   * the interface key while LanguageManager requests the concrete one, and both paths go through
   * the one cached DownloadService.
   */
  public static final class ProvideInternalIDownloadServiceProvidesAdapter extends ProvidesBinding<IDownloadService>
      implements Provider<IDownloadService> {
    private final AndroidModule module;
    private Binding<DownloadService> downloadService;

    public ProvideInternalIDownloadServiceProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.service.download.IDownloadService", true, "com.torsara.player.AndroidModule", "provideInternalIDownloadService");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      downloadService = (Binding<DownloadService>) linker.requestBinding("com.torsara.player.service.download.DownloadService", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(downloadService);
    }

    @Override
    public IDownloadService get() {
      return module.provideInternalIDownloadService(downloadService.get());
    }
  }

  /**
   * IResourceCache is built from the SQL connection factory and log. DownloadService receives it
   * as its database argument.
   */
  public static final class ProvideResourceCacheProvidesAdapter extends ProvidesBinding<IResourceCache>
      implements Provider<IResourceCache> {
    private final AndroidModule module;
    private Binding<ISqlConnectionFactory> connectionFactory;
    private Binding<ILog> log;

    public ProvideResourceCacheProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.service.download.IResourceCache", true, "com.torsara.player.AndroidModule", "provideResourceCache");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      connectionFactory = (Binding<ISqlConnectionFactory>) linker.requestBinding("com.torsara.common.database.ISqlConnectionFactory", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(connectionFactory);
      getBindings.add(log);
    }

    @Override
    public IResourceCache get() {
      return module.provideResourceCache(connectionFactory.get(), log.get());
    }
  }

  /**
   * Leaf binding for IWifiManager. NetworkChecker is its requester among these adapters.
   */
  public static final class ProvideWifiManagerProvidesAdapter extends ProvidesBinding<IWifiManager>
      implements Provider<IWifiManager> {
    private final AndroidModule module;

    public ProvideWifiManagerProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.IWifiManager", true, "com.torsara.player.AndroidModule", "provideWifiManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public IWifiManager get() {
      return module.provideWifiManager();
    }
  }

  /**
   * Adapts the Ping class, resolved outside this module, to the IPing key that NetworkChecker
   * requests.
   */
  public static final class ProvidePingProvidesAdapter extends ProvidesBinding<IPing>
      implements Provider<IPing> {
    private final AndroidModule module;
    private Binding<Ping> ping;

    public ProvidePingProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.network.IPing", true, "com.torsara.player.AndroidModule", "providePing");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      ping = (Binding<Ping>) linker.requestBinding("com.torsara.player.util.network.Ping", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(ping);
    }

    @Override
    public IPing get() {
      return module.providePing(ping.get());
    }
  }

  /**
   * Interface key over the concrete NetworkChecker binding. Requests for either key end at the
   * same cached NetworkChecker.
   */
  public static final class ProvideINetworkCheckerProvidesAdapter extends ProvidesBinding<INetworkChecker>
      implements Provider<INetworkChecker> {
    private final AndroidModule module;
    private Binding<NetworkChecker> networkChecker;

    public ProvideINetworkCheckerProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.network.INetworkChecker", true, "com.torsara.player.AndroidModule", "provideINetworkChecker");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      networkChecker = (Binding<NetworkChecker>) linker.requestBinding("com.torsara.player.util.network.NetworkChecker", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(networkChecker);
    }

    @Override
    public INetworkChecker get() {
      return module.provideINetworkChecker(networkChecker.get());
    }
  }

  /**
   * Concrete NetworkChecker with eight collaborators. They include the ping, wifi manager and
   * system utility bindings from this module, plus the AlertPublisher and EndpointProvider keys
   * from outside it.
   */
  public static final class ProvideNetworkCheckerProvidesAdapter extends ProvidesBinding<NetworkChecker>
      implements Provider<NetworkChecker> {
    private final AndroidModule module;
    private Binding<IPing> ping;
    private Binding<IWifiManager> wifiManager;
    private Binding<ISystemUtility> systemUtility;
    private Binding<EndpointProvider> endpointProvider;
    private Binding<AlertPublisher> alertPublisher;
    private Binding<Settings> settings;
    private Binding<Bus> bus;
    private Binding<ILog> log;

    public ProvideNetworkCheckerProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.util.network.NetworkChecker", true, "com.torsara.player.AndroidModule", "provideNetworkChecker");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      ping = (Binding<IPing>) linker.requestBinding("com.torsara.player.util.network.IPing", AndroidModule.class, getClass().getClassLoader());
      wifiManager = (Binding<IWifiManager>) linker.requestBinding("com.torsara.player.util.IWifiManager", AndroidModule.class, getClass().getClassLoader());
      systemUtility = (Binding<ISystemUtility>) linker.requestBinding("com.torsara.player.util.ISystemUtility", AndroidModule.class, getClass().getClassLoader());
      endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.common.util.EndpointProvider", AndroidModule.class, getClass().getClassLoader());
      alertPublisher = (Binding<AlertPublisher>) linker.requestBinding("com.torsara.player.hosting.alerts.AlertPublisher", AndroidModule.class, getClass().getClassLoader());
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(ping);
      getBindings.add(wifiManager);
      getBindings.add(systemUtility);
      getBindings.add(endpointProvider);
      getBindings.add(alertPublisher);
      getBindings.add(settings);
      getBindings.add(bus);
      getBindings.add(log);
    }

    @Override
    public NetworkChecker get() {
      // Traced on a fresh graph: IPing, IWifiManager and ISystemUtility are created first, and
      // ISystemUtility builds Settings from ISettingsProvider and ILog along the way. By the time
      // the settings and log arguments come up, both are cached, so provideSettings and
      // provideILog do not run again.
      return module.provideNetworkChecker(ping.get(), wifiManager.get(), systemUtility.get(), endpointProvider.get(), alertPublisher.get(), settings.get(), bus.get(), log.get());
    }
  }

  /**
   * IDownloader is built from the HTTP client and log. It is the first argument DownloadService
   * pulls, so it is built before the resource cache.
   */
  public static final class ProvideDownloaderProvidesAdapter extends ProvidesBinding<IDownloader>
      implements Provider<IDownloader> {
    private final AndroidModule module;
    private Binding<IHttpClient> httpClient;
    private Binding<ILog> log;

    public ProvideDownloaderProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.service.download.IDownloader", true, "com.torsara.player.AndroidModule", "provideDownloader");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      httpClient = (Binding<IHttpClient>) linker.requestBinding("com.torsara.common.http.IHttpClient", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(httpClient);
      getBindings.add(log);
    }

    @Override
    public IDownloader get() {
      return module.provideDownloader(httpClient.get(), log.get());
    }
  }

  /**
   * SetupService gathers the splash screen (not contributed here), system utility, network
   * provider, wifi setup, endpoint provider, REST client, settings and log.
   */
  public static final class ProvideSetupServiceProvidesAdapter extends ProvidesBinding<SetupService>
      implements Provider<SetupService> {
    private final AndroidModule module;
    private Binding<SplashScreen> splashScreen;
    private Binding<ISystemUtility> systemUtility;
    private Binding<INetworkProvider> networkProvider;
    private Binding<IWifiSetup> wifiSetup;
    private Binding<EndpointProvider> endpointProvider;
    private Binding<IRestClient> client;
    private Binding<Settings> settings;
    private Binding<ILog> log;

    public ProvideSetupServiceProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.hosting.SetupService", true, "com.torsara.player.AndroidModule", "provideSetupService");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      splashScreen = (Binding<SplashScreen>) linker.requestBinding("com.torsara.player.setup.SplashScreen", AndroidModule.class, getClass().getClassLoader());
      systemUtility = (Binding<ISystemUtility>) linker.requestBinding("com.torsara.player.util.ISystemUtility", AndroidModule.class, getClass().getClassLoader());
      networkProvider = (Binding<INetworkProvider>) linker.requestBinding("com.torsara.player.util.network.INetworkProvider", AndroidModule.class, getClass().getClassLoader());
      wifiSetup = (Binding<IWifiSetup>) linker.requestBinding("com.torsara.player.setup.IWifiSetup", AndroidModule.class, getClass().getClassLoader());
      endpointProvider = (Binding<EndpointProvider>) linker.requestBinding("com.torsara.common.util.EndpointProvider", AndroidModule.class, getClass().getClassLoader());
      client = (Binding<IRestClient>) linker.requestBinding("com.torsara.common.rest.IRestClient", AndroidModule.class, getClass().getClassLoader());
      settings = (Binding<Settings>) linker.requestBinding("com.torsara.common.util.settings.Settings", AndroidModule.class, getClass().getClassLoader());
      log = (Binding<ILog>) linker.requestBinding("com.torsara.sdk.interfaces.ILog", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(splashScreen);
      getBindings.add(systemUtility);
      getBindings.add(networkProvider);
      getBindings.add(wifiSetup);
      getBindings.add(endpointProvider);
      getBindings.add(client);
      getBindings.add(settings);
      getBindings.add(log);
    }

    @Override
    public SetupService get() {
      // Because systemUtility is pulled before settings, the systemUtility step has already cached
      // Settings by the time the settings argument is reached. The client step may still have to
      // build the HTTP client and mapper.
      return module.provideSetupService(splashScreen.get(), systemUtility.get(), networkProvider.get(), wifiSetup.get(), endpointProvider.get(), client.get(), settings.get(), log.get());
    }
  }

  /**
   * Supplies a MainActivity value from the module. The members-injection key in INJECTS instead
   * fills the fields of an activity instance it is given.
   */
  public static final class ProvideMainActivityProvidesAdapter extends ProvidesBinding<MainActivity>
      implements Provider<MainActivity> {
    private final AndroidModule module;

    public ProvideMainActivityProvidesAdapter(AndroidModule module) {
      super("com.torsara.player.MainActivity", true, "com.torsara.player.AndroidModule", "provideMainActivity");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public MainActivity get() {
      // Cached like the others, so every MainActivity request in one graph returns what the module
      // handed out first.
      return module.provideMainActivity();
    }
  }

  /**
   * Leaf ILog binding with no dependencies. Because it is cached, the one logger it returns goes
   * to every adapter above that takes a log argument.
   */
  public static final class ProvideILogProvidesAdapter extends ProvidesBinding<ILog>
      implements Provider<ILog> {
    private final AndroidModule module;

    public ProvideILogProvidesAdapter(AndroidModule module) {
      super("com.torsara.sdk.interfaces.ILog", true, "com.torsara.player.AndroidModule", "provideILog");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ILog get() {
      return module.provideILog();
    }
  }

  /**
   * A separate key from ILog. No adapter in this module requests Log, so this binding does not
   * feed the log arguments the other adapters receive.
   */
  public static final class ProvideLogProvidesAdapter extends ProvidesBinding<Log>
      implements Provider<Log> {
    private final AndroidModule module;

    public ProvideLogProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.logging.Log", true, "com.torsara.player.AndroidModule", "provideLog");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Log get() {
      return module.provideLog();
    }
  }

  /**
   * Leaf binding for Android's Context. The class loader, app data cleaner, SQL connection factory
   * and video player adapters all receive this cached value.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final AndroidModule module;

    public ProvideContextProvidesAdapter(AndroidModule module) {
      super("android.content.Context", true, "com.torsara.player.AndroidModule", "provideContext");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  /**
   * Leaf ILogConfig binding. No adapter here requests it, so its consumers are injection sites
   * outside these adapters.
   */
  public static final class ProvideLogConfigProvidesAdapter extends ProvidesBinding<ILogConfig>
      implements Provider<ILogConfig> {
    private final AndroidModule module;

    public ProvideLogConfigProvidesAdapter(AndroidModule module) {
      super("com.torsara.common.logging.ILogConfig", true, "com.torsara.player.AndroidModule", "provideLogConfig");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ILogConfig get() {
      return module.provideLogConfig();
    }
  }
}
