/*
 * Builds the prepaid-card recharge form and hands outcomes to the progress screen. onCreateView
 * inflates the form, adds one action-bar tab per carrier and wires the listener objects. Those
 * listeners read and write this fragment's package-private fields: carrier, spinner, edit fields
 * and hint. CarrierTabListener and PrepaidSubmitListener share the carrier tables. showError and
 * showProgress each reuse or create a RechargeProgressFragment, replace its arguments and ask
 * RechargeActivity to show it. onDestroyView undoes the tab navigation.
 */
package com.xiaomi.xmsf.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.miui.home.R;

public class PrepaidFragment extends SherlockFragment {
    /**
     * Each id serves as both the tab's text and its tag, which CarrierTabListener switches on; the
     * order decides which carrier is tab 0.
     */
    private static final int[] carrierNameIds = {
            R.string.prepaid_china_mobile,
            R.string.prepaid_china_unicom,
            R.string.prepaid_china_telcom,
    };

    /**
     * Denomination choices per carrier; PrepaidSubmitListener multiplies the chosen value by 100
     * before sending it.
     */
    static final long[] denominationsAll = {10, 20, 30, 50, 100};
    static final long[] denominationsUnicom = {30, 50, 100};
    static final long[] denominationsTelcom = {30, 50, 100};

    /**
     * Each pair is {card number length, password length}; a card passes only if both lengths equal
     * one pair for its carrier.
     */
    static final int[][] cardLengthsCmcc = {{17, 18}, {16, 17}, {16, 21}, {10, 8}};
    static final int[][] cardLengthsUnicom = {{15, 19}};
    static final int[][] cardLengthsTelcom = {{19, 18}};

    DenominationSpinner denominationSpinner;
    EditText numberEdit;
    EditText passwordEdit;
    TextView hintText;

    Button rechargeButton;

    private TextView otherButton;

    /**
     * Carrier code set by the tabs and checked by PrepaidSubmitListener; an empty or unknown code
     * blocks submission.
     */
    String carrier;

    private ActionBar actionBar;

    /**
     * Listeners are created in field initializers, which run at construction, so they exist before
     * onCreateView wires them.
     */
    private View.OnClickListener rechargeClickListener = new PrepaidSubmitListener(this);

    private View.OnClickListener otherClickListener = new PrepaidOtherClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prepaid, container, false);

        denominationSpinner = (DenominationSpinner) view.findViewById(R.id.denomination);
        numberEdit = (EditText) view.findViewById(R.id.number_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        hintText = (TextView) view.findViewById(R.id.prepaid_hint);

        rechargeButton = (Button) view.findViewById(R.id.button_recharge);
        rechargeButton.setOnClickListener(rechargeClickListener);

        otherButton = (TextView) view.findViewById(R.id.recharge_other);
        otherButton.getPaint().setUnderlineText(true);
        otherButton.setOnClickListener(otherClickListener);

        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        for (int i = 0; i < carrierNameIds.length; ++i) {
            ActionBar.Tab tab = actionBar.newTab();
            tab.setTag(carrierNameIds[i]);
            tab.setText(carrierNameIds[i]);
            tab.setTabListener(tabListener);
            actionBar.addTab(tab);
        }

        // Tab 0 is selected, and the carrier and denomination list are also set directly below to
        // match it.
        actionBar.setSelectedNavigationItem(0);

        carrier = "CMCC";
        denominationSpinner.setDenominations(denominationsAll);

        denominationSpinner.setSelectListener(new DenominationHintListener(this));

        // Home/up and back are enabled here, while RechargeProgressFragment turns them off when it
        // is shown.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_prepaid);

        ((RechargeActivity) getActivity()).setBackEnabled(true);

        return view;
    }

    /**
     * Declared after onCreateView, but as a field initializer it is still set before onCreateView
     * runs.
     */
    private ActionBar.TabListener tabListener = new CarrierTabListener(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the tabs and restoring standard navigation keeps the carrier tabs off the
        // shared action bar for whatever is shown next.
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    void showErrorById(long denomination, int errorId) {
        showError(denomination, getString(errorId));
    }

    /**
     * A fragment already registered under the progress class's simple name is reused; otherwise a
     * fresh one is created.
     */
    void showError(long denomination, String error) {
        RechargeProgressFragment fragment =
                (RechargeProgressFragment) getFragmentManager().findFragmentByTag(RechargeProgressFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new RechargeProgressFragment();
        }
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        } else {
            // Clearing drops keys from an earlier use, such as a recharge id, so only the values
            // put below apply.
            args.clear();
        }
        args.putInt(RechargeProgressFragment.KEY_STATUS, RechargeProgressFragment.STATUS_ERROR);
        args.putLong(RechargeProgressFragment.KEY_DENOMINATION, denomination);
        args.putString(RechargeProgressFragment.KEY_ERROR, error);
        // backToInit false makes the progress screen's button call the activity's back() instead
        // of popping the back stack.
        args.putBoolean(RechargeProgressFragment.KEY_BACK_TO_INIT, false);

        ((RechargeActivity) getActivity()).showFragment(fragment, true);
    }

    /**
     * No status is put, so the progress fragment reads STATUS_PENDING; it returns no view unless
     * denomination is above 0 and rechargeId is non-empty.
     */
    void showProgress(String rechargeId, long denomination) {
        RechargeProgressFragment fragment =
                (RechargeProgressFragment) getFragmentManager().findFragmentByTag(RechargeProgressFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new RechargeProgressFragment();
        }
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        } else {
            args.clear();
        }
        args.putLong(RechargeProgressFragment.KEY_DENOMINATION, denomination);
        args.putString(RechargeProgressFragment.KEY_RECHARGE_ID, rechargeId);

        ((RechargeActivity) getActivity()).showFragment(fragment, true);
    }
}
