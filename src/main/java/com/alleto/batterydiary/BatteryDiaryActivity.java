/*
 * Shows a battery statistics screen: charge counts, minimum, average and maximum charge and
 * discharge rates over day, week and month windows, estimated time to full or empty, voltage,
 * temperature, and a scrollable graph. The figures come from Analizator objects built over
 * Storage.energyItems, and the graph is painted by Storage.drawGraph into a bitmap set on
 * imageView. A battery-changed receiver, the four scale buttons, scroll gestures, the refresh
 * button and orientation changes all call back into drawGraph and prepareActivity using the shared
 * skala field. The same Handler delays the broadcast refresh and debounces scroll redraws. Buttons
 * promoting other apps are hidden when one of their packages is installed, and otherwise open a
 * store page.
 */
package com.alleto.batterydiary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelin.ads.ExternalAds;
import com.alleto.cookie.ApplicationCookieMessage;

public class BatteryDiaryActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener, ExternalAds.ExternalAdsInterface {

	/**
	 * Built in onCreate with this activity as listener; only onScroll does any work, so it exists
	 * to turn drags on the graph into time shifts.
	 */
	private GestureDetector mGestureDetector;
	private ImageButton imageButton;
	private BroadcastReceiver batteryReceiver;
	private ImageView imageView;
	/**
	 * Shared by the battery receiver's delayed refresh and the scroll debouncing; both post to the
	 * main thread, so drawGraph and prepareActivity never run off the UI thread.
	 */
	Handler handler;	
	
	private static final String ADMOB_BANNER_ID    = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	// reklama /////////////////////////////////////////////
	public ExternalAds ads;
		
	// pole z nazwami aplikacji ////////////////////////////
		
	private static final String NAZWA_PAKIETU_APKI[]  = { "com.alleto.gemtris",  "com.alleto.boomballons",  "com.alleto.dataguardlite",       "com.alleto.memoryfruits",  "com.alleto.fruitsliderlite",         "com.alleto.fruittwisterlite" };
	/**
	 * Index-aligned with NAZWA_PAKIETU_APKI and ID_BUTTONS: entry i of all three describes the
	 * same promoted app, so the arrays must keep the same length and order.
	 */
	private static final String NAZWA_PAKIETU_APKI2[] = { "com.alleto.gemtris",  "com.alleto.boomballonspro",  "com.alleto.dataguard",       "com.alleto.memoryfruits",  "com.alleto.fruitslider",         "com.alleto.fruittwister" };
	private static final int ID_BUTTONS[] = 			{ R.id.imageButtonGemtris, R.id.imageButtonBoom, R.id.imageButtonDataGuard, R.id.imageButtonMemory, R.id.imageButtonSlider,         R.id.imageButtonTwister};
		
	// zmienne globalne ////////////////////////////////////
	private int skala = 1;
	/**
	 * Stays null if ExternalAds returns no view; onPause, onResume and onDestroy then skip the ads
	 * calls.
	 */
	private View adView;
	
	// zmienna globalna do obslugi scrollowania po grafiku
	Runnable runnable = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws, so the
        // title bar is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);     
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        
        setContentView(R.layout.settings);
        
        mGestureDetector = new GestureDetector(this);
        
        imageView = (ImageView) findViewById(R.id.imageView1);
        
        // Both branches return true, so the view consumes every touch, including ACTION_DOWN;
        // without that the detector would not receive the move events it needs to call onScroll.
        imageView.setOnTouchListener(new View.OnTouchListener() { 
        	public boolean onTouch(View v, MotionEvent event) { 
        	if (mGestureDetector.onTouchEvent(event)) { 
        	return true; 
        	} else { 
        	return true; 
        	} 
        	} 
        	}); 
        
		// pobierz szerokosc i wysokość ekranu
		 handler = new Handler();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The display size is read once here, while drawGraph reads it again on each call so a
        // rotated screen gets a correctly sized bitmap.
        K.width = display.getWidth();
        K.height = display.getHeight();
        
        // ustal skale
        button1Clicked(findViewById(R.id.button1));
        
        // przygotuj aktywności w zależności od danych
        prepareActivity();
        
