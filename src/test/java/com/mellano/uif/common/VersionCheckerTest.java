/*
 * Builds two jars at run time from the compiled classes, each with its own Implementation-Version,
 * and loads VersionChecker through a fresh URLClassLoader over them. Its static methods must be
 * called reflectively because that Class is not the one the test was compiled against. A handler
 * added to its logger collects every logged text, so the test can check that matching or
 * unparsable version lists log nothing and that main logs one mismatch. The logger's level and
 * handlers are restored afterwards, since the logger is shared in the JVM by name.
 */
package com.mellano.uif.common;

import static org.junit.jupiter.api.Assertions.*;

import com.thoughtworks.xstream.XStream;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the build the classes come from a directory, where VersionChecker finds no jar. Here they are
 * packed as the product ships them, the core in one jar and UIF in another, each with its version.
 */
class VersionCheckerTest
{
	@TempDir
	Path m_Dir;

	/**
	 * Copies the regular files under classes into a jar named name. Entries under mellano/ go in
	 * when core is true and all others when it is false, so the two jars split the tree without
	 * overlap.
	 */
	private URL jar(String name, String version, Path classes, boolean core) throws Exception
	{
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		Path jar = m_Dir.resolve(name);
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), mf);
			Stream<Path> files = Files.walk(classes))
		{
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
			{
				// Jar entry names need '/' separators, which Windows paths would not give.
				String entry = classes.relativize(f).toString().replace('\\', '/');
				if (entry.startsWith("mellano/") == core)
				{
					out.putNextEntry(new JarEntry(entry));
					// The cast selects Files.copy(Path, OutputStream), which writes into the
					// current entry of the open jar stream.
					Files.copy(f, (OutputStream) out);
				}
			}
		}
		return jar.toUri().toURL();
	}

	@Test
	void versionsOfTheJarsHoldingXdoAreReadAndMismatchesReported() throws Exception
	{
		Path classes = Path.of(VersionChecker.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The loader's parent is the platform loader, so nothing from the test classpath is
		// visible through it. XStream's own jar location is therefore listed with the two built
		// jars.
		URL[] urls = { jar("UIFCommon.jar", "7.1", classes, false), jar("MellanoCore.jar", "7.0.355764", classes, true),
			XStream.class.getProtectionDomain().getCodeSource().getLocation() };

		List<String> reported = new ArrayList<String>();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				try
				{
					// A plain LogRecord has no getLocalizedString, so the reflective call fails
					// and the raw message is recorded instead.
					reported.add(record.getClass().getMethod("getLocalizedString").invoke(record).toString());
				}
				catch (Exception e)
				{
					reported.add(record.getMessage());
				}
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		Logger log = Logger.getLogger(VersionChecker.class.getName());
		Level level = log.getLevel();
		// CONFIG lets records at CONFIG and above reach the handler; the old level is put back in
		// finally.
		log.setLevel(Level.CONFIG);
		log.addHandler(handler);
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()))
		{
			Class<?> checker = Class.forName(VersionChecker.class.getName(), true, loader);
			// Each jar appears as "name=version ;; " in loader order: the UIF jar first, then the
			// core jar.
			assertEquals("UIFCommon.jar=7.1 ;; MellanoCore.jar=7.0.355764 ;; ",
				checker.getMethod("getSharedJarVersions").invoke(null));

			Method check = checker.getMethod("checkSharedJarVersions", String.class);
			// equal versions (case aside), unknown jars, unversioned and malformed entries pass
			check.invoke(null, "uifcommon.jar=7.1 ;; Other.jar=2 ;; MellanoCore.jar=UndefinedVersion ;; junk ;;");
			assertEquals(List.of(), reported);

			// Run with no arguments, main is expected to compare against versions it holds itself
			// and to log exactly one mismatch, for UIFCommon.jar.
			checker.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			assertEquals(List.of("Version mismatch for UIFCommon.jar: version 7.1 is in use, but version 7.0.000 was expected."),
				reported);
		}
		finally
		{
			log.removeHandler(handler);
			log.setLevel(level);
		}
	}
}
