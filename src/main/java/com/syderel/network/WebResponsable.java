/*
 * Callbacks for the Services async requests: pre-execute, success or failure, then finish.
 */
package com.syderel.network;

public interface WebResponsable {
	public void onPreExecute();
	public void onSuccess(WebObject modelObject);
	public void onFailure(WebObject modelObject);
	public void onFinish(WebObject modelObject);
}
