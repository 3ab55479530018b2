/*
 * Reference-counts social items by id for one app and reports two transitions to the AppLauncher.
 * When the first item arrives it sends Ready, and when the last item is released it sends
 * Unloaded. Each dec must follow a matching inc.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.hosting.AppState;

import java.util.HashMap;
import java.util.Map;

public class SocialItemCounter {

    private final String _appId;
    private final AppLauncher _appLauncher;
    private final Map<String, Integer> _countsByItemId;

    public SocialItemCounter(String appId, AppLauncher appLauncher){
        _appId = appId;
        _appLauncher = appLauncher;
        _countsByItemId = new HashMap<>();
    }

    public void inc(String itemId){
        Integer count = _countsByItemId.get(itemId);
        if (count == null)
            count = 0;

        count++;
        _countsByItemId.put(itemId, count);

        // Size 1 with a count of 1 means this inc moved the counter from empty to one item, so
        // Ready is sent only on that transition.
        if (_countsByItemId.size() == 1 && count.intValue() == 1)
            _appLauncher.onAppStateChanged(new AppStateChangedEvent(_appId, AppState.Ready));
    }

    @SuppressWarnings("ConstantConditions")
    public void dec(String itemId){
        Integer count = _countsByItemId.get(itemId);
        // With assertions disabled, calling dec on an unknown id fails when the null count is
        // unboxed.
        assert count != null;
        count--;

        if (count.intValue() == 0)
            _countsByItemId.remove(itemId);
        else
            _countsByItemId.put(itemId, count);

        // Unloaded is sent each time the map becomes empty.
        if (_countsByItemId.isEmpty())
            _appLauncher.onAppStateChanged(new AppStateChangedEvent(_appId, AppState.Unloaded));
    }

}
