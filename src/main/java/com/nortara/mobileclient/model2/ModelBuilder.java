package com.nortara.mobileclient.model2;

import com.nortara.mobileclient.model.Notice;

public class ModelBuilder {

	private String url = "";
	
	public ModelBuilder(String data){
		this.url = data;
	}
	
	/**
	 * Wraps the raw string as Notice.text. A null input gives an empty Notice.
	 */
	public Notice toModel() {
		Notice order = new Notice();
		if(url==null)
			return order;
		try {
			order.text = url;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return order;
	}
}
