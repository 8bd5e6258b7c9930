/*
 * Backs a list of contacts in which the user ticks the ones to invite. Each row's ViewHolder is
 * built once by create and rebound on reuse by update. Its checkbox listener adds or removes the
 * row's Contact in mToInviteSet, a single selection set shared by all rows and read out through
 * getToInviteContacts. Every selection change recolors the title bar's right text: orange while
 * anything is selected, light gray when nothing is. notifyUpdate and onScrollEnd walk the rows
 * currently on screen and reload their avatars.
 */
package com.didi.common.ui.fragment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.common.base.DidiApp;
import com.didi.common.database.Contact;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.WindowUtil;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.HashSet;

import x.ImageView;

public class CommonContactInviteAdapter extends BaseAdapter {

    private ArrayList<Contact> mList;
    private Bitmap mDefaultBitmap;
    /**
     * Keeps the selection outside the row views, so it survives view recycling. Membership relies
     * on Contact's equals and hashCode.
     */
    private HashSet<Contact> mToInviteSet;

    public CommonContactInviteAdapter(ArrayList<Contact> list) {
        mList = list;
        mToInviteSet = new HashSet<Contact>();
        mDefaultBitmap = UiHelper.loadDefaultAvatar();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public HashSet<Contact> getToInviteContacts() {
        return mToInviteSet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // create only inflates and wires listeners; the contact is bound by update just below,
            // which runs for new and recycled rows alike.
            convertView = holder.create(position);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.update(position);
        return convertView;
    }

    public void notifyUpdate(ListView listView) {
        int count = listView.getChildCount();
        for (int i = 0; i < count; ++i) {
            // Only child views currently attached to the ListView are visited. Since update does
            // not load photos, a rebound row's avatar changes only through this method or
            // onScrollEnd.
            ViewHolder tag = (ViewHolder) listView.getChildAt(i).getTag();
            if (tag != null) {
                tag.renderPhoto();
            }
        }
    }

    public void onScrollEnd(AbsListView view) {
        int count = view.getChildCount();
        for (int i = 0; i < count; ++i) {
            Object tag = view.getChildAt(i).getTag();
            // Children whose tag is absent or is not a ViewHolder are skipped instead of cast.
            if (tag == null || !(tag instanceof ViewHolder)) {
                continue;
            }
            ViewHolder holder = (ViewHolder) tag;
            holder.renderPhoto();
        }
    }

    class ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        public TextView mName;
        public ImageView mAvatar;
        public CheckBox mCheckBox;
        public TextView mPhone;
        public int mPosition;
        public Contact mContact;
        private View mView;

        public View create(int position) {
            mPosition = position;
            mView = LayoutInflater.from(DidiApp.getInstance()).inflate(R.layout.contact_invite, null);
            mView.setOnClickListener(this);
            mName = (TextView) mView.findViewById(R.id.contact_name);
            mAvatar = (ImageView) mView.findViewById(R.id.contact_avatar);
            mCheckBox = (CheckBox) mView.findViewById(R.id.invite_checkbox);
            mPhone = (TextView) mView.findViewById(R.id.contact_phone);
            mCheckBox.setOnCheckedChangeListener(this);
            mView.setTag(this);
            // mContact is still null at this point, so this first render shows mDefaultBitmap
            // until a later renderPhoto runs after update.
            renderPhoto();
            WindowUtil.resizeRecursively(mView);
            return mView;
        }

        public String getPhoneNumber() {
            return mContact == null ? null : mContact.getContactNumber();
        }

        private boolean isChecked() {
            return mToInviteSet.contains(mContact);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // update disables the row of an already invited contact, so a check change on that row
            // leaves mToInviteSet untouched.
            if (!mView.isEnabled()) {
                // 已经被邀请过,不允许修改状态
                return;
            }
            if (isChecked) {
                mToInviteSet.add(mContact);
            } else {
                mToInviteSet.remove(mContact);
            }
            setInviteTextColor();
        }

        @Override
        public void onClick(View v) {
            // A tap anywhere on the row flips the checkbox, which in turn fires onCheckedChanged
            // to update the set.
            toggleSelection();
        }

        public void renderPhoto() {
            new Thread() {
                @Override
                public void run() {
                    // The new thread only posts. Contact.getPhoto and setImageBitmap both run
                    // inside the Runnable given to UiThreadHandler, falling back to mDefaultBitmap
                    // when the contact or its photo is null.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContact != null) {
                                Bitmap bitmap = mContact.getPhoto();
                                mAvatar.setImageBitmap(bitmap == null ? mDefaultBitmap : bitmap);
                            } else {
                                mAvatar.setImageBitmap(mDefaultBitmap);
                            }
                        }
                    });
                }
            }.start();
        }

        private void setInviteTextColor() {
            if (mToInviteSet.size() > 0) {
                TitleBarHelper.getTitleBar().setRightTextColor(ResourcesHelper.getColor(R.color.orange));
            } else {
                TitleBarHelper.getTitleBar().setRightTextColor(ResourcesHelper.getColor(R.color.light_gray));
            }
        }

        public void toggleSelection() {
            mCheckBox.setChecked(!mCheckBox.isChecked());
        }

        public void update(int position) {
            mPosition = position;
            mContact = mList.get(position);
            mName.setText(mContact.getContactName());
            mPhone.setText(mContact.getContactNumber());
            // An invited contact disables the row view, and onCheckedChanged checks that enabled
            // state before changing the set.
            mView.setEnabled(!mContact.isInvited());
            if (mCheckBox.isEnabled()) {
                // Restores the checkbox from the set, so a recycled row shows its new contact's
                // selection rather than the previous one. Any change this causes makes
                // onCheckedChanged add or remove the same contact, leaving the set as it was.
                mCheckBox.setChecked(isChecked());
            }
            setInviteTextColor();
        }
    }
}
