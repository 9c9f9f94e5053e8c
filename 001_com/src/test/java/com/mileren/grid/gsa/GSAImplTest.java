/*
 * Starts the agent once through its main, using a temporary home with two process types, a
 * registry on a free port and System.out captured in memory, then drives it through the proxy
 * found in that registry. Child output shows up prefixed with its type and id, and a restart shows
 * as a repeated line. The helpers poll the captured output because children print while the tests
 * run, and every process still listed is killed at the end.
 */
package com.mileren.grid.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.j_spaces.kernel.Environment;
import com.mileren.grid.security.Credentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.rio.jsb.ServiceBeanAdapter;

/**
 * Runs the agent as its main does, with process types "echo" (a JVM) and "shell" (a script), and
 * calls it through the proxy looked up in the registry.
 */
public class GSAImplTest {

    /**
     * A class rule, so one home folder serves all tests.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * The buffer is never reset, so each test looks for lines carrying its own process id.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static GSA gsa;

    @BeforeClass
    public static void startAgent() throws Exception {
        File types = home.newFolder("config", "gsa");
        // The echo type runs Echo in a JVM with the argument world, so it prints hello world.
        Files.writeString(new File(types, "echo.properties").toPath(), "vm.main-class=" + Echo.class.getName() + "\nvm.argument.1=world\n");
        // The script prints started and, on its first run only while no marker file exists,
        // creates one and prints FATAL, which the pattern FA.AL matches; backslashes are doubled
        // because the properties format reads one as an escape.
        Files.writeString(new File(types, "shell.properties").toPath(), "script.unix=/bin/sh\nscript.argument.1=-c\n"
            + "script.argument.2=echo started; if [ ! -e marker ]; then touch marker; echo FATAL; fi; exec sleep 30\n"
            + "script.work-dir=" + home.getRoot().getPath().replace("\\", "\\\\") + "\nrestart-regex.1=FA.AL\n");
        System.setProperty(Environment.HOME_PROPERTY, home.getRoot().getPath());
        // Port 0 makes the system pick a free port; closing the socket at once leaves that port to
        // the registry.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty(ServiceBeanAdapter.REGISTRY_PORT, String.valueOf(free.getLocalPort()));
        }
        System.setOut(new PrintStream(output, true));
        // The argument echo starts one echo process at startup, which the first test expects as id
        // 1 in COMMAND_LINE mode.
        GSAImpl.main(new String[] {"echo"});
        gsa = (GSA) LocateRegistry.getRegistry(Integer.getInteger(ServiceBeanAdapter.REGISTRY_PORT)).lookup(GSAImpl.NAME);
    }

    @AfterClass
    public static void stopProcesses() throws Exception {
        for (AgentProcessDetails details : gsa.getDetails()) {
            gsa.killProcess(details.getAgentId());
        }
    }

    private static int count(String line) {
        // With limit -1 a trailing empty piece is kept, so for output "a X b X" and line "X" the
        // pieces are "a ", " b " and "", giving 3 - 1 = 2.
        return output.toString().split(java.util.regex.Pattern.quote(line), -1).length - 1;
    }

    private static void await(String line, int times) throws InterruptedException {
        // Polls every 100 ms for at most 300 rounds, about 30 seconds, then needs the count to
        // equal times exactly, showing the whole output on failure.
        for (int wait = 0; wait < 300 && count(line) < times; wait++) {
            Thread.sleep(100);
        }
        assertEquals(output.toString(), times, count(line));
    }

    private static AgentProcessDetails details(int id) throws Exception {
        for (AgentProcessDetails details : gsa.getDetails()) {
            if (details.getAgentId() == id) {
                return details;
            }
        }
        return null;
    }

    @Test
    public void commandLineTypeRunsWithItsOutputPrefixed() throws Exception {
        await("[echo][1]\thello world", 1);
        AgentProcessDetails details = details(1);
        assertEquals(InstantiationMode.COMMAND_LINE, details.getInstantiationMode());
        assertTrue(String.join(" ", details.getCommand()).endsWith(Echo.class.getName() + " world"));
        // The gsaServiceID property is third from the end, before the main class and world, and
        // must hold the agent's own service id.
        assertEquals(gsa.getDetails().getAgentServiceID().toString(), details.getCommand()[details.getCommand().length - 3].substring("-DgsaServiceID=".length()));
    }

    @Test
    public void scriptTypeRestartsWhenItsOutputMatches() throws Exception {
        int id = gsa.startProcess(new GSProcessOptions("shell").setUseScript(true));
        // The first run's FATAL matches the restart pattern, and the rerun finds the marker and
        // only prints started, so that line appears twice.
        await("[shell][" + id + "]\tstarted", 2);
        assertEquals(InstantiationMode.START_PROCESS, details(id).getInstantiationMode());
    }

    @Test
    public void restartAndKill() throws Exception {
        int id = gsa.startProcess(new GSProcessOptions("echo").setVmAppendableArguments("again"));
        await("[echo][" + id + "]\thello world again", 1);
        gsa.restartProcess(id);
        // A restart reruns the same id, so its line appears a second time.
        await("[echo][" + id + "]\thello world again", 2);
        gsa.killProcess(id);
        assertEquals(null, details(id));
        assertThrows(IllegalArgumentException.class, () -> gsa.restartProcess(id));
    }

    @Test
    public void unknownTypeAndIdAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> gsa.startProcess(new GSProcessOptions("nothing")));
        assertThrows(IllegalArgumentException.class, () -> gsa.killProcess(999));
    }

    @Test
    public void usersAreKeptByTheAgent() throws Exception {
        assertTrue(gsa.isSecured());
        gsa.add("viewer", "secret", Credentials.READ_ONLY);
        assertEquals(Credentials.READ_ONLY, gsa.authenticate("viewer", "secret"));
        gsa.remove("viewer");
        assertFalse(gsa.list().containsKey("viewer"));
    }

    @Test
    public void infoCallsReportTheAgentsFigures() throws Exception {
        assertEquals(System.getProperty("java.vm.version"), gsa.getJVMDetails().getVmVersion());
        long collections = gsa.getJVMStatistics().getGcCollectionCount();
        gsa.runGc();
        assertTrue(gsa.getJVMStatistics().getGcCollectionCount() > collections);
        assertEquals(Runtime.getRuntime().availableProcessors(), gsa.getOSConfiguration().getAvailableProcessors());
        assertTrue(gsa.getOSStatistics().getFreePhysicalMemorySize() > 0);
        new Socket("localhost", gsa.getNIODetails().getPort()).close();
        assertTrue(gsa.getNIOStatistics().getActiveConnections() > 0);
    }
}
