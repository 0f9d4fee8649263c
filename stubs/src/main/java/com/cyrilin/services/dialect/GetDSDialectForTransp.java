/*
 * Stand-in for the flow runtime's dialect service: the SQL dialect (h2, mssql, oracle, db2,
 * mysql, postgres) of the data source named by the first argument, from its metadata. The name
 * is looked up as java:comp/env/jdbc/NAME.
 */
package com.cyrilin.services.dialect;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;

public class GetDSDialectForTransp implements IInvokable {
	public Object run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/" + args[0]);
			try (Connection conn = ds.getConnection()) {
				String product = conn.getMetaData().getDatabaseProductName().toLowerCase();
				String[][] dialects = { { "microsoft", "mssql" }, { "oracle", "oracle" }, { "db2", "db2" },
						{ "mysql", "mysql" }, { "postgres", "postgres" }, { "h2", "h2" } };
				for (String[] dialect : dialects) {
					if (product.contains(dialect[0])) {
						return dialect[1];
					}
				}
				return product;
			}
		} catch (Exception e) {
			throw new TransformException("No dialect for data source " + args[0], e);
		}
	}
}
