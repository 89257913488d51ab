package standin;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds JSON objects from key/value pairs without the checked JSONException of Android's org.json. */
public final class J {
    private J() {
    }

    public static JSONObject o(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
