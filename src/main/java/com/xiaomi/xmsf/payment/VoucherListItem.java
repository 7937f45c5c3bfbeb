/*
 * Renders one voucher row: its formatted denomination, activity name, expiry date and a
 * status-dependent exchange button, plus animations for removing or shaking the row. initViews
 * must run before bind, since bind writes into the text views and button that initViews looks up.
 * Each bind installs a fresh VoucherClickListener for the row's position and voucher, so a reused
 * row does not keep the previous voucher's handler. removeItem chains two animations, a slide-out
 * with fade and then a height collapse, and only then runs the caller's runnable.
 */
package com.xiaomi.xmsf.payment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.xiaomi.xmsf.payment.data.PaymentUrls;

import java.util.Calendar;

/**
 * A item view to show voucher information.
 */
public class VoucherListItem extends LinearLayout {
    static boolean animationEnabled = true;
    private TextView denominationText;
    private TextView unitText;
    private TextView activityText;
    private TextView expiredText;
    private Button rechargeButton;
    RechargeActivity activity;
    ExchangeCallback callback;

    public VoucherListItem(Context context) {
        super(context);
        activity = (RechargeActivity) context;
    }

    public VoucherListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (RechargeActivity) context;
    }

    public VoucherListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (RechargeActivity) context;
    }

    /**
     * Show out a view with faden and right shift.
     *
     * @param view           The view to be hidden.
     * @param endActionRunnable The operation to be run after view hidden.
     */
    private void animateOut(final View view, final Runnable endActionRunnable) {
        // The start alpha and offset are captured so the end listener can put them back, leaving
        // the view usable again once the animation is done.
        final float startAlpha = view.getAlpha();
        final float startX = view.getTranslationX();
        // Sliding by the view's own width moves it fully past its right edge; a 480-pixel-wide row
        // ends at translationX 480.
        final int endX = view.getWidth();
        view.animate().alpha(0).translationX(endX).setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        view.setAlpha(startAlpha);
                        view.setTranslationX(startX);
                        if (endActionRunnable != null) {
                            endActionRunnable.run();
                        }
                    }
                });
    }

    /**
     * Do an animation to make a view shrink to zero height.
     *
     * @param view           The view to be used.
     * @param finishCallback The callback to be run after the animation finished.
     */
    final void collapseView(final View view, final Runnable finishCallback) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int startHeight = view.getHeight();
        // endHeight is the height in the layout params, which may be a constant such as
        // WRAP_CONTENT, not the measured one. It is restored after the view is GONE, so a later
        // reuse gets its original sizing back.
        final int endHeight = lp.height;
        // The measured height is animated down to 0 over 200 ms; a 120-pixel row steps through
        // decreasing values until it reaches 0.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, 0).setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // Hiding the view before restoring its height keeps the row from popping back to
                // full size when the height is reset.
                view.setVisibility(View.GONE);
                lp.height = endHeight;
                view.setLayoutParams(lp);
                if (finishCallback != null) {
                    finishCallback.run();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated height into the shared params, and
                // setLayoutParams is called again so the change triggers a new layout.
                int height = (Integer) animation.getAnimatedValue();
                lp.height = height;
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    /**
     * Slides the view out and then collapses it; removedRunnable runs once it is gone.
     */
    final void removeItem(final View view, final Runnable removedRunnable) {
        // The collapse only starts in animateOut's end listener, after alpha and translation have
        // been restored.
        animateOut(view, () -> collapseView(view, removedRunnable));
    }

    /**
     * Update the recharge button according to the voucher status.
     *
     * @param current The voucher shown by this item.
     */
    final void updateButtonState(Voucher current) {
        // Status 0 leaves the button enabled with the exchange label. Statuses 1, 2 and 3 disable
        // it, and 2 and 3 also change the label. Any other value leaves the button as a previous
        // bind set it.
        switch (current.mStatus) {
            case 0:
                rechargeButton.setText(R.string.voucher_btn_exchange);
                rechargeButton.setEnabled(true);
                break;
            case 1:
                rechargeButton.setText(R.string.voucher_btn_exchange);
                rechargeButton.setEnabled(false);
                break;
            case 2:
                rechargeButton.setText(R.string.voucher_btn_has_exchanged);
                rechargeButton.setEnabled(false);
                break;
            case 3:
                rechargeButton.setText(R.string.voucher_btn_exchange_error);
                rechargeButton.setEnabled(false);
                break;
            default:
        }
    }

    final void shakeView(View target) {
        // The shake animation resource is loaded on every call and run on the given view, not on
        // this item.
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        target.startAnimation(shake);
    }

    public void bind(final int position, final Voucher current) {
        String price = PaymentUrls.formatAmount(current.denomination);
        denominationText.setText(price);
        activityText.setText(current.activityName);
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(current.expireTime);
        int cYear = ca.get(Calendar.YEAR);
        // Calendar months are 0-based, hence the +1: March is stored as 2 and shown as 3. All
        // fields are read in the device's default time zone.
        int cMonth = ca.get(Calendar.MONTH) + 1;
        int cDay = ca.get(Calendar.DAY_OF_MONTH);
        expiredText.setText(mContext.getString(R.string.voucher_expire, cYear, cMonth, cDay));
        updateButtonState(current);
        rechargeButton.setOnClickListener(new VoucherClickListener(this, position, current));
    }

    public void setCallback(ExchangeCallback callback) {
        this.callback = callback;
    }

    public void initViews(Voucher info) {
        denominationText = (TextView) findViewById(R.id.denomination);
        unitText = (TextView) findViewById(R.id.unit);
        activityText = (TextView) findViewById(R.id.acitivity);
        expiredText = (TextView) findViewById(R.id.expired_time);
        rechargeButton = (Button) findViewById(R.id.recharge_btn);
        // The label starts as the exchange text until bind applies the voucher's status.
        rechargeButton.setText(R.string.voucher_btn_exchange);
        denominationText.getPaint().setFakeBoldText(true);
        unitText.getPaint().setFakeBoldText(true);
    }
}
