/*
 * Parses the order history list and turns each entry into the shared OrderHistory model. The model
 * fills the common order list with a display status and an unfinished flag. The status comes from
 * the order state code together with the pay state code.
 */
package com.didi.ddrive.net.http.response;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.OrderHistory;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.model.PayState;
import com.didi.frame.business.Business;
import com.garvidor.didi.psnger.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 代驾历史订单
 */
public class KDOrderHistory {

    public HistoryItem[] orders;

    public static class HistoryItem {
        public long oid;
        /**
         * 下单时间，毫秒
         */
        public long stime;
        public int orderState;
        public int payState;
        public String startPoiName;
        public String endPoiName;

        /**
         * 转为订单列表的条目。进行中和未支付的订单为未完成。
         */
        public static OrderHistory toDDHistory(HistoryItem item) {
            OrderHistory history = new OrderHistory();
            history.business = Business.DDrive;
            history.oid = String.valueOf(item.oid);
            history.from = item.startPoiName;
            history.to = item.endPoiName;
            // stime is in epoch milliseconds and is shown as local wall-clock text with a fixed
            // pattern, for example "2015-03-01 21:05:00".
            history.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(new Date(item.stime));
            // The raw codes are copied before any mapping, so list users still see exactly what
            // the server sent.
            history.orderStatus = item.orderState;
            history.payState = item.payState;

            OrderState state = OrderState.fromStateCode(item.orderState);
            // Any pay code above CLOSED's code is folded into Payed before the lookup, so codes
            // past the known range are shown as paid. Codes at or below CLOSED go through
            // unchanged.
            int pay = item.payState > PayState.CLOSED.code ? PayState.Payed.code : item.payState;
            PayState payState = PayState.fromStateCode(pay);
            int statusId;
            // Only the two payment-dependent states look at payState. For example, CANCEL with
            // UnPayed is unfinished and unpaid, while CANCEL with CLOSED is shown as canceled.
            switch (state) {
                case ACCEPT:
                case ARRIVE:
                case START_SERVICE:
                case END_SERVICE:
                    history.unfinished = true;
                    statusId = R.string.ddrive_history_status_serving;
                    break;
                case SUBMIT_CHARGE:
                case CANCEL:
                    if (payState == PayState.UnPayed) {
                        history.unfinished = true;
                        statusId = R.string.ddrive_history_status_unpaid;
                    } else if (payState == PayState.Payed) {
                        statusId = R.string.ddrive_history_status_done;
                    } else {
                        statusId = R.string.ddrive_history_status_canceled;
                    }
                    break;
                case PAYED:
                    statusId = R.string.ddrive_history_status_done;
                    break;
                default:
                    statusId = R.string.ddrive_history_status_canceled;
                    break;
            }
            // The string is resolved at conversion time, so it uses the app language current at
            // that moment.
            history.status = ResourcesHelper.getString(statusId);
            return history;
        }
    }
}
