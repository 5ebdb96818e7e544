package pro.com.mojo.callmonuitor.gil.bg.mj.data;

import java.util.ArrayList;

/**
 * Group item holding a title and a list of child items.
 *
 */
public class ItemGroup {

	/**list of child items*/
	private ArrayList items;

	/**Title of the Group Item*/
	private String title;

	/**
	 * Returns the stored list itself, so changes by the caller reach this group; null until
	 * setItems is called.
	 */
	public ArrayList getItems() {
		return items;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

}
