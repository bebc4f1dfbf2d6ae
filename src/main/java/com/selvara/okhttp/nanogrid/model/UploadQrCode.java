package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A plain QR code read by the client, with place, device and version; sent as a QRCodeDecode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadQrCode extends QRCodeDecode {
}
