/*
 * Logs one line through the static Logger to a FileLogListener set on a new temporary directory,
 * releases the Logger, then prints each regular file found anywhere under that directory.
 */
package com.obmelio.example;

import com.obmelio.commonLib.android.log.FileLogListener;
import com.obmelio.commonLib.android.log.Logger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: a caller logs through Logger to a FileLogListener. Run it with
 * mvn -B test -Dtest=LogFileExample
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileExample {
	@Test
	public void logToAFile() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		FileLogListener listener = new FileLogListener();
		listener.setDir(dir.getPath());
		Logger.setTag("example");
		Logger.addListener(listener);
		Logger.i("Remote", "connected to the receiver");
		// Release comes before the walk, so the files are read only once logging is over.
		Logger.release();

		Files.walk(dir.toPath()).filter(Files::isRegularFile).forEach(path -> {
			try {
				System.out.println("Wrote " + path + ":");
				System.out.print(new String(Files.readAllBytes(path), "UTF-8"));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
	}
}
