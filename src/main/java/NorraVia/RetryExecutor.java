/*
 * Runs a delegate Executor inside a retry loop. Each DriverException goes to handleFailure, which
 * uses SqlExceptions to decide whether to rethrow, to loop again silently or to return an error to
 * retry. shouldRetry then either sleeps with a growing wait or stops once attemptCount reaches
 * maxRetries. Errors gathered along the way stay in errors until a success clears them, and run
 * rethrows the first or last of them after the loop. The counters and waitTime live on the
 * instance and are reset after each success.
 */
package NorraVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes retry N times.
 */
public class RetryExecutor implements Executor {
	
	private int maxRetries;
	private int maxWaitTime;
	private int waitTime;
	private int initialWaitTime;
	private int attemptCount;
	private int failureCount;
	private List<DriverException> errors;
	private RequestConfig config;

	protected Executor delegate;
	
	public RetryExecutor(RequestConfig config, Executor delegate) {
		// The wait and retry count come from the config properties, then from Settings, then
		// default to 2000 ms and 4 retries.
		this(config, delegate, RetryExecutor.waitTimeFrom(config), RetryExecutor.maxRetriesFrom(config));
	}
	
	public RetryExecutor(RequestConfig config, Executor delegate, int waitTime, int maxRetries) {
		// A maxWaitTime of -1 leaves the doubled wait uncapped.
		this(config, delegate, waitTime, maxRetries, -1);
	}
	
	public RetryExecutor(RequestConfig config, Executor delegate, int waitTime, int maxRetries, int maxWaitTime) {
		this.config = config;
		this.delegate = delegate;
		this.errors = new ArrayList<DriverException>();
		this.attemptCount = 0;
		this.waitTime = waitTime;
		this.initialWaitTime = waitTime;
		this.maxRetries = maxRetries;
		this.maxWaitTime = maxWaitTime;
		this.failureCount = 0;
	}
	
	protected void sleep(int millis) {
		try {
			// An interrupt is logged and swallowed; the wait simply ends early.
			Thread.sleep(millis);
		} catch (InterruptedException e) { ErrorLogger.log(e); }
	}
	
	protected Connection createConnection() throws Exception {
		// Only a LoggableRequest config yields a connection to invalidate. Otherwise null comes
		// back and nothing is invalidated.
		if (!(this.config instanceof LoggableRequest)) { return null; }
		return ConnectionFactory.create((LoggableRequest)this.config);
	}
	
	/**
	 * Returns the error to retry, returns null to loop again without counting a retry, or throws.
	 */
	private DriverException handleFailure(DriverException e, boolean instanceRequest) throws Exception {
		if (SqlExceptions.isContextualException(e)) { return e; }
		DriverException re = SqlExceptions.findDataException(e);
		boolean dataKind = SqlExceptions.isDataException(re);
		if (dataKind) {
			Connection c = this.createConnection();
			if (c != null) { c.invalidate(); }
		}
		if (re != null) {
			// For instance requests the delegate runs once more right here, ahead of the loop's
			// own next attempt.
			if (instanceRequest) { this.executeDelegate(); }
			this.failureCount += 1;
			// A second data failure throws. The first one only loops again.
			if (this.failureCount >= 2) {
				if (dataKind && !instanceRequest) {
					throw SqlExceptions.stripDataKind(e);
				}
				throw e;
			}
			// continue the loop without counting a retry
			return null;
		}
		re = SqlExceptions.findContextualException(e);
		if (re != null) {
			// Temporary contextual errors are thrown at once rather than retried.
			if (SqlExceptions.isTemporaryException(re)) {
				throw re;
			}
			// A non-temporary contextual error is handed back to be retried through shouldRetry.
			return re;
		}
		// other exception
		throw e;
	}
	
	private boolean shouldRetry(DriverException e) throws Exception {
		int errSubCode = SqlExceptions.getErrorSubcode(e);
		// A positive sub-code replaces maxRetries for the rest of this instance's life.
		if (errSubCode > 0) { this.maxRetries = errSubCode; }
		// With maxRetries 4, failures at attemptCount 0 to 3 are retried. The failure seen at
		// attemptCount 4 ends the loop.
		if (this.attemptCount >= this.maxRetries) { // done retrying
			this.errors.add(e);
			for (int idx = 0; idx < this.errors.size(); idx += 1) {
				// Every collected error, not just the last, is converted and marked as having
				// exhausted its retries.
				ErrorInfoException se = SqlExceptions.asSqlExceptionOfDefault(this.errors.get(idx));
				se.setRetriesExhausted(true);
				this.errors.set(idx, se);
			}
			return false;
		}
		
		// continue request loop
		int intervalMillis = SqlExceptions.getErrorDetail(e);
		// A positive detail is used as the wait in ms and kept for later retries. A negative one
		// keeps the current wait and doubles it after sleeping; for example 2000 ms becomes 4000,
		// or 3000 if maxWaitTime is 3000. A zero detail neither replaces nor doubles the wait.
		if (intervalMillis > 0) {
			this.waitTime = intervalMillis; 
		}
		this.sleep(this.waitTime);
		if (intervalMillis < 0) {
			// update wait time
			this.waitTime *= 2;
			if (this.maxWaitTime > 0) {
				this.waitTime = Math.min(this.waitTime,this.maxWaitTime);
			}
		}
		return true;
	}
	
