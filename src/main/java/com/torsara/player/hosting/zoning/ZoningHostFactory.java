/*
 * Creates zoning hosts, each with its own new web view from the web core and the shared recorder
 * service, settings, mapper and log; a non-null override URL replaces the URL passed to create.
 */
package com.torsara.player.hosting.zoning;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.html.IWebCore;
import com.torsara.player.recorder.PlayRecorderService;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ZoningHostFactory implements IZoningHostFactory
{
    private final String _urlOverride;
    private final IWebCore _webCore;
    private final PlayRecorderService _playRecorderService;
    private final Settings _settings;
    private final ObjectMapper _mapper;
    private final ILog _log;

    public ZoningHostFactory(
            String urlOverride,
            IWebCore webCore,
            PlayRecorderService playRecorderService,
            Settings settings,
            ObjectMapper mapper,
            ILog log)
    {
        _urlOverride = urlOverride;
        _webCore = webCore;
        _playRecorderService = playRecorderService;
        _settings = settings;
        _mapper = mapper;
        _log = log;
    }

    @Override
    public IZoningHost create(String url)
    {
        // Example: with an override set, create(anyUrl) loads the override; with none, anyUrl is
        // loaded.
        String hostUrl = _urlOverride != null ? _urlOverride : url;
        return new ZoningHost(hostUrl, _playRecorderService, _webCore.createView(), _settings, _mapper, _log);
    }

    @Override
    public boolean hasUrlOverride()
    {
        return _urlOverride != null;
    }
}
