/*
 * Builds a banner request URL from the screen width, asks the server whether a banner exists and,
 * if so, parses a pipe-separated descriptor to show and later hide one ImageView. Background
 * threads never touch the view: they set imgShow and post an empty message to caricaBannerHandler,
 * which reads imgShow when the message arrives. The URL and the ImageView are static, so all
 * instances use those of the latest constructor.
 */
package it.seltalix.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Shows one banner from the ad service: the constructor starts a thread that checks for an ad,
 * then a worker thread reads the banner descriptor, shows the image, waits, and hides it.
 */
public class Adv implements Runnable {

	public final static String TAG = "ADV";
	
	public final static int ADV_BANNER = 1;
	public final static String STR_ADV_BANNER = "_ai_u";
	/**
	 * Template with three angle-bracket placeholders that the constructor replaces with the app
	 * name, the section and the width in pixels.
	 */
	public final static String BASEURL_ADV = "http://mobileadv.ilvillage.it/mobileadv/get_banner.jsp?app_name=<APP_NAME>&sezione=<SEZIONE>&width=<WIDTH_CLASS>";
	/**
	 * Static and shared by all instances: location is the filled-in request URL and bannerLink the
	 * last descriptor read by a worker, each overwritten by the next constructor or worker.
	 */
	public static String location,bannerLink	;
	public static DisplayMetrics dm;
	
	public static final String[] locations = {
		"rti_tg_andro_home" + STR_ADV_BANNER,
		"rti_tg_andro_home_af_u",
		
		"rti_tg_andro_altre" + STR_ADV_BANNER,
		"rti_tg_andro_crona" + STR_ADV_BANNER,
		"rti_tg_andro_econo" + STR_ADV_BANNER,
		"rti_tg_andro_foto"	+ STR_ADV_BANNER,
		"rti_tg_andro_gfoto" + STR_ADV_BANNER,
		"rti_tg_andro_gossi" + STR_ADV_BANNER,
		"rti_tg_andro_last" + STR_ADV_BANNER,
		"rti_tg_andro_mondo" + STR_ADV_BANNER,
		"rti_tg_andro_polit" + STR_ADV_BANNER,
		"rti_tg_andro_sonda" + STR_ADV_BANNER,
		"rti_tg_andro_spett" + STR_ADV_BANNER,
		"rti_tg_andro_telev" + STR_ADV_BANNER,
		"rti_tg_andro_vcine" + STR_ADV_BANNER,
		"rti_tg_andro_vcine" + "_av_u",
		"rti_tg_andro_vcron" + STR_ADV_BANNER,
		"rti_tg_andro_vcron" + "_av_u",
		"rti_tg_andro_vmoto" + STR_ADV_BANNER,
		"rti_tg_andro_vmoto" + "_av_u",
		"rti_tg_andro_vpil" + STR_ADV_BANNER,
		"rti_tg_andro_vpil" + "_av_u",
		"rti_tg_andro_vspet" + STR_ADV_BANNER,
		"rti_tg_andro_vspet" + "_av_u",
		"rti_tg_andro_moda" + STR_ADV_BANNER,
		
	};
	
