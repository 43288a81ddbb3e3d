/*
 * Stand-in for the factory settings of a device behind the device SDK (see FakeDevice): what a plain
 * camera or recorder holds when it leaves the factory, in the forms the device answers them. The older
 * form (cmd_get_param without httpSDKParam) holds the device's streams and encoding, motion detection with
 * its area and periods, alarm pictures, firmware and card or disks; the JSON API holds one part per path
 * (picture, OSD, sound, time, alarms with their week and linkage, the motion area grid, record plan, storage,
 * names). Values with limits are {"min", "max", "current"}, values picked from a list {"current", "array"}.
 */
package device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class FakeFactory {
    /** Every day of the week, the whole day. */
    private static final String WEEK;
    /** What an alarm sets off: recording and a report, no sound or light. */
    private static final String LINK = "{'smtpAlarm':{'enable':false},'ftpAlarm':{'enable':false},'cloudAlarm':{'enable':true},"
            + "'ioAlarm':{'enable':false},'channelRecord':true,'reportAlarm':true,'beeper':false,'display':false,"
            + "'emailGo':false,'fullScreen':false,'soundAlarm':false,'soundEnable':false,'lightAlarm':{'enable':false},"
            + "'soundType':{'current':0,'array':[0,1,2]},'warmEnable':false,'warmDur':10,'warmDurMin':5,'warmDurMax':60,"
            + "'redBlueEnable':false,'redBlueDur':10,'redBlueDurMin':5,'redBlueDurMax':60}";
    private static final String WHOLE_PICTURE = "'scale':100,'area':[{'x1':0,'y1':0,'x2':100,'y2':100}]";
    private static final String LEVEL = "{'min':0,'max':100,'current':50}";
    private static final String SMART = "'enable':false,'sensitivity':50,'humanEnable':true,'carEnable':false,"
            + "'schedule':WEEK,'linkage':LINK";
    private static final Map<String, String> API = new HashMap<>();

    static {
        StringBuilder week = new StringBuilder("[");
        for (int day = 0; day < 7; day++) {
            week.append(day == 0 ? "" : ",").append("[['00:00','24:00']]");
        }
        WEEK = week.append("]").toString();

        API.put("/api/image/image-param", "{'brightness':LEVEL,'contrast':LEVEL,'saturation':LEVEL,'sharpness':LEVEL,"
                + "'exposureMode':{'current':0,'array':[0,1]},'exposureTime':{'current':0,'array':[0,1,2,3,4,5]},"
                + "'dayNightMode':{'current':0,'array':[0,1,2,3]},'dayNightStart':360,'dayNightEnd':1080,"
                + "'dayNightSensitivity':{'current':2,'array':[1,2,3]},'dayNightFilterTime':{'current':5,'array':[3,5,10]},"
                + "'antiOverexposure':true,'fillLightMode':{'current':2,'array':[0,1,2,3]},"
                + "'fillLightDelay':{'current':0,'array':[0,1,2,3,4,5,6,7]},'brightnessMode':{'current':1,'array':[0,1]},"
                + "'brightnessLevel':LEVEL,'whiteBalance':{'current':0,'array':[0,1,2,3]},"
                + "'redGain':{'min':0,'max':255,'current':128},'blueGain':{'min':0,'max':255,'current':128},"
                + "'mirror':{'current':0,'array':[0,1,2,3]},'corridorMode':{'current':0,'array':[0,1,2]},"
                + "'videoFormat':{'current':0,'array':[0,1]},'wideDynamic':{'current':0,'array':[0,1,2,3]},"
                + "'noiseReduction':{'current':1,'array':[0,1,2,3]},'enhancement':{'enable':false,'min':0,'max':100,'current':50},"
                + "'defog':{'current':0,'array':[0,1,2,3]},'backlight':{'current':0,'array':[0,1,2,3,4,5]},"
                + "'highlight':{'enable':false},'backlightLevel':LEVEL,'highlightLevel':LEVEL}");
        API.put("/api/image/osd", "{'timeEnable':true,'textEnable':true,'weekEnable':false,'dateFormat':0,'position':0,"
                + "'text':'NAME','weekLanguage':0}");
        API.put("/api/video/audio", "{'enable':true,'encode':{'current':'G711A','array':['G711A','G711U']},"
                + "'inputMode':{'current':0,'array':[0,1]},'inputVolume':{'min':0,'max':10,'current':5},"
                + "'outputMode':{'current':0,'array':[0,1]},'outputVolume':{'min':0,'max':10,'current':5}}");
        API.put("/api/video/audio-alarm", "{'enable':false,'language':{'current':1,'array':[0,1]},"
                + "'audio_type':{'current':0,'array':[0,1,2]},'delay':{'current':0,'array':[5,10,15,30]},"
                + "'warn':{'min':1,'max':10,'current':3}}");
        API.put("/api/system/system-time", "{'timeZone':0,'ntpEnable':true}");
        API.put("/api/system/device-info", "{'name':'NAME','devType':'MODEL','serialNumber':'SERIAL',"
                + "'firmwareVersion':'V1.0.0','online':1}");
        API.put("/api/system/capability", "{'video':{},'image':{'supportImageAdjustment':1,'supportExposure':1,"
                + "'supportDayNightMode':1,'supportWhiteBalance':1,'supportMirror':1,'supportBacklight':1,'supportWdr':1,"
                + "'supportDnr':1,'supportDefog':1,'supportSLInhibition':1},'event':{},'smart':{"
                + "'supportRegionalIntrusionDetection':1,'supportCrossBorderDetection':1,'supportPeopleGatheringDetection':1,"
                + "'supportRegionEntranceDetection':1,'supportRegionExitingDetection':1,'supportFaceSnapDetection':1}}");
        API.put("/api/system/general", "{'deviceName':'NAME'}");
        API.put("/api/system/display", "{'resolution':{'current':'1920x1080','array':['1920x1080','1280x1024','1280x720']}}");
        API.put("/api/system/user-manager-app", "{'users':[{'userId':1,'username':'USER','userLevel':0}]}");
        API.put("/api/system/smart-object-detection", "{'trackBox':0,'algorithmType':{'current':1,'array':[1,2]}}");
        API.put("/api/network/p2p", "{'enable':true,'uid':'SERIAL'}");
        API.put("/api/network/alarm-server", "{'enable':false,'address':'','port':0}");
        API.put("/api/event/motion", "{'enable':true,'sensitivity':{'min':1,'max':100,'current':50},'schedule':WEEK,"
                + "'linkage':LINK}");
        API.put("/api/event/alarm-out", "{'enable':false,'time':{'current':'10','array':['5','10','30','60']},"
                + "'schedule':WEEK}");
        API.put("/api/event/alarm-in", "{'enable':false,'type':0,'schedule':WEEK,'linkage':LINK}");
        API.put("/api/event/alarm-schedule", "{'enable':true,'schedule':WEEK}");
        API.put("/api/event/video-loss", "{'enable':true,'linkage':LINK}");
        API.put("/api/event/exception", "{'enable':true,'linkage':LINK}");
        API.put("/api/event/video-cover", "{'enable':false,'sensitivity':50,WHOLE,'schedule':WEEK,'linkage':LINK}");
        API.put("/api/event/privacy-masking", "{'enable':false,'maxSize':4,'scale':100,'area':[]}");
        API.put("/api/event/intrusion", "{SMART,'time':5,WHOLE}");
        API.put("/api/event/loitering", "{SMART,'time':5,WHOLE}");
        API.put("/api/event/human-detect", "{SMART,'time':5}");
        API.put("/api/event/vehicle", "{SMART,'time':5,'boxEnable':false,WHOLE}");
        API.put("/api/event/line-crossing", "{SMART,'direction':0,WHOLE}");
        API.put("/api/event/people-gathering", "{SMART,'persionNum':5,WHOLE}");
        for (String part : new String[]{"region-entrance", "region-exiting", "illegal-parking",
                "device-revoke-detect"}) {
            API.put("/api/event/" + part, "{SMART}");
        }
        // the line crossing count, with whether the count is shown on the picture
        API.put("/api/event/line-crossing-count", "{SMART,'info':{'osd':0}}");
        API.put("/api/event/face-snap", "{SMART,'faceSnapValue':1,'snapType':0}");
        API.put("/api/storage/regular-record-property", "{'enable':true,'streamType':{'current':0,'array':[0,1]},"
                + "'recordType':{'current':0,'array':[0,1]},'dayScope':[DAY,DAY,DAY,DAY,DAY,DAY,DAY]}");
        API.put("/api/storage/storage-property", "{'preRecordTime':{'current':'5S','array':['0S','5S','10S']},"
                + "'delay':{'current':'30S','array':['10S','30S','60S']}}");
        API.put("/api/video/video-encode", "{'streamType':{'current':0,'array':3},'codec':{'current':0,'array':['H.264','H.265']},"
                + "'plus':false,'resolution':{'current':0,'array':['1920x1080','1280x720']},'frameRate':{'current':25,'max':30},"
                + "'bitRate':{'current':2048,'max':4096},'bitRateMode':0,'iFrameInterval':50,'watermark':false,'quality':2}");
        API.put("/api/event/audio-detection", "{'enable':false,'sudden':{'enable':true,'thresold':50,'thresoldMin':10,"
                + "'thresoldMax':90},'maxVolume':{'enable':false,'thresold':50,'thresoldMin':10,'thresoldMax':90},"
                + "'schedule':WEEK,'linkage':LINK}");
        API.put("/api/channel/channel-name", "{'name':'CHANNEL'}");
        API.put("/api/channel/online-status", "{'online':1}");
        API.put("/api/channel/camera-info", "{'cameraName':'CHANNEL','model':'IPC-2M','firmwareVersion':'V1.0.0'}");
        // motion detection's area: 18 rows of 22 cells, each row a mask of its cells, the whole picture
        StringBuilder area = new StringBuilder();
        for (int row = 0; row < 18; row++) {
            area.append(row == 0 ? "'" : ",'").append((1 << 22) - 1).append("'");
        }
        API.put("/api/channel/detection-channel-param", "{'motionEnable':true,'sensitivity':3,'sensitivityList':[1,2,3,4,5],"
                + "'area':[" + area + "]}");
        API.put("/api/channel/channel-light-info", "{'lightMode':2,'lightModeList':[0,1,2],'lightAlarmIsSupport':true}");
    }

    private FakeFactory() {
    }

    /**
     * The factory part of the JSON API at this path for one channel of the device, an empty part for a
     * path the device keeps no factory values for.
     */
    static JSONObject api(FakeDevice device, String url, int channel) {
        String part = API.get(url);
        if ("/api/storage/storage-info".equals(url) && device.channels == 1) {
            part = "{'tfCardStat':0,'tfCardStatEnable':true,'tfCardAvlCap':20.5,'tfCardTotalCap':32}";
        } else if ("/api/storage/disk-manager".equals(url)) {
            part = "{'loop':true,'deleteRule':{'current':0,'array':[0,7,15,30]}," + (device.channels == 1
                    ? "'tfCardAvlCap':20.5,'tfCardTotalCap':32}" : "'tfCardAvlCap':800,'tfCardTotalCap':1000}");
        } else if ("/api/event/alarm-out".equals(url) && device.channels > 1) {
            // a recorder channel's alarm output names its delay "delay_time"
            part = "{'enable':false,'delay_time':{'current':10,'array':[5,10,30,60]},'schedule':WEEK}";
        } else if ("/api/event/alarm-in".equals(url) && device.channels > 1) {
            // a recorder channel's alarm input holds its type as "alarm_type", the chosen entry's index and the names
            part = "{'enable':false,'alarm_type':{'current':0,'array':['Normally open','Normally closed']},"
                    + "'schedule':WEEK,'linkage':LINK}";
        }
        return part == null ? new JSONObject() : json(device, channel, part.replace("SMART", SMART)
                .replace("WHOLE", WHOLE_PICTURE).replace("LEVEL", LEVEL).replace("WEEK", WEEK)
                .replace("LINK", LINK).replace("DAY", "{'hourScope':[[0,1440,0]]}"));
    }

    /**
     * The older form's factory settings: of the device (channel -1: its name, type, firmware, alarm
     * pictures and, for a recorder, its disks) or of one of its channels (streams, encoding, motion
     * detection). A camera's device and channel are one.
     */
    static JSONObject older(FakeDevice device, int channel) {
        StringBuilder text = new StringBuilder("{'device_name':'NAME','device_type':").append(device.deviceType)
                .append(",'channel_num':").append(device.channels).append(",'serialnumber':'SERIAL','ip':'")
                .append(device.ip).append("','port':").append(device.port);
        if (channel < 0 || device.channels == 1) {
            text.append(",'version':'V1.0.0','currentVersion':'V1.0.0','firmVer':'','hasDeviceUpdate':false,")
                    .append("'checkStatus':0,'push_image':true,'pushTimes':[1,3,5,10],'currentPushTime':3");
            text.append(device.channels == 1 ? ",'tfCardStat':0,'tfCardAvlCap':20.5,'tfCardTotalCap':32"
                    : ",'diskinfo':[{'diskPort':1,'diskStat':1,'diskAvlCap':800,'diskTotalCap':1000}]");
        }
        if (channel >= 0) {
            StringBuilder area = new StringBuilder();
            StringBuilder days = new StringBuilder();
            for (int row = 0; row < 18; row++) {
                area.append(row == 0 ? "'" : ",'").append("1111111111111111111111'");
            }
            for (int day = 0; day < 7; day++) {
                days.append(day == 0 ? "" : ",").append("{'time':[{'motst':'00:00','motet':'24:00'}]}");
            }
            // a camera's motion switch is "motDetOn", a recorder channel's "motswitch"
            text.append(",'channel':").append(channel).append(",'channel_name':'CHANNEL','channel_type':0,")
                    .append("'channelLinkStatus':1,'").append(device.channels == 1 ? "motDetOn" : "motswitch")
                    .append("':true,'areaAlarm':[").append(area).append("],'motdata':[")
                    .append(days).append("],'stream':[{'resolution':['1920x1080','1280x720'],'now_resolution':0,")
                    .append("'quality':2,'frame_rate':{'now_rate':25,'totle_rate':30}},{'resolution':['640x360','320x180'],")
                    .append("'now_resolution':0,'quality':1,'frame_rate':{'now_rate':15,'totle_rate':30}}],")
                    .append("'enable':{'issupport':true,'isopen':false,'now_code_type':0,'exist_code_type':['H.264','H.265']}");
        }
        return json(device, channel, text.append("}").toString());
    }

    private static JSONObject json(FakeDevice device, int channel, String text) {
        try {
            return new JSONObject(text.replace("NAME", device.model + "-" + device.serial).replace("MODEL", device.model)
                    .replace("SERIAL", device.serial).replace("USER", device.user).replace("CHANNEL", "CH" + (channel + 1)));
        } catch (JSONException e) {
            throw new IllegalStateException(text, e);
        }
    }
}
