/*
 * Bundles em, ec, timesec and a path list passed to the constructor; only ec and paths have
 * getters.
 */
package com.lordavio.fangcheng.bean;

import java.util.ArrayList;

public class MultiUpload {
	private String em;
	private int ec;
	private long timesec;
	private ArrayList<String> paths;

	/**
	 * The paths list is stored as given, not copied.
	 */
	public MultiUpload(String em, int ec, long timesec, ArrayList<String> paths) {
		this.em = em;
		this.ec = ec;
		this.timesec = timesec;
		this.paths = paths;
	}

	public int getEc() {
		return ec;
	}

	public ArrayList<String> getPaths() {
		return paths;
	}

}
