/*
 * Provider for the 2x2 widget; it only sets id to SIZE_2x2.
 */
package com.alleto.batterydiary;

public class BatteryDiaryWidget2x2 extends BatteryDiaryWidget {


	public BatteryDiaryWidget2x2()
	{
		super();
		id=SIZE_2x2;
	}
}
