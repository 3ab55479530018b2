/*
 * Holds the settings for showing one web page: its address, login or token, onload script, refresh
 * and show timing, scale, and flags for mobile site, user-agent override, reload, touch and video.
 * The Asset constructor reads each setting from the asset's JSON value through three lookup
 * helpers that fall back to a default when a key is missing. It then calls prepareSpecialApps,
 * which adjusts two settings based on the URL. Setters let callers build or change a page by hand
 * after the no-argument constructor.
 */
package com.torsara.sdk.model.html;

import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

public class WebPage
{
    private static final String SimpleSignAppId = "simple-sign";
    private static final String TrafficUrl = "https://storage.example/app/Traffic.html";

    private String _url;
    private int _showDelay;
    private String _token;
    private String _username;
    private String _password;
    private String _javascriptOnload;
    private int _refreshInterval;
    private boolean _useMobile;
    private boolean _overrideUserAgent;
    private int _scale;
    private boolean _reloadOnShow;
    private boolean _isTouchable;
    private boolean _containsVideo;

    /**
     * A hand-built page has no URL, so isValid is false until setURL runs. Scale stays 0 and
     * reloadOnShow false here, unlike the -1 and true defaults used when reading an asset.
     */
    public WebPage()
    {
        _overrideUserAgent = false;
        _refreshInterval = -1;
        _showDelay = -1;
    }

    /**
     * A missing string key becomes an empty string, so _url is never null on this path and isValid
     * holds even without a Url key. prepareSpecialApps must run last because it reads the parsed
     * _url and _showDelay.
     */
    public WebPage(Asset asset)
    {
        JsonNode value = asset.getValue();

        _url = getAsString(value, "Url");
        _token = getAsString(value, "Token");
        _username = getAsString(value, "Username");
        _password = getAsString(value,"Password");
        _javascriptOnload = getAsString(value, "JavascriptOnload");
        _useMobile = getAsBoolean(value, "ShowMobileSite", false);
        _overrideUserAgent = getAsBoolean(value, "OverrideUserAgent", false);
        _refreshInterval = getAsInt(value, "RefreshInterval", -1);
        _showDelay = getAsInt(value, "ShowDelay", -1);
        _scale = getAsInt(value, "Scale", -1);
        _reloadOnShow = getAsBoolean(value, "ReloadOnShow", true);
        _isTouchable = getAsBoolean(value, "IsTouchable", false);
        _containsVideo = getAsBoolean(value, "ContainsVideo", false);

        prepareSpecialApps();
    }

    /**
     * Both rules only change a setting that was left at its default. A page under TrafficUrl loses
     * reload-on-show. A URL containing SimpleSignAppId with a show delay of -1 or 0 gets 1, while
     * a parsed delay such as 5 is kept.
     */
    private void prepareSpecialApps()
    {
        // the traffic page is not reloaded on show
        if (_reloadOnShow && _url.startsWith(TrafficUrl)) {
            _reloadOnShow = false;
        }

        // simple-sign pages get at least a minimal show delay
        if (_showDelay <= 0 && _url.contains(SimpleSignAppId)) {
            _showDelay = 1;
        }
    }

    private static String getAsString(JsonNode value, String name)
    {
        // memo ::: check value node, for safety
        JsonNode node = value.get(name);
        // An explicit JSON null counts as a missing key and gives an empty string instead of the
        // null node's text.
        return (node != null && !(node instanceof NullNode)) ? node.asText() : "";
    }

    private static int getAsInt(JsonNode value, String name, int defaultValue)
    {
        // memo ::: check value node, for safety
        JsonNode node = value.get(name);
        // Text that can't be parsed as a number also gives the default, so "abc" for
        // RefreshInterval yields -1.
        return node != null ? node.asInt(defaultValue) : defaultValue;
    }

    private static boolean getAsBoolean(JsonNode value, String name, boolean defaultValue)
    {
        // memo ::: check value node, for safety
        JsonNode node = value.get(name);
        // Text other than true or false gives the default, so ReloadOnShow set to "yes" stays
        // true.
        return node != null ? node.asBoolean(defaultValue) : defaultValue;
    }

    public boolean isValid()
    {
        return _url != null;
    }

    public void setURL(String url)
    {
        _url = url;
    }

    public String getURL()
    {
        return _url;
    }

    public void setShowDelay(int showDelay)
    {
        _showDelay = showDelay;
    }

    public int getShowDelay()
    {
        return _showDelay;
    }

    public void setScale(int scale)
    {
        _scale = scale;
    }

    public int getScale()
    {
        return _scale;
    }

    public void setRefreshInterval(int refreshInterval)
    {
        _refreshInterval = refreshInterval;
    }

    public int getRefreshInterval()
    {
        return _refreshInterval;
    }

    /**
     * Choosing either site also turns on the user-agent override, so after setMobileSite(false),
     * overrideUserAgent still returns true.
     */
    public void setMobileSite(boolean useMobile)
    {
        _overrideUserAgent = true;
        _useMobile = useMobile;
    }

    public boolean useMobileSite()
    {
        return _useMobile;
    }

    public boolean overrideUserAgent()
    {
        return _overrideUserAgent;
    }
    
    public void setToken(String token)
    {
        _token = token;
    }

    public String getToken()
    {
        return _token;
    }

    public void setLogin(String username, String password)
    {
        _username = username;
        _password = password;
    }

    public String getUsername()
    {
        return _username;
    }

    public String getPassword()
    {
        return _password;
    }

    public void setJavascriptOnload(String javascriptOnload)
    {
        _javascriptOnload = javascriptOnload;
    }

    public String getJavascriptOnload()
    {
        return _javascriptOnload;
    }

    public void setReloadOnShow(boolean reloadOnShow)
    {
        _reloadOnShow = reloadOnShow;
    }

    public boolean reloadOnShow()
    {
        return _reloadOnShow;
    }

    public void setIsTouchable(boolean isTouchable)
    {
        _isTouchable = isTouchable;
    }

    public boolean isTouchable()
    {
        return _isTouchable;
    }

    public void setContainsVideo(boolean containsVideo)
    {
        _containsVideo = containsVideo;
    }

    public boolean containsVideo()
    {
        return _containsVideo;
    }
}
