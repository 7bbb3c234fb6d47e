/*
 * Base list activity that adds an options menu with an info entry, shows a connectivity error
 * dialog, and loads an advertising banner. impostaAdv starts a worker thread that fetches the
 * default banner description over the network through getADVurl and configures the shared default
 * ad from it. It then posts to AdvHandler, which shows and initialises the banner view on the
 * handler's thread and hides it again 10 seconds later. Static helpers download a bitmap from a
 * URL and keep name/value cookies in a map shared by the whole process.
 */
package it.seltalix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartadserver.library.SmartAdServerAdInterstitialView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class SeltaLixListActivity extends GaListActivity implements MenuItem.OnMenuItemClickListener {
	
	public static ImageView imageViewBanner;
	/**
	 * Static, so every activity instance reads and writes the same cookies.
	 */
	public static HashMap<String, String> cookie = new HashMap<String, String>();
	public static final String PAGE_ID_HOME = "189941";
	public static final String PAGE_ID_CALDISSIME = "189950";
	public static final String PAGE_ID_CAMBI = "189951";
	public static final String PAGE_ID_INDICI = "189953";
	public static final String PAGE_ID_TASSI = "189954";
	
	public final static int MENU_INFO = Menu.FIRST + 1;
	/**
	 * Static, so the banner ad and the default ad are shared by every instance of this activity
	 * and its subclasses.
	 */
	private static SmartAdServerAd mAdBanner = new SmartAdServerAd();
	private static SmartAdServerAd mDefaultAdBanner = new SmartAdServerAd();
	 
	private SmartAdServerAdBannerView mAdBannerView;
	private SmartAdServerAdInterstitialView mAdInterstitialView;
	protected View viewBanner = null;
	protected Adv adv = null;
	protected int resLayout = 0;
	
	private String bannerUrl = "";
	private String clickThrough = "";
	private int default_duration;
	private String SITE_ID = "YOUR_SITE_ID";
	private String page_id = "";
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is populated only on screens smaller than extra-large. On extra-large screens
		// it keeps whatever items it already had.
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (size!=Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			populateMenu(menu);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	public void populateMenu(Menu menu) {

		MenuItem mi;
		
		// Clearing first stops repeated onPrepareOptionsMenu calls from stacking duplicate items.
		menu.clear();
		menu.setQwertyMode(true);
		
		mi = menu.add(Menu.NONE, MENU_INFO, 1, "Informazioni");
		mi.setIcon(R.drawable.ic_menu_info);
		mi.setAlphabeticShortcut('I');
		mi.setOnMenuItemClickListener(this);
	}
	
	public boolean onMenuItemClick(MenuItem item) {

		Intent intent;
		switch (item.getItemId()) {
			case MENU_INFO:
				intent = new Intent(this, TabInfo.class);
				startActivity(intent);
			break;
		}
		// Returning false lets normal menu handling continue after the info screen has been
		// started.
		return false;
	}
	
	public void erroreConnettivita()
	{
		Log.i("erroreConnettivita","erroreConnettivita");
    	
		(new AlertDialog.Builder(this))
    	.setMessage("Attenzione, nessuna connessione di rete disponibile. Riprova più tardi.")
    	.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{public void onClick(DialogInterface dialog, int which) {
			// OK sends the task to the background and closes this activity.
			moveTaskToBack(true);
	   		finish();       	
        }
    	}).setNegativeButton("Riprova ora", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Retry relaunches this activity with its own starting intent, then finishes the
    			// current instance, so the screen restarts from scratch.
    			Intent intent = getIntent();
    			startActivity(intent);
    			finish();
    		}
    	}).show();
	}
	
	public void impostaAdv (String page_id) {
		
		this.page_id = page_id;
		
		Thread thread = new Thread() {

			public void run() {

				Activity a = getParent();
				Activity activity = SeltaLixListActivity.this;
				if ( a != null ) activity = a;
				
				SmartAdServerAd.setSiteId(SITE_ID);
				// Network work stays on this worker thread. If the description cannot be read, no
				// banner is set up and AdvHandler is never messaged.
				if (getADVurl())
				{		
					mDefaultAdBanner.setCreativeType(SmartAdServerAd.SmartAdServerAdType.BANNER.getValue());
					mDefaultAdBanner.setBackgroundColor(Color.WHITE);
					Bitmap mPortraitImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_portrait_banner);
					mDefaultAdBanner.setPortraitImage(mPortraitImage);
					mDefaultAdBanner.setLandscapeImage(mPortraitImage);
					mDefaultAdBanner.setPortraitClickUrl(clickThrough);
					mDefaultAdBanner.setLandscapeClickUrl(clickThrough);	
					mDefaultAdBanner.setDuration(default_duration);

					
					mAdBannerView = (SmartAdServerAdBannerView) findViewById(R.id.banner);
					
					// View changes are left to AdvHandler, which runs on the thread that created
					// this activity rather than on this worker.
					AdvHandler.sendEmptyMessage(0);
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the activity.
	 */
	private Handler AdvHandler = new Handler ( ) {

		@Override
		public void handleMessage(Message msg)
		{
			// Any exception here, such as a missing banner view, is swallowed and the banner
			// simply does not appear.
			try {
				mAdBannerView.setVisibility(View.VISIBLE);
				mAdBanner.init(mAdBannerView, SeltaLixListActivity.this, SITE_ID, page_id, formatID, "M", "null", null);
				
				// hide the banner again after 10 seconds
				new Handler().postDelayed(new Runnable() {
				       public void run() {
				   		mAdBannerView.setVisibility(View.GONE);
				       }
				   }, 10000);
				
			} catch (Exception e) {
			};
		}

	};
	
	private View.OnClickListener clickBanner = 
		new View.OnClickListener() {			
			public void onClick(View v) {

				// Does nothing while no Adv object is set or while it has no click-through URL.
				if (adv!=null && adv.getClickThrough()!=null)
				{
					// The generic VIEW action lets the system open the URL in whichever app
					// handles it.
					Intent viewIntent = 
						new Intent("android.intent.action.VIEW", Uri.parse(adv.getClickThrough()));
		        	startActivity(viewIntent);						
				}				
			}
		};
		
		/**
		 * Blocks while downloading, so it belongs off the main thread. It returns null on an I/O
		 * failure, and also when the stream cannot be decoded as an image.
		 */
		public static Bitmap getBitmapFromURL(String src) {
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        Bitmap myBitmap = BitmapFactory.decodeStream(input);
		        input.close();
		        connection.disconnect();
		        return myBitmap;
		    } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		    }

		}

		/**
		 * Returns null when no cookie with that name has been stored.
		 */
		public static String getCookie(String name) {
			String state = null;
			
			if (cookie != null)
				state = cookie.get(name);

			return state;
		}

		/**
		 * 
		 * Salva il cookie con il suo nome
		 */

		public static void setCookie(String name, String cookie_value) {
			// A second call with the same name replaces the earlier value.
			if (cookie != null)
				cookie.put(name, cookie_value);
		}

		/**
		 * Fetches the default banner description and fills bannerUrl, clickThrough and
		 * default_duration. Returns false when no response came back or its fields can't be read.
		 */
		private boolean getADVurl ( ) {
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        
			Display display = wm.getDefaultDisplay();
			
			int width_px = display.getWidth();
			
			// Width is capped at 600 px: a 720-px display asks for 600, a 480-px display for 480.
			if (width_px > 600) width_px = 600;
			
			String url_base = "http://adserver.example/mobileadv/get_banner.jsp?app_name=<APP_NAME>&sezione=<SEZIONE>&width=<WIDTH_CLASS>";
			
			// For a 480-px display, the query ends with
			// app_name=android.milano.finanza&sezione=main&width=480.
			String url_string = url_base
					.replace("<APP_NAME>", "android.milano.finanza")
					.replace("<SEZIONE>", "main")
					.replace("<WIDTH_CLASS>", Integer.toString(width_px));
			
			String bannerLink = SeltaLixApp.getUrlString2(url_string);

			boolean ok = false;
			
			
			if (bannerLink != null) {
				try {
					// pipe-separated fields: banner url, click url; the second-to-last char is the duration
					int firstPipe = bannerLink.indexOf("|");
					int secPipe = bannerLink.indexOf("|", firstPipe + 1);

					// Example: "x|img|clk|5;" gives bannerUrl "img", clickThrough "clk" and duration
					// 5. With fewer than three pipes, substring throws
					// StringIndexOutOfBoundsException, and the catch below leaves ok false.
					bannerUrl = bannerLink.substring(firstPipe + 1, secPipe);
					firstPipe = secPipe;
					secPipe = bannerLink.indexOf("|", firstPipe + 1);
					clickThrough 	= bannerLink.substring(firstPipe + 1, secPipe);
					int banner_length = bannerLink.length();
					// Only one character is read, so the duration is a single digit, 0 to 9. Any other
					// character there makes parseInt throw NumberFormatException, caught below.
					String seconds_string = bannerLink.substring(banner_length - 2, banner_length - 1);
					default_duration = Integer.parseInt(seconds_string);
				
					ok=true;
					Log.i("getADVUrl", "BannerLink = " + bannerLink);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Log.e("getADVUrl", "Cannot fetch default banner url (possible connection timeout): " + url_string);	
			}

			// On failure the three fields keep whatever an earlier call stored. A partly read
			// description can leave bannerUrl updated while ok stays false.
			return ok;
		}
}
