package ValneTra;

/**
 * Thrown by flashImage when an image or a step of the upgrade fails. errorCode tells which check
 * failed; flashDialog picks the message shown for it.
 */
public class flashException extends Exception {
	public int errorCode;

	public flashException(int errorCode) {
		super("flash error " + errorCode);
		this.errorCode = errorCode;
	}
}
