package miui.mqsas.sdk.event;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the OS's general exception report: a base event with an upload flag and extra files. */
public class GeneralExceptionEvent extends ExceptionEvent {
    private boolean mUpload;
    private List<String> mExtraFiles = new ArrayList<>();

    public void setUpload(boolean upload) {
        mUpload = upload;
    }

    public void setExtraFiles(List<String> extraFiles) {
        mExtraFiles = extraFiles;
    }
}
