package org.mellenor.rio.core;

import java.io.Serializable;

/**
 * A service of an OperationalString and the number of its instances planned. Elements are equal
 * when their names are.
 */
public class ServiceElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private int planned;

    public ServiceElement(String name, int planned) {
        this.name = name;
        this.planned = planned;
    }

    public String getName() {
        return name;
    }

    public int getPlanned() {
        return planned;
    }

    public void setPlanned(int planned) {
        this.planned = planned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ServiceElement && name.equals(((ServiceElement) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name + "[" + planned + "]";
    }
}
