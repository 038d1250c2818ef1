/*
 * Performs a series of counting runs on a background thread and keeps the GUI up to date while
 * they go. run disables panel input and may wait first. It then does one open-ended run when runs
 * is 0, or a fixed number of runs. After each run it adds a data row and may step the high
 * voltage, refresh the graph, save continuously and pause. A run that was paused is repeated
 * rather than counted. cleanupAndFinishRun then restores input, tool bar and menu, and the saved
 * starting values.
 */
package st160;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class runThread extends Thread {
	
	GUI stGui;
	int number_of_runs;
	int pause_time;
	int high_voltage_step;
	int initialPause;
	
	boolean paused = false;
	/**
	 * Marks that the current run reached the pause wait, so the loop repeats it instead of
	 * recording it.
	 */
	boolean wasPaused = false;
	
	Object[] tableData;
	Date time;
	
	public runThread(GUI g, int runs, int pTime, int step, int initPause)
	{
		stGui = g;
		number_of_runs = runs;
		pause_time = pTime;
		high_voltage_step = step;
		time = new Date();
		initialPause = initPause;
	}
	
	public void run()
	{
		int runNumber = 0;
	
		stGui.disablePanelInput();
		
		synchronized(this)
		{
			try
			{
				// initialPause is in milliseconds; wait needs this object's monitor, hence the
				// synchronized block. An interrupt ends the wait early and is ignored.
				if (initialPause != 0)
					wait(initialPause);
			}
			catch (Exception e) {}
		}
		
		if (number_of_runs == 0) // Un-Ended Run
		{
			issueRun();
			issueRow(Integer.toString(stGui.data.getNextRunNumber()));
						
			if (stGui.device_state.isGraphActive())
        	{
        		stGui.gm.updateData(stGui.data.getDataPoints(stGui.gm.x_data_column,stGui.gm.y_data_column));
        		stGui.sgw.repaintGraph(stGui.gm);
        	}
        	
        	// Continuous Save state active
        	if (stGui.stateValues.isContinuousSaveSet())
        	{
        		stGui.actions.continuousSaveWrite();
        	}

		}
		else // Ended Run
		{
			// Counts down, so i is the number of runs still to do, including this one.
			for (int i=number_of_runs; i>0; --i)
			{
				stGui.stCommand.reset();
		
				issueRun();  // Executes the actual run with hardware communication
				
				synchronized(this) 
				{
					// Loops on paused so the thread only goes on once paused is false, even if
					// woken early.
					while (paused)
					{
						wasPaused = true;
						try
						{
							wait();	
						}
						catch(Exception e) {}
					}
				}
				
				// RECOVER FROM PAUSING 
				if (wasPaused == true)  // A paused run is repeated
				{
					// Cancels the loop's decrement, e.g. a paused run with i at 3 goes to 4 here
					// and back to 3 on the next pass.
					i++;
					wasPaused = false;
				}
				else
				{
					runNumber++;
					issueRow(Integer.toString(runNumber));
					
					stGui.runs.decrementRuns();
					
					// Code to handle the addition of HIGH VOLTAGE STEP //
					if (high_voltage_step != 0 && i > 1)
					{
						int newVoltage = stGui.hVoltage.getDisplayValue().intValue() + high_voltage_step;
						// Sends newVoltage / 5 in hex as issueHVCommand does, then updates the
						// panel, which may clamp or round the shown value.
						stGui.stCommand.setHighVoltage(Integer.toHexString(newVoltage/5));
						stGui.hVoltage.setSTPanelValue(newVoltage);
					}
				
					// Update the graph at the end of every run.
					if (stGui.device_state.isGraphActive())
		        	{
		        		stGui.gm.updateData(stGui.data.getDataPoints(stGui.gm.x_data_column,stGui.gm.y_data_column));
		        		stGui.sgw.repaintGraph(stGui.gm);
		        	}
		        	
		        	// Continuous Save state active
		        	if (stGui.stateValues.isContinuousSaveSet())
		        	{
		        		stGui.actions.continuousSaveWrite();
		        	}
				}
			
				// Sleeps pause_time seconds between runs but not after the last.
				if (pause_time > 0 && (i - 1) > 0)
				{
					try
					{
						sleep(pause_time*1000);
					}
					catch (Exception e) {}
				}
			}
		}

		cleanupAndFinishRun();
	}
	
	protected void issueRun()
	{
			int counts;
			int cps;
			int eTime;
			
    		stGui.stCommand.startCounts();
    		
    		// Polls every 150 ms while readMode reports counting, showing raw counts or CPS
    		// according to the counts panel's mode.
    		while (stGui.stCommand.readMode())
    		{
    			counts = stGui.stCommand.readCounts();
    			eTime = stGui.stCommand.readElapsedTime();
    			cps = stGui.stCommand.readCPS();
    			if (stGui.isCommOpen())
    			{
    				if (stGui.counts.getCountDisplayMode() == stGui.counts.RAW_COUNTS)
    					stGui.counts.setSTPanelValue(counts);
    				else
    					stGui.counts.setSTPanelValue(cps);
        			stGui.stateValues.setElapsedTime(eTime);
        			
        			if (stGui.device_state.isDigitalRateActive())
        				stGui.drm.setDisplayValue(cps);
        			if (stGui.device_state.isAnalogRateActive())
        			{	
        				stGui.arm.setRate(cps);		
        			}
        		}
        		try
    			{
        			sleep(150);
    			}
    			catch (Exception e) {}
    			
    			yield();
    		}
    		// Reads once more after counting stops so the shown counts and elapsed time match the
    		// final values.
    		if (stGui.isCommOpen())
    		{
    			if (stGui.counts.getCountDisplayMode() == stGui.counts.RAW_COUNTS)
    				stGui.counts.setSTPanelValue(stGui.stCommand.readCounts());
    			else
    				stGui.counts.setSTPanelValue(stGui.stCommand.readCPS());
    			stGui.stateValues.setElapsedTime(stGui.stCommand.readElapsedTime());
    		}	
    		yield();
	}
	
	// ISSUE ROW AND UPDATE DATABASE
	protected void issueRow(String runNumber)
	{
		// Get current time and date
		time = new Date();
		Calendar now = Calendar.getInstance();
		
		SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yy hh:mm:ss a");
		
		// FIELDS : Run # / HV / Counts / Elapsed Time / Date-Time
		tableData = new Object[5];
		
		tableData[0] = stGui.data.getNextRunNumber();
		tableData[1] = Integer.toString(stGui.stateValues.getHighVoltage());
		tableData[2] = Integer.toString(stGui.stateValues.getCounts());
		// Elapsed time is read back from stateValues, where issueRun stored it, so issueRow must
		// follow issueRun.
		tableData[3] = Integer.toString(stGui.stateValues.getElapsedTime());
		tableData[4] = formatter.format(now.getTime());
		
		// Adds record and update database for subsequent use
		stGui.data.addRecord(tableData);	
	}
	
	public void cleanupAndFinishRun()
	{
		stGui.enablePanelInput();
		stGui.toolBar.allowStart();
		stGui.toolBar.enableFileOptions();
		stGui.menu.enableFileOptions();
		
		if (stGui.actions.isConnected())
		{
			// Resets high voltage and run count from the values saved before the run; the HV only
			// while connected.
			stGui.stateValues.setHighVoltage(stGui.hVoltage.getInitialHighVoltage());
		}
		
		stGui.stateValues.setRunNumber(stGui.runs.getInitialRuns());

		// A plateau run also clears its step voltage.
		if (stGui.stateValues.isRunPlateau())
		{
			stGui.stateValues.setStepVoltage(0);
			stGui.stateValues.plateauFinished();
		}
	}
 }