        // reklamma ////////////////////////////////
        ads = new ExternalAds(this, new Handler(), false, false, ADMOB_BANNER_ID, this);
		// prepareAds is called before getAdView, so adView is fetched only after setup; the view
		// is added to the layout later, in adLoadedForTheFirstTime.
		ads.prepareAds(null);
		adView = ads.getAdView();
		ads.startAds();
        //////////////////////////////////////
		
		////////////////////////////////////////////////////////////////////////////////////
		// Obsluga aktualizacji stanu baterii
		batteryReceiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent){
                // The filter only admits ACTION_BATTERY_CHANGED, so this check is a guard; the
                // refresh runs five seconds later with whatever skala is current at that time.
                if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
                {
                	// odśwież wykres i dane z opóźnieniem
                	handler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							drawGraph(skala);
							prepareActivity();
						}
					}, 5000);
					
                	
                }
			}
		};

		IntentFilter batteryLevelFilter 
		= new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		
        // Because ACTION_BATTERY_CHANGED is sticky, registering delivers the current battery
        // intent right away, which schedules a first refresh about five seconds after start.
        try{ registerReceiver(batteryReceiver, batteryLevelFilter); }catch(Exception e){}
      ////////////////////////////

       //////////////////// Obsluga guzikow z innymi aplikacjami ///////////////
       for( int i = 0; i < ID_BUTTONS.length; i++ ) {
           ImageButton ib = (ImageButton) findViewById( ID_BUTTONS[i] );
           // A button is hidden if either the lite or the full package is present; only buttons
           // left visible get the click listener, so onClick never sees a hidden one.
           if( appInstalled( NAZWA_PAKIETU_APKI[i] ) || appInstalled( NAZWA_PAKIETU_APKI2[i]) ) {
               ib.setVisibility(View.GONE);
           } else
               ib.setOnClickListener(this);
       }
    }
    
	/**
	 * Czy wybrana aplikacja jest zainstalowana.
	 */
	private boolean appInstalled( String uri ) {     
		// getPackageInfo throws NameNotFoundException for an unknown package, so the result is
		// true only when the call returns normally.
		PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch ( PackageManager.NameNotFoundException e ) {
	        app_installed = false;
	    }
	    return app_installed ;	     
	}    
	
	private void prepareActivity(){
		// All four windows end at the same instant, so the day, week and month rows describe
		// consistent periods.
		long czas = System.currentTimeMillis();
		
		Analizator analizaDay = new Analizator(czas-Storage.ONE_DAY, Storage.energyItems);
		Analizator analizaWeek = new Analizator(czas-Storage.ONE_DAY*7, Storage.energyItems);
		Analizator analizaMonth = new Analizator(czas-Storage.ONE_DAY*30, Storage.energyItems);
		Analizator analiza2Hours = new Analizator(czas-2*Storage.ONE_HOUR, Storage.energyItems);
		EnergyItem lastItem = Storage.getLastItem();
		
		// ustaw informacje o ilosci naładowań telefonu
		
		setTextToTextField(R.id.textView6, "" + analizaDay.Przedrostek() + analizaDay.liczbaLadowan);
		setTextToTextField(R.id.textView7, "" + analizaWeek.Przedrostek() + analizaWeek.liczbaLadowan);
		setTextToTextField(R.id.textView8, "" + analizaMonth.Przedrostek() + analizaMonth.liczbaLadowan);
		
		setTextToTextField(R.id.textView6USB, "" + analizaDay.Przedrostek() + analizaDay.liczbaLadowanUSB);
		setTextToTextField(R.id.textView7USB, "" + analizaWeek.Przedrostek() + analizaWeek.liczbaLadowanUSB);
		setTextToTextField(R.id.textView8USB, "" + analizaMonth.Przedrostek() + analizaMonth.liczbaLadowanUSB);
		
		// 		Szybkosc rozladowania:
		if ( analizaDay.stwierdzonoRozladowanie ){
			setTextToTextField(R.id.textView5,   String.format("%.2f", analizaDay.minSzybkoscRozladowania));
			setTextToTextField(R.id.textView5sr, String.format("%.2f", analizaDay.sredniaSzybkoscRozladowania));
			setTextToTextField(R.id.textView5max,String.format("%.2f", analizaDay.maxSzybkoscRozladowania));
		} else {
			setTextToTextField(R.id.textView5,   "---");
			setTextToTextField(R.id.textView5sr, "---");
			setTextToTextField(R.id.textView5max,"---");
		}
		
		// Week figures are shown only when the day analysis reports pelenOkres, and month figures
		// only when the week one does; otherwise the row shows "---". The charging and USB blocks
		// below follow the same rule.
		if ( analizaWeek.stwierdzonoRozladowanie && analizaDay.pelenOkres ){
			setTextToTextField(R.id.textView11,   String.format("%.2f", analizaWeek.minSzybkoscRozladowania));
			setTextToTextField(R.id.textView11sr, String.format("%.2f", analizaWeek.sredniaSzybkoscRozladowania));
			setTextToTextField(R.id.textView11max,String.format("%.2f", analizaWeek.maxSzybkoscRozladowania));
		} else {
			setTextToTextField(R.id.textView11,   "---");
			setTextToTextField(R.id.textView11sr, "---");
			setTextToTextField(R.id.textView11max,"---");
		}
		
		if ( analizaMonth.stwierdzonoRozladowanie && analizaWeek.pelenOkres){
			setTextToTextField(R.id.textView12,   String.format("%.2f", analizaMonth.minSzybkoscRozladowania));
			setTextToTextField(R.id.textView12sr, String.format("%.2f", analizaMonth.sredniaSzybkoscRozladowania));
			setTextToTextField(R.id.textView12max,String.format("%.2f", analizaMonth.maxSzybkoscRozladowania));
		} else {
			setTextToTextField(R.id.textView12,   "---");
			setTextToTextField(R.id.textView12sr, "---");
			setTextToTextField(R.id.textView12max,"---");
		}
		
		// 		Szybkosc ladowania:
		if ( analizaDay.stwierdzonoLadowanie ){
			setTextToTextField(R.id.textView13,   String.format("%.2f", analizaDay.minSzybkoscLadowania));
			setTextToTextField(R.id.textView13sr, String.format("%.2f", analizaDay.sredniaSzybkoscLadowania));
			setTextToTextField(R.id.textView13max,String.format("%.2f", analizaDay.maxSzybkoscLadowania));
		} else {
			setTextToTextField(R.id.textView13,   "---");
			setTextToTextField(R.id.textView13sr, "---");
			setTextToTextField(R.id.textView13max,"---");
		}
		
		if ( analizaWeek.stwierdzonoLadowanie && analizaDay.pelenOkres){
			setTextToTextField(R.id.textView14,   String.format("%.2f", analizaWeek.minSzybkoscLadowania));
			setTextToTextField(R.id.textView14sr, String.format("%.2f", analizaWeek.sredniaSzybkoscLadowania));
			setTextToTextField(R.id.textView14max,String.format("%.2f", analizaWeek.maxSzybkoscLadowania));
		} else {
			setTextToTextField(R.id.textView14,   "---");
			setTextToTextField(R.id.textView14sr, "---");
			setTextToTextField(R.id.textView14max,"---");
		}
		
		if ( analizaMonth.stwierdzonoLadowanie && analizaWeek.pelenOkres){
			setTextToTextField(R.id.textView15,   String.format("%.2f", analizaMonth.minSzybkoscLadowania));
			setTextToTextField(R.id.textView15sr, String.format("%.2f", analizaMonth.sredniaSzybkoscLadowania));
			setTextToTextField(R.id.textView15max,String.format("%.2f", analizaMonth.maxSzybkoscLadowania));
		} else {
			setTextToTextField(R.id.textView15,   "---");
			setTextToTextField(R.id.textView15sr, "---");
			setTextToTextField(R.id.textView15max,"---");
		}
		
		// 		Szybkosc ladowania USB:
		if ( analizaDay.stwierdzonoLadowanieUSB ){
			setTextToTextField(R.id.textView13USB,   String.format("%.2f", analizaDay.minSzybkoscLadowaniaUSB));
			setTextToTextField(R.id.textView13srUSB, String.format("%.2f", analizaDay.sredniaSzybkoscLadowaniaUSB));
			setTextToTextField(R.id.textView13maxUSB,String.format("%.2f", analizaDay.maxSzybkoscLadowaniaUSB));
		} else {
			setTextToTextField(R.id.textView13USB,   "---");
			setTextToTextField(R.id.textView13srUSB, "---");
			setTextToTextField(R.id.textView13maxUSB,"---");
		}
		
		if ( analizaWeek.stwierdzonoLadowanieUSB && analizaDay.pelenOkres){
			setTextToTextField(R.id.textView14USB,   String.format("%.2f", analizaWeek.minSzybkoscLadowaniaUSB));
			setTextToTextField(R.id.textView14srUSB, String.format("%.2f", analizaWeek.sredniaSzybkoscLadowaniaUSB));
			setTextToTextField(R.id.textView14maxUSB,String.format("%.2f", analizaWeek.maxSzybkoscLadowaniaUSB));
		} else {
			setTextToTextField(R.id.textView14USB,   "---");
			setTextToTextField(R.id.textView14srUSB, "---");
			setTextToTextField(R.id.textView14maxUSB,"---");
		}
		
		if ( analizaMonth.stwierdzonoLadowanieUSB && analizaWeek.pelenOkres){
			setTextToTextField(R.id.textView15USB,   String.format("%.2f", analizaMonth.minSzybkoscLadowaniaUSB));
			setTextToTextField(R.id.textView15srUSB, String.format("%.2f", analizaMonth.sredniaSzybkoscLadowaniaUSB));
			setTextToTextField(R.id.textView15maxUSB,String.format("%.2f", analizaMonth.maxSzybkoscLadowaniaUSB));
		} else {
			setTextToTextField(R.id.textView15USB,   "---");
			setTextToTextField(R.id.textView15srUSB, "---");
			setTextToTextField(R.id.textView15maxUSB,"---");
		}
		
		// Co osiagalne:
		setTextToTextField(R.id.czasDoNaladowaniaId, "---");
		setTextToTextField(R.id.czasMaksymalnyPracyId, "---");
		
		// The rate is used as percent per hour: at an average of 5 %/h, 100 * 3,600,000 / 5 =
		// 72,000,000 ms, shown as "20:00".
		if ( analizaDay.stwierdzonoRozladowanie ){
		    // jesli telefon w ciagu dnia byl nieladowany przez dobry odcinek czasu - to
			// ustalmy pełen czas - jaki bateria wytrzyma telefon
			long czasPelnegoRozladowania = (long) (100*Storage.ONE_HOUR / analizaDay.sredniaSzybkoscRozladowania);
			
		    setTextToTextField(R.id.czasMaksymalnyPracyId, convertTimeInMilisecondsToString(czasPelnegoRozladowania));
	    }
		
		// Ordered from the shortest window to the longest, so the getBest... helpers prefer the
		// most recent data that shows the needed activity.
		Analizator[] analizy = { analiza2Hours, analizaDay, analizaWeek, analizaMonth};
		
		// sprawdzmy aktualny poziom baterii
		if ( lastItem != null){
			
			if ( lastItem.isAnyCharging()){
				setTextToTextField(R.id.czasDoNaladowaniaId, "---");
				
				setTextToTextField(R.id.ladowanieRozladowanieTytul, getResources().getString(R.string.czasDoNaladowania));
				
				// Levels 99 and 100 both count as full, so no estimate is computed for them.
				if ( lastItem.getLevel() > 98 ){// zakładam,że przy wyświetlaniu graniczna wartość do naładowania wynosi 99%
					setTextToTextField(R.id.czasDoNaladowaniaId, getResources().getString(R.string.naladowana));
				} else {				
					if ( !lastItem.jestWylaczony() ){
						 // informacja o dalszym naładowaniu baterii		    	
				    	if ( lastItem.isUSBCharging()){
				    		// USB and other charging are estimated from separate averages, because
				    		// the two kinds of charging are analysed under separate fields.
				    		Analizator analiza = getBestAnalizatorToChargingUSB(analizy);
				    		if ( analiza != null ){
				    			// (100 - level) is an int, but ONE_HOUR makes the product long
				    			// before the division. Level 60 at 20 %/h gives 40 *
				    			// 3,600,000 / 20 = 7,200,000 ms, shown as "2:00".
				    			long czasDoPelnegoNaladowania = (long) ( (100 - lastItem.getLevel()) * Storage.ONE_HOUR / analiza.sredniaSzybkoscLadowaniaUSB ) ;
					    		setTextToTextField(R.id.czasDoNaladowaniaId, convertTimeInMilisecondsToString(czasDoPelnegoNaladowania ));
				    		}
				    	} else {
				    		Analizator analiza = getBestAnalizatorToCharging(analizy);
				    		if ( analiza != null ){
				    			long czasDoPelnegoNaladowania = (long) ( (100 - lastItem.getLevel()) * Storage.ONE_HOUR / analiza.sredniaSzybkoscLadowania ) ;
					    		setTextToTextField(R.id.czasDoNaladowaniaId, convertTimeInMilisecondsToString(czasDoPelnegoNaladowania ));
				    		}
				    	}
					}
				}
			} else {
								
				setTextToTextField(R.id.czasDoNaladowaniaId, "---");
				
				setTextToTextField(R.id.ladowanieRozladowanieTytul, getResources().getString(R.string.czasDoRozladowania));
				
				// The estimate is skipped, leaving "---", when no window found discharging or when
				// jestWylaczony() is true for the last item.
				Analizator analiza = getBestAnalizatorToDischarging(analizy);
				
				if ( analiza != null && !lastItem.jestWylaczony() ){
					// informacja o dalszym rozładowaniu baterii
					long czasDoPelnegoRozladowania = (long) ( lastItem.getLevel() * Storage.ONE_HOUR / analiza.sredniaSzybkoscRozladowania ) ;
					setTextToTextField(R.id.czasDoNaladowaniaId, convertTimeInMilisecondsToString(czasDoPelnegoRozladowania ));
				}
			}
			
			double voltage = lastItem.getVoltage();
			setTextToTextField(R.id.Voltage, String.format("%.2f", voltage) + " V" );
			
			// The stored temperature is in tenths of a degree: 315 becomes 31.5 ℃, and 31.5 * 9 /
			// 5 + 32 = 88.7 ℉.
			double temp = lastItem.temperature/10.0;			
			double farenhaite = temp * 9.0/5.0 + 32.0;
			
			setTextToTextField(R.id.Temperature, String.format("%.1f", temp) + " ℃ (" + String.format("%.1f", farenhaite) + " ℉)" );
			setTextToTextField(R.id.Technology, Storage.technology );
			
		} else {
			// With no recorded item there is no reading to show, so the three battery fields fall
			// back to "---".
			setTextToTextField(R.id.Voltage, "---" );
			setTextToTextField(R.id.Temperature, "---" );
			setTextToTextField(R.id.Technology, "---" );
		}
	}
	
	/**
	 * Pobiera z tablicy zawierającej obiekty typu Analizator ten, który jest najlepiej ustalony do liczenia ilości czasu do osiągnięcia maksymalnego lub minimalnego naładowania baterii
	 * */
	private Analizator getBestAnalizatorToDischarging( Analizator[] analizy ){
		// Returns the first entry whose flag is set, or null when none is, and callers must check
		// for null before dividing by its rate. The two helpers below work the same way with their
		// own flags.
		for ( int i = 0; i < analizy.length; i++ ){
			if ( analizy[i].stwierdzonoRozladowanie ){
				return analizy[i];
			}
		}
		return null;
	}
	
	/**
	 * Pobiera z tablicy zawierającej obiekty typu Analizator ten, który jest najlepiej ustalony do liczenia ilości czasu do osiągnięcia maksymalnego lub minimalnego naładowania baterii
	 * */
	private Analizator getBestAnalizatorToCharging( Analizator[] analizy ){
		for ( int i = 0; i < analizy.length; i++ ){
			if ( analizy[i].stwierdzonoLadowanie ){
				return analizy[i];
			}
		}
		return null;
	}
	
	/**
	 * Pobiera z tablicy zawierającej obiekty typu Analizator ten, który jest najlepiej ustalony do liczenia ilości czasu do osiągnięcia maksymalnego lub minimalnego naładowania baterii
	 * */
	private Analizator getBestAnalizatorToChargingUSB( Analizator[] analizy ){
		for ( int i = 0; i < analizy.length; i++ ){
			if ( analizy[i].stwierdzonoLadowanieUSB ){
				return analizy[i];
			}
		}
		return null;
	}
	
	private String convertTimeInMilisecondsToString( long time ){		
		// A negative duration is shown as its absolute value, so the output never contains a minus
		// sign.
		if ( time < 0 ) time = - time;
		
		// The value is split into days, hours and minutes, with seconds dropped: 93,780,000 ms
		// gives 1 day, 2 hours and 3 minutes, shown as "1 " + the dzien string + " 2:03".
		int dni = (int) (time / Storage.ONE_DAY);
		time = time % Storage.ONE_DAY;
		int godziny = (int) (time/Storage.ONE_HOUR);
		int minuty = (int) ( (time % Storage.ONE_HOUR) / Storage.ONE_MINUTE);
		
		String result = "";
		
		if ( dni > 0 ){
			if ( dni == 1 )
				result += "" + dni + " " + getResources().getString(R.string.dzien) + " ";	
			else
				result += "" + dni + " " + getResources().getString(R.string.dni) + " ";
		}
		
		result += godziny;
		result += ":";
		
		// Minutes are padded to two digits so 2 h 5 min reads "2:05"; hours are not padded.
		if ( minuty < 10){
			result += "0";
		}
		
		result += minuty;
		
		return result;
	}
	
	private void setTextToTextField( int idTextField, String text ){
		TextView textView = (TextView) findViewById(idTextField);
		// A missing view id is ignored, so a layout variant without some of these fields still
		// works.
		if ( textView != null ){
			textView.setText(text);
		}
	}
	
	/**
	 * Narysuj wykres na tle imageView
	 * */
	private void drawGraph( int skala ){
		
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Reading the display each time keeps the bitmap width right after rotation; the graph
        // gets a quarter of the screen height.
        int width = display.getWidth();
        int height = display.getHeight();
        
		// stwórz bitmape..
		Bitmap bmp = Bitmap.createBitmap(width, height/4, Bitmap.Config.ARGB_8888);
		// stwórz canvas dla tej bw
		Canvas c = new Canvas(bmp);
		// narysuj wykres
		Storage.drawGraph(c, skala, getApplicationContext());
		// ustaw bitmape do GUI
		imageView.setImageBitmap(bmp);
		
	}
	
	public void button1Clicked(View v){
		ustawBold(v);
		// skala is stored before drawing so later refreshes and scroll redraws keep this scale;
		// the other buttons use 3, 7 and 14.
		skala = 1;
		drawGraph( skala );
	}
	
	private void ustawBold(View v) {
		Button button1 = (Button) findViewById(R.id.button1);
		Button button2 = (Button) findViewById(R.id.button2);
		Button button3 = (Button) findViewById(R.id.button3);
		Button button4 = (Button) findViewById(R.id.button4);
		
		// Views are compared by reference, so exactly the clicked button turns bold; a view that
		// is none of the four leaves all of them normal.
		if ( button1 == v ){
			button1.setTypeface(null, Typeface.BOLD);
		} else {
			button1.setTypeface(null, Typeface.NORMAL);
		}
		
		if ( button2 == v ){
			button2.setTypeface(null, Typeface.BOLD);
		} else {
			button2.setTypeface(null, Typeface.NORMAL);
		}
		
		if ( button3 == v ){
			button3.setTypeface(null, Typeface.BOLD);
		} else {
			button3.setTypeface(null, Typeface.NORMAL);
		}
		
		if ( button4 == v ){
			button4.setTypeface(null, Typeface.BOLD);
		} else {
			button4.setTypeface(null, Typeface.NORMAL);
		}
		
	}

	
	public void button2Clicked(View v){
		ustawBold(v);
		skala = 3;
		drawGraph( skala );
	}
	
	public void button3Clicked(View v){
		ustawBold(v);
		skala = 7;
		drawGraph( skala );
	}
	
	public void button4Clicked(View v){
		ustawBold(v);
		skala = 14;
		drawGraph( skala );
	}
    
	// ---------------------------------
	// ZAPIS STANU
	// ---------------------------------
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	//-------------------------------------------------------------------
	// Interfejs 
	//
	@Override
	public void onClick(View v) {	
		// The switch has only a default branch: the clicked id is looked up in ID_BUTTONS and the
		// store opens for the lite package name at that index.
		switch (v.getId()) {
		default: {
			int rId = v.getId();
			for( int i = 0; i < ID_BUTTONS.length; i++ ) {
				if ( rId == ID_BUTTONS[i] ) {
					otworzSklep( NAZWA_PAKIETU_APKI[i] );
				}
			}
		}
		}
		
	}
	
	//-------------------------------------------------------------------
	// Interfejs zdarzen ekranu dotykowego 
	//
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float distanceX, float distanceY) {
		
		// po przesunięciu - przesuń wykres w czasie
		Storage.addOffsetTimeX( distanceX, skala, imageView.getWidth() );
		
		// Removing the previous pending redraw collapses a fast series of scroll events into one
		// drawGraph call about 10 ms after the last event.
		if ( runnable != null ){
			handler.removeCallbacks(runnable); 		// usuń wykonywanie "poprzedniego" zdarzenia		
		}
		runnable = new Runnable() {			
			@Override
			public void run() {
				drawGraph(skala);
			} 					
		};
		
		handler.postDelayed(runnable, 10);
		
		// Returning false has no effect on consumption, because the touch listener already returns
		// true for every event.
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	////////////
		
	/**
	 * Otwórz w sklepie google marketplace aplikacje
	 * */
	public void listaAplikacji(View view){

		// Exceptions are swallowed, so a device with nothing able to open the store link simply
		// does nothing.
		try{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(Promo.getMarketLink()));
			startActivity(i);
		}catch(Exception e){
			
		}
	}
	
	public void otworzSklep( String nazwa ){
		
		try{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(Promo.getMarketLink( nazwa )));
			startActivity(i);
		}catch(Exception e){
			
		}
	}

	public void refreshOnClick(View v){
		// Clears the scroll offset for the current scale before redrawing, so the graph returns to
		// its starting position and the figures are recalculated.
		Storage.resetGraphOffset(skala);
		drawGraph(skala);
		prepareActivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 

	  super.onConfigurationChanged(newConfig); 		

	  // This runs only for changes the manifest lets the activity handle itself; both orientations
	  // redraw so the bitmap matches the new width.
	  if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) { 
	    
	      drawGraph(skala);
	      prepareActivity();

	  } else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){

          drawGraph(skala);
	      prepareActivity();
	  }

	}

	public void userGuideOnClick(View v){
		Intent myIntent = new Intent(this, UserGuideActivity.class); 
		// The receiving activity gets type 2 as an int extra under the key "type".
		myIntent.putExtra("type", 2); // Typ uruchamianej aktywności
		startActivity(myIntent);	
	}
	
	public void configOnClick(View v){
		Intent myIntent = new Intent(this, ConfigActivity.class); 
		startActivity(myIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ads get lifecycle calls only if a view was obtained in onCreate; onResume and onDestroy
		// use the same check.
		if ( adView != null && ads != null){
			ads.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ( adView != null && ads != null){
			ads.onResume();
		}
		
		// cookies
		new ApplicationCookieMessage(this, getString(R.string.cookieTitle), 
										   getString(R.string.cookieBody),
										   getString(android.R.string.ok),
										   getString(R.string.cookieSeeDetails));
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onDestroy() {
		
		// Ads are destroyed before super.onDestroy; the receiver is unregistered after it, and any
		// failure there is ignored.
		if ( adView != null && ads != null){
			ads.onDestroy();
		}
		super.onDestroy();
		
		// ZARZĄDZANIE BATERIĄ /////////////
		try{
			if ( batteryReceiver != null ){
				unregisterReceiver(batteryReceiver);
			}
		}catch(Exception e){}
		
	}

	////////////////////////////////////////////////////////////////////
	// REKLAMA /////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////
	@Override
	public void adLoadedForTheFirstTime() {
		// Called through the ExternalAdsInterface callback; the ad view is only placed in the
		// reklama layout here, not in onCreate, and only when both the layout and the view exist.
		LinearLayout layout = (LinearLayout) findViewById(R.id.reklama);
		if ( layout != null && adView != null ){
			layout.addView(adView);
		}		
	}

	
	
}
