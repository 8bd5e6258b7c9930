/*
 * Clickable text span that opens a tel: URI for its phone number, but only while the given
 * FlipperView reports the wait-for-arrival info bar as current; each such tap is logged.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.didi.common.ui.component.FlipperView;
import com.didi.common.util.TraceLog;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

public class PhoneSpan extends ClickableSpan {
    private String phone;
    private static final String PREFIX = "tel:%s";
    private FlipperView flipperView;

    public PhoneSpan(String phone, FlipperView flipperView) {
        this.phone = phone;
        this.flipperView = flipperView;
    }

    @Override
    public void onClick(View widget) {
        // With no flipper view, or when its current index differs from the
        // car_wait_for_arrival_info_bar id, a tap does nothing.
        if (flipperView != null && flipperView.getCurrentViewIndex() == R.id.car_wait_for_arrival_info_bar) {
            // Example: a phone of 123 becomes tel:123; ACTION_VIEW on a tel URI opens the dialer
            // with the number rather than placing the call.
            Uri uri = Uri.parse(String.format(PREFIX, phone));
            Context context = widget.getContext();
            Intent call = new Intent(Intent.ACTION_VIEW, uri);
            call.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(call);
            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_message_phone_click");
        }

    }

    // 重写该方法，去掉下方的下划线
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

}
