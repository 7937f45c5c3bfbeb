package com.xiaomi.xmsf.payment;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

/** Stand-in for the payment service's balance page (not served): the state and views that a balance query fills in. */
public class ChargeFragment extends SherlockFragment {
    TextView errorView;
    TextView balanceView;
    ProgressBar mProgressBar;
    Button rechargeButton;
    Button voucherButton;
    MiliCenterAdapter paymentAdapter;
    List<PaymentItem> paymentItems;
    long balance;
    int voucherCount;
    boolean mHasResult;
}
