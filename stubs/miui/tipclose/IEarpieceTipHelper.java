package miui.tipclose;

/** Stand-in for the host framework's earpiece tip helper: shows or hides the tip to use the earpiece during a call. */
public interface IEarpieceTipHelper {
    void showTipForPhone(boolean speakeron, int callingPid, int callingUid);

    void showTipForPhone(boolean speakeron, String callingPackagename);

    void hideTipForPhone();
}
