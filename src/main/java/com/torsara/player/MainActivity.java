/*
 * Boots and restarts a kiosk-style player built on a libGDX AndroidApplication. onCreate sets JVM
 * networking properties, creates the log, builds the Dagger graph that fills the @Inject fields,
 * registers bus listeners, starts a one-second heartbeat broadcast and sets up the libGDX display.
 * It then either enters setup mode, handing GameHost this activity as the setup-complete listener,
 * or calls startPlayer to start connections, receivers, schedules and metrics. onSetupComplete
 * later reaches startPlayer the same way. Uncaught exceptions, low memory, pause and ShutdownEvent
 * all end in shutdown, which stores a reboot reason, waits, tears down connections and receivers,
 * finishes and kills the process.
 */
package com.torsara.player;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.torsara.common.Utilities;
import com.torsara.common.aws.IConnectDataProvider;
import com.torsara.common.commands.CommandException;
import com.torsara.common.commands.RootCommand;
import com.torsara.common.configuration.Configuration;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.ILogConfig;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;
import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.IValueMetricProvider;
import com.torsara.common.metric.MetricCategory;
import com.torsara.common.metric.ValueMetric;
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
import com.torsara.player.model.event.system.SendInfoEvent;
import com.torsara.player.model.event.system.SettingsChangedEvent;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.recorder.PlayRecorderService;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.ResourceChecker;
import com.torsara.player.setup.AndroidInputHandler;
import com.torsara.player.setup.AndroidWifiSetup;
import com.torsara.player.setup.ISetupCompleteListener;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.setup.SetupInfoState;
import com.torsara.player.setup.SplashScreen;
import com.torsara.player.social.DbSocialCache;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialService;
import com.torsara.player.social.SocialSyncConsumer;
import com.torsara.player.touch.AndroidTouchManager;
import com.torsara.player.util.AndroidUpdateListener;
import com.torsara.player.util.executors.MaintenanceExecutor;
import com.torsara.player.util.network.INetworkChecker;
import com.torsara.player.util.network.INetworkProvider;
import com.torsara.player.util.settings.LanguageManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.xwalk.core.XWalkPreferences;

public class MainActivity extends AndroidApplication implements ISetupCompleteListener {
	/**
	 * Number of milliseconds shutdown sleeps before tearing anything down: 6000 ms, which is 6
	 * seconds.
	 */
	private static final long RESTART_DELAY_MS = 6000;
	/**
	 * Broadcast action sent every second by AndroidHeartbeatTask with no extras, and once with
	 * Mode=Play from onSetupComplete.
	 */
	private static final String INTERNAL_HEARTBEAT = "com.torsara.player.HEARTBEAT";
	private static final String APP_SWITCH_INTENT_ACTION = "com.torsara.player.APP_SWITCH";

	/**
	 * These fields are public because MainActivity$$InjectAdapter assigns them directly. They are
	 * null until loadObjectGraph runs in onCreate, so nothing may use them before that call.
	 */
	@Inject public HeartbeatExecutor _heartbeatExecutor;
	@Inject public MaintenanceExecutor _maintenanceExecutor;
	@Inject public com.torsara.player.util.UncaughtExceptionHandler _uncaughtExceptionHandler;
	@Inject public IScheduleLoader _scheduleLoader;
	@Inject public AppInfosLoader _appInfosLoader;
	@Inject public SplashScreen _splashScreen;
	@Inject public IConnectDataProvider _connectDataProvider;
	@Inject public IIncomingConnection _incomingConnection;
	@Inject public CommandConsumer _commandConsumer;
	@Inject public InitialSocialConsumer _initialSocialConsumer;
	@Inject public EventConsumer _eventConsumer;
	@Inject public SocialSyncConsumer _socialSyncConsumer;
	@Inject public CapAlertConsumer _alertConsumer;
	@Inject public SocialService _socialService;
	@Inject public PlayRecorderService _playRecorderService;
	@Inject public DbSocialCache _dbSocialCache;
	@Inject public SocialCache _socialCache;
	@Inject public IDownloadService _downloadService;
	@Inject public IMetricProvider _metricProvider;
	@Inject public AndroidUpdateListener _updateListener;
	@Inject public INetworkChecker _networkChecker;
	@Inject public INetworkProvider _networkProvider;
	@Inject public IWifiSetup _wifiSetup;
	@Inject public LanguageManager _languageManager;
	@Inject public Settings _settings;
	@Inject public Configuration _config;
	@Inject public AndroidTouchManager _touchManager;
	@Inject public AppLauncher _appLauncher;
	@Inject public IAppLoader _appLoader;
	@Inject public GameHost _gameHost;
	@Inject public ResourceChecker _resourceChecker;
    @Inject public Bus _bus;
    @Inject public ShellServer _shell;
	@Inject public IWebCore _webCore;
	@Inject public AlertPublisher _alertPublisher;

