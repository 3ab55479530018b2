/*
 * Drives first-time device setup as a state machine run on a timer thread: it waits for Wi-Fi,
 * polls the edu setup endpoint with the device id, and updates the splash screen as the replies
 * change. Each tick does one step, chosen by _isWifiConnected and _done, so connecting, fetching
 * and finishing happen on separate ticks. After an Assigned reply with a token, the next tick
 * stores that reply in Settings, stops the timer and notifies the listener. The failed-connection
 * count and the saved previous state carry over between ticks, so an error screen can be shown and
 * later undone.
 */
package com.torsara.player.hosting;

import com.torsara.common.configuration.Environment;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.JsonParseException;
import com.torsara.common.rest.RestClientException;
import com.torsara.common.util.EndpointProvider;
import com.torsara.common.util.settings.ScheduleState;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.setup.ISetupCompleteListener;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.setup.SetupData;
import com.torsara.player.setup.SetupInfoState;
import com.torsara.player.setup.SetupState;
import com.torsara.player.setup.SplashScreen;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.network.INetworkProvider;
import com.torsara.sdk.interfaces.ILog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SetupService
{
	/**
	 * Period between ticks; Timer.schedule with a period uses fixed delay, so each tick starts
	 * about 10 s after the previous one actually ran.
	 */
	private static final long POST_DELAY = 10_000L;
	private static final long PRE_DELAY = 3_000L;
	/**
	 * Consecutive failed fetches needed before an outage screen is shown; with 3, the third
	 * failure in a row switches the screen.
	 */
	private static final int MAX_FAILED_CONNECTIONS = 3;

	private final boolean _isDesktop;
	private final SplashScreen _splashScreen;
	private final ISystemUtility _systemUtility;
	private final INetworkProvider _networkProvider;
	private final IWifiSetup _wifiSetup;
	private final EndpointProvider _endpointProvider;
	private final IRestClient _client;
	private final Settings _settings;
	private final ILog _log;

	private ISetupCompleteListener _setupListener;
	private boolean _isWifiConnected;
	private boolean _done;
	private String _setupPhrase;
	private SetupData _setupData;
	private final Timer _timer;
	private int _failedConnections;
	/**
	 * Splash state to return to once an outage screen clears; it starts as LOGO.
	 */
	private SetupState _previousState;
	private boolean _isAddressSet;
	/**
	 * Set once this service starts the Wi-Fi setup flow; it picks the Wi-Fi variant of the outage
	 * screen.
	 */
	private boolean _wasWifiSetup;
	/**
	 * Token from an Assigned reply; once set, it is added to every later fetch.
	 */
	private String _eduToken;

	@Inject
	public SetupService(
			boolean isDesktop,
			SplashScreen splashScreen,
			ISystemUtility systemUtility,
			INetworkProvider networkProvider,
			IWifiSetup wifiSetup,
			EndpointProvider endpointProvider,
			IRestClient client,
			Settings settings,
			ILog log)
	{
		_isDesktop = isDesktop;
		_splashScreen = splashScreen;
		_systemUtility = systemUtility;
		_networkProvider = networkProvider;
		_wifiSetup = wifiSetup;
		_endpointProvider = endpointProvider;
		_client = client;
		_settings = settings;
		_log = log.getSubLog(this);

		// With no Wi-Fi helper the device counts as connected, so the Wi-Fi step is skipped; a
		// pending reset forces that step even while connected.
		_isWifiConnected = wifiSetup == null || !wifiSetup.isWifiResetRequired() && wifiSetup.isConnected();
		_log.info("Wifi is %sconnected.", _isWifiConnected ? "" : "not ");
		// Setup info is always fetched after Wi-Fi connects, before ready() is called.
		_done = false;

		_timer = new Timer();

		_previousState = SetupState.LOGO;
	}

	public void setSetupCompleteListener(ISetupCompleteListener setupListener)
	{
		_setupListener = setupListener;
	}

	public void start()
	{
		// An incompatible device never starts the timer, so no ticks run and the listener is never
		// called.
		if (_splashScreen.getInfoState() != SetupInfoState.INCOMPATIBLE)
		{
			// First tick after 3 s, then one step per tick until ready() cancels the timer.
			_timer.schedule(new TimerTask() {
				@Override
				public void run()
				{
					try
					{
						if (!_isWifiConnected)
						{
							wifiSetup();
						}
						else if (!_done)
						{
							getSetupInfo();
							processSetupInfo();
						}
						else
						{
							ready();
						}
					}
					catch (Exception e)
					{
						// Any failure, including one in ready(), clears _done so the next tick
						// fetches setup info again instead of finishing.
						_done = false;
						_log.exception(e, "start");
					}
				}
			}, PRE_DELAY, POST_DELAY);
		}
	}

	private void wifiSetup()
	{
		// Polls a flow that is already running or finished; once connected, the reset flag is
		// cleared and the next tick moves on to fetching. Otherwise the flow is started.
		if (_wifiSetup.isRunning() || _wifiSetup.isFinished())
		{
			_isWifiConnected = _wifiSetup.isConnected();
			if (_isWifiConnected)
			{
				_wifiSetup.resetWifi(false);
			}
		}
		else
		{
			_wasWifiSetup = true;
			_wifiSetup.start(_splashScreen);
		}
	}

	private void processSetupInfo()
	{
		setIpAddress();

		if (_setupData != null && !"AccessDenied".equals(_setupData.getState()))
		{
			// A good reply after failures restores the saved state with NEED_HELP; e.g. after
			// three failures switched to LOGO with NETWORK_OUTAGE, a fourth, successful fetch
			// brings back the earlier screen.
			if (_failedConnections != 0)
			{
				_failedConnections = 0;
				_splashScreen.setState(_previousState, SetupInfoState.NEED_HELP);
			}

			// A token only finishes setup when the state is Assigned; any other state with a token
			// just waits for the next poll.
			if (_setupData.getToken() != null)
			{
				if ("Assigned".equals(_setupData.getState()))
				{
					_eduToken = _setupData.getToken();
					_done = true;
				}
			}
			else if (_setupPhrase == null && _setupData.getSetupPhrase() != null)
			{
				// The phrase is shown only for the first reply that carries one; later phrases are
				// ignored while _setupPhrase is set.
				_setupPhrase = _setupData.getSetupPhrase();
				SplashScreen.setVariable("SETUP_PHRASE", _setupPhrase);
				SetupState state = SetupState.PHRASE;
				// Desktop shows PHRASE unless the simple Wi-Fi screen is up; any non-desktop
				// device gets ANDROID_PHRASE, which ready() later maps to ANDROID_READY.
				if (_splashScreen.getState() == SetupState.SIMPLE_WIFI_SETUP || !_isDesktop)
				{
					state = SetupState.ANDROID_PHRASE;
				}
				_splashScreen.setState(state, SetupInfoState.NEED_HELP);
			}
		}
		else
		{
			final SetupState currentState = _splashScreen.getState();
			final SetupInfoState infoState = _splashScreen.getInfoState();

			if (_setupData != null && "AccessDenied".equals(_setupData.getState()))
			{
				// Switching only when not already in ERROR keeps _previousState pointing at the
				// screen before the error, not at the error screen.
				if (infoState != SetupInfoState.ERROR)
				{
					_previousState = currentState;
					_splashScreen.setState(SetupState.LOGO, SetupInfoState.ERROR);
				}
			}
			else
			{
				// Null data means no reply, a parse failure or no device id; AccessDenied replies
				// are not counted here.
				_failedConnections++;
				if (_failedConnections >= MAX_FAILED_CONNECTIONS)
				{
					// The guards stop later ticks from overwriting _previousState with the outage
					// screen itself; which outage screen is shown depends on whether this service
					// started Wi-Fi setup.
					if (infoState != SetupInfoState.NETWORK_OUTAGE && !_wasWifiSetup)
					{
						_previousState = currentState;
						_splashScreen.setState(SetupState.LOGO, SetupInfoState.NETWORK_OUTAGE);
					}
					else if (infoState != SetupInfoState.NETWORK_OUTAGE_WIFI && _wasWifiSetup)
					{
						_previousState = currentState;
						_splashScreen.setState(SetupState.WIFI_STILL_TRYING, SetupInfoState.NETWORK_OUTAGE_WIFI);
					}
				}
			}
		}
	}

	private void setIpAddress()
	{
		// Retried on every fetch until an address is found; a lookup failure or a null IP leaves
		// the flag unset.
		if (!_isAddressSet)
		{
			if (_isDesktop)
			{
				try
				{
					InetAddress address = InetAddress.getLocalHost();
					if (address != null)
					{
						SplashScreen.setVariable("IP_ADDRESS", address.getHostAddress());
						_isAddressSet = true;
					}
				}
				catch (UnknownHostException ignored) {}
			}
			else
			{
				String ip = _wifiSetup.getIP();
				if (ip != null)
				{
					SplashScreen.setVariable("IP_ADDRESS", ip);
					_isAddressSet = true;
				}
			}
		}
	}

	private void ready()
	{
		SetupState state = _splashScreen.getState() == SetupState.ANDROID_PHRASE ?
				SetupState.ANDROID_READY : SetupState.READY;
		_splashScreen.setState(state);
		saveSettings();
		// Cancelling stops further ticks but lets this one finish, so the listener is called on
		// the timer thread.
		_timer.cancel();
		_setupListener.onSetupComplete();
	}

	private void getSetupInfo()
	{
		String uid = getDeviceUid();
		if (uid == null)
		{
			_setupData = null;
		}
		else
		{
			// Query parameters for the edu setup endpoint; the device id goes under the mac key
			// whatever its source.
			Map<String, String> params = new HashMap<>();
			params.put("mac", uid);
			params.put("platform", _settings.getPlatform());
			params.put("device", _settings.getDevice());
			params.put("os", _settings.getOperatingSystem());
			if (_eduToken != null)
			{
				params.put("token", _eduToken);
			}

			try
			{
				_setupData = _client.get(_endpointProvider.getEduSetupEndpoint(), SetupData.class, params);
				_log.debug("Setup info: [%s]", toString(_setupData));
			}
			catch (RestClientException e)
			{
				_log.warn("Could not get setup data: %s.", e.getMessage());
				// Both failures clear the data so processSetupInfo counts this tick as a failed
				// connection.
				_setupData = null;
			}
			catch (JsonParseException e)
			{
				_log.exception(e, "getSetupInfo");
				_setupData = null;
			}
		}
	}

	private String getDeviceUid()
	{
		// A stored id wins; otherwise the first non-null of system id, Wi-Fi MAC, Ethernet MAC and
		// a random UUID is stored, so later fetches send the same id.
		String deviceUid = _settings.getDeviceUid();
		if (deviceUid == null)
		{
			deviceUid = _systemUtility.getDeviceUid();
			if (deviceUid == null)
			{
				deviceUid = _networkProvider.getWifiMacAddress();
			}
			if (deviceUid == null)
			{
				deviceUid = _networkProvider.getEthernetMacAddress();
			}
			if (deviceUid == null)
			{
				deviceUid = UUID.randomUUID().toString();
			}
			_settings.setDeviceUid(deviceUid);
		}
		_log.info("Device id is '%s'.", deviceUid);
		return deviceUid;
	}

	private void saveSettings()
	{
		_log.info("Updating edu info with [%s].", toString(_setupData));

		// Only reached after an Assigned reply set _done, so these values come from that reply.
		_settings.setEduId(_setupData.getEduId());
		_settings.setEduToken(_setupData.getToken());
		_settings.setEduName(_setupData.getEduName());
		_settings.setTvCommandSet(_setupData.getTvCommandSet());
		_settings.setEnvironment(Environment.fromString(_setupData.getEnvironment()));
		_settings.setTimeZone(_setupData.getVenueOlsonTimeZoneId());

		// The schedule state is only moved on from UNKNOWN, so a state that is already set is
		// kept.
		if (_settings.getScheduleState() == ScheduleState.UNKNOWN)
		{
			_settings.setScheduleState(ScheduleState.AFTER_SETUP);
		}
	}

	// Used for logging only, so the token itself is masked.
	private static String toString(SetupData setupData)
	{
		// Replies that are not Assigned log only state and phrase; Assigned replies log the edu
		// details.
		return !"Assigned".equals(setupData.getState()) ?
				String.format("State: %s, Setup phrase: %s", setupData.getState(), setupData.getSetupPhrase()) :

				String.format("EduId: %s, Token: %s, Name: %s, Tv set: %s, Env: %s, Time zone: %s",
						setupData.getEduId(),
						setupData.getToken() != null ? "***" : null,
						setupData.getEduName(),
						setupData.getTvCommandSet(),
						setupData.getEnvironment(),
						setupData.getVenueOlsonTimeZoneId());
	}
}
