package com.huawei.hms.ml.scan;

/**
 * Stand-in for HmsScanAnalyzerOptions of Huawei's HMS ScanKit (not served by the registry). The app
 * passes none (null), so the stand-in has no settings: decoding always looks for every symbology
 * zxing knows.
 */
public class HmsScanAnalyzerOptions {
}
