package org.mellenor.rio.core;

import java.io.Serializable;
import java.util.Date;

/**
 * When a compute resource is available: from a start date, for a duration in milliseconds.
 */
public class Schedule implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date start;
    private final long duration;

    public Schedule(Date start, long duration) {
        this.start = start;
        this.duration = duration;
    }

    public Date getStart() {
        return start;
    }

    public long getDuration() {
        return duration;
    }
}
