package miui.utils;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's GetCameraOccupierStub. */
public interface GetCameraOccupierStub {

    static GetCameraOccupierStub getInstance() {
        return MiuiStubUtil.getInstance(GetCameraOccupierStub.class);
    }

    String getPassWindowBlurFilterData();

    String getScreenAntiBurnData(String arg0);

    String getFeasGpuData(String arg0);
}
