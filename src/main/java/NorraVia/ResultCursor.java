package NorraVia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The open result of an executed query.
 */
public class ResultCursor implements Cursor {

    private final ResultSet resultSet;

    private final Statement statement;

    /**
     * @param resultSet the result
     * @param statement the statement to close with the result, or null to leave it open
     */
    ResultCursor(ResultSet resultSet, Statement statement) {
        this.resultSet = resultSet;
        this.statement = statement;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    public void close() throws SQLException {
        resultSet.close();
        if (statement != null) {
            statement.close();
        }
    }
}
