package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Reply of POST /clientinit: the software settings and this device with its config. Parsed by
 * Jackson from the server and by Gson from the copy GsonParser keeps under "firstJson"/"secondJson".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientinitResponseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Software software;
    private UniqueDevice uniqueDevice;

    public Software getSoftware() {
        return software;
    }

    public void setSoftware(Software software) {
        this.software = software;
    }

    public UniqueDevice getUniqueDevice() {
        return uniqueDevice;
    }

    public void setUniqueDevice(UniqueDevice uniqueDevice) {
        this.uniqueDevice = uniqueDevice;
    }
}
