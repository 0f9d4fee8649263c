/*
 * Stand-in for the runtime's database access in its flows: statements with parameters on
 * jdbc/VolPayDB, the launcher's in-memory H2 database (its tables: the war's WEB-INF/volpaydb.sql).
 */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.TransformException;

public final class Db {
	static final String URL = "jdbc:h2:mem:VolPayDB;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";

	private Db() {
	}

	/** The rows of a query as data objects of the given name, a field for each column label. */
	public static List<DataObject> query(String name, String sql, Object... params) throws TransformException {
		try (Connection conn = DriverManager.getConnection(URL); PreparedStatement stmt = prepare(conn, sql, params);
				ResultSet rs = stmt.executeQuery()) {
			List<DataObject> rows = new ArrayList<>();
			while (rs.next()) {
				DataObject row = new DataObjectImpl(new DataObjectMetaInfo(name));
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.setField(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new TransformException(e.getMessage(), e);
		}
	}

	/** Runs an insert, update or delete; gives the number of rows it changed. */
	public static int update(String sql, Object... params) throws TransformException {
		try (Connection conn = DriverManager.getConnection(URL); PreparedStatement stmt = prepare(conn, sql, params)) {
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new TransformException(e.getMessage(), e);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
		return stmt;
	}
}
