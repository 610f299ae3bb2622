/*
 * Checked exception holding a numeric response code, which getMessage reports after a fixed
 * prefix.
 */
package at.ages.produktwarnung.exception;

public class RequestException extends Exception {
	
	public int code;
	
	public RequestException(int code) {
		this.code = code;
	}

    @Override
    public String getMessage() {
        return "Request Exception: Response: " + code;
    }
}
