package NorraVia;

/**
 * The connection a request runs on; once invalidated it is not handed out again.
 */
public class Connection {

	private boolean valid = true;

	public void invalidate() {
		valid = false;
	}

	public boolean isValid() {
		return valid;
	}
}
