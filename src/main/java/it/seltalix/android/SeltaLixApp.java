/*
 * Application object that loads and caches the app's configuration and fetches authenticated
 * feeds. The seven list getters lazily call readConfig. readConfig downloads a remote XML file,
 * stores its raw text in shared preferences, and parses it with ConfigXMLHandler into per-section
 * JSON arrays held in this object's fields. getFeed logs in and refreshes the session cookies kept
 * by SeltaLixListActivity's static cookie store, then requests the feed with those cookies and
 * retries when the server answers KO. The static helpers download a URL into a string for callers
 * such as the banner code.
 */
package it.seltalix.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SeltaLixApp extends Application {

	private JSONArray jsonServer = null;

	/**
	 * Each getter reloads the whole config when its own list is null. A section absent from the
	 * XML, or a failed download, therefore makes every call to that getter hit the network again,
	 * and readConfig also replaces the other six lists.
	 */
	public JSONArray getServer() {
		if (jsonServer == null) readConfig();
		return jsonServer;
	}	

	private JSONArray jsonHomePage = null;

	public JSONArray getHomePage() {
		if (jsonHomePage == null) readConfig();
		return jsonHomePage;
	}	

	private JSONArray jsonCaldissime = null;

	public JSONArray getCaldissime() {
		if (jsonCaldissime == null) readConfig();
		return jsonCaldissime;
	}	

	private JSONArray jsonIndici = null;

	public JSONArray getIndici() {
		if (jsonIndici == null) readConfig();
		return jsonIndici;
	}	

	private JSONArray json4TIMING = null;

	public JSONArray get4TIMING() {
		if (json4TIMING == null) readConfig();
		return json4TIMING;
	}	

	private JSONArray jsonTassi = null;

	public JSONArray getTassi() {
		if (jsonTassi == null) readConfig();
		return jsonTassi;
	}	

	private JSONArray jsonCambi = null;

	public JSONArray getCambi() {
		if (jsonCambi == null) readConfig();
		return jsonCambi;
	}	

	public InputStream getFeed(String urlFeed, String user, String password) {
		return getFeed(urlFeed, user, password, true);
	}

	public InputStream getFeed(String urlFeed, String user, String password, boolean useCredential) {
		// Starts tryTime at -1, so a feed that keeps answering KO is requested five times (tries
		// -1, 0, 1, 2, 3) before null is returned.
		return getFeed(urlFeed, user, password, useCredential, -1);
	}

	private InputStream getFeed(String urlFeed, String user, String password, boolean useCredential, int tryTime) {
		HttpClient httpclient = new DefaultHttpClient();
		/**
		 * Log in if credentials are given or a session cookie is missing
		 */
		String token=null;
		// Since && binds tighter than ||, login runs when both credentials are non-empty, or when
		// any of the three stored cookies is missing, even without credentials.
		if(user != null && password != null && !"".equals(user) && !"".equals(password) ||
				SeltaLixListActivity.getCookie("bwebinternet") == null || 
				SeltaLixListActivity.getCookie("JSESSIONID") == null ||
				SeltaLixListActivity.getCookie("token")==null){
			URLConnection conn=null;
			try{
				
				// If this URL cannot be built, conn stays null and the parse below throws; its
				// catch absorbs that, leaving token null.
				URL serverAddress = new URL("http://tweb.example/tweb/twebservlet/login/DispatchServlet?Authenticate=&account="+URLEncoder.encode(user, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8"));

				conn = serverAddress.openConnection();
			} catch(Exception e){
			}
			try{					
				
		        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		        Document doc= db.parse(conn.getInputStream());
		
		        // Only the first Message element is read. Its text must be exactly OK for the
		        // token attribute to be taken and saved as the token cookie.
		        NodeList list = doc.getElementsByTagName( "Message" );
		        Node node=list.item(0);
		        String resp=node.getChildNodes().item(0).getNodeValue();
		        if ("OK".equals(resp)){
		        	NamedNodeMap attrs=node.getAttributes();
		        	token=attrs.getNamedItem("token").getNodeValue();
		        	
		        }
		        
		        
			} catch(Exception e){
			} 
        
			if (token!=null)SeltaLixListActivity.setCookie("token", token);
		}
			
		try {
			// This access call runs on every request, even when no login happened and token is
			// null, in which case the query carries the text null.
			HttpGet httpget = new HttpGet("http://tweb.example/tweb/twebservlet/login/DispatchServlet?Access=&token="+token);
			HttpResponse response = httpclient.execute(httpget);      
			String bwebinternet="";
			String JSESSIONID="";
			org.apache.http.Header[] head = null;
			for (int i = 0; i < response.getAllHeaders().length; i++) {
				Log.i("HttpResponse", response.getAllHeaders()[i]
						.toString());
				// The loop only logs the headers; head ends up holding the Set-Cookie headers,
				// with bwebinternet expected first and JSESSIONID second.
				head = response.getHeaders("Set-Cookie");
			}
			bwebinternet = head[0].toString();
			// Trace: Set-Cookie: bwebinternet=abc; Path=/ is cut at the semicolon, then both
			// prefixes are removed, leaving abc. Fewer than two Set-Cookie headers throws, and the
			// exception is swallowed, so the stored cookies are kept.
			int index_b = bwebinternet.indexOf(";");
			bwebinternet = bwebinternet.substring(0, index_b).replace(
					"bwebinternet=", "");
			bwebinternet=bwebinternet.replace("Set-Cookie: ", "");
			JSESSIONID = head[1].toString();
			int index_j = JSESSIONID.indexOf(";");
			JSESSIONID = JSESSIONID.substring(0, index_j).replace(
					"JSESSIONID=", "");
			JSESSIONID = JSESSIONID.replace("Set-Cookie: ", "");
			SeltaLixListActivity.setCookie("bwebinternet", bwebinternet);
			SeltaLixListActivity.setCookie("JSESSIONID", JSESSIONID);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
		        // Consuming the body releases the connection so the same client can send the feed
		        // request.
		        entity.consumeContent();
			}
		} catch(Exception ex) {	                             		
		}
		
		/*
		 * Set cookies and try http connection
		 */
		try {
			// A raw '|' is not accepted in the URI HttpGet parses, so it is percent-encoded as %7c
			// first.
			HttpGet httpget = new HttpGet(urlFeed.replace("|", "%7c"));
			httpget.addHeader("Cookie","JSESSIONID="+SeltaLixListActivity.getCookie("JSESSIONID")+"; bwebinternet="+SeltaLixListActivity.getCookie("bwebinternet"));
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			// Without credentials the live stream is handed back unread, so the caller must read
			// and close it, and no KO check is made.
			if (useCredential==false){			
				if (entity != null){				
						return entity.getContent();				
				}
			} else {
				if (entity != null){
					
					InputStream is = entity.getContent();
					// Lines are joined with no separator and turned back into bytes with the
					// platform default charset, so the returned stream has no line breaks.
					BufferedReader r = new BufferedReader(new InputStreamReader(is));
					StringBuilder total = new StringBuilder();					
					String line;

					while ((line = r.readLine()) != null) {
					    total.append(line);
					}
					is.close();
					
					String response_content = total.toString();
					Log.i("InputStream", response_content);
 
					InputStream res = new ByteArrayInputStream(total.toString().getBytes());
					// A KO status repeats the whole login, access and feed sequence with
					// useCredential true.
					if(response_content.contains("Status result=\"KO\""))
						return tryTime < 3 ? getFeed(urlFeed, user, password, true, tryTime + 1) : null;
					else
						return res;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();			
		} catch (IOException e) {	
			e.printStackTrace();
		}
		// Reached after a network error or a response with no entity.
		return null;
	}
	
    /**
     * SAX handler that fills the outer app's list fields. An element tag named after a section
     * selects the target array, an object tag starts a new JSONObject, and field element tags copy
     * their value attribute into it.
     */
    public class ConfigXMLHandler extends DefaultHandler {
    	
        /**
         * Array chosen by the most recent section element; later objects go there until another
         * section appears.
         */
        JSONArray currentArray = null;
        /**
         * Object being filled; null between object tags, so field elements outside an object are
         * ignored.
         */
        JSONObject currentElement = null;
        String currentValue = null;
    	
    	@Override
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException {
			if (localName.equals("element")) {
				String value;
				value = attributes.getValue("name");
				// Each array is created only once per parse, so a section that appears twice keeps
				// adding to the same array. The Cambio section feeds jsonCambi.
				if ("Server".equals(value)) {
					if (SeltaLixApp.this.jsonServer == null)
						SeltaLixApp.this.jsonServer = new JSONArray();
					currentArray = SeltaLixApp.this.jsonServer;
				}
				else if ("HomePage".equals(value)) {
					if (SeltaLixApp.this.jsonHomePage == null)
						SeltaLixApp.this.jsonHomePage = new JSONArray();
					currentArray = SeltaLixApp.this.jsonHomePage;
				}
				else if ("Caldissime".equals(value)) {
					if (SeltaLixApp.this.jsonCaldissime == null)
						SeltaLixApp.this.jsonCaldissime = new JSONArray();
					currentArray = SeltaLixApp.this.jsonCaldissime;
				}
				else if ("Indici".equals(value)) {
					if (SeltaLixApp.this.jsonIndici == null)
						SeltaLixApp.this.jsonIndici = new JSONArray();
					currentArray = SeltaLixApp.this.jsonIndici;
				}
				else if ("4TIMING".equals(value)) {
					if (SeltaLixApp.this.json4TIMING == null)
						SeltaLixApp.this.json4TIMING = new JSONArray();
					currentArray = SeltaLixApp.this.json4TIMING;
				}
				else if ("Tassi".equals(value)) {
					if (SeltaLixApp.this.jsonTassi == null)
						SeltaLixApp.this.jsonTassi = new JSONArray();
					currentArray = SeltaLixApp.this.jsonTassi;
				}
				else if ("Cambio".equals(value)) {
					if (SeltaLixApp.this.jsonCambi == null)
						SeltaLixApp.this.jsonCambi = new JSONArray();
					currentArray = SeltaLixApp.this.jsonCambi;
				}
				else if ("Name".equals(value) || "URL".equals(value) || "RequireAuth".equals(value)
						|| "SeverNum".equals(value) || "AuthUser".equals(value)  || "AuthPass".equals(value)) {
					String attributeValue = attributes.getValue("value");
					if (currentElement != null && currentArray != null) {
						// The Name field is what appends the object to the array. An object
						// without Name is never listed, one with two Name fields is listed twice,
						// and fields before or after Name land in the same object.
						if ("Name".equals(value)) currentArray.put(currentElement);
						try {
							currentElement.put(value, attributeValue);
						} catch (JSONException e) {
							// A JSON error ends the parse; readConfig's catch then clears every
							// list.
							throw new SAXException();
						}
					}
				}
			} else if (localName.equals("object")) {
				currentElement = new JSONObject();
			}
    	}

    	@Override
        public void endElement(String namespaceURI, String localName,
                String name) throws SAXException {
				// Dropping the object here is what makes later field elements outside any object
				// do nothing.
				if (localName.equals("object")) currentElement = null;
	            
		}

    }	
	
	public void readConfig()  {

		// Lists are cleared first so the handler builds fresh arrays instead of appending to the
		// last load.
		jsonServer = null;
		jsonHomePage = null;
		jsonCaldissime = null;
		jsonIndici = null;
		json4TIMING = null;
		jsonTassi = null;
		jsonCambi = null;

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			URL sourceUrl = new URL("http://feeds.example/feed/feed.xml");
			// Downloads the same URL once to save its raw text, then opens it again below for
			// parsing; parsing runs whatever this call returns.
			checkConfigURL(sourceUrl);
			
			ConfigXMLHandler myXMLHandler = new ConfigXMLHandler();
			xr.setContentHandler(myXMLHandler);
			InputStream configStream = sourceUrl.openStream();
			try {
				xr.parse(new InputSource(configStream));
			} finally {
				configStream.close();
			}
		} catch (Exception e) {
			// Any failure, even after part of the file was parsed, leaves all seven lists null
			// rather than half filled.
			jsonServer = null;
			jsonHomePage = null;
			jsonCaldissime = null;
			jsonIndici = null;
			json4TIMING = null;
			jsonTassi = null;
			jsonCambi = null;
		}		
	}

	/**
	 * Lines are concatenated without separators and committed synchronously to the configURL
	 * preferences file. Returns false on an IOException, leaving the stored value unchanged.
	 */
	public boolean checkConfigURL(URL url) {
		boolean result = false;
		InputStream is = null;
		try {
			URLConnection urlConnection = url.openConnection();
			is = new BufferedInputStream(urlConnection.getInputStream());
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();					
			String line;

			while ((line = r.readLine()) != null) {
			    total.append(line);
			}
			is.close();					
			String configURL = total.toString();
			getSharedPreferences("configURL", Context.MODE_PRIVATE).edit().putString("configURL", configURL).commit();
			result = true;
		} catch (IOException e) {			
			e.printStackTrace();
		}		
		return result;
	}

	/**
	 * Returns null on any failure, including a getContent result that is not an InputStream. trim
	 * removes the newline that convertStreamToString adds after the last line.
	 */
	public static String getUrlString2(String url) {		
        String result = null;
		try {			
			result = convertStreamToString((InputStream) fetch(url)).trim();
			Log.i("GETURL", "URL:" + url);

		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;			
	}
	
	/**
	 * Each line, the last included, gets a trailing newline. A read error keeps what was read so
	 * far, and the stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Returns whatever content object URL.getContent gives for the address; callers cast it to the
	 * type they expect.
	 */
	public static Object fetch(String address) throws MalformedURLException, IOException {
		URL url = new URL(address);
		return url.getContent();
	}
}
