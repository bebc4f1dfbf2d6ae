/*
 * Holds the certificate and signature details of one decoded code as a Jackson bean that can also
 * go through Java serialization. Every value is stored exactly as received: the two check results
 * as ints, and all certificate attributes, times included, as strings with no parsing or
 * validation.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The GuoMi (SM2) certificate and signature check of a decoded code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuoMiCertificate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * encryptType and digitalSignature are raw ints with no meanings defined here. Both read 0
     * when the JSON leaves them out, so 0 cannot be told apart from missing.
     */
    private int encryptType;
    private int digitalSignature;
    /**
     * These are null when absent, and since Jackson derives the keys from the getter names,
     * certOID and certID keep their upper-case endings.
     */
    private String certVersion;
    private String algorithm;
    private String certOID;
    private String certIssuer;
    private String certID;
    private String certTheme;
    /**
     * Start and end times are kept as strings in whatever format the server sends, so comparing
     * them or checking expiry means parsing them first.
     */
    private String certStartTime;
    private String certEndTime;
    private String certSerialNumber;

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public int getDigitalSignature() {
        return digitalSignature;
    }

    public void setDigitalSignature(int digitalSignature) {
        this.digitalSignature = digitalSignature;
    }

    public String getCertVersion() {
        return certVersion;
    }

    public void setCertVersion(String certVersion) {
        this.certVersion = certVersion;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getCertOID() {
        return certOID;
    }

    public void setCertOID(String certOID) {
        this.certOID = certOID;
    }

    public String getCertIssuer() {
        return certIssuer;
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }

    public String getCertID() {
        return certID;
    }

    public void setCertID(String certID) {
        this.certID = certID;
    }

    public String getCertTheme() {
        return certTheme;
    }

    public void setCertTheme(String certTheme) {
        this.certTheme = certTheme;
    }

    public String getCertStartTime() {
        return certStartTime;
    }

    public void setCertStartTime(String certStartTime) {
        this.certStartTime = certStartTime;
    }

    public String getCertEndTime() {
        return certEndTime;
    }

    public void setCertEndTime(String certEndTime) {
        this.certEndTime = certEndTime;
    }

    public String getCertSerialNumber() {
        return certSerialNumber;
    }

    public void setCertSerialNumber(String certSerialNumber) {
        this.certSerialNumber = certSerialNumber;
    }
}
