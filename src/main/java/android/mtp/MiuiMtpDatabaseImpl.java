package android.mtp;

/**
 * MTP database hook registered for MiuiMtpDatabaseStub; the framework calls no member of it.
 */
public class MiuiMtpDatabaseImpl implements MiuiMtpDatabaseStub {
}
