/*
 * Checks the SDK's start as the example game drives it under Robolectric. The application step,
 * which Robolectric runs before each test, must have loaded the config and logged the Matrix and
 * TorchAd initialisation. The main activity step must ask for two permissions, register the
 * activity with Matrix, load the configured full and video ads, and report entering the server
 * with the stored role id. Each check reads Robolectric's captured log through log, which
 * QihooFacadeTest also uses.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.ivy.example.MainActivity;
import com.sdk.SdkConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK's start as the example game joins it: its Application, then its main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** What the tag logged in this test, a line a call. */
    public static String log(String tag) {
        StringBuilder text = new StringBuilder();
        // The items come back in logging order, so one contains check on the joined text can prove
        // that one line directly follows another.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void applicationStartLoadsConfigAndInitialisesMatrixAndTorchAd() {
        assertEquals("example-appkey", SdkConfig.config().getString("torchad_appkey"));
        assertTrue(log("Matrix").contains("initInApplication [com.ivy.example.GameApplication"));
        assertTrue(log("TorchAd").contains("initSdk appKey=example-appkey"));
    }

    @Test
    public void activityStartRequestsPermissionsRegistersWithMatrixLoadsAdsAndEntersServer() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code is checked as a fixed value, and so is the order of the two
        // permissions.
        assertEquals(1024, request.requestCode);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(request.requestedPermissions));
        assertTrue(log("Matrix").contains("setActivity [" + activity));
        // The two load lines must be next to each other, full ad first and video second.
        assertTrue(log("TorchAd").contains("loadAds full-1: loaded\nloadAds video-1: loaded"));

        // The role id is read back from the "_uid" preferences after start, so the check matches
        // whatever id the SDK stored there.
        String roleId = activity.getSharedPreferences("_uid", Activity.MODE_PRIVATE).getString("__qihoo_role_uid", null);
        assertTrue(log("Matrix").contains("type=enterServer"));
        assertTrue(log("Matrix").contains("roleid=" + roleId));
    }
}
