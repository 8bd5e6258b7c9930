/*
 * Builds a non-cancelable promotional dialog from a CarFlag and shows it from within the
 * constructor. The constructor inflates one of two layouts, fills the coupon, driver and price
 * sections, and sets the title and button labels. processText turns brace-marked text into
 * enlarged, coloured spans and bracket-marked text into smaller, struck-through spans. Each button
 * dismisses the dialog first and then notifies the listener if one is set. Because the listener
 * field is read at click time, a listener set after construction still receives later clicks.
 */
package com.didi.frame.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.car.model.CarFlag;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.BaseDialog;
import com.didi.common.helper.ImageFetcher;
import com.garvidor.didi.psnger.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageDialog extends BaseDialog {

    /**
     * When this is null, clicks only dismiss the dialog.
     */
    private ImgDialogListener listener;

    private CarFlag flag;

    private Button cancel; //取消键

    private Button confirm; //确定键

    private ImageView dismiss; //关闭键

    private TextView title; // 标题

    private TextView driverText; // 司机信息
    private ImageView driverImg; //司机信息图片

    private TextView couponText; // 优惠券文本
    private ImageView couponImg; //优惠券图片

    /**
     * Inflated in init before show() runs, so that onCreate can attach it.
     */
    private View view;

    private TextView priceText;

    private ImageView priceImg; //价格图片

    private LinearLayout priceArea;

    private LinearLayout couponArea;

    private LinearLayout headArea;

    private ImageView headImg1;
    private ImageView headImg2;
    private ImageView headImg3;
    private TextView headImgTxt1;
    private TextView headImgTxt2;
    private TextView headImgTxt3;

    /**
     * Used by the close icon, and wired up only when showIds is true.
     */
    public View.OnClickListener disListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageDialog.this.dismiss();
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
     * Order matters: flag must be set before init, which reads it, and init ends by showing the
     * dialog.
     */
    public ImageDialog(Context context, CarFlag flag1) {
        super(context, R.style.CommonDialog);
        flag = flag1;
        setCancelable(false);
        init();
    }

    private void buildHead() {
        headImg1 = (ImageView) view.findViewById(R.id.image_dialog_head_img1);
        headImg2 = (ImageView) view.findViewById(R.id.image_dialog_head_img2);
        headImg3 = (ImageView) view.findViewById(R.id.image_dialog_head_img3);
        headImgTxt1 = (TextView) view.findViewById(R.id.image_dialog_head_img_txt1);
        headImgTxt2 = (TextView) view.findViewById(R.id.image_dialog_head_img_txt2);
        headImgTxt3 = (TextView) view.findViewById(R.id.image_dialog_head_img_txt3);
        headArea    = (LinearLayout) view.findViewById(R.id.image_dialog2_flag);
        // The three head images are shown all-or-nothing: if any one URL is empty, all three and
        // their container are hidden.
        if (TextUtils.isEmpty(flag.headImg1) || TextUtils.isEmpty(flag.headImg2) || TextUtils.isEmpty(flag.headImg3)) {
            headImg1.setVisibility(View.GONE);
            headImg2.setVisibility(View.GONE);
            headImg3.setVisibility(View.GONE);
            headArea.setVisibility(View.GONE);
        } else {
            headImg1.setVisibility(View.VISIBLE);
            headImg2.setVisibility(View.VISIBLE);
            headImg3.setVisibility(View.VISIBLE);
            headArea.setVisibility(View.VISIBLE);
            ImageFetcher.fetch(flag.headImg1,headImg1);
            ImageFetcher.fetch(flag.headImg2,headImg2);
            ImageFetcher.fetch(flag.headImg3,headImg3);
        }
        // The captions follow the same all-or-nothing rule, but independently of the images, so
        // captions can show while the images are hidden.
        if (TextUtils.isEmpty(flag.headImgTxt1) || TextUtils.isEmpty(flag.headImgTxt2) || TextUtils.isEmpty(flag.headImgTxt3)) {
            headImgTxt1.setVisibility(View.GONE);
            headImgTxt2.setVisibility(View.GONE);
            headImgTxt3.setVisibility(View.GONE);
        } else {
            headImgTxt1.setVisibility(View.VISIBLE);
            headImgTxt2.setVisibility(View.VISIBLE);
            headImgTxt3.setVisibility(View.VISIBLE);
            headImgTxt1.setText(flag.headImgTxt1);
            headImgTxt2.setText(flag.headImgTxt2);
            headImgTxt3.setText(flag.headImgTxt3);
        }
    }

    private void init() {
        int resId = R.layout.image_dialog;

        // A guideTo of 0 selects the second layout; any other value keeps the first.
        if (flag.guideTo == 0) {
            resId = R.layout.image_dialog2;
        }

        // Inflated with the application context and no parent; the view is attached later in
        // onCreate.
        view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(resId, null);
        cancel = (Button) view.findViewById(R.id.cancel);
        confirm = (Button) view.findViewById(R.id.confirm);
        dismiss = (ImageView) view.findViewById(R.id.dialog_dismiss_icon);
        title = (TextView) view.findViewById(R.id.dialog_img_title);

        couponArea = (LinearLayout) view.findViewById(R.id.car_image_dialog_coupon_area);
        couponText = (TextView) view.findViewById(R.id.car_image_dialog_coupon_text);
        couponImg = (ImageView) view.findViewById(R.id.car_image_dialog_coupon_img);
        priceArea = (LinearLayout) view.findViewById(R.id.car_image_dialog_price_area);
        priceText = (TextView) view.findViewById(R.id.car_image_dialog_price_text);
        priceImg = (ImageView) view.findViewById(R.id.car_image_dialog_price_img);
        driverText = (TextView) view.findViewById(R.id.car_image_dialog_drivers_text);
        driverImg = (ImageView) view.findViewById(R.id.car_image_dialog_drivers_img);

        cancel.setOnClickListener(canceListener);
        confirm.setOnClickListener(confirmListener);
        setDialog();
    }

    /**
     * 对含有关键点的文本进行出处理
     */
    private SpannableStringBuilder processText(String originalText) {
        SpannableStringBuilder resut;
        // Null or empty input yields an empty builder.
        if (!TextUtils.isEmpty(originalText)) {
            String tidyText;
            /* 匹配大括号*/
            Pattern pattern = Pattern.compile("(\\u007B)(.*?)(\\u007D)");
            Matcher matcher = pattern.matcher(originalText);
            tidyText = originalText;
            SpannableStringBuilder builder = new SpannableStringBuilder(originalText);
            // Each pass strips the first remaining brace pair from both tidyText and builder,
            // whose text stays equal, and then restarts matching on tidyText so that match indices
            // keep lining up with the builder. For "Fare {12} yuan", temp is "12" and index is 5.
            // The builder becomes "Fare 12 yuan" and the spans cover 5 to 7.
            while (matcher.find()) {
                // The lazy .*? ends each match at the first closing brace, and every brace inside
                // the match is removed.
                String temp = matcher.group().replace("{", "").replace("}", "");
                tidyText = tidyText.replaceFirst("(\\u007B)(.*?)(\\u007D)", Matcher.quoteReplacement(temp));
                int index = matcher.start();
                builder.replace(matcher.start(), matcher.end(), temp);
                matcher = pattern.matcher(tidyText);

                // The unwrapped text is enlarged 1.4 times and drawn in a fixed colour.
                builder.setSpan(new RelativeSizeSpan(1.4f), index, temp.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF8903")), index, temp.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            /* 匹配中括号*/
            pattern = Pattern.compile("(\\u005B)(.*?)(\\u005D)");
            matcher = pattern.matcher(tidyText);
            // The bracket pass works on the text after the braces were removed, so its indices
            // already reflect those removals. For "{12} [20]" the text is "12 [20]" by this point,
            // so index is 3 and temp is "20". The builder becomes "12 20", and the struck-through
            // span at 0.95 size covers 3 to 5.
            while (matcher.find()) {
                String temp = matcher.group().replace("[", "").replace("]", "");
                tidyText = tidyText.replaceFirst("(\\u005B)(.*?)(\\u005D)", Matcher.quoteReplacement(temp));
                int index = matcher.start();
                builder.replace(matcher.start(), matcher.end(), temp);
                matcher = pattern.matcher(tidyText);
                builder.setSpan(new RelativeSizeSpan(0.95f), index, temp.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StrikethroughSpan(), index, temp.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            resut = builder;
        } else {
            resut = new SpannableStringBuilder("");
        }
        return resut;
    }

    /**
     * 设置对话框
     */
    private void setDialog() {
        // The head section is filled only when guideTo is non-zero.
        if (flag.guideTo != 0) {
            buildHead();
        }
        // 显示优惠券信息
        setUpCoupon(flag);
        // 显示司机服务描述
        setUpDrivers(flag);
        // 显示价格文字
        setUpPrice(flag);
        title.setText(flag.guideTitle);
        cancel.setText(flag.leftButton);
        confirm.setText(flag.rightButton);
        // showIds decides whether the close icon is visible and clickable. When the icon is
        // hidden, the two buttons are the only way to close the dialog, because it is not
        // cancelable.
        if (flag.showIds) {
            dismiss.setVisibility(View.VISIBLE);
            dismiss.setOnClickListener(disListener);
        } else {
            dismiss.setVisibility(View.GONE);
        }

        // Showing the dialog here runs onCreate, which relies on view having been inflated
        // already.
        show();
    }

    /**
     * 显示优惠券信息及logo
     *
     * @param flag
     */
    private void setUpCoupon(CarFlag flag) {
        // The coupon area needs both text and an image URL; otherwise it is hidden and its text is
        // cleared.
        if (!TextUtils.isEmpty(flag.coupon) && !TextUtils.isEmpty(flag.couponUrl)) {
            couponArea.setVisibility(View.VISIBLE);
            couponText.setText(processText(flag.coupon));
            ImageFetcher.fetch(flag.couponUrl, couponImg);
        } else {
            couponArea.setVisibility(View.GONE);
            couponText.setText("");
        }
    }

    /**
     * 显示司机服务吧描述信息及logo
     *
     * @param flag
     */
    private void setUpDrivers(CarFlag flag) {
        // Unlike the coupon and price sections, the driver section is never hidden; empty text
        // becomes an empty string through processText.
        driverText.setText(processText(flag.driver));
        ImageFetcher.fetch(flag.driverUrl, driverImg);
    }

    /**
     * 显示价格文字
     *
     * @param flag
     */
    private void setUpPrice(CarFlag flag) {
        // Applies the same rule as the coupon: both text and URL are needed, or the area is
        // hidden.
        if (!TextUtils.isEmpty(flag.price) && !TextUtils.isEmpty(flag.priceUrl)) {
            priceArea.setVisibility(View.VISIBLE);
            priceText.setText(processText(flag.price));
            ImageFetcher.fetch(flag.priceUrl, priceImg);
        } else {
            priceArea.setVisibility(View.GONE);
            priceText.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view that init built before show() was called.
        setContentView(view);
    }

    public void setListener(ImgDialogListener li) {
        listener = li;
    }

    /**
     * Callbacks fire only after the dialog has been dismissed: onCancel and onConfirm for the two
     * buttons, and onDismiss for the close icon.
     */
    public interface ImgDialogListener {
        public abstract void onCancel();

        public abstract void onConfirm();

        public abstract void onDismiss();
    }
}
