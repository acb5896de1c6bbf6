/*
 * Wraps a raw string in a Notice: a null string gives an empty Notice, and anything else becomes
 * its text.
 */
package com.nortara.mobileclient.model2;

import com.nortara.mobileclient.model.Notice;

public class ModelBuilder {

	private String data = "";
	
	public ModelBuilder(String data){
		this.data = data;
	}
	
	public Notice toModel() {
		Notice notice = new Notice();
		if(data==null)
			return notice;
		try {
			notice.text = data;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notice;
	}
}
