package com.huawei.hms.ml.scan;

/**
 * Stand-in for the camera scan kit's scan options (the kit is not served by the registries this
 * build reaches). The app only asks for the default options, which scan every code type; the
 * stand-in scan screen does the same, so they carry nothing.
 */
public class HmsScanAnalyzerOptions {

    public static class Creator {
        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
