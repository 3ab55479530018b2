package com.torsara.player.service.download;

import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.sdk.interfaces.ILog;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

/**
 * Removes the downloaded resources and the apps that the schedule has not used since the player
 * started. Each schedule load touches what it uses (apps, their assets, fonts), so whatever was not
 * touched by the time this runs belongs to no current schedule.
 */
@Singleton
public class ResourceChecker implements Runnable {
    private final IResourceCache _resourceCache;
    private final IAppLoader _appLoader;
    private final ILog _log;
    /**
     * Fixed at construction; since the class is a singleton, every run uses the same cutoff, and
     * anything used since then survives.
     */
    private final DateTime _startTime;

    @Inject
    public ResourceChecker(IResourceCache resourceCache, IAppLoader appLoader, ILog log) {
        _resourceCache = resourceCache;
        _appLoader = appLoader;
        _log = log.getSubLog(this);
        // Built when the player starts.
        _startTime = DateTime.now();
    }

    @Override
    public void run() {
        // A scheduled task's exception would vanish silently, so it is logged here.
        try {
            _log.info("Removing resources and apps not used since %s.", _startTime.toString());
            _resourceCache.removeOldResources(_startTime);
            _appLoader.removeOldApps(_startTime);
        } catch (Exception e) {
            // One try block: if removing resources throws, apps are not removed on that run.
            _log.exception(e, "run");
        }
    }
}
