/*
 * Provider for the 1x1 widget; it only sets id to SIZE_1x1.
 */
package com.alleto.batterydiary;

public class BatteryDiaryWidget1x1 extends BatteryDiaryWidget {


	public BatteryDiaryWidget1x1()
	{
		super();
		id=SIZE_1x1;
	}
}
