/*
 * Dialog that displays a CarWxAgentFailReason: its message, two button labels and an optional
 * agreement checkbox. init builds the view in the constructor and onCreate attaches it, so
 * setDialog can fill the views before the first show; setDialog then calls show itself. The
 * checkbox state lives on the reason object, which a row tap flips in place, so the caller reads
 * the choice back from that same instance. Both buttons dismiss first and then call cancel or
 * submit on the DialogHelperListener.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.didi.car.model.CarWxAgentFailReason;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.BaseDialog;
import com.didi.common.helper.DialogHelper;
import com.garvidor.didi.psnger.R;

import x.Button;
import x.ImageView;
import x.LinearLayout;

public class CarWxAgentCheckDialog extends BaseDialog {

    private Button btnCancel;
    private Button btnConfirm;
    private LinearLayout mAgreementLayout;
    private ImageView imgCheckbox;
    private DialogHelper.DialogHelperListener listener;
    private View view;
    private TextView txtTitle;
    private TextView txtContent;
    private CarWxAgentFailReason mReason;
    private TextView txtCheckTip;

    public CarWxAgentCheckDialog(Context context) {
        super(context, R.style.CommonDialog);
        init();

    }

    /**
     * Inflated with the application context and no parent; the view is attached to the dialog only
     * later, by setContentView in onCreate.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getAppContext());
        view = inflater.inflate(R.layout.wxagent_check_dialog, null);

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        txtTitle = (TextView) view.findViewById(R.id.dialog_txt_title);
        txtContent = (TextView) view.findViewById(R.id.dialog_txt_content);
        mAgreementLayout = (LinearLayout) view.findViewById(R.id.dialog_check_layout);
        // Flips the flag on mReason, which setDialog must already have set, and swaps the box
        // image to match; imgCheckbox is looked up just after this listener is created, before any
        // tap can run it.
        mAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mReason.checkboxSelected) {
                    mReason.checkboxSelected = false;
                    imgCheckbox.setImageResource(R.drawable.common_selectbox_off);
                } else {
                    mReason.checkboxSelected = true;
                    imgCheckbox.setImageResource(R.drawable.common_selectbox_on);
                }
            }
        });
        imgCheckbox = (ImageView) view.findViewById(R.id.img_check_box);
        txtCheckTip = (TextView) view.findViewById(R.id.tv_wxagent_label);
        btnCancel.setOnClickListener(canceListener);
        btnConfirm.setOnClickListener(confirmListener);

    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(view);
    }

    /**
     * Both button handlers dismiss before the callback; with no listener set, the buttons only
     * close the dialog.
     */
    private View.OnClickListener canceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.cancel();
            }
        }
    };
    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.submit();
            }
        }
    };

    /**
     * Example: checkboxShow true with checkboxSelected false shows the agreement row with the off
     * image, and a later row tap sets the flag to true on this same reason object.
     */
    public void setDialog(String title, CarWxAgentFailReason reason) {
        mReason = reason;
        txtTitle.setText(title);
        txtContent.setText(reason.failMsg);
        btnCancel.setText(reason.btnCloseTip);
        btnConfirm.setText(reason.btnPayTip);
        if (reason.checkboxShow) {
            mAgreementLayout.setVisibility(View.VISIBLE);
            if(reason.checkboxSelected) {
                imgCheckbox.setImageResource(R.drawable.common_selectbox_on);
            } else {
                imgCheckbox.setImageResource(R.drawable.common_selectbox_off);
            }
            txtCheckTip.setText(reason.checkContent);
            // The line count is only known after layout, so the check is posted to run later; a
            // label that wraps to two or more lines is left-aligned, and a single line is centred.
            txtCheckTip.post(new Runnable() {
                @Override
                public void run() {
                    if(txtCheckTip.getLineCount() > 1){
                        txtCheckTip.setGravity(Gravity.LEFT);
                    }else{
                        txtCheckTip.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
            });
        } else {
            mAgreementLayout.setVisibility(View.GONE);
        }
        // Callers configure and display the dialog in one call.
        show();

    }

    public void setListener(DialogHelper.DialogHelperListener listener) {
        this.listener = listener;
    }


}
