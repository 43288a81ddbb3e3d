/*
 * Lists a device's event messages for one day, fetched in pages through command 2082, and deletes
 * selected messages through command 2084. refresh resets the paging token to 0 and enters refresh
 * mode, while load reuses the token from the last reply. Replies arrive through the EventBus
 * subscriber, which takes the next token from the first item and passes the page to showData. The
 * device id's form decides whether one id or a list of ids is sent.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenlenia.lsplat.bitdog.ui.activity.EventGroupActivity;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.longse.lsapc.lsacore.mode.Result;
import com.longse.lsapc.lsacore.sapi.log.KLog;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class IotEventListActivity extends EventGroupActivity{

    /**
     * Paging cursor: set to 0 by refresh and replaced by the first item's token after each
     * successful page.
     */
    private int nextToken = 0;
    private String iotId;
    /**
     * -1 means not yet decided. 1 means iotId looks like a JSON array and is sent unquoted as
     * iotIds; 0 means it is sent quoted as iotId.
     */
    private int isNvr = -1;

    /**
     * Each request asks for up to 20 messages, with start and end times in milliseconds from
     * getDayTime.
     */
    private static final String request_params = "{\"nextToken\":%d,\"maxResults\":20,\"type\":\"MESSAGE\",\"iotId\":\"%s\",\"startCreateTime\":%d,\"endCreateTime\":%d}";
    private static final String request_params2 = "{\"nextToken\":%d,\"maxResults\":20,\"type\":\"MESSAGE\",\"iotIds\":%s,\"startCreateTime\":%d,\"endCreateTime\":%d}";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iotViewSetting();
    }

    @Override
    public void refresh(String dateStr) {
        // The id and the NVR flag are fixed on the first refresh, and load uses them as set here.
        // For example, an id of ["a","b"] sets isNvr to 1 and is sent as "iotIds":["a","b"].
        if (iotId == null){
            iotId = getDeviceId_2();
        }
        if (isNvr == -1){
            isNvr = 0;
            if (iotId.startsWith("[") && iotId.endsWith("]")){
                isNvr = 1;
            }
        }
        isRefreshMode = true;
        nextToken = 0;
        long[] timeRange = getDayTime(dateStr);
        String paramStr = isNvr == 1?String.format(request_params2,nextToken,iotId,timeRange[0],timeRange[1])
                :String.format(request_params,nextToken,iotId,timeRange[0],timeRange[1]);
        showProgressDialog();
        AppCoreIml.getInstance().exec(2082,
                paramStr,
                1);
    }

    @Override
    public void load(String dateStr) {
        isRefreshMode = false;
        long[] timeRange = getDayTime(dateStr);
        String paramStr = isNvr == 1?String.format(request_params2,nextToken,iotId,timeRange[0],timeRange[1])
                :String.format(request_params,nextToken,iotId,timeRange[0],timeRange[1]);
        showProgressDialog();
        AppCoreIml.getInstance().exec(2082,
                paramStr,
                1);
    }

    @Subscribe
    public void iotEventMsgResult(Result r) {
        if(r == null)return;
        KLog.getInstance().d("debug getResult cmd = %d",r.getCmd()).print();
        // An empty page still goes to showData. Any exception while reading the page is swallowed.
        if(r.getCmd() == 2082) {
            dismissProgressDialog();
            if (r.getExecResult() == 0) {
                try {
                    Object obj = r.getObj();
                    if (obj != null && obj instanceof List) {
                        List iotEventMsgInfoList = (List) obj;
                        if (iotEventMsgInfoList != null && iotEventMsgInfoList.size() > 0) {
                            IotEventMsgInfo iotEventMsgInfo = (IotEventMsgInfo) iotEventMsgInfoList.get(0);
                            if (iotEventMsgInfo != null) {
                                nextToken = iotEventMsgInfo.getNextToken();
                            }
                        }
                        showData(iotEventMsgInfoList);
                    }
                } catch (Exception e) {
                }
            } else {
                handleError(r.getExecResult(), 2082, r.getObj());
            }
        }else if(r.getCmd() == 2084){
            dismissProgressDialog();
            if(r.getExecResult() != 0){
                handleError(r.getExecResult(),2082,r.getObj());
            }
        }
    }

    @Override
    public void delete(List<IEventMessage> select) {
        // Builds a body of the form {"ids":[...]} from the selected messages.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0;i < select.size();i++){
            // The ids sent are each message's id.
            jsonArray.put(select.get(i).id());
        }
        try{
            jsonObject.put("ids",jsonArray);
        }catch (Exception e){

        }
        showProgressDialog();
        AppCoreIml.getInstance().exec(2084,
                jsonObject.toString(),
                1);
    }

    /**
     * dateStr is in seconds. Empty or unparsable input falls back to now. For example, "86400"
     * becomes 86400000 ms, and the result is 00:00:00.000 to 23:59:59.999 of that local day.
     * Milliseconds are set to 0 for the start bound and 999 for the end bound.
     */
    private long[] getDayTime(String dateStr){
        long [] time_range = new long[2];
        long time;
        if (TextUtils.isEmpty(dateStr)){
            time = System.currentTimeMillis();
        }else{
            try{
                time = Long.valueOf(dateStr)*1000;
            }catch (Exception e){
                time = System.currentTimeMillis();
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        time_range[0] = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY,23);
        c.set(Calendar.MINUTE,59);
        c.set(Calendar.SECOND,59);
        c.set(Calendar.MILLISECOND,999);
        time_range[1] = c.getTimeInMillis();
        return time_range;
    }
}
