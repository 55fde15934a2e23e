/*
 * Payment screen built on the same loading and purchase flow as the base class, always with the
 * Cancer fragment. Its own toolbar layout carries a back image. The status bar is tinted, and no
 * title is set. isSpecialToolBar is never set here, so it stays false and the items use the normal
 * per-month labels.
 */
package com.norrovel.dating.payment.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;
import com.norrovel.dating.payment.fragment.cancer.PaymentFramementCancer;
import com.norrovel.dating.payment.model.ItemInfo;
import com.githang.statusbar.StatusBarCompat;

import java.util.List;

/**
 * 支付页面
 */
@BindLayoutById(layoutId = "activity_payment_aries")
public class PaymentActivityCancer extends BasePaymentActivity {
	@BindViewById(id = "payment_aries_container")
	private ViewGroup paymentContainer;

	private BasePaymentFragment mPaymentFramement;
	private NetworkRequestView mRequestView;

	protected NetworkRequestView getRequestView(){
		return mRequestView;
	}

	/**
	 * Left empty, so the window keeps its title feature and is not made fullscreen.
	 */
	protected void setContentBefore() {

	}

	@Override
	protected void initTopBar() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// On API 23 and later, black at alpha 0x1E, about 12%, is composited over the theme colour
		// to darken it. Earlier versions get plain black. Both calls pass false as the third
		// argument.
		if (Build.VERSION.SDK_INT >= 23) {
			int color = ViewUtils.getColor(R.color.text_theme);
			color = ColorUtils.compositeColors(Color.argb(0x1E, 0, 0, 0),color);
			StatusBarCompat.setStatusBarColor(getWindow(), color, false);
		}else{
			int color = ViewUtils.getColor(R.color.black);
			StatusBarCompat.setStatusBarColor(getWindow(), color, false);
		}
	}

	@Override
	protected View setToolbarContent(View contentView) {
		// Always uses the Cancer toolbar layout, whatever the flag says. It also looks up the left
		// image and its container, which initUI styles.
		mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_payment_tool_bar_cancer,null, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(lp);
		FrameLayout container = mContentView.findViewById(R.id.payment_toolbar_container);
		container.addView(contentView);
		loadToolBar(mContentView);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
		params.topMargin = ScreenUtils.dip2px(this, 10);
		mLeftImg = mContentView.findViewById(R.id.left_image);
		mLeftImgContainer = mContentView.findViewById(R.id.left_image_container);
		mToolbar.setLayoutParams(params);

		return mContentView;
	}


	@OnClickEvent(ids = "left_image")
	public void onClickEvent(View v) {
		finish();
	}

	protected void showContent() {
		// Skipped once finishing. The request view is removed, then the hidden fragment is shown.
		if (!isFinished()) {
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
			paymentContainer.addView(mRequestView);
		}
	}

	protected void setItemData(List<ItemInfo> items) {
		mPaymentFramement.setItemList(items);
	}

	@Override
	protected void initUI() {
		super.initUI();

		mPaymentFramement = new PaymentFramementCancer();

		mPaymentFramement.setArguments(getIntent().getExtras());

		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.add(R.id.payment_aries_container, mPaymentFramement);
		// The fragment is added hidden, so only the request view shows until items load.
		trans.hide(mPaymentFramement);
		trans.commitAllowingStateLoss();

		mRequestView = new NetworkRequestView(this);

		paymentContainer.addView(mRequestView);

		// Shows the back button on a translucent dark backing with a light icon. init runs last
		// because it needs mRequestView.
		mLeftImgContainer.setVisibility(View.VISIBLE);

		mLeftImgContainer.setBackgroundColor(Color.argb(0x1E, 0, 0, 0));

		mLeftImg.setFixedColor(ViewUtils.getColor(R.color.white_light));

		init();
	}
}
