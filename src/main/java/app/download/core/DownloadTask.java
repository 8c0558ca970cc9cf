/*
 * Describes one download, where the key doubles as the request URL. The temp and final files must
 * be set before FileDownloader accepts the task. Equality and hashing come from a digest of the
 * key (or of altKey when set), not from the target files.
 */
package app.download.core;

import java.io.File;

/**
 * File downloading task
 */
final class DownloadTask {
	
	/* member vars */
	
    private String url;
    private File tempFile;
    /**
     * expectedSize and bufferSize keep these defaults unless the constructor receives a positive
     * value; zero or a negative value leaves them as they are.
     */
    private long expectedSize = -1L;
    private File finalFile;
    private String altKey = null;
    private String key;
    private String name;
    private int bufferSize = 1000;
	
	/* methods */
	
	public DownloadTask(String key, String name) {
		this(key, name, -1L, -1);
	}
	
	public DownloadTask(String key, String name, long expectedSize, int bufferSize) {
		this.key = key;
        // url starts equal to key; FileDownloader later overwrites it through setUrl with the
        // connection's final URL, while key stays the value used to connect.
        url = this.key;
		this.name = name;
		
		/* optional vars */
		if (expectedSize > 0)
			this.expectedSize = expectedSize;
		if (bufferSize > 0)
			this.bufferSize = bufferSize;
	}
	
	/**
	 * <p>Get target temp file</p>
	 */
    public File getTempFile() {
		return tempFile;
	}

	/**
	 * <p>Get target final file</p>
	 */
    public File getFinalFile() {
		return finalFile;
	}
	public String getKey() {
		return key;
	}

    public void setFinalFile(File finalFile) {
		this.finalFile = finalFile;
	}

    public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}

    public void setUrl(String url) {
		this.url = url;
	}

    public boolean isValid() {
		// A hashCode of 0 means the digest came back empty, so a key that cannot be digested is
		// rejected too.
		return !StringUtils.isEmpty(key) && hashCode() != 0 &&
					finalFile != null && tempFile != null;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only the int hash codes are compared, so any object whose hashCode matches counts as
		// equal.
		return (o != null && o.hashCode() == hashCode());
	}
	
	// identity comes from the digest of the alternate key if present, else of the key
	@Override
	public int hashCode() {
		if (!StringUtils.isEmpty(altKey)) {
			final String code = HashUtils.digest(altKey);
			if (!StringUtils.isEmpty(code))
				return code.hashCode();
		}
		final String code2 = HashUtils.digest(key);
		return StringUtils.isEmpty(code2) ? 0 : code2.hashCode();
	}

}
