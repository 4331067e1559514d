package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for the camera scan kit's entry point (the kit is not served by the registries this
 * build reaches): startScan opens the stand-in scan screen, ScanKitActivity, which answers the
 * caller's onActivityResult with an HmsScan under RESULT.
 */
public class ScanUtil {

    public static final String RESULT = "SCAN_RESULT";

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
    }
}
