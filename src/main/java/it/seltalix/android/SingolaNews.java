/*
 * Shows one news item passed in the launching intent under the extra "news": its date, its title,
 * an optional author line, and a body rendered in a black WebView with the image floated left.
 */
package it.seltalix.android;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

public class SingolaNews extends SeltaLixActivity {
	NewsMessage news;
	
	/**
	 * Sets the inherited detailLayout before onCreate runs.
	 */
	public SingolaNews() {
		detailLayout = R.layout.singola_news;
	}		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String pos = MyTracker.getPosizione();

		// With no recorded position the track path becomes "/news/articolo/".
		if (pos == null || pos.length() == 0) 
			pos = "news";			
   		setTrackString("/" + pos + "/articolo/");

		setContentView(R.layout.singola_news);

		// A missing or differently typed header view is ignored, so the article still shows.
		try {
			((Header)findViewById(R.id.header)).setHeaderTitle("Caldissime");
		}
		catch (Exception e) {			
		}

		news = getIntent().getExtras().getParcelable("news");
		
		TextView data_news = (TextView) findViewById (R.id.data_news);
        data_news.setText(news.Data);
        
        TextView titolo_news = (TextView) findViewById (R.id.titolo_news);
        titolo_news.setText(news.Oggetto);
        
	    // Only filled when an author exists; otherwise the view keeps its layout text.
	    if (news.Autore != null && news.Autore.length() > 0) {
	    	TextView giornalista_news = (TextView) findViewById (R.id.giornalista_news);
	        giornalista_news.setText("Di " + news.Autore);
	    }

	    WebView web = (WebView) findViewById(R.id.webview);
        web.setBackgroundColor(Color.BLACK); 

        // The image source is HTML-escaped, and String.valueOf turns a null Immagine into the text
        // "null". Percent signs in the body become &#37; so loadData cannot read them as URL
        // escapes.
        String summary = "<html><body><div style='color:white;' align='justify'><img src='"+ TextUtils.htmlEncode(String.valueOf(news.Immagine)) +"' align='left' style='margin-right:1em;'>" + news.Testo.replace("%","&#37;") + "</div></body></html>";
        web.loadData(summary, "text/html", "utf-8");
     
        impostaAdv(PAGE_ID_CALDISSIME);
	}
}
