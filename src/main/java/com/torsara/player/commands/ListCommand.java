/*
 * Shell command that prints the launcher's current schedule as a table of app id, name, kind and
 * launcher state, with a total in the footer. An empty schedule gives the shared empty-list
 * response.
 */
package com.torsara.player.commands;

import com.torsara.common.shellcommand.ColumnResponse;
import com.torsara.common.shellcommand.ShellExecution;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppLauncher;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * "list" shows the scheduled apps with their kind and state.
 */
public class ListCommand extends ShellExecution {
    private final AppLauncher _appLauncher;

    @Inject
    public ListCommand(AppLauncher appLauncher) {
        _appLauncher = appLauncher;
    }

    @Override
    public String getCommand() {
        return "list";
    }

    @Override
    public String getDescription() {
        return "list - the scheduled apps and their states.";
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        if (args.size() != 1) {
            return invalidNumberOfArguments(args);
        }

        // A copy, as the launcher's thread may load another schedule meanwhile.
        List<AppDefinition> apps = new ArrayList<AppDefinition>(_appLauncher.getSchedule().getApps());
        if (apps.isEmpty()) {
            // Copied into a new ArrayList, so the caller gets a list it can change.
            return new ArrayList<String>(emptyListResponse());
        }

        ColumnResponse table = new ColumnResponse();
        table.setHeader("App Id", "Name", "Kind", "State");
        for (AppDefinition app : apps) {
            // String.valueOf turns a null id, name or state into "null" instead of throwing. The
            // state is looked up per app while printing, so it can differ from the moment the copy
            // was taken.
            table.addRow(String.valueOf(app.getAppId()), String.valueOf(app.getName()), app.getKind(),
                    String.valueOf(_appLauncher.getAppState(app.getAppId())));
        }
        table.setFooter("Total", apps.size());
        return table.getResponse();
    }
}
