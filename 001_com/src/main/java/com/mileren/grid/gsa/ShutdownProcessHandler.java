package com.mileren.grid.gsa;

/**
 * Asks a process to shut down before the agent destroys it. The class is named by a process
 * type's {@code shutdown.class} property and made with its no-argument constructor.
 */
public interface ShutdownProcessHandler {

    void shutdown(GSProcess process);
}
