/*
 * Shows the user's order history for the taxi, car, flier, Beatles and DDrive businesses in one
 * list, and lets the user open a row or delete finished rows. Loading starts in loadHistory: a
 * logged-in DDrive account queries its own history, and an OrderHistoryEvent then starts
 * getDataFromService. Otherwise a re-login is requested, and the first DriveAccountLoginEvent
 * decides the next step. Each response page gets the cached DDrive rows merged in, then
 * accumulates in waitingList and doneList, and is flattened into mOrderList, which the row
 * listeners index by position. Deletion sends DDrive rows through OrderHistoryManager first and
 * the rest through CommonRequest.deleteOrders, with mSelectedOrders, mDDriveSelectedOrders and
 * selectPosition shared between the steps.
 */
package com.didi.common.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.didi.beatles.net.BtsRequest;

import com.didi.beatles.ui.activity.driver.BtsDriverHoldOrderActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForDriverActivity;
import com.didi.car.model.CarHistoryOrder;
import com.didi.car.model.CarOrder;
import com.didi.car.model.CarOrderState;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.RemarkHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.listener.ListenerHub;
import com.didi.common.listener.LoginListener;
import com.didi.common.model.Address;
import com.didi.common.model.BaseObject;
import com.didi.common.model.CommonAttributes;
import com.didi.common.model.OrderHistory;
import com.didi.common.model.OrderHistoryList;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.EmptyView;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DriveAccountLoginEvent;
import com.didi.ddrive.eventbus.event.OrderDeleteEvent;
import com.didi.ddrive.eventbus.event.OrderHistoryEvent;
import com.didi.ddrive.eventbus.event.OrderRecoveryEvent;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.managers.OrderHistoryManager;
import com.didi.ddrive.managers.OrderRecoveryManager;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.model.PayState;
import com.didi.ddrive.net.http.response.KDOrderHistory;
import com.didi.flier.model.FlierHistoryOrder;
import com.didi.flier.model.FlierOrder;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.model.IMOrderSIDHistory;
import com.didi.im.model.IMSession;
import com.didi.im.net.IMRequest;
import com.didi.map.marker.MarkerController;
import com.didi.taxi.model.TaxiHistoryOrder;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.activity.TaxiEndedOrderActivity;
import com.garvidor.didi.psnger.R;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import thread.Job;
import thread.pool.JobManager;

import com.didi.common.util.TextUtil;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;

import x.RelativeLayout;

/**
 * 我的订单主界面
 */
public class CommonHistoryOrdersFragment extends SlideFragment {

    protected static final String TAG = CommonHistoryOrdersFragment.class.getSimpleName();

    public static final int CHECK_STATUS_GETONCAR_TIME = 1800000;

    public static final int GET_DATA_FROM_SERVICE = 2009;
    /**
     * Message codes for mHandler. Only MSG_LOAD_DATA_TYPE and MSG_HIDE_TITLE_RIGHT_IMG have a case
     * in handleMessage, so any other what value is received and ignored.
     */
    public static final int MSG_SHOW_FINISHTEXT_TYPE = 1;
    public static final int MSG_HIDE_FINISHTEXT_TYPE = 2;
    public static final int MSG_LOAD_DATA_TYPE = 3;

    public static final int MSG_HIDE_TITLE_RIGHT_IMG = 4;

    private RelativeLayout mFinishText;//完成提示
    private TitleBar mTitleBar;//我的订单标题栏

    private ListView mListView;
    private ImageView mFooterLoading;
    private TextView mFooterNoMore;
    private x.ImageView mNoOrderTip;
    private View mFooter;
    private AnimationDrawable mAnimDrawable;
    private ProgressDialog mProgressDialog;
    /**
     * Rows picked for deletion, by tap in edit mode or by long press. It stays null until
     * addSelectedItem first creates it, and after that it is only emptied, never replaced.
     */
    private LinkedList<OrderHistory> mSelectedOrders;// 选择的item列表
    /**
     * DDrive share of a deletion. deleteDDriveOrders rebuilds it on every delete by moving DDrive
     * rows out of mSelectedOrders. The OrderDeleteEvent handler and onSuccess of the main delete
     * request read it later.
     */
    private LinkedList<OrderHistory> mDDriveSelectedOrders;// 选择的item列表
    private Button mFunc;

    private CommonHistoryOrdersAdapter adapter;

    /**
     * Rows assumed per server page. initCommonHistoryAdapter scrolls to mNumber * DEFAULT_SIZE, so
     * with mNumber 1 the list jumps to position 20, the first row of the second page.
     */
    public static final int DEFAULT_SIZE = 20;

    /**
     * waitingList and doneList keep every page loaded so far and are handed to the adapter
     * directly. mOrderList is the flat copy, waiting rows then done rows, that position-based
     * listeners read.
     */
    private ArrayList<OrderHistory> doneList = new ArrayList<OrderHistory>();
    private ArrayList<OrderHistory> mOrderList;
    private ArrayList<OrderHistory> waitingList = new ArrayList<OrderHistory>();

    /**
     * Count of pages merged so far, sent to getHistory as the page index. Only a successful fill
     * increments it; resetListState and onStop set it back to 0.
     */
    private int mNumber = 0;
    private DialogHelper dialogHelper;

    /**
     * Copied from the last response. Together with mNumber it stops getDataFromService from asking
     * past the last page, and the scroll listener only loads more while it is true.
     */
    private boolean hasNext = false;

    /**
     * Set true in onStop and false in onResume. The handler and the login listener return early
     * while it is true, so work queued before the fragment stopped does not touch its views.
     */
    private boolean isDestory;

    /**
     * Read and cleared by the DriveAccountLoginEvent handler, so only the login that loadHistory
     * asked for drives a reload.
     */
    private boolean mDDriveFirstLogin = true;//滴滴开车账号是否需要登陆,是则需要进行登陆处理
    
    /**
     * Runs on the thread that created the fragment. initData posts MSG_HIDE_TITLE_RIGHT_IMG with a
     * 1000 ms delay, and nothing in this class posts MSG_LOAD_DATA_TYPE.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // when fragment is destroyed, return directly
            if (isDestory) {
                return;
            }

            switch (msg.what) {
                case MSG_LOAD_DATA_TYPE:
                    loadHistory();
                    break;
                case MSG_HIDE_TITLE_RIGHT_IMG:
                    mTitleBar.hideRightImg();
                    break;
            }
        }

    };

    /**
     * mFooter was already inflated by initViews during onCreateView, so it exists here. It is
     * resized on its own because it is inflated separately from the fragment layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addFooter();
        WindowUtil.resizeRecursively(view);
        WindowUtil.resizeRecursively(mFooter);
    }

    /**
     * The footer starts hidden and is shown by showLoadingMore or showNoMore once a response
     * arrives. It is attached before fillData gives the list its adapter.
     */
    private void addFooter() {
        mListView.addFooterView(mFooter);
        hide(mFooter);
    }

    /** {@link ListenerHub#addLoginListener(LoginListener)} */
    private LoginListener mLoginListener = new LoginListener() {

        @Override
        public void onLogin(int err, String errmsg, String username) {
            // when fragment is destroyed, return directly
            if (isDestory) {
                return;
            }
            updateHistoryOrderList();
        }

        @Override
        public void onRedPoint(int redValue) {
        }
    };

    /**
     * The call order matters. setTitleBar must set mTitleBar before initViews reads the right
     * button into mFunc. resetListState calls resetFuncState, which needs mFunc. The first load
     * starts only after the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View orderView = inflater.inflate(R.layout.my_orders_fragment, null);
        setTitleBar();
        initViews(inflater, orderView);
        initData();
        resetListState();
        updateHistoryOrderList();
        return orderView;
    }

    /**
     * Registering with the event bus makes the onEventMainThread methods below receive delete,
     * login, history and recovery events until onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.registEventBus(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.unRegistEventBus(this);
    }

    /**
     * Shows the "getting orders" spinner, which getDataFromService closes when its response
     * arrives, then starts the login-dependent load.
     */
    private void updateHistoryOrderList() {
        showProgressDialogUI(R.string.waiting_for_get_orders);
        loadHistory();
    }

    /**
     * 加载历史订单
     */
    private void loadHistory() {
        // When logged in, only the DDrive history is queried here. The main list request follows
        // from onEventMainThread(OrderHistoryEvent). Clearing mDDriveFirstLogin makes later login
        // events leave the list alone.
        if (DriveAccountManager.getInstance().isLogin()) {
            OrderHistoryManager.getInstance().queryHistory();
            mDDriveFirstLogin = false;
        } else {
            // The login result that this request brings is the one the event handler takes.
            mDDriveFirstLogin = true;
            DriveAccountManager.getInstance().reLogin();
        }
    }

    /**
     * 加载更多历史订单
     */
    private void loadMore(){
        showLoadingMore();
        getDataFromService();
    }

