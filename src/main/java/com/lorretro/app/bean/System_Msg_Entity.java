/*
 * Mutable record for a system message, holding an id, a send status, the text and a sender name,
 * all four set by the single constructor.
 */
package com.lorretro.app.bean;

public class System_Msg_Entity {
	private  int  _id ;   
	
	public System_Msg_Entity(int _id,int send_status ,String system_msg_text, String system_name) {
		super();
		this._id = _id;
		this.send_status = send_status ;
		this.system_msg_text = system_msg_text;
		this.system_name = system_name;
	}

	 /**
	  * The initial value 1 never lasts, because the constructor, the class's only one, runs after
	  * field initializers and overwrites send_status with its argument.
	  */
	 private int send_status = 1 ;
	 private String system_msg_text ;
	 private String system_name ;
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getSend_status() {
		return send_status;
	}
	public void setSend_status(int send_status) {
		this.send_status = send_status;
	}
	public String getSystem_msg_text() {
		return system_msg_text;
	}
	public void setSystem_msg_text(String system_msg_text) {
		this.system_msg_text = system_msg_text;
	}
	public String getSystem_name() {
		return system_name;
	}
	public void setSystem_name(String system_name) {
		this.system_name = system_name;
	}
	
	
	 
}
