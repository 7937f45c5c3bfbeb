package android.app;

/** Stand-in for the host framework's TaskSnapshotHelperStub. */
public interface TaskSnapshotHelperStub {

}
