/*
 * With "-version" as first argument, prints the manifest of the jar named by the class path; other
 * arguments do nothing.
 */
package mellano.core;

import java.io.File;
import java.util.jar.JarFile;

public class MainClass
{
	public static void main(String[] args)
	{
		if (args.length > 0 && args[0].equals("-version"))
		{
			// Works only when the class path names one jar file; any other value fails to open and
			// ends in the catch.
			try (JarFile jf = new JarFile(new File(System.getProperty("java.class.path"))))
			{
				// A jar without a manifest gives null here, which the catch below also handles.
				jf.getManifest().write(System.out);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				System.err.println(" Version information is not available. The jar file or manifest is corrupted");
			}
		}
	}
}
