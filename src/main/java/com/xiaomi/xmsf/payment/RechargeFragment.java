/*
 * Presents the recharge menu with four entries (voucher, prepaid card, Alipay, Tenpay) and opens
 * the matching payment fragment in the host RechargeActivity. Each show method reuses a fragment
 * the fragment manager already holds under that class's simple name, or creates a new one, then
 * hands it to showFragment. onActivityCreated can jump straight to one entry when the arguments
 * carry payment_entry, and onCreateView wires the four rows and sets up the action bar.
 */
package com.xiaomi.xmsf.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.miui.home.R;

public class RechargeFragment extends SherlockFragment {
	private View voucherView, prepaidCardView;
	private View alipayView, tenpayView;
	private View.OnClickListener voucherClickListener, prepaidClickListener,
			alipayClickListener, tenpayClickListener;

	{
		// The instance initializer builds the listeners once per fragment, before any constructor
		// body runs, so each rebuilt view in onCreateView reuses the same objects.
		voucherClickListener = new VoucherTabClickListener(this);
		prepaidClickListener = new ResetClickListener(this);
		alipayClickListener = new SubmitClickListener(this);
		tenpayClickListener = new ReloadClickListener(this);
	}

	final void showVoucherTab(int tab) {
		VoucherFragment voucherFragment = (VoucherFragment) getFragmentManager()
				.findFragmentByTag(VoucherFragment.class.getSimpleName());
		if (voucherFragment == null)
			voucherFragment = new VoucherFragment();
		// A new Bundle replaces any earlier arguments, carrying only the tab value.
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		voucherFragment.setArguments(args);
		((RechargeActivity) getActivity()).showFragment(voucherFragment,
				true);

	}

	final void showPrepaidTab() {
		PrepaidFragment prepaidFragment = (PrepaidFragment) getFragmentManager()
				.findFragmentByTag(PrepaidFragment.class.getSimpleName());
		if (prepaidFragment == null)
			prepaidFragment = new PrepaidFragment();
		((RechargeActivity) getActivity()).showFragment(prepaidFragment,
				true);
	}

	final void showAlipayTab() {
		AlipayFragment alipayFragment = (AlipayFragment) getFragmentManager()
				.findFragmentByTag(AlipayFragment.class.getSimpleName());
		if (alipayFragment == null)
			alipayFragment = new AlipayFragment();
		((RechargeActivity) getActivity()).showFragment(alipayFragment,
				true);
	}

	final void showTenpayTab() {
		TenpayFragment tenpayFragment = (TenpayFragment) getFragmentManager()
				.findFragmentByTag(TenpayFragment.class.getSimpleName());
		if (tenpayFragment == null)
			tenpayFragment = new TenpayFragment();
		((RechargeActivity) getActivity()).showFragment(tenpayFragment,
				true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			// A missing payment_entry reads as -1, and a missing tab reads as 0.
			int entry = arg.getInt("payment_entry", -1);
			int tab = arg.getInt("tab");
			if (entry < 0)
				return;
			// Clearing before the switch makes the jump one-shot: if onActivityCreated runs again,
			// payment_entry reads -1 and the menu stays shown. Values outside 0 to 3 still clear
			// the arguments but open nothing.
			arg.clear();
			switch (entry) {
			case 0:
				// For example, payment_entry 0 with tab 2 opens the voucher screen with tab 2 in
				// its arguments.
				showVoucherTab(tab);
				break;
			case 1:
				showPrepaidTab();
				break;
			case 2:
				showAlipayTab();
				break;
			case 3:
				showTenpayTab();
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recharge, container, false);
		voucherView = view.findViewById(R.id.voucher);
		voucherView.setOnClickListener(voucherClickListener);
		prepaidCardView = view.findViewById(R.id.prepaid_card);
		prepaidCardView.setOnClickListener(prepaidClickListener);
		alipayView = view.findViewById(R.id.alipay);
		alipayView.setOnClickListener(alipayClickListener);
		tenpayView = view.findViewById(R.id.tenpay);
		tenpayView.setOnClickListener(tenpayClickListener);

		// This screen turns on the home/up button and drops the icon, and tells the host activity
		// to enable back handling.
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlockActivity().getSupportActionBar().setIcon(null);
		getSherlockActivity().getSupportActionBar().setTitle(R.string.title_recharge);
		((RechargeActivity) getActivity()).setBackEnabled(true);
		return view;
	}
}
