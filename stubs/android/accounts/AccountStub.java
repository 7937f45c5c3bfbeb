package android.accounts;

/** Stand-in for the host framework's account hook (no members are called). */
public interface AccountStub {
}
