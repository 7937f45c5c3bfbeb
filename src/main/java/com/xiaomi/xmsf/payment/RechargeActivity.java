package com.xiaomi.xmsf.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.xiaomi.xmsf.payment.model.PaymentInfo;

/**
 * The host activity which used to display recharge fragments.
 */
public class RechargeActivity extends SherlockFragmentActivity {
    private Intent targetIntent; // The final intent after recharge
    private PaymentInfo paymentSession; // Payment session object
    private String marketType; // Market type of payment
    private String marketVerify; // Market verify code
    /**
     * Assigned only when onCreate() runs without saved state.
     */
    private int backStackId; // Back stack id to pop back
    /**
     * While false, both the back key and the action bar home button do nothing.
     */
    private boolean backEnabled = true; // Whether back to previous fragment is enabled

    /**
     * payment_market_type falls back to "105" when absent or empty. The session, target intent and
     * verify code may each be null.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        paymentSession = intent.getParcelableExtra("payment_session");
        targetIntent = intent.getParcelableExtra("intent");
        marketType = intent.getStringExtra("payment_market_type");
        if (TextUtils.isEmpty(marketType)) {
            marketType = "105";
        }
        marketVerify = intent.getStringExtra("payment_market_verify");
        return true;
    }

    /**
     * Enable or disable back to previous fragment.
     * @param enabled Whether back to previous fragment is enabled.
     */
    void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    /**
     * Show a fragment instance {@param fragment}
     *
     * @param fragment      The fragment to be show.
     * @param addToBackStak Whether the fragment should be added to back stack.
     */
    void showFragment(Fragment fragment, boolean addToBackStak) {
        // The tag is the fragment's simple class name, which is what other code passes to
        // findFragmentByTag().
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        trans.replace(android.R.id.content, fragment, fragment.getClass().getSimpleName());
        if (addToBackStak) {
            trans.addToBackStack(null);
        }
        // Allowing state loss lets this commit run after state is saved, at the risk of the change
        // being lost on restore.
        trans.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home is treated exactly like back, so it also obeys backEnabled.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Go back to llast fragment in back stack, or finish directly if no more fragment in back stack.
     */
    void back() {
        // With one back stack entry or fewer, the activity finishes and launches targetIntent if
        // set, instead of popping.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finishWithTarget();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Finish the activity with target intent which started in payment process.
     */
    void finishWithTarget() {
        // targetIntent is null when the caller passed no "intent" extra. The activity finishes
        // either way.
        if (targetIntent != null) {
            startActivity(targetIntent);
        }
        finish();
    }

    /**
     * Pop back to the fragment which was used to create recharge process.
     */
    void popToBackStack() {
        // Flag 0 pops everything above the entry with backStackId but keeps that entry itself.
        getSupportFragmentManager().popBackStack(backStackId, 0);
    }

    /**
     * Get used market type in current recharge process.
     * @return the market type.
     */
    public String getMarketType() {
        return marketType;
    }

    /**
     * Get used market verify code no in current recharge process.
     * @return the verify code.
     */
    public String getMarketVerify() { return marketVerify; }

    /**
     * Get session object for current payment process.
     * @return the payment session object.
     */
    public PaymentInfo getPaymentSession() {
        return paymentSession;
    }

    @Override
    public void onBackPressed() {
        // Dropped presses are not queued. Fragments turn back on again through
        // setBackEnabled(true).
        if (backEnabled) {
            back();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before content is added. onStart() then hides the
        // indeterminate progress.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!parseIntent()) {
            finish();
            return;
        }

        // Only on a fresh start. After recreation the fragment manager restores its fragments, and
        // adding another here would duplicate them.
        if (bundle == null) {
            FragmentManager fm = getSupportFragmentManager();
            RechargeFragment fragment = (RechargeFragment) fm.findFragmentByTag(RechargeFragment.class.getSimpleName());
            if (fragment == null) {
                fragment = new RechargeFragment();
            }
            // Arguments are set only when payment_entry is present and not negative. tab defaults
            // to 0.
            if (getIntent().hasExtra("payment_entry")) {
                int entry = getIntent().getIntExtra("payment_entry", -1);
                int tab = getIntent().getIntExtra("tab", 0);
                if (entry >= 0) {
                    Bundle args = new Bundle();
                    args.putInt("payment_entry", entry);
                    args.putInt("tab", tab);
                    fragment.setArguments(args);
                }
            }

            FragmentTransaction tran = fm.beginTransaction();
            tran.add(android.R.id.content, fragment, fragment.getClass().getSimpleName());
            tran.addToBackStack(null);
            // Kept so popToBackStack() can return to this first recharge fragment.
            backStackId = tran.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setProgressBarIndeterminateVisibility(false);
    }
}
