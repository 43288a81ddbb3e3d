/*
 * Turns a camera's capability reply into integer feature flags plus five booleans that say which
 * settings sections are present. parse hands the reply and SECTIONS to parseJsonValue first, then
 * derives the booleans from the top-level keys, with ptz also set by the supportPtz flag. Most
 * flags are read-only after parsing. toString prints the class name followed by the base class's
 * toJson output.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * What a camera reports it can do (/api/system/capability): one flag per feature (1 supported) and
 * which settings sections it has. The reply is grouped in sections ("system", "video", "image",
 * "event", "smart", "ptz", ...) or flat; a field takes the key of its own name.
 */
public class DeviceLocalCapability extends BaseDeviceLocalInfo {

    private static final long serialVersionUID = -5310716233573432717L;

    /**
     * Package-private so code in this package can reuse the same names; network and storage are
     * listed here but have no boolean field below.
     */
    static final String[] SECTIONS = {"system", "network", "video", "image", "storage", "event", "smart", "ptz"};
    /**
     * Each int flag starts at 0 and stays 0 unless parseJsonValue or a setter changes it.
     */
    private int supportBacklight;
    private int supportCruise;
    private int supportDayNightMode;
    private int supportDefog;
    private int supportDnr;
    private int supportExposure;
    private int supportImageAdjustment;
    private int supportLdc;
    private int supportMirror;
    private int supportOpertureMode;
    private int supportPreset;
    private int supportPtz;
    private int supportRotateAngle;
    private int supportSLInhibition;
    private int supportWdr;
    private int supportWhiteBalance;
    private int supportRegionalIntrusionDetection;
    private int supportCrossBorderDetection;
    private int supportFaceSnapDetection;
    private int supportSceneChangeDetection;
    private int supportItemLegacyDetection;
    private int supportItemPickingDetection;
    private int supportPeopleStayDetection;
    private int supportPeopleGatheringDetection;
    private int supportRegionEntranceDetection;
    private int supportRegionExitingDetection;
    /**
     * These record only whether the reply has the section key at its top level; a flat reply
     * without section objects leaves video, image, event and smart false.
     */
    private boolean video;
    private boolean image;
    private boolean event;
    private boolean smart;
    private boolean ptz;

    /**
     * Returns null for null input.
     */
    public static DeviceLocalCapability parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceLocalCapability capability = new DeviceLocalCapability();
        // Runs before the booleans because the ptz line reads supportPtz, which nothing else in
        // parse sets.
        parseJsonValue(capability, json, SECTIONS);
        // has() tests the key alone, so a section whose value is an empty object or JSON null
        // still counts as present.
        capability.video = json.has("video");
        capability.image = json.has("image");
        capability.event = json.has("event");
        capability.smart = json.has("smart");
        // Example: a flat reply with supportPtz 1 and no ptz key gives true; a reply with a ptz
        // key gives true whatever supportPtz holds; only a reply with neither gives false.
        capability.ptz = json.has("ptz") || capability.supportPtz == 1;
        return capability;
    }

    public int getSupportBacklight() {
        return supportBacklight;
    }

    public int getSupportCruise() {
        return supportCruise;
    }

    public int getSupportDayNightMode() {
        return supportDayNightMode;
    }

    public int getSupportDefog() {
        return supportDefog;
    }

    public int getSupportDnr() {
        return supportDnr;
    }

    public int getSupportExposure() {
        return supportExposure;
    }

    public int getSupportImageAdjustment() {
        return supportImageAdjustment;
    }

    public int getSupportLdc() {
        return supportLdc;
    }

    public int getSupportMirror() {
        return supportMirror;
    }

    public int getSupportOpertureMode() {
        return supportOpertureMode;
    }

    public int getSupportPreset() {
        return supportPreset;
    }

    public int getSupportPtz() {
        return supportPtz;
    }

    public int getSupportRotateAngle() {
        return supportRotateAngle;
    }

    public int getSupportSLInhibition() {
        return supportSLInhibition;
    }

    public int getSupportWdr() {
        return supportWdr;
    }

    public int getSupportWhiteBalance() {
        return supportWhiteBalance;
    }

    public int getSupportRegionalIntrusionDetection() {
        return supportRegionalIntrusionDetection;
    }

    /**
     * Seven detection flags have setters so callers can change them after parsing; face snap,
     * region entrance and region exiting have only getters.
     */
    public void setSupportRegionalIntrusionDetection(int supportRegionalIntrusionDetection) {
        this.supportRegionalIntrusionDetection = supportRegionalIntrusionDetection;
    }

    public int getSupportCrossBorderDetection() {
        return supportCrossBorderDetection;
    }

    public void setSupportCrossBorderDetection(int supportCrossBorderDetection) {
        this.supportCrossBorderDetection = supportCrossBorderDetection;
    }

    public int getSupportFaceSnapDetection() {
        return supportFaceSnapDetection;
    }

    public int getSupportSceneChangeDetection() {
        return supportSceneChangeDetection;
    }

    public void setSupportSceneChangeDetection(int supportSceneChangeDetection) {
        this.supportSceneChangeDetection = supportSceneChangeDetection;
    }

    public int getSupportItemLegacyDetection() {
        return supportItemLegacyDetection;
    }

    public void setSupportItemLegacyDetection(int supportItemLegacyDetection) {
        this.supportItemLegacyDetection = supportItemLegacyDetection;
    }

    public int getSupportItemPickingDetection() {
        return supportItemPickingDetection;
    }

    public void setSupportItemPickingDetection(int supportItemPickingDetection) {
        this.supportItemPickingDetection = supportItemPickingDetection;
    }

    public int getSupportPeopleStayDetection() {
        return supportPeopleStayDetection;
    }

    public void setSupportPeopleStayDetection(int supportPeopleStayDetection) {
        this.supportPeopleStayDetection = supportPeopleStayDetection;
    }

    public int getSupportPeopleGatheringDetection() {
        return supportPeopleGatheringDetection;
    }

    public void setSupportPeopleGatheringDetection(int supportPeopleGatheringDetection) {
        this.supportPeopleGatheringDetection = supportPeopleGatheringDetection;
    }

    public int getSupportRegionEntranceDetection() {
        return supportRegionEntranceDetection;
    }

    public int getSupportRegionExitingDetection() {
        return supportRegionExitingDetection;
    }

    /**
     * Reflects the top-level video key only, not any int flag.
     */
    public boolean isVideo() {
        return video;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isEvent() {
        return event;
    }

    public boolean isSmart() {
        return smart;
    }

    /**
     * Unlike the other four section getters, this is also true when supportPtz was 1 at parse
     * time, even with no ptz section.
     */
    public boolean isPtz() {
        return ptz;
    }

    @Override
    public String toString() {
        // The base toJson result is appended straight after the class name with no separator, and
        // is printed as null if it is null.
        return "DeviceLocalCapability" + toJson();
    }
}
