/*
 * Downloads, unpacks, themes and instantiates hosted apps, and records each app instance's
 * progress in the app_loader table so a load can resume at its last saved step. loadApp reads or
 * creates that row and hands an AppLoaderInfo to scheduleWork, which runs doWork on a new thread.
 * Each successful step saves the next AppLoadState and schedules work again, moving from INITIAL
 * to PACKAGE_DOWNLOADED to PACKAGE_UNPACKED to COMPLETE. At COMPLETE the class is instantiated and
 * an AppStateChangedEvent is posted on the bus. resetSchedule and getDefaultSchedule store and
 * rebuild the offline schedule in the apps and zoning tables, and removeOldApps deletes app
 * directories that have not been used recently. initialize must run first, because it creates the
 * tables and sets the root directory that every path is built on.
 */
package com.torsara.player.hosting;

import com.torsara.common.database.DbException;
import com.torsara.common.database.ISqlConnection;
import com.torsara.common.database.ISqlConnectionFactory;
import com.torsara.common.database.ISqlExecutable;
import com.torsara.common.database.JsonDataItem;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.JsonParseException;
import com.torsara.common.rest.RestClientException;
import com.torsara.common.util.EndpointProvider;
import com.torsara.common.util.ThreadUtils;
import com.torsara.common.util.UnzipUtils;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppSchedule;
import com.torsara.player.hosting.launcher.AppStateChangedEvent;
import com.torsara.player.hosting.launcher.AppUtils;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppLoadData;
import com.torsara.player.hosting.launcher.data.AppLoadState;
import com.torsara.player.hosting.launcher.data.ZoningData;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.IResourceReadyListener;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.util.DataConverter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableInstant;

/**
 * Injected as one shared instance. Per-app progress lives in AppLoaderInfo objects, so concurrent
 * load threads for different apps share only the injected services and _rootDir.
 */
@Singleton
public class AppLoader implements IAppLoader {

    /**
     * Holds one JsonDataItem per offline-capable app, created from the app's getId. resetSchedule
     * rewrites it and getDefaultSchedule reads it.
     */
    private static final String APPS_TABLE_NAME = "apps";
    /**
     * Copy of the package's own values.json, made before the first downloaded theme overwrites it,
     * so that clearTheme can restore the original.
     */
    private static final String BACKUP_THEME_FILE = "values_original.json";
    /**
     * Where clause shared by every select, update and delete keyed on a single row id; its one
     * placeholder is filled from a one-element array.
     */
    private static final String LOADER_ID_WHERE = "_id = ?";
    /**
     * Holds AppLoadData rows, one per app instance id, with the load state, root path, version,
     * skin and last usage.
     */
    private static final String LOADER_TABLE_NAME = "app_loader";
    private static final String THEME_FILE = "values.json";
    /**
     * Expected to hold at most one zoning row; loadSingletonFromTable empties it when it holds
     * more.
     */
    private static final String ZONING_TABLE_NAME = "zoning";
    /**
     * Compared with the pre-incremented retry counter, so a value of 2 allows two retries after
     * the first failure, which makes three download attempts in all.
     */
    private static final int MAX_DOWNLOAD_RETRIES = 2;
    /**
     * Pause before each download retry. The wait runs on its own thread, so the download failure
     * callback returns at once.
     */
    private static final Duration DOWNLOAD_RETRY_WAITTIME = Duration.standardMinutes(1);

    /**
     * Set by initialize to the apps folder under the given root. Every app directory is a child of
     * it, and removeOldApps compares paths built from it.
     */
    private String _rootDir;

    private final AppUtils _appUtils;
    private final IAssetPlayCounter _assetPlayCounter;
    private final ISqlConnectionFactory _connectionFactory;
    private final IDownloadService _downloadService;
    private final IRestClient _restClient;
    private final ObjectMapper _objectMapper;
    private final EndpointProvider _endpointProvider;
    private final Settings _settings;
    private final Bus _bus;
    private final IDynamicClassLoader _classLoader;
    private final Platform _platform;
    private final ILog _log;

    @Inject
    public AppLoader(Platform platform,
                     AppUtils appUtils,
                     IAssetPlayCounter assetPlayCounter,
                     ISqlConnectionFactory connectionFactory,
                     IDownloadService downloadService,
                     IRestClient restClient,
                     ObjectMapper objectMapper,
                     EndpointProvider endpointProvider,
                     Settings settings,
                     Bus bus,
                     IDynamicClassLoader classLoader,
                     ILog log) {
        _platform = platform;
        _appUtils = appUtils;
        _assetPlayCounter = assetPlayCounter;
        _connectionFactory = connectionFactory;
        _downloadService = downloadService;
        _restClient = restClient;
        _objectMapper = objectMapper;
        _endpointProvider = endpointProvider;
        _settings = settings;
        _bus = bus;
        _classLoader = classLoader;
        _log = log.getSubLog(this);
    }

