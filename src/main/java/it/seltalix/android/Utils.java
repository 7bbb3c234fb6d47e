/*
 * Static helpers: copying one stream into another, and growing an array of any component type.
 */
package it.seltalix.android;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

public class Utils {
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed, and any
	 * exception ends the copy with no signal to the caller.
	 */
	static public void CopyStream(InputStream is, OutputStream os)
	{
	    try {
		    final int buffer_size=1024;
		    byte[] bytes=new byte[buffer_size];
		    for(;;)
		    {
		      int count=is.read(bytes, 0, buffer_size);
		      if(count==-1)
		          break;
		      os.write(bytes, 0, count);
		    }
	    }
	    catch(Exception ex){}
	}
		
	/**
	 * Returns a new array of the same component type and 1.5 times the length, holding the old
	 * elements. For example, length 4 gives 6 and length 1 gives 1. Non-array input returns null.
	 */
	public static Object arrayExpand(Object a)
	{
		Class cl = a.getClass();
		if(!cl.isArray()) return null;
		int length = Array.getLength(a);
		int newLength = length + (length / 2);
		Class componentType = a.getClass().getComponentType();
		Object newArray = Array.newInstance(componentType, newLength);
		System.arraycopy(a, 0, newArray, 0, length);
		return newArray;
	}
}
