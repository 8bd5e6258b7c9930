/*
 * Shows two share tabs: one shares the app to WeChat, the other lists Sina Weibo friends to
 * invite. Selecting the Weibo tab either asks for authorization or requests the friend list
 * through ShareSDK. The single mPlatformActionListener receives authorization, share and
 * friend-list results and posts through mHandler before touching views; on a friend list it fills
 * mSinaData and builds a fresh ShareListAdapter. The title-bar invite button turns the adapter's
 * checked friends into an @-string, waits for the configured share image, then opens the one-key
 * share dialog. onCreateView finds the views before wiring listeners and models, and loads
 * mSNSConfig last.
 */
package com.didi.common.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.onekeyshare.ShareUtil;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.database.Contact;
import com.didi.common.database.OrderListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.SoundHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.model.SNSConfig;
import com.didi.common.net.HttpHelper;
import com.didi.common.ui.component.MyProgressBar;
import com.didi.common.ui.component.Share;
import com.didi.common.ui.component.TabGroup;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.Constant;
import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.ImageUtil;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 分享界面
 */
public class ShareFragment extends SlideFragment {
    
    protected static final String TAG = ShareFragment.class.getSimpleName();
	
    /**
     * Site codes given to invite and send; send builds a Weibo share model for SITE_SINA and a
     * WeChat model for SITE_TENCENT.
     */
    private static final int SITE_SINA = 0;
    private static final int SITE_TENCENT = 1;
    
    // 邀请状态-未邀请
    public static final int CONTACT_UNINVITE = 0;
    // 邀请状态-已邀请
    public static final int CONTACT_INVITED = 1;

    public static final int INVITED_BY_MYSELF_CODE = 1003;
    public static final int MSG_TYPE_NET_FAILED = -1;
    
    /**
     * One Weibo friend as parsed from a friend-list response. It does not override equals or
     * hashCode, so the adapter's selection set matches items by identity.
     */
    public static class ShareListItem {
        
        // 头像地址
        public String mUrl;
        // 微博等账号名
        public String mName;
        /**
         * Account name placed after @ by getAtString; mName is only displayed and checked for
         * emptiness.
         */
        public String mLinkName;
        
        @Override
        public String toString() {
            // Leaves out mLinkName.
            return "ShareListItem [mUrl=" + mUrl + ", mName=" + mName + "]";
        }
        
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; every listener callback that
     * touches views goes through it.
     */
    private Handler mHandler = new Handler();

    // SNS服务配置
    private SNSConfig mSNSConfig;
    /**
     * Assigned in setupModels; onRecommend uses it to store the contacts that were invited.
     */
    private OrderListHelper mHelper;

