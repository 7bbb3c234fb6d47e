/*
 * Uses the same descriptor format, static URL and ImageView, and imgShow-driven handler as Adv,
 * but its constructor starts a single thread running run, and the width sent is not capped. The
 * outcomes differ too: a 204 status posts a message the handler ignores, so the view keeps its
 * visibility, and exceptions are only logged, never turned into a handler message.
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Like Adv, but the 204 check and the banner fetch both run on the one worker thread.
 */
public class Adv2 implements Runnable {

	public final static String TAG = "ADV2";
	
	public final static int ADV_BANNER = 1;
	public final static String STR_ADV_BANNER = "_ai_u";
	public final static String BASEURL_ADV = "http://mobileadv.ilvillage.it/mobileadv/get_banner.jsp?app_name=<APP_NAME>&sezione=<SEZIONE>&width=<WIDTH_CLASS>";
	/**
	 * Static and shared by every Adv2 instance; each constructor and worker overwrites them.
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
    Boolean imgShow = true;
    int Seconds ;
    /**
     * Static: the latest constructor's view is the one every instance's handler changes.
     */
    private static ImageView imageView;
	/**
	 * 
	 * @param activity
	 * @param imageView
	 */
	public Adv2(Activity activity, ImageView imageView) {
		super();
		this.type = ADV_BANNER;
		Adv2.imageView = imageView;
		WindowManager w = activity.getWindowManager();
		Display d = w.getDefaultDisplay();
		// Unlike Adv, the width is not capped, so a 1080-pixel display requests width=1080.
		width = d.getWidth();
		
		Adv2.location = BASEURL_ADV;
		
		Adv2.location = Adv2.location.replace("<APP_NAME>", "android.milano.finanza");
		Adv2.location = Adv2.location.replace("<SEZIONE>", "main");
		Adv2.location = Adv2.location.replace("<WIDTH_CLASS>", Integer.toString(width));
										
		// The handler field is initialized before this body runs, so the worker can post to it at
		// once.
		Thread thr = new Thread(this);
		thr.start();
	}
	
	 public boolean isValidLocation(String location) {
     
        boolean isValid = false;
        for(String locationString : locations) {
                if(locationString.equals(location)) {
                        isValid = true;
                        break;
                }
        }
        
        // Logs under Adv.TAG, not Adv2.TAG.
        if(!isValid) Log.i(Adv.TAG,"unknownn location " + location);
        return isValid;
}

	/**
	 * Checks the status, then, unless it is 204, parses the descriptor, shows the banner, sleeps
	 * Seconds times three seconds and hides it.
	 */
	public void run() {
		try {
			
		// controllo se ci sono adv
			
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(Adv2.location);
				HttpResponse response = httpclient.execute(httpget);
				int responseStatus=  response.getStatusLine().getStatusCode();
				// Only the status is read; the descriptor itself comes from
				// SeltaLixApp.getUrlString2 with the same location.
				httpclient.getConnectionManager().shutdown();
				
				if(responseStatus==HttpStatus.SC_NO_CONTENT){
					// what -1 fails the handler's what >= 0 check, so nothing is shown or hidden,
					// whereas Adv hides the view on 204.
					caricaBannerHandler.sendEmptyMessage(-1);
				}
				else{
			// recupero i dati dell'adv
				
				synchronized (isActive) {
					
					// recuperare il banner
					Adv2.bannerLink = SeltaLixApp.getUrlString2(Adv2.location);
					// Example: a|b|c|7x has bars at 1, 3 and 5, giving bannerUrl b, clickThrough c
					// and Seconds 7 from the second-to-last character, so the banner shows for
					// 21000 ms.
					int prima_barra = Adv2.bannerLink.indexOf("|");
					int seconda_barra = Adv2.bannerLink.indexOf("|",prima_barra + 1);
					/** url dell'img**/
					bannerUrl=Adv2.bannerLink.substring(prima_barra+1, seconda_barra);
					
					int terza_barra = Adv2.bannerLink.indexOf("|",seconda_barra + 1);
					/** il clickThrough **/
					clickThrough=Adv2.bannerLink.substring(seconda_barra + 1, terza_barra);
					
					int fine_banner=Adv2.bannerLink.length();
					/** secondi di visualizzazione **/
					String seconds_string= Adv2.bannerLink.substring(fine_banner - 2, fine_banner - 1);
					Seconds =Integer.parseInt(seconds_string);
					
					isActive = true;
					imgShow = true;
					caricaBannerHandler.sendEmptyMessage(0);
					loadedHandler = null;
				}
				
				Thread.sleep(Seconds*3000);
				
				synchronized (isActive) {
					
					isActive = false;		
					imgShow = false;
					caricaBannerHandler.sendEmptyMessage(0);
				}
			}
		}
		catch (Exception e) {
			// Only logged: no message reaches the handler, so the view keeps its state; if the
			// sleep is interrupted, a banner already shown stays visible.
			Log.d(Adv2.TAG, e.toString());
			
		}
	}
	
	/**
     * Handles loading in UI thread.
     */
	private Handler caricaBannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Negative what is ignored; otherwise imgShow at delivery time chooses between loading
			// bannerUrl and hiding the view.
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
	 * Fades the stored view from opaque to transparent over 500 ms; it changes a view, so run it
	 * on the UI thread.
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
