/*
 * Mutable record for one contact, holding its id, name, phone, email, their int type codes and a
 * status, with public fields and matching accessors.
 */
package com.lorretro.app.bean;

public class ContactInfo {
	public int _id;
	public String name ;
	public String phone;
	public int phonetype ;
	public String email;
	public int emailtype;
	/**
	 * Every instance starts at 1, since no constructor assigns it; only setStatus or direct field
	 * access changes it.
	 */
	public int status = 1;

	public ContactInfo(){
		
	}
	public ContactInfo(int _id , String name, String phone, int phonetype , String email , int emailtype){
		this._id = _id ;
		this.name = name ;
		this.phone = phone ;
		this.phonetype = phonetype ;
		this.email = email ;
		this.emailtype = emailtype ;
	}
	/**
	 * Leaves _id at its default of 0.
	 */
	public ContactInfo(String name, String phone, int phonetype , String email , int emailtype){
		this.name = name ;
		this.phone = phone ;
		this.phonetype = phonetype ;
		this.email = email ;
		this.emailtype = emailtype ;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getPhonetype() {
		return phonetype;
	}
	public void setPhonetype(int phonetype) {
		this.phonetype = phonetype;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getEmailtype() {
		return emailtype;
	}
	public void setEmailtype(int emailtype) {
		this.emailtype = emailtype;
	}
	@Override
	public String toString() {
		// The text leaves out status.
		return "ContactInfo [_id=" + _id + ", name=" + name + ", phone="
				+ phone + ", phonetype=" + phonetype + ", email=" + email
				+ ", emailtype=" + emailtype + "]";
	}
	
	
	
	
	
}
