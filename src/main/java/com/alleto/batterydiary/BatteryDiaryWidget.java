/*
 * Runs a home-screen battery widget whose two size subclasses share one background UpdateService.
 * The system battery broadcast reaches BatteryInfo, which stores the readings in shared
 * preferences and restarts the service. On each start the service reads those values and converts
 * the level to a percent. It then logs an EnergyItem to Storage, picks a picture by style and
 * level, draws the percentage with a bitmap font, and pushes the result to both widget sizes. The
 * lifecycle callbacks clear the stored readings and stop the service only when no widget of the
 * other size is still shown.
 */
package com.alleto.batterydiary;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Region;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

public class BatteryDiaryWidget extends AppWidgetProvider {

	public static final String  LOG_TAG = "SOLRELIN";
	public static final String  PREFS_NAME   = "TSPBATWID_PREFS";
	/**
	 * Holds the raw level from the broadcast, not a percent; buildUpdate divides it by the value
	 * under KEY_SCALE.
	 */
	public static final String  KEY_LEVEL   = "TSPBATWID_LEVEL";
	/**
	 * Holds the BatteryManager status constant, not a boolean.
	 */
	public static final String  KEY_CHARGING   = "TSPBATWID_CHARGING";
	public static final String  KEY_SCALE   = "KEY_SCALE";
	public static final String  KEY_TEMP   = "TSPBATWID_TEMP";	
	public static final String  KEY_TECHNOLOGY   = "TSPBATWID_TECHNOLOGY";
	public static final String  KEY_VOLTAGE   = "TSPBATWID_VOLTAGE";	
	/**
	 * Holds the BatteryManager plugged value, read back to tell USB from AC charging.
	 */
	public static final String  KEY_TYPE   = "TSPBATWID_TYPLADOWANIA";

	/**
	 * Written by each buildUpdate pass that gets past reading preferences; -110 remains until the
	 * first such pass.
	 */
	public static int lastLevel=-110;
	public static boolean lastChargingInfo=false;

	public static int SIZE_2x2=0;
	public static int SIZE_1x1=1;	
	
	// Per widget style: charging image followed by images for decreasing battery levels
	public static final int OBRAZKI[][] = {{R.drawable.ladowanie,R.drawable.level1,R.drawable.level2, R.drawable.level3, 
		R.drawable.level4, R.drawable.level5},
		{R.drawable.zombie_ladowanie,R.drawable.zombie_1,R.drawable.zombie_2, R.drawable.zombie_3, 
			R.drawable.zombie_4, R.drawable.zombie_5},
		{R.drawable.ladowanie_mufin,R.drawable.mufin_1,R.drawable.mufin_2, R.drawable.mufin_3, 
				R.drawable.mufin_4, R.drawable.mufin_5},
		{R.drawable.kicia_l,R.drawable.kicia_1,R.drawable.kicia_2, R.drawable.kicia_3, 
			R.drawable.kicia_4, R.drawable.kicia_5}
		}; 

	/**
	 * Set by the subclass constructors; the base class leaves 0, which equals SIZE_2x2, so a plain
	 * BatteryDiaryWidget treats the 1x1 provider as the other size.
	 */
	int id = 0;
	
	@Override
	public void onEnabled(Context context)
	{		
        super.onEnabled(context);            
        // A widget of the other size keeps the service running on these values.
        if(otherSizeShown(context))return;
        // With the readings removed, BatteryInfo compares the next broadcast against its -1
        // defaults, so that broadcast is normally stored and redrawn.
        try
        {
        	clearSettings(context);
        }
        catch(Exception e)        
        {
        	
        }
	}

	@Override
	public void onDisabled(Context context)
	{
        super.onDisabled(context);            
        // The service and its values stay while a widget of the other size is still shown.
        if(otherSizeShown(context))return;
        try
    	{
        	// Stopping the service runs its onDestroy, which unregisters the battery receiver.
        	context.stopService(new Intent(context, UpdateService.class));
    	}
		catch(Exception e)
    	{
			
    	}
        // Runs outside the try; clearSettings itself skips a null context.
        clearSettings(context);
	}
	

