/*
 * Builds process commands straight from GSProcess for an agent in a temporary home, without
 * starting anything. The tests check where each part of the command comes from and in what order:
 * the type's properties, the options, and, for JVMs, the agent's own java, class path and input
 * arguments.
 */
package com.mileren.grid.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.j_spaces.kernel.Environment;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GSProcessTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static GSAImpl gsa;

    @BeforeClass
    public static void createAgent() throws Exception {
        System.setProperty(Environment.HOME_PROPERTY, home.getRoot().getPath());
        gsa = new GSAImpl();
    }

    /**
     * Properties come as key, value pairs, so their count must be even; each call builds process
     * id 1 in START_PROCESS mode.
     */
    private static List<String> command(GSProcessOptions options, String... properties) {
        Properties type = new Properties();
        for (int i = 0; i < properties.length; i += 2) {
            type.setProperty(properties[i], properties[i + 1]);
        }
        return new GSProcess(1, options, type, InstantiationMode.START_PROCESS, gsa).getCommand();
    }

    @Test
    public void scriptTakesTheTypesArgumentsInIndexOrderThenTheAppendableOnes() {
        GSProcessOptions options = new GSProcessOptions("s").setUseScript(true).setScriptAppendableArguments("c");
        // Indexes sort as numbers, so argument.2 gives a before argument.10 gives b, though as
        // text 10 sorts first; the appendable c follows.
        assertEquals(List.of("run.sh", "a", "b", "c"), command(options, "script.unix", "run.sh", "script.argument.10", "b", "script.argument.2", "a"));
    }

    @Test
    public void scriptArgumentsGivenReplaceTheTypesAndTheAppendableOnes() {
        GSProcessOptions options = new GSProcessOptions("s").setUseScript(true).setScriptArguments("x").setScriptAppendableArguments("c");
        // Arguments set on the options replace the type's a, and the appendable c is dropped.
        assertEquals(List.of("run.sh", "x"), command(options, "script.unix", "run.sh", "script.argument.1", "a"));
    }

    @Test
    public void vmRunsTheMainClassWithTheAgentsClassPathAndArguments() {
        GSProcessOptions options = new GSProcessOptions("v").setVmAppendableInputArguments("-Dz=1").setVmArguments("given");
        // The command uses java from java.home and the agent's class path and input arguments,
        // then the type's and the appendable input arguments. After those come agentId 1, the
        // service id and the main class, and last the given argument, which replaces the type's
        // ignored.
        List<String> expected = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", ManagementFactory.getRuntimeMXBean().getClassPath()));
        expected.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        expected.addAll(List.of("-Dy=1", "-Dz=1", "-DagentId=1", "-DgsaServiceID=" + gsa.getServiceID(), "Main", "given"));
        assertEquals(expected, command(options, "vm.main-class", "Main", "vm.input-argument.1", "-Dy=1", "vm.argument.1", "ignored"));
    }

    @Test
    public void vmWithoutMainClassIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> command(new GSProcessOptions("v")));
    }
}
