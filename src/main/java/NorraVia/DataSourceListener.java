package NorraVia;

/**
 * Receives the steps of a data source's request: the last look before it is sent, and each row.
 */
public interface DataSourceListener {

	void beforeRequest() throws ServiceException;

	void onRow(DataRow row) throws ServiceException;
}