	/*******private vars******/
    private JSONObject json;
    private String jsonUrl = null;
    private String bannerUrl = null;
    private int type = ADV_BANNER;
    private int duration;
    private int width=0;
    private String clickThrough = null;
    private String url = null;
    private Handler loadedHandler;
    Boolean isActive = true;
    /**
     * The handler reads imgShow when it handles a message, not when the message is sent: true
     * shows the banner, false hides it.
     */
    Boolean imgShow = true;
    /**
     * Display time unit taken from one descriptor character, so 0 to 9; the worker sleeps three
     * seconds per unit.
     */
    int Seconds ;
    private static ImageView imageView;
	/**
	 * 
	 * @param activity
	 * @param imageView
	 */
	public Adv(Activity activity, ImageView imageView) {
		super();
		
		this.type = ADV_BANNER;
		Adv.imageView = imageView;
		WindowManager w = activity.getWindowManager();
		Display d = w.getDefaultDisplay();
		// The display's pixel width, capped at 600, goes into the URL: a 720-pixel screen sends
		// width=600, a 480-pixel one width=480.
		width = d.getWidth();
		if( width > 600 ){
			width = 600;
		}
		Adv.location = BASEURL_ADV;
		
		Adv.location = Adv.location.replace("<APP_NAME>", "android.milano.finanza");
		Adv.location = Adv.location.replace("<SEZIONE>", "main");
		Adv.location = Adv.location.replace("<WIDTH_CLASS>", Integer.toString(width));
										
		//Controllo se ci sono adv, on a thread of its own so that the constructor returns at once
		new Thread() {
			public void run() {
				// responseStatus starts at 0, so if the request throws it stays 0, which is not
				// 204, and the worker thread is still started.
				HttpResponse response= null;
				int responseStatus =0;
					
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(Adv.location);
				try {
					response = httpclient.execute(httpget);
					responseStatus=  response.getStatusLine().getStatusCode();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only the status is used here; the worker gets the descriptor from
				// SeltaLixApp.getUrlString2 with the same location.
				httpclient.getConnectionManager().shutdown();
		
				// A 204 means no banner: the handler hides the banner view and no worker thread starts.
				if(responseStatus==HttpStatus.SC_NO_CONTENT){
					imgShow = false;
					caricaBannerHandler.sendEmptyMessage(0);
					return;
				}
				else {
				Thread thr = new Thread(Adv.this);
				thr.start();
				}
			}
		}.start();
		
	}
	
	 /**
	  * Returns true at the first exact, case-sensitive match in locations; otherwise it logs the
	  * value and returns false, which is also the result for null.
	  */
	 public boolean isValidLocation(String location) {
     
        boolean isValid = false;
        for(String locationString : locations) {
                if(locationString.equals(location)) {
                        isValid = true;
                        break;
                }
        }
        
        if(!isValid) Log.i(TAG,"unknownn location " + location);
        return isValid;
}

	public void run() {
		try {			
			synchronized (isActive) {
				
				// recuperare il banner
				Adv.bannerLink = SeltaLixApp.getUrlString2(Adv.location);
				// For a descriptor a|b|c|3x the bars sit at 1, 3 and 5, so bannerUrl is b,
				// clickThrough is c and Seconds comes from index 6, the second-to-last character,
				// giving 3; fewer than three bars make a substring call throw.
				int prima_barra = Adv.bannerLink.indexOf("|");
				int seconda_barra = Adv.bannerLink.indexOf("|",prima_barra + 1);
				/** url dell'img**/
				bannerUrl=Adv.bannerLink.substring(prima_barra+1, seconda_barra);
				
				int terza_barra = Adv.bannerLink.indexOf("|",seconda_barra + 1);
				/** il clickThrough **/
				clickThrough=Adv.bannerLink.substring(seconda_barra + 1, terza_barra);
				
				int fine_banner=Adv.bannerLink.length();
				/** secondi di visualizzazione **/
				String seconds_string= Adv.bannerLink.substring(fine_banner - 2, fine_banner - 1);
				Seconds =Integer.parseInt(seconds_string);
				
				isActive = true;
				imgShow = true;
				caricaBannerHandler.sendEmptyMessage(0);
				loadedHandler = null;
			}
			
			// Three seconds per unit: Seconds 3 sleeps 9000 ms, while 0 hides the banner at once.
			Thread.sleep(Seconds*3000);
			
			synchronized (isActive) {
				
				isActive = false;		
				imgShow = false;
				caricaBannerHandler.sendEmptyMessage(0);
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			// A negative what fails the handler's what >= 0 check, so after any failure the view
			// keeps its current state.
			caricaBannerHandler.sendEmptyMessage(-1);
		}
	}
	
	/**
     * Handles loading in UI thread.
     */
	private Handler caricaBannerHandler = new Handler() {
		// Created as a field initializer, before the constructor body starts any thread, and bound
		// to the looper of the thread that constructs the Adv.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 0) {
				if (imgShow) {
					imageView.setTag(bannerUrl);
					ImageLoaderWithQueue.getInstance().load(imageView, bannerUrl, true);
					imageView.setVisibility(View.VISIBLE);

				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	};
	
    
   
    public String getClickThrough() {
		return clickThrough;
	}

	public String getUrl() {
		return url;
	}

	public int getDuration() {
		return duration;
	}
	
	/**
	 * Fades the given view from fully opaque to fully transparent over 500 ms; since it changes a
	 * view, run it on the UI thread.
	 */
	class BitmapDestroyer implements Runnable {
		ImageView imageView = null;
		Activity target = null;
		public BitmapDestroyer(ImageView img, Activity o) {
			this.imageView = img;
			this.target = o;
		}

		@Override
		public void run() {			
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			this.imageView.setAnimation(anim);
			anim.start();
		}
	}
	

	
}
