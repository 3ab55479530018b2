/*
 * Shell command that takes exactly one url and asks the download service for it with a 300-second
 * timeout. It answers with one line: the stored file path, a plain failure when the service
 * returns null, or the reason carried by a DownloadException.
 */
package com.torsara.player.commands;

import com.torsara.common.shellcommand.ShellExecution;
import com.torsara.player.service.download.DownloadException;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.Resource;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * "download <url>" fetches a file through the download service (and its cache) and answers where
 * it is stored.
 */
public class DownloadCommand extends ShellExecution {
    /**
     * In seconds, as for the social downloads.
     */
    private static final int DownloadTimeout = 300;

    private final IDownloadService _downloadService;
    private final ILog _log;

    @Inject
    public DownloadCommand(IDownloadService downloadService, ILog log) {
        _downloadService = downloadService;
        _log = log.getSubLog(this);
    }

    @Override
    public String getCommand() {
        return "download";
    }

    @Override
    public String getDescription() {
        return "download <url> - downloads a file and shows where it is stored.";
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        if (args.size() != 2) {
            return invalidNumberOfArguments(args);
        }

        String url = args.get(1).toString();
        _log.info("Downloading '%s' from the shell.", url);
        try {
            // The call returns its Resource directly, so the shell waits for the service here. The
            // timeout is passed as 300, in seconds per the field's comment.
            Resource resource = _downloadService.get(url, DownloadTimeout);
            // A null resource and a DownloadException are both reported as failures, and only the
            // exception supplies a reason.
            return Collections.singletonList(resource != null
                    ? String.format("Downloaded '%s' to %s.", url, resource.getFullFilePath())
                    : String.format("Download of '%s' failed.", url));
        } catch (DownloadException e) {
            return Collections.singletonList(String.format("Download of '%s' failed: %s.", url, e.getReason()));
        }
    }
}
