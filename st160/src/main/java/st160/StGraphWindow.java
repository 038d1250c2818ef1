package st160;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Window plotting a GraphModel: the points as dots joined in the order given, yellow axes with
 * their column names and min/max values. Only one is kept by the GUI at a time.
 */
public class StGraphWindow extends JFrame {
	
	GUI stGui;
	GraphModel model;
	JPanel plot;
	
	public StGraphWindow(GraphModel m, GUI gui) {
		super("Graph");
		stGui = gui;
		model = m;
		
		plot = new JPanel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				drawGraph(g, getWidth(), getHeight());
			}
		};
		plot.setOpaque(true);
		plot.setBackground(Color.blue);
		add(plot);
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				graphClosed();
			}
		});
		
		setSize(500, 400);
		setLocationRelativeTo(gui);
		setVisible(true);
	}
	
	/**
	 * Called from the run thread after each run, so it only swaps the model and asks for a repaint.
	 */
	public void repaintGraph(GraphModel m) {
		model = m;
		plot.repaint();
	}
	
	/**
	 * Plots to the given size. The range of each axis is the data's min to max; a single value
	 * (one point, or all equal) is widened by one either side so nothing divides by zero.
	 */
	private void drawGraph(Graphics g, int w, int h) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		GraphModel m = model;
		int[] pts = (m == null) ? null : m.data_points;
		int n = (pts == null) ? 0 : pts.length / 2;
		String xName = columnName(m == null ? -1 : m.x_data_column);
		String yName = columnName(m == null ? -1 : m.y_data_column);
		
		Font f = new Font("Serif", Font.BOLD, 14);
		g2.setFont(f);
		FontMetrics fm = g2.getFontMetrics();
		
		// Ranges.
		long xMin = 0, xMax = 1, yMin = 0, yMax = 1;
		if (n > 0) {
			xMin = xMax = pts[0];
			yMin = yMax = pts[1];
			for (int i = 1; i < n; i++) {
				xMin = Math.min(xMin, pts[2 * i]);
				xMax = Math.max(xMax, pts[2 * i]);
				yMin = Math.min(yMin, pts[2 * i + 1]);
				yMax = Math.max(yMax, pts[2 * i + 1]);
			}
			if (xMin == xMax) { xMin--; xMax++; }
			if (yMin == yMax) { yMin--; yMax++; }
		}
		
		// Plot area, leaving room for the tick labels and axis titles.
		int left = Math.max(fm.stringWidth(Long.toString(yMin)), fm.stringWidth(Long.toString(yMax)))
				+ fm.getHeight() + 16;
		int right = w - 20 - fm.stringWidth(Long.toString(xMax)) / 2;
		int top = 20;
		int bottom = h - 2 * fm.getHeight() - 12;
		if (right - left < 10 || bottom - top < 10) {
			g2.dispose();
			return;
		}
		
		// Axes with min and max ticks.
		g2.setColor(Color.YELLOW);
		g2.setStroke(new BasicStroke(1.5f));
		g2.drawLine(left, top, left, bottom);
		g2.drawLine(left, bottom, right, bottom);
		g2.drawLine(left - 4, top, left, top);
		g2.drawLine(left - 4, bottom, left, bottom);
		g2.drawLine(left, bottom, left, bottom + 4);
		g2.drawLine(right, bottom, right, bottom + 4);
		
		String s = Long.toString(yMax);
		g2.drawString(s, left - 6 - fm.stringWidth(s), top + fm.getAscent() / 2);
		s = Long.toString(yMin);
		g2.drawString(s, left - 6 - fm.stringWidth(s), bottom + fm.getAscent() / 2);
		s = Long.toString(xMin);
		g2.drawString(s, left - fm.stringWidth(s) / 2, bottom + 6 + fm.getAscent());
		s = Long.toString(xMax);
		g2.drawString(s, right - fm.stringWidth(s) / 2, bottom + 6 + fm.getAscent());
		
		// Axis titles: x under the axis, y turned up the left side.
		g2.drawString(xName, (left + right - fm.stringWidth(xName)) / 2, bottom + 8 + fm.getHeight() + fm.getAscent());
		Graphics2D gy = (Graphics2D) g2.create();
		gy.translate(6 + fm.getAscent(), (top + bottom + fm.stringWidth(yName)) / 2);
		gy.rotate(-Math.PI / 2);
		gy.drawString(yName, 0, 0);
		gy.dispose();
		
		if (n == 0) {
			g2.drawString("No Data", (left + right - fm.stringWidth("No Data")) / 2, (top + bottom) / 2);
			g2.dispose();
			return;
		}
		
		// Points joined in the order given, then a dot on each.
		int[] px = new int[n];
		int[] py = new int[n];
		for (int i = 0; i < n; i++) {
			px[i] = left + (int) ((pts[2 * i] - xMin) * (right - left) / (double) (xMax - xMin));
			py[i] = bottom - (int) ((pts[2 * i + 1] - yMin) * (bottom - top) / (double) (yMax - yMin));
		}
		g2.setColor(Color.WHITE);
		g2.drawPolyline(px, py, n);
		g2.setColor(Color.YELLOW);
		for (int i = 0; i < n; i++) {
			g2.fillOval(px[i] - 3, py[i] - 3, 7, 7);
		}
		g2.dispose();
	}
	
	private String columnName(int c) {
		if (stGui != null && stGui.data != null && c >= 0 && c < stGui.data.columns.length) {
			return stGui.data.columns[c];
		}
		return "";
	}
	
	/**
	 * A window the GUI has already replaced with a newer one leaves the graph items alone.
	 */
	private void graphClosed() {
		if (stGui.sgw != null && stGui.sgw != this) return;
		stGui.device_state.setGraphActive(false);
		if (stGui.toolBar != null) stGui.toolBar.enableGraph();
		if (stGui.menu != null) stGui.menu.enableCreateGraph();
	}
}
