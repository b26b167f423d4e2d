package com.talvirio.xiaoxianshenghuo.model;

/**
 * One product of the history screen; image_cover carries the "N月" month header on a month's first item.
 */
public class HistoryInfo {
	String name;
	String image_history;
	String image_cover;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_history() {
		return image_history;
	}

	public void setImage_history(String image_history) {
		this.image_history = image_history;
	}

	public String getImage_cover() {
		return image_cover;
	}

	public void setImage_cover(String image_cover) {
		this.image_cover = image_cover;
	}

}
