/*
 * Turns a server JSON reply into a list of string maps, one for each rowN object. An optional
 * status field must end in "1", or null is returned. An empty keyword keeps the root minus status,
 * and a non-empty keyword descends into that child. Parse errors also return null.
 */
package com.belsaren.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisJson {
	public static List<Map<String, String>> getList(String jsonStr,
			String keyword, String status) {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		try {

			jsonStr = jsonStr.replace("\n", "");
			jsonStr = jsonStr.replace("\r", "");
			jsonStr = jsonStr.replace("\t", "");
			jsonStr = jsonStr.replace("'", "");
			jsonStr = jsonStr.replace("\b", "");
			jsonStr = jsonStr.replace("\f", "");
			// "\\v" removes the two characters backslash and v, not a vertical tab.
			jsonStr = jsonStr.replace("\\v", "");

			JSONObject rootJson = new JSONObject(jsonStr);
			JSONObject rootJson2;

			//判断是否是接口的正确方法
			if (status.equals("")) {
				// 简单处理，没有status，直接执行

				rootJson2 = rootJson;
			} else {

				if (rootJson.getString(status).endsWith("1")) {
					// status 以1结尾，正确执行
					if (keyword.equals("")) {
						// 去掉status，只留下row0、row1…
						rootJson.remove(status);
						rootJson2 = rootJson;
					} else {
						// 假如返回正确，进入数组解析
						rootJson2 = rootJson.getJSONObject(keyword);
					}
				} else {
					// status 不以1结尾，返回null
					return null;
				}
			}

			// Rows are read as row0 up to row(length-1), and length counts every key. For example,
			// {"status":"1","row0":{..},"row1":{..}} with keyword "" has status removed, gives
			// length 2, and yields 2 maps. Any extra key makes getJSONObject throw, which returns
			// null.
			for (int i = 0; i < rootJson2.length(); i++) {

				JSONObject uJson = rootJson2.getJSONObject("row" + i);
				Iterator<String> keys = uJson.keys();

				Map<String, String> map = new HashMap<String, String>();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = uJson.getString(key);
					map.put(key, value);
				}

				list.add(map);
			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

}
