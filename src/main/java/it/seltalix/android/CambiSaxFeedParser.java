/*
 * Reads an XML stream of Quotazioni/Quotazione elements into CambiMessage objects through
 * android.sax listeners, one record per Quotazione.
 */
package it.seltalix.android;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CambiSaxFeedParser {

	private CambiMessage currentMessage;
	/**
	 * Closed when parse ends, whatever the outcome, so each parser can read its stream only once.
	 */
	private InputStream inputStream;

	public CambiSaxFeedParser(InputStream inputStream) {
		this.inputStream = inputStream;
	}
	
	/**
	 * Appends to messages without clearing it; each Dato text goes to setDato in document order,
	 * and parse errors come back as RuntimeException.
	 */
	public void parse(final ArrayList<CambiMessage> messages) {
		this.currentMessage = new CambiMessage();
		RootElement root = new RootElement("Quotazioni");
		final Element item = root.getChild("Quotazione");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// The finished record is added and a fresh one started, so fields of one
				// Quotazione never carry into the next.
				messages.add(CambiSaxFeedParser.this.currentMessage);
				CambiSaxFeedParser.this.currentMessage = new CambiMessage();
			}
		});
		item.getChild("Codice").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				CambiSaxFeedParser.this.currentMessage.setCodice(body);
			}
		});		
		item.getChild("CodiceStrumento").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				CambiSaxFeedParser.this.currentMessage.setCodiceStrumento(body);
			}
		});				
		item.getChild("Dato").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				CambiSaxFeedParser.this.currentMessage.setDato(body);
			}
		});		
		
		try {
			Xml.parse(this.inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				this.inputStream.close();
			} catch (IOException e) {
			}
		}
	}
}
