/*
 * Runs an in-app promotional "envelope" and a promo-code unlock for the full version. The
 * constructor reads the saved consent state, then may start a worker thread. That thread replays a
 * cached ad, or fetches XML from a server, parses the promo records, downloads the image, caches
 * the result and reports back through PromoInterface. Consent, the last promo id and a timestamp
 * go in one private file, and the cached ad goes in another. The UI asks kopertaAktywna whether to
 * show the envelope, and calls promoWasShown or kliknietoWKoperte afterwards. The static helpers
 * keep the full-version flag in shared preferences and check promo codes with the server,
 * reporting the outcome in a dialog.
 */
package com.alleto.batterydiary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Promo {
	
	public static final boolean DISABLE_LINKS = false;
	
	
	//ZMIENNE DO KONFIGURACJI KOPERTY *********************************/
	public static final String APPNAME = "BATTERY";
	public static final boolean KONKURS = true;
	public static final int SHOP = Promo.SHOP_GOOGLE;
	public static final boolean DEVELOPMENT = false;
	public static final boolean POKAZ_POLE_NA_KOD_PROMOCYJNY = false;
	public static final String FULL_VERSION_PACKAGE_NAME = "com.alleto.catdiaries";
	
	
	public static String getMarketLink() {
		return "market://search?q=pub:Example Studio"; 
	}
	
	public static String getMarketFullVersionLink() {
		return 
				"market://details?id="+FULL_VERSION_PACKAGE_NAME;	
	}
	
	public static String getMarketLink(String packageName) {
		return 		
				"market://details?id="+packageName;
	}
	
	
	private String dateString;
	private String width, height, locale, app;
	public String market_link;
	public String obrazek;
	public Bitmap obrazek_bmp;
	
	
	private String sXML = null;
	private Context context;
	private Thread thread = null;
	/**
	 * Id of the last promo record received, sent to the server as "id"; "0" means nothing has been
	 * downloaded yet.
	 */
	private String lastId="0";
	
	protected static boolean FACEBOOKLINK = true; 
	public static boolean FULLVERSIONLINK = true;
	
	/**
	 * Consent state: 0 means not decided (also the value when no saved file exists), 1 means
	 * allowed and 2 means declined.
	 */
	private int allowForPromo=0; 
	private PromoInterface promoInterface;
	
	/**
	 * Volatile because onDestroy writes it on the caller's thread while the worker thread reads it
	 * between steps.
	 */
	private volatile boolean interrupted = false;
	
	private static final String FILENAME="alleto_promo";
	private static final String FILENAME_ADS="alleto_ads";

	private static final String FILENAME_PROMOCODE="alleto_codes";
	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000), the minimum gap since the last stamp
	 * before a fetch when reklamy is false.
	 */
	private static final long ODSTEPCZASOWY = 1000 * 60 * 5;
	private static final long ONEDAY = 1000 * 60 * 60 * 24;
	/**
	 * Milliseconds of the last consent change or shown promo; it is persisted and also sent to the
	 * server as dateString.
	 */
	private long timeStap;

	private static final long CZAS_PIERWSZEGO_URUCHOMIENIA = 00;
	
	
	String komunikat = null;
	
	/**
	 * Set once an ad is ready, from the cache or the network; kopertaAktywna needs it when consent
	 * is 1.
	 */
	public boolean promocjaPobrana = false;
	
	private String appFromDataBase=null;
	
	public static final int SHOP_GOOGLE = 0;
	public static final int SHOP_AMAZON = 1;
	public static final int SHOP_SAMSUNG = 2;
	
	
	boolean pierwszyRazSciagamyDaneZNetu = false;
	
	private boolean pierwszeUruchomienieAplikacji = false;
	
	private long startAppTime = System.currentTimeMillis();
	
	
	
	
	
	
	public static boolean PELNA_WERSJA_APLIKACJI = false;
	
	
    /**
     * The default argument wins; otherwise the "klucz" flag that aktywujProdukt stores after an
     * "ok" reply decides, and the result is also cached in the static field.
     */
    public static boolean sprawdzWersje(boolean pelnaWersjaDomyslnie, Context context) {
    	if (pelnaWersjaDomyslnie)
    		PELNA_WERSJA_APLIKACJI=true;
    	else {
    		SharedPreferences savedSettings = context.getSharedPreferences(FILENAME_PROMOCODE, 0);
    		PELNA_WERSJA_APLIKACJI = savedSettings.getBoolean("klucz", false);
		}

    	return PELNA_WERSJA_APLIKACJI;
    }
    
    /**
     * The request runs on a new thread, and the result comes back through the handler as a dialog.
     */
    public static void aktywujProdukt(boolean pelnaWersjaDomyslnie, final String promocode, final Context context, final Handler handler) {
    	if (pelnaWersjaDomyslnie) {
    		piszWiadomosc(handler, R.string.promo_pelnawersjazainstalowana, context);
    	}
    	else {
    		final Thread thread = new Thread() {
		          public void run() {
		        	  String linia = aktywujOnLine(promocode);
		        	  // This default covers a null reply, meaning any network failure, and any
		        	  // text other than "ok" or "no".
		        	  int id = R.string.promo_problemzpolaczeniem;
		        	  
		        	  if (linia != null) {
		        		  // The reply is trimmed and compared ignoring case, so "OK\n" counts as
		        		  // success.
		        		  if (linia.trim().compareToIgnoreCase("ok") == 0) {
		        			id = R.string.promo_aktywowano;
		        			SharedPreferences savedSettings = context.getSharedPreferences(FILENAME_PROMOCODE, 0);
		        			SharedPreferences.Editor edi = savedSettings.edit();
		        			edi.putBoolean("klucz", true);
		        			edi.commit();
		        		  }
		        		  else if (linia.trim().compareToIgnoreCase("no") == 0) {
		        			id = R.string.promo_nieaktywowano;
		        		  }
		        	  }
		        	  
		        	  piszWiadomosc(handler, id, context);
		          }
			}; 
			
			thread.start();	
    	}
    }
    
    
    /**
     * The dialog is built inside a Runnable posted to the handler, so it is created on that
     * handler's looper thread; the context has to be one that can show dialogs.
     */
    private static void piszWiadomosc(Handler handler, final int stringId, final Context context2) {
    	handler.post(new Runnable() {

			@Override
			public void run() {
		    	AlertDialog.Builder alert = new AlertDialog.Builder(context2);
				final TextView input = new TextView(context2);
				input.setText(stringId);
				alert.setView(input);
				alert.setCancelable(false);
				
				alert.setTitle(R.string.promo_infooaktywacji);
		
				// The dialog cannot be cancelled, so this button is the only way to close it; the
				// empty listener relies on the default dismiss behavior.
				alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {				
					}
				});
				alert.show();
				
			}
    		
    	});

    }
    
    /**
     * Blocking form POST of the code and app fields; it returns the raw response body, or null
     * when any of the caught exceptions occurs.
     */
    public static String aktywujOnLine(String code) {
    	String line=null;
        try  {
            HttpParams httpParameters = new BasicHttpParams();
            
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "utf-8");


        	DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        	HttpPost httppost = new HttpPost("http://promo-server.example/promocje.php");
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("code", code));
            nameValuePairs.add(new BasicNameValuePair("app", "APPNAME"));
              
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        
    	    HttpResponse response = httpclient.execute(httppost);
    	    HttpEntity resultEntity = response.getEntity();
    	    
    	    line = EntityUtils.toString(resultEntity);

        }
        catch (UnsupportedEncodingException e) {}
        catch (MalformedURLException e) {}
        catch (IOException ex) {}
        
    	return line;
    }
    
    
	
	/**
	 * Example: with reklamy false, a saved consent of 1 and a stamp 120000 ms old, 120000 <
	 * 300000, so the constructor returns without fetching. With reklamy true, consent becomes 1 in
	 * memory only and a fetch always starts. Consent 0 or 2 without reklamy never fetches.
	 */
	public Promo(Context context, PromoInterface promoInterface, int width, int height, String locale, boolean reklamy) {
		this.reklamy = reklamy;
		this.width = ""+width;
		this.height = ""+height;
		this.locale = locale;
		if (this.locale == null)
			this.locale = "";
		this.app = APPNAME;
		if (this.app == null)
			this.app = "";
		
		this.context = context;
		this.promoInterface = promoInterface;
		
		loadPrefs();
		
		// Checked before reklamy can change allowForPromo, so it reflects the saved state only.
		if (allowForPromo == 0) {
			pierwszeUruchomienieAplikacji = true;
		}
		
		if (!reklamy) {
			if (System.currentTimeMillis() - this.timeStap < ODSTEPCZASOWY)
				return;
		}
		else {
			allowForPromo = 1;
		}
		
		if (allowForPromo != 1)
			return;
		
		// When no saved file exists, timeStap is 0, so the epoch is formatted in the device's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date date = new Date(timeStap);
		dateString = formatter.format(date);
		
		if (dateString == null)
			dateString = "";
		
		thread = new Thread() {
	          public void run() {
	        	  watek();
	          }
		}; 
		
		thread.start();	
	}
	
	/**
	 * Records the user's choice and restarts the interval by stamping the current time before
	 * saving.
	 */
	public void setPromoInfo(boolean allow) {
		if (allow)
			allowForPromo = 1;
		else
			allowForPromo = 2;
		timeStap = System.currentTimeMillis();
		
		savePrefs();
	}
	
	
	
	/**
	 * The binary layout is int, UTF string, long; loadPrefs must read in exactly this order. Write
	 * errors are dropped silently.
	 */
	private void savePrefs() {
		try {
  		  	FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
  		  	DataOutputStream dos = new DataOutputStream( fos );

  		  	dos.writeInt(allowForPromo);
  		  	dos.writeUTF(lastId);

  		  	dos.writeLong(timeStap);

  		  	dos.flush();
  		  	dos.close();
		}catch (Exception ex) {}
	}
	
	/**
	 * A missing file leaves the fields at their defaults. A short file keeps whatever was read
	 * before the exception.
	 */
	protected void loadPrefs() {
		try {
  		  	FileInputStream file = context.openFileInput(FILENAME);
  		  	DataInputStream fis = new DataInputStream(file);

  		  	allowForPromo = fis.readInt();
  		  	lastId = fis.readUTF();

  		  	timeStap = fis.readLong();


  		  	fis.close();
		}catch (Exception ex) {}
	}
	
	
	/**
	 * Worker body. A cached ad ends the work at once. Each <promo> element overwrites the same
	 * fields, so the last record wins. A null body or unparsable XML reports a connection error,
	 * and zero records reports nothing.
	 */
	protected void watek() {
		if (loadAd())
			return; 
		
		boolean blad = false;
		int liczba_rekordow = 0;
		

		sXML = getXML();
		
		// Must be tested before the loop, because the loop overwrites lastId.
		if (lastId.equals("0"))
			pierwszyRazSciagamyDaneZNetu=true;
		
		if (interrupted)
			return;
		
		if (sXML != null) {
	      	Document doc = XMLfromString(sXML); //parse xml
	      	if (interrupted)
				return;
	      	
	      	if (doc != null) {
	      	
	      		NodeList nodes = doc.getElementsByTagName("promo");
	      		
	      		if (interrupted)
					return;
			
				liczba_rekordow = nodes.getLength();
				
				Element e;
				for(int i=0; i<liczba_rekordow; i++){
					if (interrupted)
						return;
					
		          	e = (Element) nodes.item(i);
		          	

		          	market_link = getValue(e, "market_link");
		        	obrazek = getValue(e, "obrazek");
		        	lastId = getValue(e, "id");
		        	komunikat = getValue(e, "komunikat");
		        	link = getValue(e, "link");
		        	appFromDataBase = getValue(e, "app");
		        	
		        	if (appFromDataBase == null)
		        		appFromDataBase = "";
		        	
		        	if (lastId == null)
		        		lastId = "0";

				}
	      	}
	      	else blad=true;
	      	
	      	if (interrupted)
				return;
	      	
	      	// On a first download, a record for this same app is only marked as shown: it is not
	      	// cached and no listener call is made.
	      	if (pierwszyRazSciagamyDaneZNetu && appFromDataBase != null && appFromDataBase.equals(app)) {
	      		promoWasShown();
	      		return;
	      	}
	      	
	      	// getValue returns "" rather than null for a missing tag; an empty URL fails inside
	      	// getBitmapFromURL and yields a null bitmap.
	      	if (obrazek != null) {
	      		obrazek_bmp = getBitmapFromURL(obrazek);
	      	}
	    }
	    else
	    	blad=true;
		

		
		// Destroying the object after the last interrupted check does not stop these callbacks.
		if (blad) {
			promoInterface.promoInterfaceConnectionError();
		}
		else {
			if (liczba_rekordow > 0) {
				// The ad is cached before the listener is told, so a listener that reads state
				// sees a saved ad.
				saveAd();
				promoInterface.promoInterfaceDataDownloaded();
				promocjaPobrana = true;
			}
		}	
	}
	
	/**
	 * The layout is four UTF strings, then an int byte count and the PNG bytes, with 0 meaning no
	 * image; loadAd reads the same order. Nulls become "" because writeUTF throws on null.
	 */
	private void saveAd() {
		
		if (market_link == null)
			market_link = "";
		if (lastId == null)
			lastId = "";
		if (komunikat == null)
			komunikat = "";
		if (link == null)
			link = "";
		
		try {
  		  	FileOutputStream fos = context.openFileOutput(FILENAME_ADS, Context.MODE_PRIVATE);
  		  	DataOutputStream dos = new DataOutputStream( fos );
  		  	
  		  	dos.writeUTF(market_link);
  		  	dos.writeUTF(lastId);
  		  	dos.writeUTF(komunikat);
  		  	dos.writeUTF(link);
  		  	
  		  	if (obrazek_bmp == null) {
	  	  		dos.writeInt(0);
	  	  	}
  		  	else {
	  	  		byte[] b = getByteArray(obrazek_bmp);
	  	  		dos.writeInt(b.length);
	  	  		dos.write(b);
  		  	}

  		  	dos.flush();
  		  	dos.close();
		}catch (Exception ex) {}
	}
	
	
	/**
	 * Returns true and reports data ready only when the whole cache file was read. A missing file,
	 * for example after deleteAd, throws and returns false so watek goes to the network.
	 */
	protected boolean loadAd() {
		try {
  		  	FileInputStream file = context.openFileInput(FILENAME_ADS);
  		  	DataInputStream fis = new DataInputStream(file);
  		  	try {
  		  		market_link = fis.readUTF();
  		  		lastId = fis.readUTF();
  		  		komunikat = fis.readUTF();
  		  		link = fis.readUTF();
  		  		
  		  		int ile = fis.readInt();
  		  		
  		  		if (ile <= 0)
  		  			obrazek_bmp = null;
  		  		else {
  		  			byte[] b = new byte[ile];
  		  			fis.read(b);
  		  			obrazek_bmp = getBitmap(b);
  		  		}
  		  	} finally {
  		  		fis.close();
  		  	}
		}catch (Exception ex) {
			return false;
		}
		
		promoInterface.promoInterfaceDataDownloaded();
		promocjaPobrana = true;
		return true;
	}
	
	/**
	 * Removing the cache makes the next watek run fetch from the server instead of replaying the
	 * old ad.
	 */
	protected void deleteAd() {
		try {
			File f = context.getFilesDir();
			File file = new File(f, FILENAME_ADS);
			if (file != null) 
				file.delete();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Encodes to PNG (lossless, so the quality argument has no effect). If compress reports
	 * failure, the bitmap is redrawn into an ARGB_8888 copy and compressed again.
	 */
	public byte[] getByteArray(Bitmap bitmap)
	{
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		boolean r = bitmap.compress(Bitmap.CompressFormat.PNG,100,bos);

		if(r == false) {
		    // Software conversion
		    bos = new ByteArrayOutputStream();
		    Bitmap b = Bitmap.createBitmap(
		            bitmap.getWidth(),
		            bitmap.getHeight(),
		            Bitmap.Config.ARGB_8888);
		    Canvas c = new Canvas(b); 
		    c.drawBitmap( bitmap, 0,0,null);
		    b.compress(Bitmap.CompressFormat.PNG,100,bos);

		}

		return bos.toByteArray();
	}
	
	/**
	 * BitmapFactory returns null when the bytes are not a decodable image.
	 */
	public Bitmap getBitmap(byte[] bitmap) {
		return BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);

	}
	

	/**
	 * Any failure, such as a malformed URL, a connection error or undecodable data, returns null
	 * instead of throwing.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	    } catch (Exception e) {
	    	bitmap=null;
	    }
	    
	    return bitmap;
	}

	
	private URL newURL(String src) {
	    return null;
	}
	

    /**
     * Blocking POST of the current id, app, screen size, locale, dateString, shop name and trial
     * flag; it returns the body, or null when any of the caught exceptions occurs.
     */
    public String getXML() {
    	if (lastId == null)
    		lastId = "0";
    	
    	String line=null;
        try  {
        	DefaultHttpClient httpclient = new DefaultHttpClient();
        	HttpPost httppost = new HttpPost("http://promo-server.example/promo.php");
        	
        	int trial=0;
        	// trial is sent as "1" when reklamy was set in the constructor, otherwise "0".
        	if (reklamy)
        		trial=1;
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("id", lastId));
            nameValuePairs.add(new BasicNameValuePair("app", app));
            nameValuePairs.add(new BasicNameValuePair("width", width));
            nameValuePairs.add(new BasicNameValuePair("height", height));
            nameValuePairs.add(new BasicNameValuePair("locale", locale));
            nameValuePairs.add(new BasicNameValuePair("datestring", dateString));
            nameValuePairs.add(new BasicNameValuePair("shop", getShopName()));
            nameValuePairs.add(new BasicNameValuePair("trial", ""+trial));
              
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        
    	    HttpResponse response = httpclient.execute(httppost);
    	    HttpEntity resultEntity = response.getEntity();
    	    
    	    line = EntityUtils.toString(resultEntity);

        }
        catch (UnsupportedEncodingException e) { }
        catch (MalformedURLException er) {}
        catch (IOException ex) {}
        
    	return line;
    }
    
    
    /**
     * Maps the SHOP constant to its name; an unknown value keeps the "GOOGLE" default.
     */
    private static String getShopName() {
    	String shopName = "GOOGLE";
    	switch (SHOP) {
		case SHOP_AMAZON: shopName = "AMAZON"; break;
		case SHOP_SAMSUNG: shopName = "SAMSUNG"; break;
		case SHOP_GOOGLE: shopName = "GOOGLE"; break;
		}
    	
    	return shopName;
    }
    

    /**
     * Returns null on any failure, including null input or malformed XML. Entity references are
     * not expanded.
     */
    public Document XMLfromString(String xml){

        Document doc = null;
 
        try {
 
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations where the parser supports it
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
 
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
 
        } catch (Exception e) {
        }
        // return DOM
        return doc;
    }
 
    /**
     * Returns the value of the first direct text child; a null node or an element without text
     * yields "".
     */
    public final String getElementValue(Node elem ) {
        Node kid;
        if( elem != null) {
            if (elem.hasChildNodes()) {
                for( kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling() ) {
                   if(kid.getNodeType() == Node.TEXT_NODE  ){
                       return kid.getNodeValue();
                   }
                }
            }
        }
        return "";
     }
 
     /**
      * Searches descendants at any depth and uses the first match, so a missing tag gives ""
      * through getElementValue.
      */
     public String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return this.getElementValue(n.item(0));
     }
     
     
     
     private String link;
 	
 	/**
 	 * The flag is set before the interrupt so the worker stops at its next check even if the
 	 * interrupt has no effect on a blocking call.
 	 */
 	public void onDestroy() {
 		interrupted = true;
 		if (thread != null) {
 			try {
 				thread.interrupt();
 			} catch (Exception e) {
 				
 			}
 			
 		}
 	}
 	
 	/**
 	 * Clearing promocjaPobrana makes kopertaAktywna return false. The new stamp makes a later
 	 * construction wait ODSTEPCZASOWY before fetching again.
 	 */
 	public void promoWasShown() {
 		promocjaPobrana = false;
 		timeStap = System.currentTimeMillis();
 		savePrefs();
 	}
 	
 	
 	public int allowForPromo() {
 		return this.allowForPromo;
 	}
 	
 	private boolean reklamy;
 	
 	
 	
 	/**
 	 * With consent 0 it returns true so the user can be asked. With 1 it returns true only once an
 	 * ad is ready, and with 2 it returns false. The first-run window applies only while the
 	 * elapsed time since construction is below CZAS_PIERWSZEGO_URUCHOMIENIA.
 	 */
 	public boolean kopertaAktywna() {
 		if ( pierwszeUruchomienieAplikacji && (System.currentTimeMillis() - startAppTime < Promo.CZAS_PIERWSZEGO_URUCHOMIENIA))
 			return false;
 		
 		
 		if (allowForPromo==0) {
 			return true;
 		}
 		else {
 			if (allowForPromo==1) {
 				if (promocjaPobrana) {
 					return true;
 				}
 				else {
 					return false;
 				}
 			}
 			else {
 				return false;
 			}
 		}
 	}
 	
 	/**
 	 * Only the cached ad is dropped; consent and timestamp stay as they are.
 	 */
 	public void kliknietoWKoperte() {
 		deleteAd();
 	}
 	
}
