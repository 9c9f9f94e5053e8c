/*
 * Keeps a map of started processes keyed by an id that only grows, and serves remote calls against
 * it. startProcess and main go through start, which reads the type's properties file, registers a
 * new GSProcess and starts it. killProcess stops a process and forgets it, while restartProcess
 * and processError stop and start the same object, so its id stays valid. The account calls pass
 * to one GridSecurityManager, and the JVM, OS and endpoint reports read the platform's management
 * beans and the port that main's export recorded.
 */
package com.mileren.grid.gsa;

import com.j_spaces.kernel.Environment;
import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.GridSecurityManager;
import com.mileren.jvm.JVMDetails;
import com.mileren.jvm.JVMStatistics;
import com.mileren.lrmi.nio.info.NIODetails;
import com.mileren.lrmi.nio.info.NIOStatistics;
import com.mileren.operatingsystem.OSDetails;
import com.mileren.operatingsystem.OSStatistics;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import net.jini.core.lookup.ServiceID;

import org.mellenor.rio.jsb.ServiceBeanAdapter;

/**
 * The grid service agent: starts, restarts, kills and lists the processes of the types under
 * {@code config/gsa} in the home directory, one {@code <type>.properties} file a type.
 * <p>
 * Its main exports it, binds its proxy in the RMI registry on this machine as {@value #NAME}, and
 * starts one process of each type named on its command line.
 */
public class GSAImpl extends ServiceBeanAdapter implements GSA {

    /**
     * The name main binds the proxy under, so clients on this machine look the agent up by it.
     */
    public static final String NAME = "GSA";

    /**
     * Static so that the socket-factory lambda in main can reach the instance and store the port
     * it binds.
     */
    private static GSAImpl agent;

    private final GridSecurityManager securityManager = new GridSecurityManager();
    /**
     * Built from the two 64-bit halves of uuid, so the service ID carries the same 128 bits as
     * that uuid.
     */
    private final ServiceID serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    /**
     * Concurrent because remote calls arrive on RMI's own threads and may start, kill or list
     * processes at the same time.
     */
    private final Map<Integer, GSProcess> processes = new ConcurrentHashMap<Integer, GSProcess>();
    /**
     * incrementAndGet gives 1 to the first process; ids are not reused after a kill or a failed
     * start.
     */
    private final AtomicInteger ids = new AtomicInteger();
    /**
     * Volatile because main's socket factory writes it and getNIODetails reads it on RMI threads;
     * it is 0 until the export has bound a socket.
     */
    private volatile int port;

    public GSAImpl() throws Exception {
    }

    public static void main(String[] args) throws Exception {
        agent = new GSAImpl();
        // Port 0 lets the system choose a free port; the factory records the port actually bound,
        // e.g. 51234, which getNIODetails then reports.
        GSA stub = (GSA) UnicastRemoteObject.exportObject(agent, 0, null, port -> {
            ServerSocket serverSocket = new ServerSocket(port);
            agent.port = serverSocket.getLocalPort();
            return serverSocket;
        });
        bind(NAME, GSAProxy.getInstance(stub, agent.uuid));
        GSProcess.logger.info("Agent " + agent.serviceID + " started");
        // Each argument is a type name, started with no options set, so all its arguments come
        // from the type's properties.
        for (String type : args) {
            agent.start(new GSProcessOptions(type), InstantiationMode.COMMAND_LINE);
        }
    }

    public ServiceID getServiceID() {
        return serviceID;
    }

    public int startProcess(GSProcessOptions options) throws IOException {
        return start(options, InstantiationMode.START_PROCESS).getId();
    }

