/*
 * Sets the table and key-value aliases through static JsonUtils setters, then converts the map to
 * a JSONObject with JsonUtils.mapToJson.
 */
package gardeNix.join;

import gardeNix.JsonUtils;

import java.util.Map;

import net.sf.json.JSONObject;

public enum GenJsonJoin {
    
    INSTANCE;

    public JSONObject executeJSON(Map data, Map setaliasesMap, Map setkeyvaluepairsMap) {
        JsonUtils.setTablealias(setaliasesMap);
        JsonUtils.setKeyvaluealias(setkeyvaluepairsMap);
        return JsonUtils.mapToJson(data);
    }
    
}
