/*
 * Robolectric tests of FileDownloader against a local HttpServer on a free loopback port. The
 * server answers every path with the five bytes "hello", typed as an Android package. External
 * storage is shadowed as mounted with space, so code that checks it finds room. Each test sends a
 * request through download, which waits for the listener's finish or error and then for the
 * DownloadWorker thread to end.
 */
package com.iflytek.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.iflytek.net.callback.ResultCallback;
import com.iflytek.net.listener.EventListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer peer;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The external storage directory is given 100000 blocks as total, free and available
		// counts.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Port 0 lets the system choose a free port, which download reads back through
		// peer.getAddress().
		peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		peer.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			// The length 5 matches the body, so the response is sent with a fixed Content-Length
			// and not chunked.
			ex.sendResponseHeaders(200, 5);
			try (OutputStream os = ex.getResponseBody()) {
				os.write("hello".getBytes());
			}
		});
		peer.start();
	}

	@After
	public void tearDown() {
		peer.stop(0);
	}

	@Test
	public void aFolderAsSpecifiedPathGetsTheFileInside() throws Exception {
		File dir = tmp.newFolder("apk");
		File saved = new File(download(new FileDownloader(), null, dir.getPath()));
		// A folder given as the specified path stays a folder, and the downloaded file is placed
		// inside it with the server's body.
		assertTrue(dir.isDirectory());
		assertEquals(dir, saved.getParentFile());
		assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void aResumedRequestKeepsTheEarlierSpecifiedFile() throws Exception {
		FileDownloader downloader = new FileDownloader();
		File first = new File(tmp.getRoot(), "first.apk");
		download(downloader, null, first.getPath());
		File partial = tmp.newFile("second.tmp");
		// The second request names only a current path, second.tmp, and the file is saved as
		// second.apk beside it. Meanwhile the first request's first.apk must still exist.
		assertEquals(new File(tmp.getRoot(), "second.apk").getPath(), download(downloader, partial.getPath(), null));
		assertTrue(first.exists());
	}

	/** One request through the downloader, to its worker's end; the saved file's path. */
	private String download(FileDownloader downloader, String currentPath, String specifiedPath) throws Exception {
		// Completed by either onFinish or onError, so a failure shows up in the assertion as an
		// "error code message" string instead of a timeout.
		CompletableFuture<String> saved = new CompletableFuture<>();
		downloader.setListener(new EventListener() {
			public void onProgress(int progress) {}
			public void onFinish(String path) { saved.complete(path); }
			public void onStart(long length, String type, String path, String eTag, ResultCallback callback) {}
			public void onError(int code, String message) { saved.complete("error " + code + " " + message); }
		});
		downloader.sendRequest("http://127.0.0.1:" + peer.getAddress().getPort() + "/a.apk", currentPath, specifiedPath);
		// Throws TimeoutException if neither callback comes within 10 s.
		String path = saved.get(10, TimeUnit.SECONDS);
		// Waits until no thread named DownloadWorker is alive, so the next request and the
		// temporary-folder cleanup do not overlap the worker.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("DownloadWorker")))
			Thread.sleep(10);
		return path;
	}
}
