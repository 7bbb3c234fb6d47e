/*
 * Holds one quote from the feed: two codes plus the Dato values, which setDato assigns by arrival
 * order to description, index value, percent change and last update.
 */
package it.seltalix.android;

public class QuotazioniTopMessage {
	private String Codice = "";
	private String CodiceStrumento = "";
	private String Descrizione = "";
	private double ValoreIndice = 0.0; 
	private double VariazionePercentuale = 0.0;
	private String UltimoAggiornamento = "";
	/**
	 * Counts setDato calls to choose the field the next Dato fills; calls after the fourth are
	 * counted but change nothing.
	 */
	private int ContaDati = 0;
	
	public void setCodice(String s) {
		this.Codice = s;
	}
	
	public String getCodice() {
		return this.Codice;
	}

	public void setCodiceStrumento(String s) {
		this.CodiceStrumento = s;
	}
	
	public String getCodiceStrumento() {
		return this.CodiceStrumento;
	}
	
	public void setDato(String s) {
		switch (ContaDati) {
		case 0:
			// Turns " .." and " ." into single spaces before trimming, so trailing dot runs
			// vanish.
			this.Descrizione = s.replace(" ..", " ").replace(" .", " ").trim();
			break;
		case 1:
			try {
				// Reads Italian-style numbers: thousands dots are dropped, then the decimal comma
				// becomes a dot, e.g. " 1.234,56 " gives 1234.56; text that will not parse gives
				// 0.0.
				this.ValoreIndice = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			}
			catch (NumberFormatException e) {
				this.ValoreIndice = 0.0;
			}
			break;
		case 2:
			try {
				this.VariazionePercentuale = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			}
			catch (NumberFormatException e) {
				this.VariazionePercentuale = 0.0;
			}
			break;
		case 3:
			this.UltimoAggiornamento = s.trim();
			break;
		}
		ContaDati++;
	}

	public String getDescrizione() {
		return this.Descrizione;
	}
	
	public double getValoreIndice() {
		return this.ValoreIndice;
	}
	
	public double getVariazionePercentuale() {
		return this.VariazionePercentuale;
	}

	public String getUltimoAggiornamento() {
		return this.UltimoAggiornamento;
	}
}
