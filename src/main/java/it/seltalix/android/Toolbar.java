/*
 * Custom horizontal bar that inflates the navigation layout and marks the current section. The
 * styleable attribute gives a base view name that is resolved to ids at run time. Its _bg and
 * _text suffixes find the matching background and label. If all three exist, the option is styled
 * as a selected tab; if the view is a plain text label, it is styled as a selected menu entry
 * instead. It then wires each section's icon, background and label to start that section's
 * activity.
 */
package it.seltalix.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Toolbar extends LinearLayout
{	
	/**
	 * This constructor inflates nothing and wires no listeners; only the attribute constructor
	 * builds the bar.
	 */
	public Toolbar(Context context)
	{
		super(context);
	}
	
	public Toolbar(final Context con, AttributeSet attrs) 
	{
		super(con,attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.navigation, this);
				
		// Index 0 is the first attribute of the Toolbar styleable; the array is recycled right
		// after that single read.
		final TypedArray attributes = con.obtainStyledAttributes(attrs,R.styleable.Toolbar);
		
		ImageView currentOption = null;
		TextView currentOptionLarge = null;
		LinearLayout currentOptionBg = null;
		final String option = attributes.getString(0);
		attributes.recycle();
		// Example: option "tab_news" gives "it.seltalix.android:id/tab_news". Its background
		// and label use the "_bg" and "_text" suffixes.
		final String resourceId = "it.seltalix.android:id/" + option;
		// getIdentifier returns 0 when no id of that name exists, and findViewById then finds no
		// view.
		final int optionId = this.getResources().getIdentifier(resourceId, null, null);

		// If the view for optionId is not an ImageView, the cast throws and the catch treats the
		// option as a large text label.
		try
		{
			currentOption = (ImageView) this.findViewById(optionId);			
			final int optionIdBg = this.getResources().getIdentifier(resourceId + "_bg", null, null);
			currentOptionBg = (LinearLayout) this.findViewById(optionIdBg);			
		}
		catch (Exception e)
		{
			currentOptionLarge = (TextView) this.findViewById(optionId);
		}
		
		final int optionIdText = this.getResources().getIdentifier(resourceId + "_text", null, null);
		TextView currentOptionText = (TextView) this.findViewById(optionIdText);
		
		// Tab style needs icon, background and label. The four named sections also get a selected
		// icon; any other option keeps its icon.
		if (currentOption != null && currentOptionBg != null && currentOptionText != null)
		{
			currentOption.setFocusable(false);
			currentOptionBg.setFocusable(false);
			currentOptionText.setTextColor(Color.WHITE);
			currentOptionBg.setBackgroundResource(R.drawable.tab_sel);
						
			if ("tab_indici".equals(option)) 
			{
				currentOption.setImageResource(R.drawable.ic_tab_indici_sel);
			}
			else if ("tab_news".equals(option)) 
			{
				currentOption.setImageResource(R.drawable.ic_tab_news_sel);
			}
			else if ("tab_cambi".equals(option)) 
			{
				currentOption.setImageResource(R.drawable.ic_tab_cambi_sel);
			}
			else if ("tab_tassi".equals(option)) 
			{
				currentOption.setImageResource(R.drawable.ic_tab_tassi_sel);
			}				
		}
		else if (currentOptionLarge != null)
		{
			currentOptionLarge.setFocusable(false);
			currentOptionLarge.setBackgroundResource(R.drawable.img_menu_selected);
			ImageButton mif = (ImageButton) this.findViewById(R.id.mif);
			mif.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(con, HomePage.class);
					con.startActivity(intent);
				}
			});
			
		}
		
		// Each section's icon, background and label all open the same activity. Views absent from
		// the inflated layout are skipped, and the same pattern repeats for the next four
		// sections.
		for (int i = 0; i < 3; i++)
		{ 
			View tab_indici;
						
			if (i == 0)
				tab_indici = this.findViewById(R.id.tab_indici);
			else if (i == 1)
				tab_indici = this.findViewById(R.id.tab_indici_bg);
			else
				tab_indici = this.findViewById(R.id.tab_indici_text);
			
			if (tab_indici != null)
			{
				tab_indici.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(con, TabIndici.class);
						con.startActivity(intent);
					}
				});
			}
		}
		
		for (int i = 0; i < 3; i++)
		{ 
			View tab_news;
			
			if (i == 0)
				tab_news = this.findViewById(R.id.tab_news);
			else if (i == 1)
				tab_news = this.findViewById(R.id.tab_news_bg);
			else
				tab_news = this.findViewById(R.id.tab_news_text);
				
			if (tab_news != null)
			{
				tab_news.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(con, TabNews.class);
						con.startActivity(intent);
					}
				});
			}
		}
					
		for (int i = 0; i < 3; i++)
		{ 
			View tab_cambi;
			
			if (i == 0)
				tab_cambi = this.findViewById(R.id.tab_cambi);
			else if (i == 1)
				tab_cambi = this.findViewById(R.id.tab_cambi_bg);
			else
				tab_cambi = this.findViewById(R.id.tab_cambi_text);
				
			if (tab_cambi != null)
			{
				tab_cambi.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(con, TabCambi.class);
						con.startActivity(intent);
					}
				});
			}
		}
				
		for (int i = 0; i < 3; i++)
		{ 
			View tab_tassi;
			
			if (i == 0)
				tab_tassi = this.findViewById(R.id.tab_tassi);
			else if (i == 1)
				tab_tassi = this.findViewById(R.id.tab_tassi_bg);
			else
				tab_tassi = this.findViewById(R.id.tab_tassi_text);
				
			if (tab_tassi != null)
			{
				tab_tassi.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(con, TabTassi.class);
						con.startActivity(intent);
					}
				});
			}
		}
	
		for (int i = 0; i < 3; i++)
		{ 
			View tab_info;
			
			if (i == 0)
				tab_info = this.findViewById(R.id.tab_info);
			else if (i == 1)
				tab_info = this.findViewById(R.id.tab_info_bg);
			else
				tab_info = this.findViewById(R.id.tab_info_text);
				
			if (tab_info != null)
			{
				tab_info.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(con, Informazioni.class);
						con.startActivity(intent);
					}
				});
			}
		}
	}		
}
