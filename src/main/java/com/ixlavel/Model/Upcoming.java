/*
 * Holds one upcoming booking's details as plain strings: booking id, brand, contact, date, driver
 * id and image, pickup and drop addresses, and status. Each field has a plain getter and setter
 * with no checks, so a field stays null until its setter is called.
 */
package com.ixlavel.Model;

import java.util.ArrayList;

public class Upcoming 	{
	/**
	 * Ids and the date are kept as raw strings, so no parsing, format or range check happens in
	 * this class.
	 */
	private String up_bookingId;
	private String up_brand;
	private String up_contact;
	private String up_date;
	private String up_driverid;
	private String up_driverimg;
	private String up_fromAddress;
	private String up_status;
	private String up_toAddress;

	private ArrayList<Upcoming> customPojo;

	/**
	 * Every new instance starts with an empty list, so the list is never null.
	 */
	public Upcoming()
	{
		customPojo = new ArrayList<Upcoming>();
	}

	public String getUp_bookingId() {
		return up_bookingId;
	}

	public String getUp_brand() {
		return up_brand;
	}

	public String getUp_contact() {
		return up_contact;
	}

	public String getUp_date() {
		return up_date;
	}

	public String getUp_driverid() {
		return up_driverid;
	}

	public String getUp_driverimg() {
		return up_driverimg;
	}

	public String getUp_fromAddress() {
		return up_fromAddress;
	}

	public String getUp_status() {
		return up_status;
	}

	public String getUp_toAddress() {
		return up_toAddress;
	}

	public void setUp_bookingId(String up_bookingId) {
		this.up_bookingId = up_bookingId;
	}

	public void setUp_brand(String up_brand) {
		this.up_brand = up_brand;
	}

	public void setUp_contact(String up_contact) {
		this.up_contact = up_contact;
	}

	public void setUp_date(String up_date) {
		this.up_date = up_date;
	}

	public void setUp_driverid(String up_driverid) {
		this.up_driverid = up_driverid;
	}

	public void setUp_driverimg(String up_driverimg) {
		this.up_driverimg = up_driverimg;
	}

	public void setUp_fromAddress(String up_fromAddress) {
		this.up_fromAddress = up_fromAddress;
	}

	public void setUp_status(String up_status) {
		this.up_status = up_status;
	}

	public void setUp_toAddress(String up_toAddress) {
		this.up_toAddress = up_toAddress;
	}
}
