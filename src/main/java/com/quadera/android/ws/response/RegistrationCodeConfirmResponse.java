/*
 * Carries the values of a registration-code confirmation reply as plain fields behind getter and
 * setter pairs, with no logic of its own. Each setter writes one field independently, and any
 * field never set reads back as null.
 */
package com.quadera.android.ws.response;

import java.util.HashMap;

public class RegistrationCodeConfirmResponse extends BaseResponse {

	private static final long serialVersionUID = 7267595749331815211L;
	private String jid;
	private String pass;
	private String domain;
	/**
	 * The getter returns this same map object rather than a copy, so changes a caller makes to it
	 * show up in this response.
	 */
	private HashMap<String, Integer> points;
	/**
	 * The Integer wrappers let an absent value stay null instead of 0.
	 */
	private Integer first_installation;
	private Integer timeleft;
	private Integer friends_number_to_win;

	public String getDomain() {
		return domain;
	}

	public Integer getFirstInstallation() {
		return first_installation;
	}

	public Integer getFriendsNumberToWin() {
		return friends_number_to_win;
	}

	public String getJid() {
		return jid;
	}

	public String getPass() {
		return pass;
	}

	public HashMap<String, Integer> getPoints() {
		return points;
	}

	public Integer getTimeleft() {
		return timeleft;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setFirstInstallation(Integer first_installation) {
		this.first_installation = first_installation;
	}

	public void setFriendsNumberToWin(Integer friends_number_to_win) {
		this.friends_number_to_win = friends_number_to_win;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setPoints(HashMap<String, Integer> points) {
		this.points = points;
	}

	public void setTimeleft(Integer timeleft) {
		this.timeleft = timeleft;
	}
}
