/*
 * Runs FileDownload against StubServer and records each message its Handler gets as text. Progress
 * messages (what 1) carry their percentage; any other kind is recorded by its what alone. A good
 * download must end with 100 % progress then 2 and leave the file in the app's files folder. A
 * missing path must send only 3 and leave no file.
 */
package com.fenlezo.android.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenlezo.android.framework.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

	private final List<String> messages = new ArrayList<String>();

	@Test
	public void fileArrivesWithProgressThenDoneAndAMissingOneFails() throws Exception {
		StubServer.start();
		download("http://dl.cinema-app.example/dl/Movie800_hui.apk", "Movie800_hui.apk");
		// Only the last two entries are compared: 100 % progress, then 2.
		assertEquals("[1:100, 2]", messages.subList(messages.size() - 2, messages.size()).toString());
		assertEquals("stand-in download of /dl/Movie800_hui.apk\n", new String(
				Files.readAllBytes(new File(Application.getAppFilesPath(), "Movie800_hui.apk").toPath()), "UTF-8"));

		messages.clear();
		download("http://dl.cinema-app.example/no/such.apk", "such.apk");
		// The whole list is compared, so the failed download must send no progress before 3.
		assertEquals("[3]", messages.toString());
		assertFalse(new File(Application.getAppFilesPath(), "such.apk").exists());
	}

	private void download(String url, String name) throws InterruptedException {
		new FileDownload(Application.getInstance()).download(url, name, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Robolectric runs the test on the main thread, so this handler is bound to the
				// main looper idled below.
				messages.add(msg.what == 1 ? "1:" + msg.arg1 : String.valueOf(msg.what));
			}
		});
		// Stops on 2 or 3, or after about 4 s.
		for (int i = 0; i < 200 && !(messages.contains("2") || messages.contains("3")); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
