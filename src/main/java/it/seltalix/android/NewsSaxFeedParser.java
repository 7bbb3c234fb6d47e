/*
 * Turns an XML news feed into NewsMessage objects. parse registers listeners on the News/New
 * element tree, streams the input through Android's SAX parser, and adds one message to the
 * caller's list at the end of each New element. Text listeners fill the shared currentMessage
 * field, which the end listener hands off and replaces with a fresh object. The input stream is
 * closed when parsing ends, so each parser instance can parse only once.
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

public class NewsSaxFeedParser {

	private InputStream inputStream;
	/**
	 * Read only when building image URLs.
	 */
	private String feed_url;
	private NewsMessage currentMessage;

	public NewsSaxFeedParser(InputStream inputStream, String feed_url) {
		this.inputStream = inputStream;
		this.feed_url = feed_url;
	}

	public void parse(final ArrayList<NewsMessage> messages) {
		currentMessage = new NewsMessage();
		RootElement root = new RootElement("News");
		Element channel = root.getChild("New");	
		channel.setEndElementListener(new EndElementListener(){
			public void end() {
				// The list keeps this object and a new one takes its place, so later text never
				// changes a message that was already added.
				messages.add(currentMessage);
				currentMessage = new NewsMessage();
			}
		});
		Element ne = channel.getChild("Id_news");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Id_news = body.trim();
			}
		});
		ne = channel.getChild("Agenzia");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Agenzia = body.trim();
			}
		});
		ne = channel.getChild("Editore");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Editore = body.trim();
			}
		});
		ne = channel.getChild("Oggetto");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Oggetto = body.trim();
			}
		});
		ne = channel.getChild("Titolo_Breve");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Titolo_Breve = body.trim();
			}
		});
		ne = channel.getChild("Sommario");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Sommario = body.trim();
			}
		});
		ne = channel.getChild("Occhiello");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Occhiello = body.trim();
			}
		});
		ne = channel.getChild("Data");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Data = body.trim();
			}
		});
		ne = channel.getChild("Tipo");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Tipo = body.trim();
			}
		});
		ne = channel.getChild("Testo");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Testo = body.trim();
			}
		});
		ne = channel.getChild("Autore");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.Autore = body.trim();
			}
		});
		// Only Immagine elements inside an Immagini element inside New are matched.
		ne = channel.getChild("Immagini").getChild("Immagine");
		ne.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				// only the first image is kept; its url is built from the feed's base path
				if (currentMessage.Immagine.length()==0) 
				{
					String img = body.trim();
					String content = "/content/";
					int pos = feed_url.indexOf(content);
					// When "/content/" is missing or at index 0, Immagine stays empty, so the next
					// image in the same message is tried.
					if (pos>0)
					{
						currentMessage.Immagine = 
							feed_url.substring(0, pos+content.length())+"upload/img/"+
								currentMessage.Agenzia+"/" + 
									currentMessage.Id_news + "/" + img;
					}
				}
			}
		});
		
		try {
			Xml.parse(this.inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Any parse or I/O failure reaches the caller unchecked. Messages completed before the
			// failure stay in the list.
			throw new RuntimeException(e);
		} finally {
			try {
				this.inputStream.close();
			} catch (IOException e) {	}
		}
	}
}
