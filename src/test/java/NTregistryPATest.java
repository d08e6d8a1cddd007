/*
 * Checks the registry bean through its install, uninstall and build calls against a registry kept
 * as folders in a temporary directory. Each test writes or reads the files that
 * Win32RegistryService maps keys and values to, so the assertions state what the bean must leave
 * in the registry. Most tests use the install helper, which builds a fresh bean for each call, so
 * no bean state carries from one call to the next.
 */
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs NTregistryPA as the host does, against a registry folder of its own.
 */
public class NTregistryPATest {

	@TempDir
	Path registry;

	@BeforeEach
	public void pointRegistryHere() {
		// Runs before every test, because each test gets a fresh temporary folder while the system
		// property lasts for the whole JVM; Win32RegistryService reads it on every call.
		System.setProperty("registry.dir", registry.toString());
	}

	private NTregistryPA install(String exeAction, String registryKey) {
		NTregistryPA bean = new NTregistryPA();
		bean.setExeAction(exeAction);
		bean.setRegistryKey(registryKey);
		bean.install(new ProductActionSupport());
		return bean;
	}

	/** The folder or value file of a path under HKEY_LOCAL_MACHINE. */
	private Path hklm(String path) {
		return registry.resolve("4").resolve(path);
	}

	private void put(String path, String text) throws Exception {
		// Files.writeString makes no folders, so the key's folders are created first.
		Files.createDirectories(hklm(path).getParent());
		Files.writeString(hklm(path), text);
	}

	@Test
	public void buildAsksForTheRegistryService() {
		ProductBuilderSupport builderSupport = new ProductBuilderSupport();
		new NTregistryPA().build(builderSupport);
		// Building must ask for exactly one service and no other.
		assertEquals(List.of("win32RegistryService"), builderSupport.getRequiredServices());
	}

	@Test
	public void classpathPrependsOrAppendsAnEntryOnceAndKeepsAnUnreadableValue() throws Exception {
		Path classpath = hklm("SYSTEM/CurrentControlSet/Control/Session Manager/Environment/CLASSPATH");
		// With no CLASSPATH value yet, "pre:a.jar;" stores the entry as given, trailing separator
		// included.
		install("classpath", "pre:a.jar;");
		assertEquals("a.jar;", Files.readString(classpath));
		// "a.jar;" already ends in a separator, so appending b.jar adds none: the result is
		// "a.jar;b.jar".
		install("CLASSPATH", "end:b.jar");
		assertEquals("a.jar;b.jar", Files.readString(classpath));
		install("CLASSPATH", "end:c.jar");
		install("CLASSPATH", "pre:d.jar");
		assertEquals("d.jar;a.jar;b.jar;c.jar", Files.readString(classpath));
		// B.JAR matches the existing b.jar without regard to case, so nothing is added.
		install("CLASSPATH", "pre:B.JAR");
		assertEquals("d.jar;a.jar;b.jar;c.jar", Files.readString(classpath));
		// The byte for ü in ISO-8859-1 is not valid UTF-8, so the registry service's
		// Files.readString fails and the bean must leave the value's bytes as they are.
		byte[] latin1 = "C:\\B\u00fcro\\x.jar".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(classpath, latin1);
		install("CLASSPATH", "end:e.jar");
		assertArrayEquals(latin1, Files.readAllBytes(classpath));
	}

	@Test
	public void setValueWritesTheString() throws Exception {
		// The text after "=" is written to the value named by the last part of the path before it.
		install("SETvalue", "SOFTWARE\\Example\\Greeting=hello");
		assertEquals("hello", Files.readString(hklm("SOFTWARE/Example/Greeting")));
	}

