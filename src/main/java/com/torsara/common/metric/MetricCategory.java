/*
 * Areas a metric is filed under; each name becomes part of MetricProvider keys.
 */
package com.torsara.common.metric;

public enum MetricCategory {
    Application,
    Social,
    Download,
    Apps,
    Player,
    EduCommand,
    EduWatcher,
    EduUpdater,
    LogWriter,
    SshTunnel,
    CommandReceiver,
    TvController,
    Max
}
