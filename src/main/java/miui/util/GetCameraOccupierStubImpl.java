/*
 * Implements GetCameraOccupierStub by forwarding each query to a static MiuiCameraCoveredManager
 * method. Each call passes either the given package name or, for setCoveredPackageName, the
 * package of the current process taken from ActivityThread.
 */
package miui.util;

import android.app.ActivityThread;
import android.cameracovered.MiuiCameraCoveredManager;
import android.os.Build;

import miui.utils.GetCameraOccupierStub;

public class GetCameraOccupierStubImpl implements GetCameraOccupierStub {
    String TAG = "GetCameraOccupierStubImpl";

    public void setCoveredPackageName(){
        String packageName = ActivityThread.currentPackageName();
        MiuiCameraCoveredManager.setCoveredPackageName(packageName);
    }

    /**
     * Only when Build.DEVICE equals "odin" is the manager consulted; on any other device, or when
     * DEVICE is null, this returns false.
     */
    public boolean needDisableCutout(String packageName){
       String deviceNM = Build.DEVICE;
       if(deviceNM != null && deviceNM.equals("odin"))
            return MiuiCameraCoveredManager.needDisableCutout(packageName);
        else
            return false;
    }
    public String getScreenAntiBurnData(String packageName){
        return MiuiCameraCoveredManager.getScreenAntiBurnData(packageName);
    }
    public String getPassWindowBlurFilterData(){
        return MiuiCameraCoveredManager.getPassWindowBlurFilterData();
    }
    public String getFeasGpuData(String packageName){
        return MiuiCameraCoveredManager.getFeasGpuData(packageName);
    }
}
