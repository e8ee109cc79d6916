/*
 * Checks the rates, charge counts and charger flags that Analizator derives from a list of
 * EnergyItems. Each log is built from rows of level, charging flags and hours, with temperature
 * 300 and voltage 4000. Analizator's first argument is a time bound: one test compares a bound the
 * log fully covers with one that lies before its first item.
 */
package com.alleto.batterydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class AnalizatorTest {

    static final long HOUR = Storage.ONE_HOUR;
    static final int AC = EnergyItem._CHARGING | EnergyItem._CHARGING_AC;
    static final int USB = EnergyItem._CHARGING | EnergyItem._CHARGING_USB;

    /** Items of {level, charging, hour}. */
    static ArrayList<EnergyItem> log(double[][] items) {
        ArrayList<EnergyItem> log = new ArrayList<EnergyItem>();
        for (double[] item : items) {
            // Hours become timestamps through HOUR, so 3.5 gives 3.5 * HOUR; the level and flags
            // are cut to int.
            log.add(new EnergyItem((int) item[0], (int) item[1], (long) (item[2] * HOUR), 300, 4000));
        }
        return log;
    }

    /** A discharge, then a charge of 15 %/h and one of 7.5 %/h with the given charger. */
    static ArrayList<EnergyItem> charge(int charger) {
        return log(new double[][] {{50, 0, 0}, {45, 0, 1}, {40, 0, 2}, {40, charger, 3}, {50, charger, 4}, {70, charger, 5},
                {80, charger, 6}, {85, charger, 7}});
    }

    @Test
    public void sortsChargeRunsByCharger() {
        Analizator mains = new Analizator(0, charge(AC));
        assertTrue(mains.stwierdzonoLadowanie);
        assertFalse(mains.stwierdzonoLadowanieUSB);
        assertFalse(mains.stwierdzonoRozladowanie);
        // The expected mean 11.25 is the midpoint of the two charge rates, 7.5 and 15 %/h.
        assertEquals(7.5, mains.minSzybkoscLadowania, 1e-9);
        assertEquals(11.25, mains.sredniaSzybkoscLadowania, 1e-9);
        assertEquals(15, mains.maxSzybkoscLadowania, 1e-9);
        assertEquals(1, mains.liczbaLadowan);
        assertEquals(0, mains.liczbaLadowanUSB);

        // The same log with the USB flags fills only the USB fields and leaves the mains count at
        // 0.
        Analizator usb = new Analizator(0, charge(USB));
        assertFalse(usb.stwierdzonoLadowanie);
        assertTrue(usb.stwierdzonoLadowanieUSB);
        assertEquals(7.5, usb.minSzybkoscLadowaniaUSB, 1e-9);
        assertEquals(11.25, usb.sredniaSzybkoscLadowaniaUSB, 1e-9);
        assertEquals(15, usb.maxSzybkoscLadowaniaUSB, 1e-9);
        assertEquals(0, usb.liczbaLadowan);
        assertEquals(1, usb.liczbaLadowanUSB);
    }

    @Test
    public void ratesLeaveOutLevelsOutsideThreeToNinetyEight() {
        Analizator full = new Analizator(0, log(new double[][] {{100, 0, 0}, {100, 0, 1}, {100, 0, 2}, {99, 0, 3}, {97, 0, 3.5},
                {95, 0, 4.5}, {93, 0, 5.5}}));
        // Only the steps 97→95→93, each -2 % in an hour, give -2; the 99→97 step, -4 %/h over half
        // an hour, would pull the minimum down.
        assertEquals(-2, full.minSzybkoscRozladowania, 1e-9);
        assertEquals(-2, full.sredniaSzybkoscRozladowania, 1e-9);
        assertEquals(-2, full.maxSzybkoscRozladowania, 1e-9);

        Analizator empty = new Analizator(0, log(new double[][] {{2, AC, 0}, {2, AC, 1}, {2, AC, 2}, {3, AC, 3}, {6, AC, 3.5},
                {9, AC, 4.5}, {12, AC, 5.5}}));
        // Here the steps 6→9→12 give +3 %/h; the 3→6 step, +6 %/h, would raise the mean.
        assertEquals(3, empty.minSzybkoscLadowania, 1e-9);
        assertEquals(3, empty.sredniaSzybkoscLadowania, 1e-9);
    }

    @Test
    public void anOffItemBreaksARun() {
        Analizator a = new Analizator(0, log(new double[][] {{95, 0, 0}, {90, 0, 1}, {80, 0, 2}, {70, 0, 3}, {60, 0, 4},
                {-60, 0, 5}, {58, 0, 6}, {56, 0, 7}, {54, 0, 8}, {52, 0, 9}}));
        assertTrue(a.stwierdzonoRozladowanie);
        // The -60 item is an off item; before it levels fall 5 or 10 % an hour and after it 2 % an
        // hour, and only the later steps match the expected -2.
        assertEquals(-2, a.minSzybkoscRozladowania, 1e-9);
        assertEquals(-2, a.sredniaSzybkoscRozladowania, 1e-9);
        assertEquals(-2, a.maxSzybkoscRozladowania, 1e-9);
    }

    @Test
    public void countsChargesWithinThePeriodOnly() {
        ArrayList<EnergyItem> log = log(new double[][] {{50, 0, 0}, {50, 0, 0.5}, {50, 0, 1}, {55, AC, 2}, {50, 0, 3},
                {50, 0, 28}, {55, AC, 29}});
        // With the bound at 5 hours only the AC item at hour 29 lies inside, giving one charge;
        // with -HOUR the log starts after the bound, the period is not full, the prefix is ">" and
        // both AC items count.
        Analizator day = new Analizator(5 * HOUR, log);
        assertTrue(day.pelenOkres);
        assertEquals("", day.Przedrostek());
        assertEquals(1, day.liczbaLadowan);

        Analizator longer = new Analizator(-HOUR, log);
        assertFalse(longer.pelenOkres);
        assertEquals(">", longer.Przedrostek());
        assertEquals(2, longer.liczbaLadowan);
    }

    @Test
    public void itemsTellTheChargerAndTheVoltageUnit() {
        EnergyItem mains = new EnergyItem(50, AC, 0, 300, 4150);
        assertTrue(mains.isCharging() && mains.isAnyCharging() && !mains.isUSBCharging());
        EnergyItem usb = new EnergyItem(50, USB, 0, 300, 4);
        assertTrue(!usb.isCharging() && usb.isAnyCharging() && usb.isUSBCharging());
        // _CHARGING_USB without _CHARGING means plugged into USB but not counted as any charging.
        EnergyItem pluggedFull = new EnergyItem(100, EnergyItem._CHARGING_USB, 0, 300, 4200);
        assertTrue(!pluggedFull.isAnyCharging() && pluggedFull.isUSBCharging());

        // 4150 reads back as 4.15 and 4 as 4.0, so getVoltage accepts either millivolts or volts.
        assertEquals(4.15, mains.getVoltage(), 1e-9);
        assertEquals(4.0, usb.getVoltage(), 1e-9);
    }
}
