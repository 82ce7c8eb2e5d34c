/*
 * Holds the result of one Services request: the HTTP status code, the body text and, for
 * downloads, a decoded bitmap. Status starts at 0 and data at the empty string, so an object that
 * a failed request never filled reads as not OK and empty. The JSON helpers either check the first
 * character or try a full parse.
 */
package com.syderel.network;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebObject {

	private Bitmap bitmapImage;

	private int status = 0;
	private String data = "";

	public boolean isJSONArray(){
		boolean status = false;		
		if(!getData().isEmpty()){			
			// Only the first character is checked, so " [1]" with a leading space gives false.
			if(getData().substring(0,1).contains("[")){
				status = true;
			}
		}
		return status;
	}
	public boolean isJSONObject(){
		boolean status = false;		
		if(!getData().isEmpty()){			
			if(getData().substring(0,1).contains("{")){
				status = true;
			}
		}
		return status;
	}
	
	public boolean isValidJSON(){		
		return isJSONValid(getData());
	}
	
	/************************************* IS JSON VALID **********************************/
	
	public static boolean isJSONValid(String test) {
	    // Tries an object, then an array, so "[1,2]" fails the first parse but passes the second
	    // and returns true.
	    try {
	        new JSONObject(test);
	    } catch (JSONException ex) {
	        try {
	            new JSONArray(test);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    return true;
	}
	
	public boolean isEmpty(){		
		return data.isEmpty();
	}

	/************************************* Setters y Getters **********************************/
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
	public JSONObject getJSONObject(){
		JSONObject objectJSON = null;
		try {
			objectJSON = new JSONObject(getData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objectJSON;
	}
	public JSONArray getJSONArray(){
		JSONArray objectArray = null;
		try {
			objectArray = new JSONArray(getData());
		} catch (JSONException e) {
			
		}
		return objectArray;
	}
	public boolean isOK(){
		// Only 200 to 203 count, so a 204 and the initial 0 are both not OK.
		return status>=200 && status<=203;
	}
	public Bitmap getBitmapImage() {
		return bitmapImage;
	}
	public void setBitmapImage(Bitmap bitmapImage) {
		this.bitmapImage = bitmapImage;
	}
	

}
