/*
 * Backs a chat conversation ListView. It holds a list of message-plus-sender records, sorted
 * ascending by MID by most of the mutators, and getView binds each record to a left or right row
 * layout depending on whether the sender is the current user. Every notifyDataSetChanged first
 * rebuilds a per-position timestamp flag array, which getView then reads. Voice rows play through
 * IMAudioHelper, downloading the file first when it is missing, and the playback state lives in
 * each record's playStatus at the index held by audioPlayingPosition. Two avatars are cached, one
 * per role, and release() recycles them; resend taps open a popup whose resend callback is
 * forwarded to the ResendListener.
 */
package com.didi.beatles.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.didi.beatles.utils.BtsParseUtil;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.push.PushOptionRecord;
import com.didi.im.audio.IMAudioPlayer;
import com.didi.im.component.CommonMessagePopupHelper;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.helper.IMAudioHelper;
import com.didi.im.helper.IMChatHelper;
import com.didi.im.helper.IMFileHelper;
import com.didi.im.helper.IMPushHelper;
import com.didi.im.model.IMChatRecord;
import com.didi.im.model.IMDTOChatRecordAndUser;
import com.didi.im.model.IMUser;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.didi.common.util.ImageUtil;

import x.TextView;

/**
 * 对话列表Adapter
 */
public class BtsConversationAdapter extends BaseAdapter implements CommonMessagePopupHelper.CommmonMessageSendListener {
    /**
     * Gap in milliseconds (10 × 60 × 1000 = 600000) that must pass since the last shown timestamp
     * before another row shows one.
     */
    private static int SHOW_TIMESTAMP__INTERVAL = 10 * 60 * 1000; // 同一时间超过10分钟就显示时间戳

    /**
     * Row positions index this list directly, and so do showTimePosition, audioPlayingPosition and
     * the click listeners. addItems, setData and the query methods sort it by MID; addItem and
     * addUnReadItems do not.
     */
    private ArrayList<IMDTOChatRecordAndUser> chatRecords = new ArrayList<>();
    /**
     * One flag per row, rebuilt by computeTimstampPosition only when the list is non-empty; it
     * stays null until the first such rebuild.
     */
    private boolean[] showTimePosition; // 是否需要显示时间戳的位置
    private Context mContext;
    private Handler handler;
    private String sessionId;
    /**
     * Looked up once from the session and compared in setHeadLayout to choose which cached avatar
     * a sender uses.
     */
    private String driverUid;
    /**
     * Index into chatRecords, 0 by default. The download and playback callbacks write their state
     * to whatever index this holds when they fire, not to the record they were started for.
     */
    private int audioPlayingPosition;  // 当前播放的录音位置
    /**
     * View type values returned by getItemViewType; BaseAdapter requires them to lie in
     * 0..getViewTypeCount()-1, which is 0..1 here.
     */
    private final int LEFT = 0, RIGHT = 1;

    private ResendListener resendListener;
    /**
     * Rounded avatars shared by every row of the same role, filled by the first successful fetch
     * and recycled in release.
     */
    private Bitmap driverHeadImage;
    private Bitmap passengerHeadImage;

    /**
     * Set while a fetch for that role is in flight so that binding many rows starts only one
     * request; only onSuccess clears them.
     */
    private boolean loadingDriverHead = false;
    private boolean loadingPasssengerHead = false;

    /**
     * 重新发送消息接口
     */
    public interface ResendListener {
        /**
         * Reached through onCommonResendMessage with the record the resend popup was opened for.
         */
        public void onResendMessage(IMChatRecord chatRecord);
    }

    /**
     * 对话列表Adapter
     * @param context
     * @param sessionId
     */
    public BtsConversationAdapter(Context context, String sessionId, ResendListener resendListener, Handler handler) {
        this.resendListener = resendListener;
        this.mContext = context;
        this.sessionId = sessionId;
        this.handler = handler;
        // Synchronous database lookup run on the constructing thread.
        this.driverUid = IMDBDataHelper.queryDriverUID(this.sessionId);
    }

