/*
 * Shows Euribor or IRS rate rows in a list, loaded off the UI thread. showTassi clears the list,
 * picks the line marker and highlighted button, then starts a background thread that runs
 * getTassi. getTassi finds the matching feed in the app's JSON catalog, downloads it, and turns
 * each tab-separated line that carries the marker into a row in m_tassi. It always ends by posting
 * returnRes to the UI thread. returnRes moves those rows into m_adapter and dismisses the progress
 * dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabTassi extends SeltaLixListActivity {

	/**
	 * Marker substring that picks which feed lines are rows. showTassi writes it on the UI thread
	 * and getTassi reads it on the background thread.
	 */
	private String tag_tasso;
	public static final int MENU_EURIBOR = 2;
	public static final int MENU_IRS = 3;
	
	private ArrayAdapter<TassiMessage> m_adapter = null;
	private ProgressDialog m_ProgressDialog = null; 
	
	/**
	 * Staging list filled by the background thread; returnRes drains it into m_adapter on the UI
	 * thread.
	 */
	private ArrayList<TassiMessage> m_tassi = null;
	private Runnable viewTassi;
	
	public TabTassi()
	{
		// Placeholder marker until showTassi sets the real one for a known rate name.
		tag_tasso = "<>";
		resLayout = R.layout.tab_tassi;
	} 
	   
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_tassi);
		
		setTrackString("/tassi/");
		try
		{
			Header h = (Header) findViewById(R.id.header);
			h.setHeaderTitle("Tassi");
		
		}catch(Exception e){}
		
        // A transparent selector keeps tapped rows from being highlighted.
        getListView().setSelector(android.R.color.transparent);
        
        Button btn_euribor = (Button)findViewById(R.id.btn_euribor);
        btn_euribor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            	
            	showTassi("Euribor");            	            	
            }
         });
        
        Button btn_irs = (Button)findViewById(R.id.btn_irs);
        btn_irs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            	
            	showTassi("IRS");
            }
         });
               
        // Euribor is the rate shown when the screen opens.
        showTassi("Euribor");        	        
    }
	
    /**
     * Runs on the background thread started by showTassi. Every exit path, including early
     * returns, exceptions and a catalog with no entry of that name, reaches the finally block. So
     * returnRes always runs and the progress dialog is dismissed.
     */
    private void getTassi(String nome_tasso) {
    	
    	try {    		
    		SeltaLixApp appState = ((SeltaLixApp)getApplicationContext());
    		JSONArray tassi = appState.getTassi();
    		
    		// A null catalog ends the load with no rows; the error is reported on the UI thread.
    		if (tassi == null)
    		{
    			runOnUiThread(new Runnable() {
                    public void run() {
                    	Log.i("erroreConnettivita", "tassi_tabTassi");
                    	erroreConnettivita();
                    }
                });
    			
    			return;
    		}
    		
    		for(int i=0;i<tassi.length();i++)  
    		{
    			JSONObject tasso = tassi.getJSONObject(i);
    			
    			String name = tasso.getString("Name");
    			String url = tasso.getString("URL");
    			String user = tasso.getString("AuthUser");
    			String password = tasso.getString("AuthPass"); 
    			 
    			// Only the first catalog entry whose Name matches is fetched, because both inner
    			// branches return. If no entry matches, the loop ends and the list stays empty.
    			if (nome_tasso.equals(name))
    			{    				    		    		    		
    				InputStream is = appState.getFeed(url, user, password, false);
    				
    				if (is != null)
    				{
    					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
    					try {

    					String line;
    					while ((line = rd.readLine()) != null) 
    				    {										
    						 // Example: with marker "<ParaStyle:EURIBOR>", the line
    						 // "<ParaStyle:EURIBOR>1 mese\t3,10\t3,20" becomes the row "1 mese",
    						 // "3,10", "3,20". Lines with fewer than three tab fields are skipped,
    						 // and fields after the third are ignored.
    						 if (line.contains(tag_tasso))
						     {
						     	line = line.replace(tag_tasso, "");
						     						     	
						     	if (line.contains("<ANSI-WIN><Version:4>"))
					        	{
					        		line= line.replace("<ANSI-WIN><Version:4>", "");
					        	}
						     	
						     	String[] line_tasso = line.split("\t");
						     	
						     	if(line_tasso.length >= 3)
						     	{
						     		TassiMessage tm = new TassiMessage();
							        		
						     		tm.Descrizione = line_tasso[0];
						     		tm.Colonna1 = line_tasso[1];
						     		tm.Colonna2 = line_tasso[2];
					        		     		
						     		m_tassi.add(tm);
						     	}   						     	
				     		}
     					}
						 			        			        									
    					} finally {
    						// closed on an error too
    						rd.close();
    						is.close();
    					}
						// The return still runs the outer finally, which posts returnRes.
						return;
    				}    				
    				else
    				{
    					runOnUiThread(new Runnable() {
			                public void run() {
			                	Log.i("erroreConnettivita", "is_tabTassi");
			                	erroreConnettivita();
			                }
			            });
    					return;
    				}
    			}
    		}    		   	    	    		    		 	
    	} catch (Exception e) {
    		// The message is built before posting, so the runnable captures a single fixed string.
    		String error = e.getClass() + ": " + e.getMessage() + ": " + e.getCause();
    		
    		 runOnUiThread(new Runnable()
		     {
		                public void run() 
		                {
		                	Log.i("erroreConnettivita", error);
		                	erroreConnettivita();
		                }
		     });
    	}
    	finally
    	{
    		// Posted after any error runnable queued above, so the list refresh runs after the
    		// error handling.
    		runOnUiThread(returnRes);
    	}
	}
	
	/**
	 * Copies the staged rows into the adapter, then clears the staging list so a repeated post
	 * cannot add them twice. Exceptions from dismiss or impostaAdv are swallowed so that
	 * notifyDataSetChanged still runs.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			if(m_tassi != null && m_tassi.size() > 0){
				for(int i=0;i<m_tassi.size();i++)	
					m_adapter.add(m_tassi.get(i));
				m_tassi.clear();
			}
			try
        	{
        		m_ProgressDialog.dismiss();
        		impostaAdv(PAGE_ID_TASSI);
        	}
        	catch(Exception e){}
			m_adapter.notifyDataSetChanged();
		}
	};
	
    /**
     * Each call builds a fresh staging list and an empty adapter, so earlier rows vanish at once.
     * Both buttons are reset to but_submenu_focused and only the chosen one gets but_submenu. A
     * name other than Euribor or IRS keeps the previous marker and title.
     */
    public void showTassi(String nome_tasso) {
    	
    	new MyTracker(this, "/tassi/" + nome_tasso);
    	
    	m_tassi = new ArrayList<TassiMessage>();
        this.m_adapter = new TassiAdapter(this, R.layout.list_view_item_indice, new ArrayList<TassiMessage>());
        setListAdapter(this.m_adapter);
        
        TextView titolo_tasso = (TextView)findViewById(R.id.titolo_tasso);
        Button btn_euribor = (Button)findViewById(R.id.btn_euribor);
        btn_euribor.setBackgroundResource(R.drawable.but_submenu_focused);
        Button btn_irs = (Button)findViewById(R.id.btn_irs);
        btn_irs.setBackgroundResource(R.drawable.but_submenu_focused);
        
        if ("Euribor".equals(nome_tasso))
		{
			tag_tasso = "<ParaStyle:EURIBOR>"; 
			titolo_tasso.setText("Euribor");
			btn_euribor.setBackgroundResource(R.drawable.but_submenu);
		}
        else if ("IRS".equals(nome_tasso))
		{
        	tag_tasso = "<ParaStyle:DERTASSINT2>";
        	titolo_tasso.setText("IRS");
        	btn_irs.setBackgroundResource(R.drawable.but_submenu);
		}
                
       // The runnable captures nome_tasso, so the thread loads exactly the rate that was requested
       // here.
       viewTassi = new Runnable(){
            @Override
            public void run() {
            	getTassi(nome_tasso);
            }
        };
                
        Thread thread =  new Thread(null, viewTassi, "TassiBackground");
        thread.start();   
        
        // Indeterminate progress dialog; returnRes dismisses it.
        m_ProgressDialog = ProgressDialog.show(TabTassi.this, "", 
                "Recupero dati in corso...", true);
    }
    
    /**
     * One list row: the first three tab fields of a matching feed line.
     */
    private class TassiMessage {
    	public String Descrizione;
    	public String Colonna1;
    	public String Colonna2; 	
    }	
    
    /**
     * Keeps its own reference to the backing list so getView can read rows by position.
     */
    private class TassiAdapter extends ArrayAdapter<TassiMessage> {

        private ArrayList<TassiMessage> items;

        public TassiAdapter(Context context, int textViewResourceId, ArrayList<TassiMessage> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                
                // A recycled row view is reused; a new one is inflated only when none is given.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.list_view_item_tassi, null);
                }
                
                final TassiMessage o = items.get(position);
                ImageView bkg = (ImageView)v.findViewById(R.id.line_background);
                // The low bit of position alternates the background image: even positions hide it,
                // odd show it. For example, position 3 is visible and position 4 is hidden.
                if (bkg != null) bkg.setVisibility(((position & 0x1) == 0) ? ImageView.INVISIBLE : ImageView.VISIBLE);
                
                if (o != null) {
                	
        			TextView item_name = (TextView) v.findViewById(R.id.item_name);
        			TextView item_colonna1 = (TextView) v.findViewById(R.id.item_colonna1);
        			TextView item_colonna2 = (TextView) v.findViewById(R.id.item_colonna2);
        			
                    if (item_name != null)
        			{
                    	item_name.setText(o.Descrizione);
        			}
                    
                    if (item_colonna1 != null)
        			{
                    	item_colonna1.setText(o.Colonna1);
        			}
                    
                    if (item_colonna2 != null)
                    {
                    	item_colonna2.setText(o.Colonna2);
                    }                   
                }
                return v;
        }        
	}    
}
