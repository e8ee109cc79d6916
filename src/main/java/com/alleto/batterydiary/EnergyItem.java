/*
 * Holds one battery reading with charging bit flags; a negative level is kept as a marker,
 * getLevel returns its magnitude and jestWylaczony reports it.
 */
package com.alleto.batterydiary;

public class EnergyItem
{
	public static final int _CHARGING=1;
	public static final int _CHARGING_USB=2;
	public static final int _CHARGING_AC=4;	
	public int temperature;
	public int voltage;

	public int level;
	public int charging;
	public long timeStamp;
	
	public EnergyItem(int aLevel, int aCharging, long stamp, int temperature, int voltage)
	{
		this.temperature = temperature;
		this.voltage = voltage;
		level = aLevel;
		charging = aCharging;
		timeStamp = stamp;		
	}
	
	public int getLevel()
	{
		return level>=0?level:(level*-1);
	}
	
	public boolean jestWylaczony()
	{
		return level<0;
	}
	
	public boolean isCharging()
	{
		// True for flags 1 or 5 but false for 3, because the USB bit excludes plain charging.
		return (!((charging&_CHARGING_USB)!=0))&&((charging&_CHARGING)!=0);
	}
	
	public boolean isUSBCharging()
	{
		return (charging&_CHARGING_USB)!=0;
	}	
	
	public boolean isAnyCharging()
	{
		return (charging&_CHARGING)!=0;
	}	
	public double getVoltage()
	{
		// Values below 10 are returned unchanged; larger ones are divided by 1000, e.g. 4200 gives
		// 4.2.
		return (voltage<10)?voltage:(voltage/1000.0);
	}
}
