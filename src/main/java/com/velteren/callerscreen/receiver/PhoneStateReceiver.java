/*
 * Turns phone-state broadcasts into call scenes and starts PhoneSceneService with a scene code and
 * a number. onReceive reads the state string and the number from the broadcast, maps the state to
 * a TelephonyManager CALL_STATE value and passes both to onCallStateChanged. On Android 9 and
 * later, a missing number is taken from Utils.incomingNumber on special devices or from a later
 * NLService callback. onCallStateChanged compares the new state with lastState and isIncoming to
 * tell ringing, outgoing, answered, missed and ended calls apart. lastState, isIncoming, mid_num
 * and state are static, so every receiver instance shares them.
 */
package com.velteren.callerscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velteren.callerscreen.service.NLService;
import com.velteren.callerscreen.service.PhoneSceneService;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.PhoneUtils;
import com.velteren.callerscreen.utils.Utils;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Picks a scene code from the change from lastState to state. Ringing gives 1. Off-hook gives
     * 2 when no ring came before it and 3 when it follows a ring. Idle gives 4 right after
     * ringing, 5 after an incoming call and 6 otherwise. Example: RINGING, OFFHOOK, IDLE sends
     * scene 1 with the number, then scene 3 with mid_num, then scene 5, and clears mid_num. It
     * starts the service through my_context, so it must run only after onReceive has stored that
     * context.
     */
    public void onCallStateChanged(int state, String incomingNumber) {
        try{
            if (lastState == state) {
                // No change, debounce extras
                return;
            }
            if (LogE.isLog) LogE.e("callstatus","状态:"+state);
            // A failure while dispatching still records the new state
            try {
                switch (state) {
                    //电话等待接听
                    case TelephonyManager.CALL_STATE_RINGING:
                        // The ringing number is kept in static mid_num because, on Android 9 and
                        // later, onReceive reads a number only from ringing broadcasts, so later
                        // off-hook and idle steps have none of their own.
                        mid_num = incomingNumber;
                        if (LogE.isLog) LogE.e("callstatus","来电响铃:"+incomingNumber);
                        // isIncoming stays true through the off-hook step, so the final idle can
                        // choose scene 5 rather than 6.
                        isIncoming = true;

                        Intent telephonering = new Intent(my_context, PhoneSceneService.class);
                        telephonering.putExtra("telephonering_sence",1);//来电响铃
                        telephonering.putExtra("telephonering_num",incomingNumber);
                        my_context.startService(telephonering);

                        break;
                    //电话接听
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // An off-hook that no ring preceded counts as an outgoing call. Its number
                        // is whatever onReceive left in coming_num, which may be null.
                        if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                            isIncoming = false;
                            mid_num = coming_num;
                            if (LogE.isLog) LogE.e("callstatus","去电:"+coming_num);
                            //去电
                            Intent outgoing = new Intent(my_context, PhoneSceneService.class);
                            outgoing.putExtra("telephonering_sence",2);//去电
                            outgoing.putExtra("telephonering_num",coming_num);
                            my_context.startService(outgoing);

                        } else {
                            isIncoming = true;
                            if (LogE.isLog) LogE.e("callstatus","来电接听:"+mid_num);
                            //来电
                            // Started listening!

                            Intent answered = new Intent(my_context, PhoneSceneService.class);
                            answered.putExtra("telephonering_sence",3);//来电接听
                            answered.putExtra("telephonering_num",mid_num);
                            my_context.startService(answered);

                        }

                        break;
                    //电话挂断
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Going straight from ringing to idle means the call was never answered.
                        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                            if (LogE.isLog) LogE.e("callstatus","来电未接挂断:"+mid_num);
                            //来电未接电话  挂断
                            // End of call!
                            Intent missed = new Intent(my_context, PhoneSceneService.class);
                            missed.putExtra("telephonering_sence",4);//来电未接电话挂断
                            missed.putExtra("telephonering_num",mid_num);
                            my_context.startService(missed);
                            // mid_num is cleared after each idle scene so the next call starts
                            // without a number.
                            mid_num = null;
                        } else if (isIncoming) {
                            if (LogE.isLog) LogE.e("callstatus","来电已接挂断:"+mid_num);
                            //来电已接 挂断
                            // End of call!
                            Intent incomingEnded = new Intent(my_context, PhoneSceneService.class);
                            incomingEnded.putExtra("telephonering_sence",5);//来电已接挂断
                            incomingEnded.putExtra("telephonering_num",mid_num);
                            my_context.startService(incomingEnded);
                            mid_num = null;

                        } else {
                            if (LogE.isLog) LogE.e("callstatus","去电挂断:"+mid_num);
                            //去电 挂断
                            // End of call!
                            Intent outgoingEnded = new Intent(my_context, PhoneSceneService.class);
                            outgoingEnded.putExtra("telephonering_sence",6);//去电挂断
                            outgoingEnded.putExtra("telephonering_num",mid_num);
                            my_context.startService(outgoingEnded);
                            mid_num = null;
                        }

                        // Also clears the number that onReceive reads on special devices, so a
                        // later call cannot pick up this one.
                        Utils.incomingNumber = null;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Updated only after the switch, so each branch above still compares against the
            // previous state.
            lastState = state;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Set true on ringing and false on an off-hook with no ring before it. It is not reset on
     * idle.
     */
    private static boolean isIncoming;

    /**
     * Number of the current call; static, so it is shared by all instances.
     */
    private static String mid_num = null;
    /**
     * Number from the current broadcast or from a fallback source. It belongs to this instance,
     * unlike mid_num.
     */
    private String coming_num;
    /**
     * Raw EXTRA_STATE string of the latest broadcast. The NLService callbacks read it when they
     * fire, not when they are registered.
     */
    private String stateChange;
    /**
     * Static and only overwritten on a match, so a state string that matches none of the three
     * keeps the previous value.
     */
    private static int state;
    private Context my_context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before any early return because onCallStateChanged starts the service through it.
        this.my_context=context;
        if (intent == null) {
            return;
        }
        // A broadcast without extras carries no state and is ignored.
        if (intent.getExtras() == null) {
            return;
        }
        if (LogE.isLog) {
            LogE.e("callstatus","来电广播监听");
        }
        // Outgoing-call broadcasts are skipped; an outgoing call is recognised later from an
        // off-hook state with no ring before it.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            return;
        }
        // Android 9+: the incoming number may be missing from the broadcast, the state is still delivered
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // Reset on every broadcast so a number from an earlier one is not reused; below, the
            // number is read only while ringing.
            coming_num = null;
            stateChange = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

            if (intent.getExtras().getString(TelephonyManager.EXTRA_STATE) != null && intent.getExtras().getString(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)){
                coming_num = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            }

            if (LogE.isLog){

                LogE.e("callstatus", "stateChange:" + stateChange);
                LogE.e("callstatus", "coming_num:" + coming_num);
            }

            if (coming_num == null ){

                // A ringing broadcast with no number first shows the guide notification from
                // PhoneUtils, then the fallbacks below are tried.
                if (stateChange != null && stateChange.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                    PhoneUtils.showGuideNotifi(my_context);

                }

                // Special devices take the number from Utils.incomingNumber, but only while the
                // app holds the default call-screening role. Without that role, nothing is
                // dispatched for this broadcast.
                if (Utils.isSpecialDevices()){
                    //特别的手机机型可以这样获取来电号码 但是是有手机权限和Default app权限。
                    if (PermissionUtil.isDefaultCallScreeningApp(my_context)){
                        if (Utils.incomingNumber != null){

                            coming_num = Utils.incomingNumber;
                            if (LogE.isLog){
                                LogE.e("callstatus", "default_call_screening_coming_num:" + coming_num);
                            }
                            // Maps the EXTRA_STATE string to the matching CALL_STATE constant
                            // before dispatch.
                            if (stateChange.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                                state = TelephonyManager.CALL_STATE_IDLE;
                            } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                                state = TelephonyManager.CALL_STATE_OFFHOOK;
                            } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                                state = TelephonyManager.CALL_STATE_RINGING;
                            }

                            onCallStateChanged(state, coming_num);
                        }else {
                            // With no stored number yet, dispatch waits for NLService to deliver
                            // one. An empty number is ignored, so nothing is sent until a
                            // non-empty one arrives.
                            NLService.setNumberCallBack(new NLService.GetNumberCallBack() {
                                @Override
                                public void onSuccess(String number) {
                                    if(!"".equals(number)) {
                                        coming_num = number;
                                        if (LogE.isLog){
                                            LogE.e("callstatus", "通知中获取的coming_num:" + coming_num);
                                        }
                                        if (stateChange.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                                            state = TelephonyManager.CALL_STATE_IDLE;
                                        } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                                            state = TelephonyManager.CALL_STATE_OFFHOOK;
                                        } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                                            state = TelephonyManager.CALL_STATE_RINGING;
                                        }
                                        onCallStateChanged(state, coming_num);
                                    }

                                }
                            });
                        }
                    }

                }else {
                    // Other devices always wait for NLService to supply the number, and dispatch
                    // happens in the callback instead of during this broadcast.
                    NLService.setNumberCallBack(new NLService.GetNumberCallBack() {
                        @Override
                        public void onSuccess(String number) {
                            if(!"".equals(number)) {
                                coming_num = number;
                                if (LogE.isLog){
                                    LogE.e("callstatus", "通知中获取的coming_num:" + coming_num);
                                }
                                if (stateChange.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                                    state = TelephonyManager.CALL_STATE_IDLE;
                                } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                                } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                                    state = TelephonyManager.CALL_STATE_RINGING;
                                }
                                onCallStateChanged(state, coming_num);
                            }

                        }
                    });
                }

            }else {
                // The broadcast carried a number, so it is dispatched right away.
                if (stateChange.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                    state = TelephonyManager.CALL_STATE_IDLE;
                } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                    state = TelephonyManager.CALL_STATE_RINGING;
                }
                onCallStateChanged(state, coming_num);
            }

        } else {
            // Before Android 9, a ringing broadcast without the number extra is dropped; other
            // states are still dispatched without a number.
            if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) || !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getExtras().getString(TelephonyManager.EXTRA_STATE))){
                // Before Android 9, the state and the number are both read straight from the
                // broadcast extras.
                stateChange = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                coming_num = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (LogE.isLog){
                    LogE.e("callstatus", "stateChange:" + stateChange);
                    LogE.e("callstatus", "coming_num: " + coming_num);
                }
                // A null number skips dispatch only for a ringing broadcast.
                if (coming_num != null || (stateChange != null && !stateChange.equals(TelephonyManager.EXTRA_STATE_RINGING))){
                    if (stateChange.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                        state = TelephonyManager.CALL_STATE_IDLE;
                    } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                        state = TelephonyManager.CALL_STATE_OFFHOOK;
                    } else if (stateChange.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                        state = TelephonyManager.CALL_STATE_RINGING;
                    }
                    onCallStateChanged(state, coming_num);
                }
            }else {
                if (LogE.isLog){
                    LogE.e("callstatus", "没有号码....");
                }

            }
        }

        return;

    }
}
