/*
 * Shows the outcome of a recharge and keeps polling while it is pending. onCreateView reads
 * status, amount and order id from the arguments and shows one of three states: error, success or
 * pending. Pending starts a one-second Timer through CountdownTask, whose posted runnables share
 * the countdown, handler and action button with this class. Queries run as OrderQueryTask, which
 * calls back into showSuccess, showSubmitting, showWarning or showError. Each show method rewires
 * the single action button's text and listener, so the last call decides what the button does.
 */
package com.xiaomi.xmsf.payment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.PaymentUrls;

import java.util.Timer;
import java.util.TimerTask;

public class RechargeProgressFragment extends SherlockFragment {
    static final int STATUS_PENDING = 0;
    static final int STATUS_SUCCESS = 1;
    static final int STATUS_ERROR = 2;

    /**
     * Number of waiting query results that still restart the countdown before showWarning takes
     * over; the interval counts one-second timer ticks, so 30 is about 30 seconds.
     */
    static final int QUERY_MAX_AUTO = 4;
    static final int QUERY_COUNTDOWN_INTERVAL = 30;

    static final String KEY_STATUS = "payment_status";
    static final String KEY_DENOMINATION = "payment_denomination";
    static final String KEY_ERROR = "payment_error";
    static final String KEY_BACK_TO_INIT = "payment_back_to_init";
    static final String KEY_RECHARGE_ID = "payment_recharge_id";
    static final String KEY_QUERY_IMMEDIATE = "payment_query_immediate";

    private ImageView progressIcon;
    private TextView progressTitle;
    private TextView progressSummary;
    private TextView warningText;
    private TextView errorText;
    TextView hintText;

    private Button callButton;
    Button actionButton;

    private int mStatus;

    /**
     * Created with the fragment, so it posts to the looper of the constructing thread;
     * CountdownTask uses it to move work off the Timer thread.
     */
    Handler handler = new Handler();

    long denomination;
    String rechargeId;
    /**
     * countdown is decremented by CountdownTask each tick; queryCount is increased by
     * OrderQueryTask for each result.
     */
    int countdown;
    int queryCount;

    private boolean queryImmediate;

    private View.OnClickListener queryClickListener = new QueryClickListener(this);

    private View.OnClickListener finishClickListener = new FinishClickListener(this);

    private View.OnClickListener rechargeOtherListener = new RechargeOtherClickListener(this);

    private View.OnClickListener backClickListener = new BackClickListener(this);

    private View.OnClickListener callClickListener = new CallClickListener(this);

    /**
     * An originBalance below 0, as passed from onCreateView, leaves the summary text as it was.
     */
    void showSuccess(long denomination, long originBalance) {
        mStatus = STATUS_SUCCESS;

        getSherlockActivity().getSupportActionBar().setIcon(null);
        getSherlockActivity().getSupportActionBar().setTitle(R.string.title_recharge);
        progressIcon.setImageResource(R.drawable.ic_success);
        String denom = PaymentUrls.formatAmount(denomination);
        progressTitle.setText(getString(R.string.progress_success_title, denom));
        if (originBalance >= 0) {
            String balance = PaymentUrls.formatAmount(originBalance);
            progressSummary.setText(getString(R.string.progress_success_summary, balance));
        }
        setErrorText(null);

        actionButton.setText(R.string.btn_back);
        actionButton.setOnClickListener(finishClickListener);
    }

    final void showSubmitting(long denomination, String hint) {
        mStatus = STATUS_PENDING;
        progressIcon.setImageResource(R.drawable.ic_warning);
        progressTitle.setText(R.string.progress_submit_title);
        String denom = PaymentUrls.formatAmount(denomination);
        progressSummary.setText(getString(R.string.progress_submit_summary, denom));
        setErrorText(hint);

        actionButton.setText(R.string.btn_query);
        actionButton.setOnClickListener(queryClickListener);
        // The button is disabled on entry to the pending state, before the countdown is started.
        actionButton.setEnabled(false);
    }

    void showWarning(long denomination, String duplicateOrderId) {
        mStatus = STATUS_ERROR;
        progressIcon.setImageResource(R.drawable.ic_warning);
        progressTitle.setText(R.string.progress_submit_title);
        // Formatted with formatWarningAmount rather than the formatAmount used by the other
        // states.
        String denom = PaymentUrls.formatWarningAmount(denomination);
        progressSummary.setText(getString(R.string.progress_submit_summary, denom));

        warningText.setVisibility(View.VISIBLE);
        // The warning text embeds the order id that OrderQueryTask passes in.
        warningText.setText(getString(R.string.progress_warning_contact_server, "400-555-0199", duplicateOrderId));

        setErrorText(null);

        callButton.setVisibility(View.VISIBLE);
        callButton.setOnClickListener(callClickListener);

        actionButton.setText(R.string.btn_recharge_other);
        actionButton.setOnClickListener(rechargeOtherListener);
    }

