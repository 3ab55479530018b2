/*
 * Shell command that reads or writes one setting by key. With only a key it prints the stored
 * value or says the key is not set. With more arguments it joins them into the value, stores it
 * and posts a SettingsChangedEvent on the bus.
 */
package com.torsara.player.commands;

import com.torsara.common.shellcommand.ShellExecution;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.model.event.system.SettingsChangedEvent;
import com.torsara.sdk.interfaces.ILog;
import com.squareup.otto.Bus;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * "set <key>" shows a setting; "set <key> <value>" stores it and tells the player its settings
 * changed, as settings pushed by the server do.
 */
public class SetCommand extends ShellExecution {
    private final Settings _settings;
    private final Bus _bus;
    private final ILog _log;

    @Inject
    public SetCommand(Settings settings, Bus bus, ILog log) {
        _settings = settings;
        _bus = bus;
        _log = log.getSubLog(this);
    }

    @Override
    public String getCommand() {
        return "set";
    }

    @Override
    public String getDescription() {
        return "set <key> [<value>] - shows or changes a setting.";
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        if (args.size() < 2) {
            return invalidNumberOfArguments(args);
        }

        String key = args.get(1).toString();
        if (args.size() == 2) {
            // The null default marks a missing key, which gives the "is not set" answer.
            String value = _settings.getString(key, null);
            return Collections.singletonList(value != null
                    ? String.format("%s = %s", key, value)
                    : String.format("'%s' is not set.", key));
        }

        // Everything after the key forms the value, so "set name Main Hall" stores the joined,
        // trimmed words "Main" and "Hall".
        String value = stringify(args.subList(2, args.size())).trim();
        _log.info("Setting '%s' from the shell.", key);
        _settings.setString(key, value);
        // Posted after the store, so listeners that read the settings see the new value.
        _bus.post(new SettingsChangedEvent());
        return Collections.singletonList(String.format("%s = %s", key, value));
    }
}
