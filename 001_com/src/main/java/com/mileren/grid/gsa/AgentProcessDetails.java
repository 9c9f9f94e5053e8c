/*
 * Holds the id, service type, instantiation mode and command line of one process started by an
 * agent, and serializes them by hand through Externalizable.
 */
package com.mileren.grid.gsa;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AgentProcessDetails implements Externalizable {

    private int agentId;
    private String serviceType;
    private InstantiationMode instantiationMode;
    private String[] command;

    /**
     * Public no-arg constructor needed by Externalizable: deserialization creates an empty
     * instance and readExternal then fills every field.
     */
    public AgentProcessDetails() {
    }

    public AgentProcessDetails(int agentId, String serviceType, InstantiationMode instantiationMode, String[] command) {
        this.agentId = agentId;
        this.serviceType = serviceType;
        this.instantiationMode = instantiationMode;
        this.command = command;
    }

    public int getAgentId() {
        return agentId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String[] getCommand() {
        return command;
    }

    public InstantiationMode getInstantiationMode() {
        return instantiationMode;
    }

    /**
     * Field order here must match readExternal exactly; command is written as a count then each
     * element, so {"java","-cp"} becomes int 2 followed by two UTF strings. writeUTF and
     * command.length need serviceType, command and each element to be non-null.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(agentId);
        out.writeUTF(serviceType);
        out.writeObject(instantiationMode);
        out.writeInt(command.length);
        for (String comm : command) {
            out.writeUTF(comm);
        }
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        agentId = in.readInt();
        serviceType = in.readUTF();
        instantiationMode = (InstantiationMode) in.readObject();
        command = new String[in.readInt()];
        for (int i = 0; i < command.length; i++) {
            command[i] = in.readUTF();
        }
    }
}
