/*
 * Shows the text and the chart for one entry, both downloaded over HTTP. The screen reads the
 * entry's base name and title from the intent extras. It finds the two URLs in the app's 4TIMING
 * JSON array, then fetches both on one background thread. The results are put into the views in a
 * single UI-thread runnable. Each loader makes a blocking GET and posts connectionError to the UI
 * thread when the response has no body or the call throws.
 */
package it.seltalix.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FourTiming extends SeltaLixActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.four_timing);
		
		String pos = MyTracker.getPosizione();
		// A null or empty position falls back to a default, so the tracked path becomes
		// "/podcasts/FTSEMIB/4timing/".
		pos = (pos==null || pos.length() == 0) ? "podcasts/FTSEMIB" : pos;
		setTrackString("/" + pos + "/4timing/");
		
		Bundle bun = getIntent().getExtras();
		
		String base_4timing_name = bun.getString("base_4timing_name");
		String chart_name = bun.getString("chart_name");
		
		TextView txtView = (TextView)findViewById(R.id.titolo_indice);
		// The title goes into titolo_indice when this layout has it. Otherwise it goes into the
		// Header view, and any exception there, such as a missing header, is swallowed so the
		// screen still opens.
		if( txtView != null ){
			txtView.setText( chart_name );
		}else{
			try
			{
				Header header = (Header)findViewById(R.id.header);
				header.setHeaderTitle( chart_name );
			}catch( Exception e ){
			}
		}
		
		String testo_url = null;
		String grafico_url = null;
		SeltaLixApp appState = (SeltaLixApp) getApplicationContext();
		JSONArray four_timing = appState.get4TIMING();
		// Entries are matched by suffix: base "ABC" matches "ABCTEXT" for the text and "ABCIMG1"
		// for the image. A later match overwrites an earlier one, and an entry missing Name or URL
		// throws and is skipped.
		for( int i = 0; i < four_timing.length(); i++ ){
			try{
				JSONObject ft = four_timing.getJSONObject(i);
				String name = ft.getString("Name");
				String url = ft.getString("URL");
				
				if( name.equals(base_4timing_name+"TEXT") )
					testo_url = url;
				else if( name.equals(base_4timing_name+"IMG1") )
					grafico_url = url;
			}
			catch( Exception e ){}
		}
		
		// Each part is fetched only if its URL was found, on a thread of its own, and shown on the
		// UI thread. Otherwise that view keeps its layout content.
		final String testo = testo_url, grafico = grafico_url;
		new Thread() {
			public void run() {
				// Text and image are fetched one after the other on this thread, and both results
				// are applied in one UI update.
				final String text = (testo != null) ? LoadTextFromWebOperations(testo) : null;
				final Drawable drawable = (grafico != null) ? LoadImageFromWebOperations(grafico) : null;
				runOnUiThread(new Runnable() {
					public void run() {
						// The test is on the URL, not the result, so once a text URL was found the
						// view is set even when loading returned null or "".
						if( testo != null ){
							TextView txtView1 = (TextView)findViewById(R.id.testo);
							if( txtView1 != null )
								txtView1.setText( text );
						}
						
						// The image is set only when a drawable was decoded; otherwise the
						// layout's image stays.
						if( drawable != null ){
							ImageView imgView = (ImageView)findViewById(R.id.grafico);
							if( imgView != null )
								imgView.setImageDrawable( drawable );
						}
					}
				});
			}
		}.start();
	}
	
	private Drawable  LoadImageFromWebOperations(String url) 
    { 
		Drawable drawable = null;
		
		try{
			HttpClient httpclient = new DefaultHttpClient();
	        // Spaces are turned into %20 because HttpGet parses the string as a URI and rejects
	        // spaces. Any other illegal character still throws, and the catch reports a connection
	        // error.
	        HttpGet httpget = new HttpGet( url.replace(" ", "%20") ); // Set the action you want to do 
	        HttpResponse response = httpclient.execute(httpget); // Executeit 
	        HttpEntity entity = response.getEntity(); 
	        if( entity == null )
	        	runOnUiThread(connectionError);
	        else
	        	drawable = Drawable.createFromStream(entity.getContent(), "src name");
	        httpclient.getConnectionManager().shutdown();
        }catch (Exception e) 
        { 
            runOnUiThread(connectionError);
        } 
		
		return drawable;
    }
	
	/**
	 * Returns null when the response has no body, but "" after an exception. Both cases show
	 * erroreConnettivita.
	 */
	private String LoadTextFromWebOperations(String url) 
    { 
		String text;
		
		try{
			HttpClient httpclient = new DefaultHttpClient();
	        HttpGet httpget = new HttpGet( url.replace(" ", "%20") ); // Set the action you want to do 
	        HttpResponse response = httpclient.execute(httpget); // Executeit 
	        HttpEntity entity = response.getEntity(); 
	        if( entity == null ){
	        	runOnUiThread(connectionError);
	        	text = null;
	        }
	        else
	        	text = SeltaLixApp.convertStreamToString(entity.getContent());
	        httpclient.getConnectionManager().shutdown();
        }catch (Exception e) 
        { 
            runOnUiThread(connectionError);
            text = "";
        }
		
		return text;
    }
}
