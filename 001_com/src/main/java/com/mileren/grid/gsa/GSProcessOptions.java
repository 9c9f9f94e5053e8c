/*
 * Carries a caller's choices for one process start through startProcess; it is serializable
 * because it travels in remote calls. Each setter returns this, so calls can chain, e.g. new
 * GSProcessOptions("gsc").setUseScript(true).setScriptArguments("x"). Arrays are stored as passed,
 * so later changes to a caller's array show up here.
 */
package com.mileren.grid.gsa;

import java.io.Serializable;

/**
 * How to start a process of a type: as a script or a JVM, and with which arguments. Arguments left
 * null come from the type's properties; the appendable ones are added after those.
 */
public class GSProcessOptions implements Serializable {

    /**
     * Fixed so serialized forms stay compatible; a change to the fields must keep the old stream
     * readable or change this value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Names the properties file GSAImpl.start reads, config/gsa/<type>.properties under the home
     * directory.
     */
    private final String type;
    /**
     * False unless set, so a process starts as a JVM by default.
     */
    private boolean useScript;
    /**
     * Null, the default for every array here, means the type's own properties supply these
     * arguments.
     */
    private String[] scriptArguments;
    /**
     * Added after the script arguments, whether those came from here or from the properties.
     */
    private String[] scriptAppendableArguments;
    private String[] vmInputArguments;
    /**
     * Added after the VM input arguments, in the same way as the script's appendable ones.
     */
    private String[] vmAppendableInputArguments;
    private String[] vmArguments;
    private String[] vmAppendableArguments;

    public GSProcessOptions(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isUseScript() {
        return useScript;
    }

    public GSProcessOptions setUseScript(boolean useScript) {
        this.useScript = useScript;
        return this;
    }

    public String[] getScriptArguments() {
        return scriptArguments;
    }

    public GSProcessOptions setScriptArguments(String... scriptArguments) {
        this.scriptArguments = scriptArguments;
        return this;
    }

    public String[] getScriptAppendableArguments() {
        return scriptAppendableArguments;
    }

    public GSProcessOptions setScriptAppendableArguments(String... scriptAppendableArguments) {
        this.scriptAppendableArguments = scriptAppendableArguments;
        return this;
    }

    public String[] getVmInputArguments() {
        return vmInputArguments;
    }

    public GSProcessOptions setVmInputArguments(String... vmInputArguments) {
        this.vmInputArguments = vmInputArguments;
        return this;
    }

    public String[] getVmAppendableInputArguments() {
        return vmAppendableInputArguments;
    }

    public GSProcessOptions setVmAppendableInputArguments(String... vmAppendableInputArguments) {
        this.vmAppendableInputArguments = vmAppendableInputArguments;
        return this;
    }

    public String[] getVmArguments() {
        return vmArguments;
    }

    public GSProcessOptions setVmArguments(String... vmArguments) {
        this.vmArguments = vmArguments;
        return this;
    }

    public String[] getVmAppendableArguments() {
        return vmAppendableArguments;
    }

    public GSProcessOptions setVmAppendableArguments(String... vmAppendableArguments) {
        this.vmAppendableArguments = vmAppendableArguments;
        return this;
    }
}
