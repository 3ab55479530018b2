package com.torsara.player.service.download;

import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.MetricCategory;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;

/**
 * Downloads resources into a folder of the storage root and records them in the resource cache.
 * Requests are answered from the cache when possible; the others are downloaded one at a time, in
 * the order they were started, on one worker thread, which also calls the listeners. The cache row
 * is written before the ready listener is called.
 */
public class DownloadService implements IDownloadService {
    private static final String RESOURCE_DIRECTORY = "resources";

    private final IDownloader _downloader;
    private final IResourceCache _cache;
    private final IMetricProvider _metricProvider;
    private final ILog _log;
    /**
     * One thread, so queued downloads run strictly in start order.
     */
    private final ExecutorService _worker;
    private final IDownloadCompletionListener _completionListener;
    /**
     * Serialises the cache check and the download between the worker and callers of get, so one id
     * is not downloaded twice at once.
     */
    private final Object _downloadLock = new Object();
    /**
     * Null until initialize; a file path made before then is a bare file name.
     */
    private String _resourcePath;

    public DownloadService(IDownloader downloader, IResourceCache cache, IMetricProvider metricProvider, ILog log) {
        _downloader = downloader;
        _cache = cache;
        _metricProvider = metricProvider;
        _log = log.getSubLog(this);
        _worker = Executors.newSingleThreadExecutor();

        // The downloader's state is the request's listener and state, or null for get.
        _completionListener = new IDownloadCompletionListener() {
            @Override
            public void onDownloadComplete(DownloadObject obj, Object state) {
                onDownloaded(obj);
                if (state != null) {
                    ((ListenerState) state).onReady(obj.getId());
                }
            }

            @Override
            public void onDownloadFailed(DownloadObject obj, Object state) {
                DownloadFailReason reason = getFailReason(obj);
                // A missing reason is reported as UNKNOWN.
                _log.warn("[Url: %s] Download failed. Reason: %s", obj.getUrl(), reason.toString());
                _metricProvider.increment(MetricCategory.Download, "DownloadFailed");
                _metricProvider.post(MetricCategory.Download, "DownloadFailed", String.format("[Url: %s] %s", obj.getUrl(), reason.toString()));
                if (state != null) {
                    ((ListenerState) state).onFailed(obj.getId(), reason);
                }
            }
        };
    }

    @Override
    public void initialize(String rootPath) {
        // A folder of its own: the cache deletes every file of it that it does not know.
        _resourcePath = new File(rootPath, RESOURCE_DIRECTORY).getPath();
        File dir = new File(_resourcePath);
        // mkdirs returns false for an existing folder too, hence the second check; a failure is
        // only logged.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            _log.error("Could not create directory '%s'.", _resourcePath);
        }
        _cache.initialize(_resourcePath);
    }

    @Override
    public void start(Request request, IResourceReadyListener listener, Object state) {
        final ListenerState listenerState = new ListenerState(listener, state);
        // A path given by the request wins over the derived one.
        final String filePath = request.getFilePath() != null ? request.getFilePath() : createFilePath(request.getId(), request.getUrl());

        if (getValidResource(request.getId(), filePath) != null) {
            _log.debug("[Id: %s] Found in the cache.", request.getId());
            // A cache hit calls the listener on the caller's thread, before start returns.
            listenerState.onReady(request.getId());
            return;
        }

        final DownloadObject obj = new DownloadObject(request.getId(), request.getUrl(), filePath);
        obj.setStatus(DownloadStatus.WAITING);
        _worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An earlier request for the same id may have filled the cache meanwhile.
                    synchronized (_downloadLock) {
                        if (getValidResource(obj.getId(), obj.getFilePath()) != null) {
                            listenerState.onReady(obj.getId());
                        } else {
                            _downloader.download(obj, _completionListener, listenerState);
                        }
                    }
                } catch (Exception e) {
                    // A downloader exception is only logged; the listener then hears nothing.
                    _log.exception(e, String.format("download(%s)", obj.getId()));
                }
            }
        });
    }

    @Override
    public void start(String url) {
        // The url serves as both id and url; no listener is told.
        start(new Request(url, url), null, null);
    }

    @Override
    public Resource getFromCache(String id) {
        return getValidResource(id, null);
    }

    @Override
    public Resource get(String url, int timeout) throws DownloadException {
        Resource resource = getValidResource(url, null);
        if (resource == null) {
            synchronized (_downloadLock) {
                // Checked again under the lock, since the worker or another caller may have
                // downloaded it meanwhile. This also waits out a running queued download.
                resource = getValidResource(url, null);
                if (resource == null) {
                    DownloadObject obj = new DownloadObject(url, url, createFilePath(url, url));
                    // Null state, so no listener is told; the status is read right after the call
                    // returns.
                    _downloader.download(obj, _completionListener, null, timeout);
                    if (obj.getStatus() != DownloadStatus.COMPLETED) {
                        throw new DownloadException(getFailReason(obj));
                    }
                    // The row written by onDownloaded through the completion listener.
                    resource = _cache.get(url);
                }
            }
        }
        return resource;
    }

    @Override
    public void remove(String id) {
        _cache.remove(id);
    }

    /**
     * A cached row counts only while its file exists and, when the request names a path, lies at
     * that path (requests of one id may name different paths); any other row is dropped.
     */
    private Resource getValidResource(String id, String filePath) {
        Resource resource = _cache.get(id);
        // Example: a row at a.png asked for with path b.png is removed, and a started request
        // downloads the file again to b.png.
        if (resource != null && (!new File(resource.getFullFilePath()).isFile()
                || (filePath != null && !filePath.equals(resource.getFullFilePath())))) {
            _log.debug("[Id: %s] Cached file '%s' is gone or elsewhere.", id, resource.getFullFilePath());
            _cache.remove(id);
            resource = null;
        }
        return resource;
    }

    private void onDownloaded(DownloadObject obj) {
        // The cache refuses a second row for an id, so an older one is replaced.
        _cache.remove(obj.getId());
        _cache.put(Resource.create(obj));
        _metricProvider.increment(MetricCategory.Download, "DownloadCompleted");
    }

    /**
     * Ids are mostly URLs, so the name is derived from the id; the URL's extension is kept.
     */
    private String createFilePath(String id, String url) {
        // Name-based UUID of the id's UTF-8 bytes, so one id always maps to one file name; a null
        // id hashes as "null".
        String name = UUID.nameUUIDFromBytes(String.valueOf(id).getBytes(StandardCharsets.UTF_8)).toString();
        String extension = FilenameUtils.getExtension(String.valueOf(url).split("[?#]")[0]);
        if (extension.matches("[A-Za-z0-9]{1,5}")) {
            name += "." + extension;
        }
        return new File(_resourcePath, name).getPath();
    }

    private static DownloadFailReason getFailReason(DownloadObject obj) {
        DownloadFailReason reason = obj.getDownloadFailedReason();
        return reason != null ? reason : DownloadFailReason.UNKNOWN;
    }

    /**
     * A request's listener (may be null) and the state to hand back to it.
     */
    private static class ListenerState {
        private final IResourceReadyListener _listener;
        private final Object _state;

        ListenerState(IResourceReadyListener listener, Object state) {
            _listener = listener;
            _state = state;
        }

        void onReady(String id) {
            if (_listener != null) {
                _listener.onResourceReady(id, _state);
            }
        }

        void onFailed(String id, DownloadFailReason reason) {
            if (_listener != null) {
                _listener.onResourceFailed(id, reason, _state);
            }
        }
    }
}
