/*
 * Routes three kinds of server push (order data changes, new orders on a route and new order tips
 * for drivers) to listeners kept in static maps keyed by a caller tag. Registering a listener of a
 * kind also registers one receiver with Push for that message type if none is registered yet. The
 * receiver parses the bytes with Wire into the protobuf request, converts it to the model through
 * from, and posts delivery to the UI thread, where the map is iterated under its own lock.
 * Removing the last tag of a kind, or calling its unregister method, clears the map and drops the
 * receiver.
 */
package com.didi.beatles.helper;

import com.didi.beatles.model.pb.BtsDriverNewOrderTip;
import com.didi.beatles.model.pb.BtsNormalOrderPush;
import com.didi.beatles.model.pb.BtsOrderDataChangedTip;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.util.LogUtil;
import com.didi.frame.protobuffer.BeatlesDriverNewOrderTipReq;
import com.didi.frame.protobuffer.BeatlesNormalOrderPushReq;
import com.didi.frame.protobuffer.BeatlesOrderDataChangedTipReq;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.push.Push;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * Dispatches new order tips, new orders on route and order data changes
 * from push messages to the registered listeners.
 * 
 */

public class BtsPushHelper {
    /**
     * Carries the parsed model into the posted runnable as payload; the anonymous subclasses
     * supply run, and the base run does nothing.
     */
    public static class UIHandlerRunnable<T> implements Runnable {
        T payload;
        public UIHandlerRunnable(T payload) {
            this.payload = payload;
        }

        @Override
        public void run() {

        }
    }

    //order change
    public static Map<String, OnOrderChangeListener> orderChangeListeners = new HashMap<String, OnOrderChangeListener>();

    /**
     * A listener built without arguments keeps oid null and receives every change; one built with
     * an oid and role receives only changes whose order_id and user_role match both.
     */
    public static abstract class OnOrderChangeListener {
        private String oid = null;
        private int role;

        public OnOrderChangeListener() {
        }

        public OnOrderChangeListener(String oid, int role) {
            this.oid = oid;
            this.role = role;
        }

        public String getOid() {
            return this.oid;
        }

        public int getRole() {
            return this.role;
        }

        public abstract void onReceive(BtsOrderDataChangedTip orderDataChangedTip) ;
    }

    /**
     * Removing an unknown tag changes nothing, but if the map is then empty, the receiver is still
     * unregistered.
     */
    public static void removeOrderChangeListener(String tag){
        synchronized (orderChangeListeners){
            orderChangeListeners.remove(tag);
        }
        if(orderChangeListeners.isEmpty()){
            unregisterOrderChangerListener();
        }
    }

