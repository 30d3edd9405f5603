package newsdk.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class SDKHelper {
    /** The callback the native side reads: ActionType (1 init, 2 login, 6 pay, 8 logout), errornu, errordesc and data's entries. */
    public static JSONObject callBack(String actionType, String errornu, String errordesc, Map<String, ?> data) {
        JSONObject json = data == null ? new JSONObject() : new JSONObject(data);
        try {
            json.put("ActionType", actionType);
            json.put("errornu", errornu);
            json.put("errordesc", errordesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
