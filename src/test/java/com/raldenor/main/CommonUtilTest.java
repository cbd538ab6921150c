/*
 * Robolectric tests for CommonUtil's download, deserialize and folder helpers, run with the
 * application context. The download test serves one sample PNG from a loopback socket in three
 * ways. It checks that each download form gives a result only when a length is declared and the
 * whole body arrives. The folder test builds a small tree under the created folder and checks
 * creating, counting and emptying one level.
 */
package com.raldenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
	private final CommonUtil m_util = new CommonUtil(RuntimeEnvironment.getApplication());

	/** /ok: the image with its length; /unknown: no length; /short: a longer length than is sent */
	@Test
	public void downloadsNeedTheDeclaredLengthAndTheWholeBody() throws IOException {
		byte[] png = Files.readAllBytes(new File("stubs/feed/sample/1102180001.png").toPath());
		// Port 0 picks a free port, and the server listens on loopback only with a backlog of 10.
		ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Serves one connection after another until server.close() in the finally block makes
			// accept throw, which ends the thread through the catch.
			while (true) {
				try (Socket s = server.accept()) {
					String strLine = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					// Only the request line is read to choose the header: /unknown sends no
					// Content-Length, /short declares 100 bytes more than the PNG it sends, and
					// any other path declares the exact length.
					String strLen = strLine.contains("/unknown") ? "" : "Content-Length: " + (png.length + (strLine.contains("/short") ? 100 : 0)) + "\r\n";
					OutputStream os = s.getOutputStream();
					// HTTP/1.0 with the socket closed by try-with-resources, so the body ends
					// where the connection ends.
					os.write(("HTTP/1.0 200 OK\r\n" + strLen + "\r\n").getBytes());
					os.write(png);
				} catch (IOException e) {
					return;
				}
			}
		}).start();
		String strBase = "http://127.0.0.1:" + server.getLocalPort();
		String strFile = Environment.getExternalStorageDirectory() + "/dl.img";
		try {
			assertNotNull(m_util.fnDownloadFile_Bitmap(strBase + "/ok"));
			assertEquals(png.length, m_util.fnDownloadFile_ByteArray(strBase + "/ok", false).size());
			// The save helper returns the target path on success and an empty string when the body
			// falls short.
			assertEquals(strFile, m_util.fnDownloadFile_Save(strBase + "/ok", strFile));

			assertNull(m_util.fnDownloadFile_Bitmap(strBase + "/unknown"));
			assertNull(m_util.fnDownloadFile_ByteArray(strBase + "/unknown", false));

			// Removes the file saved from /ok, so the check after the /short save shows that a
			// failed save leaves no file behind.
			new File(strFile).delete();
			assertNull(m_util.fnDownloadFile_Bitmap(strBase + "/short"));
			assertNull(m_util.fnDownloadFile_ByteArray(strBase + "/short", true));
			assertEquals("", m_util.fnDownloadFile_Save(strBase + "/short", strFile));
			assertFalse(new File(strFile).exists());
		} finally {
			server.close();
		}
	}

	@Test
	public void deserializeGivesNullForAStringThatCannotBeReadBack() throws IOException {
		// Bytes that encode and decode fine but are no serialized object must give null, not an
		// exception.
		assertNull(m_util.fndeserialize(m_util.encodeBytes("no object".getBytes())));
	}

	@Test
	public void folderHelpersCreateCountAndEmptyOneLevel() throws IOException {
		String strRoot = m_util.fnFolder_Create("raldenor");
		assertTrue(new File(strRoot).isDirectory());
		// The parent folder none does not exist, so creating one level under it returns a path
		// that is absent, and counting a missing folder gives 0.
		assertFalse(new File(m_util.fnFolder_Create("none/scrap")).exists());
		assertEquals(0, m_util.fnFolder_GetFileCnt(strRoot + "/none"));

		new File(strRoot + "/a.img").createNewFile();
		new File(m_util.fnFolder_Create("raldenor/scrap") + "/b.img").createNewFile();
		// Two entries, a.img and the scrap folder: the count stays 2 after scrap is emptied, so it
		// counts one level of entries, folders included, and not the files in subfolders.
		assertEquals(2, m_util.fnFolder_GetFileCnt(strRoot));
		// A path to a file counts as 0.
		assertEquals(0, m_util.fnFolder_GetFileCnt(strRoot + "/a.img"));

		int[] nSteps = {0};
		m_util.fnFolder_DeleteAll(strRoot + "/scrap", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) { nSteps[0] += msg.what; }
		});
		// Runs the messages posted to the main looper, so the handler has summed them before the
		// check.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		// For a folder holding one file, the what values posted sum to 2.
		assertEquals(2, nSteps[0]);
		assertEquals(0, m_util.fnFolder_GetFileCnt(strRoot + "/scrap"));
		assertEquals(2, m_util.fnFolder_GetFileCnt(strRoot));
	}
}