    /**
     * For type "gsc" this reads config/gsa/gsc.properties under the home directory, and fails with
     * IllegalArgumentException when that file is missing.
     */
    private GSProcess start(GSProcessOptions options, InstantiationMode mode) throws IOException {
        File file = new File(Environment.getHomeDirectory(), "config/gsa/" + options.getType() + ".properties");
        if (!file.isFile()) {
            throw new IllegalArgumentException("Unknown process type [" + options.getType() + "]: there is no " + file);
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        // The process is put in the map before it starts and taken out again if start throws, so a
        // failed start leaves no entry behind, though its id is used up.
        GSProcess process = new GSProcess(ids.incrementAndGet(), options, properties, mode, this);
        processes.put(process.getId(), process);
        try {
            process.start();
        } catch (IOException e) {
            processes.remove(process.getId());
            throw e;
        }
        return process;
    }

    private GSProcess process(int id) {
        GSProcess process = processes.get(id);
        if (process == null) {
            throw new IllegalArgumentException("There is no process with id [" + id + "]");
        }
        return process;
    }

    /**
     * If the id is unknown, process throws before anything is stopped or removed.
     */
    public void killProcess(int id) {
        process(id).stop();
        processes.remove(id);
    }

    public void restartProcess(int id) throws IOException {
        restart(process(id));
    }

    /**
     * Stop comes first so the old run has ended before the new one begins; if start then throws,
     * the process stays in the map, stopped.
     */
    private void restart(GSProcess process) throws IOException {
        process.stop();
        process.start();
    }

    /**
     * Restarts a process whose output matched one of its restart patterns.
     */
    public void processError(GSProcess process, String reason) {
        // Errors are logged here and not thrown, since this is reached from the process's output
        // handling and not from a remote caller.
        GSProcess.logger.warning(process.getLogId() + ": Restarting, " + reason);
        try {
            restart(process);
        } catch (IOException e) {
            GSProcess.logger.log(Level.SEVERE, process.getLogId() + ": Failed to restart", e);
        }
    }

    public AgentProcessesDetails getDetails() {
        List<AgentProcessDetails> details = new ArrayList<AgentProcessDetails>();
        for (GSProcess process : processes.values()) {
            try {
                // Only processes whose exitValue throws IllegalThreadStateException, i.e. still
                // running, are listed; IllegalThreadStateException extends
                // IllegalArgumentException, not IllegalStateException, so the two catches cannot
                // overlap.
                process.exitValue();
            } catch (IllegalThreadStateException running) {
                details.add(new AgentProcessDetails(process.getId(), process.getOptions().getType(), process.getInstantiationMode(), process.getCommand().toArray(new String[0])));
            } catch (IllegalStateException stopped) {
                // neither running nor started again yet
            }
        }
        return new AgentProcessesDetails(serviceID, details.toArray(new AgentProcessDetails[0]));
    }

    /**
     * The seven account calls from here on pass straight to securityManager, which keeps the
     * accounts; this class adds no checks of its own.
     */
    public void add(String user, String password, Credentials credentials) throws RemoteException {
        securityManager.add(user, password, credentials);
    }

    public Credentials authenticate(String user, String password) throws RemoteException {
        return securityManager.authenticate(user, password);
    }

    public boolean isSecured() throws RemoteException {
        return securityManager.isSecured();
    }

    public Map<String, Credentials> list() throws RemoteException {
        return securityManager.list();
    }

    public void remove(String user) throws RemoteException {
        securityManager.remove(user);
    }

    public void updateCredentials(String user, Credentials credentials) throws RemoteException {
        securityManager.updateCredentials(user, credentials);
    }

    public void updatePassword(String user, String password) throws RemoteException {
        securityManager.updatePassword(user, password);
    }

    public JVMDetails getJVMDetails() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        // maxMemory is in bytes and is Long.MAX_VALUE when the heap has no limit.
        return new JVMDetails(runtime.getVmName(), runtime.getVmVersion(), runtime.getVmVendor(), runtime.getStartTime(), Runtime.getRuntime().maxMemory());
    }

    public JVMStatistics getJVMStatistics() {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        long collections = 0;
        for (GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans()) {
            // getCollectionCount returns -1 for a collector that does not count, and Math.max
            // keeps that from lowering the sum: counts 5 and -1 give 5.
            collections += Math.max(0, collector.getCollectionCount());
        }
        return new JVMStatistics(System.currentTimeMillis(), ManagementFactory.getRuntimeMXBean().getUptime(), heap.getUsed(), heap.getCommitted(), ManagementFactory.getThreadMXBean().getThreadCount(), collections);
    }

    public void runGc() {
        // System.gc only asks the JVM to collect, and the call may return before, or without, any
        // collection.
        System.gc();
    }

    private static com.sun.management.OperatingSystemMXBean os() {
        // The com.sun.management form of the bean adds getTotalMemorySize and getFreeMemorySize,
        // which the standard interface lacks.
        return (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    }

    public OSDetails getOSConfiguration() throws RemoteException {
        try {
            return new OSDetails(os().getName(), os().getArch(), os().getVersion(), os().getAvailableProcessors(), os().getTotalMemorySize(), InetAddress.getLocalHost().getHostName());
        } catch (IOException e) {
            throw new RemoteException("Failed to find the host name", e);
        }
    }

    public OSStatistics getOSStatistics() {
        // getSystemLoadAverage returns a negative value where the platform does not provide one.
        return new OSStatistics(System.currentTimeMillis(), os().getSystemLoadAverage(), os().getFreeMemorySize());
    }

    public NIODetails getNIODetails() throws RemoteException {
        try {
            // The java.rmi.server.hostname property wins over the local host name, so the address
            // reported matches the one RMI gives clients.
            InetAddress host = InetAddress.getByName(System.getProperty("java.rmi.server.hostname", InetAddress.getLocalHost().getHostName()));
            return new NIODetails(host.getHostAddress(), host.getHostName(), port);
        } catch (IOException e) {
            throw new RemoteException("Failed to find the host address", e);
        }
    }

    /**
     * Counts the connections the JRMP endpoint is serving, one thread each.
     */
    public NIOStatistics getNIOStatistics() {
        int connections = 0;
        // The thread set is a snapshot, so connections opening or closing during the loop may or
        // may not be counted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("RMI TCP Connection")) {
                connections++;
            }
        }
        return new NIOStatistics(System.currentTimeMillis(), connections);
    }
}
