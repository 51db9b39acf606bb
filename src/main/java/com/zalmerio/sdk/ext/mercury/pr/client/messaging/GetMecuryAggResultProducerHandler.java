/*
 * Builds a request message for a mercury aggregate-result consumer and decodes that consumer's
 * reply. The executer first calls getRequest, which sets the handler key and copies the query
 * fields into string properties through updateMessage. After sending, it passes the reply to
 * responseArrived, which records any error and then fills either the results array or the HTML
 * string, depending on the reply's result type. Optional settings such as credentials, URL and
 * result type are only included if they are set before getRequest runs.
 */
package com.zalmerio.sdk.ext.mercury.pr.client.messaging;

import com.zalmerio.sdk.ext.mercury.pr.client.PRAggResult;

import java.util.List;

import zalmerio.common.messaging.MessageProducerHandler;
import zalmerio.common.messaging.ZalmeRioMessage;

public class GetMecuryAggResultProducerHandler extends
		MessageProducerHandler {
 	
	/**
	 * Filled only by responseArrived when the reply's result type is absent or serialize; it stays
	 * null when the reply data is null.
	 */
	protected PRAggResult[] results;
	protected String htmlResults;
	protected String ip;
	protected String apps;
	protected String filter;
	protected String extraData;
	protected long startTime;
	protected long endTime;
	protected long period;
	protected String zalmerioUrl;
	/**
	 * A field below left null is omitted from the request; a non-null resultType asks the consumer
	 * for that reply format.
	 */
	protected String resultType = null;
	protected String authUser = null;
	protected String authPwd = null;
	protected String appRootPath = null;
	protected String timeUnit;
	protected int timeQuantity;

	
	
	/**
	 * Credentials, URL, root path and result type stay null here; set them through the setters
	 * before the request is built.
	 */
	public GetMecuryAggResultProducerHandler(String ip,
												String apps,
												String filter,
												String extraData,
												long startTime,
												long endTime,
												long period,
												String timeUnit,
												int timeQuantity
												){
		this.ip= ip;
		this.apps = apps;
		this.filter = filter;
		this.extraData = extraData;
		this.startTime = startTime;
		this.endTime = endTime;
		this.period = period;
		this.timeUnit = timeUnit;
		this.timeQuantity = timeQuantity;
	}
	
	public GetMecuryAggResultProducerHandler(){
		
	}

	protected ZalmeRioMessage getRequest() {
		ZalmeRioMessage msg = new ZalmeRioMessage();
		// MessageManager.createHandler maps this key through its properties, and loads the key
		// itself as a class name when no mapping exists.
		msg.setHandlerKey("com.zalmerio.sdk.ext.mercury.pr.server.messaging.GetMercuryAggResultConsumerHandler");
		updateMessage(msg);
		return msg;
	}

	/**
	 * Each nullable field is checked first because Properties.setProperty throws
	 * NullPointerException on a null value.
	 */
	protected void updateMessage(ZalmeRioMessage msg){
		
		if (ip != null)
			msg.setProperty("ip", ip);
		if (filter != null)
			msg.setProperty("filter", filter);
		if (extraData != null)
			msg.setProperty("extraData", extraData);
		if (apps != null) 
			msg.setProperty("apps", apps);
		if (authUser != null)
			msg.setProperty("authuser", authUser);
		if (authPwd != null)
			msg.setProperty("authpwd", authPwd);
		if (appRootPath != null)
			msg.setProperty("applicationpath", appRootPath);
		// The three numeric fields are sent in every request as decimal strings; for example, a
		// period of 60000 becomes "60000".
		msg.setProperty("startTime", String.valueOf(startTime));
		msg.setProperty("endTime", String.valueOf(endTime));
		msg.setProperty("period", String.valueOf(period));
		if (zalmerioUrl != null)
			msg.setProperty("zalmerioURL", zalmerioUrl);
		// timeQuantity travels only with a non-null timeUnit, so a quantity set without a unit
		// never reaches the consumer.
		if (timeUnit != null){
			msg.setProperty("timeUnit",timeUnit);
			msg.setProperty("timeQuantity", String.valueOf(timeQuantity));
		}
		if (resultType != null)
			msg.setResultType(resultType);
		
	}
	
	
	
	
	protected void responseArrived(ZalmeRioMessage response) {
		// The error is copied first so that hasError reflects the reply even when its data is
		// empty.
		updateError(response);

		// A missing result type is treated as serialize, so the data must be a List of PRAggResult
		// for the typed toArray to succeed; any other type except html, such as xml, leaves both
		// result fields unchanged.
		if (response.getResultType() == null || response.getResultType().equals(ZalmeRioMessage.SERIALIZE_RESULT_TYPE)){
			List list = (List)response.getData();
			if (list != null)
				results = (PRAggResult[])list.toArray(new PRAggResult[list.size()]);
		}
		else if (response.getResultType().equals(ZalmeRioMessage.HTML_RESULT_TYPE)){
			htmlResults = (String)response.getData();
		}
		
	}

	public PRAggResult[] getResults() {
		return results;
	}

	public void setResults(PRAggResult[] results) {
		this.results = results;
	}
	
	

	
	
	public String getHtmlResults() {
		return htmlResults;
	}

	
	public void setHtmlResults(String htmlResults) {
		this.htmlResults = htmlResults;
	}

	
	public String getZalmerioUrl() {
		return zalmerioUrl;
	}

	
	public String getResultType() {
		return resultType;
	}

	
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	
	public void setZalmerioUrl(String zalmerioUrl) {
		this.zalmerioUrl = zalmerioUrl;
	}

	
	public String getAppRootPath() {
		return appRootPath;
	}

	
	public void setAppRootPath(String appRootPath) {
		this.appRootPath = appRootPath;
	}

	public String getAuthPwd() {
		return authPwd;
	}

	
	public void setAuthPwd(String authPwd) {
		this.authPwd = authPwd;
	}

	
	public String getAuthUser() {
		return authUser;
	}

	public void setAuthUser(String authUser) {
		this.authUser = authUser;
	}

	public int getTimeQuantity() {
		return timeQuantity;
	}

	public void setTimeQuantity(int timeQuantity) {
		this.timeQuantity = timeQuantity;
	}

	public String getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}

}
