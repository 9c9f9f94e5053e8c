/*
 * Tests WatchDataSourceImpl's bounded history of Calculable values: remote calls through its stub,
 * trimming to a maximum size, ranges by index and by time, and filtering and clearing by ID.
 * filled() builds five values, and ids() renders a result as each ID followed by its integer
 * value. So "a2b3" means a with value 2, then b with value 3.
 */
package org.mellenor.rio.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;
import org.mellenor.rio.core.ThresholdValues;

public class WatchDataSourceImplTest {

    private static String ids(Calculable[] calculables) {
        StringBuilder ids = new StringBuilder();
        for (Calculable calculable : calculables) {
            ids.append(calculable.getId()).append((int) calculable.getValue());
        }
        return ids.toString();
    }

    private static WatchDataSourceImpl filled() {
        WatchDataSourceImpl watch = new WatchDataSourceImpl("cpu", 10);
        String[] names = {"a", "b", "a", "b", "a"};
        for (int i = 0; i < names.length; i++) {
            // The history is a0@100, b1@110, a2@120, b3@130, a4@140, where the value is i and the
            // time is 100 + 10i.
            watch.addCalculable(new Calculable(names[i], i, 100 + i * 10));
        }
        return watch;
    }

    @Test
    public void callsReachTheExportedWatchThroughItsStub() throws Exception {
        WatchDataSourceImpl watch = new WatchDataSourceImpl("cpu", 10);
        WatchDataSource stub = (WatchDataSource) UnicastRemoteObject.exportObject(watch, 0);
        try {
            assertEquals(WatchDataSourceImpl_Stub.class, stub.getClass());
            stub.addCalculable(new Calculable("load", 0.5, 1L));
            stub.setThresholdValues(new ThresholdValues(0.1, 0.9));
            assertEquals(0.5, stub.getLastCalculable("load").getValue(), 0);
            // A time range of 0 to 1 includes the value stamped at time 1, so the upper bound
            // counts.
            assertEquals("load0", ids(stub.getCalculable(0L, 1L)));
            assertEquals(0.9, stub.getThresholdValues().getHighThreshold(), 0);
            // The value added through the stub reached the exported object, which now holds
            // exactly one.
            assertEquals(1, watch.getCurrentSize());
        } finally {
            stub.close();
        }
    }

    @Test
    public void keepsAtMostMaxSizeDroppingTheOldest() {
        WatchDataSourceImpl watch = filled();
        // Lowering the maximum to 3 drops the two oldest values (a0, b1), and the offset counts
        // them. Adding c5 then drops a2 and raises the offset to 3.
        watch.setMaxSize(3);
        assertEquals("a2b3a4", ids(watch.getCalculable()));
        assertEquals(2, watch.getOffset());
        watch.addCalculable(new Calculable("c", 5, 200));
        assertEquals("b3a4c5", ids(watch.getCalculable()));
        assertEquals(3, watch.getOffset());
    }

    @Test
    public void rangesByIndexAndByTime() {
        WatchDataSourceImpl watch = filled();
        // The index range 1 to 3 excludes its end (b1 a2), while the time range 110 to 130
        // includes both ends (b1 a2 b3). With an ID, the indexes count only matching values: a0 a2
        // a4 give a2 a4. Between 115 and 140, b1 at 110 falls out, leaving only b3.
        assertEquals("b1a2", ids(watch.getCalculable(1, 3)));
        assertEquals("b1a2b3", ids(watch.getCalculable(110L, 130L)));
        assertEquals("a2a4", ids(watch.getCalculable("a", 1, 3)));
        assertEquals("b3", ids(watch.getCalculable("b", 115L, 140L)));
    }

    @Test
    public void filtersByName() {
        WatchDataSourceImpl watch = filled();
        assertEquals("b1b3", ids(watch.getCalculable("b")));
        assertEquals(3, watch.getLastCalculable("b").getValue(), 0);
        assertEquals(4, watch.getLastCalculable().getValue(), 0);
        // clear("a") removes only the a values. The later clear() empties the rest, so
        // getLastCalculable() gives null.
        watch.clear("a");
        assertEquals("b1b3", ids(watch.getCalculable()));
        assertNull(watch.getLastCalculable("a"));
        watch.clear();
        assertNull(watch.getLastCalculable());
    }
}
