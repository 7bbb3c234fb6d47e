/*
 * Reads an XML stream rooted at Quotazioni into QuotazioniTopMessage objects, one per Quotazione
 * element, through Android SAX listeners that fill a shared current message. Each Dato text is
 * passed to setDato, which fills fields by position, so Dato order inside an element matters. A
 * closing Quotazione appends the message and starts a fresh one. The stream is closed after
 * parsing even when parsing fails.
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

public class QuotazioniTopSaxFeedParser 
{
	private InputStream inputStream;
	/**
	 * Read by the listeners when they fire, so swapping it redirects later Codice, CodiceStrumento
	 * and Dato values.
	 */
	private QuotazioniTopMessage currentMessage;
	
	public QuotazioniTopSaxFeedParser(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void parse(final ArrayList<QuotazioniTopMessage> messages) {
		this.currentMessage = new QuotazioniTopMessage();
		RootElement root = new RootElement("Quotazioni");
		Element item = root.getChild("Quotazione");
		
		item.setEndElementListener(new EndElementListener(){
			public void end() {
				messages.add(currentMessage);
				currentMessage = new QuotazioniTopMessage();
			}
		});
		
		item.getChild("Codice").setEndTextElementListener(new EndTextElementListener() 
		{
			public void end(String body) {
				currentMessage.setCodice(body);
			}
		});

		item.getChild("CodiceStrumento").setEndTextElementListener(new EndTextElementListener() 
		{
			public void end(String body) {
				currentMessage.setCodiceStrumento(body);
			}
		});
		
		item.getChild("Dato").setEndTextElementListener(new EndTextElementListener() 
		{
			public void end(String body) {
				currentMessage.setDato(body);
			}
		});

		try {
			// A parse failure of any kind is wrapped in a RuntimeException, raised after the
			// finally block closes the stream.
			Xml.parse(this.inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);			
		}
		finally {
			try {
				this.inputStream.close();
			}
			catch (IOException e) {
			}
		}
	}
}
