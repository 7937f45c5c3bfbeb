package android.media;

/** Stand-in for the OS audio service hooks (not served): the broadcasts reach no listener. */
public class AudioServiceInjector {

    public static void broadcastRecorderState(int event, AudioRecordingConfiguration config) {
    }

    public static void broadcastHeadSetPlugInState(int device, int state, String address, String deviceName) {
    }
}
