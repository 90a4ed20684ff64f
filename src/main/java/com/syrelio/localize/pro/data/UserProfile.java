/*
 * Mutable holder for the locally stored user profile: identity, names, contact data, a photo
 * reference and a display name, with no logic beyond getters and setters. MenuAdapter reads
 * getPhotoUrl and getDisplayName to draw the first menu row, and treats a null from either as
 * absent.
 */
package com.syrelio.localize.pro.data;

public class UserProfile {

	/**
	 * Public, so it can be set directly as well as through setId.
	 */
	public Integer id;
	private String name;
	private String firstName;
	private String lastName1;
	private String lastName2;
	private String email;
	private String photoUrl;
	private String displayName;
	private String phone;
	private String city;

	
	public String getName() {
		return name;
	}

	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName1() {
		return lastName1;
	}

	public void setLastName1(String lastName1) {
		this.lastName1 = lastName1;
	}

	public String getLastName2() {
		return lastName2;
	}

	public void setLastName2(String lastName2) {
		this.lastName2 = lastName2;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
