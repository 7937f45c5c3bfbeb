package android.accounts;

/** Stand-in for the host framework's account chooser hook (no members are called). */
public interface ChooseTypeAndAccountActivityStub {
}