	@Test
	public void deleteValueRemovesItAndPassesOverAMissingOne() throws Exception {
		put("SOFTWARE/Example/Greeting", "hello");
		install("DELETEvalue", "SOFTWARE\\Example\\Greeting");
		assertFalse(Files.exists(hklm("SOFTWARE/Example/Greeting")));
		// Only the value goes; its key stays.
		assertTrue(Files.isDirectory(hklm("SOFTWARE/Example")));
		// The value is gone now, and this second delete must not throw, although the registry
		// service throws for a missing value.
		install("DELETEvalue", "SOFTWARE\\Example\\Greeting");
	}

	@Test
	public void createKeyMakesTheKey() {
		install("CREATEkey", "SOFTWARE\\Example");
		assertTrue(Files.isDirectory(hklm("SOFTWARE/Example")));
	}

	@Test
	public void deleteKeyRemovesTheKeyWithItsValues() throws Exception {
		put("SOFTWARE/Example/Sub/Greeting", "hello");
		install("DELETEkey", "SOFTWARE\\Example");
		assertFalse(Files.exists(hklm("SOFTWARE/Example")));
		// The key's subkeys and values go with it, but its parent stays.
		assertTrue(Files.isDirectory(hklm("SOFTWARE")));
	}

	/** What WASpath and HTTPpath leave in the bean's field e, which nothing reads. */
	private List<?> found(NTregistryPA bean) throws Exception {
		Field e = NTregistryPA.class.getDeclaredField("e");
		e.setAccessible(true);
		// Collections.list drains the enumeration, so it can be read only once per bean.
		return Collections.list((Enumeration<?>)e.get(bean));
	}

	@Test
	public void wasPathReadsTheLastSubkey() throws Exception {
		put("SOFTWARE/WAS/4.0/APPSERVER_ROOT", "C:\\WAS4");
		put("SOFTWARE/WAS/5.0/APPSERVER_ROOT", "C:\\WAS5");
		// Version is a value, not a subkey, and the 5.0 subkey's APPSERVER_ROOT is the one
		// expected.
		put("SOFTWARE/WAS/Version", "5.0");
		assertEquals(List.of("C:\\WAS5"), found(install("WASpath", "SOFTWARE\\WAS")));
	}

	@Test
	public void httpPathReadsTheFirstSubkeyAndNeedsOne() throws Exception {
		put("SOFTWARE/HTTP/1.3/ServerRoot", "C:\\HTTP13");
		put("SOFTWARE/HTTP/2.0/ServerRoot", "C:\\HTTP20");
		assertEquals(List.of("C:\\HTTP13"), found(install("HTTPpath", "SOFTWARE\\HTTP")));
		Files.createDirectories(hklm("SOFTWARE/Empty"));
		// A key with no subkeys lets NoSuchElementException escape install.
		assertThrows(NoSuchElementException.class, () -> install("HTTPpath", "SOFTWARE\\Empty"));
	}

	@Test
	public void featuresGetsAnAnswerFromTheProductService() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured so that the test can check that nothing is printed, and the
		// finally block restores it even if install throws.
		System.setOut(new PrintStream(printed));
		try {
			install("FEATURES", "");
		} finally {
			System.setOut(out);
		}
		assertEquals("", printed.toString());
	}

	@Test
	public void uninstallDeletesTheKeyButNotOneThatWasOnlyRead() throws Exception {
		put("SOFTWARE/Example/Greeting", "hello");
		NTregistryPA bean = new NTregistryPA();
		bean.setRegistryKey("SOFTWARE\\Example");
		bean.uninstall(new ProductActionSupport());
		assertFalse(Files.exists(hklm("SOFTWARE/Example")));
		// The key is already gone, so this uninstall must not throw.
		bean.uninstall(new ProductActionSupport());
		put("SOFTWARE/WAS/5.0/APPSERVER_ROOT", "C:\\WAS5");
		bean.setExeAction("WASpath");
		bean.setRegistryKey("SOFTWARE\\WAS");
		// With WASpath set, uninstall must leave the key it only read.
		bean.uninstall(new ProductActionSupport());
		assertTrue(Files.exists(hklm("SOFTWARE/WAS/5.0/APPSERVER_ROOT")));
	}
}
