/*
 * Holds the alarm actions a device runs when a linkage rule fires, and converts them to and from
 * JSON. It has four on/off flags (SMTP, FTP, cloud and IO) and three optional sections for warm
 * light, red-blue light and sound, each of which can be null. parse accepts either a wrapper
 * holding a "linkageActionInfo" object or that inner object itself. toJson always writes the
 * inner, unwrapped shape, so the result of toJson can be passed straight back to parse.
 */
package com.fenlenia.lsplat.work.data.model;

import com.talroria.appbaselib.log.KLog;

import org.json.JSONObject;

public class LinkageActionInfo implements IJsonParam {
    /**
     * Each flag is stored in JSON as a nested object of the form {"enable": bool}, not as a bare
     * boolean. A flag that the input does not set keeps the default false.
     */
    private boolean cloudAlarm;
    private boolean ioAlarm;
    private boolean ftpAlarm;
    private boolean smtpAlarm;

    /**
     * A null section means the device reported nothing for it, and toJson then leaves its key out
     * altogether.
     */
    private LightAlarm warmLightAlarm = null;
    private LightAlarm redBlueLightAlarm = null;

    private SoundAlarm soundAlarm = null;

    public boolean isSmtpAlarm() {
        return smtpAlarm;
    }

    public void setSmtpAlarm(boolean smtpAlarm) {
        this.smtpAlarm = smtpAlarm;
    }

    public boolean isFtpAlarm() {
        return ftpAlarm;
    }

    public void setFtpAlarm(boolean ftpAlarm) {
        this.ftpAlarm = ftpAlarm;
    }

    public boolean isCloudAlarm() {
        return cloudAlarm;
    }

    public void setCloudAlarm(boolean cloudAlarm) {
        this.cloudAlarm = cloudAlarm;
    }

    public boolean isIoAlarm() {
        return ioAlarm;
    }

    public void setIoAlarm(boolean ioAlarm) {
        this.ioAlarm = ioAlarm;
    }

    public LightAlarm getWarmLightAlarm() {
        return warmLightAlarm;
    }

    public void setWarmLightAlarm(LightAlarm warmLightAlarm) {
        this.warmLightAlarm = warmLightAlarm;
    }

    public LightAlarm getRedBlueLightAlarm() {
        return redBlueLightAlarm;
    }

    public void setRedBlueLightAlarm(LightAlarm redBlueLightAlarm) {
        this.redBlueLightAlarm = redBlueLightAlarm;
    }

    public SoundAlarm getSoundAlarm() {
        return soundAlarm;
    }

    public void setSoundAlarm(SoundAlarm soundAlarm) {
        this.soundAlarm = soundAlarm;
    }

    /**
     * Returns null if json is null, or if the "linkageActionInfo" key is present but does not hold
     * an object. Example: {"linkageActionInfo":{"ftpAlarm":{"enable":true}}} gives ftpAlarm true
     * and the other three flags false.
     */
    public static LinkageActionInfo parse(JSONObject json) {
        if(json == null) {
            return null;
        }
        final LinkageActionInfo linkageActionInfo = new LinkageActionInfo();
        JSONObject jsonObject = json.has("linkageActionInfo") ? json.optJSONObject("linkageActionInfo") : json;
        if(jsonObject == null) {
            return null;
        }
        try{
            // Each flag gets its own try block, so a missing or non-object section does not stop
            // the others from being read. In that case optJSONObject returns null, the call on it
            // throws, the exception is caught and printed, and the flag stays false.
            JSONObject smtpAlarm = jsonObject.optJSONObject("smtpAlarm");
            linkageActionInfo.setSmtpAlarm(smtpAlarm.optBoolean("enable"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            JSONObject ftpAlarm = jsonObject.optJSONObject("ftpAlarm");
            linkageActionInfo.setFtpAlarm(ftpAlarm.optBoolean("enable"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            JSONObject cloudAlarm = jsonObject.optJSONObject("cloudAlarm");
            linkageActionInfo.setCloudAlarm(cloudAlarm.optBoolean("enable"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            JSONObject ioAlarm = jsonObject.optJSONObject("ioAlarm");
            linkageActionInfo.setIoAlarm(ioAlarm.optBoolean("enable"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The light and sound sections are parsed only when their key exists. Otherwise the field
        // stays null and toJson omits the section.
        if(jsonObject.has("warmLightAlarm")){
            linkageActionInfo.warmLightAlarm = LightAlarm.parse(jsonObject.optJSONObject("warmLightAlarm"));
        }
        if(jsonObject.has("redBlueLightAlarm")){
            linkageActionInfo.redBlueLightAlarm = LightAlarm.parse(jsonObject.optJSONObject("redBlueLightAlarm"));
        }
        if(jsonObject.has("soundAlarm")){
            // SoundAlarm.parse returns null when it gets null, so a "soundAlarm" value that is not
            // an object leaves this field null.
            linkageActionInfo.soundAlarm = SoundAlarm.parse(jsonObject.optJSONObject("soundAlarm"));
        }

        KLog.d("debug LinkageActionInfo = %s", linkageActionInfo);
        return linkageActionInfo;
    }

    @Override
    public Object toJson() {
        // Any exception is only printed, and the object is returned with whatever keys were added
        // before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject smtpAlarm = new JSONObject();
            smtpAlarm.put("enable", this.smtpAlarm);
            jsonObject.put("smtpAlarm", smtpAlarm);

            JSONObject ftpAlarm = new JSONObject();
            ftpAlarm.put("enable", this.ftpAlarm);
            jsonObject.put("ftpAlarm", ftpAlarm);

            JSONObject cloudAlarm = new JSONObject();
            cloudAlarm.put("enable", this.cloudAlarm);
            jsonObject.put("cloudAlarm", cloudAlarm);

            JSONObject ioAlarm = new JSONObject();
            ioAlarm.put("enable", this.ioAlarm);
            jsonObject.put("ioAlarm", ioAlarm);

            // The optional sections are written through their own toJson methods and only when
            // they are non-null, which matches how parse leaves absent sections as null.
            if(warmLightAlarm != null){
                jsonObject.put("warmLightAlarm", warmLightAlarm.toJson());
            }

            if(redBlueLightAlarm != null){
                jsonObject.put("redBlueLightAlarm", redBlueLightAlarm.toJson());
            }

            if(soundAlarm != null){
                jsonObject.put("soundAlarm", soundAlarm.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "LinkageActionInfo{" +
                "smtpAlarm=" + smtpAlarm +
                ", ftpAlarm=" + ftpAlarm +
                ", cloudAlarm=" + cloudAlarm +
                ", ioAlarm=" + ioAlarm +
                ", warmLightAlarm=" + warmLightAlarm +
                ", redBlueLightAlarm=" + redBlueLightAlarm +
                ", soundAlarm=" + soundAlarm +
                '}';
    }
}
