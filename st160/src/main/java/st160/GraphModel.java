package st160;

/**
 * What a graph window plots: two data table columns (indices into stDataPanel.columns) and their
 * values as flattened pairs x0, y0, x1, y1, ... as stDataPanel.getDataPoints returns them.
 */
public class GraphModel {
	
	int x_data_column;
	int y_data_column;
	int[] data_points;
	
	public GraphModel(int x_column, int y_column, int[] points) {
		x_data_column = x_column;
		y_data_column = y_column;
		data_points = points;
	}
	
	/**
	 * Replaces the array; the run thread calls this after every run.
	 */
	public void updateData(int[] points) {
		data_points = points;
	}
}
