package com.fenlenia.lsplat.work.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A device's or channel's configuration as the settings screens see it. Items are numbered
 * options: isEnable/isSubMenuEnable tell whether (and how) one is shown, queryAttr/querySubAttr
 * read its value and setting writes it. refresh asks the device again; its answer comes back
 * through AppWorkCore as 100005 (reads) or 100004 (writes) and is handed to parse.
 */
public interface IDeviceConfig {

    void refresh();

    void parse(String json);

    int isEnable(int configOption);

    int isSubMenuEnable(int configOption);

    void setting(int configOption, String params);

    String queryAttr(int configOption, String params);

    String querySubAttr(int configOption, String params);

    void clearCache();

    /**
     * Asks for one part of the configuration only; false when this configuration has no such part.
     */
    default boolean refresh(String part) {
        return false;
    }

    /**
     * Asks the device's API path url with the request body json; false when not supported.
     */
    default boolean refresh(String url, String json) {
        return false;
    }

    /**
     * Sends a prepared request ({"httpSDKParam":{url, action, data}}) for the API path url.
     */
    default void settingAttrDef(String url, JSONObject param) {
    }

    /**
     * Numbers the items as the app's own screens do (true), or as the configuration was made to
     * (false: a new-presentation hub's numbers them as the com.taltator.ibpct screens do).
     */
    default void useAppCodes(boolean app) {
    }

    default List<PtzPreset> getPtzPreset() {
        return new ArrayList<>();
    }

    default List<PtzCruise> getPtzCruise() {
        return new ArrayList<>();
    }
}
