/*
 * main creates a Main, whose constructor opens the GUI; version_number is shown in window titles.
 */
package st160;

public class Main {
	public static final String version = " - version 1.2.05";
	public static final String version_number = "1.2.05";
	public static final boolean dev_mode = false; 
	
	
	public Main() {
		new GUI();
	}
	
	public static void main(String[] args) {
		new Main();
	}
	
}
