/*
 * Serializable result of one aggregation request: the summed weight of one time slice and the pr
 * link back to that slice's records, filled in by GetMercuryAggResultConsumerHandler.
 */
package com.zalmerio.sdk.ext.mercury.pr.client;

import java.io.Serializable;

public class PRAggResult implements Serializable {
	private static final long serialVersionUID = 1L;

	protected long weight;
	protected String returnLink;

	public long getWeight() {
		return weight;
	}

	public void setWeight(long weight) {
		this.weight = weight;
	}

	public String getReturnLink() {
		return returnLink;
	}

	public void setReturnLink(String returnLink) {
		this.returnLink = returnLink;
	}
}
