/*
 * Looks up a city name for a coordinate pair. It fetches a reverse-geocoding JSON reply over HTTP
 * and reads the whole body into one string. It then walks the first result's address components
 * looking for the locality entry. Any network or parse failure ends in an empty string.
 */
package com.belsaren.difine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCity {
	
	public String getAddress(Double Longitude, Double Latitude){
		// Latitude comes first in the query, the reverse of the parameter order.
		String strGeocodeURL = "http://maps.google.com/maps/api/geocode/json?latlng="+Latitude+
								","+Longitude+"&language=zh_CN&sensor=false";
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		
		try{
			HttpGet request = new HttpGet(strGeocodeURL);
			HttpEntity entity = client.execute(request).getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
			String result = "";
			while((result = reader.readLine()) != null){
				builder.append(result);
			}
			reader.close();
			
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		// Runs whether or not the request failed; after a failure the builder is empty, so the
		// parse below throws and the method returns "".
		client.getConnectionManager().shutdown();
		
		String cityName = "";
		try {
			JSONObject jsonObject = new JSONObject(builder.toString());
			String text = jsonObject.getString("results");
			JSONArray array = new JSONArray(text);
			text = array.get(0).toString();
			jsonObject = new JSONObject(text);
			text = jsonObject.getString("address_components");
			array = new JSONArray(text);
			for(int n=0; n<array.length(); n++){
				jsonObject = array.getJSONObject(n);
				// Types arrive as an array string such as ["locality","political"]; removing
				// brackets, splitting on commas and dropping quotes leaves locality first, so only
				// components listing two or more types with locality first match.
				String strType = jsonObject.getString("types").replace("[", "").replace("]", "");
				String[] strTypeArr = strType.split("\\,"); 
				if(strTypeArr.length > 1){
					String strTemp = strTypeArr[0].replace("\"","");
					if(strTemp.equals("locality")){
						cityName = jsonObject.getString("short_name");
						break;
					}
				}
			}
		} catch (JSONException e) {
			cityName = "";
		}
		
		return cityName;
	}
}
