package com.torsara.player.commands;

import com.torsara.common.shellcommand.ShellExecution;
import com.torsara.common.util.ThreadUtils;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.social.SocialCache;
import com.torsara.sdk.interfaces.ILog;
import com.squareup.otto.Bus;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * "clear items <feedId>" removes a social feed and its cached items (the shell twin of the remote
 * "clearitems" command). "clear eduinfo" forgets the edu id, token and name and restarts the
 * player, which then comes back in setup mode.
 */
public class ClearCommand extends ShellExecution {
    /**
     * The shutdown reason on which the player also tells the command app it was reset.
     */
    private static final String ClearedEduInfo = "Cleared edu info";

    private final SocialCache _socialCache;
    private final Settings _settings;
    private final Bus _bus;
    private final ILog _log;

    @Inject
    public ClearCommand(SocialCache socialCache, Settings settings, Bus bus, ILog log) {
        _socialCache = socialCache;
        _settings = settings;
        _bus = bus;
        _log = log.getSubLog(this);
    }

    @Override
    public String getCommand() {
        return "clear";
    }

    @Override
    public String getDescription() {
        return "clear items <feedId> | clear eduinfo - removes a social feed's items, or the edu info (restarts in setup mode).";
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        // args.get(0) is the command word itself, so a subcommand needs at least two entries.
        if (args.size() < 2) {
            return invalidNumberOfArguments(args);
        }

        String what = args.get(1).toString();
        if ("items".equals(what)) {
            if (args.size() != 3) {
                return invalidNumberOfArguments(args);
            }

            // For "clear items 42" the feed id is "42".
            String feedId = args.get(2).toString();
            // An unknown feed id is reported to the client, not treated as an error.
            boolean removed = _socialCache.removeFeed(feedId);
            return Collections.singletonList(removed
                    ? String.format("Removed feed '%s'.", feedId)
                    : String.format("Feed '%s' not found.", feedId));

        } else if ("eduinfo".equals(what)) {
            // Extra words after eduinfo are refused, so a mistyped command clears nothing.
            if (args.size() != 2) {
                return invalidNumberOfArguments(args);
            }

            _log.info("Clearing edu info, to restart in setup mode.");
            // All three values are cleared before the shutdown is posted, so the restarted player
            // finds no edu id and starts in setup mode.
            _settings.setEduId(null);
            _settings.setEduToken(null);
            _settings.setEduName(null);
            postShutdown();
            return Collections.singletonList("Edu info cleared. Restarting in setup mode.");
        }

        // Any other word after clear ends here.
        return unknownParameter(args);
    }

    /**
     * Posted from another thread: the shutdown runs on the posting thread, ends the process after a
     * few seconds, and the answer has to reach the client first.
     */
    private void postShutdown() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                _bus.post(new ShutdownEvent(ClearedEduInfo));
            }
        });
    }
}
