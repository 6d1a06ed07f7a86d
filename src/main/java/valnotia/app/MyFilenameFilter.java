package valnotia.app;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts directory entries whose names start with the stored prefix, compared case-sensitively.
 */
class MyFilenameFilter implements FilenameFilter {
	String aFilterStr;

	public MyFilenameFilter( String aFilterStr )    {
		this.aFilterStr = aFilterStr;
		}

	public boolean accept( File aDir, String aName)     {
			return aName.startsWith( aFilterStr  );
			}
	}
