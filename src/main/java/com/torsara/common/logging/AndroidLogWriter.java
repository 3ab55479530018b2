package com.torsara.common.logging;

import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.MetricCategory;

/**
 * Writes log lines to android.util.Log, tagged with the log's name. Once a metric provider is
 * set, error lines are also posted as LogWriter metrics.
 */
public class AndroidLogWriter {

    private final ILogConfig _config;
    private volatile IMetricProvider _metricProvider;

    public AndroidLogWriter(ILogConfig config) {
        _config = config;
    }

    public void setMetricProvider(IMetricProvider provider) {
        _metricProvider = provider;
    }

    public void write(int priority, String tag, String text) {
        if (priority < _config.getMinLevel()) {
            return;
        }

        android.util.Log.println(priority, tag, text);

        // Null until the object graph exists.
        IMetricProvider metricProvider = _metricProvider;
        if (priority >= android.util.Log.ERROR && metricProvider != null) {
            metricProvider.post(MetricCategory.LogWriter, tag, text);
        }
    }
}
