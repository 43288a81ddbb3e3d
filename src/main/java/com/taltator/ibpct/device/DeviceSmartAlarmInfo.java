/*
 * Holds one smart-alarm configuration for a device and converts it to and from JSON. parse builds
 * an instance from a JSONObject and reads most optional keys only when they are present. toJson
 * writes the fields back, so the sentinels kept on input decide what is sent: -1 in snapType,
 * minFaceSize and enableDrawTrackBox, and null in the boxed detect flags, the arrays and the
 * nested objects, mean the key is left out. Whether minFaceSize is set also changes the shape of
 * sensitivity and, on output, the padding of area points. Area and face-rectangle items go through
 * DeviceEventAreaItem, linkage data goes through LinkageActionInfo, and the incoming trigger
 * object goes through BaseDeviceLocalInfo.parseJsonValue.
 */
package com.taltator.ibpct.device;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceSmartAlarm
 */
public class DeviceSmartAlarmInfo implements IJsonParam
{

    /**
     * 布防时间段
     */
    public int[][][] schedule;

    /**
     * 是否启用
     */
    public boolean enable;

    /**
     * 联动设置
     */
    public int alarmLinkScope;

    /**
     * 是否ftp上传
     */
    public int enableAlarmFtp;

    /**
     * 是否发送email
     */
    public int enableAlarmSmtp;

    /**
     * 是否触发云报警
     */
    public int enableAlarmCloud;

    /**
     * 是否触发录像
     */
    public int enableAlarmRecord;

    /**
     * toJson always writes these four, together with the four trigger flags above, inside one
     * "trigger" object, and sends 0 for any that was never set.
     */
    public int enableAlarmIo;
    public int enableAlarmFlash;
    public int enableAlarmSound;
    public int enableAlarmFlashAll;

    /**
     * -1:未设置;0:关闭;1:开启目标绘制
     */
    public int enableDrawTrackBox = -1;

    /**
     * 最小脸尺寸，-1表示未设置
     */
    public int minFaceSize = -1;

    /**
     * 灵敏度
     */
    public int[] sensitivity = null;

    /**
     * 持续时间
     */
    public int[] time = null;

    /**
     * 方向
     */
    public int[] direction = null;

    /**
     * 人数数量
     */
    public int[] persionNum = null;

    /**
     * 区域
     */
    public DeviceEventAreaItem[] areaItem;

    /**
     * Boxed so that null can mean the key was absent in parse; toJson then omits the key instead
     * of sending false.
     */
    public Boolean enableVehicleDetect;

    /**
     * Follows the same null-means-omitted rule as enableVehicleDetect.
     */
    public Boolean enableHumanDetect;

    // 对应minFaceRectPix字段
    public DeviceEventAreaItem minFaceRectItem;

    public int serverAlarm;

    /**
     * -1 marks unset: parse keeps -1 when the key is missing, and toJson skips the key while it is
     * -1.
     */
    public int snapType = -1;

    /**
     * Stays null unless parse found "linkageActionInfo"; toJson writes it only when it is
     * non-null.
     */
    public LinkageActionInfo linkageActionInfo;

    /**
     * parse fills this only when the input carries minFaceSize, and stores 0 when its own key is
     * missing; toJson sends neither this nor heightPix.
     */
    public int widthPix;

    public int heightPix;

    /**
     * parse reads this under the same minFaceSize condition as widthPix and heightPix, and toJson
     * does not write it either.
     */
    public int minFacePixThresold;

    public LinkageActionInfo getLinkageActionInfo()
    {
        return linkageActionInfo;
    }

    public void setLinkageActionInfo(LinkageActionInfo linkageActionInfo)
    {
        this.linkageActionInfo = linkageActionInfo;
    }

    /**
     * <默认构造函数>
     */
    public DeviceSmartAlarmInfo()
    {

    }

    public Boolean isEnableHumanDetect()
    {
        return enableHumanDetect;
    }

    /**
     * Takes a primitive, so this setter cannot restore null; once it runs, toJson sends the flag
     * until the field is set to null directly.
     */
    public void setEnableHumanDetect(boolean enableHumanDetect)
    {
        this.enableHumanDetect = enableHumanDetect;
    }

    public Boolean isEnableVehicleDetect()
    {
        return enableVehicleDetect;
    }

