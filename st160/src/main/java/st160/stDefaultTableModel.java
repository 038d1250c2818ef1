package st160;

import javax.swing.table.DefaultTableModel;

/**
 * The data table's model; recorded runs are not edited in place.
 */
public class stDefaultTableModel extends DefaultTableModel {
	
	public stDefaultTableModel(Object[][] data, Object[] columns) {
		super(data, columns);
	}
	
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
