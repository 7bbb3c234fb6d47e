/*
 * Loads images from URLs into ImageView instances one download at a time, and keeps decoded
 * bitmaps in a soft-reference cache keyed by URL. Requests go into a FIFO queue. loadNext takes
 * the head and either serves it from the cache or starts a DownloadThread. When the download ends,
 * onLoad is posted back through a Handler; it applies the result and calls loadNext again. Because
 * _busy and the queue are plain fields, queue, loadNext and onLoad are expected to run on the one
 * thread whose Looper the download's Handler is bound to. A view is only updated while its tag
 * still equals the requested URL.
 */
package it.seltalix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ImageLoaderWithQueue {
	
	static final int IMAGE_MAX_SIZE = 1024;
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ImageLoaderWithQueue _instance;
	
	private Bitmap _missing = null;
	/**
	 * SoftReference lets the collector reclaim bitmaps under memory pressure, so every lookup
	 * checks both the entry and its get() for null.
	 */
	private HashMap<String, SoftReference<Bitmap>> _urlToBitmap = new HashMap<String, SoftReference<Bitmap>>();
	private Queue<Group> _queue = new LinkedList<Group>();       
	
	private DownloadThread _thread;
	/**
	 * True from the moment loadNext dequeues a request until onLoad runs, so only one
	 * DownloadThread is started at a time.
	 */
	private boolean _busy = false;
	
	public static ImageLoaderWithQueue getInstance()
	{
		if (_instance == null) {
			_instance = new ImageLoaderWithQueue();
		}
		
		return _instance;
	}
	
	private ImageLoaderWithQueue() {
	}
	
	/**
	 * Returns null when the URL was never cached, was loaded with cache false, or its bitmap was
	 * collected.
	 */
	public Bitmap get(String url) {
		return _urlToBitmap.get(url) != null ? _urlToBitmap.get(url).get() : null;
	}
	
	public void load(ImageView image, String url) {
		load(image, url, false);
	}
	
	public void load(ImageView image, String url, boolean cache) {
		if ((_urlToBitmap.get(url) == null) || (_urlToBitmap.get(url).get() == null)) {
			queue(image, url, cache);
		} else {
			// The tag check stops a view that has since been given another URL from receiving this
			// bitmap.
			if (image != null && url.equals(image.getTag())) {
				image.setImageBitmap(_urlToBitmap.get(url).get());
			}
		}
	}
	
	public void loadBackground(ImageView image, String url, boolean cache) {
		if ((_urlToBitmap.get(url) == null) || (_urlToBitmap.get(url).get() == null)) {
			queue(image, url, cache, true);
		} else {
			if (image!=null && url.equals(image.getTag())) {
				image.setBackgroundDrawable(new BitmapDrawable(_urlToBitmap.get(url).get()));
			}
		}
	}
	
	public void queue(ImageView image, String url, boolean cache) {
		queue(image, url, cache, false);
	}
	
	/**
	 * A new request replaces the first pending one for the same view, or for the same URL when no
	 * view is given. For example, a view queued for URL A and then URL B ends up with only B
	 * pending. The request is appended, and loadNext starts it if nothing is downloading.
	 */
	public void queue(ImageView image, String url, boolean cache, boolean isBackground) {
		
		Iterator<Group> itr = _queue.iterator();
		if (image!=null) {
			while (itr.hasNext()) {
				if (image.equals(itr.next().image)) {
					itr.remove();
					break;
				}
			}
		} else if (url!=null) {
			while (itr.hasNext()) {
				if (itr.next().url.equals(url)) {
					itr.remove();
					break;
				}
			}
		}
		
    	_queue.add(new Group(image, url, null, cache, isBackground));
    	loadNext();
	}
	
	public void clearQueue() {
		// Pending requests are dropped, but a download already running still completes and calls
		// onLoad.
		_queue = new LinkedList<Group>(); 
	}
	
	public void clearCache() {
		_urlToBitmap = new HashMap<String, SoftReference<Bitmap>>();
		System.gc();
	}
	
	/**
	 * After cancel, _busy stays true until the disconnected thread's callback runs onLoad. Since
	 * _thread is then null, its result is discarded, _busy is cleared and the next queued request
	 * starts.
	 */
	public void cancel() {
		clearQueue();
		if (_thread != null ) {
			_thread.disconnect();
			_thread = null;
		}
	}

	public void setMissingBitmap(Bitmap bitmap) {
		_missing = bitmap;
	}
	
	private void loadNext() {
       	Group g;

       	Iterator<Group> itr = _queue.iterator();

       	if (!_busy && itr.hasNext()) {
       		
       		_busy = true;
       		g = itr.next();
       		itr.remove();

       		// The URL may have been cached by an earlier request while this one waited, so it is
       		// served without a download and the loop moves straight on.
       		if ((_urlToBitmap.get(g.url) == null) || (_urlToBitmap.get(g.url).get() == null)) {
       			_thread = new DownloadThread(g);
       			_thread.start();
       		} else {
       			if (g.image != null && g.url.equals(g.image.getTag())) {
       				setImageDrawable(g, _urlToBitmap.get(g.url).get());
       			}
       			_busy = false;
       			loadNext();
       		}
       	}
	}
	
	private void setImageDrawable(Group g, Bitmap b) {
		if (g.isBackground) {
			g.image.setBackgroundDrawable(new BitmapDrawable(b));
		} else {
			g.image.setImageBitmap(b);
		}
	}
	
	private class DownloadThread extends Thread {
		
		/**
		 * Created on the thread that constructs the download, in loadNext, so threadCallback runs
		 * onLoad back on that thread's Looper.
		 */
		final Handler threadHandler = new Handler();
		final Runnable threadCallback = new Runnable() { public void run() {onLoad(); } };
		public Group group;
		private HttpURLConnection _conn;
		 
	   	public DownloadThread(Group group) {
			super();
			this.group = group;
		}

	   	public void run() {
	   		InputStream is = null;
	   		_conn = null;
	   		
	        try {
	        	_conn = (HttpURLConnection) (new URL(group.url)).openConnection();
				_conn.setDoInput(true);
				_conn.connect();
				is = _conn.getInputStream();

				// An OutOfMemoryError while decoding is logged and leaves bitmap null, which
				// onLoad handles the same way as a failed download.
				try {
					group.bitmap = BitmapFactory.decodeStream(is);
				} catch (OutOfMemoryError e) {
					Log.i("ERR", "Out Of MEM");
				}
				
				is.close();
				is = null;
				_conn.disconnect();
				_conn = null;

			} catch (Exception ex) {
	        	Log.e(ImageLoaderWithQueue.class.getSimpleName(), "DownloadThread:run", ex);
	        }
	        
	        if (is != null) {
	        	try {
	        		is.close();
	        	} catch (Exception ex) {
		        	Log.e(ImageLoaderWithQueue.class.getSimpleName(), "DownloadThread:run", ex);
		        };
	        }

	        disconnect();
	        _conn = null;
	        
			// Posted on every path, success or failure, so _busy is released after each download.
			threadHandler.post(threadCallback);

		}
	   	
	   	public void disconnect() {
	   		// Copied to a local so that run clearing _conn at the same time cannot null it between
	   		// the check and the call.
	   		HttpURLConnection conn = _conn;
	   		if (conn!=null) {
	   			conn.disconnect();
	   		}
	   	}
	}

	private void onLoad() {
		if (_thread != null) {
			Group g = _thread.group;
			// With no bitmap and no missing bitmap set, the view is left unchanged.
			if (g.bitmap != null) {
				if (g.cache) {
					_urlToBitmap.put(g.url, new SoftReference<Bitmap>(g.bitmap)); 
				}
				if (g.image != null && g.url.equals(g.image.getTag())) {
					setImageDrawable(g, g.bitmap);
				}
			} else if (_missing != null) {
				if (g.image != null && g.url.equals(g.image.getTag())) {
					setImageDrawable(g, _missing);
				}
			}
		}
		_thread = null;
		_busy = false;
		loadNext();
	}
	
	private class Group {
		 
	   	public ImageView image;
	   	public String url;
	 	/**
	 	 * Filled by DownloadThread and read by onLoad after the Handler post.
	 	 */
	 	public Bitmap bitmap;
	 	public boolean cache;
	 	public boolean isBackground;

	   	public Group(ImageView image, String url, Bitmap bitmap, boolean cache, boolean isBackground) {
	   		this.image = image;
	   		this.url = url;
  		   	this.bitmap = bitmap;
	   		this.cache = cache;
	   		this.isBackground = isBackground;
	   	}	   	  
	  }
}
