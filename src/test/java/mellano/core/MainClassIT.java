/*
 * Starts MainClass with -version in a separate JVM, once from the jar named by the project.jar
 * system property and once from the classes directory beside it. The manifest attributes are
 * expected to be printed in the first case and a not-available message in the second.
 */
package mellano.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MainClassIT
{
	/**
	 * Starts the java binary of the running JVM's installation with stderr merged into stdout. All
	 * output is read before waitFor, so the child cannot block on a full pipe.
	 */
	private static String run(String... args) throws Exception
	{
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	@Test
	void versionPrintsTheJarManifest() throws Exception
	{
		String out = run("-jar", System.getProperty("project.jar"), "-version");
		assertTrue(out.contains("Main-Class: mellano.core.MainClass"), out);
		assertTrue(out.contains("Implementation-Version: 1.0.0"), out);

		// A class run from a directory has no jar manifest, so no version information can be read.
		out = run("-cp", new File(System.getProperty("project.jar")).getParent() + File.separator + "classes",
			"mellano.core.MainClass", "-version");
		assertTrue(out.contains("Version information is not available"), out);
	}
}