	@Override
	public void onDeleted (Context context, int[] appWidgetIds)
	{
        super.onDeleted (context, appWidgetIds);
        try
        {
        	// Only the last battery widget of either size stops the service.
        	if(!shown(context, getClass()) && !otherSizeShown(context))
        		context.stopService(new Intent(context, UpdateService.class));
        }
        catch(Exception e)
        {
        	
        }
	}	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager  appWidgetManager, int[] appWidgetIds)
	{
		if(K._DEV)Log.i(LOG_TAG, "on Update ");
		// Every start calls onStart again, which rebuilds the image and logs a reading; only the
		// first start of a service instance registers the receiver.
		ComponentName ret = context.startService(new Intent(context, UpdateService.class));
		if(K._DEV)Log.i(LOG_TAG, "component name "+ret);

	}
	
	/**
	 * True while the home screen holds a widget of the other size, which UpdateService also
	 * redraws.
	 */
	private boolean otherSizeShown(Context context)
	{
		// id 0 looks up the 1x1 provider; any other id looks up the 2x2 provider.
		return shown(context, (id==SIZE_2x2) ? BatteryDiaryWidget1x1.class : BatteryDiaryWidget2x2.class);
	}

	private static boolean shown(Context context, Class<?> provider)
	{
		return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider)).length>0;
	}

	/**
	 * Static and synchronized on the class, so calls from either size run one at a time; after the
	 * removal, buildUpdate falls back to level 0 and scale 100.
	 */
	private static synchronized void clearSettings(Context context)
	{		
		if(context!=null)
		{
	        SharedPreferences settings =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(KEY_LEVEL);
			editor.remove(KEY_CHARGING);
			editor.remove(KEY_SCALE);
			editor.remove(KEY_TEMP);
			editor.remove(KEY_VOLTAGE);
			editor.remove(KEY_TYPE);
			editor.remove(KEY_TECHNOLOGY);
			editor.commit();	
		}
	}	 
	

	
	/**
	 * Not bound; each startService call reaches onStart, which redraws both widget sizes.
	 */
	public static class UpdateService extends Service
	{		
		/**
		 * Null until the first onStart; non-null means the receiver is registered, which onDestroy
		 * checks.
		 */
		BatteryInfo mBI = null;

		@Override
		public void onStart(Intent intent, int startId)
		{	
			if(K._DEV)Log.i(LOG_TAG, "on UpdateService Start "+startId);
			
			if(mBI==null)
			{
				// Set on every fresh service instance, the same flag OnBootReceiver sets.
				Storage.startingAfterReboot = true;
				mBI = new BatteryInfo();
				IntentFilter mIntentFilter = new IntentFilter();
				  mIntentFilter.addAction("android.intent.action.BATTERY_CHANGED");
				  
				  // BATTERY_CHANGED is sticky, so the current battery state reaches mBI soon after
				  // registration.
				  registerReceiver(mBI, mIntentFilter);				
			}	
			
			
		    // Every start goes through buildUpdate, so each one adds one Storage item unless an
		    // earlier step throws.
		    RemoteViews updateViews = buildUpdate(this);
		    if(updateViews!=null)
		    {
			    // Push update for this widget to the home screen
		        try
		        {

			        // The same views go to all 2x2 instances and then to all 1x1 instances, each
			        // in its own try, so a failure for one size still lets the other update.
			        ComponentName thisWidget = new ComponentName(this, BatteryDiaryWidget2x2.class);
			        if(thisWidget!=null)
			        {
				        AppWidgetManager manager = AppWidgetManager.getInstance(this);
				        if((manager!=null)&&(updateViews!=null))
				        {
				        	manager.updateAppWidget(thisWidget, updateViews);	
				        }				        
			        }
			        
			    }
			    catch(Exception e)
			    {
			    	if(K._DEV)
			    	{
			    		Log.e("Widget", "Update Service Failed to Start2x2", e);
			    	}	   

			    }       
		        
		        try
		        {

			        ComponentName thisWidget = new ComponentName(this, BatteryDiaryWidget1x1.class);
			        if(thisWidget!=null)
			        {
				        AppWidgetManager manager = AppWidgetManager.getInstance(this);
				        if((manager!=null)&&(updateViews!=null))
				        {
				        	manager.updateAppWidget(thisWidget, updateViews);	
				        }				        
			        }
			        
			    }
			    catch(Exception e)
			    {
			    	if(K._DEV)
			    	{
			    		Log.e("Widget", "Update Service Failed to Start1x1", e);
			    	}	   

			    }       		    
			    
		    }
		    else
		    {
		    	if(K._DEV)Log.i(LOG_TAG, "otrzymalismy NULL ");
		    }
		    if(K._DEV)Log.i(LOG_TAG, "on UpdateService Start finished ");
		    
		}  
		
		@Override
		public void onDestroy ()
		{
			super.onDestroy();
			try
			{
				// An unregister failure is ignored so that destruction completes.
				if(mBI!=null)unregisterReceiver(mBI);
			}
			catch(Exception e)
			{
								
			}
		}
		
		/**
		 * Always returns views: if drawing throws, the image is left unset but the click intent is
		 * still attached.
		 */
		public RemoteViews buildUpdate(Context context)
		{			
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			w.getDefaultDisplay().getMetrics(metrics);
			float density = metrics.density;			    
			// K reads densityDpi from the context itself to choose the glyph offsets and font ids
			// used below.
			K.prepareConstants(getApplicationContext(), density);
			if(K._DEV)Log.i(LOG_TAG, "density:"+density);
		    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		    
		    try
		    {
		    	
		    	int level = 0;
		    	boolean charging = false;
		    	boolean chargingUSB =false;
		    	boolean chargingAC=false;
		    	
		    	int voltage=-1, tempertaura=-1;
		    	
		        SharedPreferences settings =getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				if(settings!=null)
				{
					level =settings.getInt(KEY_LEVEL, 0);
					int scale = settings.getInt(KEY_SCALE, 100);
					// The level becomes a percent, e.g. level 150 with scale 200 gives 75; integer
					// division truncates, and a scale of 0 or below is treated as 100 to avoid
					// division by zero.
					if(scale!=100)
					{
				
						if(scale<=0)
						{
							scale=100;
						}
						
						level = (level*100)/scale;
					
					}
					
					// The default 1 is not the charging status, so a missing entry, like a full or
					// discharging status, reads as not charging.
					charging = (settings.getInt(KEY_CHARGING, 1)==android.os.BatteryManager.BATTERY_STATUS_CHARGING);
					chargingUSB = (settings.getInt(KEY_TYPE, -1)==android.os.BatteryManager.BATTERY_PLUGGED_USB);
					chargingAC = (settings.getInt(KEY_TYPE, -1)==android.os.BatteryManager.BATTERY_PLUGGED_AC);
					voltage = settings.getInt(KEY_VOLTAGE,-1);
					tempertaura = settings.getInt(KEY_TEMP,-1);
					Storage.technology = settings.getString(KEY_TECHNOLOGY, "---");
					
				}
				lastLevel = level;
				lastChargingInfo = charging;
								
				// Flags combine, e.g. USB charging gives 1|2 = 3, which EnergyItem reports as USB
				// charging but not as isCharging.
				int chargingInt=0;
				
				if(charging)chargingInt|=EnergyItem._CHARGING;
				if(chargingUSB)chargingInt|=EnergyItem._CHARGING_USB;
				if(chargingAC)chargingInt|=EnergyItem._CHARGING_AC;
				
				EnergyItem eI = new EnergyItem(level,chargingInt,System.currentTimeMillis(),tempertaura,voltage);
				
				Storage.addItem(eI, context);
				
				// The style is re-read from file on each pass, so a choice saved in ConfigActivity
				// shows on the next redraw.
				Prefs.getInstance().loadData(getApplicationContext());
				Bitmap bitmap;
				Bitmap bmp;
				// A local style index from 0 to 3 into the OBRAZKI rows and K.fontId, shadowing
				// the size field id; a stored value outside that range throws and is caught below.
				int id = Prefs.WidgetType;
				// Charging overrides the level; otherwise 81 and up uses column 1, 61-80 column 2,
				// 41-60 column 3, 21-40 column 4, and 20 or below column 5, e.g. 60 gives column
				// 3.
				if(charging)bitmap = BitmapFactory.decodeResource(getResources(), OBRAZKI[id][0]);
				else
				if(level>80) bitmap = BitmapFactory.decodeResource(getResources(), OBRAZKI[id][1]);
				else
				if(level>60) bitmap = BitmapFactory.decodeResource(getResources(), OBRAZKI[id][2]);
				else
				if(level>40) bitmap = BitmapFactory.decodeResource(getResources(), OBRAZKI[id][3]);
				else
				if(level>20) bitmap = BitmapFactory.decodeResource(getResources(), OBRAZKI[id][4]);						
				else
				bitmap = BitmapFactory.decodeResource(getResources(), OBRAZKI[id][5]);
				
				// Canvas needs a mutable bitmap, and a decoded resource is not guaranteed to be
				// one, so the picture is copied.
				bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				
				Bitmap font = BitmapFactory.decodeResource(getResources(), K.fontId[id]);
				Canvas c = new Canvas(bmp);
				
				String str = level+"%";
					// Styles 1 and 2, and style 0 when not charging, center the text at the top
					// edge; the others draw near the top left, e.g. a bitmap 128 high gives x 2, y
					// 8.
					if((id==1)||(id==2)||((id==0)&&(!charging)))
					drawTextCenterX(c, bmp.getWidth()/2,0,str,font);
					else
					drawText(c, bmp.getHeight()/64, bmp.getHeight()/16, str, font);
				
				if(K._DEV)Log.i(LOG_TAG, "odrysowanie obrazka proba "+bmp.getHeight()+","+bmp.getWidth());
				
				updateViews.setImageViewBitmap(R.id.widgetimage, bmp);		
																
		    	
		    }
		    catch(Exception e)
		    {
		    	if(K._DEV)Log.e("BatteryWidget", "Error Updating Views", e);
		    	
		    }
		    
		    
			
			try
			{
				Intent defineIntent2 = new Intent(context, BatteryDiaryActivity.class);		
				// Request code 0 and flags 0; a tap anywhere on the widget opens
				// BatteryDiaryActivity.
				PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, defineIntent2, 0);		
				
				updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent2);

			}
			catch(Exception e)
			{

				
			}			
			
			return updateViews;			
		}

		@Override
		public IBinder onBind(Intent intent)
		{
			 return null;
		}
		
		
		public void drawTextCenterX( Canvas g , int x , int y , String string, Bitmap font)
	    {
	    	 // Starts half the text width left of x, e.g. "75%" with the mdpi table is 17+15+20 =
	    	 // 52 wide, so a center of 64 starts at 38.
	    	 drawText( g , (x-dlugoscNapisu(string)/2) , y , string, font);
	    }
		// Width in pixels of the text drawn with the bitmap font
		private int dlugoscNapisu(String s )
		{
			char c;
			int ret = 0;
			for(int i =0 ;i<s.length();i++)
			{
				c = s.charAt(i);
				// A character missing from K.znaki adds no width.
				for(int j =0 ;j < K.znaki.length;j++)
				{
					if(c == K.znaki[j])
					{
						ret+=(K._ZNAKI_POS[j+1]-K._ZNAKI_POS[j]);
						break;
					}	
				}
				
			}
			return ret;
		}
		
	    public void drawText( Canvas g , int x , int y , String string, Bitmap font)
	     {
	      for (int i = 0;i<string.length();i++)
	      {
	    	  // drawChar returns the glyph width, so each character starts where the last ended;
	    	  // an unknown character does not advance.
	    	  x+=drawChar( g , x , y , string.charAt(i),font);
	      }    
	    }    
	    public int drawChar( Canvas g , int x , int y , char c, Bitmap font)
	    {      
	    	int ret =0;
	      for (int i =0;i<K.znaki.length;i++)
	      {
	       if (c==K.znaki[i])
	       {
	        ret=K._ZNAKI_POS[i+1]-K._ZNAKI_POS[i];
	        
	        // REPLACE sets the clip to exactly this glyph's cell, dropping the previous glyph's
	        // clip, so the rest of the font strip stays hidden.
	        g.clipRect( x , y , (x+ret) , (font.getHeight()+y) , Region.Op.REPLACE );      
	        // Shifts the whole font strip left by the glyph's offset so the glyph lands at x, e.g.
	        // mdpi '1' at offset 14 draws the strip at x-14.
	        g.drawBitmap(font,  (x -K._ZNAKI_POS[i]),  y , null);
	       
	        break;
	       } 
	      }     
	      return ret;
	    }    
	}
}
