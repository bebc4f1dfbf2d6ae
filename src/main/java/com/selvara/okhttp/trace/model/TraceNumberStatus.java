package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

/**
 * The state of a trace record, e.g. warehoused or shipped. Id 6 marks a scan (identification)
 * record: the scan timeline shows only those, the trace-records screen all others. Many records
 * share one status, which JSOG then sends as a reference.
 */
@JsonIdentityInfo(generator = JSOGGenerator.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceNumberStatus extends BaseEntity {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
