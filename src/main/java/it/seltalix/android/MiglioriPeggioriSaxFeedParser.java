package it.seltalix.android;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MiglioriPeggioriSaxFeedParser {

	  private InputStream inputStream;
	  
	  public MiglioriPeggioriSaxFeedParser(InputStream inputStream) {
	    this.inputStream = inputStream;
	  }

	  private MiglioriPeggioriMessage currentMessage;

	  public void parse(final ArrayList<MiglioriPeggioriMessage> messages) {
	    currentMessage = new MiglioriPeggioriMessage();
	    RootElement root = new RootElement("Quotazioni");
	    Element item = root.getChild("Quotazione");
	    // If an end of tag (Quotazione) encountered, copying currentMessage
	    // into array of messages
	    item.setEndElementListener(new EndElementListener() {
	      public void end() {
	        messages.add(currentMessage);
	        // It starts accumuling data for a new message
	        currentMessage = new MiglioriPeggioriMessage();
	      }
	    });
	    // Data collected by handlers with the help of two members
	    // (i.e. 'body' and 'currentMessage') transfered to
	    // details of 'currentMessage'
	    item.getChild("Codice").setEndTextElementListener(
	        new EndTextElementListener() {
	          public void end(String body) {
	        	  currentMessage.Codice = body;
	          }
	        });
	    item.getChild("Delay").setEndTextElementListener(
	            new EndTextElementListener() {
	              public void end(String body) {
	            	  currentMessage.Delay = body;
	              }
	            });
	    item.getChild("Source").setEndTextElementListener(
	            new EndTextElementListener() {
	              public void end(String body) {
	            	  currentMessage.Source = body;
	              }
	            });
	    item.getChild("Dato").setEndTextElementListener(
	            new EndTextElementListener() {
	              // It gets invoked when a piece of data is found (in all cases
	              // 'body' will present the data)
	              public void end(String body) {
	            	  currentMessage.setDato(body);
	              }
	            });
	    try {
	      Xml.parse(this.inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
	    } catch (Exception e) {
	      throw new RuntimeException(e);
	    } finally {
	      try {
	        this.inputStream.close();
	      } catch (IOException e) {}
	    }
	  }
	}
