/*
 * Shows ShareListItem friends as checkable rows with network avatars, keeping the checked items in
 * mToInviteSet so getAtString can build the @-mention text for an invite. Rows are built once by
 * ViewHolder.create and rebound by update on reuse. Avatars load through Volley's ImageLoader in
 * create and again when the owning list calls notifyUpdate or onScrollEnd. Each checkbox change
 * also recolors the title bar's right text to show whether anything is selected.
 */
package com.didi.common.ui.fragment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Configuration;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.ShareFragment.ShareListItem;
import com.didi.common.util.BitmapCache;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ShareListAdapter extends ArrayAdapter<ShareListItem> {

    /**
     * The same list passed to the superclass; rows read their item from it by position.
     */
    private ArrayList<ShareListItem> mData;
    
    /**
     * Matched by identity because ShareListItem lacks equals; a new adapter starts with nothing
     * selected.
     */
    private HashSet<ShareListItem> mToInviteSet;
    private Bitmap mDefaultBitmap;
    private ImageLoader mImageLoader;
    public RequestQueue mQueue;
    
    public ShareListAdapter(ArrayList<ShareListItem> data) {
        super(DidiApp.getInstance(), 0, data);
        mData = data;
        mToInviteSet = new HashSet<ShareFragment.ShareListItem>();
        mDefaultBitmap = UiHelper.loadDefaultAvatar();
        // Each adapter creates its own request queue, and the fragment builds a new adapter on
        // each load.
        mQueue=Volley.newRequestQueue(getContext());
        mImageLoader =new ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored as the row's tag in create and fetched again when the row is
        // reused; update then rebinds it to the new position.
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            v = holder.create(position);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.update(position);
        return v;
    }

    /** 触发通知更新已经显示的数据 
     * @param list*/
    public void notifyUpdate(ListView list) {
    	// Covers only child views that currently exist, which are the visible rows; rows without a
    	// holder tag are skipped.
    	int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            Object tag = list.getChildAt(i).getTag();
            if(tag!=null){
            	ViewHolder h = ((ViewHolder)tag);
                h.renderPhoto();
            }
        }
    }

    /**
     * 对当前显示的项目执行头像加载。
     * 
     * @param av
     *            列表视图
     */
    public void onScrollEnd(AbsListView av) {
        int count = av.getChildCount();
        for (int i = 0; i < count; i++) {
            Object tag = av.getChildAt(i).getTag();
            // The instanceof test also excludes null, and it skips views tagged with something
            // other than a holder.
            if (tag != null && tag instanceof ViewHolder) {
                ((ViewHolder) tag).renderPhoto();
            }
        }
    }
    
    /** 获得@字符串 */
    public String getAtString() {
        // With checked items whose link names are a and b, the result is "@a @b " with a trailing
        // space, in HashSet order rather than list order; an item with an empty mName is left out.
        StringBuffer sb = new StringBuffer();
        for (Iterator<ShareListItem> iterator = mToInviteSet.iterator(); iterator.hasNext();) {
            ShareListItem item = iterator.next();
            if (!Utils.isTextEmpty(item.mName)) {
                sb.append("@");
                sb.append(item.mLinkName);
                sb.append(" ");
            }
        }
        return sb.toString();
    }
        
    /**
     * Holds one row's views and its current item, and handles both row taps and checkbox changes.
     */
    private class ViewHolder implements CompoundButton.OnCheckedChangeListener,
            View.OnClickListener {

        private View mView;
        public TextView mName;
        public CheckBox mCheckBox;
        public NetworkImageView mAvatar;
        private ShareListItem mItem;

        /**
         * Binds mItem but not the name text or check state; getView calls update right after to
         * set those.
         */
        public View create(int position) {
            mItem = mData.get(position);
            mView = LayoutInflater.from(getContext())
                    .inflate(R.layout.share_item, null);
            mView.setOnClickListener(this);
            mAvatar = (NetworkImageView) mView.findViewById(R.id.invite_avatar);
            mName = (TextView) mView.findViewById(R.id.invite_name);
            mCheckBox = (CheckBox) mView.findViewById(R.id.invite_checkbox);

            // The listener is attached before update calls setChecked, so every programmatic check
            // change also updates mToInviteSet.
            mCheckBox.setOnCheckedChangeListener(this);

            mView.setTag(this);

            // Uses the item bound here; update later switches mItem without reloading the avatar,
            // which follows the new item on the next notifyUpdate or onScrollEnd.
            renderPhoto();

            WindowUtil.resizeRecursively(mView);

            return mView;
        }

        public void update(int position) {
            mItem = mData.get(position);
            mName.setText(mItem.mName);
            // setChecked fires onCheckedChanged, which re-adds or removes the current item, so the
            // set matches the shown state.
            if (mCheckBox.isEnabled()) {
                mCheckBox.setChecked(isChecked());
            }
        }

        private boolean isChecked() {
            return mToInviteSet.contains(mItem);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            if (isChecked) {
                mToInviteSet.add(mItem);
            } else {
                mToInviteSet.remove(mItem);
            }
            setInviteTextColor();
        }

        
        /** 设置邀请按钮颜色 */
        private void setInviteTextColor() {
            // Orange while at least one friend is selected, light gray when none are.
            if (mToInviteSet.size() > 0) {
                int color = ResourcesHelper.getColor(R.color.orange);
                TitleBarHelper.getTitleBar().setRightTextColor(color);
            } else {
                int color = ResourcesHelper.getColor(R.color.light_gray);
                TitleBarHelper.getTitleBar().setRightTextColor(color);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap anywhere on the row flips the checkbox, which then updates the selection
            // through onCheckedChanged.
            toggleSelection();
        }

        public void toggleSelection() {
            mCheckBox.setChecked(!mCheckBox.isChecked());
        }

        /** 渲染头像 */
        public void renderPhoto() {
            // An empty URL shows the default bitmap without a request; otherwise ic_contact_avatar
            // is shown until the network image arrives.
            if (Utils.isTextEmpty(mItem.mUrl)) {
                mAvatar.setImageBitmap(mDefaultBitmap);
                return;
            }
            
            mAvatar.setDefaultImageResId(R.drawable.ic_contact_avatar);
            mAvatar.setImageUrl(mItem.mUrl, mImageLoader);
        }

    }


}