    void showError(String error, boolean backToInit) {
        mStatus = STATUS_ERROR;

        getSherlockActivity().getSupportActionBar().setIcon(null);
        getSherlockActivity().getSupportActionBar().setTitle(R.string.title_recharge);

        progressIcon.setImageResource(R.drawable.ic_error);
        progressTitle.setText(R.string.progress_error_title);

        // The summary is hidden, so an error shown after a success or pending state drops the
        // amount line.
        progressSummary.setVisibility(View.GONE);

        setErrorText(error);

        actionButton.setText(R.string.btn_back);
        // true wires the button to popToBackStack via RechargeOtherClickListener; false wires it
        // to the activity's back() via BackClickListener.
        if (backToInit) {
            actionButton.setOnClickListener(rechargeOtherListener);
        } else {
            actionButton.setOnClickListener(backClickListener);
        }
    }

    private void startPending(boolean immediate) {
        // Resets the count so OrderQueryTask allows QUERY_MAX_AUTO fresh waiting results.
        queryCount = 0;
        showSubmitting(denomination, null);

        // immediate gives a count of 1, so the first tick after one second ends the countdown;
        // otherwise the countdown runs 30 ticks.
        startCountdown(true, immediate ? 1 : QUERY_COUNTDOWN_INTERVAL);
    }

    final void startCountdown(final boolean auto, int count) {
        // The label shows the starting count, e.g. 30, and the auto flag picks the automatic-query
        // or the wait wording.
        countdown = count;

        int btnMessage = auto ? R.string.btn_count_down_auto : R.string.btn_count_down_wait;
        actionButton.setText(getString(btnMessage, countdown));

        // The hint is shown only when no error text is visible.
        if (errorText.getVisibility() == View.GONE) {
            hintText.setVisibility(View.VISIBLE);
        }

        final Timer timer = new Timer();
        TimerTask timerTask = new CountdownTask(this, auto, timer);
        // A new Timer per call; the first tick comes after 1000 ms and then every 1000 ms, until
        // CountdownTask cancels the timer at zero.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void setErrorText(String error) {
        // The hint is always hidden first; a null or empty error also hides the error view.
        hintText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(error)) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(error);
        }
    }

    // Returns false when the arguments don't describe a valid progress state
    private boolean readArguments() {
        // KEY_STATUS defaults to pending when absent, and KEY_DENOMINATION to 0.
        Bundle args = getArguments();
        mStatus = args.getInt(KEY_STATUS, STATUS_PENDING);
        denomination = args.getLong(KEY_DENOMINATION);
        // Trace: an error is valid with any amount; success needs an amount above 0; pending needs
        // an amount above 0 and a non-empty recharge id, so pending with 5000 and an empty id
        // returns false.
        if (mStatus == STATUS_ERROR || denomination > 0) {
            rechargeId = args.getString(KEY_RECHARGE_ID);
            if (mStatus != STATUS_PENDING || !TextUtils.isEmpty(rechargeId)) {
                queryImmediate = args.getBoolean(KEY_QUERY_IMMEDIATE);
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recharge_progress, container, false);

        // Invalid arguments give a null view, and none of the views below are bound.
        if (!readArguments()) {
            return null;
        }

        progressIcon = (ImageView) view.findViewById(R.id.progress_icon);
        progressTitle = (TextView) view.findViewById(R.id.progress_title);
        progressSummary = (TextView) view.findViewById(R.id.progress_summary);
        warningText = (TextView) view.findViewById(R.id.progress_warning);
        errorText = (TextView) view.findViewById(R.id.progress_error);
        hintText = (TextView) view.findViewById(R.id.progress_hint);

        callButton = (Button) view.findViewById(R.id.button_call);
        actionButton = (Button) view.findViewById(R.id.button_progress);

        // Views are bound first because each show method writes to them; KEY_BACK_TO_INIT defaults
        // to true when absent.
        if (mStatus == STATUS_ERROR) {
            showError(getArguments().getString(KEY_ERROR), getArguments().getBoolean(KEY_BACK_TO_INIT, true));
        } else if (mStatus == STATUS_SUCCESS) {
            // Success read from arguments carries no balance, so -1 skips the balance summary.
            showSuccess(denomination, -1);
        } else {
            startPending(queryImmediate);
        }

        // Home/up and the activity's back handling are turned off while this screen is shown.
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((RechargeActivity) getActivity()).setBackEnabled(false);

        return view;
    }
}
