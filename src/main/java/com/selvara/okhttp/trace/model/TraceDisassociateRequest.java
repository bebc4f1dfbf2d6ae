package com.selvara.okhttp.trace.model;

/**
 * Body of POST /tracenumbers/unassociate: detaches the codes in traceNumbers from their parent.
 */
public class TraceDisassociateRequest extends TraceBaseModel {
}
