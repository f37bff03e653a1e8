package jp.co.telladex.prankhouse;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {
    /**
     * Reads a raw resource by name to its end. An IOException returns null.
     * A lookup failure from openRawResource is not caught here.
     */
    public static byte[] loadRawBytes(Context context, String resourceName) {
    	InputStream is;
    	byte[] buffer = null;
    	Resources resources = context.getResources();

		try {
	    	int resourceId = resources.getIdentifier(resourceName, "raw", context.getPackageName());
	    	is = resources.openRawResource(resourceId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = is.read(chunk)) != -1;) {
				out.write(chunk, 0, n);
			}
			buffer = out.toByteArray();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			buffer = null;
		}
 	
    	return buffer;
    }
}
