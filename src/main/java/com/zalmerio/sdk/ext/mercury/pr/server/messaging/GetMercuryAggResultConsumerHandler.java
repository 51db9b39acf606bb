/*
 * Answers GetMecuryAggResultProducerHandler's request with the weights of the site's records for
 * an ip (and applications) over a time window: one PRAggResult for the whole window with period 0,
 * else one for each period-long slice from the start. The result type html answers the HTML
 * fragment that ZalmerioPRClient prints; any other answers an ArrayList of the PRAggResults.
 * filter, extraData, authuser, authpwd and applicationpath are for the application host, which is
 * not part of this project, and are left as they are.
 */
package com.zalmerio.sdk.ext.mercury.pr.server.messaging;

import com.zalmerio.sdk.ext.mercury.pr.client.PRAggResult;

import java.util.ArrayList;

import zalmerio.common.messaging.MessageConsumerHandler;
import zalmerio.common.messaging.ZalmeRioMessage;
import zalmerio.eye.SiteManagment;

public class GetMercuryAggResultConsumerHandler extends MessageConsumerHandler {

	public void messageArrived(ZalmeRioMessage message) {
		String ip = message.getPropertyStr("ip", null);
		String apps = message.getPropertyStr("apps", null);
		String url = message.getPropertyStr("zalmerioURL", null);
		long start = Long.parseLong(message.getPropertyStr("startTime", "-1"));
		long end = Long.parseLong(message.getPropertyStr("endTime", "-1"));
		long period = Long.parseLong(message.getPropertyStr("period", "0"));
		String timeUnit = message.getPropertyStr("timeUnit", null);
		if (timeUnit != null){
			// h (3600 seconds) or m (60 seconds) in either case, as ZalmerioPRClient.getStartAndEnd reads it
			int unitSeconds = 
					timeUnit.equalsIgnoreCase("h") ? 60 * 60 :
						(timeUnit.equalsIgnoreCase("m") ? 60 : 0);
			if (unitSeconds == 0){
				responseMessage.setError("Wrong time unit supplied");
				return;
			}
			end = System.currentTimeMillis();
			start = end - Long.parseLong(message.getPropertyStr("timeQuantity", "0")) * 1000 * unitSeconds;
		}else{
			if (start == -1){
				start = 0;
			}
			if (end == -1){
				end = System.currentTimeMillis();
			}
		}

		ArrayList results = new ArrayList();
		long sliceStart = start;
		do{
			long sliceEnd = period > 0 ? Math.min(sliceStart + period, end) : end;
			PRAggResult result = new PRAggResult();
			result.setWeight(SiteManagment.getInstance().getWeight(ip, apps, sliceStart, sliceEnd));
			String link = "pr?ip=" + ip + "&start=" + sliceStart + "&end=" + sliceEnd;
			if (url != null && url.length() > 0){
				link = url + (url.endsWith("/") ? "" : "/") + link;
			}
			result.setReturnLink(link);
			results.add(result);
			sliceStart = sliceEnd;
		}while (sliceStart < end);

		if (ZalmeRioMessage.HTML_RESULT_TYPE.equals(message.getResultType())){
			StringBuffer html = new StringBuffer();
			for (int i = 0; i < results.size(); i++){
				PRAggResult result = (PRAggResult)results.get(i);
				html.append(i > 0 ? "\n" : "");
				html.append("<br>Weight: " + result.getWeight() + "<br>\n");
				html.append("link = <a href=\"" + result.getReturnLink() + "\">" + result.getReturnLink() + "</a>" + "<br>");
			}
			responseMessage.setData(html.toString());
			responseMessage.setResultType(ZalmeRioMessage.HTML_RESULT_TYPE);
		}else{
			responseMessage.setData(results);
		}
	}
}
