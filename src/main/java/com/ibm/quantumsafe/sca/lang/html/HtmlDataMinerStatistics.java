package com.ibm.quantumsafe.sca.lang.html;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the items found for each page visited by the data miner.
 *
 */
public class HtmlDataMinerStatistics {
	@Expose
	private final List<HtmlDataMinerItem> itemList = new ArrayList<>();
	
	/**
	 * Adds a new item on every call, even for a URL already present, and returns it for the caller
	 * to fill in.
	 */
	public HtmlDataMinerItem addEntry(String urlOfFile) {
		HtmlDataMinerItem hdmi  = new HtmlDataMinerItem(urlOfFile);
		itemList.add(hdmi);
		return hdmi;
	}

}
