/*
 * Holds one news item as public string fields, each starting as an empty string, and lets it
 * travel between Android components as a Parcelable.
 */
package it.seltalix.android;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsMessage implements Parcelable {
	public String Id_news="";
	public String Agenzia="";
	public String Editore="";
	public String Oggetto="";
	public String Titolo_Breve="";
	public String Sommario="";
	public String Occhiello="";
	public String Data="";
	public String Tipo="";
	public String Testo="";
	public String Autore="";
	public String Immagine="";

	public NewsMessage() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Changing one method without
	 * the other shifts every later field.
	 */
	private NewsMessage(Parcel in) {
		Id_news=in.readString();
		Agenzia=in.readString();
		Editore=in.readString();
		Oggetto=in.readString();
		Titolo_Breve=in.readString();
		Sommario=in.readString();
		Occhiello=in.readString();
		Data=in.readString();
		Tipo=in.readString();
		Testo=in.readString();
		Autore=in.readString();
		Immagine=in.readString();
	}

	public int describeContents() {
		// Returns 0 because only strings are written and no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(Id_news);
		out.writeString(Agenzia);
		out.writeString(Editore);
		out.writeString(Oggetto);
		out.writeString(Titolo_Breve);
		out.writeString(Sommario);
		out.writeString(Occhiello);
		out.writeString(Data);
		out.writeString(Tipo);
		out.writeString(Testo);
		out.writeString(Autore);
		out.writeString(Immagine);
	}

	/**
	 * Lets the Android framework rebuild instances from a parcel and create typed arrays.
	 */
	public static final Parcelable.Creator<NewsMessage> CREATOR
	= new Parcelable.Creator<NewsMessage>() {
		public NewsMessage createFromParcel(Parcel in) {
			return new NewsMessage(in);
		}

		public NewsMessage[] newArray(int size) {
			return new NewsMessage[size];
		}
	};
	
}
