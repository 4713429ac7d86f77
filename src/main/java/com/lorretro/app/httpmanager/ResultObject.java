/*
 * Parses server replies built as a result object, which holds resultCode and resultMsg, plus a
 * data member. Each parse method records the code and message in public fields, then returns data
 * as an object, array or string only when the code is 0, and null otherwise. One shared instance
 * comes from getInstance, so those fields reflect whichever parse ran last.
 */
package com.lorretro.app.httpmanager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultObject {
	
	private static ResultObject mInstance;
	
	public static ResultObject getInstance() {
		if (mInstance == null) {
			mInstance = new ResultObject();
		}
		return mInstance;
	}
	
	public ResultObject() {
		super();
	}

	public JSONObject parseJson(String responseJson){
		JSONObject resultJson = null;
		try {
			// If the reply is not valid JSON or lacks result, the exception is caught before the
			// fields are written, so they keep the previous call's values and null is returned.
			JSONObject jsonObject = new JSONObject(responseJson);
			JSONObject result = jsonObject.getJSONObject("result");
			resultCode = result.getInt("resultCode");
			resultMsg = result.getString("resultMsg");
			// A nonzero code leaves the result null; callers can read resultCode and resultMsg to
			// see why.
			if(resultCode == 0){
				resultJson = jsonObject.getJSONObject("data");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;
	}
	
	public JSONArray parseJsonArray(String responseJson){
		JSONArray resultArray = null;
		try {
			JSONObject jsonObject = new JSONObject(responseJson);
			JSONObject result = jsonObject.getJSONObject("result");
			resultCode = result.getInt("resultCode");
			resultMsg = result.getString("resultMsg");
			if(resultCode == 0){
				resultArray = jsonObject.getJSONArray("data");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultArray;
	}

	public String parseJsonString(String responseJson){
		String resultString = null;
		try {
			JSONObject jsonObject = new JSONObject(responseJson);
			JSONObject result = jsonObject.getJSONObject("result");
			resultCode = result.getInt("resultCode");
			resultMsg = result.getString("resultMsg");
			if(resultCode == 0){
				resultString = jsonObject.getString("data");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * Starts at 0, which matches the success code until a parse sets it.
	 */
	public int resultCode = 0;
	
	public String resultMsg = "";

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
