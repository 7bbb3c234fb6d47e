/*
 * Base activity for the app's screens: it sets an optional detail layout, builds the info options
 * menu, shows a no-connection dialog and runs a banner ad. impostaAdv starts a background thread
 * that asks the ad endpoint, through getADVurl, for a banner reply. From that reply it configures
 * the shared default banner, looks up the banner view and then messages AdvHandler. AdvHandler
 * runs on the thread that built the activity and shows the SmartAdServer banner for ten seconds.
 * The ad fields are written by the background thread and read by the handler afterwards.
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
import android.os.Bundle;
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

public class SeltaLixActivity extends GaActivity
		implements MenuItem.OnMenuItemClickListener {
	
	/**
	 * Menu.FIRST is 1, so the info item id is 2; onMenuItemClick matches on this value.
	 */
	public static final int MENU_INFO = Menu.FIRST+1;
	
	public static final String PAGE_ID_HOME = "189941";
	public static final String PAGE_ID_CALDISSIME = "189950";
	public static final String PAGE_ID_CAMBI = "189951";
	public static final String PAGE_ID_INDICI = "189953";
	public static final String PAGE_ID_TASSI = "189954";
	
	// Banner
	public static ImageView imageViewBanner;
	
	protected View viewBanner=null;
	protected Adv adv = null;
	/**
	 * Layout resource to set before onCreate runs; zero means onCreate sets no content view here.
	 */
	protected int detailLayout = 0;
	
	// SmartAdServer
	private String bannerUrl="", clickThrough="";
	private String SITE_ID = "28477";
	/**
	 * Static, so one ad object is shared by every instance of this activity and its subclasses.
	 */
	private static SmartAdServerAd mAdBanner= new SmartAdServerAd();
	private String page_id="";
	
    private SmartAdServerAdBannerView mAdBannerView;
    private SmartAdServerAdInterstitialView mAdInterstitialView;
    /**
     * Static default banner that impostaAdv fills in from the banner reply; also shared across
     * instances.
     */
    private static SmartAdServerAd mDefaultAdBanner = new SmartAdServerAd();
    /**
     * Seconds parsed by getADVurl from one character of the banner reply; stays 0 until a reply
     * parses.
     */
    private int default_duration;

    // Shows the banner and hides it again after ten seconds
    private Handler AdvHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				// impostaAdv's thread sets mAdBannerView just before it sends the message. Any
				// exception here, including a missing view, is swallowed, so the banner simply
				// does not show.
				mAdBannerView.setVisibility(View.VISIBLE);
				mAdBanner.init(mAdBannerView, SeltaLixActivity.this , SITE_ID , page_id , formatID, "M", "null", null);
				// The hide runnable goes to a new Handler on this same thread, so it runs 10000 ms
				// later whether or not the ad loaded.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mAdBannerView.setVisibility(View.GONE);
					}
				}, 10000);
			}
			catch(Exception e){}
		}
    };

	/**
	 * Called when the activity is first created.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The view is set before super.onCreate, so the layout is already in place for anything
		// the superclass does during its own onCreate.
		if (detailLayout > 0)
			setContentView(detailLayout);
		
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Masking screenLayout keeps only the size bits. Extra-large screens get no items from
		// here; on all other screens the menu is rebuilt each time it is prepared.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
	    	// è un tablet 10'... le voci di menu sono inserite nella barra dei pulsanti
	    }
		else{
			populateMenu(menu);
		}

		return super.onPrepareOptionsMenu(menu);
	}	

	public void populateMenu(Menu menu) {
		// onPrepareOptionsMenu calls this every time the menu opens, so clearing first keeps the
		// info item from being added again each time.
		menu.clear();
		menu.setQwertyMode(true);
		
		MenuItem mnu;
		mnu = menu.add(Menu.NONE, MENU_INFO , 1, "Informazioni");
		mnu.setIcon(R.drawable.ic_menu_info);
		mnu.setAlphabeticShortcut('I');
		mnu.setOnMenuItemClickListener(this);
	}	

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {
			case MENU_INFO:
				intent = new Intent(this, TabInfo.class);
			    startActivity(intent);
				break;
		}
		
		// Returning false leaves the click unconsumed, so the activity's normal
		// onOptionsItemSelected handling still runs after the info screen starts.
		return false;
	}
	
	public void erroreConnettivita() {
    	
    	// OK sends the task to the background and finishes. The retry button relaunches the same
    	// intent and finishes this instance, so the screen reloads from scratch.
    	new AlertDialog.Builder(this)
    		.setMessage("Attenzione, nessuna connessione di rete disponibile. Riprova pi\u00f9 tardi.")
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    /* User clicked OK */
                	moveTaskToBack(true);
                	finish();
                }
            })
            .setNegativeButton("Riprova ora", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    /* User asked to retry: restart the activity */
                	
                	Intent intent = getIntent();
                	startActivity(intent);
                	finish(); //this will call onPause
                	
                }
            })
            .show();
    	
    }
	
	/** Shows erroreConnettivita on the UI thread, for a screen's loading thread. */
	protected final Runnable connectionError = new Runnable() {
		public void run() {
			erroreConnettivita();
		}
	};
	
	/**
	 * Stores the page id for AdvHandler, then does the network work on a new thread, because
	 * getADVurl blocks on an HTTP request. Nothing appears on screen if the reply is missing or
	 * cannot be parsed.
	 */
	public void impostaAdv(String page_id){
		
	    this.page_id=page_id;
	    
		Thread thread=new Thread(){
			@Override
			public void run(){
                Activity parent = getParent();
                if (parent == null) {
                	parent = SeltaLixActivity.this;
                }
                
			    // déclaration du site
			    SmartAdServerAd.setSiteId(SITE_ID);
			    
			    // Only a parsed reply goes on. The default banner then uses the bundled portrait
			    // image for both orientations, plus the reply's click link and its duration.
			    if(getADVurl()){
			    	mDefaultAdBanner.setCreativeType(SmartAdServerAd.SmartAdServerAdType.BANNER.getValue());
				    mDefaultAdBanner.setBackgroundColor(Color.WHITE); // white
				    Bitmap mPortraitImage = BitmapFactory.decodeResource(
				    		SeltaLixActivity.this.getResources(), R.drawable.default_portrait_banner);
				    mDefaultAdBanner.setPortraitImage(mPortraitImage);
				    mDefaultAdBanner.setLandscapeImage(mPortraitImage);
				    mDefaultAdBanner.setPortraitClickUrl(clickThrough);
				    mDefaultAdBanner.setLandscapeClickUrl(clickThrough);
				    mDefaultAdBanner.setDuration(default_duration);
			    	
				    // This must be assigned before the message is sent, because AdvHandler reads
				    // mAdBannerView when it handles it.
				    mAdBannerView = (SmartAdServerAdBannerView) findViewById(R.id.banner);
				    AdvHandler.sendEmptyMessage(0);
			    }
			}
		};
		thread.start();
	}
	
	private boolean getADVurl(){
		
		boolean result=false;
		
		Display display = ((WindowManager ) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Width is capped at 600: a 720 pixel display sends width=600, and a 480 pixel one sends
		// 480.
		int widthClass=display.getWidth();
		// minore di 600 rimane invariata... maggiore di 600 diventa 600
		if ( widthClass> 600) widthClass= 600;
		String url="http://adv.example/mobileadv/get_banner.jsp?app_name=<APP_NAME>&sezione=<SEZIONE>&width=<WIDTH_CLASS>".replace("<APP_NAME>",
				"android.milano.finanza").replace("<SEZIONE>",
						"main").replace("<WIDTH_CLASS>", Integer.toString(widthClass));
		
		// Null here means the fetch failed. getUrlString2 also trims the trailing newline, so the
		// last character of the reply is its real last character.
		String BannerLink=SeltaLixApp.getUrlString2(url);
		
		if (BannerLink!= null) {
			try {
				// The reply is split on '|'. For x|b.png|go|7; bannerUrl is b.png, clickThrough is
				// go, and the duration is the second-to-last character, here 7. Only that one
				// character is read; a non-digit there throws and is caught, so result stays
				// false.
				int indexA=BannerLink.indexOf("|");
				int indexB=BannerLink.indexOf("|", indexA+1);
			
				bannerUrl=BannerLink.substring(indexA+1, indexB);
				int indexClick= BannerLink.indexOf("|", indexB+1);
				clickThrough=BannerLink.substring(indexB+1, indexClick);
				int lengthBanner= BannerLink.length();
				String seconds_string=BannerLink.substring(lengthBanner-2, lengthBanner-1);
				default_duration=Integer.parseInt(seconds_string);
				result=true;
				Log.i("getADVUrl", "BannerLink = "+BannerLink);
			} catch (Exception e) {
				// a reply without its fields shows no banner
				e.printStackTrace();
			}
		} 
		else {
			result=false;
			Log.e("getADVUrl", "Cannot fetch default banner url (possible connection timeout): "+url);
		}
		return result;
		
	}
	
	// Banner
	private View.OnClickListener clickBanner = new View.OnClickListener() {						
		
		@Override
		public void onClick(View v) {
			// Opens the ad's click-through in whatever app handles ACTION_VIEW for that URI; does
			// nothing while no ad or link is set.
			if (adv != null && adv.getClickThrough() != null) {
				Intent viewIntent = new Intent("android.intent.action.VIEW", 
						Uri.parse(adv.getClickThrough()));
				startActivity(viewIntent);
			}
		}
		
	};
	
	/**
	 * Blocking download, so it must run off the main thread. Returns null on any IOException, and
	 * decodeStream itself returns null when the bytes are not an image.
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
}
