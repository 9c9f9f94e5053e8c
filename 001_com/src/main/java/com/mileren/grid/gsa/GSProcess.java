/*
 * Builds, launches, watches and stops one child process for the agent, identified by an integer
 * id. The constructor turns Properties plus GSProcessOptions into a fixed command list: either a
 * platform script with its arguments, or a java command that reuses this JVM's classpath and input
 * arguments. start() runs that command with stderr merged into stdout and hands the output to a
 * ProcessReader on a single-thread executor. The reader echoes each line with the log id and
 * reports any line matching a restart pattern to the owning GSAImpl through processError. stop()
 * calls the optional shutdown handler, destroys the process and stops the reader.
 */
package com.mileren.grid.gsa;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class GSProcess {

    final static Logger logger = Logger.getLogger("com.mileren.grid.gsa");

    private final int id;
    private final Properties properties;

    private final GSProcessOptions options;

    private final InstantiationMode instantiationMode;

    private final GSAImpl gsa;

    private final List<String> command;

    private Process process;
    private ExecutorService executorService;
    private ProcessReader reader;

    final private ShutdownProcessHandler shutdownProcessHandler;
    final private Pattern[] restartPatterns;

    public GSProcess(int id, GSProcessOptions options, Properties properties, InstantiationMode instantiationMode, GSAImpl gsa) {
        this.id = id;
        this.options = options;
        this.instantiationMode = instantiationMode;
        this.properties = properties;
        this.gsa = gsa;
        // The optional shutdown.class is loaded with this class's loader and created through its
        // no-arg constructor; any failure, including a wrong type, becomes
        // IllegalArgumentException and aborts construction.
        String shutdownProcessClass = properties.getProperty("shutdown.class");
        if (shutdownProcessClass != null) {
            try {
                shutdownProcessHandler = (ShutdownProcessHandler) GSProcess.class.getClassLoader().loadClass(shutdownProcessClass).newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Failed to create shutdown class [" + shutdownProcessClass + "]", e);
            }
        } else {
            shutdownProcessHandler = null;
        }
        // Patterns from restart-regex.N are compiled once here, so a bad expression fails
        // construction; the reader uses matches(), so each pattern must match a whole output line.
        String[] restartRegex = parseArguments(properties, "restart-regex.");
        restartPatterns = new Pattern[restartRegex.length];
        for (int i = 0; i < restartRegex.length; i++) {
            restartPatterns[i] = Pattern.compile(restartRegex[i]);
        }

        command = new ArrayList<String>();

        if (options.isUseScript()) {
            boolean isWindowsOS = System.getProperty("os.name").startsWith("Win");
            if (isWindowsOS) {
                command.add(properties.getProperty("script.windows"));
            } else {
                command.add(properties.getProperty("script.unix"));
            }
            // The same precedence applies to every argument group below. An explicit options array
            // replaces the configured list entirely; otherwise the indexed properties are used,
            // followed by the appendable options. Example: script.argument.1=a,
            // script.argument.2=b with appendable {c} gives [script, a, b, c], while script
            // arguments {x} give [script, x].
            if (options.getScriptArguments() != null) {
                command.addAll(Arrays.asList(options.getScriptArguments()));
            } else {
                command.addAll(Arrays.asList(parseArguments(properties, "script.argument.")));
                if (options.getScriptAppendableArguments() != null) {
                    command.addAll(Arrays.asList(options.getScriptAppendableArguments()));
                }
            }

        } else {
            // JVM command layout is executable, -cp classpath, VM options, -DagentId and
            // -DgsaServiceID, main class, program arguments; the options must come before the main
            // class, because java treats everything after it as program arguments.
            command.add(getJVM());


            command.add("-cp");
            command.add(getClasspath());
            if (options.getVmInputArguments() != null) {
                command.addAll(Arrays.asList(options.getVmInputArguments()));
            } else {
                // By default the child inherits this JVM's own input arguments, then
                // vm.input-argument.N entries, then the appendable ones.
                for (String inputArgument : getInputArguments()) {
                    command.add(inputArgument);
                }
                command.addAll(Arrays.asList(parseArguments(properties, "vm.input-argument.")));
                if (options.getVmAppendableInputArguments() != null) {
                    command.addAll(Arrays.asList(options.getVmAppendableInputArguments()));
                }
            }

            command.add("-DagentId=" + id);
            command.add("-DgsaServiceID=" + gsa.getServiceID());

            // prepare the class that we will execute
            String mainClass = properties.getProperty("vm.main-class");
            if (mainClass == null) {
                throw new IllegalArgumentException("When starting [" + options.getType() + "] with virtual machine, main class must be provided");
            }
            command.add(mainClass);

            if (options.getVmArguments() != null) {
                command.addAll(Arrays.asList(options.getVmArguments()));
            } else {
                command.addAll(Arrays.asList(parseArguments(properties, "vm.argument.")));
                if (options.getVmAppendableArguments() != null) {
                    command.addAll(Arrays.asList(options.getVmAppendableArguments()));
                }
            }

        }
    }

    /**
     * For type "x" and id 3 this yields "[x][3]", the prefix used on log messages and on every
     * echoed output line.
     */
    public String getLogId() {
        return "[" + getOptions().getType() + "][" + getId() + "]";
    }

    public int getId() {
        return this.id;
    }

    public GSProcessOptions getOptions() {
        return options;
    }

    public InstantiationMode getInstantiationMode() {
        return instantiationMode;
    }

    /**
     * Returns the live list, so changes to it alter what the next start() runs.
     */
    public List<String> getCommand() {
        return command;
    }

    /**
     * The work directory depends on the mode; when the property is unset, the child runs in the
     * agent's current directory. Each call creates a fresh executor and reader bound to the newly
     * started process.
     */
    public synchronized void start() throws IOException {
        ProcessBuilder processBuilder = new ProcessBuilder();
        if (options.isUseScript()) {
            String workDir = properties.getProperty("script.work-dir");
            if (workDir != null) {
                processBuilder.directory(new File(workDir));
            }
        } else {
            String workDir = properties.getProperty("vm.work-dir");
            if (workDir != null) {
                processBuilder.directory(new File(workDir));
            }
        }
        // The id and service ID are also exported as environment variables, which is how
        // script-mode children receive them, since only JVM mode adds the -D flags.
        processBuilder.environment().put("AGENT_ID", "" + id);
        processBuilder.environment().put("GSA_SERVICE_ID", gsa.getServiceID().toString());
        processBuilder.command(command);
        // Merging stderr lets one reader drain all output, so the child cannot block on a full,
        // unread error pipe.
        processBuilder.redirectErrorStream(true);
        logger.info(getLogId() + ": Starting with command " + command);
        executorService = Executors.newSingleThreadExecutor();
        process = processBuilder.start();
        // Must follow the assignment of process, because the ProcessReader constructor opens
        // process.getInputStream().
        reader = new ProcessReader();
        executorService.submit(reader);
    }

    public void sendCommand(String command) throws IOException {
        // Writes a line to the child's stdin with the platform separator and default charset,
        // flushing so it is sent at once. process is null before start() and after stop(), and
        // this method is not synchronized with them.
        process.getOutputStream().write((command + System.getProperty("line.separator")).getBytes());
        process.getOutputStream().flush();
    }

    /**
     * Returns the exit value for the subprocess.
     *
     * @return the exit value of the subprocess represented by this <code>Process</code> object. by
     * convention, the value <code>0</code> indicates normal termination.
     * @throws IllegalThreadStateException if the subprocess represented by this <code>Process</code>
     *                                     object has not yet terminated.
     */
    public synchronized int exitValue() throws IllegalThreadStateException, IllegalStateException {
        // Before start() or after stop() this throws IllegalStateException; while the child runs,
        // Process.exitValue throws IllegalThreadStateException.
        if (process == null) {
            throw new IllegalStateException();
        }
        return process.exitValue();
    }

    /**
     * Kills the started process.
     */
    public synchronized void stop() {
        // Returns immediately if never started or already stopped, so repeated calls do nothing.
        if (process == null) {
            return;
        }
        logger.info(getLogId() + ": Stopping process");
        try {
            // The handler gets the first chance at a graceful shutdown, for example through
            // sendCommand; the pause lets it act before destroy() is forced.
            if (shutdownProcessHandler != null) {
                shutdownProcessHandler.shutdown(this);
            }

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                // do nothing
            }

            process.destroy();

            try {
                // This second pause gives remaining output time to be echoed before the reader is
                // stopped.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                // do nothing
            }

            reader.stop();
            // shutdownNow interrupts the reader thread; the reader loop also ends on its own at
            // end of stream once the process is gone.
            executorService.shutdownNow();

        } finally {
            // Cleared in finally so that later stop() calls return at once and exitValue() reports
            // IllegalStateException, even when the shutdown handler throws.
            process = null;
        }
    }

    /**
     * Resolves the java launcher of the running JVM, for example java.home "/opt/jre" gives
     * "/opt/jre/bin/java", with ".exe" appended on Windows.
     */
    private String getJVM() {
        StringBuilder buff = new StringBuilder();
        String javaCmd = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        buff.append(javaCmd);
        boolean isWindows = System.getProperty("os.name").startsWith("Win");
        if (isWindows) {
            buff.append(".exe");
        }
        return buff.toString();
    }

    /**
     * Private internal class to handle the reading of the started process input stream. Prints the
     * output to standard out and checks it against the restart patterns.
     */
    private class ProcessReader implements Runnable {

        private final BufferedReader in;
        /**
         * volatile because stop() writes it on the caller's thread while run() reads it on the
         * executor thread.
         */
        private volatile boolean stopped = false;

        public ProcessReader() {
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }

        public void stop() {
            stopped = true;
        }

        public void run() {
            // The flag is checked only between lines, so a blocked readLine ends through end of
            // stream, an IOException, or the interrupt from shutdownNow.
            while (!stopped) {
                try {
                    String line = in.readLine();
                    if (line == null) {
                        // end of the process output
                        break;
                    }
                    // Each matching pattern reports separately, so a line that matches two
                    // patterns causes two processError calls; the line is still echoed afterwards.
                    for (Pattern pattern : restartPatterns) {
                        if (pattern.matcher(line).matches()) {
                            gsa.processError(GSProcess.this, "Restart Regex [" + pattern.pattern() + "]");
                        }
                    }
                    System.out.println(getLogId() + "\t" + line);
                } catch (IOException e) {
                    // the output can no longer be read
                    break;
                }
            }
        }
    }

    private List<String> getInputArguments() {
        try {
            // Reads this JVM's startup options (not the main class or program arguments) through
            // reflection on the management API; any failure becomes IllegalStateException.
            Class managementFactoryClazz = GSProcess.class.getClassLoader().loadClass("java.lang.management.ManagementFactory");
            Object runtimeMXBean = managementFactoryClazz.getMethod("getRuntimeMXBean").invoke(null);
            Class runtimeMXBeanClazz = GSProcess.class.getClassLoader().loadClass("java.lang.management.RuntimeMXBean");
            return (List<String>) runtimeMXBeanClazz.getMethod("getInputArguments").invoke(runtimeMXBean);
        } catch (Exception e) {
            throw new IllegalStateException("Starting using virtual machine properties is only support with Java 5 and up", e);
        }
    }

    private String getClasspath() {
        try {
            // Same reflective lookup, returning this JVM's class path so the child can load the
            // same classes.
            Class managementFactoryClazz = GSProcess.class.getClassLoader().loadClass("java.lang.management.ManagementFactory");
            Object runtimeMXBean = managementFactoryClazz.getMethod("getRuntimeMXBean").invoke(null);
            Class runtimeMXBeanClazz = GSProcess.class.getClassLoader().loadClass("java.lang.management.RuntimeMXBean");
            return (String) runtimeMXBeanClazz.getMethod("getClassPath").invoke(runtimeMXBean);
        } catch (Exception e) {
            throw new IllegalStateException("Starting using virtual machine properties is only support with Java 5 and up", e);
        }
    }

    /**
     * Collects the own entries whose key starts with the prefix; entries from a Properties
     * defaults table are not included by entrySet. The key suffix must be an integer or parseInt
     * throws NumberFormatException, and empty values are skipped. Sorting is numeric, so
     * vm.argument.10=b and vm.argument.2=a give [a, b].
     */
    private String[] parseArguments(Properties properties, String prefix) {
        List<ArgumentHolder> argumentHolders = new ArrayList<ArgumentHolder>();
        for (Map.Entry entry : properties.entrySet()) {
            String key = (String) entry.getKey();
            if (key.startsWith(prefix)) {
                String value = (String) entry.getValue();
                if (value != null && value.length() > 0) {
                    int index = Integer.parseInt(key.substring(prefix.length()));
                    ArgumentHolder argumentHolder = new ArgumentHolder();
                    argumentHolder.index = index;
                    argumentHolder.value = value;
                    argumentHolders.add(argumentHolder);
                }
            }
        }

        if (argumentHolders.size() == 0) {
            // With no matching entries the result is an empty array, so the caller's addAll adds
            // nothing.
            return new String[0];
        }

        Collections.sort(argumentHolders, new Comparator<ArgumentHolder>() {

            public int compare(ArgumentHolder o1, ArgumentHolder o2) {
                return o1.index.compareTo(o2.index);
            }
        });
        String[] retVal = new String[argumentHolders.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = argumentHolders.get(i).value;
        }
        return retVal;
    }

    private class ArgumentHolder {
        /**
         * Boxed as Integer so the comparator can use compareTo.
         */
        Integer index;
        String value;
    }
}
