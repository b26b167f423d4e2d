/*
 * Plain bean of package-private String fields, each with a getter and setter and no checks; unset
 * fields stay null.
 */
package com.talvirio.xiaoxianshenghuo.model;

/**
 * One product of the main and search lists, as the server sends it; salestatus is "1" on sale, "0" upcoming.
 */
public class Goods {
	/**
	 * id is text, so ids are compared with equals, not ==.
	 */
	String id;
	String cname;
	String name;
	String address;
	String taste;
	/**
	 * The image fields hold whatever the server sends, with no URL checks.
	 */
	String image_cover;
	String image_detail;
	/**
	 * Kept as text: a check compares it with "1" or "0" by equals, and null means it was never
	 * set.
	 */
	String salestatus;
	/**
	 * The four share fields are stored separately; nothing here ties them together or fills in
	 * defaults.
	 */
	String share_title;
	String share_desc;
	String share_url;
	String share_image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public String getImage_cover() {
		return image_cover;
	}

	public void setImage_cover(String image_cover) {
		this.image_cover = image_cover;
	}

	public String getImage_detail() {
		return image_detail;
	}

	public void setImage_detail(String image_detail) {
		this.image_detail = image_detail;
	}

	public String getSalestatus() {
		return salestatus;
	}

	/**
	 * Accepts any string, including null or values other than "1" and "0".
	 */
	public void setSalestatus(String salestatus) {
		this.salestatus = salestatus;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_desc() {
		return share_desc;
	}

	public void setShare_desc(String share_desc) {
		this.share_desc = share_desc;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getShare_image() {
		return share_image;
	}

	public void setShare_image(String share_image) {
		this.share_image = share_image;
	}

}
