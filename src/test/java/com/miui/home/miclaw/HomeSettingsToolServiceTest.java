/*
 * Robolectric tests of HomeSettingsToolService's caller check. The "android" package (uid 1000)
 * and a caller (uid 10123) are installed with chosen signatures. The service is bound with the
 * tool-provider intent, and one JSON-RPC tools/list request is sent while the binder reports the
 * caller's uid. A caller signed like "android" gets an answer with the request id, and any other
 * caller gets the -32600 error.
 */
package com.miui.home.miclaw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.lorlarix.apptoolsdk.aidl.IAppToolProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingsToolServiceTest {

    /** Binds as the system does and sends one request from the caller's uid, signed as given. */
    private static String requestFrom(String callerSignature) throws Exception {
        install("android", 1000, "0a0b");
        // Each test calls install again; the same packages are simply registered once more.
        install("com.caller", 10123, callerSignature);
        Intent intent = new Intent("com.lorlarix.apptoolsdk.TOOL_PROVIDER");
        HomeSettingsToolService service = Robolectric.buildService(HomeSettingsToolService.class, intent).create().get();
        IAppToolProvider binder = (IAppToolProvider) service.onBind(intent);
        // The shadow binder then reports uid 10123 as the calling uid, so the service looks up
        // com.caller's signature.
        ShadowBinder.setCallingUid(10123);
        // The request id 7 lets the answer be matched to the request.
        return binder.handleRequest("{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"tools/list\"}");
    }

    private static void install(String packageName, int uid, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, packageName);
    }

    @Test
    public void callerWithoutThePlatformSignatureIsRefused() throws Exception {
        String response = requestFrom("0c0d");
        // -32600 is JSON-RPC's invalid-request error code.
        assertTrue(response, response.contains("-32600"));
    }

    @Test
    public void callerWithThePlatformSignatureIsAnswered() throws Exception {
        String response = requestFrom("0a0b");
        assertTrue(response, response.contains("\"id\":7") && !response.contains("-32600"));
    }
}
