/*
 * Puts the device on a wifi network chosen from a phone. It opens its own hotspot, waits for the
 * phone to connect to a TCP server on port 8080 and send the network details as JSON, then drops
 * the hotspot and joins that network. start runs this loop on a background thread, reports each
 * stage to its listener, and retries from the hotspot step until a join succeeds. Join results
 * arrive from a supplicant broadcast receiver, which sets _connected and _connectionFailureReason
 * and releases the semaphore that checkConnection waits on.
 */
package com.torsara.player.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.torsara.common.Utilities;
import com.torsara.common.configuration.Environment;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.util.network.INetworkProvider;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class AndroidWifiSetup implements IWifiSetup {

    /**
     * TCP port the setup server listens on while the hotspot is up; the phone connects here.
     */
    private static final int SERVERPORT = 8080;

    /**
     * Milliseconds per sleep; with MAX_CONNECTION_RETRIES of 20, each polling loop waits at most
     * about 20 × 200 ms = 4 s.
     */
    private static final long DELAY = 200;

    private static final int MAX_CONNECTION_RETRIES = 20;

    /**
     * Returned by getIP when the network provider has no address.
     */
    private static final String IP_NOT_FOUND = "(IP not found)";

    private enum SecurityType {
        SECURITY_NONE, SECURITY_WEP, SECURITY_PSK, SECURITY_EAP;

        /**
         * Picks the type by substring, case-insensitively, checking wep, then psk, then eap; for
         * example "WPA2-PSK" gives SECURITY_PSK, and anything matching none of them, such as
         * "open", gives SECURITY_NONE.
         */
        private static SecurityType getSecurity(String in) {
            String s = in.toLowerCase();
            return s.contains("wep") ? SECURITY_WEP : s.contains("psk") ? SECURITY_PSK
                    : s.contains("eap") ? SECURITY_EAP : SECURITY_NONE;
        }
    }

    /**
     * PRE SHARED KEY (aka WPA/WPA2) pattern.
     */
    private static final Pattern pskPattern = Pattern.compile("[0-9A-Fa-f]{64}");

    private final INetworkProvider _networkProvider;
    private final Settings _settings;
    private final ObjectMapper _mapper;

    private final Context _context;
    private final String _hotspotName;
    private final WifiManager _wifiManager;
    /**
     * Starts with zero permits; authComplete adds one per supplicant result and checkConnection
     * takes one, waiting up to 10 s.
     */
    private final Semaphore _connSemaphore;
    private final ILog _log;

    /**
     * True from start until a network is joined; the broadcast receiver only reports results while
     * it is set.
     */
    private boolean _running;
    private boolean _finished;
    private IWifiSetupListener _listener;
    /**
     * Set from supplicant results in authComplete and also latched to true by isConnected once a
     * live connection is seen; checkConnection returns it.
     */
    private boolean _connected;
    /**
     * Reason for the latest failed join; empty means none recorded, which checkConnection relies
     * on so it does not overwrite a reason given by the receiver.
     */
    private String _connectionFailureReason = "";

    @Inject
    public AndroidWifiSetup(Context context, INetworkProvider networkProvider, Settings settings,
            ObjectMapper mapper, ILog log) {
        _context = context;
        _networkProvider = networkProvider;
        _settings = settings;
        _mapper = mapper;
        _log = log.getSubLog(this);
        _wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Hotspot name such as "Setup-3f2a": "Setup-" plus the first four hex characters of a
        // random UUID, fixed for the life of this instance.
        _hotspotName = "Setup-" + UUID.randomUUID().toString().substring(0, 4);
        _connSemaphore = new Semaphore(0);
    }

    @Override
    public boolean isConnected() {
        // Once a connection has been seen the answer stays true without asking ConnectivityManager
        // again; a network that is still connecting counts too.
        if (!_connected) {
            ConnectivityManager connectivityManager = (ConnectivityManager) _context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                _connected = true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isRunning() {
        return _running;
    }

    @Override
    public boolean isFinished() {
        return _finished;
    }

    @Override
    public void start(final IWifiSetupListener listener) {
        _listener = listener;
        _running = true;
        // The setup runs on its own thread because every stage blocks: polling the hotspot,
        // waiting for the phone, and waiting up to 10 s per join attempt.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if (isAPEnabled()) {
                    disableAP();
                }
                // Each round brings up the hotspot, waits for details from a phone, then tries to
                // join; a failed hotspot retries at once, and a failed join reports its reason and
                // starts a new round. The loop ends only after a successful join, which marks the
                // setup finished.
                while (true) {
                    listener.onWifiSetup();
                    if (enableAP()) {
                        listener.onAPEnabled(_hotspotName);
                    } else {
                        listener.onAPFailed();
                        continue;
                    }
                    WifiSetupInfo info = processCommunication();
                    listener.onConnecting();
                    if (info != null && connectTo(info)) {
                        listener.onConnected();
                        _finished = true;
                        _running = false;
                        return;
                    }
                    listener.onNoConnection(_connectionFailureReason);
                    // Cleared so that the next round's timeout and interrupt checks, which only
                    // fill an empty reason, can record a fresh one.
                    _connectionFailureReason = "";
                }
            }
        });
        t.start();
    }

    @Override
    public String getIP() {
        String ip = _networkProvider.getIpAddress();
        return ip != null ? ip : IP_NOT_FOUND;
    }

    @Override
    public void resetWifi(boolean value) {
        if (value) {
            // Forgets the network the device is currently joined to before storing the flag; with
            // false only the flag is written.
            _wifiManager.removeNetwork(_wifiManager.getConnectionInfo().getNetworkId());
        }
        _settings.setBoolean(RESET_WIFI, value);
    }

    @Override
    public boolean isWifiResetRequired() {
        return _settings.getBoolean(RESET_WIFI, false);
    }

    /**
     * The receiver is the only caller of authComplete, so it must be registered before a join
     * attempt; otherwise checkConnection always waits the full 10 s.
     */
    public void registerWifiReceiver() {
        IntentFilter wifiChangeFilter = new IntentFilter();
        wifiChangeFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        
        _context.registerReceiver(_wifiChangeReceiver, wifiChangeFilter); 
    }
    
    public void unregisterWifiReceiver() {
        _context.unregisterReceiver(_wifiChangeReceiver); 
    }
    
    /**
     * Turns supplicant state changes into join results while a setup is running: COMPLETED means
     * success, and a disabled interface or an authentication error means failure with a reason for
     * the user.
     */
    private final BroadcastReceiver _wifiChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                SupplicantState suppState = (SupplicantState) intent
                        .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                _log.info("[WifiChangeReceiver] " + suppState.name());
                if (_running) {
                    switch (suppState) {
                    case COMPLETED:
                        authComplete(true, "");
                        break;
                    case INTERFACE_DISABLED:
                        authComplete(false, "Please check wifi dongle connection");
                    default:
                        break;
                    }
                }

                // The error extra is checked separately from the state and defaults to -1 when
                // absent, so a wrong password is reported even when the state switch found nothing
                // to report.
                int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                    _log.info("[WifiChangeReceiver] ERROR_AUTHENTICATING");
                    if (_running) {
                        authComplete(false, "Error authenticating, wrong wifi password");
                    }
                }
            }
        }
    };

    /**
     * Enable AP.
     */
    private boolean enableAP() {
        // The hotspot methods are looked up by reflection because WifiManager does not expose them
        // publicly; any failure is only logged, and the result is decided by the polling below.
        try {
            _wifiManager.setWifiEnabled(false);
            Method getApConfiguration = _wifiManager.getClass().getMethod(
                    "getWifiApConfiguration");
            getApConfiguration.setAccessible(true);
            WifiConfiguration config = (WifiConfiguration) getApConfiguration.invoke(_wifiManager);
            // Reuses the existing hotspot configuration when there is one, so only its name and
            // key are replaced.
            if (config == null) {
                config = new WifiConfiguration();
            }
            config.SSID = _hotspotName;
            config.preSharedKey = "<HOTSPOT_PASSWORD>";

            Method setApConfiguration = _wifiManager.getClass().getMethod(
                    "setWifiApConfiguration", WifiConfiguration.class);
            setApConfiguration.setAccessible(true);
            setApConfiguration.invoke(_wifiManager, config);

            Method setApEnabled = _wifiManager.getClass().getDeclaredMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            setApEnabled.setAccessible(true);
            setApEnabled.invoke(_wifiManager, config, true);
        } catch (Exception e) {
            _log.exception(e, "enableAP");
        }
        // Polls up to 20 times at 200 ms, about 4 s, for the hotspot to report enabled.
        for (int i = 0; i < MAX_CONNECTION_RETRIES && !isAPEnabled(); i++) {
            sleep();
        }
        return isAPEnabled();
    }

    private void disableAP() {
        try {
            Method setApEnabled = _wifiManager.getClass().getDeclaredMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            setApEnabled.setAccessible(true);
            // A null configuration with false only switches the hotspot off; errors are logged and
            // otherwise ignored.
            setApEnabled.invoke(_wifiManager, null, false);
        } catch (Exception e) {
            _log.exception(e, "disableAP");
        }
    }

    /**
     * Process network comms.
     */
    private WifiSetupInfo processCommunication() {
        ServerSocket socket = null;
        // The worker thread fills this same object and it is read here after the latch opens; the
        // latch's countDown happening before await returns makes the worker's writes visible.
        WifiSetupInfo info = new WifiSetupInfo();
        try {
            socket = new ServerSocket(SERVERPORT);
            FinishedListener finishedListener = new FinishedListener();
            Runnable serverRunner = new ServerRunnable(socket, info, finishedListener);
            Thread serverThread = new Thread(serverRunner);
            finishedListener.putThread(serverThread);
            serverThread.start();
            // Blocks until a worker receives valid details or the server hits an I/O error; the
            // finally then closes the server socket, which makes the server thread's blocked
            // accept fail with SocketException and end.
            finishedListener.await();
        } catch (IOException e) {
            _log.exception(e, "processCommunication");
            // Failing to open the port returns null, which start treats as a failed round.
            info = null;
        } finally {
            close(socket);
        }
        return info;
    }

    /**
     * Accepts phone connections one after another until the shared info is valid, handing each
     * connection to a new WorkerRunnable.
     */
    private class ServerRunnable implements Runnable {

        private final ServerSocket _socket;
        private final WifiSetupInfo _info;
        private final FinishedListener _finishedListener;

        private ServerRunnable(ServerSocket socket, WifiSetupInfo info,
                FinishedListener finishedListener) {
            _socket = socket;
            _info = info;
            _finishedListener = finishedListener;
        }

        @Override
        public void run() {
            Thread worker = null;
            try {
                while (_info == null || !_info.isValid()) {
                    _log.info("Socket open for phone connections");
                    Socket clientSocket = _socket.accept();
                    _log.info("Processing phone connection");
                    // only one worker at a time
                    if (worker != null) {
                        worker.interrupt();
                    }
                    worker = new Thread(
                            new WorkerRunnable(clientSocket, _info, _finishedListener));
                    worker.start();
                }
            } catch (SocketException e) {
                // Reached when processCommunication closes the server socket after setup info has
                // arrived; this is the normal way the loop ends.
                _log.warn("Interrupting setup (expect socket closed): " + e);
            } catch (IOException e) {
                _log.error("Exception during phone communication: " + e);
                // Any other I/O error releases processCommunication, which then returns the info
                // as filled so far.
                _finishedListener.finished();
            }
        }

    }

    /**
     * One-shot signal between the worker and processCommunication: finished opens the latch and
     * interrupts the server thread. putThread must be called before any finished call, or _thread
     * is still null.
     */
    private class FinishedListener {

        private final CountDownLatch _latch = new CountDownLatch(1);
        private Thread _thread;

        private void putThread(Thread t) {
            _thread = t;
        }

        private void finished() {
            _thread.interrupt();
            _latch.countDown();
        }

        private void await() {
            try {
                _latch.await();
            } catch (InterruptedException e) {
                // An interrupted wait is logged, and processCommunication carries on with whatever
                // info it has.
                _log.error("wifi setup connection interrupted");
            }
        }
    }

    /**
     * Handles one phone: sends the value of Utilities.getSdId() followed by a line separator,
     * reads one line of JSON with environment, ssid, password and type, and stores those fields in
     * the shared info.
     */
    private class WorkerRunnable implements Runnable {

        private final Socket _client;
        private final WifiSetupInfo _info;
        private final FinishedListener _finishedListener;

        private WorkerRunnable(Socket client, WifiSetupInfo info, FinishedListener listener) {
            _client = client;
            _info = info;
            _finishedListener = listener;
        }

        @Override
        public void run() {
            PrintWriter out = null;
            BufferedReader in = null;
            String inputString = null;
            try {
                _log.info("started processing info");
                _listener.onPhoneDetected();
                out = new PrintWriter(_client.getOutputStream(), true);
                in = new BufferedReader(new InputStreamReader(_client.getInputStream()));
                out.write(String.format("%s%n", Utilities.getSdId()));
                out.flush();

                _log.info("Waiting for wifi information");
                inputString = in.readLine();
                TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
                };
                Map<String, Object> fields = _mapper.readValue(inputString, typeRef);
                // Clearing first keeps fields from an earlier phone out of this attempt; a key
                // missing from the JSON leaves that field null.
                _info.clear();
                _info.setEnvironment((String) fields.get("environment"));
                _info.setSSID((String) fields.get("ssid"));
                _info.setPassword((String) fields.get("password"));
                _info.setType((String) fields.get("type"));
                // Valid details release processCommunication; invalid ones are reported to the
                // listener while the server keeps waiting for another phone.
                if (_info.isValid()) {
                    _log.info("Received wifi info: " + _info);
                    _finishedListener.finished();
                } else {
                    _log.error("Invalid wifi setup info: " + _info);
                    _listener.onPhoneFailure();
                }
            } catch (JsonParseException e) {
                // the raw input may carry the wifi password, so it is not logged
                _log.error("Invalid json received");
            } catch (IOException e) {
                // Other I/O errors are only logged; the server thread stays in accept, waiting for
                // the next phone.
                _log.exception(e, "processCommunication");
            } finally {
                close(in);
                close(out);
            }
        }
    }

    /**
     * These close helpers ignore null and swallow any error raised while closing.
     */
    private static void close(Closeable e) {
        if (e != null) {
            try {
                e.close();
            } catch (Throwable t) {
            }
        }
    }

    private static void close(Socket e) {
        if (e != null) {
            try {
                e.close();
            } catch (Throwable t) {
            }
        }
    }

    private static void close(ServerSocket e) {
        if (e != null) {
            try {
                e.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Turns off the AP, turns on wifi and connects to the network described by {@code info}.
     *
     * @return whether the connection succeeded
     */
    private boolean connectTo(WifiSetupInfo info) {
        disableAP();
        _wifiManager.setWifiEnabled(true);

        return setupConnection(info);
    }

    /**
     * Stores the received environment before joining, then waits up to about 4 s for wifi to
     * report enabled.
     */
    private boolean setupConnection(WifiSetupInfo info) {
        _settings.setEnvironment(Environment.fromString(info.getEnvironment()));
        for (int i = 0; i < MAX_CONNECTION_RETRIES && !_wifiManager.isWifiEnabled(); i++) {
            sleep();
        }
        // Type "any" tries each security type in declared order, NONE, WEP, PSK, then EAP, and
        // stops at the first successful join, so a PSK network is tried only after the open and
        // WEP attempts have each failed or timed out.
        if ("any".equalsIgnoreCase(info.getType())) {
            for (SecurityType t : SecurityType.values()) {
                if (connectionCycle(info, t)) {
                    return true;
                }
            }
            return false;
        }
        return connectionCycle(info, SecurityType.getSecurity(info.getType()));
    }

    /**
     * One join attempt: any saved network with the same SSID is removed first so the new security
     * settings replace it; the network is then added and enabled, reconnected, and the supplicant
     * result is awaited.
     */
    private boolean connectionCycle(WifiSetupInfo info, SecurityType security) {
        removeNetwork(info.getSSID());
        addNetworkAndActivate(info.getSSID(), info.getPassword(), security);
        checkReconnect(info);
        return checkConnection();
    }

    private void checkReconnect(WifiSetupInfo info) {
        // Up to 20 attempts, 200 ms apart, until reconnect reports that it started a reconnect to
        // the saved network.
        for (int i = 0; i < MAX_CONNECTION_RETRIES; i++) {
            if (reconnect(info.getSSID())) {
                break;
            }
            sleep();
        }
    }

    /**
     * Waits up to 10 seconds for the supplicant to report the authentication result.
     *
     * @return whether the connection was established
     */
    private boolean checkConnection() {
        try {
            // A permit comes from authComplete; on a timeout or an interrupt a reason is set only
            // if the receiver has not already given one.
            boolean acquired = _connSemaphore.tryAcquire(10, TimeUnit.SECONDS);
            if (!acquired && _connectionFailureReason.isEmpty()) {
                _connectionFailureReason = "Authentication timeout";
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (_connectionFailureReason.isEmpty()) {
                _connectionFailureReason = "Authentication interrupted";
            }
        }
        _log.info(_connectionFailureReason);
        // The result is whatever authComplete last stored, or true if isConnected had already seen
        // a connection.
        return _connected;
    }

    private void removeNetwork(String ssid) {
        WifiConfiguration conf = findNetwork(ssid);
        if (conf != null) {
            _wifiManager.removeNetwork(conf.networkId);
        }
    }

    private WifiConfiguration findNetwork(String networkSSID) {
        List<WifiConfiguration> list = _wifiManager.getConfiguredNetworks();
        if (list == null) {
            return null;
        }
        for (WifiConfiguration i : list) {
            // Saved configurations keep the SSID inside double quotes, so an SSID Home is matched
            // against the stored value "Home" with the quotes included.
            if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                return i;
            }
        }
        return null;
    }

    private boolean reconnect(String networkSSID) {
        boolean connected = false;
        WifiConfiguration config = findNetwork(networkSSID);
        if (config != null) {
            // Attempt to connect
            _wifiManager.disconnect();
            // Returns true only when the network could be enabled and the reconnect call
            // succeeded; a failed enable still triggers a reconnect but counts as a miss.
            if (_wifiManager.enableNetwork(config.networkId, false)) {
                connected = _wifiManager.reconnect();
            } else {
                _wifiManager.reconnect();
            }
        }
        return connected;
    }

    private boolean isAPEnabled() {
        boolean isEnabled = false;
        try {
            Method method = _wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            // Any failure, including the method not existing, is reported as disabled.
            isEnabled = (Boolean) method.invoke(_wifiManager);
        } catch (Throwable ignored) {
        }
        return isEnabled;
    }

    /**
     * Runs on the receiver's thread and stores the result before releasing the semaphore, so
     * checkConnection reads the new values after acquiring.
     */
    private void authComplete(boolean connected, String reason) {
        _connected = connected;
        _connectionFailureReason = reason;
        _connSemaphore.release();
    }

    private static void sleep() {
        try {
            Thread.sleep(DELAY);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns false if the add fails with id -1 or saving fails, and otherwise whether enabling
     * succeeded; connectionCycle goes by the supplicant result instead of this value.
     */
    private boolean addNetworkAndActivate(String ssid, String password, SecurityType security) {
        WifiConfiguration wc = new WifiConfiguration();
        setupSecurity(wc, security, password);
        wc.SSID = "\"" + ssid + "\"";
        int networkId = _wifiManager.addNetwork(wc);
        if (networkId == -1 || !_wifiManager.saveConfiguration()) {
            return false;
        }

        return _wifiManager.enableNetwork(networkId, true);
    }

    private static void setupSecurity(WifiConfiguration config, SecurityType security,
            String password) {
        // Every allowed set is cleared, so only the chosen security type's flags remain.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        switch (security) {

        case SECURITY_NONE:
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            break;

        case SECURITY_WEP:
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // A hex key of 10, 26 or 58 characters is stored raw; any other non-empty key is
            // stored as ASCII inside double quotes, so abcde becomes "abcde" with the quotes; an
            // empty or null key sets no key.
            int length = password == null ? 0 : password.length();
            // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
            if (length != 0) {
                if ((length == 10 || length == 26 || length == 58)
                        && password.matches("[0-9A-Fa-f]*")) {
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = '"' + password + '"';
                }
            }
            break;

        case SECURITY_PSK:
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // A 64-character hex string is used as the raw key and anything else as a quoted
            // passphrase; an empty or null password leaves the key unset.
            if (password != null && password.length() != 0) {
                Matcher matcher = pskPattern.matcher(password);
                if (matcher.matches()) {
                    // Raw PSK in hex
                    config.preSharedKey = password;
                } else {
                    // ASCII PSK passphrase
                    config.preSharedKey = '"' + password + '"';
                }
            }
            break;

        case SECURITY_EAP:
            // EAP only sets the key-management flags; no password or other credentials are
            // applied.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            break;
        default:
        }
    }
}