	private void throwLastError(boolean instanceRequest) throws DriverException {
		if (this.errors.size() == 0) { return; }
		DriverException e = null;
		// Instance requests rethrow the first collected error, and other requests the last. A
		// contextual kind is stripped before throwing.
		if (instanceRequest) { e = this.errors.get(0); }
		else { e = this.errors.get(this.errors.size() - 1); }
		if (SqlExceptions.findContextualException(e) != null) {
			e = SqlExceptions.stripContextualKind(e);
		}
		throw e;
	}
	
	public void run(boolean instanceRequest) throws DriverException {
		try {
			this.execute();
		} catch (Exception e) {
			// Any exception from the loop, including those thrown by handleFailure, is converted
			// before it leaves run.
			throw SqlExceptions.asSqlExceptionDefault(e);
		}
		this.throwLastError(instanceRequest);
	}

	@Override
	public void execute() throws Exception {
		boolean allSucceeded = false;
		// isExhausted guards the loop as well, so repeated silent data failures cannot spin
		// forever.
		while (!isExhausted()) {
			try {
				this.delegate.execute();
				allSucceeded = true;
				this.attemptCount = 0;
				this.waitTime = this.initialWaitTime;
				this.failureCount = 0;
				break;
			} catch (DriverException e) {
				DriverException reError = this.handleFailure(e, false);
				if (reError == null) { continue; }
				if (shouldRetry(reError)) { recordRetry(reError); continue; }
				break;
			}

		}
		// After a final failure the errors are kept, so throwLastError and getErrors can still see
		// them.
		if (allSucceeded) { this.errors.clear(); }
	}
	
	public void executeDelegate() throws Exception {
		this.delegate.execute();
	}
	
	@Override
	public List<Response> executeWithResults() throws Exception {
		boolean allSucceeded = false;
		List<Response> results = null;
		while (!isExhausted()) {
			try {
				results = this.delegate.executeWithResults();
				allSucceeded = true;
				this.attemptCount = 0;
				this.failureCount = 0;
				this.waitTime = this.initialWaitTime;
				break;
			} catch (DriverException e) {
				DriverException reError = this.handleFailure(e, true);
				if (reError == null) { continue; }
				// After recording the retry the delegate runs once with its results discarded, and
				// then the loop calls executeWithResults again.
				if (shouldRetry(reError)) { recordRetry(reError); executeDelegate(); continue; }
				break;
			}
		}
		if (allSucceeded) { this.errors.clear(); }
		return results;
	}
	
	public List<DriverException> getErrors() { return this.errors; }
	
	private boolean isExhausted() {
		// handleFailure already throws when failureCount reaches 2, so this bound serves only as a
		// backstop.
		if (this.failureCount > 2) { return true; }
		if (this.attemptCount > this.maxRetries) { return true; }
		return false;
	}
	
	private void recordRetry(DriverException e) {
		this.attemptCount += 1;
		this.errors.add(e);
		if (this.config instanceof LoggableRequest) {
			((LoggableRequest) this.config).log(2,
					LogLevel.INFO,
					MessageFormatter.format("Retrying the request attempt number [{0}] after finding error: {1}",this.attemptCount,NumberParser.errorText(e)));
		}
	}
	
	public static int waitTimeFrom(RequestConfig config) {
		int explicitWaitTime = -1;
		// A missing, unparseable or negative RetryWaitTime property falls through to the Settings
		// value, and parse exceptions are ignored.
		try { explicitWaitTime = NumberParser.parseInt(config.getProperty("RetryWaitTime"),-1); }
		catch (ServiceException e) {}
		if (explicitWaitTime > -1) { return explicitWaitTime; }
		else if (Settings.instance.getInt(SettingKey.RetryWaitTime) > -1) {
			return Settings.instance.getInt(SettingKey.RetryWaitTime);
		}
		else { return 2000; }
	}
	
	public static int maxRetriesFrom(RequestConfig config) {
		int explicitMaxRetries = -1;
		// MaximumRequestRetries falls back the same way, first to Settings and then to 4.
		try { explicitMaxRetries = NumberParser.parseInt(config.getProperty("MaximumRequestRetries"),-1); }
		catch (ServiceException e) {}
		if (explicitMaxRetries > -1) { return explicitMaxRetries; }
		else if (Settings.instance.getInt(SettingKey.MaximumRequestRetries) > -1) {
			return Settings.instance.getInt(SettingKey.MaximumRequestRetries);
		} else { return 4; }
	}
	
}
