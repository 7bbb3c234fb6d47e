package it.seltalix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Classe che implementa la sezione delle Caldissime
public class TabNews extends SeltaLixListActivity {
	// Array contenente tutte le Caldissime provenienti dal server
    ArrayList<NewsMessage> m_news;
    // Array adapter per riempiere l'elenco delle Calddissime con i dati provenieti dal server
    private ArrayAdapter<NewsMessage>  m_adapter= null;
    // Dialog utilizzato per presentare la progress bar durante la lettura dei dati
    private ProgressDialog m_ProgressDialog = null;
    // URL del feed che serve per recuperare le caldissime
    private String feed_url = "";
    
    // Procedura eseguita in background per la lettura del feed XML
	private Runnable viewNews;
	// Procedura che gestisce il termine della procedura di lettura dei dati
	private Runnable returnRes = new Runnable() {
		public void run() {
			// mainNews is inserted at the front so it is always the first row. m_news is never
			// null here because showNews sets it before starting the thread.
			if (HomePage.mainNews != null) {
				m_news.add(0, HomePage.mainNews);
			}
			if (m_news != null && m_news.size() > 0) { 
				for (int i = 0; i < m_news.size(); i++)
					m_adapter.add(m_news.get(i));
				// Clearing keeps a later run from adding the same items again. mainNews is
				// re-inserted on every run.
				m_news.clear();
			}
			try {
				m_ProgressDialog.dismiss();
				impostaAdv(PAGE_ID_CALDISSIME);
			} catch (Exception e) {Log.d("Table News", e.toString());
			}
			m_adapter.notifyDataSetChanged();
		}
	};

	public TabNews() {
		resLayout = R.layout.tab_news;
	}

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTracker.setPosizione("news");
        setTrackString("/news/");
        setContentView(R.layout.tab_news);
        try {
			Header header = (Header) findViewById(R.id.header);
			header.setHeaderTitle("Caldissime");
		} catch (Exception e) {
		}
        showNews();
    }
    
    // Procedura che effettua l'hit al server per recuperare le caldissime
    private void getNews() {
    	try {
    		SeltaLixApp appState = ((SeltaLixApp)getApplicationContext());
    		JSONArray caldissime = appState.getCaldissime();
    		if(caldissime == null) {
        		runOnUiThread(new Runnable() {
        			public void run() {
        	           	Log.i("erroreConnettivita", "tabNews_caldissime");
        	       		erroreConnettivita();
        			}
        		});
    			return;
    		}
			// feed_url is overwritten by each entry until "Caldissime" is reached. If no entry has
			// that name, it keeps the last entry's URL. An entry missing any of the four fields
			// throws and ends the loop.
			for(int i = 0; i<caldissime.length(); i++) {
				JSONObject news = caldissime.getJSONObject(i);
				String name = news.getString("Name");
				feed_url = news.getString("URL");
				String user = news.getString("AuthUser");
				String password = news.getString("AuthPass");
				if("Caldissime".equals(name)) {
				    // A single attempt with no retry. A null stream reports a connectivity error.
				    InputStream is = appState.getFeed(feed_url, user, password);
					if(is!=null) {
						// The parser also receives the feed URL.
						NewsSaxFeedParser feed = new NewsSaxFeedParser(is, feed_url);
						feed.parse(m_news);
					} else {
            			runOnUiThread(new Runnable() {
            				public void run() {
            		           	Log.i("erroreConnettivita", "is_tabNews");
            		       		erroreConnettivita();
            				}
            			});
					}
					// Only the first "Caldissime" entry is used. The finally block still posts
					// returnRes.
					return;
				}
			} 
    	} catch (Exception e) {
    		final String error = ""+e.getClass() +": "+ e.getMessage() +": "+ e.getCause();
    		runOnUiThread(new Runnable() {
    			public void run() {
    	           	Log.i("erroreConnettivita", error);
    	       		erroreConnettivita();
    			}
    		});
    	} finally {
    		// A prescindere dal risultato aggiorno la GUI
    		runOnUiThread(returnRes);
    	}
    }
    
    // Procedura che riempe i dati nella gui
    public void showNews() {
        m_news = new ArrayList<NewsMessage>();
        // The adapter gets its own empty list, and returnRes copies the fetched items into it.
        m_adapter = new NewsAdapter(this, R.layout.list_view_item_news, new ArrayList<NewsMessage>());
        setListAdapter(m_adapter);
        viewNews = new Runnable() {
			@Override
			public void run() {
				getNews();
			}
		};
		// The thread starts before the dialog is assigned. returnRes is posted to the UI thread,
		// which is still inside this method, so m_ProgressDialog is set before it is used.
		Thread thread =  new Thread(null, viewNews, "NewsBackground");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(TabNews.this, "", "Recupero dati in corso...", true);
    }
    
	//Procedura che si occupa di recuperare le informazioni relative al singolo click sulla caldissima. (INIT)
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// There is no position guard because every row of this list is a news item.
    	Intent intent = new Intent(this, SingolaNews.class);
		Bundle bun = new Bundle();
		bun.putParcelable("news", m_adapter.getItem(position));
		intent.putExtras(bun);
		startActivity(intent);
    }
    //Fine procedura sul dettaglio della caldissima.
    
    //Procedura che costruisce l'array adapter. (INIT)
    private class NewsAdapter extends ArrayAdapter<NewsMessage> {
        
        private ImageLoader imageLoader; 
        private ArrayList<NewsMessage> items;
        private LayoutInflater inflater;
		private Activity activity;
        
        public NewsAdapter(Activity activity, int textViewResourceId, ArrayList<NewsMessage> items) {
            super(activity, textViewResourceId, items);
            this.activity = activity;
            this.items = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(activity.getApplicationContext());
            // The image cache is cleared every time the adapter is built, which means on each
            // showNews.
            imageLoader.clearCache();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                ViewHolder holder;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Riprendo la grafica della singola caldissima dall'xml definito nelle risorse
                    v = vi.inflate(R.layout.list_view_item_news, null);
                    holder = new ViewHolder();
                    holder.image = ((ImageView) v.findViewById(R.id.image));
                    // The holder rides on the row view, so recycled rows skip the image lookup.
                    // The text views are still looked up on every call.
                    v.setTag(holder);
                } else {
                	// Recupero il ViewHolder associato alla vista
                    holder=(ViewHolder)v.getTag();
                }
                // Recupero i dati a video dai dati della caldissima
                NewsMessage o = items.get(position);
                if (o != null) {
                        TextView data_news = (TextView) v.findViewById(R.id.data_news);
                        TextView titolo_news = (TextView) v.findViewById(R.id.titolo_news);
                        if(data_news != null)
                                data_news.setText(o.Data);
                        if(titolo_news != null)
                                titolo_news.setText(o.Oggetto);
                        // Recupero l'immagine per la visualizzazione della caldissima
                        holder.image.setTag(o.Immagine);
                        imageLoader.DisplayImage(o.Immagine, activity, holder.image);
                }
                return v;
        }
    	// Fine procedura costruzione adapter
    }
    
    // Classe utilizzata per tenere il riferimento all'immagine della singola caldissima
    public static class ViewHolder{
        public ImageView image;
    }
}
