/*
 * Runs the in-ride taxi payment bar: it lets the rider type a fare, asks the server what that fare
 * costs after balance, ticket and enterprise deductions, and switches between re-pay, editing,
 * paid, closed and timed-out layouts. Typed text is limited by mPriceFilter. priceWatcher then
 * increments mModifyCount on each change and schedules a debounced refreshSale through the shared
 * RefreshRunnable. refreshSale converts the text to hundredths in mPay and calls
 * TaxiRequest.getPaySaleInfo. onSaleRefreshed discards any reply whose captured count no longer
 * equals mModifyCount. Both updateSaleText (live reply) and updatePreSaleText (cached pre-pay
 * info) redraw the balance, ticket and enterprise rows. setListener and setOrder must be called
 * before any show or refresh method, because mListener and mOrder are used without null checks.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.XmlAttibuteHelper;
import com.didi.common.model.PayParams;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.taxi.model.TaxiCoupon;
import com.didi.taxi.model.TaxiLivePaySale;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.model.TaxiPrePayInfo;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.Button;
import x.RelativeLayout;

/**
 * 等待综合付费框View
 *
 */
public class TaxiWaitForArrivalPayView extends RelativeLayout implements
		View.OnClickListener,TaxiWaitForArrivalPayWayView.OnEnterprisePayWayChangedListener {
	/**
	 * Debounce delay in milliseconds: refreshSaleDelayed cancels and reposts the same runnable, so
	 * each keystroke within this window restarts the wait.
	 */
	private static final long REFRESH_SALE_DELAY = 800;
	/**
	 * Bit flags kept in mTicketStateFlag. Whenever the CHEAT bit is set, the ticket row is drawn
	 * by updatePayTicketIfCheated instead of from the server ticket flag; the CLOSE bit then also
	 * makes that row unclickable.
	 */
	private static final int PAY_TICKET_CLOSE = 1;
	private static final int PAY_TICKET_CHEAT = 4096;

	/**
	 * Assigned only through setOrder; nearly every method reads its coupon and pre-pay info, so it
	 * must be set first.
	 */
	private TaxiOrder mOrder;

	private TextView mPayTypeTipView;
	private RelativeLayout mInputLayout;
	private TextView mNoticeView;
	private RelativeLayout mListPriceLayout;
	private EditText mPriceEdit;
	private Button mConfirmBtn;

	private RelativeLayout mPaidLayout;
	private TextView mPaidView;
	private TextView mPaidSaleView;
	private TextView mPaidEnterpriseLabelView;
	private ViewGroup mPaidEnterpriseLayout;
	private ImageView mPaidEnterpriseIcon;

	private TextView mPayOutTimeView;
	private TextView mPayOutTimeSuView;
	private RelativeLayout mPayCloseLayout;
	private TextView mPayCloseTxt;

	private View mPayIconBtn;
	private TextView mPayBalanceTxt;
	private ViewGroup mPayBalanceLayout;
	private ViewGroup mSaleLayout;
	private ViewGroup mSaleLayout2;
	private TextView mPayTicketTxt;
	private ViewGroup mPayTicketLayout;
	private TextView mActivityTxt;

	private ViewGroup mPayWayLineLayout; // 支付方式整体布局
	private TaxiWaitForArrivalPayWayView mPayWayLayout;
	private ViewGroup mPayEnterpriseLayout; // 使用企业账户布局
	private CheckBox mPayEnterpriseStatusView; // 使用企业账户选中
	private TextView mPayEnterpriseLabelView; // 使用企业账户描述

	private View mPaidOPLayout;
	private View mCarPoolDetailLayout;
	private View mIntegralLayout;

	private Drawable mConfirmBtnOrangeSelector;
	private Drawable mConfirmBtnDisableDrawable;
	/**
	 * Typed amount in hundredths (text "12.5" gives 1250), recomputed by refreshEditTextToPay
	 * before every sale request and used by payToPaid when no total is given.
	 */
	private int mPay;
	/**
	 * Currency suffix loaded once in init and appended by getPayText and getAmountText.
	 */
	private String mYuan;
	private PayListener mListener;
	// 打车券信息
	private int mTicketStateFlag;

	/**
	 * Every constructor ends in init(), so the child views exist right after construction, while
	 * mOrder and mListener stay null until set.
	 */
	public TaxiWaitForArrivalPayView(Context context) {
		super(context);
		init();
	}

	public TaxiWaitForArrivalPayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TaxiWaitForArrivalPayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Emptying the text fires priceWatcher's empty branch, which after 200 ms restores the default
	 * confirm label and forces a sale refresh.
	 */
	public void clearPrice() {
		mPriceEdit.setText("");
	}

	public void disableEnterprisePayIfNeed() {
		// Expects mPreInfo to be non-null. A zero enterprise status hides the switch row, unchecks
		// it and removes the enterprise option from the pay-way list.
		if (0 == mOrder.getCoupon().mPreInfo.enterpriseStatus) {
			mPayEnterpriseLayout.setVisibility(View.GONE);

			mPayEnterpriseStatusView.setChecked(false);
			// 禁用使用企业账户支付并显示所有非使用企业账户支付方式的选项
			mPayWayLayout.disableEnterprisePayWay();
			mPayWayLayout.showAllValidPayWayViews();
		}
	}

	/**
	 * The value sent with each sale query: the pre-pay status, but 0 whenever the checkbox is
	 * unchecked, so status 2 with the box cleared yields 0.
	 */
	public int getEnterpriseStatus() {
		int status = 0;
		if (mOrder.getCoupon().mPreInfo != null) {
			status = mOrder.getCoupon().mPreInfo.enterpriseStatus;
		}
		if (!mPayEnterpriseStatusView.isChecked()) {
			status = 0;
		}
		return status;
	}

	public String getPaidText() {
		return mPaidView.getText().toString();
	}

	public int getPay() {
		return mPay;
	}

	/**
	 * 获取当前付费渠道 ID。
	 *
	 * @return 返回当前付费渠道 ID 值
	 */
	public int getPayChannelId() {
		return mPayWayLayout.getCurrentPayChannelId();
	}

	public String getPayText() {
		// Raw edit text plus the suffix, unformatted, so "12.50" stays "12.50" followed by mYuan.
		return mPriceEdit.getText() + mYuan;
	}

	public void hideEditView() {
		// Order matters: showRePayView restores the notice layout and fires onPayShown before the
		// host hears onPayEditHidden, and then the keyboard is dismissed.
		showRePayView();
		mListener.onPayEditHidden();
		hideInputMethod();
	}

	/**
	 * Returns the InputMethodManager result, so false means no keyboard was hidden.
	 */
	public boolean hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) BaseApplication
				.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(mPriceEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public boolean isEnterpriseChecked() {
		return mPayEnterpriseStatusView.isChecked();
	}

	public boolean isInputMethodActive() {
		final InputMethodManager imm = (InputMethodManager) BaseApplication
				.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive(mPriceEdit);
	}

	public boolean isPaying() {
		// Paying mode is defined purely by the price layout's visibility: showPayingView makes it
		// visible, and showRePayView, payToPaid and showPayOutTimeView hide it.
		if (mListPriceLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public void onClick(View v) {
		// The click sound plays for every registered view. The balance row forces a refresh with
		// the current count so its reply is accepted. The checkbox is made non-clickable in init,
		// so it is toggled here from its row.
		DidiApp.getInstance().playSound(R.raw.sfx_click);
		switch (v.getId()) {
		case R.id.pay_icon:
			mListener.onPayInputClicked();
			break;
		case R.id.input_price_notice:
			mListener.onPayInputClicked();
			break;
		case R.id.pay_balance_layout:
			refreshSale(mModifyCount, true);
			break;
		case R.id.pay_ticket_layout:
			mListener.onPayTaxiTicketClicked();
			break;
		case R.id.pay_enterprise_layout:
			mPayEnterpriseStatusView.toggle();
			onPayEnterpriseStatusViewClicked();
			break;
		case R.id.pay_confirm_btn:
			mListener.onPayClicked();
			break;
		case R.id.paid_carpool_layout:
			mListener.onCarPoolDetailClicked();
			break;
		case R.id.paid_enterprise_layout:
			mListener.onEnterpriseReimbursementClicked();
			break;
		case R.id.paid_integral_layout:
			mListener.onIntegralClicked();
			break;
		}
	}

	@Override
	public void onEnterPrisePayWayChanged(boolean isEnterprise) {
		if(!mPayEnterpriseStatusView.isShown()){
			mPayEnterpriseStatusView.setChecked(isEnterprise);
		}
		onPayEnterpriseStatusViewClicked();
	}

	/**
	 * Cheating sets both bits and recovery leaves only CHEAT, so the ticket row stays under
	 * updatePayTicketIfCheated either way. Clearing ticketId makes the forced refresh query
	 * without a ticket.
	 */
	public void onTicketCheatingFound(boolean cheatStatus) {
		if (cheatStatus) {// 作弊
			mTicketStateFlag = PAY_TICKET_CLOSE | PAY_TICKET_CHEAT;
		} else {// 恢复
			mTicketStateFlag = PAY_TICKET_CHEAT;
		}
		mOrder.getCoupon().mPreInfo.ticketId = null;
		refreshSale(mModifyCount, true, false);
	}

	/**
	 * Marks the coupon paid before switching layouts. An empty total falls back to mPay / 100.0,
	 * so 1250 shows "12.5".
	 */
	public void payToPaid(String totalPrice) {
		updatePayState();
		hideInputMethod();
		mListener.onPayFinishShown();
		mNoticeView.setVisibility(View.INVISIBLE);
		mListPriceLayout.setVisibility(View.INVISIBLE);

		mPaidView
				.setText(TextUtil.isEmpty(totalPrice) ? String.valueOf(mPay
						/ 100.0) : totalPrice);

		showPaidView();
	}

	/**
	 * Any non-empty text that is illegal, zero or unparsable is trimmed by showEditError. Valid
	 * non-zero text gets a debounced refresh. Empty text gets a forced refresh after 200 ms.
	 */
	private TextWatcher priceWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			String strPrice = mPriceEdit.getText().toString();
			// Bumping the counter before any request invalidates every reply still in flight for
			// earlier text.
			mModifyCount++;
			if (!TextUtil.isEmpty(strPrice)) {
				if (!isLegal(mPriceEdit.getText().toString())) {
					showEditError(strPrice);
					return;
				}
				try {
					if (Float.parseFloat(strPrice) != 0f) {
						refreshSaleDelayed(mModifyCount);
					} else {
						showEditError(strPrice);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showEditError(strPrice);
				}
			} else { /* 如果用户将数字全部删光 */
				// The runnable reads mModifyCount when it runs rather than when it is posted, so
				// its reply is accepted unless another edit lands first.
				UiThreadHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mConfirmBtn.setText(R.string.pay_confirm_txt);
						refreshSale(mModifyCount, true, false);
					}
				}, 200);

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * 支付金额输入筛选器.
	 */
	private InputFilter mPriceFilter = new InputFilter() {

		// Decisions use the whole current text, not only the edited range. Returning "" rejects
		// the input and returning source accepts it. The integer part is capped at 4 digits and
		// the decimals at 2: "1234" plus "5" is rejected, "1234" plus "." is accepted, and "12.34"
		// plus "5" is rejected because decimalLength counts the point and so reaches 3.
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			CharSequence resultChar = source;// 要输入的字符
			String str = mPriceEdit.getText().toString();// 编辑框中字符
			if (TextUtils.isEmpty(str) && source.equals(".")) {
				resultChar = "";
			} else {
				if (!TextUtils.isEmpty(str)) {
					if (str.contains(".")) {
						if (source.equals(".")) {
							resultChar = "";// 已经输入小数点的情况下，只能输入数字
						} else {
							int pointPosition = str.indexOf(".");
							int decimalLength = str.substring(pointPosition,
									str.length()).length();// 小数点及小数部分的长度

							int integerLength = str
									.substring(0, pointPosition).length();// 当前输入的整数长度
							// 控制整数长度4位，小数位数2位
							if (dend > pointPosition) {// 最多输入两位小数
								if (decimalLength >= 3) {
									resultChar = "";
								}
							} else if (integerLength >= 4) {
								resultChar = "";
							}
						}
					} else {
						int length = str.length();
						if (length >= 4) {
							// At exactly 4 integer digits without a point, the point is the only
							// input still allowed, so the decimals can still be typed.
							if (length == 4 && source.equals(".")) {
								resultChar = source;
							} else {
								resultChar = "";
							}
						}
					}
				}
			}
			return resultChar;
		}

	};

	/**
	 * Forced refresh using the current count, so the reply matches unless the text changes
	 * meanwhile.
	 */
	public void refreshSale() {
		refreshSale(mModifyCount, true, false);
	}

	public void refreshSale(int oprationCount, boolean force) {
		refreshSale(oprationCount, force, false);
	}

	/**
	 * The button style is updated first, even if nothing is sent. Empty text without force stops
	 * there. ticketCheated selects a blocking loading dialog instead of the placeholder in the
	 * balance row. The captured oprationCount lets onSaleRefreshed drop stale replies. Text that
	 * BigDecimal rejects is trimmed by showEditError.
	 */
	public void refreshSale(final int oprationCount, boolean force,
			boolean ticketCheated) {
		updateConfirmBtnStyle();
		String strPrice = mPriceEdit.getText().toString();
		if (TextUtil.isEmpty(strPrice) && !force) {
			return;
		}
		try {
			if (ticketCheated) {
				DialogHelper.loadingDialog(getContext(), ResourcesHelper
						.getString(R.string.pay_getting_ticket_txt), false,
						null);
			} else {
				mPayBalanceTxt.setText(R.string.pay_getting_sale_txt);
			}
			// Must run before the request, because mPay is the amount sent.
			refreshEditTextToPay(strPrice);
			String ticketId = getTicketId();
			final int enterpriseStatus = getEnterpriseStatus();
			TaxiRequest.getPaySaleInfo(mOrder.getOid(), mPay, mOrder
					.getCoupon().couponId, ticketId, enterpriseStatus,
					new ResponseListener<TaxiLivePaySale>() {
						@Override
						public void onFinish(TaxiLivePaySale paySale) {
							onSaleRefreshed(oprationCount, paySale);
						}
					});
			// Resets the label to the default until the reply supplies one with an amount.
			mConfirmBtn.setText(R.string.pay_confirm_txt);
		} catch (Exception e) {
			e.printStackTrace();
			showEditError(strPrice);
		}
	}

	/**
	 * A single shared runnable is stored, cancelled and reposted. Edits at 0, 300 and 600 ms
	 * therefore produce one request, at 1400 ms, carrying the third edit's count.
	 */
	public void refreshSaleDelayed(int oprationCount) {
		refreshRunnbale.operate(oprationCount);
		UiThreadHandler.removeCallbacks(refreshRunnbale);
		UiThreadHandler.postDelayed(refreshRunnbale, REFRESH_SALE_DELAY);
	}

	/**
	 * Clears both ticket bits so the ticket row follows the server ticket flag again.
	 */
	public void resetTicketState() {
		mTicketStateFlag = 0;
	}

	public void setListener(PayListener listener) {
		mListener = listener;
	}

	public void setOrder(TaxiOrder order) {
		setViewByOrder(order);
	}

	public void setPayClostText(String text) {
		this.mPayCloseTxt.setText(text);
	}

	/**
	 * Compares against the resolved string and sets the text only when it differs.
	 */
	public void setPayTypeTip(int resId) {
		if (!mPayTypeTipView.getText().toString()
				.equals(ResourcesHelper.getString(resId))) {
			mPayTypeTipView.setText(resId);
		}
	}

	/**
	 * showPayingView resets mModifyCount and posts the initial refresh before the host is told and
	 * the keyboard opens.
	 */
	public void showEditView() {
		mSaleLayout.setVisibility(View.VISIBLE);
		mSaleLayout2.setVisibility(View.VISIBLE);
		mInputLayout.setVisibility(View.VISIBLE);
		showPayingView();
		mListener.onPayEditShown();
		showInputMethod();
	}

	/**
	 * One-shot flag: the first updatePreSaleText with a non-zero enterprise status pre-checks the
	 * switch, and later calls keep the rider's choice.
	 */
	boolean mIsFirstShown = true;

	public void showInputMethod() {
		InputMethodManager imm = (InputMethodManager) BaseApplication
				.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mPriceEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The pay-way views are set to GONE so they free their space, while the other controls are
	 * only INVISIBLE and keep theirs.
	 */
	public void showPayClose() {
		mPayCloseLayout.setVisibility(View.VISIBLE);
		mPayIconBtn.setVisibility(View.INVISIBLE);
		mInputLayout.setVisibility(View.INVISIBLE);
		mSaleLayout.setVisibility(View.INVISIBLE);
		mSaleLayout2.setVisibility(View.INVISIBLE);
		mConfirmBtn.setVisibility(View.INVISIBLE);
		mActivityTxt.setVisibility(View.INVISIBLE);

		mPayWayLayout.setVisibility(View.GONE);
		mPayWayLineLayout.setVisibility(View.GONE);
	}

	public void showPayIcon() {
		mPayIconBtn.setVisibility(View.VISIBLE);
		mInputLayout.setVisibility(View.INVISIBLE);
		mSaleLayout.setVisibility(View.INVISIBLE);
		mSaleLayout2.setVisibility(View.INVISIBLE);

		mPayWayLayout.setVisibility(View.GONE);
		mPayWayLineLayout.setVisibility(View.GONE);
	}

	/**
	 * A finished order (flag 1) shows the cash-paid tip, the closed view and the paid actions.
	 * Otherwise payOff equal to 1 closes payment, and any other case shows the pay icon.
	 */
	public void showPayOrCloseIcon() {
		TaxiCoupon coupon = null;
		if (mOrder != null) {
			coupon = mOrder.getCoupon();
		}
		TaxiPrePayInfo preInfo = null;
		if (coupon != null) {
			preInfo = coupon.mPreInfo;
		}
		if (mOrder.getIsOrderFinished() == 1) {
			setPayTypeTip(R.string.pay_by_cash);
			mPayCloseTxt.setText(R.string.pay_has_paid);
			showPayClose();
			updatePaidOpView();
		} else if (preInfo != null && preInfo.payOff == 1) {
			showPayClose();
		} else {
			showPayIcon();
		}
	}

	/**
	 * Resets the coupon's tempclosed field to 0 before notifying the host and showing the title
	 * and summary.
	 */
	public void showTempClosedView(String title, String subTitle) {
		mOrder.getCoupon().tempclosed = 0;
		mListener.onPayFinishShown();
		showPayOutTimeView(title, subTitle);
	}

	// ---------------- inner

	private void onPayEnterpriseStatusViewClicked() {
		// In paying mode the server is asked again, because the amount depends on enterprise
		// status; otherwise the rows are redrawn from cached pre-pay info.
		if (isPaying()) {
			refreshSale(mModifyCount, true);
		} else {
			updatePreSaleText();
		}
	}

	/**
	 * A reply for count 3 that arrives after another edit has raised mModifyCount to 4 is ignored.
	 * An unavailable reply leaves the refresh text in the balance row and keeps any loading dialog
	 * open.
	 */
	private void onSaleRefreshed(int oprationCount, TaxiLivePaySale paySale) {
		if (oprationCount == mModifyCount) {
			if (!paySale.isAvailable()) {
				mPayBalanceTxt.setText(R.string.refresh);
			} else {
				updateSaleText(paySale);

				// The rider's share picks a channel-specific label. When it is zero, an enterprise
				// fee picks the enterprise label, and otherwise the plain label is used.
				if (paySale.payAmount > 0) {
					showPayWayLayoutIfNeed();
					int hintResId = getPayConfirmLabel();
					if (hintResId == 0) {
						hintResId = R.string.pay_confirm_yuan_txt;
					}

					mConfirmBtn.setText(getResources().getString(hintResId,
							getConfirmAmountText(paySale.payAmount)));
				} else if (paySale.enterpriseFee > 0) {
					showPayWayLayoutIfNeed();
					mConfirmBtn.setText(getResources().getString(
							R.string.pay_confrim_ent_yuan_txt,
							getConfirmAmountText(paySale.enterpriseFee)));
				} else {
					mConfirmBtn.setText(getResources().getString(
							R.string.pay_confirm_txt));
				}

				if (DialogHelper.isLoadingDialogShown()) {
					DialogHelper.removeLoadingDialog();
				}
			}
		}
	}

	/**
	 * Holds the count for a deferred refresh and runs it non-forced, so empty text at run time
	 * sends nothing.
	 */
	private class RefreshRunnable implements Runnable {
		protected int oprationCount;

		public void operate(int count) {
			oprationCount = count;
		}

		@Override
		public void run() {
			refreshSale(oprationCount, false);
		}
	}

	/**
	 * Edit counter: incremented on each text change, reset to 0 when paying mode opens, and
	 * compared against each reply's captured value.
	 */
	private int mModifyCount;
	private RefreshRunnable refreshRunnbale = new RefreshRunnable();

	/**
	 * Whole amounts print without decimals and others use a float: 1200 gives "12" and 1250 gives
	 * "12.5", each followed by mYuan.
	 */
	private String getAmountText(int amount) {
		String amountText = amount % 100 == 0 ? String.valueOf(amount / 100)
				: String.valueOf(amount / 100.0f);
		amountText += mYuan;
		return amountText;
	}

	/**
	 * Same rule without the suffix and using double, for the confirm-button format argument.
	 */
	private String getConfirmAmountText(int amount) {
		String amountText = amount % 100 == 0 ? String.valueOf(amount / 100)
				: String.valueOf(amount / 100.0);
		return amountText;
	}

	/**
	 * A deduction of 300 renders as "-3" followed by mYuan.
	 */
	private String getDeductionText(int amount) {
		return "-" + getAmountText(amount);
	}

	/**
	 * Maps the pay-way view's current channel id to a label resource; unmapped ids return 0, which
	 * onSaleRefreshed replaces with the generic label.
	 */
	private int getPayConfirmLabel() {
		int hintResId = 0;
		int channelId = mPayWayLayout.getCurrentPayChannelId();
		switch (channelId) {
		case 127:
			hintResId = R.string.pay_confirm_wx_yuan_txt;
			break;
		case 128:
			hintResId = R.string.pay_confirm_zfb_yuan_txt;
			break;
		case 132:
			hintResId = R.string.pay_confirm_qq_yuan_txt;
			break;
		case 125:
			hintResId = R.string.pay_confirm_per_yuan_txt;
			break;
		}
		return hintResId;
	}

	/**
	 * Null when no pre-pay info exists, so the query then carries no ticket.
	 */
	private String getTicketId() {
		String ticketId = null;
		if (mOrder.getCoupon().mPreInfo != null) {
			ticketId = mOrder.getCoupon().mPreInfo.ticketId;
		}
		return ticketId;
	}

	private Spanned getTicketSelectionLabel() {
		String selectLabel = ResourcesHelper.getString(R.string.selection);
		return getTicketSelectionLabel(selectLabel);
	}

	/**
	 * Wraps any label, such as a deduction text, with the trailing arrow.
	 */
	private Spanned getTicketSelectionLabel(String labelTip) {
		StringBuilder htmlStrBuilder = new StringBuilder();
		// The escaped &gt; is turned into a ">" arrow by Html.fromHtml.
		htmlStrBuilder.append(labelTip).append(" &gt;");
		return Html.fromHtml(htmlStrBuilder.toString());
	}

	private void hidePayIcon() {
		mPayIconBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * The layout is inflated into this view, so findViewById on this or on view reaches the same
	 * children. The confirm button gets no listener here; updateConfirmBtnStyle attaches it only
	 * when text exists.
	 */
	private void init() {
		View view = LayoutInflater.from(BaseApplication.getAppContext())
				.inflate(R.layout.taxi_wait_for_arrival_pay_bar, this);
		mPayTypeTipView = (TextView) view.findViewById(R.id.pay_type_tip);
		mInputLayout = (RelativeLayout) view.findViewById(R.id.pay_price_layout);
		mNoticeView = (TextView) view.findViewById(R.id.input_price_notice);
		mListPriceLayout = (RelativeLayout) view.findViewById(R.id.list_price_layout);
		mPriceEdit = (EditText) view.findViewById(R.id.list_price_edit);
		mConfirmBtn = (Button) view.findViewById(R.id.pay_confirm_btn);

		mPaidLayout = (RelativeLayout) view.findViewById(R.id.paid_layout);
		mPaidView = (TextView) view.findViewById(R.id.paid_price_txt);
		mPaidSaleView = (TextView) view.findViewById(R.id.paid_sale_tip);
		mPaidEnterpriseLabelView = (TextView) view
				.findViewById(R.id.paid_enterprise_tip);
		mPaidEnterpriseLayout = (ViewGroup) findViewById(R.id.paid_enterprise_layout);
		mPaidEnterpriseIcon = (ImageView) findViewById(R.id.paid_enterprise_icon);

		mPayOutTimeView = (TextView) view.findViewById(R.id.pay_outtime_tip);
		mPayOutTimeSuView = (TextView) view
				.findViewById(R.id.pay_outtime_summary);
		mPayCloseLayout = (RelativeLayout) view.findViewById(R.id.pay_close_layout);
		mPayCloseTxt = (TextView) findViewById(R.id.pay_close_tip_txt);

		mNoticeView.setOnClickListener(this);
		mPriceEdit.addTextChangedListener(priceWatcher);
		// setFilters replaces any filters set from XML, leaving mPriceFilter as the only length
		// and format rule.
		mPriceEdit.setFilters(new InputFilter[] { mPriceFilter });
		mPayIconBtn = findViewById(R.id.pay_icon);
		mPayIconBtn.setOnClickListener(this);
		mSaleLayout = (ViewGroup) findViewById(R.id.pay_sale_layout);
		mSaleLayout2 = (ViewGroup) findViewById(R.id.pay_sale_layout2);
		mPayBalanceLayout = (ViewGroup) findViewById(R.id.pay_balance_layout);
		mPayBalanceTxt = (TextView) findViewById(R.id.pay_balance_txt);
		mPayBalanceLayout.setOnClickListener(this);
		mPayTicketTxt = (TextView) findViewById(R.id.pay_ticket_txt);
		mPayTicketLayout = (ViewGroup) findViewById(R.id.pay_ticket_layout);
		mPayTicketLayout.setOnClickListener(this);

		mPayWayLineLayout = (ViewGroup) findViewById(R.id.pay_way_line_layout);
		mPayWayLayout = (TaxiWaitForArrivalPayWayView) findViewById(R.id.pay_way_layout);
		mPayWayLayout.setListener(this);

		mActivityTxt = (TextView) findViewById(R.id.pay_activity_tip_txt);
		mPaidOPLayout = findViewById(R.id.paid_op_layout);
		mPayEnterpriseLayout = (ViewGroup) findViewById(R.id.pay_enterprise_layout);

		mPayEnterpriseLayout.setOnClickListener(this);
		mPayEnterpriseStatusView = (CheckBox) findViewById(R.id.wait_for_arrival_enterprise_checkbox);
		// Non-clickable so taps reach pay_enterprise_layout, whose handler toggles the box and
		// then refreshes.
		mPayEnterpriseStatusView.setClickable(false);
		mPayEnterpriseLabelView = (TextView) findViewById(R.id.wait_for_arrival_enterprise_desc);
		mCarPoolDetailLayout = findViewById(R.id.paid_carpool_layout);
		mCarPoolDetailLayout.setOnClickListener(this);
		mIntegralLayout = findViewById(R.id.paid_integral_layout);
		mIntegralLayout.setOnClickListener(this);

		mConfirmBtnOrangeSelector = XmlAttibuteHelper
				.getDrawable(R.drawable.common_btn_orange_selector);
		mConfirmBtnDisableDrawable = XmlAttibuteHelper
				.getDrawable(R.drawable.common_bg_area_pressed);
		mYuan = ResourcesHelper.getString(R.string.pay_yuan);
	}

	/**
	 * matches() requires the entire text to fit the pattern, not only a prefix.
	 */
	private boolean isLegal(String strPrice) {
		Pattern pattern = Pattern.compile("^[0-9|.{0,1}]*");
		Matcher matcher = pattern.matcher(strPrice);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * BigDecimal avoids float rounding: "12.34" gives exactly 1234. intValue drops anything past
	 * two decimals, and empty text gives 0.
	 */
	private void refreshEditTextToPay(String strPrice) {
		if (!TextUtil.isEmpty(strPrice)) {
			mPay = new BigDecimal(strPrice).multiply(new BigDecimal(100))
					.intValue();
		} else {
			mPay = 0;
		}
	}

	/**
	 * 保存用户选择的优惠券 id
	 */
	private void savePayInfoData(TaxiLivePaySale paySale) {
		// 使用企业账户则不保存优惠券信息
		if (mOrder.getCoupon().mPreInfo.enterpriseStatus == 1
				&& mPayEnterpriseStatusView.isChecked()) {
			return;
		}
		// 保存用户选择的优惠券 id
		mOrder.getCoupon().mPreInfo.ticketFlag = paySale.ticketFlag;
		// The server-chosen ticket is stored so getTicketId sends it next time and
		// updatePreSaleText can show it. This is skipped when paying by enterprise with the switch
		// on.
		mOrder.getCoupon().mPreInfo.ticketId = paySale.ticketId;
		mOrder.getCoupon().mPreInfo.ticketPageUrl = paySale.ticketPageUrl;
		mOrder.getCoupon().mPreInfo.ticketAmount = paySale.ticketAmount;

	}

	/**
	 * Unpaid means no coupon or isPay not equal to 1. Its tip fee is appended to whatever notice
	 * text is currently shown. A paid order shows totalFee / 100.0.
	 */
	private void setViewByOrder(TaxiOrder order) {
		mOrder = order;
		if (mOrder.getCoupon() == null || mOrder.getCoupon().isPay != 1) {// 未支付
			if (!TextUtil.isEmpty(mOrder.getTipFee())) {
				String strTip = mNoticeView.getText() + mOrder.getTipFee();
				mNoticeView.setText(strTip);
			}
			showRePayView();
		} else {
			mPaidView.setText(String.valueOf(mOrder.getCoupon().totalFee / 100.0));
			showPaidView();
		}
	}

	/**
	 * Drops the last character, and setText re-enters priceWatcher. "0.0" therefore shrinks to
	 * "0.", then "0", then empty, where the button is disabled.
	 */
	private void showEditError(String strPrice) {
		strPrice = strPrice.substring(0, strPrice.length() - 1);
		if (strPrice.length() == 0) {
			mConfirmBtn.setBackgroundDrawable(mConfirmBtnDisableDrawable);
			mConfirmBtn.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
			mConfirmBtn.setOnClickListener(null);
		} else {
			mPriceEdit.setSelection(strPrice.length() - 1);
		}
		mPriceEdit.setText(strPrice);
	}

	/**
	 * Requires coupon.mInfo to be non-null; the sale tip line appears only when its text is
	 * non-empty.
	 */
	private void showPaidView() {
		mPaidLayout.setVisibility(View.VISIBLE);
		mInputLayout.setVisibility(View.INVISIBLE);
		mSaleLayout.setVisibility(View.INVISIBLE);
		mSaleLayout2.setVisibility(View.INVISIBLE);
		mActivityTxt.setVisibility(View.INVISIBLE);
		mConfirmBtn.setVisibility(View.INVISIBLE);
		mPayCloseLayout.setVisibility(View.INVISIBLE);

		mPayWayLayout.setVisibility(View.GONE);
		mPayWayLineLayout.setVisibility(View.GONE);

		if (TextUtil.isEmpty(mOrder.getCoupon().mInfo.mSaleTxt)) {
			mPaidSaleView.setVisibility(View.INVISIBLE);
		} else {
			mPaidSaleView.setVisibility(View.VISIBLE);
			mPaidSaleView.setText(mOrder.getCoupon().mInfo.mSaleTxt);
		}
		updatePaidOpView();
	}

	/**
	 * Leaves the activity tip visible beside the timeout title and summary.
	 */
	private void showPayOutTimeView(String title, String summary) {
		mInputLayout.setVisibility(View.INVISIBLE);
		mNoticeView.setVisibility(View.INVISIBLE);
		mListPriceLayout.setVisibility(View.INVISIBLE);
		mConfirmBtn.setVisibility(View.INVISIBLE);
		mSaleLayout.setVisibility(View.INVISIBLE);
		mSaleLayout2.setVisibility(View.INVISIBLE);
		mActivityTxt.setVisibility(View.VISIBLE);

		mPayOutTimeView.setVisibility(View.VISIBLE);
		mPayOutTimeSuView.setVisibility(View.VISIBLE);
		mPayOutTimeView.setText(title);
		mPayOutTimeSuView.setText(summary);
	}

	/**
	 * 若 PayForArrivalBar 在支付时判断是否需要显示支付方式
	 */
	private void showPayWayLayoutIfNeed() {
		// Shows the pay-way rows only in paying mode with more than one pay way; it never hides
		// them.
		if (isPaying()
				&& null != mOrder.getCoupon().mPreInfo
				&& null != mOrder.getCoupon().mPreInfo.payWays
				&& (mOrder.getCoupon().mPreInfo.payWays.size() > 1)) {
			if (!mPayWayLayout.isShown()) {
				mPayWayLayout.setVisibility(View.VISIBLE);
			}
			if (!mPayWayLineLayout.isShown()) {
				mPayWayLineLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * mModifyCount is reset before the posted refresh reads it, and the refresh is non-forced, so
	 * an empty edit sends nothing.
	 */
	private void showPayingView() {
		mNoticeView.setVisibility(View.INVISIBLE);
		mListPriceLayout.setVisibility(View.VISIBLE);
		mConfirmBtn.setVisibility(View.VISIBLE);
		mActivityTxt.setVisibility(View.VISIBLE);

		showPayWayLayoutIfNeed();

		mPriceEdit.setFocusableInTouchMode(true);
		LogUtil.d("mEditView.requestFocus() " + mPriceEdit.requestFocus());
		LogUtil.d("mEditView.isFocusable() " + mPriceEdit.isFocusable());
		LogUtil.d("mEditView.isFocusableInTouchMode() "
				+ mPriceEdit.isFocusableInTouchMode());
		mModifyCount = 0;
		hidePayIcon();
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshSale(mModifyCount, false);
			}
		});
	}

	/**
	 * Calls onPayShown, so setListener must precede setOrder. The pre-sale redraw is posted to the
	 * UI thread.
	 */
	private void showRePayView() {
		mNoticeView.setVisibility(View.VISIBLE);
		mActivityTxt.setVisibility(View.INVISIBLE);
		mListPriceLayout.setVisibility(View.INVISIBLE);
		mConfirmBtn.setVisibility(View.INVISIBLE);

		mPayWayLayout.setVisibility(View.GONE);
		mPayWayLineLayout.setVisibility(View.GONE);

		mListener.onPayShown();
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				updatePreSaleText();
			}
		});
	}

	/**
	 * This is the only place the confirm button's click listener is attached, and empty text
	 * removes it again.
	 */
	private void updateConfirmBtnStyle() {
		if (TextUtils.isEmpty(mPriceEdit.getText())) {
			mConfirmBtn.setBackgroundDrawable(mConfirmBtnDisableDrawable);
			mConfirmBtn.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
			mConfirmBtn.setOnClickListener(null);
		} else {
			mConfirmBtn.setBackgroundDrawable(mConfirmBtnOrangeSelector);
			mConfirmBtn.setTextColor(ResourcesHelper.getColor(R.color.white));
			mConfirmBtn.setOnClickListener(this);
		}
	}

	/**
	 * @param isEnterpriseSwitvhChecked
	 *            使用企业账户开关是否被选择
	 */
	private boolean updateEnterpriseLayout(int enterpriseStatus,
			boolean isEnterpriseSwitvhChecked, String enterpriseDescription) {

		// Status 0 unchecks the switch. Status 1 hides the switch row and lets the pay-way view
		// offer enterprise payment. Status 2 shows the switch row and drops that pay way. Returns
		// true only for status 1 with the box checked; callers then hide the balance row and
		// ignore tickets.
		boolean isEnterpriseSwtichChanged = false;

		if (0 != enterpriseStatus) {
			// 更改使用企业账户描述
			mPayEnterpriseLabelView.setText(enterpriseDescription);
		} else {
			// 取消选中使用企业账户开关
			mPayEnterpriseStatusView.setChecked(false);
		}
		// 支付方式
		if (1 == enterpriseStatus) {
			mPayEnterpriseLayout.setVisibility(View.GONE);
			mPayWayLayout.enableEnterprisePayWay(isEnterpriseSwitvhChecked);
		}
		if (2 == enterpriseStatus) {
			mPayEnterpriseLayout.setVisibility(View.VISIBLE);
			mPayWayLayout.disableEnterprisePayWay();
			mPayWayLayout.showAllValidPayWayViews();
		}

		if ((1 == enterpriseStatus) && (isEnterpriseSwitvhChecked)) {
			isEnterpriseSwtichChanged = true;
		}

		return isEnterpriseSwtichChanged;
	}

	private void updatePayState() {
		// Marks the coupon paid in memory so setViewByOrder and updatePreSaleText treat the order
		// as paid.
		mOrder.getCoupon().isPay = 1;
	}


	/**
	 * With the CLOSE bit the row shows black cheating text and ignores taps; otherwise it offers
	 * ticket selection again.
	 */
	private void updatePayTicketIfCheated() {
		mPayTicketLayout.setVisibility(View.VISIBLE);
		if ((mTicketStateFlag & PAY_TICKET_CLOSE) != 0) {
			mPayTicketTxt.setTextColor(Color.BLACK);
			mPayTicketTxt.setText(R.string.pay_ticket_cheating);
			mPayTicketLayout.setOnClickListener(null);
		} else {
			mPayTicketTxt.setText(getTicketSelectionLabel());
			mPayTicketLayout.setOnClickListener(this);
		}
	}

	/**
	 * Flag 0 hides the row. Flag 1 shows either the selection prompt or a chosen deduction, such
	 * as amount 500 giving "-5" followed by mYuan and the arrow. Flag 2 shows a fixed,
	 * non-clickable deduction.
	 */
	private void updateTicketLayout(int ticketFlag, String ticketId,
			int ticketAmount) {
		if (0 == ticketFlag) {
			mPayTicketLayout.setVisibility(View.GONE);
		} else if (1 == ticketFlag) {
			mPayTicketLayout.setVisibility(View.VISIBLE);
			if (TextUtil.isEmpty(ticketId)) {
				mPayTicketTxt.setText(getTicketSelectionLabel());
			} else {
				mPayTicketTxt.setText(getTicketSelectionLabel(getDeductionText(ticketAmount)));
			}
		} else if (2 == ticketFlag) {
			mPayTicketLayout.setOnClickListener(null);
			mPayTicketLayout.setVisibility(View.VISIBLE);
			mPayTicketTxt.setTextColor(Color.BLACK);
			mPayTicketTxt.setText(getDeductionText(ticketAmount));
		}
	}

	/** 更新已支付后的企业报销布局 */
	public void updatePaidEnterpriseView() {

		// 显示企业报销布局
		if (mOrder.getIsVip() == 1) {
			// The reimbursement row is only ever made visible here, never hidden.
			mPaidEnterpriseLayout.setVisibility(View.VISIBLE);
		}

		// VIP pay status 0 gives a clickable entry with an arrow; status 1 keeps the label but
		// shows the selected icon and ignores taps.
		if (mOrder.getVipPayStatus() == 0) {
			String paidEnterpriseText = ResourcesHelper
					.getString(R.string.paid_enterprise_reimbursement);
			mPaidEnterpriseLabelView.setText(paidEnterpriseText);
			mPaidEnterpriseLayout.setOnClickListener(this);
			mPaidEnterpriseIcon.setImageResource(R.drawable.pay_icon_paid_arrow);
		}

		if (mOrder.getVipPayStatus() == 1) {
			mPaidEnterpriseLabelView
					.setText(R.string.paid_enterprise_reimbursement);
			mPaidEnterpriseIcon.setVisibility(View.VISIBLE);
			mPaidEnterpriseLayout.setOnClickListener(null);
			mPaidEnterpriseIcon
					.setImageResource(R.drawable.common_select_normal);
		}
	}

	/**
	 * The car-pool detail row is added only for car-pool orders; the integral row is always shown.
	 */
	public void updatePaidOpView() {
		mPaidOPLayout.setVisibility(View.VISIBLE);
		mIntegralLayout.setVisibility(View.VISIBLE);
		if (mOrder.isCarPoolOrder()) {
			mCarPoolDetailLayout.setVisibility(View.VISIBLE);
		}
		updatePaidEnterpriseView();
	}

	public void updatePayWayView() {
		// Requires pre-pay info, since its pay-way list is passed on directly.
		mPayWayLayout.initPayWayItems(mOrder.getCoupon().mPreInfo.payWays);
	}

	public void updatePreSaleText() {
		// Redraws from cached pre-pay info. A payOff of 1 on an unpaid coupon closes payment
		// before any row is touched.
		String activityInfo = mOrder.getCoupon().activityInfo;
		if (!TextUtil.isEmpty(activityInfo)) {
			mActivityTxt.setText(activityInfo);
		}

		TaxiPrePayInfo prePayInfo = mOrder.getCoupon().mPreInfo;
		if (prePayInfo == null) {
			return;
		}

		if ((prePayInfo.payOff == 1) && (mOrder.getCoupon().isPay != 1)) {
			mActivityTxt.setVisibility(View.INVISIBLE);
			showPayClose();
			return;
		}

		if (mIsFirstShown && prePayInfo.enterpriseStatus != 0) {
			mIsFirstShown = false;
			mPayEnterpriseStatusView.setChecked(true);
		}

		// 显示使用企业账户支付并更新
		boolean isEnterpriseSwitchChanged = updateEnterpriseLayout(
				prePayInfo.enterpriseStatus,
				mPayEnterpriseStatusView.isChecked(),
				prePayInfo.enterpriseDesc);

		// 切换开关为选择时清除订单内存中与打车券相关的记录
		if (isEnterpriseSwitchChanged) {
			mTicketStateFlag = 0;
		}

		// 更新储值卡支付方式或显示金额
		if (prePayInfo.balance > 0 && isEnterpriseSwitchChanged != true) {
			// A balance of 2050 shows "20.5" followed by mYuan and the "available" text; the row
			// is hidden when paying by enterprise.
			mPayBalanceLayout.setVisibility(View.VISIBLE);
			String tipStr = ResourcesHelper.getString(R.string.available);
			mPayBalanceTxt.setText(getAmountText(prePayInfo.balance) + tipStr);
		} else {
			mPayBalanceLayout.setVisibility(View.GONE);
		}


		// The cheat bit overrides the cached ticket flag entirely.
		if ((mTicketStateFlag & PAY_TICKET_CHEAT) != 0) {
			updatePayTicketIfCheated();
		} else {
			// 切换开关为选择时忽略预估信息中与打车券相关的记录
			int ticketFlag = isEnterpriseSwitchChanged ? 0
					: prePayInfo.ticketFlag;

			// 更新打车券支付方式或显示金额
			updateTicketLayout(ticketFlag, prePayInfo.ticketId,
					prePayInfo.ticketAmount);
		}
	}

	/**
	 * Null replies are ignored. Pre-pay info is created if missing so savePayInfoData can write to
	 * it. The balance row shows the card balance while the edit is empty and the reply's deduction
	 * otherwise, so 800 shows "-8" followed by mYuan.
	 */
	public void updateSaleText(TaxiLivePaySale paySale) {
		if (paySale == null) {
			return;
		}

		// 显示使用企业账户支付并更新
		boolean isEnterpriseSwitchChanged = updateEnterpriseLayout(
				paySale.enterpriseStatus, mPayEnterpriseStatusView.isChecked(),
				paySale.enterpriseDesc);

		// 切换开关为选择时清除订单内存中与打车券相关的记录
		if (isEnterpriseSwitchChanged) {
			mTicketStateFlag = 0;
		}

		if (mOrder.getCoupon().mPreInfo == null) {
			mOrder.getCoupon().mPreInfo = new TaxiPrePayInfo();
		}
		savePayInfoData(paySale);

		// 更新储值卡支付方式或显示金额
		int mineCardAmount = mOrder.getCoupon().mPreInfo.balance;
		if ((mineCardAmount > 0 || paySale.balanceAmount > 0)
				&& isEnterpriseSwitchChanged != true) {
			mPayBalanceLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(mPriceEdit.getText())) {
				String tipStr = ResourcesHelper.getString(R.string.available);
				mPayBalanceTxt.setText(getAmountText(mineCardAmount) + tipStr);
			} else {
				mPayBalanceTxt.setText(getDeductionText(paySale.balanceAmount));
			}
		} else {
			mPayBalanceLayout.setVisibility(View.GONE);
		}


		if ((mTicketStateFlag & PAY_TICKET_CHEAT) != 0) {
			updatePayTicketIfCheated();
		} else {
			// 切换开关为选择时忽略支付信息中与打车券相关的记录
			int ticketFlag = isEnterpriseSwitchChanged ? 0
					: paySale.ticketFlag;

			// 更新打车券支付方式或显示金额
			updateTicketLayout(ticketFlag, paySale.ticketId, paySale.ticketAmount);
		}
	}

	/**
	 * Replaces coupon info and share, then schedules a debounced refresh with the unchanged count,
	 * so the reply is accepted unless the rider edits first.
	 */
	public void updateState(PayParams params) {
		mOrder.getCoupon().mInfo = params.mInfo;
		mOrder.share = params.share;
		refreshSaleDelayed(mModifyCount);
	}

	// ---------------- inner

	public interface PayListener {
		/**
		 * Host callbacks; mListener is invoked without null checks.
		 */
		public void onCarPoolDetailClicked();

		public void onEnterpriseReimbursementClicked();

		public void onIntegralClicked();

		public void onPayClicked();

		public void onPayEditHidden();

		public void onPayEditShown();

		public void onPayFinishShown();

		public void onPayInputClicked();

		public void onPayRedSendClicked();

		public void onPayRedShown();

		public void onPayShareClicked();

		public void onPayShareShown();

		public void onPayShown();

		public void onPayTaxiTicketClicked();
	}

}
