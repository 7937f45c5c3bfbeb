package com.xiaomi.xmsf.payment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.model.PaymentInfo;
import com.xiaomi.xmsf.payment.model.PaymentInfo2;

/**
 * A view used to show order information, get user password input.
 */
public class PaymentView extends LinearLayout {
    /**
     * Everything below is set by setup() or onFinishInflate(). It is null or 0 until the matching
     * call has run.
     */
    Activity mActivity; // The host activity
    PaymentInfo paymentSession; // Payment session data
    PaymentInfo2 paymentInfo; // Payment info data
    String orderNumber; // Order number for this payment

    /**
     * Each listener is bound to this view once. onFinishInflate() attaches it to its button.
     */
    View.OnClickListener cancelListener = new CancelClickListener(this); // Click listener for cancel
    private View.OnClickListener retryListener = new RetryClickListener(this); // Click listener for retry
    private View.OnClickListener payListener = new PaymentPayListener(this); // Click listener for payment
    private View.OnClickListener rechargeListener = new PaymentRechargeListener(this); // Click listener for recharge
    private View.OnClickListener miliCenterListener = new MiliCenterClickListener(this); // Click listener for mili center

    LinearLayout orderInfo; // container of order information
    ImageView orderIcon; // The icon of order
    TextView orderName; // The name of order
    TextView orderPrice; // The price of order

    LinearLayout errorInfo; // container of payment error information
    ImageView errorIcon; // The icon of exception result
    TextView errorTitle; // The error title of exception
    TextView errorSummary; // The error summary of exception

    LinearLayout progressInfo; // container of payment progress information
    TextView progressText; // The progress text information

    LinearLayout passwordArea; // container of password area
    private TextView passwordHint;
    EditText passwordEdit;
    LinearLayout buttonArea; // container of button area
    Button cancelButton; // The cancel button
    Button retryButton; // The retry button
    Button payButton; // The pay button
    Button rechargeButton; // The recharge button
    LinearLayout bottomArea; // container of payment bottom area
    TextView balanceText; // The balance text
    private TextView miliCenterText; // The mili center text

    /**
     * Stays 0 until setup() runs.
     */
    int mCallingUid; // calling uid

    /**
     * The constructor method.
     *
     * @param context The context to be use.
     * @param attrs   The attribute set to be use.
     */
    public PaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the task from the session and info fields as they are now. Called before setup(),
     * both would be null.
     */
    private void queryOrder() {
        new QueryOrderTask(this, paymentSession, paymentInfo).execute();
    }

    /**
     * Setup paymment session and other parameters for the view.
     *
     * @param activity       The host activity for this view.
     * @param paymentSession the {@link PaymentInfo} instance for the payment
     * @param paymentInfo    the {@link PaymentInfo2} instance for the payment
     * @param callingUid     The uid of client app.
     */
    public void setup(Activity activity, PaymentInfo paymentSession, PaymentInfo2 paymentInfo,
                      int callingUid) {
        // All four fields are assigned before queryOrder(), which reads paymentSession and
        // paymentInfo.
        mActivity = activity;
        this.paymentSession = paymentSession;
        this.paymentInfo = paymentInfo;
        mCallingUid = callingUid;
        queryOrder();
    }

    /**
     * Goes through the cancel button, so the same cancelListener runs as on a user tap. Needs
     * onFinishInflate() to have run first, or cancelButton is null.
     */
    protected void cancel() {
        cancelButton.performClick();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup assumes the layout has this id. A missing button or mili center text throws
        // when its listener is set below.
        orderInfo = (LinearLayout) findViewById(R.id.order_info);
        orderIcon = (ImageView) findViewById(R.id.icon);
        orderName = (TextView) findViewById(R.id.text_order_name);
        orderPrice = (TextView) findViewById(R.id.text_order_price);

        errorInfo = (LinearLayout) findViewById(R.id.error_info);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        errorTitle = (TextView) findViewById(R.id.error_title);
        errorSummary = (TextView) findViewById(R.id.error_summary);

        progressInfo = (LinearLayout) findViewById(R.id.progress_info);
        progressText = (TextView) findViewById(R.id.progress_text);

        passwordArea = (LinearLayout) findViewById(R.id.password_area);
        passwordHint = (TextView) findViewById(R.id.password_hint);
        passwordEdit = (EditText) findViewById(R.id.password_edit);

        buttonArea = (LinearLayout) findViewById(R.id.button_area);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(cancelListener);
        retryButton = (Button) findViewById(R.id.button_retry);
        retryButton.setOnClickListener(retryListener);
        payButton = (Button) findViewById(R.id.button_pay);
        payButton.setOnClickListener(payListener);
        rechargeButton = (Button) findViewById(R.id.button_recharge);
        rechargeButton.setOnClickListener(rechargeListener);

        bottomArea = (LinearLayout) findViewById(R.id.bottom_area);
        balanceText = (TextView) findViewById(R.id.text_balance);
        miliCenterText = (TextView) findViewById(R.id.text_mili_center);
        miliCenterText.setOnClickListener(miliCenterListener);
        // Underlined through its paint so it reads as a link. This leaves the text itself
        // unchanged.
        miliCenterText.getPaint().setUnderlineText(true);
    }
}
