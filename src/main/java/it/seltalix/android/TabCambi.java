/*
 * Lists the Cambio feed. showCambi installs an empty adapter, starts a background thread running
 * getCambi and shows a progress dialog. getCambi finds the "Cambio" entry in the app's JSON feed
 * list, downloads it, retrying if needed, and parses it into m_cambi. It then posts returnRes to
 * the UI thread, even after an error. returnRes moves the items into the adapter, closes the
 * dialog, sets up the advert and refreshes the list. Each row shows Denaro, Chiusura, their
 * percent change and a trend icon.
 */
package it.seltalix.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabCambi extends SeltaLixListActivity {
	
	public TabCambi () {
		resLayout = R.layout.tab_cambi;
	}
	
	/**
	 * Italian locale, so values show a decimal comma.
	 */
	private final NumberFormat m_numberFormatter = NumberFormat.getInstance(Locale.ITALIAN);

    private ArrayAdapter<CambiMessage> m_adapter = null;

    private Runnable viewCambi;
    private ProgressDialog m_ProgressDialog = null; 
    /**
     * Filled on the background thread and drained by returnRes on the UI thread; each showCambi
     * call makes a new one.
     */
    private ArrayList<CambiMessage> m_cambi = null;
        
    /**
     * Copies parsed items into the adapter, then clears m_cambi so a later run cannot add them
     * twice. An exception from dismiss or advert setup is ignored, and the list is refreshed
     * either way.
     */
    private Runnable returnRes = new Runnable() {
    	public void run() {
			if (m_cambi != null && m_cambi.size() > 0) {
				for (int i=0; i<m_cambi.size(); i++) {
					m_adapter.add(m_cambi.get(i));
				}
				m_cambi.clear();
			}				
	    	try {
	    		m_ProgressDialog.dismiss();
	    		impostaAdv(PAGE_ID_CAMBI);
			}
	    	catch (Exception e) { 
	    	}
	    	m_adapter.notifyDataSetChanged();
    	}
    };
        
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTrackString("/cambi/");
        		
		setContentView(R.layout.tab_cambi);

        try {
        	((Header)findViewById(R.id.header)).setHeaderTitle("Cambi");
        }
        catch (Exception e) {        	
        }

        // A transparent selector hides the pressed-row highlight.
        this.getListView().setSelector(android.R.color.transparent);
        
		showCambi();
    }
    
    /**
     * Runs on the background thread, so every UI action, including the connectivity error, is
     * posted with runOnUiThread.
     */
    private void getCambi(){        
        try{      	
			SeltaLixApp appState = ((SeltaLixApp)getApplicationContext());
        	JSONArray jSubs = appState.getCambi();
        	
        	// With no feed list, reports a connectivity error and returns; the finally block still
        	// posts returnRes, which closes the dialog over an empty list.
        	if (jSubs == null) {
        		runOnUiThread(new Runnable() {
        			public void run() {
        				Log.i("erroreConnettivita", "cambi == null"); 
        				erroreConnettivita();
						}
        			});
        		return;	
        	}

	        // Only the first entry named "Cambio" is used; the break ends the scan there.
	        for(int i=0;i<jSubs.length();i++){ 	
	        	JSONObject jItem = jSubs.getJSONObject(i);
	
	        	String name = jItem.getString("Name");
	        	String src = jItem.getString("URL");
	        	String login = jItem.getString("AuthUser");
	        	String password = jItem.getString("AuthPass");
	        	
	        	if ("Cambio".equals(name)) {
	    			InputStream is;
	    			// Starting at -1 means getFeed runs with trTime 0, 1, 2 and 3 before the loop
	    			// gives up.
	    			int trTime = -1;

	    			// up to four attempts to download the feed
	    			do {
	    				trTime++;
	    				is = appState.getFeed(src, login, password);
	    			} while (is == null && trTime < 3);
	    			
	    			if (is != null) { 		    			
	    				CambiSaxFeedParser feed = new CambiSaxFeedParser(is);
	    				// Appends parsed messages to m_cambi for returnRes to collect.
	    				feed.parse(m_cambi);
	    			} 
	    			else { 	
						runOnUiThread(new Runnable() {
							public void run() {
								Log.i("erroreConnettivita", "is == null");
								erroreConnettivita();
							}
		        		});
	    				return;
	    			}
	        		break;
	        	}
	        }
        }
        catch (final Exception e) {
    		// Builds the log text from the exception class, message and cause, because the UI
    		// runnable can capture only final values.
    		final String error = e.getClass() +": "+ e.getMessage() +": "+ e.getCause();
    		runOnUiThread(new Runnable() {  
    			public void run() { 
    				Log.i("erroreConnettivita", error);
    				erroreConnettivita();
    			}
    		});
        }
        finally {
        	// Posted on every path, including both early returns, so the dialog is closed and the
        	// list refreshed even after an error.
        	runOnUiThread(returnRes);
        }
    }

	/**
	 * m_cambi and the adapter must exist before the thread starts, because getCambi and returnRes
	 * use them.
	 */
	public void showCambi() {
        m_cambi = new ArrayList<CambiMessage>();
        
        // The adapter gets its own empty list, separate from m_cambi, so rows appear only when
        // returnRes adds them.
        this.m_adapter = new CambiAdapter(this, R.layout.list_view_item_indice, new ArrayList<CambiMessage>());
        setListAdapter(this.m_adapter);
        
        viewCambi = new Runnable(){
            public void run() {
                getCambi();
            }
        };
        Thread thread =  new Thread(null, viewCambi, "CambiBackground");
        thread.start();
        m_ProgressDialog = ProgressDialog.show(TabCambi.this,"","Recupero dati in corso...", true);
	}
	
	/**
	 * Keeps the list it was built on, so items.get(position) sees the entries that add() inserts.
	 */
	private class CambiAdapter extends ArrayAdapter<CambiMessage> {
        private ArrayList<CambiMessage> items;

        public CambiAdapter(Context context, int textViewResourceId, ArrayList<CambiMessage> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given; otherwise inflates
                // list_view_item_cambi.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.list_view_item_cambi, null);
                }

                CambiMessage o = items.get(position);
                
                ImageView bkg = ((ImageView)v.findViewById(R.id.line_background));
                // The background stripe shows on odd rows only, e.g. visible at position 3 and
                // hidden at position 4.
                if (bkg != null)
                	bkg.setVisibility((position % 2) == 0 ? View.INVISIBLE : View.VISIBLE);
                
                if (o != null) {
                	TextView item_name = (TextView) v.findViewById(R.id.item_name);
                	TextView item_date = (TextView) v.findViewById(R.id.item_date);
                	TextView item_denaro = (TextView) v.findViewById(R.id.item_denaro);          
                	TextView item_perc = (TextView) v.findViewById(R.id.item_perc);          
                	TextView item_chiusura = (TextView) v.findViewById(R.id.item_chiusura);          
                   
                	if (item_name != null) {
                		item_name.setText(o.Descrizione);                            
                	}
                	
                	if (item_date != null) {
                		item_date.setText(o.OraUltimoAgg);
	                }
	
                	// Percent change of Denaro against Chiusura; the 10000 factors cancel, and
                	// 1E-8 stops a zero Chiusura from dividing by zero. E.g. Denaro 1.10 and
                	// Chiusura 1.00 give about 9.99999989.
                	double VarPerc = (10000.0 * o.Denaro / (10000.0 * (o.Chiusura + 1E-8)) - 1.0)*100.0;
                    
                	if (item_denaro != null) {
                		item_denaro.setText(m_numberFormatter.format(o.Denaro));
	                }
                	
                	if (item_perc != null) {
                		// Rounded to two decimals, with a plus sign only for positive values;
                		// negatives carry their own minus. E.g. 9.99999989 shows as "+10".
                		item_perc.setText((VarPerc > 0 ? "+" : "") + m_numberFormatter.format(Math.round(VarPerc*100)/100.0));                
                	}
                    
                	if (item_chiusura != null) {
                		item_chiusura.setText(m_numberFormatter.format(o.Chiusura));                        
                	}

                	ImageView trend = ((ImageView)v.findViewById(R.id.trend));

                	// A change of exactly zero gets the green icon.
                	if (VarPerc < 0) {
                		trend.setImageResource(R.drawable.icon_red);
                    }
                	else {
                		trend.setImageResource(R.drawable.icon_green);
                	}
                }
                return v;
        }

	}

}
