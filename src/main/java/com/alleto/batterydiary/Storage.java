/*
 * Keeps a battery log as a static list of EnergyItem records, persists it to a private app file,
 * and draws it as a level-over-time chart on a Canvas. addItem reloads the file, appends the
 * reading (marking the first one after a reboot with a negative level), trims the list and
 * rewrites the whole file; drawGraph also reloads before plotting. Horizontal panning lives in the
 * shared static offsetTimeX, which addOffsetTimeX and resetGraphOffset change and korygujOffset
 * clamps to the recorded range, and which drawGraph reads to choose the visible window.
 */
package com.alleto.batterydiary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Storage {

	/**
	 * Shared by all callers and refilled by every loadData; index 0 is the oldest record and the
	 * last index the newest.
	 */
	public static ArrayList<EnergyItem> energyItems = new ArrayList<EnergyItem>();

	/**
	 * File in app-private storage that loadData reads and saveData overwrites.
	 */
	private static final String FILENAME = "save";

	// true gdy po reboocie wykonuje się pierwsze wpisanie do logu - wymaga to specjalnej obróbki
	public static boolean startingAfterReboot = false;

	// kolory wykresy
	public final static int colorDaty = 0xff666666;
	public final static int colorSiatka = 0xff999999;
	public final static int colorPasekPodWykresem = 0xffdddddd;
	public final static int colorTlo = 0xffffffff;
	public final static int colorLadowanie = 0xffee0000;
	public final static int colorLadowanieUSB = 0xffffff00;
	public final static int colorRozladowanie = 0xff00ff00;
	public final static int colorWylaczony = 0xff0000ee;
	/**
	 * The *Tlo colours carry alpha 0x55, so the area under the line is filled translucently over
	 * the grid already drawn.
	 */
	public final static int colorLadowanieTlo = 0x55990000;
	public final static int colorLadowanieUSBTlo = 0x55ff8005;
	public final static int colorRozladowanieTlo = 0x55009900;
	public final static int colorWylaczonyTlo = 0x55000099;

	// czas
	public static final long ONE_HOUR = 3600 * 1000;
	public static final long ONE_MINUTE = 60 * 1000;
	/**
	 * 86,400,000 ms; drawGraph's hourly stepping and its tick modulus tests depend on these exact
	 * multiples.
	 */
	public static final long ONE_DAY = 24 * ONE_HOUR;

	// ZMIENNE STATYCZNE ODPOWIEDZIALNE ZA PRZESUNIĘCIE WYKRESU NA EKRANIE
	public static long offsetTimeX = 0;

	// rodzaj technologii
	public static String technology = "";

	/**
	 * Wczytuje dane o stanie baterii z pamięci
	 */
	public static void loadData(Context context) throws Exception {
		// Clearing first means a missing file leaves the list empty, and a read failure partway
		// keeps only the records read so far.
		energyItems.clear();
		// otwieramy strumień danych
		FileInputStream fis = context.openFileInput(FILENAME);
		DataInputStream dis = new DataInputStream(fis);
		try {
			// Layout is an int count, then per record int level, int charging, long timeStamp, int
			// temperature, int voltage, in the same order saveData writes them; arguments are
			// evaluated left to right, so the constructor gets them in file order.
			int ile = dis.readInt();
			for (int i = 0; i < ile; i++) {
				energyItems.add(new EnergyItem(dis.readInt(), dis.readInt(), dis.readLong(), dis.readInt(), dis.readInt()));
			}
		} finally {
			dis.close();
		}
	}// loadData

	/**
	 * Dodaje do listy nowy wpis i zapisuje całą listę do pamięci
	 */
	public static synchronized void addItem(EnergyItem eI, Context context) {

		// jezeli aplikacja się przed chwilą uruchomiła po reboocie
		// olewamy jeden wpis =0
		if (startingAfterReboot && eI.level == 0)
			return;

		// Reloading makes the append go onto the file's contents; load errors are swallowed, so a
		// missing file starts a fresh list.
		try {
			loadData(context);
		} catch (Exception e) {
		}

		// jezeli aplikacja się przed chwilą uruchomiła po reboocie
		// odwracamy znak poziomu
		if (startingAfterReboot) {
			// The flag is cleared only by a nonzero reading; a zero reading arriving while it is
			// set is dropped above and leaves it set.
			startingAfterReboot = false;
			// A negative level marks a record as after a reboot; drawGraph paints it as powered
			// off using the absolute value, e.g. 80 is stored as -80.
			eI.level = -eI.level;
			// jezeli poziom 0 to -0=0 co nam nie pasuje jak cos się wyłączy
			// więc zmniejszamy
			if (eI.level == 0)
				eI.level--;
		}

		// do listy append nową pozycję
		energyItems.add(eI);

		// After the list first exceeds 35536 entries, each add removes the oldest one, so the size
		// stays at 35536.
		if (energyItems.size() > 35536)
			energyItems.remove(0);

		// The whole file is rewritten on each add; if saving fails, the new entry stays only in
		// memory.
		try {
			saveData(context);
		} catch (Exception e) {
		}
	}

	/**
	 * Zapisuje stan danych do pliku w pamięci
	 */
	private static void saveData(Context context) throws Exception {
		// MODE_PRIVATE replaces any existing file contents rather than appending.
		FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
		DataOutputStream dos = new DataOutputStream(fos);
		try {
			int ile = energyItems.size();
			// zapisać ilość do odczytu
			dos.writeInt(ile);
			for (int i = 0; i < ile; i++) {
				EnergyItem item = energyItems.get(i);
				dos.writeInt(item.level);
				dos.writeInt(item.charging);
				dos.writeLong(item.timeStamp);
				dos.writeInt(item.temperature);
				dos.writeInt(item.voltage);
			}
			dos.flush();
		} finally {
			dos.close();
		}
	}// saveData

	/**
	 * Rysuje w odpowiedniej skali wykres dla danej ilości dni
	 */
	public static void drawGraph(Canvas c, int numberOfDays, Context applicationContext) {
		int ileWylaczen = 0;

		Rect canvasRect = new Rect(0, 0, c.getWidth(), c.getHeight());

		// Scales sizes to canvas height, e.g. height 480 gives 2.0, fontSize 40 and margin 30;
		// height 120 gives 0.5 and fontSize 10, raised to 11 below.
		float wspolczynnik = canvasRect.height() / 240f;
		// NIEZBEDNE DO ROYSOWANIA
		c.drawColor(colorTlo);

		Paint paint = new Paint();
		Paint paintFill = new Paint();
		Paint paintFont = new Paint();

		paintFill.setStyle(Paint.Style.FILL);

		int fontSize = (int) (20f * wspolczynnik);
		fontSize = Math.max(fontSize, 11);
		// Height of the date strip under the plot.
		int fintSizeWithMargins = (int) (fontSize * 1.2);
		int margin = (int) (15f * wspolczynnik);

		paintFont.setTextSize(fontSize);

		paintFont.setAntiAlias(true);
		paintFont.setStyle(Paint.Style.FILL);
		paintFont.setSubpixelText(true);
		paint.setAntiAlias(true);

		String s = "5 0 %";
		Rect bounds = new Rect();
		paintFont.getTextBounds(s, 0, s.length(), bounds);

		// procenty is the label column, sized by the measured sample text; wykres is the plot area
		// to its right, and wykresOtoczka is its frame one pixel larger.
		Rect procenty = new Rect(margin, margin - 1, bounds.width() + margin, canvasRect.height() - margin - fintSizeWithMargins);

		Rect wykres = new Rect(bounds.width() + margin, margin, c.getWidth() - margin, c.getHeight() - margin);

		Rect wykresOtoczka = new Rect(margin - 1 + bounds.width(), margin - 1, c.getWidth() - margin, c.getHeight() - margin + 1);

		// Level 100 maps to y 0 and level 0 to heightMax, leaving the date strip below.
		int heightMax = wykres.height() - fintSizeWithMargins;

		paint.setColor(colorSiatka);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		c.drawRect(wykresOtoczka, paint);

		// ZAZNACZENIE OBSZARU PROCENTÓW
		c.drawRect(procenty, paint);

		// pasek na daty
		Rect prostokatNaDaty = new Rect(margin, wykres.bottom - fintSizeWithMargins, canvasRect.right - margin + 1, wykres.bottom + 1);
		paint.setColor(colorPasekPodWykresem);

		paint.setStyle(Paint.Style.FILL);
		c.drawRect(prostokatNaDaty, paint);
		paint.setColor(colorSiatka);
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(prostokatNaDaty, paint);

		long t = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();

		// obliczanie różnicy czasu uwzględniając czasy letni/zimowy
		TimeZone tz = TimeZone.getDefault();

		// Offset is taken once for the current instant and used to align ticks to local hours and
		// midnights across the whole window.
		int offsetFromUtc = tz.getOffset(new Date().getTime());

		SimpleDateFormat tt = new SimpleDateFormat("M/d");
		long deltaTime = ONE_DAY * numberOfDays;
		// offsetTimeX is at most 0 after clamping, so it pans the window into the past; e.g. a
		// 3-day view with offset -2 days covers now-5d to now-2d.
		long start = t - deltaTime + offsetTimeX;
		long poczatek = t;
		if (energyItems.size() > 0)
			poczatek = energyItems.get(0).timeStamp;
		// If the window would begin before the first record, start moves to the later of that
		// record and now-deltaTime; e.g. data from 1 day ago with start now-5d gives now-3d.
		if (start < poczatek)
			start = Math.min(poczatek, t - deltaTime);

		try {
			// Reload so the plotted records match the file; failures leave whatever was read.
			loadData(applicationContext);
		} catch (Exception e) {
		}

		int dx = 0, height = 0;
		int startY = -1;

		paint.setStrokeWidth(0);
		paint.setColor(colorSiatka);
		paint.setStyle(Paint.Style.STROKE);

		// rysowanie skali
		paintFont.setTextAlign(Paint.Align.RIGHT);
		paintFont.setColor(colorSiatka);
		// Grid lines sit at top + heightMax*(100-p)/100 for p = 50, 75 and 25.
		int q = wykres.top + heightMax / 2;

		c.drawLine(wykres.left, q, wykres.right, q, paint);
		c.drawText("50% ", wykres.left, fontSize / 2 + q, paintFont);
		q = wykres.top + heightMax / 4;
		c.drawLine(wykres.left, q, wykres.right, q, paint);
		c.drawText("75% ", wykres.left, fontSize / 2 + q, paintFont);
		q = wykres.top + heightMax * 3 / 4;
		c.drawLine(wykres.left, q, wykres.right, q, paint);
		c.drawText("25% ", wykres.left, fontSize / 2 + q, paintFont);

		// BLOKUJEMY OBSZAR DLA LINII I WYKRESU
		c.clipRect(wykres, Region.Op.REPLACE);
		// From here drawing coordinates are relative to the top-left of wykres and clipped to it.
		c.translate(wykres.left, wykres.top);
		// zaokrąglamy start w dół do pełnej godziny
		long item = start / ONE_HOUR * ONE_HOUR;
		paint.setColor(colorSiatka);
		c.drawLine(0, heightMax - 1, wykres.width(), heightMax - 1, paint);

		paint.setStyle(Paint.Style.FILL);
		paintFont.setTextAlign(Paint.Align.CENTER);
		paintFont.setColor(colorDaty);
		// podziałki osi czasu
		long podzialkaMala = ONE_HOUR, podzialkaDuza = ONE_DAY;

		// Small/large tick spacing: 3 days gives 3h/1d, 7 gives 6h/1d, 14 gives 1d/7d; any other
		// value keeps 1h/1d.
		switch (numberOfDays) {
		case 3:
			podzialkaMala = 3 * ONE_HOUR;
			podzialkaDuza = ONE_DAY;
			break;
		case 7:
			podzialkaMala = 6 * ONE_HOUR;
			podzialkaDuza = ONE_DAY;
			break;
		case 14:
			podzialkaMala = ONE_DAY;
			podzialkaDuza = 7 * ONE_DAY;

		}

		do {
			// Steps hour by hour from start rounded down to the hour until now; e.g. width 700
			// with 7 days puts a point one day after start at x 100.
			int ddx = (int) ((item - start) * wykres.width() / deltaTime);
			if (ddx >= 0) {
				long czasDoAnalizy = item + offsetFromUtc;
				// Adding the UTC offset makes the modulus tests run in local time, so daily ticks
				// land on local midnight.
				if (czasDoAnalizy % podzialkaMala == 0) {
					// Small ticks are 10*wspolczynnik high; large ones are doubled and get an M/d
					// label.
					int wys = (int) (10 * wspolczynnik);
					if (czasDoAnalizy % podzialkaDuza == 0) {
						wys *= 2;
						int whereX = ddx;
						int whereY = heightMax + fontSize;
						cal.setTimeInMillis(item);
						// TEMPORARY UNCLIP CANVAD AND DRAW DATES
						c.translate(-wykres.left, -wykres.top);
						c.clipRect(canvasRect, Region.Op.REPLACE);
						c.drawText(tt.format(cal.getTime()), wykres.left + whereX, wykres.top + whereY, paintFont);
						// RESTORE CLIP FOR MAIN GRAPH DRAW
						c.clipRect(wykres, Region.Op.REPLACE);
						c.translate(wykres.left, wykres.top);

					}
					paint.setColor(colorSiatka);
					c.drawRect(new Rect(ddx, heightMax - wys, ddx + 1, heightMax), paint);
				}// if
			}
			item += ONE_HOUR;
		} while (item < t);

		paint.setStrokeWidth(0);

		float[] vert = new float[8];
		// kolorowanie obszaru zaleznie od poziomu naladowania
		int[] ladowanieKolory = { colorLadowanieTlo, colorLadowanieTlo, colorLadowanieTlo, colorLadowanieTlo, colorLadowanieTlo, colorLadowanieTlo,
				colorLadowanieTlo, colorLadowanieTlo };
		int[] ladowanieUSBKolory = { colorLadowanieUSBTlo, colorLadowanieUSBTlo, colorLadowanieUSBTlo, colorLadowanieUSBTlo, colorLadowanieUSBTlo,
				colorLadowanieUSBTlo, colorLadowanieUSBTlo, colorLadowanieUSBTlo };
		int[] rozladowanieKolory = { colorRozladowanieTlo, colorRozladowanieTlo, colorRozladowanieTlo, colorRozladowanieTlo, colorRozladowanieTlo,
				colorRozladowanieTlo, colorRozladowanieTlo, colorRozladowanieTlo };
		int[] wylaczonyKolory = { colorWylaczonyTlo, colorWylaczonyTlo, colorWylaczonyTlo, colorWylaczonyTlo, colorWylaczonyTlo, colorWylaczonyTlo,
				colorWylaczonyTlo, colorWylaczonyTlo };
		// Holds the colours of the current segment and is reused by the closing segment after the
		// loop.
		int[] kolory = ladowanieKolory;

		for (int i = 1; i < energyItems.size(); i++) {
			// Each consecutive pair forms one segment; colour priority is powered off (eI2
			// negative), then charging, then USB charging, then discharging, all read from eI
			// except the off test.
			EnergyItem eI = energyItems.get(i - 1);
			EnergyItem eI2 = energyItems.get(i);
			if ((i > 0) && (eI2.timeStamp > start)) {
				if (eI2.level < 0) {// komórka wyłączona
					ileWylaczen++;
					paint.setColor(colorWylaczony);
					kolory = wylaczonyKolory;
					paintFill.setColor(colorWylaczonyTlo);
				} else if (eI.isCharging()) {
					paint.setColor(colorLadowanie);
					kolory = ladowanieKolory;
					paintFill.setColor(colorLadowanieTlo);
				} else if (eI.isUSBCharging()) {// komórka ładuje się przez USB
					paint.setColor(colorLadowanieUSB);
					kolory = ladowanieUSBKolory;
					paintFill.setColor(colorLadowanieUSBTlo);
				} else {
					// komórka rozładowywuje się
					kolory = rozladowanieKolory;
					paint.setColor(colorRozladowanie);
					paintFill.setColor(colorRozladowanieTlo);

				}

				// x of eI's timestamp, negative when eI lies before the window.
				int ddx = (int) ((eI.timeStamp - start) * wykres.width() / deltaTime);

				// Only on the first pair with eI inside the window does the path start one pixel
				// left of it; otherwise it starts at the left edge.
				if (ddx > 0 && dx == 0 && i == 1)
					dx = ddx - 1;
				// E.g. heightMax 200 and level 75 give height 150, so y = 50; negative reboot
				// levels are flipped to positive next.
				height = eI.level * heightMax / 100;

				if (height < 0) {
					height = -height;
				}

				// Seeded from the first drawn point; afterwards it carries the previous segment's
				// end.
				if (startY < 0)
					startY = heightMax - height;
				// ciezka sprawa ale dziala - rysuje wielokąt
				// wypelnienie kolorem
				vert[0] = dx;
				vert[1] = startY;

				vert[2] = ddx;
				vert[3] = heightMax - height;

				vert[4] = ddx;
				vert[5] = heightMax;

				vert[6] = dx;
				vert[7] = heightMax;

				c.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, vert.length, vert, 0, null, 0, kolory, 0, null, 0, 0, paintFill);
				// rysowanie wykresu
				c.drawLine(dx, startY, ddx, heightMax - height, paint);

				// This point becomes the next segment's start.
				startY = heightMax - height;
				dx = ddx;
			}
		}// again for

		// RYSWANIE ODCINKA OD KOŃCA WYKRESU DO ZE STAŁYM POZIOMEM I

		if (energyItems.size() > 1) {
			// ciezka sprawa ale dziala - rysuje wielokąt
			vert[0] = dx;
			// Extends the last level flat to the canvas width with the last segment's colours; the
			// clip cuts it at the plot edge.
			vert[1] = startY;
			vert[2] = c.getWidth();
			vert[3] = heightMax - height;
			vert[4] = vert[2];
			vert[5] = heightMax;
			vert[6] = dx;
			vert[7] = heightMax;
			c.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, vert.length, vert, 0, null, 0, kolory, 0, null, 0, 0, paintFill);
			c.drawLine(dx, startY, c.getWidth(), heightMax - height, paint);
		}
		// przesuwamy z powrotem canvas

		c.translate(-wykres.left, -wykres.top);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// ZDEJMUJEMY BLOKADE NA OBSZAR WYKRESU
		c.clipRect(canvasRect, Region.Op.REPLACE);

	}// drawGraph

	public static void addOffsetTimeX(float distanceX, int skala, int width) {
		// Converts a drag in pixels to time, with width pixels spanning skala days; e.g. skala 7,
		// width 700 and distanceX 100 add one day.
		offsetTimeX += skala * distanceX * ONE_DAY / width;
		korygujOffset(skala);
	}

	private static void korygujOffset(int numberOfDays) {
		long t = System.currentTimeMillis();
		long poczatek = t;
		int deltaTime = (int) (ONE_DAY * numberOfDays);
		if (energyItems.size() > 0)
			poczatek = energyItems.get(0).timeStamp;
		// Lower bound: the window cannot begin before the first record; e.g. 10 days of data in a
		// 7-day view gives -3 days.
		if (offsetTimeX < -(t - poczatek - deltaTime))
			offsetTimeX = -(t - poczatek - deltaTime);
		// Upper bound 0 keeps the window ending no later than now; data younger than the window
		// ends up at 0.
		if (offsetTimeX > 0)
			offsetTimeX = 0;
	}

	public static EnergyItem getLastItem() {
		// null when the list is empty, otherwise the newest record.
		EnergyItem ostatni = null;
		if (energyItems.size() > 0) {
			ostatni = energyItems.get(energyItems.size() - 1);
		}
		return ostatni;
	}// getLastItem

	/**
	 * RESETUJE OFFSET
	 */
	public static void resetGraphOffset(int skala) {
		// Reset to the newest view, then clamp as a drag would.
		offsetTimeX = 0;
		korygujOffset(skala);
	}
}