    /**
     * Row 0 always shows a time. Each later row is compared with the last row that showed one, not
     * with its neighbour. Example with rows at 0, 4, 8 and 12 minutes: 4−0 and 8−0 are under 10,
     * so those rows are false; 12−0 = 12 is over 10, so row 3 is true and becomes the new
     * reference.
     */
    private void computeTimstampPosition() {
        int size = getCount();
        if (size > 0) {
            showTimePosition = new boolean[size];
            showTimePosition[0] = true;

            // prevTime moves only when a stamp is shown, so a steady stream of close messages
            // still gets a stamp roughly every ten minutes.
            long prevTime = chatRecords.get(0).getChatRecord().createTime;
            for (int i = 0; i < size; i++) {
                if (i == 0) continue;

                long time = chatRecords.get(i).getChatRecord().createTime;
                // The comparison is strict: a gap of exactly 600000 ms shows no stamp.
                if ((time - prevTime) > SHOW_TIMESTAMP__INTERVAL) {
                    showTimePosition[i] = true;
                    prevTime = time;
                } else {
                    showTimePosition[i] = false;
                }
            }
        }
    }

    /**
     * Inflating with a null root drops the layout_* attributes of the row's root element, so the
     * ListView applies its own default params.
     */
    private View createViewByType(int itemType) {
        if (itemType == LEFT) {
            return LayoutInflater.from(mContext).inflate(R.layout.im_conversation_list_left_item, null);
        } else {
            return LayoutInflater.from(mContext).inflate(R.layout.im_conversation_list_right_item, null);
        }
    }

    /**
     * 下载录音文件，完成后播放
     * @param position
     * @param holder
     * @param chatRecord
     */
    private void downloadAudiFileAndPlay(int position, final ViewHolder holder, final IMChatRecord chatRecord) {

        // sessionId is parsed to a long, and content is passed as the audio identifier, the same
        // value playAudio and IMFileHelper use. On success the file is played; on failure state 3
        // is written to audioPlayingPosition, the animation is reset and a toast is shown.
        IMPushHelper.recvAudioFile(BtsParseUtil.parseLong(sessionId),
                chatRecord.content,
                new PushOptionRecord.PushOptionCallback() {
                    @Override
                    public boolean onOptionCallback(PushOptionRecord pushOptionRecord, boolean success, int option, Object... args) {
                        if (success) {//正常
                            playAudio(holder, chatRecord);
                        } else {
                            //失败
                            changeChatRecordVoicePlayState(audioPlayingPosition, 3);
                            stopVoicePlayAnimation(holder);
                            ToastHelper.showShortInfo(ResourcesHelper.getString(R.string.im_audio_download_fail));
                        }
                        return false;
                    }
                });
    }

    /**
     * 播放录音
     * @param holder
     * @param chatRecord
     */
    private void playAudio(final ViewHolder holder, IMChatRecord chatRecord) {
        // onStarted writes state 2, which setVoicePlayStatus turns into a running animation on the
        // next refresh. onCompletion writes 1 and stops the animation directly. onError writes 3
        // and toasts; the refresh triggered by that write stops the animation through
        // setVoicePlayStatus.
        IMAudioHelper.play(chatRecord.content, new IMAudioPlayer.OnAudioPlayingListener() {
            @Override
            public void onStarted() {
                changeChatRecordVoicePlayState(audioPlayingPosition, 2);
            }

            @Override
            public void onCompletion() {
                changeChatRecordVoicePlayState(audioPlayingPosition, 1);
                stopVoicePlayAnimation(holder);
            }

            @Override
            public void onError() {
                changeChatRecordVoicePlayState(audioPlayingPosition, 3);
                ToastHelper.showShortError(ResourcesHelper.getString(R.string.im_audio_play_error));
            }
        });
    }