    /**
     * Behaves like setEnableHumanDetect: a value set here is sent by toJson until the field is set
     * to null directly.
     */
    public void setEnableVehicleDetect(boolean enableVehicleDetect)
    {
        this.enableVehicleDetect = enableVehicleDetect;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public int getAlarmLinkScope()
    {
        return alarmLinkScope;
    }

    public void setAlarmLinkScope(int alarmLinkScope)
    {
        this.alarmLinkScope = alarmLinkScope;
    }

    public int[] getSensitivity()
    {
        return sensitivity;
    }

    public void setSensitivity(int[] sensitivity)
    {
        this.sensitivity = sensitivity;
    }

    public int[] getTime()
    {
        return time;
    }

    public void setTime(int[] time)
    {
        this.time = time;
    }

    public int[] getDirection()
    {
        return direction;
    }

    public void setDirection(int[] direction)
    {
        this.direction = direction;
    }

    public int[] getPersionNum()
    {
        return persionNum;
    }

    public void setPersionNum(int[] persionNum)
    {
        this.persionNum = persionNum;
    }

    public DeviceEventAreaItem[] getAreaItem()
    {
        return areaItem;
    }

    public void setAreaItem(DeviceEventAreaItem[] areaItem)
    {
        this.areaItem = areaItem;
    }

    public int[][][] getSchedule()
    {
        return schedule;
    }

    public void setSchedule(int[][][] schedule)
    {
        this.schedule = schedule;
    }

    public int getEnableAlarmSmtp()
    {
        return enableAlarmSmtp;
    }

    public void setEnableAlarmSmtp(int enableAlarmSmtp)
    {
        this.enableAlarmSmtp = enableAlarmSmtp;
    }

    public int getEnableAlarmFtp()
    {
        return enableAlarmFtp;
    }

    public void setEnableAlarmFtp(int enableAlarmFtp)
    {
        this.enableAlarmFtp = enableAlarmFtp;
    }

    public int getEnableAlarmCloud()
    {
        return enableAlarmCloud;
    }

    public void setEnableAlarmCloud(int enableAlarmCloud)
    {
        this.enableAlarmCloud = enableAlarmCloud;
    }

    public int getEnableAlarmRecord()
    {
        return enableAlarmRecord;
    }

    public void setEnableAlarmRecord(int enableAlarmRecord)
    {
        this.enableAlarmRecord = enableAlarmRecord;
    }

    public int getEnableAlarmIo()
    {
        return enableAlarmIo;
    }

    public void setEnableAlarmIo(int enableAlarmIo)
    {
        this.enableAlarmIo = enableAlarmIo;
    }

    public int getEnableAlarmFlash()
    {
        return enableAlarmFlash;
    }

    public void setEnableAlarmFlash(int enableAlarmFlash)
    {
        this.enableAlarmFlash = enableAlarmFlash;
    }

    public int getEnableAlarmSound()
    {
        return enableAlarmSound;
    }

    public void setEnableAlarmSound(int enableAlarmSound)
    {
        this.enableAlarmSound = enableAlarmSound;
    }

    public int getEnableAlarmFlashAll()
    {
        return enableAlarmFlashAll;
    }

    public void setEnableAlarmFlashAll(int enableAlarmFlashAll)
    {
        this.enableAlarmFlashAll = enableAlarmFlashAll;
    }

    public int getEnableDrawTrackBox()
    {
        return enableDrawTrackBox;
    }

    /**
     * Pass -1 to leave the key out; toJson sends 0 as false and any other value as true.
     */
    public void setEnableDrawTrackBox(int enableDrawTrackBox)
    {
        this.enableDrawTrackBox = enableDrawTrackBox;
    }

    public int getMinFaceSize()
    {
        return minFaceSize;
    }

    /**
     * Any value other than -1 switches toJson to the face-size format for both sensitivity and
     * area.
     */
    public void setMinFaceSize(int minFaceSize)
    {
        this.minFaceSize = minFaceSize;
    }

    public DeviceEventAreaItem getMinFaceRectItem()
    {
        return minFaceRectItem;
    }

    public void setMinFaceRectItem(DeviceEventAreaItem minFaceRectItem)
    {
        this.minFaceRectItem = minFaceRectItem;
    }

    public int getServerAlarm()
    {
        return serverAlarm;
    }

    public void setServerAlarm(int serverAlarm)
    {
        this.serverAlarm = serverAlarm;
    }

    public int getSnapType()
    {
        return snapType;
    }

    public void setSnapType(int snapType)
    {
        this.snapType = snapType;
    }

    /**
     * Returns null for null input. Keys that are absent leave the field defaults, except enable
     * and alarmLinkScope, which optBoolean and optInt read as false and 0 when missing.
     */
    public static DeviceSmartAlarmInfo parse(JSONObject json)
    {
        if (null == json)
        {
            return null;
        }
        DeviceSmartAlarmInfo alarm = new DeviceSmartAlarmInfo();
        alarm.enable = json.optBoolean("enable");
        // The presence of minFaceSize, not its value, gates the three pixel fields here and the
        // single-number form of sensitivity below; optInt yields 0 for any of those keys that is
        // missing.
        if (json.has("minFaceSize"))
        {
            alarm.minFaceSize = json.optInt("minFaceSize");

            // 解析前端图像的宽
            alarm.widthPix = json.optInt("widthPix");
            // 解析前端图像的高
            alarm.heightPix = json.optInt("heightPix");
            // 最小脸像素阈值
            alarm.minFacePixThresold = json.optInt("minFacePixThresold");
        }
        // Set only when present, so a missing key keeps the -1 that tells toJson to omit it.
        if (json.has("snapType"))
        {
            alarm.snapType = json.optInt("snapType");
        }
        // Left null when absent, and toJson reads null as do-not-send.
        if (json.has("enableHumanDetect"))
        {
            alarm.enableHumanDetect = json.optBoolean("enableHumanDetect");
        }
        if (json.has("enableVehicleDetect"))
        {
            alarm.enableVehicleDetect = json.optBoolean("enableVehicleDetect");
        }

        alarm.alarmLinkScope = json.optInt("alarmLinkScope");
        if (json.has("sensitivity"))
        {
            // 带minFaceSize时灵敏度为单个数值
            if (json.has("minFaceSize"))
            {
                // Stored as a one-element array so that toJson can send element 0 back; a value
                // that optInt cannot convert is stored as 0.
                alarm.sensitivity = new int[1];
                alarm.sensitivity[0] = json.optInt("sensitivity");
            }
            else
            {
                // Without minFaceSize the value must be an array of objects, e.g.
                // [{"subSensitivity":3},{"subSensitivity":7}] gives {3, 7}; a value that is not an
                // array leaves sensitivity null.
                JSONArray sensitivity = json.optJSONArray("sensitivity");

                if (sensitivity != null)
                {
                    alarm.sensitivity = new int[sensitivity.length()];
                    for (int i = 0; i < sensitivity.length(); i++)
                    {
                        JSONObject obj = sensitivity.optJSONObject(i);
                        // A non-object entry keeps its slot at 0, so the array length always
                        // matches the input.
                        if (obj != null)
                        {
                            alarm.sensitivity[i] = obj.optInt("subSensitivity");
                        }
                    }
                }
            }

        }
        // time, direction and persionNum follow the same pattern with the keys subTime,
        // subDirection and subPersionNum, including 0 for non-object entries.
        if (json.has("time"))
        {
            JSONArray time = json.optJSONArray("time");
            if (time != null)
            {
                alarm.time = new int[time.length()];

                for (int i = 0; i < time.length(); i++)
                {
                    JSONObject obj = time.optJSONObject(i);
                    if (obj != null)
                    {
                        alarm.time[i] = obj.optInt("subTime");
                    }
                }
            }
        }
        if (json.has("direction"))
        {
            JSONArray direction = json.optJSONArray("direction");
            if (direction != null)
            {
                alarm.direction = new int[direction.length()];

                for (int i = 0; i < direction.length(); i++)
                {
                    JSONObject obj = direction.optJSONObject(i);
                    if (obj != null)
                    {
                        alarm.direction[i] = obj.optInt("subDirection");
                    }
                }
            }

        }
        if (json.has("persionNum"))
        {
            JSONArray persionNum = json.optJSONArray("persionNum");
            if (persionNum != null)
            {
                alarm.persionNum = new int[persionNum.length()];

                for (int i = 0; i < persionNum.length(); i++)
                {
                    JSONObject obj = persionNum.optJSONObject(i);
                    if (obj != null)
                    {
                        alarm.persionNum[i] = obj.optInt("subPersionNum");
                    }
                }
            }
        }
        if (json.has("area"))
        {
            JSONArray area = json.optJSONArray("area");
            if (area != null)
            {
                alarm.areaItem = new DeviceEventAreaItem[area.length()];
                for (int i = 0; i < area.length(); i++)
                {
                    // optJSONObject gives null for a non-object entry, and that null is passed
                    // straight to DeviceEventAreaItem.parse.
                    alarm.areaItem[i] = DeviceEventAreaItem.parse(area.optJSONObject(i));
                }
            }
        }

        // Parsed with the same DeviceEventAreaItem.parse as the area entries, though toJson writes
        // it back with toX12Json.
        if (json.has("minFaceRectPix"))
        {
            alarm.minFaceRectItem = DeviceEventAreaItem.parse(json.optJSONObject("minFaceRectPix"));
        }

        // Read as schedule[i][k][j]; e.g. [[[1,2],[3]]] gives schedule[0][0] = {1, 2} and
        // schedule[0][1] = {3}.
        if (json.has("schedule"))
        {
            JSONArray weekArray = json.optJSONArray("schedule");
            if (null != weekArray)
            {
                int[][][] weArray = new int[weekArray.length()][][];

                for (int i = 0; i < weekArray.length(); i++)
                {
                    JSONArray dayArray = weekArray.optJSONArray(i);
                    // A non-array entry here leaves weArray[i] null, and one at the next level
                    // leaves weArray[i][k] null; values that optInt cannot read become 0.
                    if (dayArray != null)
                    {
                        weArray[i] = new int[dayArray.length()][];

                        for (int k = 0; k < dayArray.length(); k++)
                        {
                            JSONArray hourArray = dayArray.optJSONArray(k);
                            if (hourArray != null)
                            {
                                weArray[i][k] = new int[hourArray.length()];

                                for (int j = 0; j < hourArray.length(); j++)
                                {
                                    weArray[i][k][j] = hourArray.optInt(j);
                                }

                            }

                        }
                    }
                }

                alarm.schedule = weArray;
            }
        }
        if (json.has("linkageActionInfo"))
        {
            alarm.linkageActionInfo = LinkageActionInfo.parse(json.optJSONObject("linkageActionInfo"));
        }
        if (json.has("trigger"))
        {

            JSONObject triggerObj = json.optJSONObject("trigger");
            // Hands the whole instance and the trigger object to
            // BaseDeviceLocalInfo.parseJsonValue; toJson writes the eight enableAlarm values back
            // under this same key.
            BaseDeviceLocalInfo.parseJsonValue(alarm, triggerObj, null);
        }

        // Converts the boolean to the 1/0 encoding, while the explicit -1 keeps an absent key
        // distinct from false.
        if (json.has("enableDrawTrackBox"))
        {
            alarm.enableDrawTrackBox = json.optBoolean("enableDrawTrackBox") ? 1 : 0;
        }
        else
        {
            alarm.enableDrawTrackBox = -1;
        }
        return alarm;
    }

    /**
     * Builds a new JSONObject on each call; keys holding unset sentinels are skipped, while
     * enable, alarmLinkScope and the trigger object are always written.
     */
    @Override
    public Object toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("enable", enable);
            json.put("alarmLinkScope", alarmLinkScope);
            if (null != enableHumanDetect)
            {
                json.put("enableHumanDetect", enableHumanDetect);
            }
            if (null != enableVehicleDetect)
            {
                json.put("enableVehicleDetect", enableVehicleDetect);
            }
            if (snapType != -1)
            {
                json.put("snapType", snapType);
            }
            // In this branch a null sensitivity is left out. Otherwise only element 0 is sent,
            // as a plain number, and any further elements are dropped.
            if (minFaceSize != -1)
            {
                // 下发最小脸尺寸:
                json.put("minFaceSize", minFaceSize);

                // 下发灵敏度阀值:
                if (sensitivity != null)
                {
                    json.put("sensitivity", sensitivity[0]);
                }
            }
            else if (sensitivity != null)
            {
                // Mirrors parse: {3, 7} becomes [{"subSensitivity":3},{"subSensitivity":7}], and
                // an empty array is sent as [].
                JSONArray sensitivityArray = new JSONArray();
                for (int sensitivityItem : sensitivity)
                {
                    JSONObject obj = new JSONObject();
                    obj.put("subSensitivity", sensitivityItem);
                    sensitivityArray.put(obj);
                }
                json.put("sensitivity", sensitivityArray);
            }
            // time, direction and persionNum are wrapped the same way, each value in a one-key
            // object.
            if (time != null)
            {
                JSONArray timerArray = new JSONArray();
                for (int timeItem : time)
                {
                    JSONObject obj = new JSONObject();
                    obj.put("subTime", timeItem);
                    timerArray.put(obj);
                }
                json.put("time", timerArray);
            }

            if (direction != null)
            {
                JSONArray directionArray = new JSONArray();
                for (int directionItem : direction)
                {
                    JSONObject obj = new JSONObject();
                    obj.put("subDirection", directionItem);
                    directionArray.put(obj);
                }
                json.put("direction", directionArray);
            }
            if (persionNum != null)
            {
                JSONArray persionArray = new JSONArray();
                for (int persionNumItem : persionNum)
                {
                    JSONObject obj = new JSONObject();
                    obj.put("subPersionNum", persionNumItem);
                    persionArray.put(obj);
                }
                json.put("persionNum", persionArray);
            }
            if (areaItem != null)
            {
                JSONArray areaArray = new JSONArray();
                if (areaItem != null)
                {
                    for (DeviceEventAreaItem item : areaItem)
                    {
                        // In face-size mode each area object is padded so that it carries points 5
                        // to 8; the check looks only at x5, so an object that has x5 is passed on
                        // unchanged.
                        if (minFaceSize != -1)
                        {
                            // The cast requires DeviceEventAreaItem.toJson to return a JSONObject,
                            // because the padding keys are added to it in place.
                            JSONObject o = (JSONObject) item.toJson();
                            // 如果没有第5-8个点，则补-1
                            if (!o.has("x5"))
                            {
                                o.put("x5", -1);
                                o.put("x6", -1);
                                o.put("x7", -1);
                                o.put("x8", -1);
                                o.put("y5", -1);
                                o.put("y6", -1);
                                o.put("y7", -1);
                                o.put("y8", -1);
                                areaArray.put(o);
                            }
                            else
                            {
                                areaArray.put(o);
                            }

                        }
                        else
                        {
                            // Outside face-size mode the item's JSON is added as returned, without
                            // padding.
                            areaArray.put(item.toJson());
                        }
                    }
                }
                json.put("area", areaArray);
            }

            if (minFaceRectItem != null)
            {
                // Uses toX12Json rather than the toJson used for area entries.
                json.put("minFaceRectPix", minFaceRectItem.toX12Json());
            }

            if (schedule != null)
            {
                JSONArray weekArray = new JSONArray();
                if (schedule != null)
                {
                    for (int[][] item : schedule)
                    {
                        JSONArray dayArray = new JSONArray();
                        // A null day or hour array is written as an empty JSON array; e.g. {null}
                        // becomes [[]], which parse reads back as one empty day rather than null.
                        for (int[] dayItem : item == null ? new int[0][] : item)
                        {
                            JSONArray hourArray = new JSONArray();
                            for (int hourItem : dayItem == null ? new int[0] : dayItem)
                            {
                                hourArray.put(hourItem);
                            }
                            dayArray.put(hourArray);
                        }
                        weekArray.put(dayArray);
                    }
                }

                json.put("schedule", weekArray);
            }

            // Always written, even when every value is the default 0.
            JSONObject obj = new JSONObject();
            obj.put("enableAlarmSmtp", enableAlarmSmtp);
            obj.put("enableAlarmFtp", enableAlarmFtp);
            obj.put("enableAlarmCloud", enableAlarmCloud);
            obj.put("enableAlarmRecord", enableAlarmRecord);
            obj.put("enableAlarmIo", enableAlarmIo);
            obj.put("enableAlarmFlash", enableAlarmFlash);
            obj.put("enableAlarmSound", enableAlarmSound);
            obj.put("enableAlarmFlashAll", enableAlarmFlashAll);
            json.put("trigger", obj);

            if (enableDrawTrackBox != -1)
            {
                // 0 is sent as false, and any other value, such as 1 or 2, is sent as true.
                json.put("enableDrawTrackBox", enableDrawTrackBox == 0 ? false : true);
            }

            if (null != linkageActionInfo)
            {
                json.put("linkageActionInfo", linkageActionInfo.toJson());
            }

        }
        catch (JSONException e)
        {
        }
        // If a put throws JSONException, the keys added before it stay, and this partly filled
        // object is returned.
        return json;
    }

    @Override
    public String toString()
    {
        // Prints element values only for the one-level int arrays; areaItem and the inner levels
        // of schedule use the default array toString, and the detect flags, snapType and face-size
        // fields are not included.
        return "DeviceSmartAlarmIntrusion{" + "enable=" + enable + ", alarmLinkScope=" + alarmLinkScope + ", sensitivity=" + Arrays.toString(sensitivity) + ", time=" + Arrays.toString(time)
                + ", direction=" + Arrays.toString(direction) + ", persionNum=" + Arrays.toString(persionNum) + ", areaItem=" + areaItem + ", schedule=" + Arrays.toString(schedule)
                + ", enableAlarmSmtp=" + enableAlarmSmtp + ", enableAlarmFtp=" + enableAlarmFtp + ", enableAlarmCloud=" + enableAlarmCloud + ", enableAlarmRecord=" + enableAlarmRecord
                + ", enableAlarmIo=" + enableAlarmIo + ", enableAlarmFlash=" + enableAlarmFlash + ", enableAlarmSound=" + enableAlarmSound + ", enableAlarmFlashAll=" + enableAlarmFlashAll
                + '}';
    }

}
