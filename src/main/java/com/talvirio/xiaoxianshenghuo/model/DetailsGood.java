/*
 * Plain bean of package-private String fields, each with a getter and setter and no checks; every
 * field stays null until it is set.
 */
package com.talvirio.xiaoxianshenghuo.model;

/**
 * One goods item of a product's details grid, as the server sends it.
 */
public class DetailsGood {
	/**
	 * created is kept as an unparsed string; no date format is enforced here.
	 */
	String created;
	String goods_title;
	String goods_image;
	/**
	 * Both prices are strings as received and must be parsed before any arithmetic.
	 */
	String goods_ori_price;
	String goods_discount_price;
	/**
	 * click_url is kept as given; nothing here checks that it is a valid link.
	 */
	String click_url;

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public String getGoods_ori_price() {
		return goods_ori_price;
	}

	public void setGoods_ori_price(String goods_ori_price) {
		this.goods_ori_price = goods_ori_price;
	}

	public String getGoods_discount_price() {
		return goods_discount_price;
	}

	public void setGoods_discount_price(String goods_discount_price) {
		this.goods_discount_price = goods_discount_price;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

}
