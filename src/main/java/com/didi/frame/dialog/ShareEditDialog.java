/*
 * Dialog that shows a title, an editable text and an optional picture given through setDialog, and
 * reports submit or cancel to a DialogHelperListener. setDialog must be called before the dialog
 * is first shown, because onCreate copies the stored values into the views only at that point.
 * getEditContent returns the edited text once the views exist and the stored text before that.
 */
package com.didi.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ImageFetcher;
import com.garvidor.didi.psnger.R;

/**
 * 分享编辑框(微博): the text to share can be edited before it is sent; the picture shows what
 * goes with it.
 */
public class ShareEditDialog extends Dialog {

    private TextView mTxtTitle;

    private EditText mEditContent;

    private ImageView mImgPic;

    private String mTitle;

    private String mContent;

    private String mPicUrl;

    private DialogHelper.DialogHelperListener mListener;

    public ShareEditDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_edit_dialog);
        mTxtTitle = (TextView) findViewById(R.id.share_edit_title);
        mEditContent = (EditText) findViewById(R.id.share_edit_content);
        mImgPic = (ImageView) findViewById(R.id.share_edit_pic);
        Button submit = (Button) findViewById(R.id.share_edit_submit);
        Button cancel = (Button) findViewById(R.id.share_edit_cancel);

        mTxtTitle.setText(mTitle);
        mEditContent.setText(mContent);
        // A null or empty URL hides the picture; otherwise ImageFetcher loads it into the view.
        if (TextUtils.isEmpty(mPicUrl)) {
            mImgPic.setVisibility(View.GONE);
        } else {
            ImageFetcher.fetch(mPicUrl, mImgPic);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; getEditContent still reads the
                // edit field afterwards, because the view reference stays set.
                dismiss();
                if (mListener != null) {
                    mListener.submit();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.cancel();
                }
            }
        });
    }

    /**
     * The values are only stored, so calls made after onCreate do not change the views.
     */
    public void setDialog(String title, String content, String picUrl) {
        mTitle = title;
        mContent = content;
        mPicUrl = picUrl;
    }

    public void setListener(DialogHelper.DialogHelperListener listener) {
        mListener = listener;
    }

    /**
     * 编辑后的文字, the given text before the dialog shows
     */
    public String getEditContent() {
        if (mEditContent == null) {
            // Before onCreate has run, a null content gives an empty string.
            return mContent == null ? "" : mContent;
        }
        return mEditContent.getText().toString();
    }
}
