package org.mellenor.rio.watch;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.mellenor.rio.core.ThresholdValues;

/**
 * A named, bounded history of Calculable samples.
 */
public interface WatchDataSource extends Remote {

    void addCalculable(Calculable calculable) throws RemoteException;

    void clear() throws RemoteException;

    /**
     * Removes the samples of that name.
     */
    void clear(String name) throws RemoteException;

    /**
     * Ends this WatchDataSource; it takes no more calls.
     */
    void close() throws RemoteException;

    Calculable[] getCalculable() throws RemoteException;

    /**
     * @return the samples from index {@code from} up to, not including, index {@code to}
     */
    Calculable[] getCalculable(int from, int to) throws RemoteException;

    /**
     * @return the samples taken from time {@code from} to time {@code to}, both included
     */
    Calculable[] getCalculable(long from, long to) throws RemoteException;

    Calculable[] getCalculable(String name) throws RemoteException;

    Calculable[] getCalculable(String name, int from, int to) throws RemoteException;

    Calculable[] getCalculable(String name, long from, long to) throws RemoteException;

    int getCurrentSize() throws RemoteException;

    String getID() throws RemoteException;

    Calculable getLastCalculable() throws RemoteException;

    Calculable getLastCalculable(String name) throws RemoteException;

    int getMaxSize() throws RemoteException;

    /**
     * @return how many samples were dropped to keep within the maximum size
     */
    int getOffset() throws RemoteException;

    ThresholdValues getThresholdValues() throws RemoteException;

    String getView() throws RemoteException;

    void setMaxSize(int size) throws RemoteException;

    void setThresholdValues(ThresholdValues thresholdValues) throws RemoteException;

    void setView(String view) throws RemoteException;
}
