/*
 * Opens one connection to a URL when constructed and records its content length and last-modified
 * time, with caching turned off. compareTo orders instances by that time alone.
 */
package lib.util;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class URLStats 
{
	
	protected long db_Time;
	protected long db_Size;
	public URL db_URL;

	public  Date getTime() {
		  return new Date(db_Time);
	}
	
	public URLStats(URL url)
	{
		db_URL=url;
		
		System.out.println("Getting stats for "+url.getFile());
		
		// Any failure is swallowed, leaving size and time at their default of 0.
		try
		{
			URLConnection con=url.openConnection();
			con.setDefaultUseCaches(false);
			con.setUseCaches(false);
			db_Size = con.getContentLength();
			db_Time = con.getLastModified();
			con.getInputStream().close();
			System.out.println("   size = "+db_Size);
			System.out.println("   time = "+getTime().toLocaleString());
		} catch (Exception e) {}
	}

	public int compareTo(URLStats r)
	{
		// Size and URL are ignored, e.g. an earlier time gives -1.
		if (db_Time==r.db_Time)
			return 0;
		if (db_Time<r.db_Time)
			return -1;
		return 1;	
	}
	
	public boolean isSameURL(URL url2)
	{ 
	  return db_URL.equals(url2);
	}
}
