package android.util.apk;

/** Stand-in for the host framework's ApkSignatureVerifierStub. */
public interface ApkSignatureVerifierStub {

}