    // 返回按钮事件响应
    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SoundHelper.playClick();
            // Returns to the previous fragment instead of popping this one directly.
            back();
        }

    };

    // 右上角邀请按钮事件响应
    private View.OnClickListener mRightButtonListenser = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SoundHelper.playClick();
            Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
            // Attaching the listener before any authorize call routes the authorization result
            // (action 1) to the branch that then loads the friend list.
            sina.setPlatformActionListener(mPlatformActionListener);
            // Only the Weibo tab acts; the WeChat tab hides this button when it is selected.
            switch (mTabGroup.getCheckedTabButtonId()) {
            case R.id.share_tab_tencent_weixin:
                break;
            case R.id.share_tab_sina_weibo:
                // When not yet authorized, authorization starts and the invite is dropped; the
                // user picks friends from the list that loads afterwards and taps again.
                if(!sina.isValid()){
                    sina.authorize();
                    UiHelper.showTip(R.string.invite_unbind);
                    return;
                }
                invite(SITE_SINA);
                break;
            default:
                break;
            }
        }

    };

    private TabGroup mTabGroup;
    private ListView mList;
    private HashSet<Contact> mToInviteSet;
    private boolean isInviting;
    private TextView mBindTip;
    private TextView mBindBtn;
    private View mBindView;
    private MyProgressBar mProgress;
    private TextView mEmptyView;

    private boolean isFirst;
    /**
     * Rebuilds the content area each time a tab is picked, as the two tabs share the same bind
     * view, progress bar and list.
     */
    private TabGroup.OnCheckedChangeListener mCheckChanger =  new TabGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(TabGroup group, int checkedId) {
            // isFirst is true from onResume until onStop, so the click sound plays on tab changes
            // while the fragment is resumed.
            if (isFirst) {
                SoundHelper.playClick();
            } else {
                isFirst = false;
            }
            switch (checkedId) {
            // The bind button is relabeled for WeChat, so a tap on it goes to the WeChat branch of
            // mBindListener.
            case R.id.share_tab_tencent_weixin:
                // 微信分享
                TitleBarHelper.getTitleBar().hideRight();
                mProgress.setVisibility(View.GONE);
                mBindTip.setText("");
                mEmptyView.setText("");
                mBindView.setVisibility(View.VISIBLE);
                mBindBtn.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
                mBindBtn.setText(R.string.share_to_weixin);
                break;
            case R.id.share_tab_sina_weibo:
                // Restores the invite button that the WeChat branch hid.
                TitleBarHelper.getTitleBar().setRightText(R.string.invite, mRightButtonListenser);
                mEmptyView.setText("");
                // 新浪微博
                if (mSinaData.size() <= 0) {
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    if(sina.isValid()){ // 微博能用
                        getSinaWeiboFriends();
                        mBindView.setVisibility(View.GONE);
                        mBindBtn.setVisibility(View.GONE);
                    } else { // 微博不能用 - 授权
                        mBindTip.setText(R.string.share_bind_tip_sina_weibo);
                        mBindView.setVisibility(View.VISIBLE);
                        mBindBtn.setVisibility(View.VISIBLE);
                        mBindBtn.setText(R.string.share_bind_btn);
                        mList.setVisibility(View.GONE);
                    }
                } else {
                    // A new adapter over the cached list starts with an empty selection set, so
                    // friends checked before switching tabs are no longer selected.
                    mShareAdapter = new ShareListAdapter(mSinaData);
                    mList.setAdapter(mShareAdapter);
                    mBindView.setVisibility(View.GONE);
                    mBindBtn.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);

                    // The 200 ms delay gives the ListView time to lay out rows, since notifyUpdate
                    // only renders avatars of child views that already exist.
                    UiThreadHandler.postOnceDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mShareAdapter.notifyUpdate(mList);
                        }
                    }, 200L);
                    mEmptyView.setText(R.string.share_weibo_empty);
                }
                break;
            default:
                break;
            }
        }
        
    };
    
    /**
     * The shared bind button does different work depending on the checked tab.
     */
    private View.OnClickListener mBindListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SoundHelper.playClick();
            switch (mTabGroup.getCheckedTabButtonId()) {
            case R.id.share_tab_tencent_weixin:
              //微信好友分享
                String text=BaseApplication.getAppContext().getString(R.string.taxi_share_weibo_content);
                // WeChat share with the launcher icon as image and a link built from Constant.URL
                // plus "share"; onComplete shows its success tip only for Weibo, so a WeChat
                // success shows nothing.
                OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(Wechat.NAME));
                model.title = getResources().getString(R.string.share_by_weixin_title);
                model.content = text;
                model.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                model.url = Constant.URL+"share";
                DiDiShareUtil.show(getActivity(), model, mPlatformActionListener);
                break;
            case R.id.share_tab_sina_weibo:
                // 新浪微博
            	Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
    	        sina.setPlatformActionListener(mPlatformActionListener);
            	// A successful authorization reaches onComplete as action 1, which fetches the
            	// friend list.
            	if(!sina.isValid()){
    	            sina.authorize();
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Replaced each time friend data is loaded or the Weibo tab is reopened; getFriendString reads
     * the selection from whichever adapter is current.
     */
    private ShareListAdapter mShareAdapter;

    /**
     * Avatars load only for visible rows once scrolling stops, keeping fling scrolling free of
     * image requests; both adapter types are handled.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ListAdapter baseAdapter = view.getAdapter();
                if (baseAdapter != null) {
                    if (baseAdapter instanceof CommonContactInviteAdapter) {
                        CommonContactInviteAdapter adapter = (CommonContactInviteAdapter) baseAdapter;
                        adapter.onScrollEnd(view);
                    }
                    if (baseAdapter instanceof ShareListAdapter) {
                        ShareListAdapter adapter = (ShareListAdapter) baseAdapter;
                        adapter.onScrollEnd(view);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }

    };

    /**
     * Of these callbacks only the two friend getters do work; the bind, unbind and share callbacks
     * have empty bodies.
     */
    Share.ShareFriends shareFriends =new Share.ShareFriends() {          
        
        @Override
        public void unBindTencentSucc() {

        }
        
        @Override
        public void unBindTencentFailed() {

            
        }
        
        @Override
        public void shareTencent() {
  
            
        }
        
        @Override
        public void unBindSinaSucc() {

           
        }
        
        @Override
        public void unBindSinaFailed() {

        }
        
        @Override
        public void shareSina() {

           
        }
        
        @Override
        public void getTencentFriends() {
            getTencentWeiboFriends();
            
        }
        
        @Override
        public void getSinaFriends() {
            getSinaWeiboFriends();
        }
        
        @Override
        public void bindTencentFailed() {

           
        }
        
        @Override
        public void bindSinaFailed() {

        }
    };
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; sizing is applied later by WindowUtil in onViewCreated.
        View view = inflater.inflate(R.layout.share_fragment, null);

        setTitleBar();
        // initViews must come before setupListeners and setupModels, which dereference the views
        // it looks up.
        initViews(view);
        setupListeners();
        setupModels();

        // Fills mSNSConfig, which invite and send dereference.
        loadShareConfig();

        return view;
    }
    

    /**
     * Only switches the views to the loading state; no request is sent from here.
     */
    private void getTencentWeiboFriends() {
        mBindView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
    }

    private void getSinaWeiboFriends() {
    	
    	// A separate SinaWeibo instance with the same listener; the friend list comes back to
    	// onComplete as action 2, and an error hides the progress bar via onError.
    	SinaWeibo sina = new SinaWeibo(getActivity());
    	sina.setPlatformActionListener(mPlatformActionListener);
		sina.listFriend(29, 0, null);
		
		// The progress bar stays up until onComplete or onError hides it.
		mBindView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scales the inflated view tree once it is attached.
        WindowUtil.resizeRecursively(view);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back key so navigation goes through FragmentMgr.
        back();
        return true; 
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirst = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isFirst = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void back() {
        FragmentMgr.getInstance().backToPreFragment();
    }

    /**
     * Null before any friend list is loaded, otherwise the @-string of checked friends; invite
     * rejects the result through Utils.isTextEmpty.
     */
    private String getFriendString() {
        if (mShareAdapter == null) {
            return null;
        } else {
            return mShareAdapter.getAtString();
        }
    }

    private void initViews(View view) {
        UiHelper.shieldTouchEvent(view.findViewById(R.id.shareLayout));

        mTabGroup = (TabGroup) view.findViewById(R.id.tab_bar);
        mList = (ListView) view.findViewById(R.id.list);
        mBindView = view.findViewById(R.id.bind_view);
        mBindTip = (TextView) view.findViewById(R.id.share_tips);
        mBindBtn = (TextView) view.findViewById(R.id.bind_btn);
        mProgress = (MyProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
    }

    private void invite(final int site) {
        final String friendString = getFriendString();
        if (Utils.isTextEmpty(friendString)) {
            UiHelper.showTip(R.string.invite_empty);
            isInviting = false;
            return;
        }

        // The image load is asynchronous, so send runs from the listener callback rather than
        // right after this call.
        mSNSConfig.getBitmap(new SNSConfig.ImageLoadListener() {

            @Override
            public void onLoad(Bitmap bitmap) {
                send(friendString, bitmap, site);
            }

        });
    }

    private void loadShareConfig() {
        mSNSConfig = Utils.getShareConfig();
    }

    /**
     * Resets isInviting, gives the response an invite-failed message when its own is empty, and on
     * a validated response stores mToInviteSet as invited, clears it and refreshes the contact
     * list.
     */
    private void onRecommend(BaseObject baseObject) {
        isInviting = false;

        if (baseObject != null) {
            baseObject.replaceEmptyErrorMessage(R.string.invite_fail);
        }

        if (HttpHelper.validate(baseObject)) {
            UiHelper.showTip(R.string.invite_success);

            // 更新邀请状态
            mHelper.insertContactInvite(mToInviteSet);

            mToInviteSet.clear();

            if (mContactAdapter != null) {
                mContactAdapter.notifyDataSetChanged();
            }
        }
    }

    private ArrayList<Contact> mContactList;

    private CommonContactInviteAdapter mContactAdapter;

    private void send(String at, Bitmap bitmap, int site) {
        String text = mSNSConfig.detail;
        text = at + text;

        if (Utils.isTextEmpty(mSNSConfig.detail)) {
            text = getString(R.string.taxi_share_weibo_content, at);
        }
        
        // Without a configured image, Taxi uses share_image, Car and Flier use car_share_image,
        // and any other business leaves the bitmap null.
        if (bitmap == null) {
            if (Business.Taxi.toString().equals(OrderHelper.getBusiness().name())) {
                bitmap = ImageUtil.createBitmap(
                        DidiApp.getInstance(), R.raw.share_image
                );
            } else if (Business.Car.toString().equals(OrderHelper.getBusiness().name())) {
                bitmap = ImageUtil.createBitmap(
                        DidiApp.getInstance(), R.raw.car_share_image
                );
            } else if (Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
                bitmap = ImageUtil.createBitmap(
                        DidiApp.getInstance(), R.raw.car_share_image
                );
            }
        }
        // Only the Weibo branch puts the @-mentions in the text; the WeChat branch sends detail
        // alone.
        if (site == SITE_SINA) {
            OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(SinaWeibo.NAME));
            model.content = text;
            model.bitmap = bitmap;
            
            ShareUtil.show(getActivity(), model, mPlatformActionListener);
        } else if (site == SITE_TENCENT) {
           //微信好友分享
            OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(Wechat.NAME));
            model.content = mSNSConfig.detail;
            model.bitmap = bitmap;
            
            ShareUtil.show(getActivity(), model, mPlatformActionListener);
           
        }
    }

    /**
     * Sets back, title and invite text; the WeChat tab later hides the right text and the Weibo
     * tab puts it back.
     */
    private void setTitleBar() {
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mBackListener);
        titleBar.setTitle(R.string.share_to_friends);
        titleBar.setRightText(R.string.invite, mRightButtonListenser);
        TitleBarHelper.showTitleBar();
    }

    private void setupListeners() {
        mTabGroup.setOnCheckedChangeListener(mCheckChanger);
        mBindBtn.setOnClickListener(mBindListener);
        mList.setOnScrollListener(mOnScrollListener);
    }

    private void setupModels() {
        // The list shows mEmptyView whenever its adapter has no rows.
        mList.setEmptyView(mEmptyView);
        mHelper = OrderListHelper.getInstance();

    }

    /**
     * Cleared and refilled only on the mHandler thread; adapters wrap this same list, so refilling
     * it changes what the current adapter shows.
     */
    private ArrayList<ShareListItem> mSinaData = new ArrayList<ShareFragment.ShareListItem>();
    /**
     * Shared by authorize, share and listFriend calls; the action code tells which operation
     * finished.
     */
    PlatformActionListener mPlatformActionListener = new PlatformActionListener(){
		
		@Override
		public void onError(Platform platform, final int action, Throwable t) {
			// 9: 分享
			mHandler.post(new Runnable() {

                @Override
                public void run() {
                	mProgress.setVisibility(View.GONE);
                	UiHelper.showTip(action == 9 ? "分享失败" : "获取好友列表失败");
                }
            });
		}
		
		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// 1: 授权
			if(action==1){
				mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                    	getSinaWeiboFriends();
                    }
                });            	
                return;
            }else if(action==9 && SinaWeibo.NAME.equals(plat.getName())){ // 9: 分享
            	mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                    	UiHelper.showTip("分享成功");
                    }
                });
            	return;
            }
			// 2: 获取好友列表
			if(action==2){
				// Each entry of users supplies profile_image_url, screen_name and name for one
				// ShareListItem.
				if(res.containsKey("users")&&res.containsKey("users")){
					ArrayList<HashMap> temp = (ArrayList<HashMap>) res.get("users");
					final ArrayList<ShareListItem> items = new ArrayList<ShareListItem>();
					for(int i=0; i< temp.size();i++){
						HashMap item = temp.get(i);
						ShareListItem data = new ShareListItem();
						data.mUrl=item.get("profile_image_url").toString();
						data.mName=item.get("screen_name").toString();
						data.mLinkName=item.get("name").toString();
                         // Entries are collected here; mSinaData is replaced on the UI thread.
                         items.add(data);
					}
					// The built items are handed to the mHandler thread, where the list data,
					// adapter and progress bar are updated together.
					mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                        	mSinaData.clear();
                        	mSinaData.addAll(items);
                        	mShareAdapter = new ShareListAdapter(mSinaData);
                            mList.setAdapter(mShareAdapter);
                            mProgress.setVisibility(View.GONE);
                        }
                    });            	
                    return;
				}
            }
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
		}
		
	}; 
    private boolean isLoadTaskRunning =false;
}