	/**
	 * Assigned only in setupUpdateReceiver, so it stays null unless startPlayer has run.
	 */
	private BroadcastReceiver _playerUpdateReceiver;

	/**
	 * Created and started in init. ValueMetricProvider reads player uptime from it.
	 */
	private StopWatch _stopWatch;
	private Log _log;
	private ILogConfig _logConfig;

	/**
	 * Set once in onCreate. It decides between runSetup and startPlayer, and stop reads it to skip
	 * the final heartbeat.
	 */
	private boolean _isSetupMode;
	public boolean isSetupMode() {
		return _isSetupMode;
	}

    /**
     * graphics is inherited from AndroidApplication and exists only after initialize runs inside
     * setupDisplay.
     */
    public View getGameView() {
    	return graphics.getView();
    }

    /**
     * Catch uncaught exceptions from posted runnables.
     */
	@Override
	public void postRunnable(final Runnable runnable) {
		// The posting thread is captured here because the wrapped runnable runs later on another
		// thread. The handler is given the thread that posted the work.
		final Thread thread = Thread.currentThread();

		super.postRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable e) {
					// A true result from handleException means the exception was handled and the
					// player keeps running. A false result logs it, posts the stack trace as a
					// metric and restarts through shutdown.
					if (!_uncaughtExceptionHandler.handleException(thread, e)) {
						_log.error("Received an uncaught exception.");
						_metricProvider.post(MetricCategory.Application, "UncaughtException", ExceptionUtils.getStackTrace(e));
						// Restart.
						shutdown("Uncaught exception");
					}
				}
			}
		});
	}

	/**
	 * A call to add the new version that the apk is sitting on to the Android ContentProvider database.
	 */
	private void updateVersionDatabase() {
		// The outer try guards only the creation and start of the thread. Errors raised while the
		// thread runs are caught by the inner catch instead.
		try {
			_log.info("Attempting to add to version database.");

			// The content-provider query and write run on their own thread, so the version record
			// does not delay onCreate.
			Thread dbUpdateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					ContentValues values = new ContentValues();
					Cursor cursor = null;

					try {
						String packageName = _config.getString("package_name");
						// versionCode of the installed package, written with the package name and
						// an ISO timestamp without milliseconds.
						int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
						Uri appUri = Uri.parse("content://com.torsara.apps");
						
						values.put("APPLICATION", packageName);
				        values.put("VERSION", version);
				        DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();
				        values.put("TIME", fmt.print(new DateTime()));
				        
				        // Looks for an existing row for this package name. If the count is above
				        // zero the row is updated, otherwise a new row is inserted. A null cursor
				        // writes nothing.
				        cursor = getContentResolver().query(appUri, null, "APPLICATION='" + packageName + "'", null, null);
				        
				        if (cursor != null) {
				        	if (cursor.getCount() > 0) {
					        	// Update row
					        	getContentResolver().update(appUri, values, "APPLICATION='" + packageName + "'", null);
					        } else {
					        	// Add new row
					        	getContentResolver().insert(appUri, values);
					        }
				        }

				    } catch (Exception e) {
				    	_log.exception(e, "updateVersionDatabase");
				    } finally {
				    	// The cursor is closed in finally, so it is released even when update or
				    	// insert throws.
				    	if (cursor != null) {
				    		cursor.close();
				    	}
				    }
				}
			});

			dbUpdateThread.start();

		} catch (Exception e) {
			_log.exception(e, "updateVersionDatabse");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Disable HTTP keep-alive.
		System.setProperty("http.keepAlive", "false");

		// Set java DNS cache ttl to 60 seconds.
		Security.setProperty("networkaddress.cache.ttl", "60");

		// Sent first so the command app is asked to enable the player even if later startup steps
		// fail.
		enableAutoRestart();

		// Set Android STREAM_MUSIC to 0 volume.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Mutes music-stream audio at startup, with the flag removing any sound or vibration for
		// the change.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		Utilities.runSetup();

		// The log and its config must exist before loadObjectGraph, because AndroidModule is
		// constructed with both of them.
		_logConfig = new LogConfig();
		AndroidLogWriter logWriter = new AndroidLogWriter(_logConfig);
		_log = new Log("Player", logWriter);

		final String proxyHost = System.getProperty("http.proxyHost");

		if (StringUtils.isNotEmpty(proxyHost)) {
			_log.info("Proxy: %s:%s", proxyHost, System.getProperty("http.proxyPort"));
		}

		// Fills every @Inject field. All steps below rely on those fields being set.
		loadObjectGraph();

		// The log writer gets the metric provider only now, since the provider comes from the
		// graph just built.
		logWriter.setMetricProvider(_metricProvider);

		// For events.
		registerBusListeners();

		// Fires immediately and then every second on its own single-thread scheduler. It runs in
		// setup mode too and is never cancelled in this class.
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(new AndroidHeartbeatTask(), 0, 1, TimeUnit.SECONDS);

		updateVersionDatabase();
		grantStoragePermission();

		// Start the Android graphics engine.
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Disables unused sensors and asks for 8 bits each for alpha, blue, green and red. The
		// alpha channel lets setupDisplay make the surface transparent.
		config.useAccelerometer = false;
		config.useCompass = false;
		config.a = 8;
		config.b = 8;
		config.g = 8;
		config.r = 8;

		// setupDisplay calls initialize, which sets up Gdx.files and Gdx.graphics. It must run
		// before Gdx.files is read further down.
		setupDisplay(config);

		startShell();

		// Start the updater on cdm devices.
		if (_settings.getDevice() != null && _settings.getDevice().toLowerCase().contains("cdm")) {
			startUpdater();
		}

		try {
			// Setup info.
			SetupInfoState setupState = SetupInfoState.LOADING;

			// Enter setup mode if the device is not registered or wifi needs a reset.
			if (_settings.getEduId() == null || _settings.getEduId().length() < 20 || _wifiSetup.isWifiResetRequired()) {
				_isSetupMode = true;
			}

			// Initialize Wifi
			if (_wifiSetup instanceof AndroidWifiSetup) {
				AndroidWifiSetup wifiSetup = (AndroidWifiSetup) _wifiSetup;
				wifiSetup.registerWifiReceiver();
			}

			// Initialize services with the storage root.
			String rootPath = Gdx.files.getExternalStoragePath();
			_downloadService.initialize(rootPath);
			_appLoader.initialize(rootPath);

			if (_isSetupMode) {
				// Reset the player's app domain so that reloading later yields a complete reset.
				_appLoader.resetSchedule(new ArrayList<>(), null);
				_gameHost.runSetup(setupState, this);

			} else {

			  startPlayer();
			}
		} catch (Exception e) {
			// A failure anywhere in this block is logged only. The activity stays alive in
			// whatever state it reached.
			_log.exception(e, "onCreate");
		}
	}

	private void startPlayer() {
		// Apk version printed to the log.
		_log.info("Starting player. Apk version: %s", _config.getString("version"));

		// Applies the stored time zone before the receivers are set up. The wifi, update and time
		// zone receivers are registered only on this path, not in setup mode.
		setTimeZone();
		setupWifiReceiver();
		setupUpdateReceiver();
		setupTimezoneReceiver();

		// Clear social cache on language change.
		if (_settings.hasLanguageChanged()) {
			// A language change empties the database social cache and then clears the flag, so the
			// cache is wiped once per change.
			_dbSocialCache.clear();
			_settings.clearLanguageHasChanged();
		}

		// Setup tasks that should run in the appropriate context.
		init();

		// Start incoming connections.
		startIncomingConnection();

		_playRecorderService.start();

		_languageManager.setLanguage(_settings.getLanguage());

		_gameHost.run();
		
		// Check for internet connectivity and try to correct the issue.
		_networkChecker.setTryToCorrect(true);
		// Enables correction before starting, so the checker attempts repairs from its first
		// check.
		_networkChecker.start();

		// Startup maintenance.
		_maintenanceExecutor.start();

		// Start schedule.
		_scheduleLoader.start("Daily device reboot".equals(_settings.getRebootReason()));

		// Start background app infos.
		_appInfosLoader.start();

		enableWebRemoteDebugging();
		_webCore.initialize();

		// Start posting values.
		_metricProvider.addValueMetricProvider(new ValueMetricProvider());
		_log.info("Player was successfully initialized!");

	}

	private void setupDisplay(AndroidApplicationConfiguration config) {
		_log.info("Setting up player display.");
		// Hardware acceleration for the window is turned on only when the UseWebView setting is
		// true.
		if (_settings.getBoolean("UseWebView", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Keep screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The orientation is locked only if the device is already in landscape. A portrait start
		// is left unlocked.
		boolean landscape = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;

		// Lock landscape orientation.
		if (landscape) {
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Creates the libGDX view with _gameHost as the application listener. getGameView returns
		// null until this call.
		initialize(_gameHost, config);

		// logic for transparent background
		if (getGameView() instanceof SurfaceView) {
            SurfaceView glView = (SurfaceView) getGameView();
            glView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            glView.setZOrderOnTop(true);
        }

		// Hides both the navigation bar and the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
		
		// onBackPressed casts the input processor back to AndroidInputHandler, so it must stay
		// that type.
		Gdx.input.setInputProcessor(new AndroidInputHandler(this, _alertPublisher, _touchManager, _splashScreen, _log));

        // The display size is read from libGDX after initialize and stored in settings.
        _settings.setDisplayWidth(Gdx.graphics.getWidth());
        _settings.setDisplayHeight(Gdx.graphics.getHeight());
	}

	private void setTimeZone() {
		try {
			// An unknown zone ID throws, and the catch then sets America/Los_Angeles as the
			// default zone.
			DateTimeZone.setDefault(DateTimeZone.forID(_settings.getTimeZone()));
		} catch (Exception e) {
			_log.exception(e, "setTimeZone");
			DateTimeZone.setDefault(DateTimeZone.forID("America/Los_Angeles"));
		}
	}

	private void loadObjectGraph() {
		AndroidModule module = new AndroidModule(this, this, _log, _logConfig);
		// Creating the graph and calling inject(this) runs
		// MainActivity$$InjectAdapter.injectMembers, which assigns every @Inject field.
		ObjectGraph objectGraph = ObjectGraph.create(module);
		objectGraph.inject(this);

		_log.debug("Object graph generated.");
	}

	private void startShell() {
		// Starts the shell server.
        _shell.start();
	}

	private void init() {
    	Thread.currentThread().setName("Player - Main Activity");

    	// Catch uncaught exceptions.
    	Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				if (!_uncaughtExceptionHandler.handleException(thread, e)) {
					_log.error("Received an uncaught exception.");
					_metricProvider.post(MetricCategory.Application, "UncaughtException", ExceptionUtils.getStackTrace(e));
					// Restart.
					shutdown("Uncaught exception");
				}
			}
		});

        File dirs = Environment.getExternalStorageDirectory();
        _log.debug("External storage: " + dirs.getAbsolutePath());

        // Run the resource checker 60 minutes after start.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The resource checker runs once, 60 minutes after startup, on a dedicated single-thread
        // scheduler.
        scheduler.schedule(_resourceChecker, 60, TimeUnit.MINUTES);

        _stopWatch = new StopWatch();

        // Start the stop watch.
        _stopWatch.start();

        // The stored reboot reason is reported and then cleared, so a later start reports only a
        // reason that a new shutdown stored.
        String playerStarted = String.format("Player has started. Reboot reason: %s.", _settings.getRebootReason());
        _metricProvider.post(MetricCategory.Application, "PlayerStarted", playerStarted);
        _settings.setRebootReason(null);

        _metricProvider.post(MetricCategory.Application, "Platform", _settings.getPlatform());
        _metricProvider.post(MetricCategory.Application, "Device", _settings.getDevice());
        _metricProvider.post(MetricCategory.Application, "OperatingSystem", _settings.getOperatingSystem());
    }

	private void startIncomingConnection() {
    	// Connection setup runs on its own thread, so network work does not block startPlayer.
    	Thread connectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Connection data initialization.
				_connectDataProvider.initialize(_settings.getEduToken());

				// The network interval is stored in minutes and converted to seconds. The
				// heartbeat uses the larger of that value and the heartbeat interval. For example,
				// 5 minutes gives 300 s, which beats a 60 s heartbeat; an interval of 0 gives 0 s,
				// so 60 s is used.
				int interval = (int)Duration.standardMinutes(_settings.getNetworkInterval()).getStandardSeconds();
				int heartbeat = _settings.getHeartbeatInterval();
	            _heartbeatExecutor.start(_settings.getEduId(), "Player", (interval < heartbeat) ? heartbeat : interval);
	            _initialSocialConsumer.initialize();
	            _socialSyncConsumer.subscribe(_settings.getEduId());

	            // With an interval above zero the connection starts with false, meaning polling.
	            // With an interval of zero it starts with true.
	            boolean polling = interval > 0;
				_incomingConnection.start(!polling);

	            _commandConsumer.initialize();
	            _eventConsumer.initialize();
	            _alertConsumer.subscribeToAlerts();

				// In polling mode the connection is restarted every networkInterval minutes, and
				// the first restart also waits one interval. For example, 5 gives restarts at 5,
				// 10, 15 minutes and so on.
				if (interval > 0) {
					Runnable initIncomingConnection = new Runnable(){
						@Override
						public void run() {
							// Initialize in polling mode.
							_incomingConnection.start(false);
						}
					};

					ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
					scheduler.scheduleAtFixedRate(initIncomingConnection,
							_settings.getNetworkInterval(),_settings.getNetworkInterval(), TimeUnit.MINUTES);
				}
			}
		});

		connectThread.start();
	}

	private void registerBusListeners() {
		// Registering this activity lets its @Subscribe methods receive shutdown, settings-changed
		// and send-info events.
		registerBusListener(this);
		registerBusListener(_socialService);
		registerBusListener(_incomingConnection);
		registerBusListener(_appLauncher);
		registerBusListener(_appLoader);
		registerBusListener(_socialCache);
		registerBusListener(_networkChecker);
		registerBusListener(_splashScreen);
	}

	private void registerBusListener(Object object) {
		_bus.register(object);
		_log.verbose("Registered bus listener %s.", object.toString());
	}

	private BroadcastReceiver _wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles only supplicant connection changes. A missing extra counts as disconnected.
			if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				Boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
				if (connected) {
					_log.info("****** REGAINED WIFI SIGNAL ******");
					_metricProvider.post(MetricCategory.Application, "NetworkConnected", "Gained connection.");
				} else {
					_log.warn("****** LOST WIFI SIGNAL ******");
					_metricProvider.post(MetricCategory.Application, "NetworkConnected", "Lost connection.");
				}
			}
		}
	};

	private void setupWifiReceiver() {
		_log.debug("Setting up wifi receiver.");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

		registerReceiver(_wifiReceiver, intentFilter);
	}

	private BroadcastReceiver _timezoneReceiver;
	private void setupTimezoneReceiver() {
		_log.debug("Setting up receiver for updating timezone.");

		// Stores the zone name from the "timezone" extra and then reapplies it through
		// setTimeZone. An invalid name ends up as the fallback zone.
		_timezoneReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Set timezone in Settings
				String timezone = intent.getStringExtra("timezone");
				_settings.setTimeZone(timezone);

				// Apply the new timezone.
				setTimeZone();
			}
		};

		IntentFilter filter = new IntentFilter("com.torsara.commandreceiver.SET_TIMEZONE");
		registerReceiver(_timezoneReceiver, filter);
	}

	private void setupUpdateReceiver() {
		_log.debug("Registering player update receiver.");

		// The receiver object comes from the update listener. Only the action filter is built
		// here.
		_playerUpdateReceiver = _updateListener.getPlayerUpdateReceiver();

		final IntentFilter updateIntentFilter = new IntentFilter();
		updateIntentFilter.addAction("com.torsara.eduCommand.PLAYER_UPDATE");
		registerReceiver(_playerUpdateReceiver, updateIntentFilter);
	}

	private void enableWebRemoteDebugging() {
		// Remote debugging is enabled when the WebRemoteDebugging setting is true or when the
		// environment is Staging.
		if (_settings.getBoolean("WebRemoteDebugging", false)
				|| _settings.getEnvironment() == com.torsara.common.configuration.Environment.Staging) {
			_log.info("Enabling xwalk remote debugging.");
			XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
		}
	}

	@Override
    protected void onStop() {
    	_log.debug("onStop");
        super.onStop();
    }

	@Override
	protected void onPause() {
		_log.debug("onPause");
		super.onPause();
		// Any pause enters the full shutdown path. Passing null keeps whatever reboot reason is
		// already stored.
		shutdown(null);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();

        _networkChecker.stop();
        _log.debug("HIT onDestroy");
    }

	@Override
    protected void onResume() {
        super.onResume();
        _log.debug("HIT onResume");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Native heap sizes are reported in bytes and divided by 1024 to get KB; for example,
        // 8388608 bytes is 8192 KB. PSS from getMemoryUsage is already in KB.
        _log.error("Low memory! Pss: %dKb. Native heap: %dKb. Native heap allocated: %dKb. %s",
        		getMemoryUsage(),
        		Debug.getNativeHeapSize() / 1024,
        		Debug.getNativeHeapAllocatedSize() / 1024,
        		getSystemMemory().toString());

        try {
        	_log.error("Causing memory dump.");
  	       	// A failed heap dump is only logged. The restart below still happens.
  	       	Debug.dumpHprofData("/sdcard/dump.hprof");
          } catch (Exception e) {
          	_log.exception(e, "onLowMemory");
  	  	}

        // Restart.
        shutdown("Low memory");
    }

    /**
     * Blocks the calling thread for RESTART_DELAY_MS before tearing down, so calls from the main
     * thread stall the UI for that long.
     */
    private void shutdown(String rebootReason) {
		_log.info("Activity shutdown started.");

		// A null reason leaves the previously stored reason in place.
		if (rebootReason != null) {
			_settings.setRebootReason(rebootReason);
		}

		// Notify the command app if edu info was cleared.
		if ("Cleared edu info".equals(rebootReason)) {
			Intent intent = new Intent("com.torsara.player.RESET");
			intent.setPackage("com.torsara.educommand");
			sendBroadcast(intent);
		}

    	try {
    		_log.info("Restarting in %s ms", RESTART_DELAY_MS);

        	Thread.sleep(RESTART_DELAY_MS);

    		// Teardown runs in this order: disconnect messaging, unregister receivers, dispose the
    		// launcher, finish, then kill the process. If any step throws, the catch still calls
    		// stop, so the process is killed either way.
    		disconnectFromSocket();
    		unregisterIntentReceivers();

    		_appLauncher.dispose();

    		finish();

			stop();
    	} catch (Exception e) {
    		_log.error("Received an error while shutting down application.");
    		_log.exception(e, "shutdown");
    		stop();
    	}
	}

    private void stop() {
    	// Send one last heartbeat before killing the process.
    	if (!_isSetupMode) {
    		_heartbeatExecutor.sendHeartbeat(_settings.getEduId(), "Player");
    	}

        int pid = android.os.Process.myPid();
        _log.info("Killing process id %d.", pid);
        android.os.Process.killProcess(pid);
    }


	private static int getMemoryUsage() {
		Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(debugMemoryInfo);
		// Total PSS of this process in KB.
		return debugMemoryInfo.getTotalPss();
	}

	private MemoryInfo getSystemMemory() {
		// Report total system memory usage.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		return new MemoryInfo(activityManager);
	}

    private void unregisterIntentReceivers() {
    	if (_wifiSetup instanceof AndroidWifiSetup) {
    		// Unregister wifi manager receiver.
    		AndroidWifiSetup wifiSetup = (AndroidWifiSetup) _wifiSetup;
    		wifiSetup.unregisterWifiReceiver();
    	}

    	try {
	    	_log.verbose("Unregistering wifi receiver.");
	    	unregisterReceiver(_wifiReceiver);

	    	_log.verbose("Unregistering player update receiver.");
			unregisterReceiver(_playerUpdateReceiver);

	        _log.verbose("Unregistering command receiver.");
	        unregisterReceiver(_timezoneReceiver);
    	} catch (Exception ex) {
    		_log.error("unregisterIntentReceivers: %s", ex.toString());
    	}
    }

    private void disconnectFromSocket() {
		_log.debug("Disposing of social consumer (RabbitMQ).");
        // Disposes the incoming message connection so no further messages are consumed during
        // shutdown.
        _incomingConnection.dispose();
	}

    @Subscribe
	public void onShutdownCommand(final ShutdownEvent event) {
		// Shut down by a command event.
		_log.info("Received a command request to shutdown the player.");
		// The reboot reason from the event is passed through and stored by shutdown.
		shutdown(event.getRebootReason());
	}

    @Subscribe
	public void onSettingsChanged(final SettingsChangedEvent event) {
		// The web core is reinitialized on the thread that delivered the event. The game-host
		// update is posted to the render thread instead, and it goes through this class's
		// postRunnable wrapper.
		_webCore.initialize();
		// Game update must always run on game thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				_gameHost.updateSettings();
			}
		});

		// Tells the command app that settings changed, using an explicit package target.
		final Intent intent = new Intent("com.torsara.player.SETTINGS_CHANGED");
		intent.setPackage("com.torsara.educommand");
		sendBroadcast(intent);
	}

    @Subscribe
    public void onSendInfo(final SendInfoEvent infoEvent) {
    	// An empty package name means the broadcast stays implicit and reaches any receiver of the
    	// action. Otherwise it is limited to that package.
    	String packageName = _settings.getInfoPackageName();

    	final Intent intent = new Intent(APP_SWITCH_INTENT_ACTION);

        // If we have given a package name, use explicit intents. If we haven't, use implicit intents.
    	if (!packageName.isEmpty()) {
    		intent.setPackage(packageName);
    	}

        intent.putExtra("DEVICE_NAME", _settings.getEduName());
        intent.putExtra("APP_NAME", infoEvent.getAppName());
        intent.putExtra("ASSET_ID", infoEvent.getAssetID());
        intent.putExtra("ASSET_INFO", infoEvent.getAssetInfo());
        intent.putExtra("URL", infoEvent.getUrl());
        intent.putExtra("DURATION", infoEvent.getDuration());
        sendBroadcast(intent);
    }

	@Override
	public void onSetupComplete() {
		// Tells the command app the player has switched to Play mode, then runs the normal player
		// startup that setup mode skipped.
		final Intent intent = new Intent(INTERNAL_HEARTBEAT);
        intent.putExtra("Mode", "Play");
        intent.setPackage("com.torsara.educommand");
        sendBroadcast(intent);

		startPlayer();
	}

    @Override
	public void onBackPressed() {
		// When the Lock setting is true, the back button is ignored entirely.
		if (!_settings.getBoolean("Lock", false)) {
			// Without a connected network, back opens wifi setup through the input handler. With
			// one, it asks the command app for a short delay and then performs the default back
			// behaviour.
			if (!isWifiConnected()) {
				((AndroidInputHandler)Gdx.input.getInputProcessor()).launchWifi();
			} else {
				Intent intent = new Intent("com.torsara.player.SHORT_DELAY");
				intent.setPackage("com.torsara.educommand");
				sendBroadcast(intent);

				// On devices whose name contains the matched token, the system settings screen is
				// opened as a new task before the default back handling runs.
				if (_settings.getDevice() != null && _settings.getDevice().contains("darcy")) {
					// On darcy devices, open the system settings.
					Intent settings = new Intent(android.provider.Settings.ACTION_SETTINGS);
					settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(settings);
				}

				super.onBackPressed();
			}
		}
	}

    /**
     * Starts the updater service.
     */
	private void startUpdater() {
		// Starts the updater service in its own package, passing the device id as EID.
		Intent initIntent = new Intent("com.torsara.eduupdater.START");
		initIntent.putExtra("EID", _settings.getEduId());
		initIntent.setPackage("com.torsara.eduupdater");
		startService(initIntent);
	}

	private boolean isWifiConnected() {
	    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
	    // Any active connected network counts here, not only wifi.
	    if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * Asks the command receiver to enable the player.
	 */
	private void enableAutoRestart() {
		// Enable auto restart.
		Intent enableIntent = new Intent("com.torsara.commandreceiver.COMMAND");
		enableIntent.putExtra("Command", "enable player");
		enableIntent.setPackage("com.torsara.educommand");
		sendBroadcast(enableIntent);
	}
	
	private void grantStoragePermission() {
		// Check if it's odroid
		if (Build.DEVICE.toLowerCase().contains("odroid")) {
			// Check permission
			if (checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				// try to grant it
				grantPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			}
			
			if (checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				// try to grant it
				grantPermission("android.permission.READ_EXTERNAL_STORAGE");
			}
		}
	}

	private void grantPermission(String permission) {
		// Builds the shell command, for example "pm grant com.torsara.player
		// android.permission.READ_EXTERNAL_STORAGE".
		String command = String.format("pm grant com.torsara.player %s", permission);
		// The command's output is ignored. A CommandException is logged, and startup continues
		// without the permission.
		RootCommand grantPermission = new RootCommand(0, 5000, command) {
			
			@Override
			public void onOutput(String output) {
				// No output.
			}
		};
		
		try {
			grantPermission.execute();
		} catch (CommandException e) {
			_log.exception(e, "GrantStoragePermission");
		}
	}

	private class AndroidHeartbeatTask implements Runnable {

		@Override
		public void run() {
			// Carries no extras, unlike the broadcast from onSetupComplete, which adds Mode=Play.
			Intent intent = new Intent(INTERNAL_HEARTBEAT);
			intent.setPackage("com.torsara.educommand");
			sendBroadcast(intent);
		}
	}

	/**
	 * Supplies the periodic value metrics. It is registered at the end of startPlayer, so it never
	 * runs in setup mode before setup completes.
	 */
	private class ValueMetricProvider implements IValueMetricProvider {

		@Override
		public List<ValueMetric> getValues() {
			List<ValueMetric> valueMetrics = new ArrayList<ValueMetric>();
			// Player memory usage.
			Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(debugMemoryInfo);

			// System memory usage.
			ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(ACTIVITY_SERVICE);

			// Units differ between these values: PSS and available system memory are in KB, while
			// the memory class is the per-app heap limit in MB.
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "TotalPssKB", debugMemoryInfo.getTotalPss()));
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "SystemAvailableMemoryKB", new MemoryInfo(activityManager).getAvailableMemoryKb()));
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "MaxAppHeapMB", activityManager.getMemoryClass()));

			// Apk version.
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "Version", _config.getInt("version")));

			// Milliseconds are divided with integer division, so 125400 ms reports 125 s.
			// _stopWatch is set in init, which runs before this provider is registered.
			long seconds = _stopWatch.getTime() / 1000;
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "PlayerUptime", seconds));

			// System time in UTC.
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "SystemTime", DateTime.now(DateTimeZone.UTC)));

			// Addresses come from the network provider each time values are collected, so a change
			// appears at the next collection.
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "MacAddress-Wifi", _networkProvider.getWifiMacAddress()));
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "MacAddress-Ethernet", _networkProvider.getEthernetMacAddress()));
			valueMetrics.add(new ValueMetric(MetricCategory.Application, "IpAddress", _networkProvider.getIpAddress()));

			return valueMetrics;
		}
	}
}