    /**
     * A tag already present has its listener replaced. The listener is put before the receiver
     * check, so the first message after registration already reaches it.
     */
    public static void registerOrderChangeListener(String tag, final OnOrderChangeListener listener) {

        final int pushMsgType = PushMessageType.kPushMessageTypeBeatlesOrderDataChangedTipReq.getValue();
        orderChangeListeners.put(tag, listener);
        // One receiver per message type serves all tags; later registrations only add to the map.
        if (!Push.hadRegisterReceiveListener(pushMsgType)) {
            Push.registerPushMessageReveiveListener(pushMsgType, new Push.OnPushMessageReceivedListener(){

                @Override
                public void onPushMessageReceived(int type, int len, byte[] data) {

                    try {
                        // A parse failure is caught as IOException and logged, and no listener is
                        // called for that message.
                        BeatlesOrderDataChangedTipReq orderDataChangeReq = new Wire().parseFrom(data,
                                BeatlesOrderDataChangedTipReq.class);
                        final BtsOrderDataChangedTip dataChangeReq = BtsOrderDataChangedTip.from(orderDataChangeReq);
                        LogUtil.d("onPushMessageReceived dataChangeReq=" + dataChangeReq);
                        UiThreadHandler.post(new UIHandlerRunnable<BtsOrderDataChangedTip>(dataChangeReq) {
                            @Override
                            public void run() {
                                synchronized (orderChangeListeners) {
                                    // Dispatch runs under the map's lock, the same lock that
                                    // removal and unregistering take.
                                    for (Iterator<?> it = orderChangeListeners.entrySet().iterator(); it.hasNext();) {
                                        Map.Entry<String, OnOrderChangeListener> entry =
                                                (Map.Entry<String, OnOrderChangeListener>)it.next();
                                        OnOrderChangeListener listener = entry.getValue();
                                        if(listener != null){
                                            // Example: a listener for oid "123" and role 1 gets a
                                            // tip with order_id "123" and user_role 1, but not one
                                            // for the same order with user_role 2, nor one for
                                            // order "124".
                                            if(listener.getOid() == null){
                                                listener.onReceive(payload);
                                            } else if(listener.getOid().equals(payload.order_id) &&
                                                    listener.getRole() == payload.user_role.intValue()){
                                                listener.onReceive(payload);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.e("onPushMessageReceived e=" + e.getMessage());
                    }

                }
            });
        }
    }

    public interface OnNewOrderOfRouteListener {
        void onReceive(BtsNormalOrderPush newOrderOfRouteTip);
    }
    public static Map<String, OnNewOrderOfRouteListener> newOrderOfRouteListeners = new HashMap<String, OnNewOrderOfRouteListener>();
    /**
     * Same as order change removal: once the map is empty, the new-order receiver is dropped.
     */
    public static void removeNewOrderOfRouteListener(String tag){
        synchronized (newOrderOfRouteListeners){
            newOrderOfRouteListeners.remove(tag);
        }
        if(newOrderOfRouteListeners.isEmpty()){
            unregisterNewOrderOfRouteListener();
        }
    }
    /**
     * Same flow as order change registration, but every non-null listener receives every new-order
     * push without filtering.
     */
    public static void registerNewOrderOfRouteListener(String tag, final OnNewOrderOfRouteListener listener) {

        final int pushMsgType = PushMessageType.kPushMessageTypeBeatlesNewOrderPushReq.getValue();
        newOrderOfRouteListeners.put(tag, listener);
        if (!Push.hadRegisterReceiveListener(pushMsgType)) {
            Push.registerPushMessageReveiveListener(pushMsgType, new Push.OnPushMessageReceivedListener(){
                @Override
                public void onPushMessageReceived(int type, int len, byte[] data) {

                    try {
                        BeatlesNormalOrderPushReq newOrderOfRouteTipReq = new Wire().parseFrom(data,
                                BeatlesNormalOrderPushReq.class);
                        final BtsNormalOrderPush newOrderOfRouteTip = BtsNormalOrderPush.from(newOrderOfRouteTipReq);
                        LogUtil.d("onPushMessageReceived newOrderOfRouteTipReq=" + newOrderOfRouteTip);
                        UiThreadHandler.post(new UIHandlerRunnable<BtsNormalOrderPush>(newOrderOfRouteTip) {
                            @Override
                            public void run() {
                                synchronized (newOrderOfRouteListeners) {
                                    for (Iterator<?> it = newOrderOfRouteListeners.entrySet().iterator(); it.hasNext();) {
                                        Map.Entry<String, OnNewOrderOfRouteListener> entry =
                                                (Map.Entry<String, OnNewOrderOfRouteListener>)it.next();
                                        OnNewOrderOfRouteListener listener = entry.getValue();
                                        if(listener != null){
                                            listener.onReceive(payload);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any failure in parsing or converting is caught here after its stack
                        // trace is printed, and no listener is called.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Drops every new-order listener at once, not just one tag, and unregisters the receiver, so a
     * later register call goes through the registration check again.
     */
    public static void unregisterNewOrderOfRouteListener() {
        synchronized (newOrderOfRouteListeners){
            newOrderOfRouteListeners.clear();
        }
        Push.unregisterPushMessageReceiveListener(
                PushMessageType.kPushMessageTypeBeatlesNewOrderPushReq.getValue());
    }

    public interface OnNewOrderTipListener {
        void onReceive(BtsDriverNewOrderTip newOrderTip);
    }
    public static Map<String, OnNewOrderTipListener> newOrderTipListeners = new HashMap<String, OnNewOrderTipListener>();
    public static void removeNewOrderTipListener(String tag){
        synchronized (newOrderTipListeners){
            newOrderTipListeners.remove(tag);
        }
        if(newOrderTipListeners.isEmpty()){
            unregisterNewOrderTipListener();
        }
    }
    /**
     * Same flow again for driver new order tips; each non-null listener gets every tip.
     */
    public static void registerNewOrderTipListener(String tag, final OnNewOrderTipListener listener) {

        final int pushMsgType = PushMessageType.kPushMessageTypeBeatlesDriverNewOrderTipReq.getValue();
        newOrderTipListeners.put(tag, listener);
        if (!Push.hadRegisterReceiveListener(pushMsgType)) {
            Push.registerPushMessageReveiveListener(pushMsgType, new Push.OnPushMessageReceivedListener(){
                @Override
                public void onPushMessageReceived(int type, int len, byte[] data) {

                    try {
                        // The parsed request goes straight into BtsDriverNewOrderTip.from, and
                        // only its order_list_type is logged.
                        final BtsDriverNewOrderTip newOrderTipReq = BtsDriverNewOrderTip.from(
                                new Wire().parseFrom(data, BeatlesDriverNewOrderTipReq.class));
                        LogUtil.d("onPushMessageReceived newOrderTipReq=" + newOrderTipReq.order_list_type);

                        UiThreadHandler.post(new UIHandlerRunnable<BtsDriverNewOrderTip>(newOrderTipReq) {
                            @Override
                            public void run() {
                                synchronized (newOrderTipListeners) {
                                    for (Iterator<?> it = newOrderTipListeners.entrySet().iterator(); it.hasNext();) {
                                        Map.Entry<String, OnNewOrderTipListener> entry =
                                                (Map.Entry<String, OnNewOrderTipListener>)it.next();
                                        OnNewOrderTipListener listener = entry.getValue();
                                        if(listener != null){
                                            listener.onReceive(payload);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Clears all tip listeners and drops the tip receiver; removeNewOrderTipListener calls this
     * once its map is empty.
     */
    public static void unregisterNewOrderTipListener() {
        synchronized (newOrderTipListeners){
            newOrderTipListeners.clear();
        }
        Push.unregisterPushMessageReceiveListener(
                PushMessageType.kPushMessageTypeBeatlesDriverNewOrderTipReq.getValue());
    }

    /**
     * Clears all order change listeners and drops that receiver; removeOrderChangeListener calls
     * this once the map becomes empty.
     */
    public static void unregisterOrderChangerListener() {
        synchronized (orderChangeListeners){
            orderChangeListeners.clear();
        }
        Push.unregisterPushMessageReceiveListener(
                PushMessageType.kPushMessageTypeBeatlesOrderDataChangedTipReq.getValue());
    }
}
