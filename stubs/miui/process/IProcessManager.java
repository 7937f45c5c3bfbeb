package miui.process;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** Stand-in for the host framework's process manager binder interface. */
public interface IProcessManager extends IInterface {
    boolean kill(ProcessConfig config) throws RemoteException;

    void updateApplicationLockedState(String packageName, int userId, boolean isLocked) throws RemoteException;

    List<String> getLockedApplication(int userId) throws RemoteException;

    void updateConfig(ProcessConfig config) throws RemoteException;

    int startProcesses(List<PreloadProcessData> procList, int userId, boolean async, int uid, int totalNum) throws RemoteException;

    boolean protectCurrentProcess(boolean protect, int timeout) throws RemoteException;

    void updateCloudData(ProcessCloudData cloudData) throws RemoteException;

    boolean isLockedApplication(String packageName, int userId) throws RemoteException;

    void registerForegroundInfoListener(IForegroundInfoListener listener) throws RemoteException;

    void unregisterForegroundInfoListener(IForegroundInfoListener listener) throws RemoteException;

    ForegroundInfo getForegroundInfo() throws RemoteException;

    void addMiuiApplicationThread(IMiuiApplicationThread thread, int pid) throws RemoteException;

    IMiuiApplicationThread getForegroundApplicationThread() throws RemoteException;

    void registerActivityChangeListener(List<String> targetPackages, List<String> targetActivities, IActivityChangeListener listener) throws RemoteException;

    void unregisterActivityChangeListener(IActivityChangeListener listener) throws RemoteException;

    List<RunningProcessInfo> getRunningProcessInfo(int userId, int uid, String processName, String packageName, int infoType) throws RemoteException;

    List<ActiveUidInfo> getActiveUidInfo(int uid) throws RemoteException;

    void registerForegroundWindowListener(IForegroundWindowListener listener) throws RemoteException;

    void unregisterForegroundWindowListener(IForegroundWindowListener listener) throws RemoteException;

    int startPreloadApp(String packageName, boolean isMusicMode, boolean isFilterApp, LifecycleConfig config) throws RemoteException;

    void registerPreloadCallback(IPreloadCallback callback, int callbackTypes) throws RemoteException;

    void enableHomeSchedBoost(boolean enable) throws RemoteException;

    int killPreloadApp(String packageName) throws RemoteException;

    void beginSchedThreads(int[] tids, long time, int pid, int group, int taskRole) throws RemoteException;

    void reportGameScene(String packageName, int gameScene, int currentState) throws RemoteException;

    void reportTrackStatus(int uid, int pid, int sessionId, boolean isMuted) throws RemoteException;

    int getRenderThreadTidByPid(int pid) throws RemoteException;

    void beginSchedPersonalAssistantThreads(String packageName) throws RemoteException;

    void checkAppHeapSize(String packageName, int pid, long dalvikPss, long gcCount, long softLimit) throws RemoteException;

    void notifyHeapException(int pid, String what) throws RemoteException;

    List<ProcessCpuState> getProcessCpuState() throws RemoteException;

    void notifyBluetoothEvent(boolean enabled, int majorClass, int pid, int uid, String address, int connectionInfo) throws RemoteException;
}
