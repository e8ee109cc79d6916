/*
 * Keeps the chosen widget style in the static WidgetType and stores it as a single int in a
 * private app file. save writes the value, and loadData reads it back, falling back to style 0 if
 * the file is missing or unreadable. The singleton holds no state of its own; it only serves as
 * the lock for the synchronized save and load.
 */
package com.alleto.batterydiary;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Prefs 
{	    
	private Prefs() 
	{
		
	}
	
    private static Prefs instance = null;
 
    private static final String FILENAME="TSPBATERYDIARYSETTINGS";
        
    public static int WidgetType;
    
    public static Prefs getInstance() 
    {
        // The first check runs without a lock; createInstance checks again under the class lock,
        // so only one instance is made.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }
 
    private static synchronized void createInstance() 
    {
        if (instance == null) 
        {
            instance = new Prefs();
        }
    }    
    
    public synchronized void save(Context context)
    {
    	// Failures are swallowed, leaving the old file, and so the old style on the next load.
    	try
    	{
    		FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
    		DataOutputStream dos = new DataOutputStream(fos);    		
    		// DataOutputStream writes the int as four big-endian bytes, which readInt in loadData
    		// expects.
    		dos.writeInt(WidgetType);
    		
    		dos.flush();
    		dos.close();    		
    	}
    	catch(Exception e)
    	{    				
    	}    
    }
    
    public synchronized void loadData(Context context)
    {
    	try
    	{
    		FileInputStream fis =context.openFileInput(FILENAME);
    		DataInputStream dis = new DataInputStream(fis);
    		// A file shorter than four bytes throws EOFException, which resets the style to 0.
    		WidgetType = dis.readInt();
    		dis.close();
    	}
    	catch(Exception e)
    	{
    		defaultValues();
    	}
    }
    
    private void defaultValues()
    {
		WidgetType=0;
    }
}
