package gardeNix;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Turns a nested map into a JSONObject. A key that holds a map is renamed by the table alias map,
 * a key that holds a plain value by the key-value alias map, where they hold it; the nesting stays.
 */
public class JsonUtils {

    /**
     * The alias maps are static, so the maps set last apply to every later call of mapToJson.
     */
    static Map tablealias;
    static Map keyvaluealias;

    public static void setTablealias(Map tablealias) {
        JsonUtils.tablealias = tablealias;
    }

    public static void setKeyvaluealias(Map keyvaluealias) {
        JsonUtils.keyvaluealias = keyvaluealias;
    }

    /**
     * A map value is converted recursively, so the result nests exactly as deep as the input.
     */
    public static JSONObject mapToJson(Map map) {
        JSONObject json = new JSONObject();
        for (Object obj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            String key = entry.getKey().toString();
            if (entry.getValue() instanceof Map) {
                json.element(alias(tablealias, key), mapToJson((Map) entry.getValue()));
            } else {
                json.element(alias(keyvaluealias, key), entry.getValue());
            }
        }
        return json;
    }

    /**
     * A null alias map or an absent key keeps the key unchanged.
     */
    static String alias(Map aliases, String key) {
        return (aliases != null && aliases.containsKey(key)) ? aliases.get(key).toString() : key;
    }
}
