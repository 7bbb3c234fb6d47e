/*
 * Drives the home screen. On create it tracks the device, clears the image cache, and starts a
 * background load of the home feeds behind a progress dialog. It also shows a one-time disclaimer
 * whose acceptance is stored in SQLite. The background load fills m_news and m_quotazioni from the
 * feeds listed in the app's homepage JSON. The returnRes runnable then shows the first news item,
 * moves the quotes into the list adapter and dismisses the dialog. Tapping the news box opens that
 * item. Tapping a row fetches that stock's detail on another thread and opens the detail screen.
 */
package it.seltalix.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePage extends SeltaLixListActivity {
	public HomePage(){
		// The layout ID is set at construction, before any lifecycle call runs.
		this.resLayout = R.layout.home_page;
	}
	
    private ImageLoader imageLoader;
	
	/**
	 * Uses the Italian locale, so 1234.5 is shown as "1.234,5".
	 */
	private final NumberFormat m_numberFormatter = NumberFormat.getInstance(Locale.ITALIAN);
	private ArrayAdapter<MiglioriPeggioriMessage> m_adapter = null;
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Filled by the background thread and drained into the adapter by returnRes on the UI thread.
     */
    private ArrayList<MiglioriPeggioriMessage> m_quotazioni = null;
    private ArrayList<NewsMessage> m_news	= null;
    private Runnable viewHomePage;
    /**
     * Static, so other classes can read the last news item shown on the home screen.
     */
    public static NewsMessage mainNews = null;

    public static class ViewHolder {
        public ImageView image;
    }

	private String feed_url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String m = "device:::"+Build.PRODUCT+":::"+Build.VERSION.RELEASE;
		new MyTracker(this, m, true);
		setTrackString("/home/");
		
		imageLoader=new ImageLoader(getApplicationContext());
		imageLoader.clearCache();
		
		setContentView(R.layout.home_page);

		getListView();
		
		LinearLayout layout_news = (LinearLayout)findViewById(R.id.layout_news);
		layout_news.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onNewsClick();
            }
	   });
		showHomePage();
		
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
    	SQLiteDatabase db = myDbHelper.getReadableDatabase();
    	db.setLockingEnabled(true);
    	// The table is created on demand, and any row in it means the disclaimer was accepted.
    	db.execSQL("CREATE TABLE IF NOT EXISTS disclaimer ( shown INT )");
	    	
    	Cursor cursor = db.rawQuery("SELECT * FROM disclaimer", null);
    	// With no row the disclaimer is shown. The row is written only on OK, so closing the
    	// dialog another way shows it again on the next start.
    	if( !cursor.moveToNext() )
    	{
    		new MyTracker(this, "/info/disclaimer/");
    		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		       LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		       ad.setTitle("Disclaimer"); 
		       ad.setView(inflater.inflate(R.layout.disclaimer, null)); 
		       ad.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
		           public void onClick(DialogInterface dialog, int which) {
		        	   DataBaseHelper myDbHelper = new DataBaseHelper(HomePage.this);
		        	   SQLiteDatabase db = myDbHelper.getWritableDatabase();
		        	   db.setLockingEnabled(true);
		        	   db.execSQL("INSERT INTO disclaimer(shown) VALUES(1)"); 
		        	   myDbHelper.close();
		           } 
		       }); 
		       ad.show();
    	}
    	cursor.close();
    	myDbHelper.close();
	}
	
	protected void onNewsClick()
	{
		if( m_news != null && m_news.size() > 0 )
		{
			new MyTracker(this, "/home/articolo/");
			NewsMessage news = m_news.get(0);
			Intent intent = new Intent(this, SingolaNews.class);
			Bundle bun = new Bundle();
			bun.putParcelable("news", news);
			intent.putExtras(bun);
			startActivity(intent);
		}
	}
	
	private Runnable returnRes = new Runnable() {
		public void run (){
			// Only the first parsed news item fills the news box.
			if( m_news != null && m_news.size() > 0 )
			{
				NewsMessage news = m_news.get(0);
				TextView titolo_news = (TextView)findViewById(R.id.titolo_news);
				titolo_news.setText(news.Oggetto);
				TextView testo_news = (TextView)findViewById(R.id.testo_news);
				testo_news.setText(news.Sommario);
				ImageView immagine_news = (ImageView)findViewById(R.id.immagine_news);	        	
				immagine_news.setTag(news.Immagine);
				imageLoader.DisplayImage(news.Immagine, HomePage.this, immagine_news);
				mainNews = news;
			}
			
			if( m_quotazioni != null ){
	        	if(m_quotazioni.size() > 0){
					for( int i = 0; i < m_quotazioni.size(); i++ )
						m_adapter.add(m_quotazioni.get(i));
					// Cleared after copying, so rows are not added twice to the adapter.
					m_quotazioni.clear();
				}
	        }
	        // A failure in dismissing the dialog or setting up the ad is swallowed; if dismiss
	        // throws, the ad setup is skipped.
	        try{
	        	m_ProgressDialog.dismiss();
	        	impostaAdv(PAGE_ID_HOME);
	        }catch( Exception e ){
	        	e.getStackTrace();
	        }

	        m_adapter.notifyDataSetChanged();
		}
      };
	
    private void getHomePage() {
    	try{
    		SeltaLixApp appState = (SeltaLixApp) getApplicationContext();
	    	JSONArray homepage = appState.getHomePage();
	    	// With no config the error is shown, and the finally block still posts returnRes.
	    	if( homepage == null ){
	    		runOnUiThread(new Runnable() {
	                public void run() {
	                	Log.i("erroreConnettivita", "homepage_HomePage");
	                	erroreConnettivita();
	                }
	    		});
	    		return;
	    	}
	    	for( int i = 0; i < homepage.length(); i++ ){	
	    		JSONObject news = homepage.getJSONObject(i);
				String name = news.getString("Name");
				// The feed_url field is overwritten for each entry, so after the loop it holds the
				// last entry's URL.
				feed_url = news.getString("URL");
				String user = news.getString("AuthUser");
				String password = news.getString("AuthPass");
				if( "News".equals(name) ){
	    			// trTime starts at -1, so getFeed is tried at most four times: after the
	    			// fourth null trTime is 3 and the loop stops.
	    			int trTime = -1;
					InputStream is;
					do{
						is = appState.getFeed(feed_url, user, password);
						trTime++;
					} while( is == null && trTime < 3 );
					if( is != null ){
						NewsSaxFeedParser feed = new NewsSaxFeedParser(is, feed_url);
						feed.parse(m_news);
					}else{
						runOnUiThread(new Runnable() {
			                public void run() {
			                	Log.i("erroreConnettivita", "is_homrpage");
			                	erroreConnettivita();
			                }
			    		});
					}
	    		}
				else if( "Migliori".equals(name) || "Peggiori".equals(name)  ){
					// The Peggiori entry reuses its URL with "Migliori" replaced. Both lists are
					// parsed into the same m_quotazioni, in the order the entries appear.
					if( "Peggiori".equals(name) )
						feed_url = feed_url.replace("Migliori","Peggiori");
					int trTime = -1;
					InputStream is;
					do{
						is = appState.getFeed(feed_url, user, password);
						trTime++;
					} while( is == null && trTime < 3 );
					if( is != null ){
						MiglioriPeggioriSaxFeedParser feed = new MiglioriPeggioriSaxFeedParser(is);
						feed.parse(m_quotazioni);
					}else{
						runOnUiThread(new Runnable() {
			                public void run() {
			                	Log.i("erroreConnettivita", "is_HoamPage");
			                	erroreConnettivita();
			                }
			    		});
					}
				}
	    	}
    	}catch(Exception e) {
    		// The class, message and cause are logged, and the user sees the generic connectivity
    		// error.
    		final String error = e.getClass() + ": " + e.getMessage() + ": " + e.getCause();
    		runOnUiThread(new Runnable() {
                public void run() {
                	Log.i("erroreConnettivita", error);
                	erroreConnettivita();
                }
    		});
    		return;
		}finally{
			// Runs on every path, including both early returns, so the dialog is dismissed and
			// whatever was parsed is shown.
			runOnUiThread(returnRes);
		}
	}
    
    public void showHomePage()
    {
    	// Fresh lists are made on each call. The adapter starts on its own empty list, so rows
    	// arrive only through returnRes.
    	m_news= new ArrayList<NewsMessage>();
		m_quotazioni = new ArrayList<MiglioriPeggioriMessage>();
		m_adapter = new MiglioriPeggioriAdapter(this, R.layout.list_view_item_indice, new ArrayList<MiglioriPeggioriMessage>());
        setListAdapter(m_adapter);
        
		viewHomePage = new Runnable(){
            public void run() {
            	getHomePage();
            }
        };
        Thread thread =  new Thread(null, viewHomePage, "HomePageBackground");
        thread.start();
        // The dialog is shown after the thread starts. returnRes is queued to the UI thread, so it
        // cannot run before this method returns, and the dialog always exists when it is
        // dismissed.
        m_ProgressDialog = ProgressDialog.show(this,"" , "Recupero dati in corso...", true);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
		// The detail is asked on a thread of its own, not on the UI thread.
		new Thread() {
			public void run() {
				try{
					ArrayList<QuotazioniMessage> quotazione = new ArrayList<QuotazioniMessage>();
					SeltaLixApp appState = (SeltaLixApp) getApplicationContext();
					JSONArray indici = appState.getIndici();
	    
					if( indici != null ){
						for( int i = 0; i < indici.length(); i++ ){
							JSONObject indice = indici.getJSONObject(i);
							final String name = indice.getString("Name");
							String url = indice.getString("URL");
							final String user = indice.getString("AuthUser");
							final String password = indice.getString("AuthPass");
					
							// Only the "Top" entry is used. Its URL is cut just after '?' and
							// rebuilt with the clicked stock's code: "h/p?a=1" becomes
							// "h/p?Dettaglio=&...".
							if("Top".equals(name)){
								MiglioriPeggioriMessage mpm = m_adapter.getItem(position);
								url = url.substring(0, url.indexOf('?')+1);
								url += "Dettaglio=&contesto=Quotazioni&StockCodeRT=" + mpm.Codice + "&codiceStrumento=d2ae";
						
								InputStream is = appState.getFeed(url, user, password);
								if( is != null ){
									QuotazioniSaxFeedParser feed = new QuotazioniSaxFeedParser(is);
									feed.parse(quotazione);
							
									// Only the first parsed quote is passed on. The position is
									// set to "home" so the detail screen tracks under the home
									// path.
									if( !quotazione.isEmpty()){
										Intent intent = new Intent(HomePage.this, DettaglioAzione.class);
										Bundle bun = new Bundle();
										bun.putParcelable("quotazione", quotazione.get(0));
										intent.putExtras(bun);
										MyTracker.setPosizione("home");
										startActivity(intent);
									}
								}
							}
						}
					}
				}catch( Exception e ){
					// Any JSON or network exception in the lookup shows the connectivity error on
					// the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							erroreConnettivita();
						}
					});
				}
			}
		}.start();
    }
    
    /**
     * Keeps its own reference to the backing list so that getView can read rows by position.
     */
    private class MiglioriPeggioriAdapter extends ArrayAdapter<MiglioriPeggioriMessage> {
        private ArrayList<MiglioriPeggioriMessage> items;

        public MiglioriPeggioriAdapter(Context context, int textViewResourceId, ArrayList<MiglioriPeggioriMessage> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.list_view_item_indice, null);
	        }
	        final MiglioriPeggioriMessage o = items.get(position);
	        
	        ImageView bkg = (ImageView)v.findViewById(R.id.line_background);
	        if (bkg != null)
	         	bkg.setVisibility((position & 1) == 0 ? View.INVISIBLE : View.VISIBLE);
	        
	        if (o != null) {
	        		TextView item_name = (TextView)v.findViewById(R.id.item_name);
	        		TextView item_value = (TextView)v.findViewById(R.id.item_value);
	        		TextView item_perc = (TextView)v.findViewById(R.id.item_perc);
	        		if(item_name != null){
	        			item_name.setText(o.Descrizione);
	        		}
	        		if(item_value != null){
	        			item_value.setText(m_numberFormatter.format(o.UltimoPrezzo));
	        		}
	        		if(item_perc != null){
	        			// Rounds to two decimals and adds "+" only when positive: 1.234 gives
	        			// round(123.4)=123, shown as "+1,23%". 0 is shown as "0%".
	        			item_perc.setText((o.VariazionePercentuale > 0 ? "+" : "") + m_numberFormatter.format( Math.round(o.VariazionePercentuale*100.0)/100.0) + "%");
	        		}
	        		ImageView trend = (ImageView)v.findViewById(R.id.trend);
	        		// A zero change counts as up and gets the green icon; only a negative change
	        		// is red.
	        		if( o.VariazionePercentuale < 0 )
	        			trend.setImageResource(R.drawable.icon_red);
	        		else
	        			trend.setImageResource(R.drawable.icon_green);
	        }
	        return v;
        }
    }
}
