/*
 * Holds one market quote and lets it travel as a Parcelable. Codice and CodiceStrumento have their
 * own setters. The other values arrive through repeated setDato calls, which fill them in a fixed
 * order counted by ContaDati. Numeric values are parsed from Italian-formatted text and fall back
 * to 0.0 when parsing fails.
 */
package it.seltalix.android;

import android.os.Parcel;
import android.os.Parcelable;

public class QuotazioniMessage implements Parcelable{
	
	public QuotazioniMessage() {
	}
	
	/**
	 * Reads values in exactly the order writeToParcel writes them. ContaDati is not written, so a
	 * rebuilt quote counts setDato calls from 0 again.
	 */
	private QuotazioniMessage(Parcel in) {
		this.Codice = in.readString();
		this.CodiceStrumento = in.readString();
		this.Descrizione = in.readString();
		this.Trend = in.readString();
		this.UltimoPrezzo = in.readDouble();
		this.VariazionePercentuale = in.readDouble();
		this.OraUltimoPrezzo = in.readString();
		this.VolumeProgr= in.readDouble();
		this.MiglioreDenaro = in.readDouble();
		this.MiglioreLettera = in.readDouble();
		this.PrezzoRiferimento = in.readDouble();
		this.Apertura = in.readDouble();
		this.CodiceISIN = in.readString();
		
	}
	
	private String Codice = "";				//Codice Quotazione
	private String CodiceStrumento = "";
	private String Descrizione = "";			//descizione quotaz
	private String Trend = "";
	private double UltimoPrezzo = 0.0;			//ultimo prez
	private double VariazionePercentuale = 0.0;	//variaz perc
	private String OraUltimoPrezzo = "";
	private double VolumeProgr = 0.0;
	private double MiglioreDenaro = 0.0;
	private double MiglioreLettera = 0.0;
	private double PrezzoRiferimento = 0.0;
	private double Apertura = 0.0;
	private String CodiceISIN = "";
	/**
	 * Counts the setDato calls made so far and picks which field the next call fills. It only
	 * grows, so each object is filled once.
	 */
	private int ContaDati=0;
	
	public void setCodice(String s) {
		this.Codice=s;
	}
	public String getCodice() {
		return this.Codice;
	}
	
	public void setCodiceStrumento(String s) {
		this.CodiceStrumento=s;
	}
	public String getCodiceStrumento() {
		return this.CodiceStrumento;
	}
	
	// each call fills the next field in order; numbers use the Italian format (1.234,56)
	public void setDato(String s) {
		// The order is Descrizione, Trend, UltimoPrezzo, VariazionePercentuale, OraUltimoPrezzo,
		// VolumeProgr, MiglioreDenaro, MiglioreLettera, PrezzoRiferimento, Apertura, CodiceISIN.
		// Calls after the eleventh change only the counter.
		switch (ContaDati){
		case 0:
			//Descrizione.
			Descrizione = s.replace(" ..", " ").replace(" .", " ").trim();
			break;
		case 1:
			Trend = s;
			break;
		case 2:
			try {
				// Dots are thousands separators and are dropped, then the decimal comma becomes a
				// point: "1.234,56" becomes "1234,56" and then 1234.56. Text that is still not a
				// number, such as an empty string, gives 0.0. A null argument throws
				// NullPointerException, which this catch does not handle.
				UltimoPrezzo = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			} catch (NumberFormatException e) {
				UltimoPrezzo = 0.0;
			}
			break;
		case 3:
			try {
				// Uses the same conversion, so "-1,25" gives -1.25.
				VariazionePercentuale = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			} catch (NumberFormatException e) {
				VariazionePercentuale = 0.0;
			}
			break;
		case 4:
			OraUltimoPrezzo = s.trim();
			break;
		case 5:
			try {
				VolumeProgr = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			} catch (NumberFormatException e) {
				VolumeProgr = 0.0;
			}
			break;
		case 6:
			try {
				MiglioreDenaro = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			} catch (NumberFormatException e) {
				MiglioreDenaro = 0.0;
			}
			break;
		case 7:
			try {
				MiglioreLettera = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			} catch (NumberFormatException e) {
				MiglioreLettera = 0.0;
			}
			break;
		case 8:
			try {
				PrezzoRiferimento = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			} catch (NumberFormatException e) {
				PrezzoRiferimento = 0.0;
			}
			break;
		case 9:
			try {
				Apertura = Double.parseDouble(s.trim().replace(".", "").replace(",", "."));
			} catch (NumberFormatException e) {
				Apertura = 0.0;
			}
			break;
		case 10:
			// Stored untrimmed, as Trend is.
			CodiceISIN = s;
			break;
		}
		ContaDati++;
	}
	
	public String getDescrizione() {
		return this.Descrizione;
	}
	public String getTrend() {
		return this.Trend;
	}
	public double getUltimoPrezzo() {
		return this.UltimoPrezzo;
	}
	public double getVariazionePercentuale() {
		return this.VariazionePercentuale;
	}
	public String getOraUltimoPrezzo() {
		return this.OraUltimoPrezzo;
	}
	public double getVolumeProgr() {
		return this.VolumeProgr;
	}
	public double getMiglioreDenaro() {
		return this.MiglioreDenaro;
	}
	public double getMiglioreLettera() {
		return this.MiglioreLettera;
	}
	public double getPrezzoRiferimento() {
		return this.PrezzoRiferimento;
	}
	public double getApertura() {
		return this.Apertura;
	}
	public String getCodiceISIN() {
		return this.CodiceISIN;
	}
	
	
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.Codice);			
		out.writeString(CodiceStrumento);
		out.writeString(Descrizione);
		out.writeString(Trend);
		out.writeDouble(UltimoPrezzo);
		out.writeDouble(VariazionePercentuale);
		out.writeString(OraUltimoPrezzo);
		out.writeDouble(VolumeProgr);
		out.writeDouble(MiglioreDenaro);
		out.writeDouble(MiglioreLettera);
		out.writeDouble(PrezzoRiferimento);
		out.writeDouble(Apertura);
		out.writeString(CodiceISIN);
	}
	
	/**
	 * Lets the Android framework rebuild quotes from a parcel and create typed arrays.
	 */
	public static final Parcelable.Creator<QuotazioniMessage> CREATOR
		= new Parcelable.Creator<QuotazioniMessage>() {
		
			public QuotazioniMessage createFromParcel(Parcel in) {
					return new QuotazioniMessage(in);
			}
			
			public QuotazioniMessage[] newArray(int size) {
					return new QuotazioniMessage[size];
			}
	};
}
