package com.soltanor.mv.tool.utilities;

/**
 * The class to represents web services request and its parameters
 * 
 *
 */
public class WSRequest {
	private String request;
	private String parameters;
	private String jsonItem;
	private boolean isJson;

	/**
	 * Fields start empty rather than null, so callers can test length directly.
	 */
	public WSRequest() {
		request = "";
		parameters = "";
		jsonItem = "";
		isJson = false;
	}
	/**
	 * Set full web services requests
	 * @param request of the web services
	 */
	public void setRequest(String request) {
		this.request = request;
	}

	/**
	 * set the parameters of the request to the web services
	 * @param parameters for the request to the web services. In the case of the HTTP Get/DELETE as key-value pairs.
	 */
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	/**
	 * set request in Json Item
	 * @param item of a json
	 */
	public void setJsonItem(String item) {
		this.jsonItem = item;
		// This is the only place isJson is set, and nothing clears it. execute uses it to send
		// jsonItem instead of parameters.
		this.isJson = true;
	}
	
	
	/**
	 * get the full requests
	 * @return
	 */
	public String getRequest() {
		return this.request;
	}

	/**
	 * get all parameters of the request in key-value pairs for HTTP, seperated with &
	 * @return
	 */
	public String getParameters() {
		return this.parameters;
	}
	
	/**
	 * get the HTTP request in Json item format
	 * @return
	 */
	public String getJsonItem() {
		return this.jsonItem;
	}
	
	/**
	 * this is the requests as Json items
	 * @return
	 */
	public boolean isJson() {
		return this.isJson;
	}
}
