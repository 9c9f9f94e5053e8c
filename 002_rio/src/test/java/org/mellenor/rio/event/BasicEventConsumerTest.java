/*
 * Tests BasicEventConsumer both directly and through its exported RMI stub. A listener registered
 * with a handback receives each notified event's ID paired with that handback, and register and
 * deregister answer true only when they changed something. Both tests share the received list,
 * which gathers each delivery as one [event ID, handback] pair.
 */
package org.mellenor.rio.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.rmi.MarshalledObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.core.event.RemoteEvent;

import org.junit.Test;

public class BasicEventConsumerTest {

    private final List<Object> received = new ArrayList<Object>();
    /**
     * Each delivery becomes a two-element list of the event ID and the handback. getID gives a
     * long, which is why the expectations use 7L and 3L.
     */
    private final RemoteServiceEventListener listener = (event, handback) -> received.add(Arrays.asList(event.getID(), handback));

    @Test
    public void registersThroughItsStubAndHandsEventsOn() throws Exception {
        BasicEventConsumer consumer = new BasicEventConsumer();
        // Port 0 lets RMI pick an anonymous port. The cast works because the returned stub
        // implements EventConsumer, and the next assertion expects it to be the
        // BasicEventConsumer_Stub class.
        EventConsumer stub = (EventConsumer) UnicastRemoteObject.exportObject(consumer, 0);
        // The listener is exported as well, so the consumer calls it back remotely. The finally
        // block unexports it with force, even if a call is still in progress.
        RemoteServiceEventListener exported = (RemoteServiceEventListener) UnicastRemoteObject.exportObject(listener, 0);
        try {
            assertEquals(BasicEventConsumer_Stub.class, stub.getClass());
            assertTrue(stub.register(exported, new MarshalledObject<String>("mine")));
            stub.notify(new RemoteEvent("node", 7, 1, null));
            // The consumer is expected to remember "node" as the source of event ID 7 from the
            // notify just before.
            assertEquals("node", stub.getEventRegistrationSource(7));
            assertEquals(List.of(Arrays.asList(7L, new MarshalledObject<String>("mine"))), received);
            assertTrue(stub.deregister(exported));
        } finally {
            stub.terminate();
            UnicastRemoteObject.unexportObject(listener, true);
        }
    }

    @Test
    public void registerAndDeregisterAnswerWhetherAnythingChanged() throws Exception {
        BasicEventConsumer consumer = new BasicEventConsumer();
        assertTrue(consumer.register(listener));
        // Registering the same listener again, with no handback or with a null one, counts as no
        // change. Only a different handback (65) replaces the registration, so the delivery
        // carries "other".
        assertFalse(consumer.register(listener));
        assertFalse(consumer.register(listener, null));
        assertTrue(consumer.register(listener, new MarshalledObject<String>("other")));
        consumer.notify(new RemoteEvent("node", 3, 1, null));
        assertEquals(List.of(Arrays.asList(3L, new MarshalledObject<String>("other"))), received);
        assertTrue(consumer.deregister(listener));
        assertFalse(consumer.deregister(listener));
        // After deregistering, a notify reaches no one, so received still holds only its single
        // earlier entry.
        consumer.notify(new RemoteEvent("node", 3, 2, null));
        assertEquals(1, received.size());
    }
}
