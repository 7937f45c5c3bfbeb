package android.accounts;

/**
 * Account hook registered for AccountStub; the framework calls no member of it.
 */
public class AccountImpl implements AccountStub {
}
