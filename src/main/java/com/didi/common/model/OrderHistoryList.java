/*
 * Parses one page of order history into two lists of OrderHistory entries, waiting and done, plus
 * a hasNext flag. Each list is read only when its key is present. It is built through JSONHelper
 * from a template OrderHistory, then scanned from the end to remove entries whose orderStatus is
 * 7. When a key is absent the list keeps its previous value, which is an empty ArrayList on a
 * fresh object.
 */
package com.didi.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryList extends BaseObject {
    public List<OrderHistory> waitingList = new ArrayList<OrderHistory>();
    public List<OrderHistory> doneList = new ArrayList<OrderHistory>();
    public long timeOffsets;
    public boolean hasNext;

    public List<OrderHistory> getWaitingList() {
        return waitingList;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // havenext must be exactly 1 for hasNext to be true; a missing key gives 0 and so false.
        hasNext = jsonObject.optInt("havenext") == 1;
        if (jsonObject.has("order_waiting")) {
            JSONArray array = jsonObject.optJSONArray("order_waiting");
            JSONHelper<OrderHistory> helper = new JSONHelper<OrderHistory>();
            OrderHistory item = new OrderHistory();
            waitingList = helper.parseJSONArray(array, item);
            // Walks backward so that removing an entry does not shift the indices still to be
            // visited. Removal goes through OrderHistory.equals, which matches by oid.
            for (int i = waitingList.size() - 1; i >= 0; i--) {
                // 去掉 classtype 为 7 的订单
                if (waitingList.get(i).orderStatus == 7) {
                    boolean result = waitingList.remove(waitingList.get(i));
                    waitingList.remove(result);
                }
            }
        }
        if (jsonObject.has("order_done")) {
            JSONArray array = jsonObject.optJSONArray("order_done");
            JSONHelper<OrderHistory> helper = new JSONHelper<OrderHistory>();
            OrderHistory item = new OrderHistory();
            doneList = helper.parseJSONArray(array, item);
            // Same backward filter as the waiting list, applied to finished orders.
            for (int i = doneList.size() - 1; i >= 0; i--) {
                // 去掉 classtype 为 7 的订单
                if (doneList.get(i).orderStatus == 7) {
                    boolean result = doneList.remove(doneList.get(i));
                    doneList.remove(result);
                }
            }
        }
    }

    public void setWaitingList(List<OrderHistory> waitingList) {
        this.waitingList = waitingList;
    }

    @Override
    public String toString() {
        return "OrderHistoryList [waitingList=" + waitingList + ", doneList="
                + doneList + ", timeOffsets=" + timeOffsets + ", errno="
                + errno + ", errmsg=" + errmsg + ", timeoffset=" + timeoffset
                + "]";
    }
}
