/*
 * Contract for deciding whether an update is due and for altering an update JSON object.
 */
package com.ixvarex;

import org.json.JSONException;
import org.json.JSONObject;

public interface UpdateMonitor {
    public boolean shouldUpdate();
    public JSONObject hookUpdatedJsonObj(JSONObject jsonObject) throws JSONException;
}
