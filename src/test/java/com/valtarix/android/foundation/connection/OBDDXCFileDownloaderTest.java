/*
 * Tests that OBDDXCFileDownloader resumes a download from the .tmp file and the .conf length an
 * earlier run left next to the target. A loopback server answers each Range request with 206 and
 * the asked slice, and records every Range header. The test polls the main looper until the
 * delegate reports completion or failure, then checks the ranges asked for, the assembled file and
 * that the side files are gone.
 */
package com.valtarix.android.foundation.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OBDDXCFileDownloaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void resumesAPartialFileWithRange() throws Exception {
		// Byte i is (byte)(i * 7), so offsets can be told apart; byte 300, for example, is 2100
		// mod 256 = 52.
		final byte[] content = new byte[1000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 7);
		}
		final List<String> ranges = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.bin", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
			m.matches();
			int start = Integer.parseInt(m.group(1));
			// The end is clamped to the last index: bytes=300-1000 gets bytes 300 to 999, that is
			// 700 bytes, with Content-Range "bytes 300-999/1000".
			int end = Math.min(Integer.parseInt(m.group(2)), content.length - 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
			ex.sendResponseHeaders(206, end - start + 1);
			ex.getResponseBody().write(content, start, end - start + 1);
			ex.close();
		});
		server.start();

		// An earlier run stored the first 300 bytes and the total length.
		String path = folder.getRoot() + "/file.bin";
		FileOutputStream tmp = new FileOutputStream(path + ".tmp");
		tmp.write(content, 0, 300);
		tmp.close();
		// writeLong stores the total of 1000 as eight big-endian bytes.
		RandomAccessFile conf = new RandomAccessFile(path + ".conf", "rw");
		conf.writeLong(content.length);
		conf.close();

		final String[] completed = new String[1];
		final int[] failed = {0};
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
		OBDDXCFileDownloader downloader = new OBDDXCFileDownloader();
		try {
			assertTrue(downloader.downloadFile(url, path, new OBDDXCFileDownloader.DDXCDownloaderDelegate() {
				@Override
				public void onDDXCCompleted(String requestUrl, String targetFileName) {
					completed[0] = targetFileName;
				}

				@Override
				public void onDDXCProgress(int currentSize, int totalSize) {
				}

				@Override
				public void onDDXCFailed(String u, String fileName, int connectionError, int downloadError) {
					// Keeps the download error if non-zero, else the connection error, so any
					// reported failure makes failed non-zero.
					failed[0] = downloadError != 0 ? downloadError : connectionError;
				}
			}));
			// Up to about ten seconds, idling the main looper each round so delegate calls posted
			// there can run.
			for (int i = 0; i < 1000 && completed[0] == null && failed[0] == 0; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// The server is stopped even when the download or the wait throws.
			server.stop(0);
		}

		assertEquals(0, failed[0]);
		assertEquals(path, completed[0]);
		// Only the missing bytes were asked for.
		assertEquals("[bytes=300-1000]", ranges.toString());
		assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
		// After completion only the target file remains; the .tmp and .conf files are removed.
		assertFalse(new File(path + ".tmp").exists());
		assertFalse(new File(path + ".conf").exists());
	}
}
