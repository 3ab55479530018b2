/*
 * Shell command that checks the category against MetricCategory and posts one event metric. The
 * metric's message is every argument after the name, joined back into one string.
 */
package com.torsara.player.commands;

import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.MetricCategory;
import com.torsara.common.shellcommand.ShellExecution;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * "report <category> <name> <message>" posts an event metric, which goes out with the next
 * heartbeat. The category is a MetricCategory name, e.g. Player.
 */
public class ReportCommand extends ShellExecution {
    private final IMetricProvider _metricProvider;

    @Inject
    public ReportCommand(IMetricProvider metricProvider) {
        _metricProvider = metricProvider;
    }

    @Override
    public String getCommand() {
        return "report";
    }

    @Override
    public String getDescription() {
        return "report <category> <name> <message> - posts an event metric for the next heartbeat.";
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        if (args.size() < 4) {
            return invalidNumberOfArguments(args);
        }

        MetricCategory category;
        try {
            // valueOf is case-sensitive and needs the exact constant name. Any other text throws
            // IllegalArgumentException, which is answered with an error line instead of posting.
            category = MetricCategory.valueOf(args.get(1).toString());
        } catch (IllegalArgumentException e) {
            return Collections.singletonList(String.format("Unknown category '%s'.", args.get(1)));
        }

        String name = args.get(2).toString();
        // For "report Player boot took long", the name is "boot", and stringify builds the message
        // from the arguments from index 3 on, here "took" and "long", which is then trimmed.
        String message = stringify(args.subList(3, args.size())).trim();
        _metricProvider.post(category, name, message);
        return Collections.singletonList(String.format("Reported %s metric '%s'.", category, name));
    }
}
