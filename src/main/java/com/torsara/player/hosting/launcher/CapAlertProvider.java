/*
 * Keeps CAP alerts, unique by CAP id, in insertion order and hands them out round-robin. add and
 * remove report the transitions to one alert and to none. The class does no synchronisation of its
 * own.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.model.cap.CapAlert;
import com.torsara.sdk.interfaces.ILog;

import java.util.ArrayList;
import java.util.List;

public class CapAlertProvider {

    private final List<CapAlert> _alerts;
    private final ILog _log;
    /**
     * getNextAlert advances this cursor before reading. From a fresh start with [a,b,c], the
     * alerts come back as b, c, a.
     */
    private int _idx;

    public CapAlertProvider(ILog log){
        _log = log.getSubLog(this);
        _alerts = new ArrayList<>();
    }

    public boolean add(CapAlert alert){
        boolean isFirstAlert;

        CapAlert existingAlert = getExistingAlert(alert.getCapId());
        if (existingAlert == null) {
            _log.debug("Adding alert '%s'.", alert.getCapId());
            _alerts.add(alert);
            // True only when the list was empty before this add.
            isFirstAlert = _alerts.size() == 1;
        }
        else{
            int alertIdx = _alerts.indexOf(existingAlert);
            _alerts.remove(alertIdx);
            // The replacement keeps the old alert's position, so the rotation order does not
            // change.
            _alerts.add(alertIdx, alert);
            isFirstAlert = false;
        }

        return isFirstAlert;
    }

    private CapAlert getExistingAlert(String capId) {
        for (CapAlert alert : _alerts) {
            if(capId == null ? alert.getCapId() == null : capId.equals(alert.getCapId()))
                return alert;
        }
        return null;
    }

    public CapAlert getNextAlert(){
        CapAlert alert;
        if (_alerts.isEmpty()){
            alert = null;
        }
        else{
            // The modulo brings the cursor back into range after removals. For example, with a
            // cursor of 2 and a size that has dropped to 2, (2+1)%2 gives 1.
            _idx = (_idx + 1) % _alerts.size();
            alert = _alerts.get(_idx);
        }
        return alert;
    }

    public boolean remove(String capId){
        for(int i = _alerts.size() - 1; i >= 0; i--){
            CapAlert alert = _alerts.get(i);
            if (capId == null ? alert.getCapId() == null : capId.equals(alert.getCapId())){
                _alerts.remove(i);
                // Removes at most one match, searching from the end.
                break;
            }
        }
        // Reports whether the list is now empty, even when no alert matched.
        return _alerts.isEmpty();
    }

    public void clear(){
        _alerts.clear();
        _idx = 0;
    }

}
