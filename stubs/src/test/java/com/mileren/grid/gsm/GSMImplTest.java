package com.mileren.grid.gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.j_spaces.kernel.Environment;
import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.exception.AccessDeniedException;
import com.mileren.grid.security.exception.AuthenticationException;
import com.mileren.grid.security.gsm.SecuredGSMProxy;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.TabularData;

import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.rio.core.OperationalString;
import org.mellenor.rio.core.OperationalStringException;
import org.mellenor.rio.core.OperationalStringManager;
import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.jsb.ServiceBeanAdapter;
import org.mellenor.rio.monitor.ProvisionMonitorAdmin;
import org.mellenor.rio.qos.RelocationPolicyHandler;
import org.mellenor.rio.qos.ScalingPolicyHandler;

/**
 * Runs the manager as its main does and calls it through the SecuredGSMProxy looked up in the
 * registry, as a client would.
 */
public class GSMImplTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static final ServiceElement ECHO = new ServiceElement("echo", 1);

    @BeforeClass
    public static void startManager() throws Exception {
        System.setProperty(Environment.HOME_PROPERTY, home.getRoot().getPath());
        if (System.getProperty(ServiceBeanAdapter.REGISTRY_PORT) == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty(ServiceBeanAdapter.REGISTRY_PORT, String.valueOf(free.getLocalPort()));
            }
        }
        GSMImpl.main(new String[0]);
        as("gsadmin", "gsadmin").add("viewer", "secret", Credentials.READ_ONLY);
    }

    private static GSM as(String user, String password) throws Exception {
        GSM gsm = (GSM) LocateRegistry.getRegistry(Integer.getInteger(ServiceBeanAdapter.REGISTRY_PORT)).lookup(GSMImpl.NAME);
        assertEquals(SecuredGSMProxy.class, gsm.getClass());
        if (user != null) {
            gsm.authenticate(user, password);
        }
        return gsm;
    }

    private static ProvisionMonitorAdmin deploy(GSM gsm, String name) throws Exception {
        ProvisionMonitorAdmin admin = (ProvisionMonitorAdmin) gsm.getAdmin();
        admin.deploy(new OperationalString(name, new ServiceElement[] {ECHO}));
        return admin;
    }

    private static ServiceID first(GSM gsm, String name) throws Exception {
        Uuid id = ((ProvisionMonitorAdmin) gsm.getAdmin()).getOperationalStringManager(name).getServiceBeanInstances(ECHO)[0].getServiceBeanID();
        return new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits());
    }

    private static <T extends ScalingPolicyHandler> T exported(T handler) throws Exception {
        UnicastRemoteObject.exportObject(handler, 0);
        return handler;
    }

    @Test
    public void untrustedClientIsRefusedAndChangesNothing() throws Exception {
        GSM gsm = as(null, null);
        ProvisionMonitorAdmin admin = (ProvisionMonitorAdmin) gsm.getAdmin();
        assertThrows(AuthenticationException.class, () -> admin.deploy(new OperationalString("untrusted", new ServiceElement[] {ECHO})));
        assertThrows(AuthenticationException.class, () -> gsm.increment("untrusted", null));
        assertFalse(admin.hasDeployed("untrusted"));
    }

    @Test
    public void deployProvisionsThePlannedInstances() throws Exception {
        ProvisionMonitorAdmin admin = deploy(as("gsadmin", "gsadmin"), "deployed");
        assertTrue(admin.hasDeployed("deployed"));
        assertEquals(1, admin.getOperationalStringManager("deployed").getServiceBeanInstances(ECHO).length);
    }

    @Test
    public void incrementTellsTheScalingHandler() throws Exception {
        GSM gsm = as("gsadmin", "gsadmin");
        OperationalStringManager manager = deploy(gsm, "incremented").getOperationalStringManager("incremented");
        ScalingPolicyHandler handler = exported(new ScalingPolicyHandler());
        gsm.increment("incremented", handler);
        assertEquals(2, manager.getServiceBeanInstances(ECHO).length);
        assertEquals(manager.getServiceBeanInstances(ECHO)[1], handler.getProvisioned().get(0));
    }

    @Test
    public void decrementRemovesTheInstance() throws Exception {
        GSM gsm = as("gsadmin", "gsadmin");
        OperationalStringManager manager = deploy(gsm, "decremented").getOperationalStringManager("decremented");
        gsm.decrement("decremented", first(gsm, "decremented"), false);
        assertEquals(0, manager.getServiceBeanInstances(ECHO).length);
        assertEquals(1, manager.getPendingCount(ECHO));
        assertThrows(OperationalStringException.class, () -> gsm.decrement("nothing", new ServiceID(1, 2), true));
    }

    @Test
    public void relocateTellsTheRelocationHandler() throws Exception {
        GSM gsm = as("gsadmin", "gsadmin");
        OperationalStringManager manager = deploy(gsm, "relocated").getOperationalStringManager("relocated");
        ServiceID instance = first(gsm, "relocated");
        ServiceID target = new ServiceID(3, 4);
        RelocationPolicyHandler handler = exported(new RelocationPolicyHandler());
        gsm.relocate("relocated", instance, target, handler);
        ServiceBeanInstance moved = manager.getServiceBeanInstances(ECHO)[0];
        assertEquals(moved, handler.getProvisioned().get(0));
        assertEquals(target.getLeastSignificantBits(), moved.getInstantiatorID().getLeastSignificantBits());
        gsm.relocate("relocated", instance, target, handler);
        assertEquals(false, handler.getFailed().get(ECHO));
    }

    @Test
    public void operationalStringManagerChangesAndUndeploys() throws Exception {
        ProvisionMonitorAdmin admin = deploy(as("gsadmin", "gsadmin"), "changed");
        OperationalStringManager manager = admin.getOperationalStringManager("changed");
        manager.addServiceElement(new ServiceElement("worker", 2));
        assertEquals(2, manager.getServiceBeanInstances(new ServiceElement("worker", 0)).length);
        assertEquals(2, manager.getOperationalString().getServices().length);
        assertTrue(manager.undeploy());
        assertFalse(admin.hasDeployed("changed"));
    }

    @Test
    public void readOnlyUserIsDeniedChangesAndCanRead() throws Exception {
        deploy(as("gsadmin", "gsadmin"), "read");
        GSM gsm = as("viewer", "secret");
        ProvisionMonitorAdmin admin = (ProvisionMonitorAdmin) gsm.getAdmin();
        assertThrows(AccessDeniedException.class, () -> gsm.increment("read", null));
        assertThrows(AccessDeniedException.class, () -> admin.undeploy("read"));
        OperationalStringManager manager = admin.getOperationalStringManager("read");
        assertThrows(AccessDeniedException.class, () -> manager.setManaging(false));
        assertTrue(manager.isManaging());
        assertEquals(1, manager.getServiceBeanInstances(ECHO).length);
        assertTrue(admin.hasDeployed("read"));
    }

    @Test
    public void deploymentFileDeploysThroughJmx() throws Exception {
        File file = home.newFile("hello.deploy");
        Files.writeString(file.toPath(), "name=hello\nservice.echo=2\nservice.worker=1\n");
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(GSMImpl.OBJECT_NAME);
        server.invoke(name, "deploy", new Object[] {file.toURI().toURL().toString()}, new String[] {String.class.getName()});
        TabularData deployments = (TabularData) server.getAttribute(name, "Deployments");
        assertEquals(3, deployments.get(new Object[] {"hello"}).get("Instances"));
        assertEquals(true, server.invoke(name, "undeploy", new Object[] {"hello"}, new String[] {String.class.getName()}));
        assertFalse(((ProvisionMonitorAdmin) as(null, null).getAdmin()).hasDeployed("hello"));
    }
}
