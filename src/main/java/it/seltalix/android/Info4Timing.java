/*
 * Screen that only shows the info_4timing layout when created.
 */
package it.seltalix.android;

import android.os.Bundle;

public class Info4Timing extends SeltaLixActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_4timing);
	}
	
}
