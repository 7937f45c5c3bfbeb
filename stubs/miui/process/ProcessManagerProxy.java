package miui.process;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OS process manager's binder proxy: no process manager serves the binder here, so
 * requests change nothing and queries answer empty (false, null, empty lists, -1 for ids and codes).
 */
public class ProcessManagerProxy implements IProcessManager {
    /**
     * The binder is kept only so that asBinder can return it. No method here sends a call through
     * it, unlike a binder proxy, which writes each call into a Parcel and passes it to transact on
     * this remote object. So none of these methods reaches another process, and none throws
     * RemoteException.
     */
    private final IBinder mRemote;

    public ProcessManagerProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public boolean kill(ProcessConfig config) {
        return false;
    }

    @Override
    public void updateApplicationLockedState(String packageName, int userId, boolean isLocked) {
    }

    @Override
    public List<String> getLockedApplication(int userId) {
        return new ArrayList<>();
    }

    @Override
    public void updateConfig(ProcessConfig config) {
    }

    @Override
    public int startProcesses(List<PreloadProcessData> procList, int userId, boolean async, int uid, int totalNum) {
        return 0;
    }

    @Override
    public boolean protectCurrentProcess(boolean protect, int timeout) {
        return false;
    }

    @Override
    public void updateCloudData(ProcessCloudData cloudData) {
    }

    @Override
    public boolean isLockedApplication(String packageName, int userId) {
        return false;
    }

    @Override
    public void registerForegroundInfoListener(IForegroundInfoListener listener) {
    }

    @Override
    public void unregisterForegroundInfoListener(IForegroundInfoListener listener) {
    }

    @Override
    public ForegroundInfo getForegroundInfo() {
        return null;
    }

    @Override
    public void addMiuiApplicationThread(IMiuiApplicationThread thread, int pid) {
    }

    @Override
    public IMiuiApplicationThread getForegroundApplicationThread() {
        return null;
    }

    @Override
    public void registerActivityChangeListener(List<String> targetPackages, List<String> targetActivities, IActivityChangeListener listener) {
    }

    @Override
    public void unregisterActivityChangeListener(IActivityChangeListener listener) {
    }

    @Override
    public List<RunningProcessInfo> getRunningProcessInfo(int userId, int uid, String processName, String packageName, int infoType) {
        return new ArrayList<>();
    }

    @Override
    public List<ActiveUidInfo> getActiveUidInfo(int uid) {
        return new ArrayList<>();
    }

    @Override
    public void registerForegroundWindowListener(IForegroundWindowListener listener) {
    }

    @Override
    public void unregisterForegroundWindowListener(IForegroundWindowListener listener) {
    }

    @Override
    public int startPreloadApp(String packageName, boolean isMusicMode, boolean isFilterApp, LifecycleConfig config) {
        return -1;
    }

    @Override
    public void registerPreloadCallback(IPreloadCallback callback, int callbackTypes) {
    }

    @Override
    public void enableHomeSchedBoost(boolean enable) {
    }

    @Override
    public int killPreloadApp(String packageName) {
        return -1;
    }

    @Override
    public void beginSchedThreads(int[] tids, long time, int pid, int group, int taskRole) {
    }

    @Override
    public void reportGameScene(String packageName, int gameScene, int currentState) {
    }

    @Override
    public void reportTrackStatus(int uid, int pid, int sessionId, boolean isMuted) {
    }

    @Override
    public int getRenderThreadTidByPid(int pid) {
        return -1;
    }

    @Override
    public void beginSchedPersonalAssistantThreads(String packageName) {
    }

    @Override
    public void checkAppHeapSize(String packageName, int pid, long dalvikPss, long gcCount, long softLimit) {
    }

    @Override
    public void notifyHeapException(int pid, String what) {
    }

    @Override
    public List<ProcessCpuState> getProcessCpuState() {
        return new ArrayList<>();
    }

    @Override
    public void notifyBluetoothEvent(boolean enabled, int majorClass, int pid, int uid, String address, int connectionInfo) {
    }
}
