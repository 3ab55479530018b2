/*
 * Shell command that either prints the four connect-data values or starts the incoming connection.
 * execute chooses the branch by the argument count and the word "start". connectData gathers the
 * values and falls back to a single "Not connected." line when a getter throws
 * NullPointerException.
 */
package com.torsara.player.commands;

import com.torsara.common.aws.IConnectDataProvider;
import com.torsara.common.shellcommand.ShellExecution;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.sdk.interfaces.ILog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * "connect" shows the connect data (queues and upload domain); "connect start" starts the incoming
 * connection for one poll, as its periodic re-initialization does.
 */
public class ConnectCommand extends ShellExecution {
    private final IConnectDataProvider _connectDataProvider;
    private final IIncomingConnection _incomingConnection;
    private final ILog _log;

    @Inject
    public ConnectCommand(IConnectDataProvider connectDataProvider, IIncomingConnection incomingConnection, ILog log) {
        _connectDataProvider = connectDataProvider;
        _incomingConnection = incomingConnection;
        _log = log.getSubLog(this);
    }

    @Override
    public String getCommand() {
        return "connect";
    }

    @Override
    public String getDescription() {
        return "connect [start] - shows the connect data, or starts the incoming connection.";
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        // The first argument is the command word, so a size of 1 means no parameters.
        if (args.size() == 1) {
            return connectData();

        } else if (args.size() == 2 && "start".equals(args.get(1))) {
            _log.info("Starting the incoming connection from the shell.");
            _incomingConnection.start(false);
            return Collections.singletonList("Incoming connection started.");
        }

        // Two arguments with anything but "start" is an unknown parameter, and three or more is a
        // wrong count: "connect stop" gives unknownParameter, while "connect start now" gives
        // invalidNumberOfArguments.
        return args.size() == 2 ? unknownParameter(args) : invalidNumberOfArguments(args);
    }

    private List<String> connectData() {
        List<String> response = new ArrayList<String>(4);
        try {
            response.add("Queue name: " + _connectDataProvider.getQueueName());
            response.add("Queue url: " + _connectDataProvider.getQueueUrl());
            response.add("Heartbeat queue url: " + _connectDataProvider.getHeartbeatQueueUrl());
            response.add("Upload domain name: " + _connectDataProvider.getUploadDomainName());
        } catch (NullPointerException e) {
            // The getters have no data before initialize (setup mode).
            return Collections.singletonList("Not connected.");
        }
        return response;
    }
}
