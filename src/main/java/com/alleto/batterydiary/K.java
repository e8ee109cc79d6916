/*
 * Holds constants shared by the widget drawing code: the logging switch, the glyph order of the
 * bitmap font, a table of glyph x offsets per screen density, and font drawable ids per style.
 * prepareConstants points the mutable _ZNAKI_POS and fontId at one density's tables, and
 * buildUpdate calls it before each draw.
 */
package com.alleto.batterydiary;

import android.content.Context;
import android.util.DisplayMetrics;

public class K
{
	public static boolean _DEV=false;
	
	public static int width;
	public static int height;
     
	 
	// x offsets of the glyphs in the font bitmap, one extra entry marks the end of the last glyph
	public static final int _XHDPI_ZNAKI_POS[] = {0,32,61,94,126,160,193,225,257,289,320,362};
	public static final int _HDPI_ZNAKI_POS[] = {0,24,46,71,95,120,145,169,194,217,241,273};
	
	 public static final int _MDPI_ZNAKI_POS[] = {0,14,29,44,59,76,91,106,123,137,153,173};
	 public static final int _LDPI_ZNAKI_POS[] = {0,11,23,35,47,60,71,84,96,108,120,136};	 
	 /**
	  * Glyph i spans _ZNAKI_POS[i] to _ZNAKI_POS[i+1], so 11 characters need 12 offsets.
	  */
	 public static char znaki[]={'0','1','2','3','4','5','6','7','8','9','%'};	
	 /**
	  * Stays on the hdpi tables until prepareConstants first runs.
	  */
	 public static int _ZNAKI_POS[]=_HDPI_ZNAKI_POS;
	 
		/**
		 * Indexed by style: style 0 has its own font, and styles 1-3 share another.
		 */
		public static final int xhdpi_fontId[]={R.drawable.xhdpi_font,R.drawable.m_xhdpi_font,R.drawable.m_xhdpi_font,R.drawable.m_xhdpi_font};
		public static final int hdpi_fontId[]={R.drawable.hdpi_font,R.drawable.m_hdpi_font,R.drawable.m_hdpi_font,R.drawable.m_hdpi_font};
		public static final int mdpi_fontId[]={R.drawable.mdpi_font,R.drawable.m_mdpi_font,R.drawable.m_mdpi_font,R.drawable.m_mdpi_font};
		public static final int ldpi_fontId[]={R.drawable.ldpi_font,R.drawable.m_ldpi_font,R.drawable.m_ldpi_font,R.drawable.m_ldpi_font};	
	 
		public static int fontId[]=hdpi_fontId;
		
		public static void prepareConstants(Context ctx, float density)
		{

			// Uses the context's densityDpi; the density argument is not read.
			int densityInt = ctx.getResources().getDisplayMetrics().densityDpi;
			
			switch(densityInt)
			{
			case DisplayMetrics.DENSITY_MEDIUM:
				
				_ZNAKI_POS=_MDPI_ZNAKI_POS;
				fontId = mdpi_fontId;
				break;
				
			case DisplayMetrics.DENSITY_HIGH:
				
				_ZNAKI_POS=_HDPI_ZNAKI_POS;
				fontId = hdpi_fontId;
				break;				
				
			case DisplayMetrics.DENSITY_LOW:
				
				_ZNAKI_POS=_LDPI_ZNAKI_POS;
				fontId = ldpi_fontId;
				break;
										
			case DisplayMetrics.DENSITY_XHIGH:
			
				_ZNAKI_POS=_XHDPI_ZNAKI_POS;
				fontId = xhdpi_fontId;
				break;
				
			// xxhdpi screens reuse the xhdpi glyph tables and fonts.
			case DisplayMetrics.DENSITY_XXHIGH:
				
				_ZNAKI_POS=_XHDPI_ZNAKI_POS;
				fontId = xhdpi_fontId;
				break;	
			// Any other dpi value falls back to the mdpi tables.
			default:
				_ZNAKI_POS=_MDPI_ZNAKI_POS;
				fontId = mdpi_fontId;
				break;
			}
		}
	 
}