    /**
     * The right text button starts as "edit" and is driven by mFuncStateListener, which reads the
     * FuncState that initViews stores in its tag.
     */
    private void setTitleBar() {
        TitleBarHelper.showTitleBar();

        mTitleBar=TitleBarHelper.getTitleBar();
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
        mTitleBar.setTitle(R.string.my_order);
        mTitleBar.setRightText(R.string.edit, mFuncStateListener);
    }

    /**
     * Three-state title button keyed by the FuncState in the view tag. OPEN_EDIT enters edit mode
     * and becomes CANCEL_EDIT ("finish"). CANCEL_EDIT leaves edit mode and becomes OPEN_EDIT.
     * DELETE deletes the selection and, in its callback, turns gray and moves to DELETE.next(),
     * which is OPEN_EDIT.
     */
    private OnClickListener mFuncStateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FuncState state = (FuncState) v.getTag();
            //得到true进行状态切换，否则不切换
            boolean run = false;

            switch (state) {
                case OPEN_EDIT:
                    if (!isEditMode()) {
                        run = changeEditMode(true);
                    }
                    break;
                case CANCEL_EDIT:
                    if (isEditMode()) {
                        run = changeEditMode(false);
                    }
                    break;
                // DELETE returns at once. The button changes only in the callback, which the
                // delete path runs after success or failure.
                case DELETE:
                    doHistoryOrderItemsDelete(new Runnable() {
                        @Override
                        public void run() {
                            int color = ResourcesHelper.getColor(R.color.gray);
                            mFunc.setTextColor(color);
                            toNextState(mFunc);
                        }
                    });
                    return;
            }

