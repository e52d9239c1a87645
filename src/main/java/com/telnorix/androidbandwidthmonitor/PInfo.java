/*
 * Holds what one app row needs: name, package name, icon bytes, UID and usage in bytes. Being
 * Serializable lets a whole PInfo travel as an Intent extra from the list screen to the details
 * screen.
 */
package com.telnorix.androidbandwidthmonitor;

import java.io.Serializable;

/**
 * One app of the Data Plan Calculator list, handed to AppDetails as the "PInfo" extra.
 */
public class PInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a serialized PInfo readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Name fields start as empty strings rather than null; the icon bytes and usage stay unset
	 * until the setters run.
	 */
	private String appname = "";
	private String pname = "";
	// The app icon as PNG bytes.
	private byte[] image;
	private int uid;
	// Usage in bytes.
	private float bandwidth;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public int getUID() {
		return uid;
	}

	public void setUID(int uid) {
		this.uid = uid;
	}

	public float getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(float bandwidth) {
		this.bandwidth = bandwidth;
	}
}
