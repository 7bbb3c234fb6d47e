/*
 * Shows one index chart. The screen takes its title and base name from the intent extras and finds
 * the entry named "GRAPH_" plus the base in the app's indici JSON array. It then downloads that
 * image on a background thread. The image is set on the UI thread only if it decoded. Page views
 * are tracked under the current position, or a default one, with "/grafico/" appended.
 */
package it.seltalix.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GraficoIndice extends SeltaLixActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.grafico_indice);
		
		String pos = MyTracker.getPosizione();
		pos = (pos==null || pos.length() == 0) ? "podcasts/FTSEMIB" : pos;
		// With no stored position the path becomes "/podcasts/FTSEMIB/grafico/".
		setTrackString("/" + pos + "/grafico/");
		
		Bundle bun = getIntent().getExtras();
		String chart_name = bun.getString("chart_name");
		String base_4timing_name = bun.getString("base_4timing_name");
		
		String grafico_url = null;
		
		// A missing or mismatched header only skips the title; the exception is swallowed.
		try{
			Header header = (Header)findViewById(R.id.header);
			header.setHeaderTitle( chart_name );
		}catch( Exception e ){
		}
		
		SeltaLixApp appState = (SeltaLixApp) getApplicationContext();
		JSONArray indici = appState.getIndici();
		// Base "ABC" matches only the entry named "GRAPH_ABC"; the last match wins, and malformed
		// entries are skipped.
		for (int i = 0; i < indici.length(); i++) {
			try {
				JSONObject indice = indici.getJSONObject(i);
				String name = indice.getString("Name");
				String url = indice.getString("URL");
				
				if( name.equals("GRAPH_"+base_4timing_name) )
					grafico_url = url;
			} catch (Exception e) {
			}
		}
		
		// The chart is fetched on a thread of its own and shown on the UI thread.
		if( grafico_url != null ){
			// The view is looked up on the UI thread before the thread starts, and it is captured
			// for the later update.
			final ImageView imgView = (ImageView)findViewById(R.id.grafico);
			final String url = grafico_url;
			new Thread() {
				public void run() {
					final Drawable drawable = LoadImageFromWebOperations( url );
					// On failure the layout's image stays, and the error has already been posted
					// by the loader.
					if( drawable != null )
						runOnUiThread(new Runnable() {
							public void run() {
								imgView.setImageDrawable( drawable );
							}
						});
				}
			}.start();
		}
	}
	
	private Drawable  LoadImageFromWebOperations(String url) 
    { 
		Drawable drawable = null;
		
		try{
			HttpClient httpclient = new DefaultHttpClient();
	        // Spaces become %20 so that HttpGet can parse the URI; other bad characters throw and
	        // land in the catch.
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
}