            if (run) {
                toNextState(v);
            }
        }

        // Advances the tag via FuncState.next(). Example: from DELETE the next state is OPEN_EDIT,
        // so edit mode is switched off and the text reads "edit". Every transition also clears the
        // selection and resets selectPosition to -1.
        public void toNextState(View v) {
            Button button = (Button) v;
            //根据设定的状态获取对应的下一状态
            FuncState nextState = ((FuncState) v.getTag()).next();
            switch (nextState) {
                case OPEN_EDIT:
                    changeEditMode(false);
                    button.setText(R.string.edit);
                    break;
                case CANCEL_EDIT:
                    button.setText(R.string.finish);
                    break;
            }
            v.setTag(nextState);
            v.invalidate();

            clearSelectedItemsId(false);
        }
    };

    /**
     * Once back is pressed, showProgressDialogUI stops showing dialogs so a late load cannot pop
     * one over the next screen. initData resets it.
     */
    private boolean mBackPressed = false;

    /**
     * Plays the click sound, closes any spinner and leaves through back().
     */
    private OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mBackPressed = true;
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            closeProgressDialog();
            back();
        }
    };

    /**
     * 按时间倒序排列
     */
    private Comparator<OrderHistory> mOrderHistoryComparator = new Comparator<OrderHistory>() {

        @Override
        public int compare(OrderHistory lhs, OrderHistory rhs) {
            long lhsTime = Utils.converDateToMillisecond(lhs.time);
            long rhsTime = Utils.converDateToMillisecond(rhs.time);
            if (lhsTime > 0 && rhsTime > 0) {
                if (lhsTime > rhsTime) {
                    return -1;
                }
                if (lhsTime < rhsTime) {
                    return 1;
                }
            }
            return 0;
        }
    };

    /**
     * Logs the trace key and returns true so the activity does not handle the key itself.
     */
    @Override
    public boolean onBackPressed() {
        TraceLog.addLog("pdjxtriprecord_00_ck");
        back();
        return true;
    }
    
    /**
     * Switches the left view, then 500 ms later shows the realtime screen of the business
     * OrderHelper reports. A business not in the switch shows nothing.
     */
    private void back() {
        MainActivity.getActivity().switchLeftView(0);

        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FragmentMgr fm = FragmentMgr.getInstance();
                
                switch (OrderHelper.getBusiness()) {

                    case Taxi:
                        fm.showTaxiRealtimeFragment();
                        break;
                    case Car:
                        fm.showCarRealtimeFragment();
                        break;
                    case Flier:
                        fm.showFlierRealtimeFragment();
                        break;
                    case Beatles:
                        fm.showBtsRealtimeFragment();
                        break;
                    case DDrive:
                        fm.showDDriveRealtimeFragment();
                        break;            
                }
            }
        }, 500);
        
    }

    /**
     * Title button states. next() maps OPEN_EDIT to CANCEL_EDIT, CANCEL_EDIT to OPEN_EDIT, and
     * DELETE to OPEN_EDIT, so a finished delete always returns to plain "edit".
     */
    enum FuncState {
        OPEN_EDIT, CANCEL_EDIT, DELETE;

        public FuncState next() {
            FuncState nextState = OPEN_EDIT;

            switch (this) {
                case OPEN_EDIT:
                    nextState = CANCEL_EDIT;
                    break;
                case CANCEL_EDIT:
                    nextState = OPEN_EDIT;
                    break;
                case DELETE:
                    nextState = OPEN_EDIT;
                    break;
            }

            return nextState;
        }
    }

    /**
     * Called from onCreateView and again from onResume, so each call queues its own delayed hide
     * of the title's right image.
     */
    private void initData() {
        mBackPressed = false;
        Message msg = new Message();
        msg.what = MSG_HIDE_TITLE_RIGHT_IMG;
        mHandler.sendMessageDelayed(msg, 1000);
    }
    
    /**
     * Moves the map to its waiting view and hides the control panel and switcher before a taxi
     * detail screen opens.
     */
    private void clearMap() {
        SwitcherMapHelper.waitToArrivelMapView();
        ControlPanelHelper.hide();
        SwitcherHelper.hideSwitcher();
    }

    /**
     * mTitleBar must already be set. The footer's loading image must carry an AnimationDrawable,
     * because the cast below fails otherwise. The finish text and the no-order tip start hidden.
     */
    private void initViews(LayoutInflater inflater, View view) {
        UiHelper.shieldTouchEvent(view.findViewById(R.id.orderLayout));

        dialogHelper = new DialogHelper(this.getActivity());

        mFunc = (Button) mTitleBar.findViewById(R.id.title_bar_btn_right);
        mFunc.setTag(FuncState.OPEN_EDIT);

        mFooter = inflater.inflate(R.layout.historyorder_list_footer, null);
        mFooterLoading = (ImageView) mFooter.findViewById(R.id.loading);
        mFooterNoMore = (TextView) mFooter.findViewById(R.id.nomore);
        mAnimDrawable = (AnimationDrawable) mFooterLoading.getDrawable();

        mFinishText = (RelativeLayout) view.findViewById(R.id.finish_text);
        mFinishText.setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.order_list);
        mNoOrderTip = (x.ImageView) view.findViewById(R.id.no_order_tip);
        mNoOrderTip.setVisibility(View.GONE);
    }

    /**
     * The dialog is dismissed before the fragment pauses, and the login listener is removed so
     * logins while paused do not reload.
     */
    @Override
    public void onPause() {
        closeProgressDialog();
        super.onPause();
        ListenerHub.removeLoginListener(mLoginListener);
    }

    /**
     * Clearing isDestory here lets handler messages and login callbacks act again after a stop.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        isDestory = false;
        ListenerHub.addLoginListener(mLoginListener);
    }

    /**
     * mNumber returns to 0, so the next getDataFromService asks for the first page again. addTo
     * skips rows already held in the accumulated lists.
     */
    @Override
    public void onStop() {
        closeProgressDialog();
        super.onStop();
        isDestory = true;
        mNumber = 0;
    }

    /******** 删除订单 **********/

    protected void doHistoryOrderItemsDelete(final Runnable callback) {
        if (!Preferences.getInstance().getOrderDelConfirm()) {
            Preferences.getInstance().setOrderDelConfirm(true);
            showConfirmDialogIfNeed(new Runnable() {
                @Override
                public void run() {
                    doHistoryOrderItemsDelete(callback);
                }
            });
            return;
        }

        showProgressDialogUI(R.string.waiting_for_delete_orders);
        deleteDDriveOrders(callback);
    }

    /**
     * Requires mSelectedOrders to be non-null, which addSelectedItem guarantees once a row is
     * picked. Example: with a taxi row A and a DDrive row B selected, B moves to
     * mDDriveSelectedOrders and is sent first. A waits in mSelectedOrders until the
     * OrderDeleteEvent handler calls deleteDidiOrders.
     */
    private void deleteDDriveOrders(Runnable runnable) {
        mDDriveSelectedOrders = new LinkedList<>();
        for (OrderHistory history : mSelectedOrders) {
            if (history.business == Business.DDrive) {
                mDDriveSelectedOrders.add(history);
            }
        }
        if (mDDriveSelectedOrders.size() > 0) {
            mSelectedOrders.removeAll(mDDriveSelectedOrders);
            OrderHistoryManager.getInstance().deleteOrder(runnable,mDDriveSelectedOrders);
        } else {
            deleteDidiOrders(runnable);
        }
    }

    /**
     * Deletes the non-DDrive rows in mSelectedOrders on the server. The job's run removes the rows
     * from mOrderList and the adapter, and its onPostRun closes the spinner, runs the caller's
     * callback and refreshes the list.
     */
    private void deleteDidiOrders(final Runnable callback) {
        final Job sucReqJob = new Job() {

            @Override
            protected void onPostRun() {
                closeProgressDialog();
                if (callback != null) {
                    callback.run();
                }

                // 通知更新数据
                if (adapter == null)
                    return;

                adapter.notifyDataSetChanged();
            }

            protected void run() {
                closeProgressDialog();
                if (adapter != null) {
                    // selectPosition other than -1 means the delete came from a long press. Its
                    // index is removed from mOrderList first, and removeAll then takes out every
                    // selected row found by equality.
                    if (mSelectedOrders != null && selectPosition != -1) {
                        mOrderList.remove(selectPosition);
                    }
                    adapter.deleteOrderList(mSelectedOrders);
                    mOrderList.removeAll(mSelectedOrders);
                    if (mSelectedOrders != null) {
                        mSelectedOrders.clear();
                    }
                }
            }
        };

        CommonRequest.deleteOrders(new ResponseListener<BaseObject>() {

            // On an unavailable response nothing is removed. The error is shown, the callback
            // still resets the title button, and the selection is cleared so the rows stay
            // unselected.
            @Override
            public void onFinish(BaseObject response) {
                closeProgressDialog();
                if (response.isAvailable()) {
                    JobManager.submit(sucReqJob);
                } else {
                    ToastHelper.showLongError(response.getErrorMsg());

                    if (callback != null) {
                        callback.run();
                    }
                    clearSelectedItemsId(true);
                }
            }

            // The DDrive rows removed earlier are put back into mSelectedOrders, so the list
            // update that reads mSelectedOrders removes them together with the rest.
            @Override
            public void onSuccess(BaseObject response) {
                for (OrderHistory history : mDDriveSelectedOrders) {//如果请求成功则滴滴开车的也删除
                    mSelectedOrders.add(history);
                }
                super.onSuccess(response);
                closeProgressDialog();
                ToastHelper.showLongCompleteMessage(response.errmsg);
            }
        }, mSelectedOrders);
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /** 根据提示信息显示ProgressDialog */
    private void showProgressDialogUI(int messageResId) {
        if (mBackPressed || getActivity() == null) {
            return;
        }
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage(BaseApplication.getAppContext().getString(
                messageResId));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.show();
    }

    /**
     * 切换编辑模式
     *
     */
    protected boolean changeEditMode(boolean bEdit) {
        boolean run = false;
        if ((mListView != null) && (adapter != null)) {
            adapter.setEditMode(bEdit);
            run = true;
        }
        return run;
    }

    /**
     * 清理已选择项ID
     */
    protected void clearSelectedItemsId(boolean editMode) {
        selectPosition = -1;
        final LinkedList<OrderHistory> list = mSelectedOrders;
        if (list == null) {
            return;
        }

        for (OrderHistory historyOrder : list) {
            historyOrder.checked = false;
        }

        list.clear();
    }

    /**
     * 是否处于编辑模式
     *
     */
    protected boolean isEditMode() {
        return mListView != null ? (adapter != null ? adapter.isEditMode() : false) : false;
    }
    
    /**
     * 重置状态
     *
     */
    private void resetListState() {
        if (null != mOrderList) {
            mOrderList.clear();
        }
        if (null != waitingList) {
            waitingList.clear();
        }
        if (null != doneList) {
            doneList.clear();
        }

        mNumber = 0;
        resetFuncState();
    }

    /**
     * Used when edit mode is on but nothing is selected: the button reads "finish" and its next
     * press leaves edit mode.
     */
    private void initFuncState() {
        mFunc.setTag(FuncState.CANCEL_EDIT);
        mFunc.setText(R.string.finish);
        mFunc.setTextColor(ResourcesHelper.getColor(R.color.gray));
    }

    /**
     * Restores the idle state: the button reads "edit" and its next press enters edit mode.
     */
    private void resetFuncState() {
        mFunc.setTag(FuncState.OPEN_EDIT);
        mFunc.setText(R.string.edit);
        mFunc.setTextColor(ResourcesHelper.getColor(R.color.gray));
    }

    /**
     * Positions index mOrderList, which fillData builds in waiting-then-done order.
     */
    private AdapterView.OnItemClickListener mListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // 防止频繁操作
            if (Utils.isFastDoubleClick()) {
                return;
            }

            // A position at or past the end of mOrderList is the footer row. Example: with 5 rows
            // the footer sits at position 5 and is ignored.
            if ((null != mOrderList)
                    && (position >= mOrderList.size())) {
                return;
            }

            // check 编辑模式
            if (isEditMode()) {
                OrderHistory item = mOrderList.get(position);
                // 编辑模式
                
                onOrderItemEdited(parent, view, position, item, false);
                return;
            }

            OrderHistory order = mOrderList.get(position);

            // Every business branch must remove this loading dialog on each exit. Car and flier do
            // it inside their redirect runnables or on their error paths.
            DialogHelper.loadingDialog(getActivity(), ResourcesHelper.getString(R.string.get_order_detail), false, null);
            Business business = order.business;
            switch (business) {
                // Fetches the taxi detail and copies it into a fresh TaxiOrder. The order is
                // stored through OrderHelper, then routed to the ended-order activity or to a
                // wait-for-arrival service type.
                case Taxi:
                    TaxiRequest.getHistroyOrderDetail(order.oid,
                            new ResponseListener<TaxiHistoryOrder>() {
                                @Override
                                public void onFail(TaxiHistoryOrder historyOrder) {
                                    DialogHelper.removeLoadingDialog();
                                    ToastHelper
                                            .showShortInfo(R.string.get_order_detail_fail);
                                    super.onFail(historyOrder);
                                }
                                @Override
                                public void onFinish(TaxiHistoryOrder historyOrder) {
                                    DialogHelper.removeLoadingDialog();
                                    if (historyOrder.isAvailable()) {
                                        TaxiOrder realTimeOrder = new TaxiOrder();
                                        realTimeOrder.setEvaluateMark(historyOrder.isMmt);
                                        realTimeOrder.setEvaluateContent(historyOrder.evacontent);
                                        // evastar is parsed as an integer only when it is
                                        // non-empty. Otherwise the score is left unset.
                                        if (!TextUtil.isEmpty(historyOrder.evastar)) {
                                            realTimeOrder
                                                    .setEvaluateScore(Integer
                                                            .valueOf(historyOrder.evastar));
                                        }
                                        realTimeOrder.setShare(historyOrder.taxiPayShare);
                                        realTimeOrder.setRedRecord(historyOrder.mRed);
                                        realTimeOrder.setTip(historyOrder.tip);
                                        realTimeOrder.setLove(historyOrder.mLove);
                                        realTimeOrder.setTaxiDriver(historyOrder.taxiDriver);
                                        realTimeOrder.setClosed(historyOrder.closed);
                                        realTimeOrder.setCoupon(historyOrder.coupon);
                                        realTimeOrder.setNoneed(historyOrder.noneed);
                                        realTimeOrder.setComplaintState(historyOrder.cpnstate);
                                        realTimeOrder.setComplaintContent(historyOrder.cpncontent);
                                        realTimeOrder.foundUrl = historyOrder.foundUrl;
                                        realTimeOrder.foundVersion = historyOrder.foundVersion;
                                        realTimeOrder.setTipFee(historyOrder.tipFee);
                                        realTimeOrder.setImSwitch(historyOrder.imSwitch);

                                        CommonAttributes attr = new CommonAttributes();
                                        attr.transportTime = historyOrder.departureTime;
                                        // A type of 0 means realtime. Any other value means
                                        // booking.
                                        attr.orderType = (historyOrder.type == 0) ? OrderType.Realtime : OrderType.Booking;
                                        realTimeOrder.setOid(historyOrder.oid);
                                        attr.city = historyOrder.cityName;
                                        attr.status = historyOrder.status;
                                        attr.area = historyOrder.area;
                                        attr.city = historyOrder.cityName;

                                        // Only an input of 0 maps to Voice. -1 and every other
                                        // value map to Text.
                                        if (historyOrder.input == -1) {
                                            attr.inputType = InputType.Text;
                                        } else if (historyOrder.input == 0) {
                                            attr.inputType = InputType.Voice;
                                        } else {
                                            attr.inputType = InputType.Text;
                                        }
                                        realTimeOrder.setCommonAttri(attr);

                                        Address startAddress = new Address();
                                        startAddress.setAddress(historyOrder.fromAddress);
                                        startAddress.setName(historyOrder.fromName);
                                        // Booking orders start from fromlat/fromlng. Realtime
                                        // orders start from lat/lng.
                                        if (attr.orderType == OrderType.Booking) {
                                            startAddress.lat = historyOrder.fromlat;
                                            startAddress.lng = historyOrder.fromlng;
                                        } else {
                                            startAddress.lat = historyOrder.lat;
                                            startAddress.lng = historyOrder.lng;
                                        }
                                        startAddress.cityId = historyOrder.area;

                                        Address endAddress = new Address();
                                        endAddress.setAddress(historyOrder.toAddress);
                                        endAddress.setName(historyOrder.toName);
                                        endAddress.lat = historyOrder.tolat;
                                        endAddress.lng = historyOrder.tolng;
                                        endAddress.cityId = historyOrder.area;

                                        realTimeOrder.setStartPlace(startAddress);
                                        realTimeOrder.setEndPlace(endAddress);
                                        realTimeOrder.setUseDepart(true);
                                        realTimeOrder.setIsVip(historyOrder.isVip);
                                        realTimeOrder.setVipPayStatus(historyOrder.vipPayStatus);
                                        realTimeOrder.setFeeDetail(historyOrder.taxiFeeDetail);
                                        realTimeOrder.setIsOrderFinished(historyOrder.isOrderFinished);
                                        realTimeOrder.setTrip_type(historyOrder.carPoolType);
                                        OrderHelper.setOrderTo(Business.Taxi, realTimeOrder);

                                        // A closed flag of 1 or an order status of 2 counts as
                                        // ended and opens the ended-order activity instead of a
                                        // fragment.
                                        if ((realTimeOrder.getClosed() == 1)
                                                || (realTimeOrder.getOrderStatus() == 2)) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), TaxiEndedOrderActivity.class);
                                            startActivity(intent);

                                            clearMap();
                                        } else {
                                            if (realTimeOrder.getOrderType() == OrderType.Realtime) {
                                                clearMap();

                                                // Realtime case: status 4 with no fee detail and not
                                                // yet evaluated shows the normal view. Anything else
                                                // shows the pay/evaluate view.
                                                if ((realTimeOrder.getOrderStatus() == 4)
                                                        && (realTimeOrder.getFeeDetail() == null)
                                                        && (realTimeOrder.getEvaluateMark() != 1)) {
                                                    FragmentMgr.getInstance()
                                                            .showTaxiWaitForArrivalFragment(TaxiWaitForArrivalFragment.SERVICE_TYPE_NORMAL, FragmentMgr.FROM_HISTORY);
                                                } else {
                                                    FragmentMgr.getInstance()
                                                            .showTaxiWaitForArrivalFragment(TaxiWaitForArrivalFragment.SERVICE_TYPE_PAY_EVALUATE, FragmentMgr.FROM_HISTORY);
                                                }
                                            } else if (realTimeOrder.getOrderType() == OrderType.Booking) {
                                                clearMap();

                                                // Booking case: the coupon must be non-null here.
                                                // Unpaid, not evaluated and no fee detail gives the
                                                // normal view. Otherwise pay/evaluate is shown.
                                                if ((realTimeOrder.getCoupon().isPay == 0)
                                                        && (realTimeOrder
                                                        .getEvaluateMark() == 0)
                                                        && (realTimeOrder.getFeeDetail() == null)) {
                                                    FragmentMgr.getInstance()
                                                            .showTaxiWaitForArrivalFragment(TaxiWaitForArrivalFragment.SERVICE_TYPE_NORMAL, FragmentMgr.FROM_HISTORY);
                                                } else {
                                                    FragmentMgr.getInstance()
                                                            .showTaxiWaitForArrivalFragment(TaxiWaitForArrivalFragment.SERVICE_TYPE_PAY_EVALUATE, FragmentMgr.FROM_HISTORY);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                    break;

                // Unlike the taxi branch, onFinish does not remove the loading dialog up front.
                // Each status path removes it directly or inside the delayed redirect.
                case Car:
                    CarRequest.getHistroyOrderDetail(order.oid,
                            new ResponseListener<CarHistoryOrder>() {
                                @Override
                                public void onFail(CarHistoryOrder historyOrder) {
                                    DialogHelper.removeLoadingDialog();
                                    ToastHelper
                                            .showShortInfo(R.string.get_order_detail_fail);
                                    super.onFail(historyOrder);
                                }
                                @Override
                                public void onFinish(CarHistoryOrder historyOrder) {
                                    if (historyOrder.isAvailable()) {
                                        CarOrder carOrder = new CarOrder();
                                        carOrder.evaluateMark = historyOrder.isCmt;
                                        carOrder.isPay = historyOrder.isPay;
                                        carOrder.evaluateContent = historyOrder.evacontent;
                                        carOrder.evaluateScore = historyOrder.evastar;
                                        carOrder.share = historyOrder.share;
                                        // tip arrives as a string and is parsed when present.
                                        // Otherwise it is 0.
                                        carOrder.tip = (historyOrder.tip != null ? Integer.valueOf(historyOrder.tip).intValue() : 0);
                                        carOrder.remark = historyOrder.extraInfo;

                                        carOrder.carDriver = historyOrder.driver;

                                        carOrder.feeDetail = historyOrder.feeDetail;

                                        carOrder.payResult = historyOrder.payResult;

                                        carOrder.isCancel = historyOrder.isCancel;
                                        carOrder.cancelOrderTip = historyOrder.closeTips;
                                        carOrder.feedbackTips = historyOrder.feedbackTips;
                                        carOrder.feedback = historyOrder.feedback;
                                        carOrder.feedbackTitle = historyOrder.feedbackTitle;

                                        carOrder.payType = historyOrder.payType;

                                        carOrder.complaintState = historyOrder.cpnstate;
                                        carOrder.statusTitle = historyOrder.statusTitle;

                                        carOrder.complaintContent = historyOrder.cpncontent;
                                        
                                        carOrder.substatus = historyOrder.substatus;
                                        carOrder.createTime = historyOrder.createTime;

                                        carOrder.carModelList = historyOrder.carModelList;

                                        // The builder below fills CommonAttributes, the start and
                                        // end addresses, remark and location data, then picks a
                                        // screen by commonAttri.status.
                                        carOrder.setHistoryDistrict(historyOrder.disTrict);
                                        // 获取需要填充的信息
                                        CommonAttributes commonAttri = new CommonAttributes();
                                        commonAttri.orderType = (historyOrder.type == 0) ? OrderType.Realtime
                                                : OrderType.Booking;
                                        commonAttri.transportTime = historyOrder.departureTime;
                                        carOrder.oid = historyOrder.oid;
                                        commonAttri.city = historyOrder.cityName;
                                        commonAttri.status = historyOrder.status;
                                        commonAttri.area = historyOrder.area;

                                        if (historyOrder.input == -1) {
                                            commonAttri.inputType = InputType.Text;
                                        } else if (historyOrder.input == 0) {
                                            commonAttri.inputType = InputType.Voice;
                                        } else {
                                            commonAttri.inputType = InputType.Text;
                                        }
                                        carOrder.commonAttri = commonAttri;

                                        Address startAddress = new Address();
                                        // An empty fName falls back to the raw from address, and
                                        // tName falls back to to in the same way.
                                        startAddress.setName(TextUtils.isEmpty(historyOrder.fName) ? historyOrder.from : historyOrder.fName);
                                        startAddress.setAddress(historyOrder.from);
                                        startAddress.lat = historyOrder.fromlat;
                                        startAddress.lng = historyOrder.fromlng;
                                        startAddress.cityId = historyOrder.area;
                                        startAddress.setCity(historyOrder.cityName);

                                        // 可能为空
                                        Address endAddress = new Address();
                                        endAddress.setName(TextUtils.isEmpty(historyOrder.tName) ? historyOrder.to : historyOrder.tName);
                                        endAddress.setAddress(historyOrder.to);
                                        endAddress.lat = historyOrder.tolat;
                                        endAddress.lng = historyOrder.tolng;
                                        endAddress.cityId = historyOrder.area;
                                        endAddress.setCity(historyOrder.cityName);

                                        LogUtil.d("tolat=" + endAddress.getLatDouble());
                                        LogUtil.d("tolng=" + endAddress.getLngDouble());
                                        LogUtil.d("todepartureTime=" + historyOrder.departureTime);

                                        carOrder.setStartPlace(startAddress);
                                        carOrder.setEndPlace(endAddress);

                                        carOrder.pushTips = historyOrder.pushTips;
                                        carOrder.bubbleInfo = historyOrder.bubbleInfo;
                                        carOrder.driverNum = historyOrder.driverNum;

                                        carOrder.pricingModel = historyOrder.pricingModel;

                                        // The remark is stored globally only when extraInfo is
                                        // non-empty, so an empty value leaves any earlier remark
                                        // in place.
                                        if (!TextUtils.isEmpty(historyOrder.extraInfo)) {
                                            RemarkHelper.setRemark(historyOrder.extraInfo);
                                        }
                                        
                                        LocationHelper.setStartAddress(startAddress);
                                        LocationHelper.setEndAddress(endAddress);

                                        // Status 4 keeps the car position in a new CarOrderState
                                        // for the arrival screen.
                                        if (historyOrder.status == 4) {
                                            CarOrderState orderState = new CarOrderState();
                                            orderState.position = historyOrder.carPosition;
                                            carOrder.orderState = orderState;
                                        }

                                        // Status 1 and 4 fall through to the "doing" redirect
                                        // below. 2 and 6 show cancel. 3 and 5 show pay only with
                                        // fee detail. 7 shows wait-for-response, and 8 shows
                                        // consult. Example: status 5 with a null feeDetail only
                                        // removes the dialog.
                                        switch (commonAttri.status) {
                                            case 1:
                                                break;
                                            case 2:
                                            case 6:
                                                redirectToCarWaitForArr("history_cancel_click", historyOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_CANCEL_TRIP);
                                                return;
                                            case 3:
                                            case 5:
                                                if (null != historyOrder.carWxAgentPayStatus) {
                                                    carOrder.carWxAgentPayStatus = historyOrder.carWxAgentPayStatus;
                                                } 
                                                
                                                if (carOrder.feeDetail != null) {
                                                    redirectToCarWaitForArr("history_pay_click", historyOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_PAY_OR_PAID_EVALUATE);
                                                } else {
                                                    DialogHelper.removeLoadingDialog();
                                                }
                                                return;
                                            case 4:
                                                carOrder.realtimeCount = historyOrder.realtimeCount;
                                                carOrder.newRealtimeCount = historyOrder.newRealtimeCount;
                                                break;
                                            case 7:
                                                redirectToCarWaitForReq(historyOrder, carOrder);
                                                return;
                                            case 8: {
                                                CarOrderState orderState = new CarOrderState();
                                                orderState.consultStatus = 0;
                                                orderState.consultInfo = historyOrder.carConsultInfo;
                                                carOrder.orderState = orderState;
                                                redirectToCarWaitForArr("history_consult_click", historyOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                                                return;
                                            }
                                            default:
                                                DialogHelper.removeLoadingDialog();
                                                return;
                                        }
                                        redirectToCarWaitForArr("history_doing_click", historyOrder, carOrder, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                                    } else {
                                        DialogHelper.removeLoadingDialog();
                                    }
                                }
                            });
                    break;

                // Mirrors the car branch but builds a FlierOrder and uses the flier redirects,
                // which add a "flier" prefix to the trace key.
                case Flier:
                    CarRequest.getFlierHistroyOrderDetail(order.oid,
                            new ResponseListener<FlierHistoryOrder>() {
                                @Override
                                public void onFail(FlierHistoryOrder historyOrder) {
                                    DialogHelper.removeLoadingDialog();
                                    ToastHelper
                                            .showShortInfo(R.string.get_order_detail_fail);
                                    super.onFail(historyOrder);
                                }
                                @Override
                                public void onFinish(FlierHistoryOrder historyOrder) {
                                    if (historyOrder.isAvailable()) {
                                        FlierOrder fOrder = new FlierOrder();
                                        fOrder.evaluateMark = historyOrder.isCmt;
                                        fOrder.isPay = historyOrder.isPay;
                                        fOrder.evaluateContent = historyOrder.evacontent;
                                        fOrder.evaluateScore = historyOrder.evastar;
                                        fOrder.share = historyOrder.share;
                                        fOrder.tip = (historyOrder.tip != null ? Integer.valueOf(historyOrder.tip).intValue() : 0);
                                        fOrder.remark = historyOrder.extraInfo;

                                        fOrder.carDriver = historyOrder.driver;

                                        fOrder.feeDetail = historyOrder.feeDetail;

                                        fOrder.payResult = historyOrder.payResult;

                                        fOrder.isCancel = historyOrder.isCancel;
                                        fOrder.cancelOrderTip = historyOrder.closeTips;
                                        fOrder.feedbackTips = historyOrder.feedbackTips;
                                        fOrder.feedback = historyOrder.feedback;
                                        fOrder.feedbackTitle = historyOrder.feedbackTitle;

                                        fOrder.payType = historyOrder.payType;

                                        fOrder.complaintState = historyOrder.cpnstate;
                                        fOrder.statusTitle = historyOrder.statusTitle;

                                        fOrder.complaintContent = historyOrder.cpncontent;
                                        
                                        fOrder.substatus = historyOrder.substatus;
                                        fOrder.createTime = historyOrder.createTime;

                                        fOrder.carModelList = historyOrder.carModelList;

                                        fOrder.setHistoryDistrict(historyOrder.disTrict);
                                        // 获取需要填充的信息
                                        CommonAttributes commonAttri = new CommonAttributes();
                                        commonAttri.orderType = (historyOrder.type == 0) ? OrderType.Realtime
                                                : OrderType.Booking;
                                        commonAttri.transportTime = historyOrder.departureTime;
                                        fOrder.oid = historyOrder.oid;
                                        commonAttri.city = historyOrder.cityName;
                                        commonAttri.status = historyOrder.status;
                                        commonAttri.area = historyOrder.area;

                                        if (historyOrder.input == -1) {
                                            commonAttri.inputType = InputType.Text;
                                        } else if (historyOrder.input == 0) {
                                            commonAttri.inputType = InputType.Voice;
                                        } else {
                                            commonAttri.inputType = InputType.Text;
                                        }
                                        fOrder.commonAttri = commonAttri;

                                        Address startAddress = new Address();
                                        startAddress.setName(TextUtils.isEmpty(historyOrder.fName) ? historyOrder.from : historyOrder.fName);
                                        startAddress.setAddress(historyOrder.from);
                                        startAddress.lat = historyOrder.fromlat;
                                        startAddress.lng = historyOrder.fromlng;
                                        startAddress.cityId = historyOrder.area;
                                        startAddress.setCity(historyOrder.cityName);

                                        // 可能为空
                                        Address endAddress = new Address();
                                        endAddress.setName(TextUtils.isEmpty(historyOrder.tName) ? historyOrder.to : historyOrder.tName);
                                        endAddress.setAddress(historyOrder.to);
                                        endAddress.lat = historyOrder.tolat;
                                        endAddress.lng = historyOrder.tolng;
                                        endAddress.cityId = historyOrder.area;
                                        endAddress.setCity(historyOrder.cityName);

                                        LogUtil.d("tolat=" + endAddress.getLatDouble());
                                        LogUtil.d("tolng=" + endAddress.getLngDouble());
                                        LogUtil.d("todepartureTime=" + historyOrder.departureTime);

                                        fOrder.setStartPlace(startAddress);
                                        fOrder.setEndPlace(endAddress);

                                        fOrder.pushTips = historyOrder.pushTips;
                                        fOrder.bubbleInfo = historyOrder.bubbleInfo;
                                        fOrder.driverNum = historyOrder.driverNum;

                                        fOrder.pricingModel = historyOrder.pricingModel;

                                        if (!TextUtils.isEmpty(historyOrder.extraInfo)) {
                                            RemarkHelper.setRemark(historyOrder.extraInfo);
                                        }

                                        LocationHelper.setStartAddress(startAddress);
                                        LocationHelper.setEndAddress(endAddress);

                                        if (historyOrder.status == 4) {
                                            CarOrderState orderState = new CarOrderState();
                                            orderState.position = historyOrder.carPosition;
                                            fOrder.orderState = orderState;
                                        }

                                        // Same status routing as the car branch: 1 and 4 reach the
                                        // "doing" redirect, and unknown statuses just remove the
                                        // dialog.
                                        switch (commonAttri.status) {
                                            case 1:
                                                break;
                                            case 2:
                                            case 6:
                                                redirectToFlierWaitForArr("history_cancel_click", historyOrder, fOrder, CarWaitForArrivalFragment.SERVICE_TYPE_CANCEL_TRIP);
                                                return;
                                            case 3:
                                            case 5:
                                                if (null != historyOrder.carWxAgentPayStatus) {
                                                    fOrder.carWxAgentPayStatus = historyOrder.carWxAgentPayStatus;
                                                }

                                                if (fOrder.feeDetail != null) {
                                                    redirectToFlierWaitForArr("history_pay_click", historyOrder, fOrder, CarWaitForArrivalFragment.SERVICE_TYPE_PAY_OR_PAID_EVALUATE);
                                                } else {
                                                    DialogHelper.removeLoadingDialog();
                                                }
                                                return;
                                            case 4:
                                                fOrder.realtimeCount = historyOrder.realtimeCount;
                                                fOrder.newRealtimeCount = historyOrder.newRealtimeCount;
                                                break;
                                            case 7:
                                                redirectToFlierWaitForReq(historyOrder, fOrder);
                                                return;
                                            case 8: {
                                                CarOrderState orderState = new CarOrderState();
                                                orderState.consultStatus = 0;
                                                orderState.consultInfo = historyOrder.carConsultInfo;
                                                fOrder.orderState = orderState;
                                                redirectToFlierWaitForArr("history_consult_click", historyOrder, fOrder, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                                                return;
                                            }
                                            default:
                                                DialogHelper.removeLoadingDialog();
                                                return;
                                        }
                                        redirectToFlierWaitForArr("history_doing_click", historyOrder, fOrder, CarWaitForArrivalFragment.SERVICE_TYPE_NORMAL);
                                    } else {
                                        DialogHelper.removeLoadingDialog();
                                    }

                                }
                            });
                    break;
                // No detail request is made. The dialog is removed and role 0 opens the passenger
                // screen while any other role opens the driver screen.
                case Beatles:
                    DialogHelper.removeLoadingDialog();
                    LogUtil.d("BtsRole=" + order.role);
                    if (order.role == 0) {//role（0：乘客，1：司机）
                        BtsPassengerWaitingForDriverActivity.startActivity(MainActivity.getActivity(), order.oid, 7);
                    } else {
                        BtsDriverHoldOrderActivity.startActivity(MainActivity.getActivity(), BtsRequest.SOURCE_FROM_HISTROY, order.oid, "");
                    }
                    break;
                // The result comes back through onEventMainThread(OrderRecoveryEvent), which
                // removes the loading dialog.
                case DDrive://仅在跳转没有其他多余操作
                    onDDriveItemClick(order);
                    break;
            }
        }

    };

    /**
     * Stores the row's order and pay state on OrderRecoveryManager before asking for the detail by
     * numeric id. An oid that does not parse as a long is caught and printed, and no detail is
     * requested.
     */
    private void onDDriveItemClick(OrderHistory orderHistory) {
        TraceLog.addLog("pdjxtriprecord_01_ck");
        OrderState orderState = OrderState.fromStateCode(orderHistory.orderStatus);
        PayState payState = PayState.fromStateCode(orderHistory.payState);
        OrderRecoveryManager recoveryManager = OrderRecoveryManager.getInstance();
        recoveryManager.mOrderState = orderState;
        recoveryManager.mPayState = payState;
        try {
            recoveryManager.queryOrderDetail(Long.parseLong(orderHistory.oid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map right away, then after 2000 ms stores the order, moves the map to its waiting
     * view and shows the car arrival fragment. The loading dialog is removed last. The departure
     * override applies only to substatus 4001 or 4002.
     */
    private void redirectToCarWaitForArr(String traceKey, final CarHistoryOrder historyOrder,
            final CarOrder carOrder, final int serviceType) {
        TraceLog.addLog(traceKey);
        SwitcherMapHelper.clearMap();
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                OrderHelper.setOrderTo(Business.Car, carOrder);
                if (carOrder == null) {
                    DialogHelper.removeLoadingDialog();
                    ToastHelper.showShortInfo(R.string.get_order_detail_fail);
                    TCAgent.onEvent(BaseApplication.getAppContext(), "error_car", "historyordernull");
                    return;
                }
                SwitcherMapHelper.waitToArrivelMapView();
                if (historyOrder.substatus == 4001 || historyOrder.substatus == 4002) {
                    // 上车点与下单位置不同时使用上车点
                    boolean departChanged = !historyOrder.fromlat.equals(historyOrder.lat)
                            && !historyOrder.fromlng.equals(historyOrder.lng)
                            && !historyOrder.fromlng.equals("0.0")
                            && !historyOrder.fromlng.equals("0");
                    if (departChanged && !carOrder.isBooking()) {
                        DepartureHelper.setUseDepart(true);
                        DepartureHelper.setDepart(carOrder.getStartPlace());
                    }
                }
                ControlPanelHelper.hide();
                SwitcherHelper.hideSwitcher();
                FragmentMgr.getInstance().showCarWaitForArrivalFragment(serviceType, FragmentMgr.FROM_HISTORY);
                DialogHelper.removeLoadingDialog();
            }
        }, 2000);
    }

    /**
     * Used for status 7. Booking orders drop their markers at once. After 4000 ms the order is
     * marked sent and stored, the same departure rule runs without the substatus check, and the
     * wait-for-response screen opens.
     */
    private void redirectToCarWaitForReq(final CarHistoryOrder historyOrder, final CarOrder carOrder) {
        TraceLog.addLog("history_response_click");
        if (carOrder.isBooking()) {
            MarkerController.removeMyMarker();
            MarkerController.removeTaxiDriverMarkerList();
        }
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                carOrder.setSent();
                OrderHelper.setOrderTo(Business.Car, carOrder);
                // 上车点与下单位置不同时使用上车点
                boolean departChanged = !historyOrder.fromlat.equals(historyOrder.lat)
                        && !historyOrder.fromlng.equals(historyOrder.lng)
                        && !historyOrder.fromlng.equals("0.0")
                        && !historyOrder.fromlng.equals("0");
                if (departChanged && !carOrder.isBooking()) {
                    DepartureHelper.setUseDepart(true);
                    DepartureHelper.setDepart(carOrder.getStartPlace());
                }
                ControlPanelHelper.showDefaultContent();
                ControlPanelHelper.showCarPriceLayout();
                FragmentMgr.getInstance().showCarWaitForResponseFragment(FragmentMgr.FROM_RECOVERY);
                DialogHelper.removeLoadingDialog();
            }
        }, 4000);
    }

    /**
     * Same as the car version but stores the order under Flier. "flier" is joined directly to the
     * key, so "history_pay_click" is logged as "flierhistory_pay_click". It still opens
     * CarWaitForArrivalFragment.
     */
    private void redirectToFlierWaitForArr(String traceKey, final FlierHistoryOrder historyOrder,
            final FlierOrder fOrder, final int serviceType) {
        TraceLog.addLog("flier" + traceKey);
        SwitcherMapHelper.clearMap();
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                OrderHelper.setOrderTo(Business.Flier, fOrder);
                if (fOrder == null) {
                    DialogHelper.removeLoadingDialog();
                    ToastHelper.showShortInfo(R.string.get_order_detail_fail);
                    TCAgent.onEvent(BaseApplication.getAppContext(), "error_car", "historyordernull");
                    return;
                }
                SwitcherMapHelper.waitToArrivelMapView();
                if (historyOrder.substatus == 4001 || historyOrder.substatus == 4002) {
                    // 上车点与下单位置不同时使用上车点
                    boolean departChanged = !historyOrder.fromlat.equals(historyOrder.lat)
                            && !historyOrder.fromlng.equals(historyOrder.lng)
                            && !historyOrder.fromlng.equals("0.0")
                            && !historyOrder.fromlng.equals("0");
                    if (departChanged && !fOrder.isBooking()) {
                        DepartureHelper.setUseDepart(true);
                        DepartureHelper.setDepart(fOrder.getStartPlace());
                    }
                }
                ControlPanelHelper.hide();
                SwitcherHelper.hideSwitcher();
                FragmentMgr.getInstance().showCarWaitForArrivalFragment(serviceType, FragmentMgr.FROM_HISTORY);
                DialogHelper.removeLoadingDialog();
            }
        }, 2000);
    }

    /**
     * Flier counterpart of redirectToCarWaitForReq: same 4000 ms delay and departure rule, ending
     * on the flier wait-for-response fragment.
     */
    private void redirectToFlierWaitForReq(final FlierHistoryOrder historyOrder, final FlierOrder fOrder) {
        TraceLog.addLog("flier_history_response_click");
        if (fOrder.isBooking()) {
            MarkerController.removeMyMarker();
            MarkerController.removeTaxiDriverMarkerList();
        }
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                fOrder.setSent();
                OrderHelper.setOrderTo(Business.Flier, fOrder);
                // 上车点与下单位置不同时使用上车点
                boolean departChanged = !historyOrder.fromlat.equals(historyOrder.lat)
                        && !historyOrder.fromlng.equals(historyOrder.lng)
                        && !historyOrder.fromlng.equals("0.0")
                        && !historyOrder.fromlng.equals("0");
                if (departChanged && !fOrder.isBooking()) {
                    DepartureHelper.setUseDepart(true);
                    DepartureHelper.setDepart(fOrder.getStartPlace());
                }
                ControlPanelHelper.showDefaultContent();
                ControlPanelHelper.showCarPriceLayout();
                FragmentMgr.getInstance().showFlierWaitForResponseFragment(FragmentMgr.FROM_RECOVERY);
                DialogHelper.removeLoadingDialog();
            }
        }, 4000);
    }

    /**
     * Unfinished rows and rows with orderStatus 1 can never be selected. A long press opens the
     * delete bubble and adds the row. A tap toggles the row's selection and then updates the title
     * button.
     */
    private void onOrderItemEdited(
            AdapterView<?> parent,
            View view, int position, OrderHistory item, boolean longClick
    ) {

        if (item.unfinished) {
            return;
        }else if (item.orderStatus == 1) {
            return;
        }

        if (longClick) {
            showWindowForDeletingOrder(view);
            addSelectedItem(item);
        } else {
            if (adapter != null) {
                if (adapter.isItemSelected(view)) {
                    // 取消选中
                    adapter.setItemSelected(view, position, false);
                    removeSelectedItem(item);
                } else {
                    // 选中
                    adapter.setItemSelected(view, position, true);
                    addSelectedItem(item);
                }

                // Example: the first tap in "finish" state selects a row and turns the button into
                // a red "delete". Deselecting the last row returns it to "finish".
                FuncState state = (FuncState) mFunc.getTag();
                boolean hasSelectedItem = hasSelectedItem();
                //有item选中且是还原状态转换成编辑状态
                if (hasSelectedItem && (state == FuncState.CANCEL_EDIT)) {
                    setFuncEditState();
                    //无item选中则转换成还原状态
                } else if (!hasSelectedItem) {
                    initFuncState();
                }
            }
        }
    }

    /**
     * A red "delete" label means the next press deletes mSelectedOrders.
     */
    private void setFuncEditState() {
        mFunc.setTag(FuncState.DELETE);
        mFunc.setText(R.string.delete);
        mFunc.setTextColor(ResourcesHelper.getColor(R.color.red_txt));
    }

    /**
     * 判断是否有选中的item
     *
     * @return 若有item选中返回true，否则返回false
     */
    protected boolean hasSelectedItem() {
        final LinkedList list = mSelectedOrders;
        return list != null && list.size() > 0;
    }

    /**
     * Duplicates are not checked here. The tap path avoids them by checking the adapter's
     * selection first, and the long-press path clears the list before adding.
     */
    protected void addSelectedItem(OrderHistory historyOrder) {
        LinkedList<OrderHistory> list = mSelectedOrders;
        if (list == null) {
            list = new LinkedList<OrderHistory>();
            mSelectedOrders = list;
        }

        list.add(historyOrder);
    }

    /**
     * Removes the first equal row, and does nothing when the list was never created.
     */
    protected void removeSelectedItem(OrderHistory historyOrder) {
        final LinkedList<OrderHistory> list = mSelectedOrders;
        if (list != null) {
            list.remove(historyOrder);
        }
    }

    /**
     * Returns without a request when the last response had no next page and a page was already
     * merged. The first call, with mNumber 0, always goes out. Example: mNumber 2 with hasNext
     * false sends nothing.
     */
    private void getDataFromService() {
        if (!hasNext && mNumber != 0) {
            return;
        }
        // mOrderList is rebuilt on every call that sends a request. fillData refills it from
        // waitingList and doneList, which keep every earlier page, so it always holds all loaded rows.
        mOrderList = new ArrayList<OrderHistory>();

        // The request time is sent in seconds, not milliseconds.
        long sTime = System.currentTimeMillis() / 1000;
        CommonRequest.getHistory(sTime, mNumber, new ResponseListener<OrderHistoryList>() {
            @Override
            public void onFinish(OrderHistoryList orderHistoryList) {
                LogUtil.d("OrderHistoryManager", "history list got , list is null ? " + (orderHistoryList == null));
                // 合并滴滴开车订单数据
                appendDDriveList(orderHistoryList);
                TraceDebugLog.debugLog("gethistory :" + orderHistoryList.toString());

                // The footer shows the spinner while more pages exist and the "no more" text
                // otherwise.
                hasNext = orderHistoryList.hasNext;

                if (hasNext) {
                    showLoadingMore();
                } else {
                    showNoMore();
                }

                closeProgressDialog();

                if (isDestroyed()) {
                    LogUtil.d("OrderHistoryManager", "destroyed");
                    return;
                }

                // An invalid response hides the edit button and leaves mNumber unchanged, so the
                // same page is asked for again next time. A valid one is merged before mNumber
                // moves on.
                if (!HttpHelper.validate(orderHistoryList)) {
                    mFunc.setVisibility(View.INVISIBLE);
                } else if (orderHistoryList != null) {
                    mFunc.setVisibility(View.VISIBLE);
                    fillData(orderHistoryList);

                    refreshIMUnread(orderHistoryList);
                    mNumber++;
                }
                if (mListView.getCount() == 0) {
                    showHistoryEmptyView();
                }
                LogUtil.d("OrderHistoryManager", "close progress dialog");
            }
        });
    }

    /**
     * Takes every cached DDrive item, because a null order means a creation time of 0. Unfinished
     * items go to the waiting list and finished ones to the done list. The done list is sorted
     * before the DDrive rows are added, and both branches below do the same.
     */
    private void appendDDriveList(OrderHistoryList list) {
        List<KDOrderHistory.HistoryItem> items = getHistoryBeforeOrder(null);
        appendDDriveList(list.waitingList, items, false);
        Collections.sort(list.doneList, mOrderHistoryComparator);
        if (list.doneList.size() > 0) {
            items = getHistoryBeforeOrder(null);
            appendDDriveList(list.doneList, items, true);
        } else {
            items = getHistoryBeforeOrder(null);
            appendDDriveList(list.doneList, items, true);
        }
    }

    /**
     * Adds an item when unfinished XOR done is true. Example: unfinished true with done false
     * gives true, so it lands in the waiting list. unfinished false with done true also adds, into
     * the done list.
     */
    private void appendDDriveList(List<OrderHistory> orders, List<KDOrderHistory.HistoryItem> items, boolean done) {
        if ((items == null) || (items.size() == 0)) {
            return;
        }

        for (KDOrderHistory.HistoryItem item : items) {
            OrderHistory orderHistory = KDOrderHistory.HistoryItem.toDDHistory(item);
            if (orderHistory.unfinished ^ done) {
                orders.add(orderHistory);
            }
        }
    }

    /**
     * A null order or an empty time gives 0, which asks OrderHistoryManager for everything after
     * time 0.
     */
    private List<KDOrderHistory.HistoryItem> getHistoryBeforeOrder(OrderHistory order) {
        long createTime = 0;
        if (order != null && !TextUtils.isEmpty(order.time)) {
            createTime = Utils.converDateToMillisecond(order.time);
        }
        return OrderHistoryManager.getInstance().getHistoryAfter(createTime);
    }

    /**
     * Shows the footer with its spinner animating and the "no more" text hidden.
     */
    private void showLoadingMore() {
        show(mFooter);
        show(mFooterLoading);
        hide(mFooterNoMore);
        if (!mAnimDrawable.isRunning()) {
            mAnimDrawable.start();
        }
    }

    /**
     * Shows the footer with only the "no more" text and stops the animation.
     */
    private void showNoMore() {
        show(mFooter);
        show(mFooterNoMore);
        if (mAnimDrawable.isRunning()) {
            mAnimDrawable.stop();
        }
        hide(mFooterLoading);
    }

    /**
     * Collects the oids of this page's waiting and done rows and asks the IM service for their
     * session ids. The unread counts are then read in a background Job.
     */
    protected void refreshIMUnread(OrderHistoryList historyOrderList) {
        final List<String> ssids = new ArrayList<>();
        final List<OrderHistory> orderList = new ArrayList<>();
        for (OrderHistory historyOrder : historyOrderList.getWaitingList()) {
            ssids.add(historyOrder.oid);
            orderList.add(historyOrder);
        }
        for (OrderHistory historyOrder : historyOrderList.doneList) {
            ssids.add(historyOrder.oid);
            orderList.add(historyOrder);
        }
        IMRequest.getTaxiOrderSSID(ssids, new ResponseListener<IMOrderSIDHistory>() {
            @Override
            public void onFinish(final IMOrderSIDHistory finishedResp) {
                new Job() {
                    @Override
                    protected void run() {
                        if (finishedResp.isAvailable()) {
                            loadUnReadFromDB(orderList, finishedResp.getSidMap());
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Runs inside the Job, so the adapter refresh is posted to the UI thread. A row with no stored
     * session keeps its previous imUnread value.
     */
    private void loadUnReadFromDB(List<OrderHistory> orderList, Map<String, String> sidMap) {
        for (OrderHistory historyOrder : orderList) {
            IMSession imSession = IMDBDataHelper.queryOneImSessionBySID(sidMap.get(historyOrder.oid));
            if (imSession != null) {
                historyOrder.imUnread = imSession.getUnreadCnt();
            }
        }
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Index in mOrderList of the long-pressed row, or -1 when no long press is pending. The delete
     * jobs remove this index.
     */
    private int selectPosition = -1;
    /**
     * 长按item产生删除按钮
     *
     * @param btn 被长按的item
     */
    private void showWindowForDeletingOrder(View btn) {
        int width = (int) WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.my_order_popup_width);
        int height = (int) WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.my_order_popup_height);

        TextView popupView = new TextView(getActivity());
        popupView.setLayoutParams(new LayoutParams(width, height));
        popupView.setPadding(0, height / 6, 0, 0);
        popupView.setGravity(Gravity.CENTER_HORIZONTAL);
        popupView.setBackgroundResource(R.drawable.my_order_popup_bg_selector);
        popupView.setText(R.string.delete);
        popupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is stored as the view's tag below, so the click can dismiss it before
                // deleting.
                PopupWindow pw = (PopupWindow) v.getTag();
                if ((null != pw) && pw.isShowing()) {
                    pw.dismiss();
                }
                // Deletes whatever is in mSelectedOrders. The long press that opened this popup
                // has just made its row the only one there.
                doHistoryOrderItemsDelete(null);
            }
        });
        WindowUtil.resize(popupView);
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        // A background drawable is required for PopupWindow to close on outside touches, so a
        // bubble left unused just disappears.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupView.setTag(popupWindow);
        popupWindow.setContentView(popupView);
        int[] location = new int[2];

        btn.getLocationOnScreen(location);
        int x = location[0];
        int printX = x + btn.getWidth() / 2 - (width / 2);
        int y = location[1] + btn.getHeight() - 5 * height / 2;
        // When the row contains a visible no_order_tip view, the bubble moves up by that view's
        // height.
        View historyTip = btn.findViewById(R.id.no_order_tip);
        if (historyTip != null && historyTip.isShown()) {
            y -= historyTip.getHeight();
        }
        
        popupWindow.showAtLocation(btn, Gravity.NO_GRAVITY, printX, y);
    }

    /**
     * Rebuilt on every filled page. The button resets to "edit", and the adapter receives the
     * shared waitingList and doneList. mNumber has not been incremented yet, so page 1 scrolls to
     * position 20.
     */
    private void initCommonHistoryAdapter(){
        resetFuncState();
        adapter = new CommonHistoryOrdersAdapter(getActivity(), waitingList, doneList);
        mListView.setAdapter(adapter);
        //item长按监听
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 返回true，表明事件被消费掉了
                if (((mOrderList) != null && (position >= mOrderList.size())) || isEditMode()) {
                    return true;
                }

                // The delete jobs read selectPosition and remove that index from mOrderList. -1,
                // which clearSelectedItemsId sets, means no long-pressed row. A bubble closed
                // without 删除 leaves its row selected, so that selection is dropped first.
                clearSelectedItemsId(false);
                selectPosition = position;

                // An empty list has no row to act on, but selectPosition is already set.
                if (mOrderList.size() == 0) {
                    return true;
                }
                
                OrderHistory item = mOrderList.get(position);
                // 长按编辑按钮
                onOrderItemEdited(parent, view, position, item, true);
                return true;
            }

        });
        mListView.setSelection(mNumber * DEFAULT_SIZE);
        //item单击监听
        mListView.setOnItemClickListener(mListViewItemClickListener);
        // Loads the next page when scrolling stops with the last adapter row visible. Example:
        // with 20 rows, a last visible position of 19 or the footer at 20 triggers it while
        // hasNext is true.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && hasNext
                        && mListView.getLastVisiblePosition() >= adapter
                        .getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Merges the page into the accumulated lists, skipping equal rows, and sorts each list newest
     * first. mOrderList is rebuilt with waiting rows before done rows, the order position lookups
     * expect.
     */
    private void fillData(OrderHistoryList historyList) {

        addTo(historyList.getWaitingList(), waitingList);
        addTo(historyList.doneList, doneList);
        Collections.sort(waitingList, mOrderHistoryComparator);
        Collections.sort(doneList, mOrderHistoryComparator);
        addTo(waitingList, mOrderList);
        addTo(doneList, mOrderList);
        
        initCommonHistoryAdapter();
    }

    /**
     * Uses equals through contains, so a row already present is not added twice. Each insert scans
     * the whole destination list.
     */
    private void addTo(List<OrderHistory> src, ArrayList<OrderHistory> dest) {
        for (OrderHistory item : src) {
            if (!dest.contains(item)) {
                dest.add(item);
            }
        }
    }
    
    /**
     * Builds the icon-and-label view shown when the history is empty.
     */
    private View createHistoryEmptyView() {
        EmptyView.Builder builder = EmptyView.obtainBuilder(getActivity());
        final int RES_ICON = R.drawable.ic_history_empty;
        final int RES_LABEL = R.string.label_empty_list_history;
        builder.setIcon(RES_ICON).setLabel(RES_LABEL);
        return builder.build();
    }

    /**
     * Created once and added to the list's parent, which must be a ViewGroup. ListView then
     * switches its visibility against the list by itself.
     */
    private void showHistoryEmptyView() {
        mFunc.setVisibility(View.INVISIBLE);
        if (mListView.getEmptyView() == null) {
            View emptyView = createHistoryEmptyView();
            emptyView.setVisibility(View.INVISIBLE);
            ((ViewGroup) mListView.getParent()).addView(emptyView);
            mListView.setEmptyView(emptyView);
        }
    }

    /**
     * Confirm runs the given action before dismissing, so a delete started there finds the confirm
     * flag already set. Cancel only dismisses.
     */
    public void showConfirmDialogIfNeed(final Runnable run) {
        String title = null;
        String content = ResourcesHelper.getString(R.string.dialog_order_delete_msg);

        dialogHelper.setTitleContent(title, content);
        dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        CommonDialog.CommonDialogListener listener = new CommonDialog.CommonDialogListener() {

            @Override
            public void submit() {
                if (run != null) {
                    run.run();
                }
                dialogHelper.dismiss();
            }

            @Override
            public void cancel() {
                dialogHelper.dismiss();
            }

            @Override
            public void submitOnly() {
            }

            @Override
            public void thirdClick() {
            }

            @Override
            public void secondClick() {
            }

            @Override
            public void firstClick() {
            }
        };
        dialogHelper.setListener(listener);
        dialogHelper.show();
    }

    /**
     * Success keeps only the DDrive rows whose numeric oid is in event.list. For example "123"
     * matches 123L, and an oid that fails to parse stays in the list. Failure drops all of them.
     * Remaining non-DDrive rows go on to deleteDidiOrders. Otherwise the DDrive rows are removed
     * locally.
     */
    public void onEventMainThread(final OrderDeleteEvent event) {
        if (event.success) {
            List oids = event.list;
            Iterator<OrderHistory> iterator = mDDriveSelectedOrders.iterator();
            while (iterator.hasNext()) {
                OrderHistory history = iterator.next();
                try {
                    if (!oids.contains(Long.parseLong(history.oid))) {
                        iterator.remove();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            mDDriveSelectedOrders.clear();
        }
        if (mSelectedOrders.size() > 0) {
            deleteDidiOrders(event.callback);//如果有滴滴打车的订单再次删除，没有则直接刷新界面
        } else {
            final Job sucReqJob = new Job() {

                @Override
                protected void onPostRun() {
                    closeProgressDialog();
                    if (event.callback != null) {
                        event.callback.run();
                    }

                    // 通知更新数据
                    if (adapter == null)
                        return;

                    adapter.notifyDataSetChanged();
                }

                // Same list removal as in deleteDidiOrders, but for the DDrive rows the server
                // confirmed.
                protected void run() {
                    closeProgressDialog();
                    if (adapter != null) {
                        if (mDDriveSelectedOrders != null && selectPosition != -1) {
                            mOrderList.remove(selectPosition);
                        }
                        adapter.deleteOrderList(mDDriveSelectedOrders);
                        mOrderList.removeAll(mDDriveSelectedOrders);
                        if (mDDriveSelectedOrders != null) {
                            mDDriveSelectedOrders.clear();
                        }
                    }
                }
            };
            closeProgressDialog();
            // An empty event.list counts as a failed delete: the error is shown, the callback
            // resets the button and the selection is cleared.
            if (event.list.size() > 0) {
                ToastHelper.showLongCompleteMessage(ResourcesHelper.getString(R.string.ddrive_order_delete_success));
                JobManager.submit(sucReqJob);
            } else {
                ToastHelper.showLongError(R.string.ddrive_request_error);
                if (event.callback != null) {
                    event.callback.run();
                }
                clearSelectedItemsId(true);
            }
        }
    }
    
    /**
     * Only the first login result after loadHistory asked for one counts. Success loads the DDrive
     * history; failure loads the main list straight away, so the list appears either way. Later
     * login events are ignored.
     */
    public void onEventMainThread(DriveAccountLoginEvent event) {
        if (mDDriveFirstLogin) {
            if (event.success) {
                OrderHistoryManager.getInstance().queryHistory();
            } else {
                getDataFromService();
            }
            mDDriveFirstLogin = false;
        }
    }

    /**
     * Sent once the DDrive history is ready, and starts the main history request so both sources
     * are merged.
     */
    public void onEventMainThread(OrderHistoryEvent event) {
        LogUtil.d("OrderHistoryManager", "Start get didi history");
        getDataFromService();
    }

    /**
     * A recovered order moves the map to its waiting view, hides the panel and switcher, and
     * continues recovery. Otherwise a failure toast is shown. The loading dialog is removed first
     * in both cases.
     */
    public void onEventMainThread(OrderRecoveryEvent event) {
        DialogHelper.removeLoadingDialog();
        if (event.recovery) {
            LogUtil.d("OrderRecoveryManager", "true");
            SwitcherMapHelper.waitToArrivelMapView();
            ControlPanelHelper.hide();
            SwitcherHelper.hideSwitcher();
            OrderRecoveryManager.getInstance()
                    .doRecoveryWithOrderState(7);
        } else {
            LogUtil.d("OrderRecoveryManager", "false");
            ToastHelper.showShortInfo(R.string.get_order_detail_fail);
        }
    }
}
