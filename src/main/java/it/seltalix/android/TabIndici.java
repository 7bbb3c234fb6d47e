/*
 * Shows one of three market indices as a list of quotes, with the index's own value, update time
 * and trend icon above the list, plus buttons that open a chart or a 4timing page. showIndex sets
 * the per-index chart name, stock code and 4timing name, builds a new adapter, starts a background
 * thread running getQuotazioni and shows a progress dialog. getQuotazioni fills the shared lists
 * m_quotazioni and m_quotazioni_top from the feeds and always posts returnRes to the UI thread.
 * returnRes moves the rows into the adapter, fills the header from the matching top entry and
 * dismisses the dialog. The chart and 4timing handlers read the fields that showIndex last set.
 */
package it.seltalix.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Classe che impleenta la sezione sui Markets dell'applicazione
public class TabIndici extends SeltaLixListActivity {
	// Oggetti per contenere i link del grafico intraday e del 4 timing
	String grafico_chart_name = "";
	/**
	 * Compared in returnRes with each top entry's code to find the row for the current index;
	 * while it is empty, onGraficoButtonClick opens nothing.
	 */
	String grafico_stock_code = "";
	/**
	 * Passed to both the chart and the 4timing screens; while it is empty, on4TimingButtonClick
	 * opens nothing.
	 */
	String base_4timing_name = "";

