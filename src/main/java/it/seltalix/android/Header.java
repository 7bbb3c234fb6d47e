/*
 * Provides a horizontal header bar that inflates its own layout into itself and wires its button
 * to open the home page. setHeaderTitle writes into the inflated text view. Only the two-argument
 * constructor, the one used when inflating from XML, builds the children.
 */
package it.seltalix.android;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Header extends LinearLayout {
	public Header(Context context) {
		super(context);
	}

	public Header(final Context con, AttributeSet attrs) {
		   super(con,attrs);
		   this.setOrientation(HORIZONTAL);
		   setBackgroundColor(getResources().getColor(android.R.color.transparent));
		   LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   inflater.inflate(R.layout.header, this);
		   
		   ImageButton btn_milano_finanza = (ImageButton)findViewById(R.id.btn_milano_finanza);
		   btn_milano_finanza.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	    			// Uses the context given to the constructor, so each tap starts a new home
	    			// screen from the hosting activity.
	    			Intent intent = new Intent(con, HomePage.class);
	    			con.startActivity(intent);
	            }
		   });
	}
	
	public void setHeaderTitle( String title )
	{
		TextView header_text = (TextView)findViewById(R.id.header_text);
		header_text.setText(title);
	}
}
