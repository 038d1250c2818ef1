package st160;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Panel that replaces the counter display with a table of recorded runs, one row per run in the
 * column order below, and reacts to the F9, F10 and F11 keys.
 */
public class stDataPanel extends stPanel implements KeyListener {
	
	JTable dataTable;
	JPanel data_panel;

	/**
	 * Code reads columns by position: dataSummary uses 1 as HV and 3 as Elapsed, and the line
	 * writers read columns 0 to 4 in this order.
	 */
	String columns[] = { "Run", "HV", "Counts", "Elapsed", "Date/Time" };
	DefaultTableModel data;
	
	TableColumn run_column;
	TableColumn voltage_column;
	TableColumn time_column;
	TableColumn count_column;
	TableColumn date_column;
	/**
	 * Constructor for the data panel. Replaces the counter display of the st160 panel with a table
	 * holding the recorded runs.
	 * 
	 * @param x Length of the panel to be added
	 * @param y Height of the panel to be added
	 * @param s String to place in panels label field
	 * @param t Whether the panel tools are active
	 * @param inc Increment value of the panel
	 * @param g The owning GUI
	 * 
	 */	

	public stDataPanel(int x, int y, String s,boolean t, int inc, GUI g) {
	    // st160 panel which is used as the ancestor of this class
		super(x,y,s,t,inc, g);
		
		// Remove the existing counters from the main counter panel
		remove(counter);
		
		// Data model for the table
		
		Object [][] c_data = new Object[0][];
	    data = new stDefaultTableModel( c_data, columns );
	    
	    // Add the table to the counter panel
		dataTable = new JTable( data );
		// Clearing counter drops the parent's tools and value display, so only the table view
		// remains.
		counter.removeAll();
		counter.add(dataTable);
		// A Swing component has one parent, so building the scroll pane moves the table into its
		// viewport and counter ends up holding only the scroll pane.
		JScrollPane scrollPane = new JScrollPane(dataTable);
		counter.add(scrollPane);
		// counter was removed at the start and is re-added once rebuilt; with no constraint
		// BorderLayout puts it back in the center.
		add(counter);
		
		// The table takes no keyboard focus; if it gains focus anyway, ditchFocus hands focus back
		// to the GUI.
		dataTable.setFocusable(false);

		dataTable.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) { }
			public void focusGained(FocusEvent e) {ditchFocus();}
		});
		
	}
		
	public void addRecord(Object[] newData){

	    data.addRow(newData);
	    
	}
	
	/** This method will clear out all current data points stored in the data table
	 * 
	 * 
	 */
	
	public void clearDisplay() { 

		// Removes the front row until none remain; an empty table is left as is.
		while (data.getRowCount() != 0) {
			data.removeRow(0);
		}
		
	}

	//We indicate that we are using no font and no font size in this panel.
	protected void checkFont(String s) {}
		

	
	/**This method checks if there are any data stored in the recording table.
	 * @return True indicates data have been recorded. False otherwise.
	 */

	public boolean isPopulated() {
		if (data.getRowCount() == 0) { return false; } 
		else { return true; }
	}
	
	/**
	 * Writes every row as its cells with a tab after each, the last cell included, then a line
	 * break, and echoes each row to standard output. A failed write is thrown to the caller. The
	 * writer is not flushed or closed here.
	 */
	public void writeData(BufferedWriter out) throws IOException {
		
		int rows = data.getRowCount();
		int columns = data.getColumnCount();
		
		for (int r = 0; r < rows; r++) {					
			for (int c = 0; c < columns; c++) {
				// A null cell is written as the text "null".
				String cellValue = String.valueOf(data.getValueAt(r,c));
				
				out.write(cellValue + '\t');
				System.out.print(cellValue + " ");
			}
			System.out.println();
			out.newLine();
		}
		
		
	}
	
	/** This method will write the last recorded row to the given writer.
	 * @param out the writer to write the row to.
	 */

	public void writeLastLine(BufferedWriter out) {
		
		// Index of the last row; the table must hold at least one row.
		int rows = data.getRowCount() - 1;
		int columns = data.getColumnCount();
		
		for (int c = 0; c < columns; c++) {
			String cellValue = String.valueOf(data.getValueAt(rows,c));
			
			try {
				out.write(cellValue + '\t');
			} catch (Exception e) { System.out.println("Write Failed: " + e.getMessage()); }
			System.out.print(cellValue + " ");
		}
		
		System.out.println();
		try { out.newLine(); } catch (Exception e) { System.out.println("Write Failed: " + e.getMessage()); }
		
	}
	
	/** This method will return the given row as a tab separated line
	 * 
	 */
	
	public String writeTabSeparatedLine(int line_number) {
		String line = new String();
	    // Reads exactly columns 0 to 4 and puts a tab after each, with no line break.
	    line = line.concat(String.valueOf(data.getValueAt(line_number,0)) + '\t');
	    line = line.concat(String.valueOf(data.getValueAt(line_number,1)) + '\t');
	    line = line.concat(String.valueOf(data.getValueAt(line_number,2)) + '\t');
	    line = line.concat(String.valueOf(data.getValueAt(line_number,3)) + '\t');
	    line = line.concat(String.valueOf(data.getValueAt(line_number,4)) + '\t');
	    return line;
	}

	/** This method will create a formatted line to be written to a file.
	 * @param line_number the line to write.
	 * @return a formatted line to be written to a file.
	 */
	
	public String writeFormattedLine(int line_number) { 
		
		String line = new String();
		int spacing;
		String cell;


		//***THE MANUALLY ENTERED SPACING ENTRIES WILL PROBABLY NOT WORK IN OTHER OPERATING SYSTEMS OR CODE PAGES.***
		
		cell = String.valueOf(data.getValueAt(line_number,0));
		// Fixed-width line: Run left-aligned in 7, HV right-aligned in 7, Counts right-aligned in
		// 8, Elapsed right-aligned in 7, then Date/Time as is, with a space after each of the last
		// four. Run "3", HV "900", Counts "1234" give "3" plus 6 spaces, then 4 spaces and "900 ",
		// then 4 spaces and "1234 ". A value wider than its field gets no padding and shifts the
		// later columns.
		spacing = 7 - cell.length();
		line = line.concat(cell);
		line = line.concat(formatSpace(spacing));
	
		cell = String.valueOf(data.getValueAt(line_number,1));
		spacing = 7 - cell.length();
		line = line.concat(formatSpace(spacing));
		line = line.concat(cell);	
		line = line.concat(formatSpace(1));
		cell = String.valueOf(data.getValueAt(line_number,2));
		spacing = 8 - cell.length();
		line = line.concat(formatSpace(spacing));
		line = line.concat(cell);	
		line = line.concat(formatSpace(1));
		cell = String.valueOf(data.getValueAt(line_number,3));
		spacing = 7 - cell.length();
		line = line.concat(formatSpace(spacing));
		line = line.concat(cell);	
		line = line.concat(formatSpace(1));
		cell = String.valueOf(data.getValueAt(line_number,4));
		
		line = line.concat(cell);	
		line = line.concat(formatSpace(1));
				
		return line;
		
	}
	
	/** This method will return a string with required spaces.
	 * @param space_number the number of spaces to add to the string.
	 * @return an arbitrary length space string.  	
	 */
	
	protected String formatSpace(int space_number) { 
		
		// Zero or negative counts give an empty string.
		String s = new String();
		
		// Negative space values yield an empty string
		
		for (int i = 0; i < space_number; ++i) { 
			s = s.concat(" "); 
		}
		
		return s;
		
	}
	
	public int getNumberOfRows() {  return data.getRowCount() ; }
	
	public Object[] dataSummary() {
	    
		Object[] summary = new Object[4]; // the array to hold the information
	    
	    // Summary layout: row count, Elapsed of the first row, HV of the first row, HV step. The
	    // table must hold at least one row.
	    summary[0] = data.getRowCount(); // get the first number which is the number of rows
	    summary[1] = data.getValueAt(0,3); // get the time of first row
	    summary[2] = data.getValueAt(0,1); // get the voltage of the first row.
	    
	    // to show the step of the voltage we need to see the difference of the voltages of first two points
	    // if only one point then we go with the user preference settings
	    
	    try {
		    // Step is HV of row 1 minus HV of row 0, e.g. 950 - 900 = 50. Any exception, such as
		    // fewer than two rows or a non-integer HV, falls back to the stored step voltage.
		    summary[3] = (Integer.valueOf(data.getValueAt(1,1).toString()).intValue()) - 
		    			 (Integer.valueOf(data.getValueAt(0,1).toString()).intValue());
	    	
	    } catch (Exception e) {
	    	
		    summary[3] = stGui.stateValues.getStepVoltage();
	    	
	    }
	    
	    return summary;
		
	}
	
	/**
	 * Returns pairs flattened as x0, y0, x1, y1, taken from the two given model columns. Every
	 * cell in both columns must parse as an int, or a NumberFormatException is thrown.
	 */
	public int [] getDataPoints(int xAxis, int yAxis){
		
		int size = dataTable.getRowCount() * 2;

		int [] data_points = new int[size];
		
		for (int i = 0; i < dataTable.getRowCount(); i++){
			
			data_points[2*i]   = new Integer(data.getValueAt(i, xAxis).toString());
			data_points[2*i+1] = new Integer(data.getValueAt(i, yAxis).toString());

		}

		return data_points;

	}

	/**
	 * Two passes: count the selected rows, then fill the array in table order. No selection gives
	 * an empty array.
	 */
	public int [] getSelectedDataPoints(int xAxis, int yAxis){
		
	    int size = 0;                   // number of rows selected
	    int realIndex = 0;              // the row index we will use to access elements in the new array
	    
	    // Find out how many rows are selected
	    
		for (int i = 0; i < dataTable.getRowCount(); i++)
			if (dataTable.isRowSelected(i)) size++;
		
		// create the array using the number of selected rows
		
		int [] data_points = new int[size * 2];
		
		// realIndex packs the selected rows contiguously: with rows 1 and 4 selected, they fill
		// entries 0 to 3.
		for (int i = 0; i < dataTable.getRowCount(); i++)
			if (dataTable.isRowSelected(i)){
			
				data_points[2*realIndex]   = new Integer(data.getValueAt(i, xAxis).toString());
				data_points[2*realIndex+1] = new Integer(data.getValueAt(i, yAxis).toString());
				realIndex++;

			}		
		
		return data_points;

	}
	
	
	/**
	 * One-based: an empty table gives 1, and three rows give 4.
	 */
	public int  getNextRunNumber(){
	    // the position where we start saving our next set of data points so that the run number is not messed up.
		return  dataTable.getRowCount() + 1;
	}	
	
	/**
	 * This method will be tell if any rows are selected
	 * @return     True if at least one row has been selected. False otherwise
	 */	
	 public boolean isAnyRowSelected(){
		 
		 int size = dataTable.getRowCount();
		 
		 for (int i = 0; i < size; i++){
			 if (dataTable.isRowSelected(i)) return true;
		 }
		 
		 return false;
	}
	
	
	/** This method will resize the stPanel to new dimensions
	 * @param x integer length for new x dimension
	 * @param y integer length for new y dimension
	 */	
	
	public void stPanel_resize(int x, int y) {
		
		// Unlike the parent constructor, the height is stored without subtracting 10.
		xDim = x; yDim = y;
		setPreferredSize(new Dimension(xDim,yDim));
		setMinimumSize(new Dimension(xDim,yDim));
		checkFont(value.getText());
		
	}
	
	protected void ditchFocus() {
		System.out.println("Focus Gained");
		stGui.regainFocus();
	}

	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
		System.out.println("Left the Panel");
	}
	
	public void mousePressed(MouseEvent e) {

	}
	
	public void mouseReleased(MouseEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
	
	public void keyPressed(KeyEvent e) {
		
		// Only F10 consumes its event, so F9 and F11 key events still reach other listeners.
		if (e.getKeyCode() == KeyEvent.VK_F9) {
			System.out.println("Fire Start");
			stGui.actions.startCounts(0,true);
		} else if (e.getKeyCode() == KeyEvent.VK_F10) {
			System.out.println("Fire Stop");
			stGui.actions.stopCounts();
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_F11) {
			System.out.println("Fire Clear");
			// Whether data is saved before clearing follows the save_on_clear preference.
			stGui.actions.clearData(stGui.stateValues.save_on_clear);
		
		}
	}
	
	public void keyReleased(KeyEvent e) {}

}
