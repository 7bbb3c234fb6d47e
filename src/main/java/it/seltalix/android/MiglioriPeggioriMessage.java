/*
 * Holds one quote record (code, delay, source, description, last price, percent change and time)
 * and carries it between components as a Parcelable. writeToParcel and the private Parcel
 * constructor handle the fields in the same fixed order. The counter ContaDati is not parcelled,
 * so a restored object starts counting from zero again.
 */
package it.seltalix.android;

import android.os.Parcel;
import android.os.Parcelable;

public class MiglioriPeggioriMessage implements Parcelable {
	public String Codice = "";
	public String Delay = "";
	public String Source = "";
	public String Descrizione = "";
	public double UltimoPrezzo = 0;
	public double VariazionePercentuale = 0;
	public String OraUltimoPrezzo = "";
	private int ContaDati = 0;
	
	
	public MiglioriPeggioriMessage(){
		
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes: four strings, two doubles, then one
	 * string.
	 */
	private MiglioriPeggioriMessage(Parcel in) {
		Codice=in.readString();
		Delay=in.readString();
		Source=in.readString();
		Descrizione=in.readString();
		UltimoPrezzo=in.readDouble();
		VariazionePercentuale=in.readDouble();
		OraUltimoPrezzo=in.readString();
	}

	public static final Parcelable.Creator<MiglioriPeggioriMessage> CREATOR = new Parcelable.Creator<MiglioriPeggioriMessage>() {
        public MiglioriPeggioriMessage createFromParcel(Parcel in) {
            return new MiglioriPeggioriMessage(in);
        }

        public MiglioriPeggioriMessage[] newArray(int size) {
            return new MiglioriPeggioriMessage[size];
        }
    };
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(Codice);
        out.writeString(Delay);
        out.writeString(Source);
        out.writeString(Descrizione);
        out.writeDouble(UltimoPrezzo);
        out.writeDouble(VariazionePercentuale);
        out.writeString(OraUltimoPrezzo);
	}
	
	// Each call fills the next field: description, last price, percent change, time
	public void setDato(String Dato){
		switch (ContaDati) {
			case 0:
				// Replaces " .." before " ." so a trailing double dot becomes a single space, then
				// trims; for example "ABC .." becomes "ABC".
				Descrizione = Dato.replace(" ..", " ").replace(" .", " ").trim();
				break;
			case 1:
				try {
					// Numbers use a comma as the decimal point: dots are dropped as thousands
					// separators and the comma is turned into a dot, so "1.234,56" parses as
					// 1234.56. Unparseable text gives 0.
					UltimoPrezzo = Double.parseDouble(Dato.trim().replace(".", "").replace(",", "."));
				} catch (NumberFormatException ex) {
					UltimoPrezzo = 0;
				}
				break;
			case 2:
				try {
					VariazionePercentuale = Double.parseDouble(Dato.trim().replace(".", "").replace(",", "."));
				} catch (NumberFormatException ex) {
					VariazionePercentuale = 0;
				}
				break;
			case 3:
				OraUltimoPrezzo = Dato.trim();
				break;
			// Calls after the fourth only advance the counter and leave every field unchanged.
			default:
				break;
		}
		ContaDati ++;
	}
}
