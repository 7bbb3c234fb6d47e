/*
 * Holds one record of five text fields and eight numbers and carries it between components as a
 * Parcelable. Codice and CodiceStrumento have their own setters, while setDato fills the other
 * fields one per call in a fixed order, so values must arrive in that order.
 */
package it.seltalix.android;

import android.os.Parcel;
import android.os.Parcelable;

public class CambiMessage implements Parcelable{

	public String Codice="";
	public String CodiceStrumento="";
	public String Descrizione="";
	public String Fonte="";
	public String OraUltimoAgg="";
	public double Denaro=0;
	public double Lettera=0;
	public double Minimo=0;
	public double Massimo=0;
	public double Chiusura=0;
	public double Fixing=0;
	public double PreviousFixing=0;
	public double FixingChange=0;
	/**
	 * Count of setDato calls so far; it picks the field for the next value and is not written to
	 * the parcel, so a copy rebuilt from a parcel starts again at 0.
	 */
	private int ContaDati=0;
	
	public static final Parcelable.Creator<CambiMessage> CREATOR = new Creator<CambiMessage>() {
		public CambiMessage createFromParcel(Parcel p) {
			return new CambiMessage(p);
		}

		public CambiMessage[] newArray(int size) {
			return new CambiMessage[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes, five strings then eight doubles; a change
	 * to one needs the same change to the other.
	 */
	private CambiMessage(Parcel source) {
		Codice = source.readString();
		CodiceStrumento = source.readString();
		Descrizione = source.readString();
		Fonte = source.readString();
		OraUltimoAgg = source.readString();
		Denaro = source.readDouble();
		Lettera = source.readDouble();
		Minimo = source.readDouble();
		Massimo = source.readDouble();
		Chiusura = source.readDouble();
		Fixing = source.readDouble();
		PreviousFixing = source.readDouble();
		FixingChange = source.readDouble();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Codice);
		dest.writeString(CodiceStrumento);
		dest.writeString(Descrizione);
		dest.writeString(Fonte);
		dest.writeString(OraUltimoAgg);
		dest.writeDouble(Denaro);
		dest.writeDouble(Lettera);
		dest.writeDouble(Minimo);
		dest.writeDouble(Massimo);
		dest.writeDouble(Chiusura);
		dest.writeDouble(Fixing);
		dest.writeDouble(PreviousFixing);
		dest.writeDouble(FixingChange);
	}	
	
	public CambiMessage(){}
	
	/**
	 * setCodice
	 * @param codice
	 */
	public void setCodice(String codice) {
		Codice = codice;
	}

	public String getCodice() {
		return Codice;
	}

	/**
	 * setCodiceStrumento
	 * @param codice
	 */
	public void setCodiceStrumento(String codice) {
		CodiceStrumento = codice;
	}

	public String getCodiceStrumento() {
		return CodiceStrumento;
	}
	
	/**
	 * setDato
	 * 
	 * Assegna il dato al campo successivo, in base a un contatore di chiamate
	 * @param dato
	 */
	public void setDato(String dato) {
		// Call 0 sets Descrizione, 1 Fonte, 2 OraUltimoAgg and 3 to 10 the numbers from Denaro to
		// FixingChange; from the twelfth call on nothing is set, though the counter still grows.
		switch(ContaDati){
		case 0:			// Descrizione senza "MF Forex"
			this.Descrizione=dato.replace("MF Forex","").trim();
			break;
		case 1:
			Fonte=dato;
			break;
		case 2:
			this.OraUltimoAgg=dato;
			break;
		case 3:
			try{
				// Italian format: every dot is dropped as a thousands separator and the comma
				// becomes the decimal point, so 1.234,56 becomes 1234.56; unparseable text stores
				// 0.0, while null throws an uncaught NullPointerException from trim.
				this.Denaro=Double.parseDouble(dato.trim().replace(".","").replace(",","."));
			}catch(NumberFormatException e){
				this.Denaro=0.0;
			}
			break;
		case 4:
			try{
				this.Lettera=Double.parseDouble(dato.trim().replace(".","").replace(",","."));
			}catch(NumberFormatException e){
				this.Lettera=0.0;
			}
			break;
		case 5:
			try{
				this.Minimo=Double.parseDouble(dato.trim().replace(".","").replace(",","."));
			}catch(NumberFormatException e){
				this.Minimo=0.0;
			}
			break;
		case 6:
			try{
				this.Massimo=Double.parseDouble(dato.trim().replace(".","").replace(",","."));
			}catch(NumberFormatException e){
				this.Massimo=0.0;
			}
			break;
		case 7:
			try{
				this.Chiusura=Double.parseDouble(dato.trim().replace(".","").replace(",","."));
			}catch(NumberFormatException e){
				this.Chiusura=0.0;
			}
			break;
		case 8:
			try{
				this.Fixing=Double.parseDouble(dato.trim().replace(".","").replace(",","."));
			}catch(NumberFormatException e){
				this.Fixing=0.0;
			}
			break;
		case 9:
			try{
				this.PreviousFixing=Double.parseDouble(dato.trim().replace(".","").replace(",","."));
			}catch(NumberFormatException e){
				this.PreviousFixing=0.0;
			}
			break;
		case 10:
			try{
				this.FixingChange=Double.parseDouble(dato.trim().replace(".","").replace(",","."));
			}catch(NumberFormatException e){
				this.FixingChange=0.0;
			}
			break;
		}
		ContaDati++;
	}
}
