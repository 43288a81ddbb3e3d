/*
 * Sends group create, delete and rename requests and reports each outcome as a Boolean. Each
 * method builds a small JSON payload keyed by cate_id and/or cate_name and executes the matching
 * OwnCmd command. The LiveData whose onResponse sees that same command id publishes whether the
 * response type was 0. The response data is never read, so observers learn only success or
 * failure, not the new group's details.
 */
package com.fenlenia.lsplat.live.device;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.own.OwnCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroupViewModel extends BaseViewModel {

    /**
     * Publishes true only when the create response has type 0; the response body is ignored.
     */
    private final BaseLiveData<Boolean> createGroupLiveData = new BaseLiveData<Boolean>() {

        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == OwnCmd.REQUEST_CREATE_GROUP) {
                setValue(type == 0);
            }
        }
    };

    private final BaseLiveData<Boolean> deleteGroupLiveData = new BaseLiveData<Boolean>() {

        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == OwnCmd.REQUEST_DELETE_GROUP) {
                setValue(type == 0);
            }
        }
    };

    private final BaseLiveData<Boolean> editGroupLiveData = new BaseLiveData<Boolean>() {

        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == OwnCmd.REQUEST_CHANGE_GROUP_NAME) {
                setValue(type == 0);
            }
        }
    };

    public BaseLiveData<Boolean> getCreateGroupLiveData() {
        return createGroupLiveData;
    }

    public BaseLiveData<Boolean> getDeleteGroupLiveData() {
        return deleteGroupLiveData;
    }

    public BaseLiveData<Boolean> getEditGroupLiveData() {
        return editGroupLiveData;
    }

    /**
     * If building the payload throws JSONException, nothing is sent and no LiveData emits, so
     * observers wait without a result.
     */
    public void createGroup(String name) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("cate_name", name);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_CREATE_GROUP, jsonParam.toString());
        } catch (JSONException ignored) {

        }
    }

    public void deleteGroup(String groupId) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("cate_id", groupId);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_DELETE_GROUP, jsonParam.toString());
        } catch (JSONException ignored) {

        }
    }

    /**
     * The rename payload carries both the target cate_id and the new cate_name.
     */
    public void editGroup(String name,String groupId) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("cate_id", groupId);
            jsonParam.put("cate_name", name);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_CHANGE_GROUP_NAME, jsonParam.toString());
        } catch (JSONException ignored) {

        }
    }
}
