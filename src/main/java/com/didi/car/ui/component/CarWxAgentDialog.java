/*
 * Dialog with a title, a subtitle, two buttons, an agreement row and a list of text rows built
 * from one '&'-separated string. init inflates the view in the constructor and onCreate attaches
 * it; setDialog fills the texts, adds the rows and shows the dialog. Tapping the agreement row
 * opens the agreement through CarRequest without closing the dialog. Each button dismisses and
 * then calls onCancel or onConfirm on the ImgDialogListener.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.car.net.CarRequest;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.BaseDialog;
import com.garvidor.didi.psnger.R;

import x.Button;

public class CarWxAgentDialog extends BaseDialog {

    private Button cancel;
    private Button confirm;
    private LinearLayout mAgreementLayout;
    private LinearLayout mCommonArea;
    private ImgDialogListener listener;
    private View view;
    private TextView title;
    private TextView mSubTitle;

    public CarWxAgentDialog(Context context) {
        super(context, R.style.CommonDialog);
        init();

    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getAppContext());
        view = inflater.inflate(R.layout.wxagent_dialog, null);

        cancel = (Button) view.findViewById(R.id.cancel);
        confirm = (Button) view.findViewById(R.id.confirm);
        title = (TextView) view.findViewById(R.id.dialog_img_title);
        mSubTitle = (TextView) view.findViewById(R.id.dialog_img_sub_title);
        mAgreementLayout = (LinearLayout) view.findViewById(R.id.wxagent_agree_layout);
        // Does not dismiss, so the dialog stays open while the agreement is opened.
        mAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarRequest.redirectToWxagentAgreement(getContext());
            }
        });
        mCommonArea = (LinearLayout) view.findViewById(R.id.car_image_dialog_common_area);
        cancel.setOnClickListener(canceListener);
        confirm.setOnClickListener(confirmListener);

    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(view);
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    /**
     * onDismiss is reached only through this listener, which the class exposes for callers to
     * attach to a view.
     */
    public View.OnClickListener disListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    };
    private View.OnClickListener canceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    };
    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    };

    /**
     * cencel and confirm are the button labels; commonString must be non-null, because
     * setCommonArea splits it.
     */
    public void setDialog(String ti, String subTitle, String cencel, String confirm, String commonString) {
        title.setText(ti);
        mSubTitle.setText(subTitle);
        this.cancel.setText(cencel);
        this.confirm.setText(confirm);
        setCommonArea(commonString);
        show();

    }

    public void setListener(ImgDialogListener listener) {
        this.listener = listener;
    }

    public interface ImgDialogListener {
        void onCancel();

        void onConfirm();

        void onDismiss();
    }

    /**
     * Example: "a&b" gives two rows, each a CarImageTextItemView with the message_icon_weixinpay
     * drawable and one segment; a string with no '&' gives one row, and String.split drops
     * trailing empty segments. Rows are appended to whatever the area already holds.
     */
    private void setCommonArea(String commString) {
        String[] strings = commString.split("&");
        for(String s : strings){
            CarImageTextItemView itemView = new CarImageTextItemView(getContext());
            itemView.fillData(R.drawable.message_icon_weixinpay, s);
            mCommonArea.addView(itemView);
        }
    }
}
