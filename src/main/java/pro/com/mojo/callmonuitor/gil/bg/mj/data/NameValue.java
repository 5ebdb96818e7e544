package pro.com.mojo.callmonuitor.gil.bg.mj.data;

/**
 * Simple pair of a name and a value.
 *
 */
public class NameValue {

	/**can be used as a name tag*/
	private String name;

	/**can be used to store the value*/
	private String value;

	/**
	 * @return the name
	 */
	public String getName() {
		// Both fields start as null and are stored as given. Nothing here requires names to be
		// unique.
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}


}
