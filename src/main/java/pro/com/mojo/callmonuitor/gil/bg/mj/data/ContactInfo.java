package pro.com.mojo.callmonuitor.gil.bg.mj.data;

/**
 * The contact object class holding the main attributes of a contact.
 *
 */
public class ContactInfo {

	/**Name of the contact*/
	private String name;

	/**Number of the contact*/
	private String phone;

	/**email of the contact*/
	private String email;

	/**
	 * @return the name
	 */
	public String getName() {
		// Each getter returns null until its matching setter is called. The setters store values
		// as given, without validation or trimming.
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

}
