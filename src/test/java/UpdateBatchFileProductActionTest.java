/*
 * Checks that install rewrites a batch file in place, replacing the marker ChangeToDestDir with
 * the new string, and leaves a missing file alone. The flag decides whether backslashes in the new
 * string become slashes.
 */
import com.installshield.product.ProductActionSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/**
 * Runs UpdateBatchFileProductAction as the host does.
 */
public class UpdateBatchFileProductActionTest {

	@TempDir
	Path dir;

	private void install(Path file, String newString, String convertBackslashes) throws Exception {
		UpdateBatchFileProductAction bean = new UpdateBatchFileProductAction();
		bean.setFileName(file.toString());
		bean.setNewString(newString);
		bean.setConvertBackslashes(convertBackslashes);
		bean.install(new ProductActionSupport());
	}

	@Test
	public void installReplacesEveryOccurrenceOnceAndPadsAShorterFile() throws Exception {
		Path file = dir.resolve("setenv.bat");
		// Here the marker occurs twice; the original is 42 characters long.
		String original = "cd ChangeToDestDir\\bin && ChangeToDestDir\n";
		Files.writeString(file, original);
		install(file, "C:\\app", "TRUE");
		// Only the new string's backslashes are converted, so "\bin" stays. The line end becomes
		// the system separator, giving 24 characters with "\n", so 18 spaces pad the file to its
		// old length.
		String rewritten = "cd C:/app\\bin && C:/app" + System.lineSeparator();
		assertEquals(rewritten + " ".repeat(original.length() - rewritten.length()), Files.readString(file));
		Files.writeString(file, "ChangeToDestDir\n");
		// The new string contains the marker itself, so each occurrence must be replaced only
		// once; the timeout stops a replacement that never ends.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> install(file, "/opt/ChangeToDestDir", "false"));
		assertEquals("/opt/ChangeToDestDir" + System.lineSeparator(), Files.readString(file));
	}

	@Test
	public void installLeavesAMissingFileAlone() throws Exception {
		Path file = dir.resolve("missing.bat");
		install(file, "C:\\app", "true");
		// No file is created for a missing one.
		assertFalse(Files.exists(file));
	}
}
