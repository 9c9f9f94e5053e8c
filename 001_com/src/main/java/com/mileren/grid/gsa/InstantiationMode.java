package com.mileren.grid.gsa;

/**
 * How a process of the agent was started: from the agent's command line, or through startProcess.
 */
public enum InstantiationMode {
    COMMAND_LINE, START_PROCESS
}
