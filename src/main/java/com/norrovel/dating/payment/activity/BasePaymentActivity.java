/*
 * Runs the purchase screen for upgrading a user to gold through a payment service taken from
 * GooglePlayServiceImpl.getInstance and held weakly. initUI registers the activity as the service
 * listener and passes on the upgrade source; init then starts setup. The service answers through
 * onObtainInfoFinished, where the inventory becomes ItemInfo rows for the subclass. pay2Gold
 * settles pending or owned purchases, refreshes the user's profile and only then launches a
 * purchase flow, whose outcome comes back through onActivityResult and onPlayFinished. Subclasses
 * supply the request view, the content show and hide steps, and how items are displayed.
 */
package com.norrovel.dating.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.payment.PaymentServiceListener;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.google.Inventory;
import com.norrovel.dating.payment.google.Purchase;
import com.norrovel.dating.payment.google.SkuDetails;
import com.norrovel.dating.payment.model.IABExtraData;
import com.norrovel.dating.payment.model.ItemInfo;
import com.norrovel.dating.payment.model.PaymentInfo;
import com.norrovel.dating.payment.service.GooglePlayServiceImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public abstract class BasePaymentActivity extends ToolbarActivity implements
		PaymentServiceListener, NetworkRequestView.ReloadOnClickListener,ActivityIntentConfig {

	/**
	 * Every use dereferences get() directly. finish() detaches the listener and clears this field.
	 */
	public WeakReference<PaymentService> mPaymentService;
	/**
	 * Progress dialog shown during the profile check or purchase confirmation. Every handler that
	 * closes it also sets the field back to null.
	 */
	protected CustomProgressDialog mLoadingDialog = null;
	/**
	 * Request code passed to every purchase flow launch. onActivityResult forwards all results to
	 * the service whatever their code.
	 */
	protected static final int ACITIVY_REQUEST_CODE = 806;
	/**
	 * Matches a digit run with an optional comma and decimal part. Stripping it from a formatted
	 * price such as "$9.99" leaves "$", which serves as the currency mark in item labels.
	 */
	private final String mMarkNum = "\\d+,?\\d*\\.?\\d*";

	/**
	 * SKU bought through launchPurchaseFlow when pay2Gold gets a negative index.
	 */
	protected String __mSKU = null;

	/**
	 * When true, this selects the alternate toolbar layout, a blank title, a background and white
	 * text on the request view, and the "mm" label formats. Labels then show the full package
	 * price instead of a per-month price.
	 */
	public boolean isSpecialToolBar = false;
	public boolean isprocess = false;

	@Override
	protected void initTopBar() {
		if (!isSpecialToolBar) {
			setCenterTitle(R.string.payment_title);
		} else {
			setCenterTitle(" ");
		}

	}

	@Override
	protected void initUI() {
		// The service comes from GooglePlayServiceImpl.getInstance, and pay2Gold and setGoogleInfo
		// cast it back to that type.
		mPaymentService = new WeakReference<PaymentService>(GooglePlayServiceImpl.getInstance(App.getInstance()));

		// Registering here routes setup results to onObtainInfoFinished and purchase results to
		// onPlayFinished.
		mPaymentService.get().setServiceListener(this);

		Intent mIntent = getIntent();

		// The "masonPayItFrom" extra may be absent. The value is passed to the service as it is,
		// null included.
		String upgradeSource = mIntent.getStringExtra("masonPayItFrom");
		mPaymentService.get().setUpgradeSource(upgradeSource);
	}

	/**
	 * Needs mPaymentService from initUI, so subclasses call it last in their initUI, once the
	 * request view exists. It styles the request view, starts its loading animation and starts
	 * service setup, whose result arrives in onObtainInfoFinished.
	 */
	protected void init(){
		if (isSpecialToolBar && getRequestView()!=null) {
			getRequestView().setBackgroundResource(R.drawable.mm_pay_bg);
			getRequestView().loadingFailedTextView.setTextColor(ViewUtils.getColor(R.color.white));
		}

		if(getRequestView()!=null) {
			getRequestView().setReloadOnClickListener(this);
			getRequestView().startAnimation();
		}

		mPaymentService.get().startSetup();
	}

	@Override
	protected View setToolbarContent(View contentView) {
		if (isSpecialToolBar) {
			// Wraps the content in the payment toolbar layout, makes the content fill the
			// container, and moves the toolbar 10dp down.
			mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_payment_tool_bar,null, false);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			contentView.setLayoutParams(lp);
			FrameLayout container = mContentView.findViewById(R.id.payment_toolbar_container);
			container.addView(contentView);
			loadToolBar(mContentView);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
			params.topMargin = ScreenUtils.dip2px(this, 10);
			mToolbar.setLayoutParams(params);
			return mContentView;
		}
		return super.setToolbarContent(contentView);
	}

	/**
	 * Clears the guest flag and saves the user. It then posts an event with isGold true so that
	 * subscribers refresh.
	 */
	protected void update2Gold() {
		getCurrentUser().setIsGuest(0);
		saveUser();
		UserGoldServiceEvent event = new UserGoldServiceEvent();
		event.isGold = true;
		EventUtils.post(event);
	}

	/**
	 * Builds one ItemInfo per SKU that has details. index counts only those SKUs, so at most four
	 * may have details; a fifth would read past months. Returns whether any item was built.
	 */
	private boolean setGoogleInfo(Object info) {
		final Inventory inv = (Inventory) info;
		GooglePlayServiceImpl playService = (GooglePlayServiceImpl) mPaymentService.get();	
		
		// SKU order decides the package length: the nth SKU that has details is paired with
		// months[n].
		ArrayList<String> skus = playService.getSkus();

		// The value -1 means unset. The first SKU with details sets it, so that item shows no
		// saving, and every later item is compared against it.
		float baseMonthPrice = -1;
		int index = 0;

		final int[] months = new int[] { 1, 3, 6, 12 };

		String oneMonthFormat;
		String monthsFormat;
		if (isSpecialToolBar) {
			oneMonthFormat = getString(R.string.payment_item_content_mm);
			monthsFormat = getString(R.string.payment_item_content_mms);
		} else {
			oneMonthFormat = getString(R.string.payment_item_content);
			monthsFormat = getString(R.string.payment_item_contents);
		}

		String baseDetailStr = getString(R.string.paymenm_item_detail);
		String baseSave = getString(R.string.paymenm_item_save);

		List<ItemInfo> items = new LinkedList<ItemInfo>();

		for (String id : skus) {
			if (inv.hasDetails(id)) {
				SkuDetails sd = inv.getSkuDetails(id);

				final String priceInfo = sd.getPrice();
				final long p = sd.getPriceAmountMicros();
				
				// The raw price text is stored on the item as num. findPrice gives the number that
				// is parsed for the arithmetic below.
				String rawPriceNum = GooglePlayServiceImpl.findRawPrice(priceInfo);
				
				String priceNum = GooglePlayServiceImpl.findPrice(priceInfo);
				
				float monthPrice = Float.parseFloat(priceNum);

				String priceInfo2Mark = priceInfo.replaceAll(mMarkNum, "");

				String btnStr = null;
				if (isSpecialToolBar) {
					// The special layout shows the whole package price. The normal layout divides
					// by the month count, so 30.00 for 6 months is shown as 5 per month.
					btnStr = String.format(months[index] == 1 ? oneMonthFormat : monthsFormat,months[index], priceInfo2Mark, monthPrice);
				} else {
					btnStr = String.format(months[index] == 1 ? oneMonthFormat : monthsFormat, months[index],priceInfo2Mark, monthPrice/months[index]);
				}

				String detailStr = String.format(baseDetailStr,priceInfo);

				String saveStr = "";
				if (baseMonthPrice > 0) {
					// This is the saving against buying the base price every month. With a base of
					// 10.00, a 3-month item at 24.00 gives (30 − 24) / 30 × 100 = 20.
					float saveVal = (months[index] * baseMonthPrice - monthPrice)/ (months[index] * baseMonthPrice) * 100;
					saveStr = String.format(baseSave, saveVal, "%");
				}

				if (baseMonthPrice < 0) {
					baseMonthPrice = monthPrice;
				}
				ItemInfo itemInfo = new ItemInfo(btnStr, detailStr, saveStr);
				itemInfo.index = index;
				// Type "subs" marks a subscription, and pay2Gold receives this flag as isSub.
				itemInfo.isSub = sd.getType().equalsIgnoreCase("subs");
				
				itemInfo.price = priceInfo;
				itemInfo.num = rawPriceNum;
				
				itemInfo.month = months[index];
				
				// Average monthly price with two decimals. "$" and 30.00 over 6 months give
				// "$5.00".
				itemInfo.avgStr = String.format("%s%.2f", priceInfo2Mark, monthPrice / months[index]);
				
				// Inserting at the head reverses the order, so the last SKU is listed first, while
				// index keeps the SKU's own position.
				items.add(0, itemInfo);
				index++;
			}
		}

		// With no items built, the request view is put into its failed state instead.
		if (items.size() > 0) {
			setItemData(items);
		} else {
			if (getRequestView()!=null) getRequestView().loadFailed();
		}
		return items.size() > 0;
	}

	@Override
	public void onClickListener() {
		mPaymentService.get().startSetup();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		mPaymentService.get().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onObtainInfoFinished(Object obj) {

		// Only paymentStyle 0 is handled; every other style is ignored.
		PaymentInfo result = (PaymentInfo) obj;

		switch (result.paymentStyle) {
		case 0:
			if (result.resultStatus == GooglePlayServiceImpl.STATUS_INVENTORY) {
				if (setGoogleInfo(result.obj)) {
					if (getRequestView()!=null) getRequestView().loadFailed();

					showContent();
				}
				
			} else {

				// A non-inventory status shows the service's message, or the generic failure text
				// when there is none.
				if (result.msg != null) {
					if (getRequestView()!=null) getRequestView().setLoadingFailedTextView(result.msg);
				} else {
					if (getRequestView()!=null) getRequestView().setLoadingFailedTextView(getString(R.string.request_failed));
				}

				if (getRequestView()!=null) getRequestView().loadFailed();
			}
			break;
		default:
			break;
		}
	}

	private void show1BtnDialog(String str) {
		CustomAlertDialog dialog = new CustomAlertDialog(BasePaymentActivity.this)
				.builder();

		dialog.setMsg(str).setPositiveButton(R.string.payment_button_ok, this).show();
	}


	/**
	 * Serializes the current username and the chosen index to JSON. The result is passed to the
	 * purchase flow as its sign argument.
	 */
	protected String payJsonInfo(int index) {

		GooglePlayServiceImpl playService = (GooglePlayServiceImpl) mPaymentService.get();

		playService.getSkus();

		IABExtraData extraData = new IABExtraData();

		extraData.username = getCurrentUser().getUsername();
		extraData.index = index;
		
		return JSON.toJSONString(extraData);
	}

	/**
	 * Does nothing unless the service is the Google Play implementation. A subscription is refused
	 * while another subscription purchase is held. Unhandled purchases, or an owned auto-renewing
	 * subscription, make the user wait while each one is sent again for server confirmation.
	 * Otherwise the profile is fetched first, so a user who is already golden is never charged. A
	 * negative index buys __mSKU; otherwise the index picks the item, and isSub chooses type 2 or
	 * 1.
	 */
	public void pay2Gold(int index, boolean isSub) {

		if (mPaymentService.get() instanceof GooglePlayServiceImpl) {

			final GooglePlayServiceImpl playService = (GooglePlayServiceImpl) mPaymentService.get();

			if (isSub && playService.mOtherSubPurchase != null) {
				show1BtnDialog(getString(R.string.payment_own_this_item));
			} else {
				if (playService.isUnhandPurchases()
						|| (playService.isOwnSubPurchase() && playService.getSubPurchase()
						.isAutoRenewing())) {

					show1BtnDialog(getString(R.string.payment_has_charged_wait_all_ok));

					if (playService.isUnhandPurchases()) {
						List<Purchase> unhandle = playService.getUnhandlePurchases();

						for (Purchase p : unhandle) {
							playService.confirmFromMasonServer(p);
						}
					}

					if (playService.isOwnSubPurchase()) {
						playService.confirmFromMasonServer(playService.getSubPurchase());
					}

				} else {

					// The progress dialog is only shown for an indexed purchase. The callbacks
					// below close it in every outcome.
					if (index > -1) {
						mLoadingDialog = ProgressDialogUtil
								.getCustomProgressDialog(this);
						mLoadingDialog.show();
					}

					// check goden status before pay
					Call<UserProfileBean> call = RestClient
							.getUserProfile(getCurrentUser().getUsr_id());
					call.enqueue(new CustomCallBack<UserProfileBean>() {

						@Override
						public void onSuccess(Call<UserProfileBean> call,
								UserProfileBean t) {

							// Stores the fresh profile and posts the gold state, derived from
							// isGuest being "0", before deciding whether to buy.
							getCurrentUser().setComplete_profile_info(t);

							UserGoldServiceEvent event = new UserGoldServiceEvent();
							event.isGold = "0".equals(t.getStatus().getIsGuest());
							EventUtils.post(event);

							Utils.cancelDialog(mLoadingDialog);
							mLoadingDialog = null;

							// A user who is already golden is marked gold locally and the screen
							// closes without a purchase.
							if (t.getStatus().isGolden()) {
								ToastUtils.textToast(App.getInstance(),
										R.string.payment_own_this_item);

								update2Gold();

								finish();
							} else {
								String sign = payJsonInfo(index);

								if (index < 0) {
									playService.launchPurchaseFlow(BasePaymentActivity.this,
											__mSKU, ACITIVY_REQUEST_CODE, playService,
											sign);
								} else {
									// purchase type: 2 = subscription, 1 = one-time item
									if (isSub) {
										playService.launchPSPurchaseFlow(
												BasePaymentActivity.this,
												index,
												2,
												ACITIVY_REQUEST_CODE, sign);
									} else {
										playService.launchPSPurchaseFlow(
												BasePaymentActivity.this,
												index,
												1,
												ACITIVY_REQUEST_CODE, sign);
									}
								}
							}
						}

						@Override
						public void onFailure(Call<UserProfileBean> call,
								Throwable t) {
							super.onFailure(call, t);

							// On a network failure: the request view is marked failed, the dialog
							// is dropped, and an offline popup drops down under the toolbar.
							if(getRequestView()!=null) getRequestView().loadFailed();

							Utils.cancelDialog(mLoadingDialog);
							mLoadingDialog = null;

							SnackTopPopup pop = new SnackTopPopup(
									BasePaymentActivity.this,
									BasePaymentActivity.this
											.getString(R.string.network_offline));
							pop.showAsDropDown(BasePaymentActivity.this
									.mToolbar);
						}

						@Override
						public void onFinish(Call<UserProfileBean> call) {
							super.onFinish(call);
						}

						@Override
						public void onError(BaseBean baseBean) {
							// A server error gets the same cleanup as a network failure, without
							// the popup.
							if(getRequestView()!=null) getRequestView().loadFailed();

							Utils.cancelDialog(mLoadingDialog);
							mLoadingDialog = null;
						}
					});


				}
			}
		}
	}

	/**
	 * Detaches the listener so the service stops calling back into a closing screen. The null
	 * check makes a repeated finish skip the service.
	 */
	public void finish() {
		super.finish();
		if (mPaymentService!=null) {
			mPaymentService.get().setServiceListener(null);
			mPaymentService = null;
		}
	}

	@Override
	public void onPlayFinished(Object obj) {

		PaymentInfo result = (PaymentInfo) obj;

		// Closes any dialog left by pay2Gold or by an earlier confirming status before the new
		// status is handled.
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
			mLoadingDialog = null;
		}
		switch (result.resultStatus) {
		case GooglePlayServiceImpl.STATUS_USER_CANCELLED:
			// On user cancel, a dialog offers to open the Feedback page with topic 0.
			final CustomAlertDialog customAlertDialog = new CustomAlertDialog(
					this);
			customAlertDialog
					.builder()
					.setCancelable(true)
					.setNegativeButton(R.string.Cancel,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									customAlertDialog.dismiss();
								}
							})
					.setMsg(R.string.payment_alert_content)
					.setCanceledOnTouchOutside(true)
					.setPositiveButton(
							R.string.payment_alert_btn_send_back,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Bundle b = new Bundle();
									b.putInt("feedback_topic",
											0);
									openPage("Feedback", b);
								}
							}).show();
			break;
		case GooglePlayServiceImpl.STATUS_CONFIRMING:
			// While confirming, a progress dialog stays up until the next status, which the top of
			// this method closes.
			mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
			mLoadingDialog.show();
			break;
		case 10002:
			break;
		case GooglePlayServiceImpl.STATUS_ITEM_CONFIRMED:
		case GooglePlayServiceImpl.STATUS_SUBS_CONFIRMED:
			// Both confirmed cases mark the user gold and send an AppsFlyer af_purchase event with
			// price, item type and SKU, with the currency fixed to USD. The screen then closes.
			update2Gold();

			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", result.price);
			eventValue.put("af_content_type", result.itemType);
			eventValue.put("af_content_id", result.sku);
			eventValue.put("af_currency", "USD");
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
					"af_purchase", eventValue);

			finish();
			break;
		default:
			// Any status not listed above shows a payment-failure toast.
			ToastUtils.textToast(this, R.string.payment_fail_2_pay);
			break;
		}
	}

	/**
	 * Called after items were built and passed to setItemData.
	 */
	protected abstract void showContent();

	protected abstract void hideContent();

	protected abstract void setItemData(List<ItemInfo> items);
	
	/**
	 * May return null; every caller in this class checks for it.
	 */
	protected abstract NetworkRequestView getRequestView();
}
