/*
 * Queries a remote server for aggregation results through a messaging connection built from the
 * supplied properties. The constructor only stores the properties; init builds the communication
 * object, connect opens it, and close releases it. Each query packs its arguments into a
 * GetMecuryAggResultProducerHandler, sends it through a fresh executer and turns a reported error
 * into a thrown exception. Relative return links in the results are then made absolute against the
 * configured base URL.
 */
package com.zalmerio.sdk.ext.mercury.pr.client;

import com.zalmerio.sdk.ext.mercury.pr.client.messaging.GetMecuryAggResultProducerHandler;

import java.util.Properties;

import zalmerio.common.messaging.ZalmeRioClientCommunication;
import zalmerio.common.messaging.ZalmeRioClientCommunicationFactory;
import zalmerio.common.messaging.ZalmeRioMessageExecuter;

public class ZalmerioMercuryPRClient {
	
	public static final String CLIENT_COMM_TYPE_ATT = "commType";
	public static final String CLIENT_COMM_TYPE_HTTP = "http";
	public static final String CLIENT_COMM_ZALMERIO_URL = "zalmerioURL";
	
	/**
	 * Read by init for the communication type and by updateResultsLink for the base URL, so
	 * replacing it through setProp after init affects only link building.
	 */
	protected Properties prop;
	
	protected ZalmeRioClientCommunication comm;
	
	public ZalmerioMercuryPRClient(Properties prop){
		this.prop = prop;
	}
	
	/**
	 * Hands the factory a clone so later changes to prop do not reach the communication object.
	 * The type defaults to "http" when commType is absent.
	 */
	public void init() throws Exception{
		if (prop == null){
			throw new Exception("No property is found");
		}
		String type = prop.getProperty(CLIENT_COMM_TYPE_ATT, CLIENT_COMM_TYPE_HTTP);
		Properties commProp = (Properties)prop.clone();
		comm = ZalmeRioClientCommunicationFactory.createZalmeRioClientCommunication(type, commProp);
		if (comm == null){
			throw new Exception("Failed to init communication " + type);
		}
	}
	
	/**
	 * Must run before either query method, since both call comm directly and fail with a
	 * NullPointerException while it is still null.
	 */
	public void connect() throws Exception{
		if (comm == null){
			init();
		}
		if (comm != null){
			comm.connect();
		}
	}
	
	public void close(){
		if (comm != null){
			comm.close();
		}
	}
	
	/**
	 * Period 0 asks the handler for a single aggregate, so only the first result is returned, or
	 * null when none came back.
	 */
	public PRAggResult getAggResult(String ip, String filter, String extraData, long startTime, long endTime) throws Exception{
		GetMecuryAggResultProducerHandler handler = 
			new GetMecuryAggResultProducerHandler(ip, null, filter, extraData, startTime, endTime, 0,null,0);
		ZalmeRioMessageExecuter executer = comm.createZalmeRioMessageExecuter();
		executer.sendMessage(handler);
		if (handler.hasError()){
			throw handler.createException();
		}
		PRAggResult []results = handler.getResults();
		updateResultsLink(results);
		return results == null || results.length == 0 ? null : results[0];
	}
	
	public PRAggResult[] getAggResultOverTime(String ip, String filter, String extraData, 
			long startTime, long endTime, long period) throws Exception{
		GetMecuryAggResultProducerHandler handler = 
			new GetMecuryAggResultProducerHandler(ip, null, filter, extraData, startTime, endTime, period,null,0);
		ZalmeRioMessageExecuter executer = comm.createZalmeRioMessageExecuter();
		executer.sendMessage(handler);
		if (handler.hasError()){
			throw handler.createException();
		}
		PRAggResult []results = handler.getResults();
		updateResultsLink(results);
		return results;
	}
	
	/**
	 * A base without a trailing slash gets one: base "srv/x" and link "view?id=1" give
	 * "srv/x/view?id=1". Links already starting with "http" and empty links are left as they are.
	 */
	protected void updateResultsLink(PRAggResult[] results){
		if (results == null || results.length == 0){
			return;
		}
		String base = prop.getProperty(CLIENT_COMM_ZALMERIO_URL, "http://localhost:30303/");
		if (base.length() > 0 && !base.endsWith("/")){
			base += "/";
		}
		for (int i = 0; i < results.length; ++i){
			String link = results[i].getReturnLink();
			if (link != null && link.length() > 0){
				if (!link.startsWith("http")){
					link = base + link;
					results[i].setReturnLink(link);
				}
			}
		}
	}

	public Properties getProp() {
		return prop;
	}

	public void setProp(Properties prop) {
		this.prop = prop;
	}
}
