/*
 * Builds a JSON object with the old and new names under the keys oldname and newname. Nothing
 * checks that the names differ or are non-empty, a null name drops its key, and toJson returns
 * null on JSONException.
 */
package com.iflytek.pcconnector.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重命名请求
 * 
 * {
 *      "oldname":"oldname",
 *      "newname":"newname"
 * } 
 *
 */
public final class RenameRequest {

    private String oldName; //!旧的名称
    private String newName; //!新的名称

    /**
     * 重命名请求
     * @param oldName 旧名称
     * @param newName 新名称
     */
    public RenameRequest(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * 到JSON的转换
     * @return 转换为Json的对象
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("oldname", oldName);
            jsonObject.put("newname", newName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }
}
