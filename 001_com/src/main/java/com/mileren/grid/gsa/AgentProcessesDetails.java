/*
 * Groups the process details reported by one agent under its ServiceID and lets callers iterate
 * them. Serialization writes the ID's raw bytes, then a count, then each entry's own externalized
 * fields, and reading rebuilds them in that same order.
 */
package com.mileren.grid.gsa;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Iterator;

import net.jini.core.lookup.ServiceID;

public class AgentProcessesDetails implements Externalizable, Iterable<AgentProcessDetails> {

    private ServiceID agentServiceID;
    private AgentProcessDetails[] processDetails;

    public AgentProcessesDetails() {
    }

    public AgentProcessesDetails(ServiceID agentServiceID, AgentProcessDetails[] processDetails) {
        this.agentServiceID = agentServiceID;
        this.processDetails = processDetails;
    }

    public ServiceID getAgentServiceID() {
        return agentServiceID;
    }

    public AgentProcessDetails[] getProcessDetails() {
        return processDetails;
    }

    public Iterator<AgentProcessDetails> iterator() {
        // Arrays.asList wraps the array without copying it, so the iterator sees the current
        // entries and its remove throws UnsupportedOperationException.
        return Arrays.asList(processDetails).iterator();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // ServiceID writes its own bytes here, and the ServiceID(ObjectInput) constructor in
        // readExternal reads them back, so both must stay first.
        agentServiceID.writeBytes(out);
        out.writeInt(processDetails.length);
        for (AgentProcessDetails details : processDetails) {
            // Entries are written directly through writeExternal with no class information, which
            // is why readExternal must construct each one itself before filling it.
            details.writeExternal(out);
        }
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        agentServiceID = new ServiceID(in);
        processDetails = new AgentProcessDetails[in.readInt()];
        for (int i=0; i<processDetails.length; i++) {
            processDetails[i] = new AgentProcessDetails();
            processDetails[i].readExternal(in);
        }
    }
}
