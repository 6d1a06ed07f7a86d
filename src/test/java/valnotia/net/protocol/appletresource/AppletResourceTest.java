/*
 * Writes a temporary file and reads it back through an appletresource: URL. The URL is built from
 * the directory's URL, the "/+/" separator and the member name "res.txt".
 */
package valnotia.net.protocol.appletresource;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An appletresource: URL, through the registered handler, reads base + member.
 */
public class AppletResourceTest
{
	@Rule
	public TemporaryFolder aTmp = new TemporaryFolder();

	@Test
	public void readsBaseAndMember() throws Exception
	{
		File aFile = aTmp.newFile( "res.txt" );
		Files.write( aFile.toPath(), "hello resource".getBytes( "UTF-8" ) );
		String sBase = aTmp.getRoot().toURI().toURL().toString();
		// The member is joined to the base with "/+/", which separates where the base ends and the
		// member begins.
		URL aURL = new URL( "appletresource:/" + sBase + "/+/res.txt" );
		assertEquals( "hello resource", new String( aURL.openStream().readAllBytes(), "UTF-8" ) );
	}
}
