/*
 * An Activity that takes a payment request from its launching Intent (a command number, a JSON
 * payload and an order string) and runs one of two payment flows. For 2087/3011 it passes the
 * order string to JPay; on success it either runs command 2088 through AppCoreIml on the IoT path
 * or checks the order on a background thread through WebLoginOrPayWork. For 3010 it parses a goods
 * item and starts PayPalAction, and the result comes back through onActivityResult. Other outcomes
 * post a PayResultEvent on the default EventBus and then call finish(). onCreate fills the fields
 * that the callbacks read later.
 */
package com.fenlenia.lsplat.third.payandlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.live.device.Goods;
import com.fenlenia.lsplat.third.WebLoginOrPayWork;
import com.fenlenia.lsplat.wechatpay.JPay;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    /**
     * Shared by every callback and reassigned for each outcome; the worker threads also write it
     * before posting.
     */
    private PayResultEvent payResultEvent;
    private String mJsonData;
    private String mOid;
    /**
     * Defaults to -1 when the extra is absent, which matches no case. It is copied into every
     * PayResultEvent so a receiver can tell which request the event answers.
     */
    private int mCmd;
    private JSONObject jsonObject;
    private String mPrice;
    private String moneyType;
    /**
     * For 2087/3011 this comes from the string field "channel" parsed with Integer.parseInt. For
     * 3010 it comes from the int field "channelID", where optInt gives 0 when the field is
     * missing.
     */
    private int channelID;
    private String mOrderId;
    private String mDeviceId;
    private String iotId;
    /**
     * Picks the IoT branch, both when parsing and on success; stays false unless the Intent
     * carries the extra.
     */
    private boolean isIot = false;
    private String mUserId;
    /**
     * Set only by the 3010 flow; confirmSuccess later reads its pfe id.
     */
    private Goods.BtvGoodItem mCouldTypeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mJsonData = intent.getStringExtra("jsondata");
        mCmd = intent.getIntExtra("cmd", -1);
        mOid = intent.getStringExtra("oId");
        if(intent.hasExtra("isIot")) {
            isIot = intent.getBooleanExtra("isIot",false);
        }
        // Returns before any flow is chosen, so nothing is posted and finish() is not called from
        // here.
        if(mJsonData == null) {
            return;
        }
        switch (mCmd) {
            case 2087:
            case 3011:
                try {
                    // With isIot only iot_id is read; otherwise device_id and channel are read.
                    // optString gives "" for a missing channel, and Integer.parseInt throws
                    // NumberFormatException for "" or any non-numeric text; this catch covers only
                    // JSONException.
                    jsonObject = new JSONObject(mJsonData);
                    if(isIot) {
                        iotId = jsonObject.optString("iot_id");
                    }else {
                        mDeviceId = jsonObject.optString("device_id");
                        channelID = Integer.parseInt(jsonObject.optString("channel"));
                    }
                    // The order id is parsed from the separate oId string, and that same oId
                    // string is handed whole to JPay.toPay.
                    mOrderId = new JSONObject(mOid).optString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JPay.getIntance(this).toPay(mOid,new JPay.JPayListener() {
                    @Override
                    public void onPaySuccess() {
                        if(isIot) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("order_id",mOrderId);
                                jsonObject.put("iot_id",iotId);
                                jsonObject.put("pay_config","bitvision-android");
                                // On the IoT path success goes to command 2088
                                // with a fixed pay_config. No PayResultEvent is posted on this
                                // path.
                                AppCoreIml.getInstance().exec(2088,jsonObject.toString(),1);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                payResultEvent = new PayResultEvent();
                                payResultEvent.setCmd(mCmd);
                                if(e.getMessage() != null) {
                                    payResultEvent.setErrMsg(e.getMessage());
                                }
                                payResultEvent.setResultCode(30006);
                                EventBus.getDefault().post(payResultEvent);
                                finish();
                            }

                        }else {
                            // The map holds only the key names with empty values, while the JSON
                            // string carries the actual values; both are passed to
                            // checkWechatPayOrder.
                            final WebLoginOrPayWork webLoginOrPayWork = new WebLoginOrPayWork();
                            final Map<String, String> checkOrder = new HashMap<String, String>();
                            checkOrder.put("order_id", "");
                            checkOrder.put("device_id", "");
                            checkOrder.put("channel", "");
                            final JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("order_id", mOrderId);
                                jsonObject.put("device_id", mDeviceId);
                                jsonObject.put("channel", channelID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // checkWechatPayOrder returns the event directly rather than by
                            // callback, so it runs on a new thread. The post and finish() also
                            // happen on that thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    payResultEvent = webLoginOrPayWork.checkWechatPayOrder(mCmd, checkOrder, jsonObject.toString());
                                    EventBus.getDefault().post(payResultEvent);
                                    finish();
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onPayError(int error_code, String message) {
                        // Only the message is forwarded; error_code is dropped and the result code
                        // is always 30006.
                        payResultEvent = new PayResultEvent();
                        payResultEvent.setCmd(mCmd);
                        payResultEvent.setErrMsg(message);
                        payResultEvent.setResultCode(30006);
                        EventBus.getDefault().post(payResultEvent);
                        finish();
                    }

                    @Override
                    public void onPayCancel() {
                        // Cancellation is reported as 30004 with no error message.
                        payResultEvent = new PayResultEvent();
                        payResultEvent.setCmd(mCmd);
                        payResultEvent.setResultCode(30004);
                        EventBus.getDefault().post(payResultEvent);
                        finish();
                    }
                });
                break;
            case 3010:
                try {
                    jsonObject = new JSONObject(mJsonData);
                    // The nested could_type_bean value is turned back into a string and parsed. A
                    // null result finishes the activity without posting any event.
                    mCouldTypeBean = Goods.BtvGoodItem.parse(String.valueOf(jsonObject.get("could_type_bean")));
                    if(mCouldTypeBean == null) {
                        finish();
                        return;
                    }
                    // Kept as a string and turned into a BigDecimal for doPayPalPay. For example,
                    // a price of 9.99 becomes "9.99" and then BigDecimal 9.99.
                    mPrice = String.valueOf(mCouldTypeBean.getPrice());
                    moneyType = mCouldTypeBean.getCurrency();
                    mUserId = jsonObject.optString("user_id");
                    mDeviceId = jsonObject.optString("device_id");
                    channelID = jsonObject.optInt("channelID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The service is started before the payment call and stopped in onDestroy. The
                // payment result arrives later in onActivityResult.
                PayPalAction.getInstance().startPayPalService(this);
                PayPalAction.getInstance().doPayPalPay(this,new BigDecimal(mPrice),moneyType,mUserId,mDeviceId,channelID);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 409 is handled; other results are passed to the superclass only.
        if (requestCode == 409) {
            PayPalAction.getInstance().confirmPayResult(this, requestCode, resultCode, data, new PayPalAction.DoResult() {
                @Override
                public void confirmSuccess(String txnId) {
                    final WebLoginOrPayWork webLoginOrPayWork = new WebLoginOrPayWork();
                    // Same pattern as the order check: the map holds empty placeholders for the
                    // keys and the JSON body holds the values. The "key" value is one of two fixed
                    // strings, chosen by whether WorkContext.CONTEXT_APP equals 2.
                    final Map<String, String> paypalOrder = new HashMap<String, String>();
                    paypalOrder.put("txn_id", "");
                    paypalOrder.put("pfe_id", "");
                    paypalOrder.put("device_id", "");
                    paypalOrder.put("channel", "");
                    paypalOrder.put("key", "");
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("txn_id",txnId);
                        // mCouldTypeBean was set in onCreate by the 3010 flow.
                        jsonObject.put("pfe_id",mCouldTypeBean.getPfeId());
                        jsonObject.put("device_id",mDeviceId);
                        jsonObject.put("channel",channelID);
                        jsonObject.put("key",(WorkContext.CONTEXT_APP == 2)?"bitvision":"freeip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            payResultEvent = webLoginOrPayWork.requestPaypalOrder(mCmd,paypalOrder,jsonObject.toString());
                            EventBus.getDefault().post(payResultEvent);
                            finish();
                        }
                    }).start();
                }

                @Override
                public void confirmNetWorkError() {
                    // Outcome codes on this path are 30006 for a network error, 30004 for a
                    // customer cancel and 30005 for an invalid payment configuration.
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    payResultEvent.setResultCode(30006);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                }

                @Override
                public void customerCanceled() {
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    payResultEvent.setResultCode(30004);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                }

                @Override
                public void invalidPaymentConfiguration() {
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    payResultEvent.setResultCode(30005);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the 2087/3011 flows, where the service was never
        // started.
        PayPalAction.getInstance().stopPayPalService(this);
        super.onDestroy();
    }
}
