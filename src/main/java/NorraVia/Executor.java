/*
 * Runs a request, either for effect alone or collecting its responses.
 */
package NorraVia;

import java.util.List;

/**
 * Runs a request.
 */
public interface Executor {

	void execute() throws Exception;

	List<Response> executeWithResults() throws Exception;
}