    @Override
    public void initialize(String rootDir) {
        // Every other method queries these three tables, so initialize has to be called before any
        // loading, scheduling or cleanup.
        _connectionFactory.ensureTableExists(LOADER_TABLE_NAME, AppLoadData.class);
        _connectionFactory.ensureTableExists(APPS_TABLE_NAME, JsonDataItem.class);
        _connectionFactory.ensureTableExists(ZONING_TABLE_NAME, JsonDataItem.class);

        // Example: a root of /data/player gives /data/player/apps as the parent of all app
        // directories.
        _rootDir = new File(rootDir, "apps").getPath();
        makeDir(_rootDir);
    }

    private void makeDir(String dir) {
        File dirFile = new File(dir);
        // mkdirs returns false when the directory already exists, so the isDirectory check keeps
        // an existing folder from being reported. A real failure is only logged, and callers carry
        // on.
        if (!dirFile.mkdirs() && !dirFile.isDirectory()) {
            _log.error("Could not create directory '%s'.", dir);
        }
    }

    /**
     * Looks up or creates the instance's load row. If the wanted theme changed after unpacking, it
     * rolls the row back to PACKAGE_UNPACKED. It then resumes the state machine on a background
     * thread and returns at once.
     */
    @Override
    public void loadApp(AppDefinition appDefinition) {

        // Load the state for the app if it exists.
        AppLoadData data = getLoadData(appDefinition.getId(), appDefinition.getAppId(), appDefinition.getAppVersion());

        // getLoadData creates a missing row, so data is null only when its database work threw and
        // was logged; in that case nothing is scheduled.
        if (data != null) {

            // Check if there's a different theme.
            if (AppLoadState.PACKAGE_UNPACKED.compareTo(data.getState()) < 0) {

                String skinUrl = appDefinition.getThemeId();

                // StringUtils.equals treats two nulls as equal, so an app still on its original
                // skin with no theme id is not reprocessed. Example: stored skin a and wanted
                // theme b do not match, so the theme step runs again without downloading or
                // unpacking again.
                if (!StringUtils.equals(data.skinUrl, skinUrl)) {
                    // The theme is different so we need to start the process over with the downloaded package.
                    saveState(data, AppLoadState.PACKAGE_UNPACKED);
                }
            }

            // Prepare the process.
            AppLoaderInfo appLoaderInfo = new AppLoaderInfo(appDefinition, data);

            scheduleWork(appLoaderInfo);
        }
    }

