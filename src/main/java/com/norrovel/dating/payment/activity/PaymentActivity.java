/*
 * Payment screen that picks its fragment from the app_is_truly_mm flag and adds it hidden. A
 * NetworkRequestView fills the container while the base class loads products, and the view is
 * swapped for the fragment once items arrive.
 */
package com.norrovel.dating.payment.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;
import com.norrovel.dating.payment.fragment.aries.PaymentFramementAries;
import com.norrovel.dating.payment.fragment.taurus.PaymentFramementTaurus;
import com.norrovel.dating.payment.model.ItemInfo;

import java.util.List;

/**
 * 支付二级页面
 */
@BindLayoutById(layoutId = "activity_payment_aries")
public class PaymentActivity extends BasePaymentActivity {
	@BindViewById(id = "payment_aries_container")
	private ViewGroup paymentContainer;

	private BasePaymentFragment mPaymentFramement;

	private NetworkRequestView mRequestView;

	protected NetworkRequestView getRequestView(){
		return mRequestView;
	}

	/**
	 * The flag must be read before content is set. requestWindowFeature has to run before content
	 * is added, and the base class reads the flag when it builds the toolbar.
	 */
	protected void setContentBefore() {
		isSpecialToolBar = getResources().getBoolean(R.bool.app_is_truly_mm);

		if (isSpecialToolBar) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected void showContent() {
		// Skipped once the screen is finishing. commitAllowingStateLoss lets this run from a
		// service callback after state has been saved.
		if (!isFinished()){
			paymentContainer.removeView(mRequestView);

			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.show(mPaymentFramement);
			trans.commitAllowingStateLoss();
		}
	}

	protected void hideContent() {
		if (!isFinished()){
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(mPaymentFramement);
			transaction.commitAllowingStateLoss();

			// Reverses showContent: the fragment is hidden and the request view is put back in the
			// container.
			paymentContainer.addView(mRequestView);
		}
	}

	protected void setItemData(List<ItemInfo> items) {
		mPaymentFramement.setItemList(items);
	}

	@Override
	protected void initUI() {
		super.initUI();

		// 切换 界面
		if (isSpecialToolBar) {
			mPaymentFramement = new PaymentFramementTaurus();
		} else {
			mPaymentFramement = new PaymentFramementAries();
		}

		// The intent extras go to the fragment as its arguments.
		mPaymentFramement.setArguments(getIntent().getExtras());

		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.add(R.id.payment_aries_container, mPaymentFramement);
		// The fragment starts hidden so only the request view shows during loading. init runs last
		// because it needs mRequestView.
		trans.hide(mPaymentFramement);
		trans.commitAllowingStateLoss();

		mRequestView = new NetworkRequestView(this);

		paymentContainer.addView(mRequestView);
		init();
	}

}
