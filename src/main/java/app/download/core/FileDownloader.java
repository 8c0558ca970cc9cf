/*
 * Performs one resumable HTTP GET for a DownloadTask, writing into the task's temp file and
 * renaming it to the final file once its length matches the expected total. download is the entry
 * point: canStart switches to the application context and validates the task, then the body is
 * copied in 2048-byte chunks while running stays true. Each outcome becomes a DownloadResult code:
 * 0 for success and 1, 100 to 103 or 150 to 153 for the other paths. The finally block clears
 * running and closes the connection and the file.
 */
package app.download.core;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * File downloader based on {@link HttpURLConnection}.
 */
class FileDownloader {
	
	/* member vars */
	
	private boolean running = false;
	private boolean paused = false;
	private Context context;
    private long totalLength = 0L;
	private DownloadTask task;
	
	/* methods */
	
	public FileDownloader(Context context, DownloadTask task) {
		this.context = context;
		this.task = task;
		this.running = false;
		this.paused = false;
	}
	
	private boolean canStart() {
		try {
			// A null context throws here, so the call returns 151 instead of crashing.
			context = context.getApplicationContext();
		} catch (Throwable e) {
			return false;
		}
		return task.isValid();
	}
	
	public DownloadResult download() {
		if (canStart()) {
			this.running = true;
			this.paused = false;
			HttpURLConnection conn = null;
			RandomAccessFile access = null;
			try {
				conn = ConnectionFactory.openConnection(context, task.getKey());
				if (conn == null) {
					throw new NullPointerException();
				}
				long currentPos = 0L;
				conn.setRequestMethod("GET");
				// Bytes already in the temp file set the resume point; for example, 4096 bytes on
				// disk sends "bytes=4096-".
				currentPos = task.getTempFile().length();
				if (currentPos > 0L) {
					conn.setRequestProperty("RANGE", String.format("bytes=%d-", currentPos));
				}
				if (conn.getResponseCode() >= 200 &&
						conn.getResponseCode() < 300) {
					// Any 2xx code other than 206 means the server sent the whole body, so writing
					// restarts at offset 0.
					if (conn.getResponseCode() != 206) {
						currentPos = 0L;
					}
					final InputStream stream = conn.getInputStream();
					if (stream == null) {
						throw new NullPointerException();
					}
					task.setUrl(conn.getURL().toURI().toString());
					// A length of -1 means the size is unknown; completion then cannot be checked,
					// so the method returns 153.
					long length = conn.getContentLength();
					if (length != -1L) {
						// Example: 4096 bytes on disk plus a 206 reply with length 1000 gives
						// totalLength 5096.
						totalLength = currentPos + length;

						File file = FileUtils.prepareFile(task.getTempFile());
						if (file == null) {
							return new DownloadResult(150);
						}
						// create file for writing
						access = new RandomAccessFile(file, "rw");
						access.seek(currentPos);

						byte[] buffer = new byte[2048];
						// downloading progressively
						while (running) {
							int readLength = stream.read(buffer);
							if (readLength > 0) {
								access.write(buffer, 0, readLength);
							} else break;
						}
						// download finishing...
						if (totalLength == task.getTempFile().length()) {
							if (task.getTempFile().renameTo(task.getFinalFile())) {
								return new DownloadResult(0);
							}
							return new DownloadResult(103);
						}
						// A short file with running still set gives 102; otherwise the method
						// returns 1.
						if (running) {
							return new DownloadResult(102);
						}
						return new DownloadResult(1);
					}
					return new DownloadResult(153);
				}
				return new DownloadResult(152);

			} catch (ConnectException e) {
				return new DownloadResult(100, e);

			} catch (SocketTimeoutException e) {
				return new DownloadResult(100, e);

			} catch (UnknownHostException e) {
				return new DownloadResult(100, e);

			} catch (SocketException e) {
				return new DownloadResult(100, e);

			} catch (NullPointerException e) {
				return new DownloadResult(150, e);

			} catch (Exception e) {
				return new DownloadResult(100, e);

            } finally {
				// halt process
				running = false;
				
				// close http connection
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Throwable e) { }
				}
				
				// close local file I/O
				if (access != null) {
					try {
						access.close();
					} catch (Throwable e) { }
				}
			}
        }
        return new DownloadResult(151);
	}
	
}
