/*
 * Holds a fixed table, filled once when the class loads, of the rectangles on each billboard
 * picture that receive text. Each key joins an orientation, portrait or landscape, with one of
 * eight picture names, which gives sixteen entries.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.graphics.Rect;

import java.util.Hashtable;

// Areas in the billboard where text should be written
public class BillboardConstants 
{
	/**
	 * A lookup with a key not put below returns null.
	 */
	public static Hashtable<String,Rect> Areas;
	
	static
	{	
		Areas=new Hashtable<String, Rect>();
		
		// Each Rect is left, top, right, bottom, so this area is 463 - 74 = 389 pixels wide and
		// 402 - 190 = 212 tall.
		Areas.put("portrait_country", new Rect(74, 190, 463, 402));
		Areas.put("portrait_night", new Rect(14, 261, 526, 549));
		Areas.put("portrait_smoke", new Rect(82, 312,464, 526));
		Areas.put("portrait_rainbow", new Rect(81, 363, 462, 575));
		Areas.put("portrait_paint", new Rect(73, 199, 345, 352));
		Areas.put("portrait_brown", new Rect(38, 258, 399, 465));
		Areas.put("portrait_redwall", new Rect(52, 380, 490, 628));
		Areas.put("portrait_road", new Rect(44, 349, 379, 540));
		
		Areas.put("landscape_country", new Rect(346, 127, 606, 271));
		Areas.put("landscape_night", new Rect(227, 79, 733, 365));
		Areas.put("landscape_smoke", new Rect(287, 149,670, 364));
		Areas.put("landscape_rainbow", new Rect(366, 95,747, 307));
		Areas.put("landscape_paint", new Rect(194, 115, 448, 257));
		Areas.put("landscape_brown", new Rect(276, 56,676, 283));
		Areas.put("landscape_redwall", new Rect(225, 97, 714, 375));
		Areas.put("landscape_road", new Rect(53, 54,398, 250));
	}
}