	// Oggetto per formattare i numeri in base alla local
	private final NumberFormat m_numberFormatter = NumberFormat.getInstance(Locale.ITALIAN);
	// Array contenente i dati dei vari titoli
	private ArrayAdapter<QuotazioniMessage> m_adapter = null;
	// Array contenente i dati relativi al titolo con performance migliore
	private ArrayAdapter<QuotazioniTopMessage> m_adapter_top = null;
	// Dialog per recuperara i dati
	private ProgressDialog m_ProgressDialog = null;
	// Elenco delle quotazioni remapate dal WS Milano Finanza ed utilizzate da
	// questa classe
	private ArrayList<QuotazioniMessage> m_quotazioni = null;
	// Quotaizoni dei titoli con performance migliore
	private ArrayList<QuotazioniTopMessage> m_quotazioni_top = null;
	// Procedura eseguita in background per la lettura del feed XML
	private Runnable viewQuotazioni;
	// Procedura che gestisce il termine della procedura di lettura dei dati
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			// Rows are copied one by one into m_adapter and the source list is then emptied, so
			// nothing is held twice between the two lists.
			if (m_quotazioni != null && m_quotazioni.size() > 0) {
				for (int i = 0; i < m_quotazioni.size(); i++) {
					m_adapter.add(m_quotazioni.get(i));
				}
				m_quotazioni.clear();
			}
			if (m_quotazioni_top != null && m_quotazioni_top.size() > 0) {
				for (int i = 0; i < m_quotazioni_top.size(); i++) {
					QuotazioniTopMessage i_top = m_quotazioni_top.get(i);
					// Only the first top entry whose code equals the current index code and whose
					// instrument code is "d2ad" fills the header, and break stops the scan there;
					// if none matches, the header views keep their previous text.
					if (grafico_stock_code.equals(i_top.getCodice()) && "d2ad".equals(i_top.getCodiceStrumento())) {
						TextView valore_indice = (TextView) findViewById(R.id.valore_indice);
						valore_indice.setText(m_numberFormatter.format(i_top.getValoreIndice()));
						TextView data_indice = (TextView) findViewById(R.id.data_indice);
						data_indice.setText(i_top.getUltimoAggiornamento());
						
						ImageView trend_indice = (ImageView) findViewById(R.id.trend_indice);
						// A negative percentage change gives the red icon; zero or a positive
						// change gives the green one.
						if(i_top.getVariazionePercentuale() < 0) {
							trend_indice.setImageResource(R.drawable.icon_red);
						} else {
							trend_indice.setImageResource(R.drawable.icon_green);
						}
						
						break;
					}
				}
				m_quotazioni_top.clear();
			}
			// Any exception here is swallowed; if dismiss throws, impostaAdv is skipped.
			try {
				m_ProgressDialog.dismiss();
				impostaAdv(PAGE_ID_INDICI);
			} catch (Exception e) {
			}
			// Runs even when no data arrived, so after an error the list redraws with no rows.
			m_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Sets the inherited resLayout to this screen's layout before any lifecycle method runs.
	 */
	public TabIndici() {
		resLayout = R.layout.tab_indici;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTrackString("/indici/");
		setContentView(R.layout.tab_indici);
		// If the header cannot be found or set, the error is ignored and the rest of the screen is
		// still wired.
		try {
			Header header = (Header) findViewById(R.id.header);
			header.setHeaderTitle("Indici");
		} catch (Exception e) {
		}
		ImageButton button = (ImageButton) findViewById(R.id.img_grafico);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onGraficoButtonClick();
			}
		});
		Button btn_mib = (Button) findViewById(R.id.btn_mib);
		btn_mib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showIndex("FTSEMIB");
			}
		});
		Button btn_mid_cap = (Button) findViewById(R.id.btn_mid_cap);
		btn_mid_cap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showIndex("FTSEMIDCAP");
			}
		});
		Button btn_star = (Button) findViewById(R.id.btn_star);
		btn_star.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showIndex("FTSESTAR");
			}
		});
		ImageButton btn_4tim = (ImageButton) findViewById(R.id.img_4timingb);
		btn_4tim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				on4TimingButtonClick();
			}
		});
		// The first load always shows FTSE MIB.
		showIndex("FTSEMIB");
	}

	// Procedura per la visualizzazione del grafico intraday
	protected void onGraficoButtonClick() {
		try {
			// No chart can be opened before an index has been chosen.
			if ("".equals(grafico_stock_code))
				return;
			SeltaLixApp appState = (SeltaLixApp) getApplicationContext();
			JSONArray server = appState.getServer();
			if (server == null) {
				return;
			}
			String grafico_base_url = null;
			try {
				// The first server entry named "S2" supplies the chart base URL; if there is no
				// such entry, or the JSON cannot be read, the method returns without opening
				// anything.
				for (int i = 0; i < server.length(); i++) {
					JSONObject server_singolo = server.getJSONObject(i);
					String name = server_singolo.getString("Name");
					if ("S2".equals(name)) {
						grafico_base_url = server_singolo.getString("URL");
						break;
					}
				}
				if (grafico_base_url == null) {
					return;
				}
			} catch (JSONException e) {
				return;
			}
			Intent intent = new Intent(this, GraficoIndice.class);
			Bundle bun = new Bundle();
			bun.putString("base_url", grafico_base_url);
			bun.putString("chart_name", grafico_chart_name);
			bun.putString("base_4timing_name", base_4timing_name);
			intent.putExtras(bun);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	// Procedura per la visualizzazione della pagina relativa al 4 timing
	protected void on4TimingButtonClick() {
		try {
			if ("".equals(base_4timing_name))
				return;
			Intent intent = new Intent(this, FourTiming.class);
			Bundle bun = new Bundle();
			bun.putString("base_4timing_name", base_4timing_name);
			// The title is read from the visible text view, so for the Mid Cap index the 4timing
			// page gets "FTSE Mid Cap" rather than the chart name "FTSE Italia Mid Cap".
			TextView titolo_indice = (TextView) findViewById(R.id.titolo_indice);
			String chart_name = titolo_indice.getText().toString();
			bun.putString("chart_name", chart_name);
			intent.putExtras(bun);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	// Procedura per il recupero dei dati delle quotazioni dai feed
	private void getQuotazioni(String index) {
		// Runs on the background thread started by showIndex, so every UI action goes through
		// runOnUiThread.
		try {
			SeltaLixApp appState = (SeltaLixApp) getApplicationContext();
			JSONArray indici = appState.getIndici();
			// With no index configuration an error is shown and the method returns; the finally
			// block still posts returnRes.
			if (indici == null) {
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("erroreConnettivita", "Indici-getQuotazioni");
						erroreConnettivita();
					}
				});
				return;
			}
			// For each entry, the one whose Name equals index fills m_quotazioni and the one named
			// "Top" fills m_quotazioni_top; any other entry is skipped. AuthUser and AuthPass are
			// read before the name test, so any entry without them throws and ends the loop.
			for (int i = 0; i < indici.length(); i++) {
				JSONObject indice = indici.getJSONObject(i);
				String name = indice.getString("Name");
				String url = indice.getString("URL");
				String user = indice.getString("AuthUser");
				String password = indice.getString("AuthPass");
				if (index.equals(name)) {
					// trTime starts at -1 and is raised before each call, and the loop goes on
					// while the stream is null and trTime is below 3, so the feed is tried up to
					// four times (trTime 0, 1, 2, 3).
					int trTime = -1;
					InputStream is = null;
					do {
						trTime++;
						is = appState.getFeed(url, user, password);
					} while (is == null && trTime < 3);
					if (is != null) {
						QuotazioniSaxFeedParser feed = new QuotazioniSaxFeedParser(is);
						feed.parse(m_quotazioni);
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Log.i("erroreConnettivita", "is_tabIndici");
								erroreConnettivita();
							}
						});
					}
				} else if ("Top".equals(name)) {
					// Same retry as above: up to four attempts before the connectivity error is
					// shown.
					int trTime = -1;
					InputStream is = null;
					do {
						trTime++;
						is = appState.getFeed(url, user, password);
					} while (is == null && trTime < 3);
					if (is != null) {
						QuotazioniTopSaxFeedParser feed = new QuotazioniTopSaxFeedParser(is);
						feed.parse(m_quotazioni_top);
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Log.i("erroreConnettivita", "is_tabIndici");
								erroreConnettivita();
							}
						});
					}
				}
			}
		} catch (Exception e) {
			// The log text combines the exception's class, message and cause.
			final String error = "" + e.getClass() + ": " + e.getMessage() + ": " + e.getCause();
			runOnUiThread(new Runnable() {
				public void run() {
					Log.i("erroreConnettivita", error);
					erroreConnettivita();
				}
			});
		} finally {
			// Posted on success, on failure and after the early return, so the progress dialog is
			// always dismissed.
			runOnUiThread(returnRes);
		}
	}

	// In base all'indice passato come parametro il Milano Finanza si occupa di
	// recuperare i dati
	public void showIndex(final String index) {
		MyTracker.setPosizione("podcasts/" + index);
		new MyTracker(TabIndici.this, "/podcasts/" + index);
		// New lists and a new adapter on every index change drop the rows of the previous index.
		m_quotazioni = new ArrayList<QuotazioniMessage>();
		m_quotazioni_top = new ArrayList<QuotazioniTopMessage>();
		m_adapter = new QuotazioniAdapter(TabIndici.this, R.layout.list_view_item_indice, new ArrayList<QuotazioniMessage>());
		MergeAdapter merge_adapter = new MergeAdapter();
		merge_adapter.addAdapter(m_adapter);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An invisible 4timing row is appended after the quote rows; its list position equals
		// m_adapter's count, which onListItemClick uses to ignore it.
		View v = li.inflate(R.layout.list_view_item_4timing, null);
		v.setVisibility(View.INVISIBLE);
		ImageButton button = (ImageButton) v.findViewById(R.id.img_4timing);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				on4TimingButtonClick();
			}
		});
		merge_adapter.addView(v);
		setListAdapter(merge_adapter);
		TextView titolo_indice = (TextView) findViewById(R.id.titolo_indice);
		// All three buttons are reset to the focused background first, and only the chosen index's
		// button is then set to but_submenu.
		Button btn_mib = (Button) findViewById(R.id.btn_mib);
		btn_mib.setBackgroundResource(R.drawable.but_submenu_focused);
		Button btn_mid_cap = (Button) findViewById(R.id.btn_mid_cap);
		btn_mid_cap.setBackgroundResource(R.drawable.but_submenu_focused);
		Button btn_star = (Button) findViewById(R.id.btn_star);
		btn_star.setBackgroundResource(R.drawable.but_submenu_focused);
		// An unknown index name leaves the title, the three fields and the button highlight as the
		// reset left them.
		if (index.equals("FTSEMIB")) {
			titolo_indice.setText("FTSE MIB");
			grafico_chart_name = "FTSE MIB";
			grafico_stock_code = "0007";
			base_4timing_name = "FTSEMIB";
			btn_mib.setBackgroundResource(R.drawable.but_submenu);
		} else if (index.equals("FTSEMIDCAP")) {
			titolo_indice.setText("FTSE Mid Cap");
			grafico_chart_name = "FTSE Italia Mid Cap";
			grafico_stock_code = "0069";
			base_4timing_name = "FTSEMIDCAP";
			btn_mid_cap.setBackgroundResource(R.drawable.but_submenu);
		} else if (index.equals("FTSESTAR")) {
			titolo_indice.setText("FTSE Star");
			grafico_chart_name = "FTSE Italia Star";
			grafico_stock_code = "000a";
			base_4timing_name = "FTSESTAR";
			btn_star.setBackgroundResource(R.drawable.but_submenu);
		}
		viewQuotazioni = new Runnable() {
			@Override
			public void run() {
				getQuotazioni(index);
			}
		};
		// This method runs on the UI thread and returnRes is posted to that same thread, so
		// returnRes cannot run before m_ProgressDialog has been assigned on the next line.
		Thread thread = new Thread(null, viewQuotazioni, "QuotazioniBackground");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(TabIndici.this, "", "Recupero dati in corso...", true);
	}

	// Procedura che si occupa di recuperare i dati del singolo titoli
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions at or past the quote count belong to the 4timing row, and clicking it opens no
		// detail page.
		if (position < m_adapter.getCount()) {
			Intent intent = new Intent(this, DettaglioAzione.class);
			Bundle bun = new Bundle();
			bun.putParcelable("quotazione", m_adapter.getItem(position));
			intent.putExtras(bun);
			startActivity(intent);
		}
	}

	// Classe che implementa la vista del singolo titolo
	private class QuotazioniAdapter extends ArrayAdapter<QuotazioniMessage> {
		private ArrayList<QuotazioniMessage> items;

		/**
		 * Keeps the same list given to the superclass, so items.get(position) sees the rows added
		 * through add().
		 */
		public QuotazioniAdapter(Context context, int textViewResourceId, ArrayList<QuotazioniMessage> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; a new one is inflated only when convertView is
			// null.
			View v = convertView;
			QuotazioniMessage o = items.get(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_view_item_indice, null);
			}
			ImageView bkg = (ImageView) v.findViewById(R.id.line_background);
			if (bkg != null)
				bkg.setVisibility((position & 1) == 0 ? View.INVISIBLE : View.VISIBLE);
			if (o != null) {
				TextView item_name = (TextView) v.findViewById(R.id.item_name);
				TextView item_value = (TextView) v.findViewById(R.id.item_value);
				TextView item_perc = (TextView) v.findViewById(R.id.item_perc);
				if (item_name != null) {
					item_name.setText(o.getDescrizione());
				}
				if (item_value != null) {
					item_value.setText(m_numberFormatter.format(o.getUltimoPrezzo()));
				}
				if (item_perc != null) {
					// The change is rounded to two decimals: 1.2345 gives round(123.45) = 123,
					// then 1.23, shown as "+1,23%" by the Italian formatter. Zero gets no sign,
					// and a negative value gets the formatter's minus sign.
					item_perc.setText((o.getVariazionePercentuale() > 0 ? "+" : "") + m_numberFormatter.format(Math.round(o.getVariazionePercentuale() * 100d) / 100d) + "%");
				}
				ImageView trend = (ImageView) v.findViewById(R.id.trend);
				// A trend of "-" gives the red icon; any other value, including null, gives the
				// green one.
				if ("-".equals(o.getTrend())) {
					trend.setImageResource(R.drawable.icon_red);
				} else {
					trend.setImageResource(R.drawable.icon_green);
				}
			}
			return v;
		}
	}
}
