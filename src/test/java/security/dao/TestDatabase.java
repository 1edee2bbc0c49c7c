/*
 * Gives the tests plain JDBC access to the local MariaDB server, as root with an empty password.
 * reset rebuilds seguridad_test. execute and count each open a short-lived connection of their
 * own, outside the thread's Hibernate session.
 */
package security.dao;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import security.dao.util.HibernateUtil;

/** Lays the test database seguridad_test anew from schema.sql and the tests' own data. */
public class TestDatabase {

	public static void reset() throws Exception {
		// Drops the thread's unfinished Hibernate work before the tables are replaced.
		HibernateUtil.rollbackTransaction();
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "");
				Statement statement = connection.createStatement()) {
			statement.execute("CREATE DATABASE IF NOT EXISTS seguridad_test");
			statement.execute("USE seguridad_test");
			for (String file : new String[] { "/schema.sql", "/test-data.sql" }) {
				// Statements are split on a semicolon at a line end, so each must end its line
				// with ";". Pieces holding only "--" comment lines or blanks, such as the tail
				// after the last statement, are skipped. Comments inside a statement are sent as
				// written.
				for (String sql : read(file).split(";\\s*\\n")) {
					if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
						statement.execute(sql);
					}
				}
			}
		}
	}

	public static void execute(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/seguridad_test", "root", "");
				Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	public static long count(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/seguridad_test", "root", "");
				Statement statement = connection.createStatement();
				java.sql.ResultSet result = statement.executeQuery(sql)) {
			// Reads the first column of the first row, so the query must return a row, as count(*)
			// does.
			result.next();
			return result.getLong(1);
		}
	}

	private static String read(String resource) throws Exception {
		// The resource must be on the test classpath.
		try (InputStream in = TestDatabase.class.getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
