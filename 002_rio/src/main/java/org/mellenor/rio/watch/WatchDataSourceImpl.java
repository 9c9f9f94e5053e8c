/*
 * Keeps a bounded, time-stamped history of samples that remote callers append to and query by
 * name, index range or time range. Each add, and each change to the maximum, goes through trim,
 * which drops the oldest samples and counts them in offset. Queries take a fresh copy through
 * named under the instance lock and then filter or slice that copy. The history itself is
 * therefore read only under the lock.
 */
package org.mellenor.rio.watch;

import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.mellenor.rio.core.ThresholdValues;

/**
 * A named history of Calculable samples that keeps at most its maximum size, dropping the oldest.
 * Exported with UnicastRemoteObject, its client proxy is a WatchDataSourceImpl_Stub.
 */
public class WatchDataSourceImpl implements WatchDataSource {

    private final String id;
    private final LinkedList<Calculable> history = new LinkedList<Calculable>();
    private int maxSize;
    /**
     * Counts every sample trim has dropped since creation; clear and clear(name) leave it as it
     * is.
     */
    private int offset;
    private ThresholdValues thresholdValues;
    private String view;

    public WatchDataSourceImpl(String id, int maxSize) {
        this.id = id;
        this.maxSize = maxSize;
    }

    public synchronized void addCalculable(Calculable calculable) {
        history.add(calculable);
        trim();
    }

    private void trim() {
        // For example, with maxSize 3 and three samples held, adding a fourth removes the oldest
        // and raises offset to 1; with maxSize 0 nothing is kept.
        while (history.size() > maxSize) {
            history.removeFirst();
            offset++;
        }
    }

    public synchronized void clear() {
        history.clear();
    }

    public synchronized void clear(String name) {
        history.removeIf(calculable -> calculable.getId().equals(name));
    }

    public void close() throws NoSuchObjectException {
        // Unexports even while calls are in progress; closing a second time throws
        // NoSuchObjectException.
        UnicastRemoteObject.unexportObject(this, true);
    }

    /**
     * The samples of that name, or all of them for a null name, oldest first.
     */
    private synchronized List<Calculable> named(String name) {
        List<Calculable> found = new ArrayList<Calculable>();
        for (Calculable calculable : history) {
            if (name == null || calculable.getId().equals(name)) {
                found.add(calculable);
            }
        }
        return found;
    }

    private static Calculable[] between(List<Calculable> calculables, long from, long to) {
        // Both ends are inclusive. Removing from the list here leaves history untouched, because
        // named built this list for this call.
        calculables.removeIf(calculable -> calculable.getWhen() < from || calculable.getWhen() > to);
        return calculables.toArray(new Calculable[0]);
    }

    private static Calculable last(List<Calculable> calculables) {
        return calculables.isEmpty() ? null : calculables.get(calculables.size() - 1);
    }

    public Calculable[] getCalculable() {
        return named(null).toArray(new Calculable[0]);
    }

    public Calculable[] getCalculable(int from, int to) {
        // Indices count within the samples now held, not from offset. subList throws
        // IndexOutOfBoundsException when from or to lies outside 0 to the current size, or when
        // from exceeds to.
        return named(null).subList(from, to).toArray(new Calculable[0]);
    }

    public Calculable[] getCalculable(long from, long to) {
        return between(named(null), from, to);
    }

    public Calculable[] getCalculable(String name) {
        return named(name).toArray(new Calculable[0]);
    }

    public Calculable[] getCalculable(String name, int from, int to) {
        return named(name).subList(from, to).toArray(new Calculable[0]);
    }

    public Calculable[] getCalculable(String name, long from, long to) {
        return between(named(name), from, to);
    }

    public synchronized int getCurrentSize() {
        return history.size();
    }

    public String getID() {
        return id;
    }

    public Calculable getLastCalculable() {
        return last(named(null));
    }

    public Calculable getLastCalculable(String name) {
        return last(named(name));
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    public synchronized int getOffset() {
        return offset;
    }

    public synchronized ThresholdValues getThresholdValues() {
        return thresholdValues;
    }

    public synchronized String getView() {
        return view;
    }

    public synchronized void setMaxSize(int size) {
        // Lowering the maximum from 5 to 2 with five samples held drops the three oldest and adds
        // 3 to offset.
        maxSize = size;
        trim();
    }

    public synchronized void setThresholdValues(ThresholdValues thresholdValues) {
        this.thresholdValues = thresholdValues;
    }

    public synchronized void setView(String view) {
        this.view = view;
    }
}
