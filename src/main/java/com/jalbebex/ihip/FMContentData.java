/*
 * Builds request URLs for a remote audio catalogue: categories, their tags, a tag's hot albums, an
 * album's tracks, announcer categories, their hot announcers and an announcer's albums. Each URL
 * carries the app id and ends with a per-install id from the nested Installation class, which
 * reads it from a file once and caches it for the process.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class FMContentData {

	private static final String appId = "YOUR_APP_ID";
	private static final String categoriesUrl = "http://3rd.ximalaya.com/categories?i_am=YOUR_APP_ID&icon_version=5&uni=";

	
	public static String getCategoriesUrl(Context context) {
		return categoriesUrl + Installation.getDeviceId(context);
	}

	public static String getSecondStrUrl(Context context, int id) {
		String url = "http://3rd.ximalaya.com/categories/" + id + "/tags?i_am=" + appId + "&icon_version=5&uni=";
		return url + Installation.getDeviceId(context);
	}

	public static String getThreeStrUrl(Context context, int id,
			String tag) {
		// The tag is percent-encoded so spaces and non-ASCII text survive in the query; like the
		// other list URLs, only the first page of 50 is asked for.
		return "http://3rd.ximalaya.com/categories/" + id + "/hot_albums?i_am=" +appId+ "&tag=" + Uri.encode(tag) + "&page=1&per_page=50&uni="
				+ Installation.getDeviceId(context);
	}
    public static String getFourStrUrl(Context context, int album_id){
    	// is_asc=true asks for the album's tracks in ascending order.
    	return "http://3rd.ximalaya.com/albums/" + album_id + "/tracks?i_am=" + appId + "&page=1&per_page=50&is_asc=true&uni="+ Installation.getDeviceId(context);
    }
	
	public static String getAnchorOneUrl(Context context) {
		return "http://3rd.ximalaya.com/zhubo_categories?i_am=YOUR_APP_ID&uni="
				+ Installation.getDeviceId(context);
	}
	
	public static String getAnchorSecondUrl(Context context,int id) {
		return "http://3rd.ximalaya.com/zhubo_categories/"+id+"/hot_zhubos?i_am=YOUR_APP_ID&page=1&per_page=50&uni="+ Installation.getDeviceId(context);
	}
	
	public static String getAnchorThreeUrl(Context context,int id) {
		return "http://3rd.ximalaya.com/zhubo/" + id +"/albums?i_am=YOUR_APP_ID&page=1&per_page=50&uni=" + Installation.getDeviceId(context);
	}
	
	// Random per-install id, stored in the app's files directory
	private static class Installation {
	    private static String sID = null;
	    private static final String INSTALLATION = "INSTALLATION";

	    /**
	     * Synchronized so concurrent first calls cannot both create the file; later calls return
	     * the cached sID without touching disk. A missing file is first created with a fresh UUID,
	     * then read back, and any I/O failure is rethrown unchecked.
	     */
	    public synchronized static String getDeviceId(Context context) {
	        if (sID == null) {  
	            File installation = new File(context.getFilesDir(), INSTALLATION);
	            try {
	                if (!installation.exists())
	                    writeInstallationFile(installation);
	                sID = readInstallationFile(installation);
	            } catch (Exception e) {
	                throw new RuntimeException(e);
	            }
	        }
	        return sID;
	    }

	    private static String readInstallationFile(File installation) throws IOException {
	        RandomAccessFile f = new RandomAccessFile(installation, "r");
	        // Reads the whole file into one array sized by its length and decodes it with the
	        // platform default charset.
	        byte[] bytes = new byte[(int) f.length()];
	        f.readFully(bytes);
	        f.close();
	        return new String(bytes);
	    }

	    private static void writeInstallationFile(File installation) throws IOException {
	        FileOutputStream out = new FileOutputStream(installation);
	        // The stored id is the text form of a random UUID, written with the default charset so
	        // the reader decodes it the same way.
	        String id = UUID.randomUUID().toString();
	        try {
	            out.write(id.getBytes());
	        } finally {
	            out.close();
	        }
	    }
	}

}