    /**
     * The sender is re-read from the database by session and UID; if no row is found, the driver
     * branch is used. Each branch first sets the default rounded avatar so a recycled row never
     * keeps another sender's face, then overrides it with the cached bitmap if one exists.
     * Otherwise it starts one fetch when a URL is present. On success the fetch caches the result
     * and calls notifyDataSetChanged, so every row of that role is rebound with the cached image
     * even if this holder has since been reused.
     */
    private void setHeadLayout(final ViewHolder holder, IMUser user) {

        IMUser imUser = IMDBDataHelper.queryOneImUserByID(sessionId, user.getUID());
        // 查不到用户时按司机处理
        boolean isDriver = imUser == null || IMChatHelper.isCurrentSeesionDriver(driverUid, imUser.getUID());
        Bitmap bm;
        if (!isDriver) {
            // The default avatar is decoded and rounded again on every bind.
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bts_general_default_avatar);
            bm = ImageUtil.getRoundedCornerBitmap(bm);
            holder.head.setImageBitmap(bm);

            if (passengerHeadImage != null) {
                holder.head.setImageBitmap(passengerHeadImage);
            } else {
                if (imUser != null && !TextUtil.isEmpty(imUser.getAvatarUrl()) && !loadingPasssengerHead) {
                    loadingPasssengerHead = true;
                    // Only onSuccess is handled; a null bitmap still clears the loading flag, so
                    // the next bind can try again.
                    ImageFetcher.fetch(imUser.getAvatarUrl(), new ImageFetcher.ImageloadCallback() {

                        @Override
                        public void onSuccess(Bitmap bmp) {
                            loadingPasssengerHead = false;
                            if (bmp != null) {
                                passengerHeadImage = ImageUtil.getRoundedCornerBitmap(bmp);
                                holder.head.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bmp));

                                notifyDataSetChanged();
                            }
                        }
                    }, ImageUtil.getDefaultOptions());
                }
            }
        } else {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bts_general_default_avatar);
            bm = ImageUtil.getRoundedCornerBitmap(bm);
            holder.head.setImageBitmap(bm);
            if (driverHeadImage != null) {
                holder.head.setImageBitmap(driverHeadImage);
            } else {
                if (imUser != null && !TextUtil.isEmpty(imUser.getAvatarUrl()) && !loadingDriverHead) {
                    loadingDriverHead = true;
                    ImageFetcher.fetch(imUser.getAvatarUrl(), new ImageFetcher.ImageloadCallback() {

                        @Override
                        public void onSuccess(Bitmap bmp) {
                            loadingDriverHead = false;
                            if (bmp != null) {
                                driverHeadImage = ImageUtil.getRoundedCornerBitmap(bmp);
                                holder.head.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bmp));
                                notifyDataSetChanged();
                            }
                        }
                    }, ImageUtil.getDefaultOptions());
                }
            }
        }
    }


    /**
     * 设置消息按钮事件
     * @param holder
     * @param position
     */
    private void setListeners(final ViewHolder holder, final int position) {
        // 对方消息查看状态
        holder.msgLayout.setOnClickListener(new View.OnClickListener() {
            // position is fixed when the row is bound, so it is checked against the current size.
            // Only voice records whose status is neither sending nor 3 react. A tap sets
            // voiceStatus to 1 and saves it, and setVoiceMessageUnReadState then hides the unread
            // dot.
            @Override
            public void onClick(View v) {
                if (position < chatRecords.size()) {
                    IMDTOChatRecordAndUser imdtoChatRecordAndUser = chatRecords.get(position);
                    IMChatRecord chatRecord = imdtoChatRecordAndUser.getChatRecord();
                    if (chatRecord != null) {
                        if (chatRecord.getType() == IMChatHelper.TYPE_VOICE) {
                            if (chatRecord.getStatus() != IMChatHelper.STATUS_SENDING
                                    && chatRecord.getStatus() != 3) {
                                chatRecord.voiceStatus = 1;
                                IMDBDataHelper.btsUpdateChatRecord(chatRecord);
                                // Tapping a record whose state is 2 (the value onStarted writes)
                                // stops playback and writes 3 to that row.
                                if (chatRecord.playStatus == 2) { // 播放中
                                    audioPlayingPosition = position;
                                    IMAudioHelper.stopPlaying();
                                    changeChatRecordVoicePlayState(audioPlayingPosition, 3);
                                    stopVoicePlayAnimation(holder);
                                } else {
                                    // From state 0 or 3, the previously tracked row is set to 3
                                    // before the index moves here and this row is set to 2, so
                                    // only one row at a time shows as started.
                                    if (chatRecord.playStatus == 0 || chatRecord.playStatus == 3) {
                                        changeChatRecordVoicePlayState(audioPlayingPosition, 3);
                                        audioPlayingPosition = position;
                                        changeChatRecordVoicePlayState(audioPlayingPosition, 2);
                                    }
                                    // If the file is not stored locally it is downloaded first,
                                    // and downloadAudiFileAndPlay plays it when the download
                                    // succeeds.
                                    if (!IMFileHelper.isAuioFileExist(chatRecord.content)) {
                                        downloadAudiFileAndPlay(audioPlayingPosition, holder, chatRecord);
                                    } else {
                                        playAudio(holder, chatRecord);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        });

        // Opens the shared popup with mode 2 and this adapter as its send listener; the popup's
        // resend choice comes back through onCommonResendMessage.
        holder.resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < chatRecords.size()) {
                    IMDTOChatRecordAndUser imdtoChatRecordAndUser = chatRecords.get(position);
                    IMChatRecord chatRecord = imdtoChatRecordAndUser.getChatRecord();
                    if (chatRecord != null) {
                        CommonMessagePopupHelper helper = CommonMessagePopupHelper.getDialogHelper(mContext, BtsConversationAdapter.this, 2, chatRecord);
                        helper.showPopupWindow(mContext, IMChatHelper.getResendString(), handler);
                    }
                }
            }
        });
    }


    /**
     * Rows are recycled, so each branch sets the visibility of every message widget, not only the
     * one it shows. Type 1 treats content as an image URL. A type outside the three cases leaves
     * the widgets as the previous binding left them.
     */
    private void setMessageLayout(final ViewHolder holder, IMChatRecord chatRecord, IMUser user, int position) {
        setHeadLayout(holder, user);

        switch (chatRecord.getType()) {
            case IMChatHelper.TYPE_TEXT:
                holder.textMsg.setVisibility(View.VISIBLE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.audioPlay.setVisibility(View.GONE);
                holder.voiceTv.setVisibility(View.GONE);
                holder.imgMsg.setVisibility(View.GONE);
                holder.textMsg.setText(chatRecord.content);
                holder.textMsg.setMaxWidth((int) WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.im_list_item_txt_msg_max_width));
                break;
            case 1:
                holder.voiceLayout.setVisibility(View.GONE);
                holder.imgMsg.setVisibility(View.VISIBLE);
                holder.textMsg.setVisibility(View.GONE);
                holder.audioPlay.setVisibility(View.GONE);
                holder.voiceTv.setVisibility(View.GONE);
                final String url = chatRecord.content;
                // Tags are compared by reference. The image is cleared whenever a different String
                // instance is bound, and a late callback from an earlier binding is ignored
                // because the tag no longer holds the same url object.
                if (holder.imgMsg.getTag() != url) {
                    holder.imgMsg.setImageBitmap(null);
                }
                holder.imgMsg.setTag(url);
                ImageFetcher.fetch(chatRecord.content, new ImageFetcher.ImageloadCallback() {
                    @Override
                    public void onSuccess(Bitmap bmp) {
                        if (bmp != null && holder.imgMsg.getTag() == url) {
                            holder.imgMsg.setImageBitmap(bmp);
                        }
                    }
                }, ImageUtil.getDefaultOptions());
                break;
            case IMChatHelper.TYPE_VOICE:
                holder.textMsg.setVisibility(View.GONE);
                holder.imgMsg.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.audioPlay.setVisibility(View.VISIBLE);
                holder.voiceTv.setVisibility(View.VISIBLE);
                // getVoiceTime turns voiceTime into whole units shown with a '' suffix. That same
                // duration drives the bubble width through getVoiceLayoutLength.
                int duration = IMChatHelper.getVoiceTime(chatRecord.voiceTime);
                holder.voiceTv.setText(duration + "\'\'");
                setVoicePlayStatus(holder, chatRecord);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(IMChatHelper.getVoiceLayoutLength(duration), RelativeLayout.LayoutParams.WRAP_CONTENT);
                holder.voiceLayout.setLayoutParams(lp);
                break;
        }
    }


    /**
     * Any status other than these three leaves the progress bar and resend button as the recycled
     * row had them.
     */
    private void setMessageState(final ViewHolder holder, IMChatRecord chatRecord) {
        switch (chatRecord.getStatus()) {
            case IMChatHelper.STATUS_SENDING:
                holder.resend.setVisibility(View.GONE);
                holder.sendingPb.setVisibility(View.VISIBLE);
                break;
            case IMChatHelper.STATUS_SUCCESS:
                holder.resend.setVisibility(View.GONE);
                holder.sendingPb.setVisibility(View.GONE);
                break;
            case 3:
                holder.resend.setVisibility(View.VISIBLE);
                holder.sendingPb.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Reads the flag array rebuilt in notifyDataSetChanged; pos must be below the array's length.
     */
    private void setTimeLayout(final ViewHolder holder, IMChatRecord chatRecord, int pos) {
        if (showTimePosition[pos]) {
            holder.tvTimeStamp.setVisibility(View.VISIBLE);
            holder.tvTimeStamp.setText(IMChatHelper.getIMTimeStampContent(chatRecord.createTime));
        } else {
            holder.tvTimeStamp.setVisibility(View.GONE);
        }
    }


    /**
     * The dot shows only on left rows holding a voice message whose voiceStatus is -1 or 0. Right
     * rows and any other voiceStatus hide it.
     */
    private void setVoiceMessageUnReadState(final ViewHolder holder, IMChatRecord chatRecord, int itemType, IMUser user) {

        if (chatRecord.voiceStatus == -1 || chatRecord.voiceStatus == 0) {
            if (itemType == LEFT && chatRecord.getType() == IMChatHelper.TYPE_VOICE && user != null) {
                holder.unread.setVisibility(View.VISIBLE);
            } else {
                holder.unread.setVisibility(View.GONE);
            }
        } else {
            holder.unread.setVisibility(View.GONE);
        }
    }


    /**
     * State 2 runs the animation; 0, 1 and 3 reset it. Any other value leaves it as it was.
     */
    private void setVoicePlayStatus(final ViewHolder holder, IMChatRecord chatRecord) {

        switch (chatRecord.playStatus) {
            case 0:
            case 1:
            case 3:
                stopVoicePlayAnimation(holder);
                break;
            case 2:
                holder.audioPlaying.start();
                break;
        }
    }

    /**
     * stop() freezes the animation on its current frame, so selecting frame 0 restores the idle
     * icon.
     */
    private void stopVoicePlayAnimation(final ViewHolder holder) {
        holder.audioPlaying.stop();
        holder.audioPlaying.selectDrawable(0);
    }


    /**
     * Orders records ascending by MID using comparisons, not subtraction. Collections.sort is
     * stable, so records with equal MIDs keep their insertion order.
     */
    public class ChatRecordComparator implements Comparator<IMDTOChatRecordAndUser> {

        @Override
        public int compare(IMDTOChatRecordAndUser lhs, IMDTOChatRecordAndUser rhs) {
            if (lhs.getChatRecord().MID > rhs.getChatRecord().MID) {
                return 1;
            } else if (lhs.getChatRecord().MID < rhs.getChatRecord().MID) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    /**
     * Appends at the end without sorting, so the new row shows last whatever its MID.
     */
    public void addItem(IMDTOChatRecordAndUser imChatRecord) {
        if (chatRecords != null) {
            chatRecords.add(imChatRecord);
            notifyDataSetChanged();
        }
    }

    /**
     * Merges the new records and sorts the whole list before refreshing.
     */
    public void addItems(ArrayList<IMDTOChatRecordAndUser> imChatRecords) {
        if (chatRecords != null) {
            chatRecords.addAll(imChatRecords);
            Collections.sort(chatRecords, new ChatRecordComparator());
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents in place with the given records, keeping their order; nothing is
     * sorted.
     */
    public void addUnReadItems(ArrayList<IMDTOChatRecordAndUser> imChatRecords) {
        chatRecords.clear();
        chatRecords.addAll(imChatRecords);
        notifyDataSetChanged();
    }

    public void deleteItem(IMDTOChatRecordAndUser imChatRecord) {
        if (chatRecords != null && chatRecords.size() > 0) {
            chatRecords.remove(imChatRecord);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches on ID rather than object identity. It walks backward so a removal does not shift
     * entries not yet visited, and every record with that ID is removed.
     */
    public void deleteItem(IMChatRecord imChatRecord) {
        if (chatRecords != null && chatRecords.size() > 0) {
            for (int i = chatRecords.size() - 1; i >= 0; i--) {
                IMDTOChatRecordAndUser imdtoChatRecordAndUser = chatRecords.get(i);
                if (imdtoChatRecordAndUser.getChatRecord() != null && imdtoChatRecordAndUser.getChatRecord().ID == imChatRecord.ID) {
                    chatRecords.remove(imdtoChatRecordAndUser);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void deleteItems(ArrayList<IMDTOChatRecordAndUser> imChatRecords) {
        if (chatRecords != null && chatRecords.size() > 0) {
            if (imChatRecords != null) {
                chatRecords.removeAll(imChatRecords);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Sorts first, then copies status and MID into the first record with a matching ID. The new
     * MID is applied after sorting, so the list keeps its old order until the next sorting call.
     * Nothing is refreshed if no ID matches.
     */
    public void changeChatRecordSendState(IMChatRecord imChatRecord) {
        boolean valid = false;
        if (chatRecords != null && chatRecords.size() > 0) {
            Collections.sort(chatRecords, new ChatRecordComparator());
            for (IMDTOChatRecordAndUser imdtoChatRecordAndUser : chatRecords) {
                IMChatRecord chatRecordTmp = imdtoChatRecordAndUser.getChatRecord();
                if (chatRecordTmp.ID == imChatRecord.ID) {
                    chatRecordTmp.setStatus(imChatRecord.getStatus());
                    chatRecordTmp.MID = imChatRecord.MID;
                    valid = true;
                    break;
                }
            }
            if (valid) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the smallest MID, or 0 when empty. It sorts the list as a side effect without
     * notifying the view.
     */
    public int getListMinPosition() {

        int minMID = 0;
        if (chatRecords != null && chatRecords.size() > 0) {
            Collections.sort(chatRecords, new ChatRecordComparator());
            minMID = chatRecords.get(0).getChatRecord().MID;
        }
        return minMID;
    }

    /**
     * 获取adapter数据大小
     * @return
     */
    public int getDataSize() {
        return chatRecords.size();
    }

    /**
     * Sorts, then returns the UID field of the record with the largest MID, or "" when the list is
     * empty.
     */
    public String getlistMaxPositionId() {

        String maxID = "";
        if (chatRecords != null && chatRecords.size() > 0) {
            Collections.sort(chatRecords, new ChatRecordComparator());
            IMChatRecord chatRecord = chatRecords.get(chatRecords.size() - 1).getChatRecord();
            maxID = chatRecord.UID;
        }
        return maxID;
    }

    /**
     * Called from the playback paths with audioPlayingPosition. An index at or beyond the size is
     * ignored, and each accepted write rebinds the whole list.
     */
    public void changeChatRecordVoicePlayState(int position, int state) {
        if (chatRecords != null && chatRecords.size() > 0 && position < chatRecords.size()) {
            IMDTOChatRecordAndUser imdtoChatRecordAndUser = chatRecords.get(position);
            IMChatRecord chatRecord = imdtoChatRecordAndUser.getChatRecord();
            chatRecord.playStatus = state;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the current list, then adopts the caller's list by reference and sorts it in place.
     * Later adds and removes therefore change the caller's list too.
     */
    public void setData(ArrayList<IMDTOChatRecordAndUser> imdtoChatRecordAndUsers) {
        chatRecords.clear();
        this.chatRecords = imdtoChatRecordAndUsers;
        Collections.sort(chatRecords, new ChatRecordComparator());
        notifyDataSetChanged();
    }


    /**
     * Empties the list without notifying the view.
     */
    public void clearData() {
        chatRecords.clear();
    }


    /**
     * Empties the list and recycles both cached avatars. Nulling them makes a later bind fetch
     * again instead of drawing a recycled bitmap.
     */
    public void release() {
        chatRecords.clear();
        if (driverHeadImage != null) {
            driverHeadImage.recycle();
            driverHeadImage = null;
        }

        if (passengerHeadImage != null) {
            passengerHeadImage.recycle();
            passengerHeadImage = null;
        }

    }


    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<IMDTOChatRecordAndUser> getMessages() {
        return chatRecords;
    }


    @Override
    public int getCount() {
        return chatRecords.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int i) {
        if (i < chatRecords.size()) {
            return chatRecords.get(i);
        }
        return null;
    }

    /**
     * The id is just the position, so it changes whenever rows are inserted or re-sorted.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * RIGHT only when the sender exists and is the current user; an out-of-range position, a null
     * entry or a missing user give LEFT.
     */
    @Override
    public int getItemViewType(int position) {
        int type = LEFT;
        if (position < chatRecords.size()) {
            IMDTOChatRecordAndUser imdtoChatRecordAndUser = chatRecords.get(position);
            if (imdtoChatRecordAndUser != null) {
                IMUser user = imdtoChatRecordAndUser.getUser();
                if (user != null) {
                    // 判断是否是本人
                    if (IMChatHelper.isCurrentUser(user.getUID())) {
                        return RIGHT;
                    }
                }
            }
        }
        return type;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        View view;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

            view = convertView;
        } else {
            holder = new ViewHolder();
            view = createViewByType(type);
            holder.tvTimeStamp = (TextView) view.findViewById(R.id.im_list_item_timestamp);
            holder.tvUnableTip = (TextView) view.findViewById(R.id.im_list_item_unable_chat_tip);
            holder.head = (ImageView) view.findViewById(R.id.im_list_item_head);
            holder.msgLayout = (RelativeLayout) view.findViewById(R.id.im_list_item_msg_layout);
            holder.textMsg = (TextView) view.findViewById(R.id.im_list_item_text_msg);
            holder.audioPlay = (ImageView) view.findViewById(R.id.im_list_item_voice_iv);
            holder.voiceTv = (TextView) view.findViewById(R.id.im_list_item_voice_tv);
            holder.imgMsg = (x.ImageView) view.findViewById(R.id.im_list_item_img_msg);
            holder.sendingPb = (ProgressBar) view.findViewById(R.id.im_item_pb);
            holder.resend = (x.ImageView) view.findViewById(R.id.im_item_iv_resend);
            holder.unread = (ImageView) view.findViewById(R.id.im_item_unread_dot);
            holder.audioPlaying = (AnimationDrawable) holder.audioPlay.getDrawable();
            holder.voiceLayout = (RelativeLayout) view.findViewById(R.id.im_list_item_voice_layout);
            holder.msgLayout.setTag(position);
            // 设置大小调整
            WindowUtil.resizeRecursively(view);
            view.setTag(holder);
        }

        if (position < chatRecords.size()) {
            IMDTOChatRecordAndUser imdtoChatRecordAndUser = chatRecords.get(position);
            if (imdtoChatRecordAndUser != null) {
                IMChatRecord imChatRecord = imdtoChatRecordAndUser.getChatRecord();
                if (imChatRecord != null) {
                    IMUser user = imdtoChatRecordAndUser.getUser();
                    if (user != null) {
                        // 设置时间戳
                        setTimeLayout(holder, imChatRecord, position);
                        // 设置消息状态
                        setMessageState(holder, imChatRecord);
                        // 设置消息体
                        setMessageLayout(holder, imChatRecord, user, position);
                        // 设置录音未读状态
                        setVoiceMessageUnReadState(holder, imChatRecord, type, user);
                        // 设置事件
                        setListeners(holder, position);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Flags are rebuilt before super so the getView calls caused by this refresh read flags
        // that match the current list.
        computeTimstampPosition(); // 重新计算时间戳显示
        super.notifyDataSetChanged();
    }

    @Override
    public void onCommonSendCommonMessage(String txt) {

    }

    @Override
    public void onCommonResendMessage(IMChatRecord chatRecord) {
        // Forwards to the listener given to the constructor; it is called without a null check.
        resendListener.onResendMessage(chatRecord);
    }

    /**
     * Filled once per inflated row in getView and stored in the row's tag. The click listeners
     * capture the holder, so its widgets belong to whichever row is currently bound.
     */
    public static class ViewHolder {
        TextView tvTimeStamp;
        TextView tvUnableTip;
        ImageView head;
        ImageView unread;
        TextView textMsg;
        TextView voiceTv;
        ImageView audioPlay;
        x.ImageView imgMsg;
        x.ImageView resend;
        ProgressBar sendingPb;
        AnimationDrawable audioPlaying;
        RelativeLayout voiceLayout;
        RelativeLayout msgLayout;
        RelativeLayout rootlayout;
    }

}
