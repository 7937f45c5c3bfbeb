package com.xiaomi.xmsf.payment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.PaymentUrls;

/**
 * The base fragment represents denomination page.
 */
public abstract class DenominationFragment extends SherlockFragment {
    /**
     * Preset values for the grid, in whole units. A pick of 10 becomes the text "10", which
     * parseAmount() reads as 1000.
     */
    protected static final long[] DENOMINATIONS = new long[]{
            10, 20, 50, 100, 200, 500,
    };

    protected long[] denominations = DENOMINATIONS; // denomination list
    /**
     * Both limits are in hundredths, as parseAmount() returns them: 100 is 1.00 and 50000 is
     * 500.00.
     */
    protected long minAmount = 100; // minimum value of amount
    protected long maxAmount = 50000; // maximum value of amount

    protected DenominationGrid denominationGrid; // The view represents denomination list
    protected EditText amountEdit; // The edit box where user to input amount
    protected String payTypeName; // Payment type name
    private InputFilter amountFilter = new AmountInputFilter(this); // input filter
    private TextWatcher amountWatcher = new AmountTextWatcher(this); // text watcher
    private View.OnClickListener rechargeClickListener = new DenominationPayListener(this); // click listener for recharge button
    private View.OnClickListener otherClickListener = new PopBackClickListener(this); // click listener back to previous

    protected Button rechargeButton; // The recharge button
    protected TextView rechargeOtherText; // Text link back to the recharge start
    protected ProgressDialog progressDialog; // Progress dialog window

    /**
     * Parse an amount string and get the integer value.
     *
     * @param amountStr The amount string to be parsed.
     * @return The integer value of amount.
     */
    final long parseAmount(String amountStr) {
        // Empty or unparsable text yields -1. That falls below the default minAmount, so callers
        // reject it.
        long amountValue = -1;
        if (!TextUtils.isEmpty(amountStr)) {
            try {
                // Scales to hundredths and rounds. "12.34" gives 1234, and rounding absorbs the
                // double error in the product.
                amountValue = Math.round(Double.parseDouble(amountStr) * 100);
            } catch (NumberFormatException nfe) {
                // ignored
            }
        }
        return amountValue;
    }

    /**
     * Get the amount of input string in edit box.
     *
     * @return the integer value of amount.
     */
    final long getAmount() {
        // Reads whatever the edit box holds now; -1 when it is empty.
        return parseAmount(amountEdit.getText().toString());
    }

    /**
     * Create a instance of {@link com.xiaomi.xmsf.payment.Order}
     *
     * @param amount The amount value for the order.
     * @param immediate Flag passed on to the order.
     * @return A {@link com.xiaomi.xmsf.payment.Order} instance using by this fragment.
     */
    protected abstract Order createOrder(long amount, boolean immediate);

    /**
     * Get the name for current payment instance.
     *
     * @return The name for the payment instance.
     */
    protected abstract String getPayTypeName();

    /**
     * Show a specific error string resource with progress fragment.
     *
     * @param amount The amount of order to be show.
     * @param resId  The string resource id to be show.
     */
    protected void showErrorRes(long amount, int resId) {
        String error = getString(resId);
        showError(amount, error);
    }

    /**
     * Show a error message in progress fragment.
     *
     * @param amount The amount of order.
     * @param error  The message to be show.
     */
    protected void showError(long amount, String error) {
        FragmentManager fm = (FragmentManager) getFragmentManager();
        // An existing progress fragment under its class-name tag is reused, otherwise a new one is
        // made. Its arguments bundle is refilled either way.
        RechargeProgressFragment fragment = (RechargeProgressFragment) fm
                .findFragmentByTag(RechargeProgressFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new RechargeProgressFragment();
        }

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        } else {
            args.clear();
        }
        // Status 2 with the amount and the message. payment_back_to_init is left unset, unlike
        // VoucherView.showError().
        args.putInt("payment_status", 2);
        args.putLong("payment_denomination", amount);
        args.putString("payment_error", error);

        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
        ((RechargeActivity) getActivity()).showFragment(fragment, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.paytool, container, false);
        // getPayTypeName() must already answer while views are created, since the title below uses
        // its result.
        payTypeName = getPayTypeName();
        denominationGrid = (DenominationGrid) root.findViewById(R.id.denomination);
        denominationGrid.setDenominations(denominations);
        denominationGrid.setSelectListener(new AmountChangeListener(this));

        amountEdit = (EditText) root.findViewById(R.id.denomination_edit);
        // The hint shows maxAmount in formatAmount()'s format.
        amountEdit.setHint(getString(R.string.paytool_edit_limit, PaymentUrls.formatAmount(maxAmount)));
        // Setting the array replaces any filters declared in the layout, such as a maximum length.
        amountEdit.setFilters(new InputFilter[]{amountFilter});
        amountEdit.addTextChangedListener(amountWatcher);

        rechargeButton = (Button) root.findViewById(R.id.button_recharge);
        rechargeButton.setOnClickListener(rechargeClickListener);
        rechargeOtherText = (TextView) root.findViewById(R.id.recharge_other);
        rechargeOtherText.getPaint().setUnderlineText(true);
        rechargeOtherText.setOnClickListener(otherClickListener);
        // Back is turned on again whenever this view is created, in case an earlier page turned it
        // off.
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.title_paytool, payTypeName));
        ((RechargeActivity)getActivity()).setBackEnabled(true);
        return root;
    }
}
