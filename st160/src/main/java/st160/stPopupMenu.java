/*
 * Fills a popup menu according to the style code given to the constructor: 1 adds three items,
 * while 2 or any other value adds none.
 */
package st160;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class stPopupMenu extends JPopupMenu {
	
	/**
	 * Reused for each added item, so afterwards it refers only to the last one.
	 */
	JMenuItem pop_menu_item;
	
	static final int ANALOG_POPUP = 1;
	static final int DIGITAL_POPUP = 2;
	
	public stPopupMenu(int style) {
		
		if (style == ANALOG_POPUP) { analogMenu(); }
		else if (style == DIGITAL_POPUP) { digitalMenu(); }
	
		
	}
	
	
	protected void analogMenu() {
		pop_menu_item = new JMenuItem("Item 1");
		add(pop_menu_item);
		pop_menu_item = new JMenuItem("Item 2");
		add(pop_menu_item);
		pop_menu_item = new JMenuItem("Item 3");
		add(pop_menu_item);
		
	}
	
	protected void digitalMenu() {
		
	}

}
