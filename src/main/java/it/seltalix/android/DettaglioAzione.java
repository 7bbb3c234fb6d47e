/*
 * Shows the details of one quote received from the starting intent, filling labels with
 * Italian-formatted numbers and a red or green trend icon.
 */
package it.seltalix.android;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class DettaglioAzione extends SeltaLixActivity{
    QuotazioniMessage quotazione;

    /**
     * Italian locale: dot grouping and comma decimals, so 1234.5 shows as 1.234,5.
     */
    private final NumberFormat m_numberFormatter = NumberFormat.getInstance(Locale.ITALIAN);
    
    public DettaglioAzione() {
		// Set here so it already holds this layout when the inherited onCreate runs.
		detailLayout = R.layout.dettaglio_azione;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           
        String pos = MyTracker.getPosizione();
        // A missing or empty position falls back to podcasts/FTSEMIB, giving the track string
        // /podcasts/FTSEMIB/azione/.
        if (pos==null || pos.length()==0){
        	pos = "podcasts/FTSEMIB";
        }
        setTrackString("/"+pos+"/azione/");
        
        setContentView(R.layout.dettaglio_azione);
        
        Bundle bun = this.getIntent().getExtras();
        // Without extras bun is null and this line throws NullPointerException; without the
        // quotazione key, quotazione is null and the first getter below throws.
        quotazione = bun.getParcelable("quotazione");
        
    	TextView titolo_dettaglio = (TextView) findViewById(R.id.titolo_dettaglio);
    	titolo_dettaglio.setText(quotazione.getDescrizione());
    	
    	TextView item_value = (TextView) findViewById(R.id.item_value);
    	item_value.setText(m_numberFormatter.format(quotazione.getUltimoPrezzo()));
    	
    	TextView item_perc = (TextView) findViewById(R.id.item_perc);
    	// Rounded to two decimals and prefixed with + only when positive: 1.2345 gives
    	// Math.round(123.45) = 123, then 1.23, shown as +1,23%; negatives get the formatter's
    	// minus sign.
    	item_perc.setText((quotazione.getVariazionePercentuale()>0? "+" : "")+m_numberFormatter.format(Math.round(quotazione.getVariazionePercentuale()*100)/100.0)+"%");
    	
    	ImageView trend = (ImageView) findViewById(R.id.trend);
        // Only the exact string - selects red; any other trend, including null, shows green.
        if ("-".equals(quotazione.getTrend())) {
        	trend.setImageResource(R.drawable.icon_red);
        } else {
        	trend.setImageResource(R.drawable.icon_green);
        }

    	TextView descrizione = (TextView) findViewById(R.id.descrizione);
    	descrizione.setText(quotazione.getDescrizione());
    	
    	TextView codice_titolo = (TextView) findViewById(R.id.codice_titolo);
    	codice_titolo.setText(quotazione.getCodiceISIN());
    	
    	TextView ultimo_prezzo = (TextView) findViewById(R.id.ultimo_prezzo);
    	ultimo_prezzo.setText(m_numberFormatter.format(quotazione.getUltimoPrezzo()));
    	
    	TextView ora = (TextView) findViewById(R.id.ora);
    	ora.setText(quotazione.getOraUltimoPrezzo());
    	
    	TextView prezzo_apertura = (TextView) findViewById(R.id.prezzo_apertura);
    	prezzo_apertura.setText(m_numberFormatter.format(quotazione.getApertura()));
    	
    	TextView volume = (TextView) findViewById(R.id.volume);
    	volume.setText(m_numberFormatter.format(quotazione.getVolumeProgr()));
    	
    	TextView migliore_denaro = (TextView) findViewById(R.id.migliore_denaro);
    	migliore_denaro.setText(m_numberFormatter.format(quotazione.getMiglioreDenaro()));
    	
    	TextView migliore_lettera = (TextView) findViewById(R.id.migliore_lettera);
    	migliore_lettera.setText(m_numberFormatter.format(quotazione.getMiglioreLettera()));
    	
        impostaAdv(PAGE_ID_INDICI);
    }
}
