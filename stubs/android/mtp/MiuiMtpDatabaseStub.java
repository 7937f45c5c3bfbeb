package android.mtp;

/** Stand-in for the host framework's MTP database hook (no members are called). */
public interface MiuiMtpDatabaseStub {
}
