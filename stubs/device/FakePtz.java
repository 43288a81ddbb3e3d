/*
 * Stand-in for the pan/tilt head of a PTZ camera behind the device SDK (see FakeDevice): where it looks,
 * its stored presets, its cruises over those presets, and its siren. It answers the device's JSON API
 * (/api/system/capability, /api/image/ptz-ctrl, /api/image/ptz-cruise, /api/channel/priview-channel-alarm).
 * It moves no real motor: a move is one step per command, a cruise steps through its presets.
 */
package device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class FakePtz {
    static final int PRESETS = 16;
    static final int CRUISES = 8;
    static final int CRUISE_POINTS = 16;
    static final long SIREN_MS = 10000;

    private static final ScheduledExecutorService clock = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "fake-device-ptz");
        t.setDaemon(true);
        return t;
    });
    int pan;
    int tilt;
    int zoom;
    private final Map<Integer, JSONObject> presets = new HashMap<>();
    private final Map<Integer, JSONArray> cruises = new HashMap<>();
    private ScheduledFuture<?> cruising;
    int cruise;
    private long sirenUntil;

    static boolean handles(String url) {
        return url.equals("/api/system/capability") || url.equals("/api/image/ptz-ctrl")
                || url.equals("/api/image/ptz-cruise") || url.equals("/api/channel/priview-channel-alarm");
    }

    /** The data of the reply to a get or set of one of the urls it handles, null for a refused command. */
    synchronized JSONObject answer(String url, boolean set, JSONObject data) throws JSONException {
        switch (url) {
            case "/api/system/capability":
                return new JSONObject().put("ptz", new JSONObject().put("supportPtz", 1).put("supportPreset", 1)
                        .put("supportCruise", 1));
            case "/api/image/ptz-ctrl":
                return set ? control(data) : presetPage(data.optInt("pageIndex", 1), data.optInt("pageItems", PRESETS));
            case "/api/image/ptz-cruise":
                return set ? storeCruise(data) : cruise(data.optInt("cruiseIdx"));
            default:
                if (set) {
                    sirenUntil = System.currentTimeMillis() + SIREN_MS;
                }
                return new JSONObject().put("status", sirenOn() ? 1 : 0);
        }
    }

    synchronized String state() {
        return pan + "," + tilt + "," + zoom + (cruise > 0 ? " cruise " + cruise : "");
    }

    synchronized boolean sirenOn() {
        return System.currentTimeMillis() < sirenUntil;
    }

    /** Presets first..first+count-1 (numbered from 1), set or not. */
    private JSONObject presetPage(int first, int count) throws JSONException {
        JSONArray list = new JSONArray();
        for (int idx = Math.max(1, first); idx < first + count && idx <= PRESETS; idx++) {
            JSONObject stored = presets.get(idx);
            list.put(new JSONObject().put("presetIdx", idx).put("presetName", stored == null ? "" : stored.optString("name"))
                    .put("enablePreset", stored == null ? 0 : 1).put("readOnly", 0));
        }
        return new JSONObject().put("presetNum", presets.size()).put("presetMin", 1).put("presetMax", PRESETS)
                .put("presetList", list);
    }

    private JSONObject control(JSONObject data) throws JSONException {
        JSONObject preset = data.optJSONObject("preset");
        int idx = preset == null ? 0 : preset.optInt("presetIdx");
        switch (data.optInt("optType", -1)) {
            case 10: tilt++; break;
            case 11: tilt--; break;
            case 12: pan--; break;
            case 13: pan++; break;
            case 20: zoom++; break;
            case 21: zoom--; break;
            case 0: case 26: case 27: break;
            case 44:
                if (idx < 1 || idx > PRESETS) {
                    return null;
                }
                presets.put(idx, new JSONObject().put("name", preset.optString("presetName")).put("pan", pan)
                        .put("tilt", tilt).put("zoom", zoom));
                break;
            case 45:
                presets.remove(idx);
                break;
            case 40:
                if (!goTo(idx)) {
                    return null;
                }
                break;
            case 41:
                return startCruise(data.optJSONObject("cruise") == null ? 0 : data.optJSONObject("cruise").optInt("cruiseIdx"))
                        ? new JSONObject() : null;
            case 46:
                stopCruise();
                break;
            default:
                return null;
        }
        return new JSONObject();
    }

    private boolean goTo(int idx) {
        JSONObject stored = presets.get(idx);
        if (stored == null) {
            return false;
        }
        pan = stored.optInt("pan");
        tilt = stored.optInt("tilt");
        zoom = stored.optInt("zoom");
        return true;
    }

    private JSONObject cruise(int idx) throws JSONException {
        if (idx < 1 || idx > CRUISES) {
            return null;
        }
        JSONArray points = cruises.get(idx);
        if (points == null) {
            points = new JSONArray();
        }
        return new JSONObject().put("cruiseIdx", idx).put("enableCruise", cruise == idx ? 1 : 0).put("cruiseMin", 1)
                .put("cruiseMax", CRUISES).put("cruisePresetMin", 1).put("cruisePresetMax", CRUISE_POINTS)
                .put("cruisePresetNum", points.length()).put("cruisePresetList", points);
    }

    private JSONObject storeCruise(JSONObject data) {
        int idx = data.optInt("cruiseIdx");
        JSONArray points = data.optJSONArray("cruisePresetList");
        if (idx < 1 || idx > CRUISES || points == null || points.length() > CRUISE_POINTS) {
            return null;
        }
        cruises.put(idx, points);
        return new JSONObject();
    }

    /** Goes round the cruise's presets, staying at each for its dwell time (seconds). */
    private boolean startCruise(int idx) {
        JSONArray points = cruises.get(idx);
        if (points == null || points.length() == 0) {
            return false;
        }
        stopCruise();
        cruise = idx;
        cruising = clock.schedule(new Runnable() {
            int next;

            @Override
            public void run() {
                synchronized (FakePtz.this) {
                    if (cruise != idx) {
                        return;
                    }
                    JSONObject point = points.optJSONObject(next++ % points.length());
                    goTo(point.optInt("presetIdx"));
                    cruising = clock.schedule(this, Math.max(1, point.optInt("presetDweelTime", 5)), TimeUnit.SECONDS);
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
        return true;
    }

    private void stopCruise() {
        if (cruising != null) {
            cruising.cancel(false);
            cruising = null;
        }
        cruise = 0;
    }
}
