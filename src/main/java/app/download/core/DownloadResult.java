package app.download.core;

/**
 * File downloading result
 */
class DownloadResult {
	
	/* member vars */
	
	private int code = 0;
	private Throwable cause;
	
	/* methods */
	
	public DownloadResult(int resultCode) {
		// FileDownloader treats 0 as success; every other value is a failure code.
		code = resultCode;
	}
	
	public DownloadResult(int resultCode, Throwable e) {
		this.cause = e;
		code = resultCode;
	}
	
	/**
	 * <p>Get result code</p>
	 */
	public int getCode() {
		return code;
	}
}
