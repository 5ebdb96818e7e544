package pro.com.mojo.callmonuitor.gil.bg.mj.data;

/**
 * The record of a phone call.
 *
 */
public class CallRecord {

	/**caller's name*/
	private String name;

	/**caller's contact number*/
	private String phone;

	/**a small description of the call*/
	private String message;

	/**any suitable note for the record*/
	private String note;

	/**the type of call*/
	private int type;

	/**
	 * All fields start as null, or 0 for type, until set. No setter checks its value, and type has
	 * no fixed range here.
	 */
	public String getName() {
		return name;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getType() {
		return type;
	}

}
