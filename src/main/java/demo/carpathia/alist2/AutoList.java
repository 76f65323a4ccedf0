package demo.carpathia.alist2;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

/**
*	The applet's class. It controls the events in the applet window.<br>
*
*/

public class AutoList extends Applet {

	AList list = null;

	public AutoList() {
		super();
	}

/**
	<b>AutoList</b>
	<br>
	@return Applet info
*/
	public String getAppletInfo() {

		return "AutoList" +
			"\n\n" + "Creation date: (11/1/00 10:54:49 AM)" +
			"\n" + "@author: Alex Doe" +
			"\n";
	}

/**
	<b>listDescriptionFile (String)</b> The name of the file containing the list's contents, relative to the code base.
<br>
	<b>registeredTo (String)</b> The user name registered for this applet.
<br>
	@return Parameter info
*/
	public String[][] getParameterInfo() {

		String[][] info = {
			{"listDescriptionFile", "String", "Contains list items and list configuration information."},
			{"registeredTo", "String", "User registration name."},
		};
		return info;
	}
/**
*	Initializer method. Creates the list control, loads the list
*	description file into it, then adds it to the applet display.
*	@see AListCtrl
*/

	public void init(){

		super.init();
		list = new AList();
		try{
		  // The parameter is appended to the code base text as is, so it names a path relative to
		  // the code base.
		  list.load(new URL(this.getCodeBase().toString()+this.getParameter("listDescriptionFile")));
		} catch(MalformedURLException ex) {
			System.out.println(ex.getMessage());
			// If the load fails here, the list is never added and the applet shows nothing.
			return;
		} catch(Exception ex) {
			System.out.println(ex.getMessage());
			return;
		}
		setLayout(new BorderLayout());
		add("Center",list);
	}

	/**
	 * Reuses the same list, which load resets first so the new file replaces the old rows. The
	 * path is relative to the code base, as in init.
	 */
	public void newList(String path) {
		try{
			list.load(new URL(this.getCodeBase().toString()+path));
			// The new rows change the preferred size, so the list lays out its scroll bars again.
			list.invalidate();
			list.validate();
		} catch(MalformedURLException ex) {
			System.out.println(ex.getMessage());
			return;
		} catch(Exception ex) {
			System.out.println(ex.getMessage());
			return;
		}
	}
}