    /**
     * Deletes every subdirectory of the apps root that has no load row used after oldTime, and
     * drops the rows of the old ones. Directories of recent rows are kept.
     */
    @Override
    public void removeOldApps(final ReadableInstant oldTime) {
        // Removes all apps that have not been used since the supplied time.
        // Get all used apps that haven't been deleted yet.
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            List<AppLoadData> items = connection.select(LOADER_TABLE_NAME);

            Map<String, AppLoadData> recentAppsMap = new HashMap<>();
            Map<String, AppLoadData> oldAppsMap = new HashMap<>();

            for (AppLoadData data : items) {
                String rootPath = data.getRootPath();

                // The root path must end with a slash.
                if (!rootPath.endsWith(File.separator)) {
                    rootPath += File.separator;
                }

                // A usage exactly at oldTime counts as old, because isAfter is strict.
                if (DateTime.parse(data.getLastUsage()).isAfter(oldTime)) {
                    recentAppsMap.put(rootPath, data);
                } else {
                    oldAppsMap.put(rootPath, data);
                }
            }

            // Get all directories in the root.
            File dirFileInfo = new File(_rootDir);
            // Only subdirectories are listed, so loose files in the apps root are never removed
            // here.
            String[] dirs = dirFileInfo.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    return new File(dir, fileName).isDirectory();
                }
            });

            List<String> appsToRemove = new ArrayList<>();
            // Stays true when no listed directory belongs to a recent app, including when the root
            // has no subdirectories. In that case the whole deletion is skipped, which guards
            // against a wrong clock or an empty schedule.
            boolean removingAll = true;
            for (String dir : dirs) {

                String appDir = _rootDir + File.separator + dir + File.separator;
                // Directories with no row at all and directories whose row is old are both queued
                // for removal.
                if (!recentAppsMap.containsKey(appDir)) {
                    appsToRemove.add(appDir);
                } else {

                    // If there's at least one app in the DB, we'll not delete all (should be, unless time is wrong).
                    removingAll = false;
                }
            }

            if (!removingAll) {
                // Delete the app directory.
                for (String directory : appsToRemove) {
                    // Example: with directories abc_3 (recent) and xyz_1 (old), only xyz_1 and its
                    // rows are removed. If both were old, nothing would be removed and the warning
                    // below would be logged.
                    removeApp(directory, oldAppsMap);
                }
            } else {
                _log.warn("The current attempt to remove old apps would have removed all apps. Removal prevented. Check that there are apps scheduled, and that the time is correct on the device.");
            }
        } catch (Exception e) {
            _log.exception(e, "removeOldApps");
        } finally {
            if (connection != null) connection.close();
        }
    }

    /**
     * deleteQuietly never throws and returns false on failure, which is only logged. Rows are
     * dropped only for directories that had an old load row, because orphan directories have none.
     */
    private void removeApp(String directory, Map<String, AppLoadData> oldAppMap) {
        File dirTarget = new File(directory);
        boolean deleted = FileUtils.deleteQuietly(dirTarget);

        AppLoadData data = oldAppMap.get(directory);
        if (data != null) {
            removeAppFromDBs(data.getId());
        }

        _log.debug("Deleted old app directory (" + deleted + "): " + directory);
    }

    /**
     * Deletes the row with this _id from the apps table and then from the loader table on one
     * connection. If the first delete throws, the second is skipped and the error is logged.
     */
    private void removeAppFromDBs(String id) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            connection.delete(APPS_TABLE_NAME, LOADER_ID_WHERE, new String[]{id});
            connection.delete(LOADER_TABLE_NAME, LOADER_ID_WHERE, new String[]{id});
        } catch (Exception e) {
            _log.exception(e, "removeAppFromDBs");
        } finally {
            if (connection != null) connection.close();
        }
    }

    /**
     * Each step runs on a fresh, unpooled thread. Steps for one app stay in order because a step
     * schedules the next only when it finishes, while different apps run in parallel.
     */
    private void scheduleWork(final AppLoaderInfo info) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doWork(info);
            }
        });
        thread.start();
    }

    /**
     * Dispatches on the saved state. Each branch either ends by scheduling the following step or
     * stops on failure, and states with no case do nothing.
     */
    private void doWork(AppLoaderInfo appLoaderInfo) {
        switch (appLoaderInfo.getData().getState()) {
            case INITIAL:
                // Start by downloading the package.
                downloadPackage(appLoaderInfo);
                break;
            case PACKAGE_DOWNLOADED:
                // Unpack the package.
                unpackPackage(appLoaderInfo);
                break;
            case PACKAGE_UNPACKED:
                // Apply the current theme.
                String skinUrl = appLoaderInfo.getApp().getThemeId();

                // Both branches end in saveThemeId, which sets the state to COMPLETE, so the run
                // scheduled next goes on to instantiate.
                if (skinUrl != null) {
                    // If the desired skin is a downloaded theme, do it.
                    downloadTheme(appLoaderInfo);
                } else {
                    // If the desired theme is on the original skin, clear any skins.
                    clearTheme(appLoaderInfo);
                }

                // Start the next part.
                scheduleWork(appLoaderInfo);
                break;
            case COMPLETE:
                // Instantiate the app.
                instantiate(appLoaderInfo);
                break;
        }
    }

    /**
     * Returns the row for this instance. It creates the row with a fresh directory when none
     * exists or when the stored row is for another version; otherwise it stamps the last usage.
     * Returns null if any database call throws.
     */
    private AppLoadData getLoadData(final String appInstanceId, final String appId, final int appVersion) {
        return (AppLoadData) executeSql("getLoadData", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                // Get the load data.
                AppLoadData data = (AppLoadData) connection.selectSingle(LOADER_TABLE_NAME, LOADER_ID_WHERE, new String[]{appInstanceId});

                // Example: stored version 3 and current version 4. The old row is deleted and a
                // new one is created for <root>/apps/abc_4. The abc_3 directory then has no row,
                // so removeOldApps treats it as old.
                if (data != null && data.getVersion() != appVersion) {

                    // If the versions are different, we have to recreate the data.
                    _log.debug("[AppId: %s] Database version (%d) is different from the current version (%d).", appId, data.getVersion(), appVersion);
                    removeLoadData(appInstanceId, connection);
                    data = null;
                }

                if (data == null) {

                    // Create a new instance of the data.
                    String rootPath = new File(_rootDir, String.format("%s_%s", appInstanceId, appVersion)).getPath();

                    data = AppLoadData.create(appInstanceId, appVersion, rootPath);
                    // The row is inserted before the directory is made; a failure to make the
                    // directory is only logged.
                    connection.insert(LOADER_TABLE_NAME, data);
                    makeDir(data.getRootPath());
                } else {
                    // Make sure the last usage is updated.
                    data.setLastUsage();
                    // Only the lastUsage column is written, so the stored state and skin stay as
                    // they were.
                    connection.update(LOADER_TABLE_NAME, LOADER_ID_WHERE, new String[]{data.getId()}, data,
                            "lastUsage");
                }

                return data;
            }
        });
    }

    /**
     * Uses the caller's connection, so it can run inside another executeSql block.
     */
    private static void removeLoadData(final String appInstanceId, ISqlConnection connection) throws DbException {
        connection.delete(LOADER_TABLE_NAME, LOADER_ID_WHERE, new String[]{appInstanceId});
    }

    @Override
    public void resetSchedule(final List<AppDefinition> apps, final ZoningData zoningData) {
        _log.info("Resetting schedule.");

        executeSql("resetSchedule", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {

                // First remove all data from the 'apps' table.
                connection.delete(APPS_TABLE_NAME);

                // Add all apps to the table.
                for (AppDefinition app : apps) {

                    // Only add apps that can work offline.
                    if (app.canWorkOffline()) {

                        String json = toJson(app.getData());
                        // An app that fails to serialize is logged by toJson and left out, rather
                        // than stored with a null body.
                        if (json != null) {
                            connection.insert(APPS_TABLE_NAME, JsonDataItem.create(app.getId(), json));
                        }
                    }
                }

                // Now update related to the zoning data.
                connection.delete(ZONING_TABLE_NAME);

                // The zoning rows were cleared above even when zoningData is null, so a schedule
                // without zoning leaves the table empty.
                if (zoningData != null) {

                    String json = toJson(zoningData);

                    if (json != null) {
                        // A new id is generated on every reset, because the table is read back as
                        // a singleton without any key.
                        connection.insert(ZONING_TABLE_NAME, JsonDataItem.create(DataConverter.generateId(), json));
                    }
                }

                return null;
            }
        });
    }

    /**
     * Returns null instead of throwing when Jackson cannot serialize the object; callers skip null
     * results.
     */
    private String toJson(Object data) {
        String json = null;
        try {
            json = _objectMapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            _log.exception(e, "toJson");
        }
        return json;
    }

    /**
     * Starts an asynchronous download of the platform-specific package to the instance's package
     * path. Success moves on to PACKAGE_DOWNLOADED, and failure goes to the retry logic. The
     * request id appId_version is the same key that removeApp later uses to clear the download
     * cache.
     */
    private void downloadPackage(final AppLoaderInfo info) {
        AppDefinition app = info.getApp();

        String packageUrl = getAppLocationUrl(app);
        Request request = new Request(String.format("%s_%s", app.getAppId(), app.getAppVersion()), packageUrl);
        request.setFilePath(info.getPackagePath());

        _log.debug("[AppId: %s] Downloading package from '%s' to '%s'.", app.getAppId(), packageUrl, request.getFilePath());

        _downloadService.start(request, new IResourceReadyListener() {
            @Override
            public void onResourceReady(String sourceUrl, Object tag) {
                onPackageDownloaded(info);
            }

            @Override
            public void onResourceFailed(String sourceUrl, DownloadFailReason failType, Object tag) {
                onPackageDownloadFailed(info, failType);
            }
        }, info);
    }

    private String getAppLocationUrl(AppDefinition app) {
        String appLocationUrl = null;

        // Android uses the app location URL and Desktop uses the jar URL; any other platform value
        // leaves the result null.
        switch (_platform) {
            case Android:
                appLocationUrl = app.getAppLocationUrl();
                break;
            case Desktop:
                appLocationUrl = app.getJarAppLocationUrl();
                break;
        }

        return appLocationUrl;
    }

    private void onPackageDownloaded(AppLoaderInfo info) {
        // The state is saved before scheduling, so a restart after this point resumes at unpacking
        // instead of downloading again.
        saveState(info, AppLoadState.PACKAGE_DOWNLOADED);
        scheduleWork(info);
    }

    private void onPackageDownloadFailed(final AppLoaderInfo info, DownloadFailReason failType) {
        final AppDefinition app = info.getApp();
        final String packageUrl = getAppLocationUrl(app);
        final String appId = app.getAppId();

        _log.warn("[AppId: %s] Could not download package from '%s'. Reason: %s", appId, packageUrl, failType.toString());

        // incRetries pre-increments, so the first and second failures retry and the third marks
        // the app as errored. instantiate increments the same counter, so its retries use up the
        // same budget.
        if (info.incRetries() <= MAX_DOWNLOAD_RETRIES) {
            // The one-minute wait runs on a separate thread so it does not block the download
            // service's failure callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    _log.info("[%s] Waiting %ds before retrying download from '%s'.", appId, DOWNLOAD_RETRY_WAITTIME.getStandardSeconds(), packageUrl);
                    ThreadUtils.sleep(DOWNLOAD_RETRY_WAITTIME);
                    downloadPackage(info);
                }
            }).start();
        } else {
            // After the number of failed tries, mark the app as an error.
            app.getInstance().setState(AppState.Error);
        }
    }

    /**
     * Extracts the package into the instance's root path, which is also the folder that holds the
     * package file. Any failure removes the app and marks it errored. Only full success saves
     * PACKAGE_UNPACKED and schedules the theme step.
     */
    private void unpackPackage(AppLoaderInfo info) {
        AppDefinition app = info.getApp();
        String rootPath = info.getData().getRootPath();

        String filePath = info.getPackagePath();

        _log.debug("[AppId: %s] Unpacking package '%s' into '%s'.", app.getAppId(), filePath, rootPath);

        // Replaces everything after the last dot with zip. Example: <root>/apps/abc_3/game.apk
        // becomes <root>/apps/abc_3/game.zip.
        String zipFilePath = filePath.substring(0, filePath.lastIndexOf('.')) + ".zip";

        // IMPORTANT!!!
        // Rename the file to a .zip extension.
        File fileInfo = new File(filePath);

        if (!fileInfo.exists()) {
            _log.error("Package '%s' does not exist.", filePath);
            removeAppWithError(app, filePath);
        } else if (!fileInfo.renameTo(new File(zipFilePath))) {
            _log.error("Could not rename package '%s' to zip '%s'.", filePath, zipFilePath);
            removeAppWithError(app, filePath);
        } else {

            // Extract it.
            try {
                UnzipUtils.unzip(zipFilePath, rootPath);
            } catch (Exception e) {
                _log.exception(e, "unpackPackage");
                removeAppWithError(app, filePath);
                return;
            }

            // IMPORTANT!!!
            // Restore the original package filename.
            if (!new File(zipFilePath).renameTo(fileInfo)) {
                _log.error("Could not rename zip file '%s' to package '%s'.", zipFilePath, filePath);
                removeAppWithError(app, filePath);
            } else {

                // Make sure the state is updated.
                saveState(info, AppLoadState.PACKAGE_UNPACKED);
                scheduleWork(info);
            }
        }
    }

    /**
     * Cleanup runs before the state is set to Error, so the files and the load row are already
     * gone when the state changes.
     */
    private void removeAppWithError(AppDefinition app, String appPath) {
        removeApp(app, appPath);
        app.getInstance().setState(AppState.Error);
    }

    /**
     * Clears the download cache entry under the same appId_version key that downloadPackage used,
     * deletes the load row, then deletes the folder that contains appPath. appPath must be a file
     * directly inside the app's root path, as getPackagePath returns.
     */
    private void removeApp(AppDefinition app, String appPath) {
        String logPrefix = String.format("[AppId: %s]", app.getAppId());

        String url = getAppLocationUrl(app);

        _log.debug("%s Removing '%s' from download cache.", logPrefix, url);
        _downloadService.remove(String.format("%s_%s", app.getAppId(), app.getAppVersion()));

        _log.debug("%s Removing from app data table.", logPrefix);
        removeLoadData(app.getId());

        // App path is the package inside the directory.
        File appDir = new File(appPath).getParentFile();

        _log.debug("%s Deleting directory '%s'.", logPrefix, appDir.toString());
        try {
            // Unlike deleteQuietly, deleteDirectory throws on failure; the error is logged, and by
            // then the row is already gone.
            FileUtils.deleteDirectory(appDir);
        } catch (IOException e) {
            _log.error("Could not delete directory '%s'. %s", appDir.toString(), e.getMessage());
        }
    }

    /**
     * Wraps the static overload in its own connection for callers that have none.
     */
    private void removeLoadData(final String appInstanceId) {
        executeSql("removeLoadData", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                removeLoadData(appInstanceId, connection);
                return null;
            }
        });
    }

    @Override
    public void removeApp(AppDefinition appDefinition) {
        // Only do something if we find something with the app instance id.
        AppLoadData data = getLoadData(appDefinition.getId());

        if (data != null) {
            // Remove all data.
            _log.info("[%s] Removing all data for web-based app.", appDefinition.getAppId());
            AppLoaderInfo info = new AppLoaderInfo(appDefinition, data);

            removeApp(appDefinition, info.getPackagePath());
        }
    }

    private AppLoadData getLoadData(final String appInstanceId) {
        return (AppLoadData) executeSql("getLoadData", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                return connection.selectSingle(LOADER_TABLE_NAME, LOADER_ID_WHERE, new String[]{appInstanceId});
            }
        });
    }

    /**
     * Fetches the theme for the app's theme id and writes it over values.json; if either step
     * fails, a null skin is stored. Either way the state becomes COMPLETE, and a later loadApp
     * with the same non-null theme id sees the mismatch and runs the theme step again.
     */
    private void downloadTheme(final AppLoaderInfo info) {
        AppDefinition app = info.getApp();
        String skinUrl = app.getThemeId();

        _log.info("Downloading theme '%s' for app '%s'.", skinUrl, app.getAppId());

        // Download the theme and save it.
        String themeDesc = downloadTheme(skinUrl, 3);
        if (themeDesc == null || !saveTheme(themeDesc, info)) {
            skinUrl = null;
        }

        saveThemeId(info, skinUrl);
    }

    /**
     * Counts attempts down from retries, so a value of 3 tries up to three times. A
     * RestClientException retries at once with no pause, a JsonParseException stops at once, and
     * null is returned when no attempt succeeded.
     */
    private String downloadTheme(String theme, int retries) {

        String response = null;

        Map<String, String> params = new HashMap<>();
        params.put("token", _settings.getEduToken());
        params.put("themeid", theme);

        while (retries-- > 0) {
            try {
                // The response is read as a plain string and saved as the theme file unchanged.
                response = _restClient.get(_endpointProvider.getThemeEndpoint(), String.class, params);
                break;
            } catch (RestClientException e) {
                _log.warn("Could not download theme '%s': %s.", theme, e.getMessage());
            } catch (JsonParseException e) {
                // Don't retry if we can't parse the response.
                _log.error("Method: downloadTheme, Theme: %s, Exception: %s", theme, e.getMessage());
                break;
            }
        }

        return response;
    }

    /**
     * Returns true only when the theme text was written. The first save copies the package's
     * values.json to the backup, and later saves never overwrite that backup, so it keeps the
     * package's original values rather than an earlier theme.
     */
    private boolean saveTheme(String theme, AppLoaderInfo appLoaderInfo) {
        boolean result = false;

        AppDefinition app = appLoaderInfo.getApp();
        String appId = app.getAppId();
        String appTheme = app.getThemeId();

        // Create the filenames.
        String themeFilePath = getThemeFilePath(appLoaderInfo);

        _log.info("Saving theme '%s' for app '%s' to '%s'.", appTheme, appId, themeFilePath);

        File themeFile = new File(themeFilePath);
        File backupThemeFile = new File(getBackupThemeFilePath(appLoaderInfo));

        // Backup the original theme file.
        if (backupThemeFile.exists() || copyThemeFile(themeFile, backupThemeFile, appId)) {

            try {
                // Write the theme json to the original skin location.
                FileUtils.writeStringToFile(themeFile, theme);
                result = true;
            } catch (IOException e) {
                _log.error("Method: saveTheme, Theme: %s, Error: %s", appTheme, e.getMessage());
            }
        }

        return result;
    }

    private static String getThemeFilePath(AppLoaderInfo appLoaderInfo) {
        return getThemeDir(appLoaderInfo) + THEME_FILE;
    }

    private static String getBackupThemeFilePath(AppLoaderInfo appLoaderInfo) {
        return getThemeDir(appLoaderInfo) + BACKUP_THEME_FILE;
    }

    /**
     * Example: a root path of <root>/apps/abc_3 gives <root>/apps/abc_3/assets/theme/.
     */
    private static String getThemeDir(AppLoaderInfo appLoaderInfo) {
        String rootPath = appLoaderInfo.getData().getRootPath();

        // Root path ends with a folder separator.
        if (!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }

        return rootPath + "assets" + File.separator + "theme" + File.separator;
    }

    /**
     * Returns false instead of throwing when the copy fails; a missing source file also counts as
     * a failure.
     */
    private boolean copyThemeFile(File source, File dest, String appId) {
        boolean result = true;
        String sourceAbsolutePath = source.getAbsolutePath();
        String destAbsolutePath = dest.getAbsolutePath();

        _log.info("[%s] Copying the theme file '%s' to '%s'.", appId, sourceAbsolutePath, destAbsolutePath);

        try {
            FileUtils.copyFile(source, dest);
        } catch (IOException e) {
            _log.error("[%s] Could not copy theme file '%s' to '%s'. Error: %s", appId, sourceAbsolutePath, destAbsolutePath, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Restores the original values.json from the backup when one exists and keeps the backup for
     * later themes. Without a backup the package was never themed, so nothing is copied. A null
     * skin is then stored and the state is set to COMPLETE.
     */
    private void clearTheme(AppLoaderInfo appLoaderInfo) {
        String appId = appLoaderInfo.getApp().getAppId();

        String backupPath = getBackupThemeFilePath(appLoaderInfo);
        File backupFile = new File(backupPath);

        // If the original file backup exists, overwrite the current theme.
        if (backupFile.exists()) {
            copyThemeFile(backupFile, new File(getThemeFilePath(appLoaderInfo)), appId);
        }

        saveThemeId(appLoaderInfo, null);
    }

    /**
     * Loads the app's class from the package under the key id_version, which uses the instance id
     * rather than the appId used in the download key. If the result is null while retries remain,
     * it removes the app's files, cache entry and row, sets the in-memory state to INITIAL and
     * starts again from the download.
     */
    private void instantiate(AppLoaderInfo info) {
        AppDefinition app = info.getApp();
        String className = app.getClassName();
        String packagePath = info.getPackagePath();

        _log.debug("[AppId: %s] Instantiating class '%s' from package '%s'.", app.getAppId(), className, packagePath);

        // Instantiate the class.
        HostedGame game = (HostedGame) _classLoader.instantiate(String.format("%s_%s", app.getId(), app.getAppVersion()), className, packagePath);

        // Once the shared counter passes MAX_DOWNLOAD_RETRIES, the else branch posts the Loaded
        // event even when game is null.
        if (game == null && info.incRetries() <= MAX_DOWNLOAD_RETRIES) {
            // If the game was not instantiated properly, remove the package files and rerun the instantiation.
            _log.info("[%s] Removing app from '%s'.", app.getAppId(), packagePath);
            removeApp(app, packagePath);

            _log.info("[%s] Resetting the app state to 'not downloaded'.", app.getAppId());
            // saveState changes the in-memory AppLoadData first, so the next doWork run dispatches
            // to downloadPackage.
            saveState(info.getData(), AppLoadState.INITIAL);
            scheduleWork(info);
        } else {
            onAppLoaded(app, game, info.getData().getRootPath());
        }
    }

    private void saveState(AppLoaderInfo info, AppLoadState state) {
        saveState(info.getData(), state);
    }

    /**
     * Sets the state on the shared AppLoadData object and then writes only the state column. If no
     * connection can be opened, the object is left unchanged.
     */
    private void saveState(final AppLoadData data, final AppLoadState state) {
        executeSql(String.format("saveState(%s)", state.toString()), new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                data.setState(state);
                connection.update(LOADER_TABLE_NAME, LOADER_ID_WHERE, new String[]{data.getId()}, data,
                        "state");
                return null;
            }
        });
    }

    /**
     * Marks the load COMPLETE together with the skin, writing both columns in one update; a null
     * themeId stands for the original skin.
     */
    private void saveThemeId(final AppLoaderInfo info, final String themeId) {

        executeSql(String.format("saveThemeId(%s)", (themeId != null) ? themeId : "null"), new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {
                AppLoadData data = info.getData();
                data.setState(AppLoadState.COMPLETE);
                data.skinUrl = themeId;

                connection.update(LOADER_TABLE_NAME, LOADER_ID_WHERE, new String[]{data.getId()}, data,
                        "state", "skinUrl");

                return null;
            }
        });
    }

    @Override
    public AppSchedule getDefaultSchedule() {
        final AppSchedule schedule = new AppSchedule();

        // Load the apps from the table.
        executeSql("loadDefaultApp", new ISqlExecutable() {
            @Override
            public Object execute(ISqlConnection connection) throws DbException {

                // Get all apps.
                List<JsonDataItem> itemsAsJson = connection.select(APPS_TABLE_NAME);

                for (JsonDataItem itemAsJson : itemsAsJson) {
                    AppDefinition app = fromJson(itemAsJson.body);

                    // The offline check runs again on the parsed definition; resetSchedule only
                    // stored apps that passed it when they were written.
                    if (app != null && app.canWorkOffline()) {
                        schedule.getApps().add(app);
                    }
                }

                // Get zoning data.
                JsonDataItem jsonZoningData = loadSingletonFromTable(ZONING_TABLE_NAME, connection);

                if (jsonZoningData != null) {
                    ZoningData zoningData = toZoningData(jsonZoningData.body);
                    if (zoningData != null) {
                        schedule.setZoningData(zoningData);
                    }
                }
                return null;
            }
        });

        return schedule;
    }

    /**
     * Parses the stored text into AppDefinitionData and builds the definition through AppUtils.
     * Any exception, including a parse error, is logged and yields null.
     */
    private AppDefinition fromJson(String appData) {

        AppDefinition app = null;

        try {
            // Convert to app definition data.
            AppDefinitionData data = _objectMapper.readValue(appData, AppDefinitionData.class);

            app = _appUtils.create(data, _assetPlayCounter);
        } catch (Exception e) {
            _log.error("Could not convert json '%s' to app definition. %s", appData, e.toString());
        }

        return app;
    }

    /**
     * Returns the single row, or null when the table is empty or holds several rows. Several rows
     * also empty the table, so later reads find nothing until resetSchedule writes again.
     */
    private JsonDataItem loadSingletonFromTable(String tableName, ISqlConnection connection) throws DbException {
        JsonDataItem itemAsJson = null;

        List<JsonDataItem> list = connection.select(tableName);

        // Check if there is more than one entry, which hopefully should not happen.
        if (list.size() > 1) {
            // In case there's more than one item there's no reliable way of finding the right one. Delete them all.
            _log.error("Singleton table '%s' contains %d items. Clearing the table.", tableName, list.size());
            connection.delete(tableName);
        } else if (list.size() == 1) {
            itemAsJson = list.get(0);
        }

        return itemAsJson;
    }

    /**
     * Returns null on any parse failure, which leaves the schedule without zoning data.
     */
    private ZoningData toZoningData(String json) {
        ZoningData data = null;

        try {
            data = _objectMapper.readValue(json, ZoningData.class);
        } catch (Exception e) {
            _log.error("Could not convert json '%s' to zoning data. %s", json, e.toString());
        }

        return data;
    }

    private void onAppLoaded(AppDefinition appDefinition, HostedGame game, String rootPath) {
        // Posted from whichever worker thread ran instantiate.
        _bus.post(new AppStateChangedEvent(appDefinition.getAppId(), game, AppState.Loaded, rootPath));
    }

    /**
     * Opens a connection, runs the block and always closes the connection. Any exception is logged
     * under methodName and becomes a null result, so callers cannot tell a failure from a block
     * that returned null.
     */
    private Object executeSql(String methodName, ISqlExecutable toExecute) {
        Object result = null;
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            result = toExecute.execute(connection);
        } catch (Exception e) {
            _log.exception(e, methodName);
        } finally {
            if (connection != null) connection.close();
        }
        return result;
    }

    /**
     * Per-load context passed between steps and threads: the definition, the mutable load row and
     * a retry counter. It is an inner class because getPackagePath needs the loader's
     * platform-specific URL choice.
     */
    private class AppLoaderInfo {

        private final AppDefinition _app;
        private final AppLoadData _data;
        /**
         * Incremented by the download failure handler and by instantiate, so both draw on the same
         * limit.
         */
        private int _retries;

        private AppLoaderInfo(AppDefinition app, AppLoadData data) {
            _app = app;
            _data = data;
        }

        public AppDefinition getApp() {
            return _app;
        }

        public AppLoadData getData() {
            return _data;
        }

        /**
         * The package file name is the last path segment of the URL, placed in the root path.
         * Example: a URL ending in /files/game.apk with root <root>/apps/abc_3 gives
         * <root>/apps/abc_3/game.apk.
         */
        public String getPackagePath() {
            String packageUrl = getAppLocationUrl(_app);
            String packageName = packageUrl.substring(packageUrl.lastIndexOf('/') + 1);

            String rootPath = _data.getRootPath();

            // Root path ends with a folder separator.
            if (!rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }

            return rootPath + packageName;
        }

        public int incRetries() {
            return ++_retries;
        }

        public void resetRetries() {
            _retries = 0;
        }
    }
}
