/*
 * Checks that execute starts the program named by the bean, by waiting for the file that the
 * program creates to appear.
 */
import com.installshield.wizard.WizardBeanEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs StartExternalProgram as the host does.
 */
public class StartExternalProgramTest {

	@Test
	public void executeStartsTheProgram(@TempDir Path dir) throws Exception {
		Path started = dir.resolve("started");
		StartExternalProgram bean = new StartExternalProgram();
		// This relies on a touch command being on the path.
		bean.setProgramName("touch " + started);
		WizardBeanEvent evt = new WizardBeanEvent();
		bean.initializeWizardBean(evt);
		bean.execute(evt);
		// Polls up to 100 times at 50 ms, about 5 seconds, since the file may appear after execute
		// returns.
		for (int i = 0; i < 100 && !Files.exists(started); i++) {
			Thread.sleep(50);
		}
		assertTrue(Files.exists(started));
	}
}
