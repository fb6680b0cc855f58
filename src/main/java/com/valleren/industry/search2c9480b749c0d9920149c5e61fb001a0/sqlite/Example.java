/*
 * Command-line demo that opens the SQLite file named by the first argument and searches cities for
 * the keyword given as the second. It creates the schema and seeds city rows only when the file
 * was absent before connecting. It then prints the hot cities and every city match. Finally it
 * stores the keyword in the search table and prints the whole search history, which by then
 * includes this run's keyword.
 */
package com.valleren.industry.search2c9480b749c0d9920149c5e61fb001a0.sqlite;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 示例：Example 数据库文件 关键词
 */
public class Example {
	public static void main(String[] args) throws SQLException {
		// Reading args[1] first means a missing argument fails before any file is opened or
		// created.
		String keyword = args[1];
		// Checked before getConnection, since opening a SQLite connection creates the file and the
		// check would then always be false.
		boolean isNew = !new File(args[0]).exists();
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + args[0]);
				Statement st = conn.createStatement()) {
			if (isNew) { //新数据库：建表，初始化城市数据
				st.executeUpdate(SQL.CREATE_CITY_TABLE);
				st.executeUpdate(SQL.CREATE_SEARCH_TABLE);
				st.executeUpdate(SQL.CREATE_HISTORY_TABLE);
				st.executeUpdate(SQL.INSERT_CITY);
			}
			print("热门城市:", st.executeQuery(SQL.SELECT_HOTCITY), "cityname");

			try (PreparedStatement ps = conn.prepareStatement(SQL.SELECT_CITY)) {
				// Both parameters get the same pattern, so "广" becomes "%广%" in each slot.
				ps.setString(1, "%" + keyword + "%");
				ps.setString(2, "%" + keyword + "%");
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						System.out.println(rs.getString("cityparent") + " " + rs.getString("cityname") + " " + rs.getString("citycode"));
					}
				}
			}

			// Every run appends a row, so a repeated keyword is stored again.
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO search(keyword) VALUES(?)")) {
				ps.setString(1, keyword); //保存搜索关键词
				ps.executeUpdate();
			}
			print("搜索历史:", st.executeQuery(SQL.SELECT_SEARCH), "keyword");
		}
	}

	/**
	 * 在一行里打印查询结果的一列
	 */
	private static void print(String label, ResultSet rs, String column) throws SQLException {
		StringBuilder line = new StringBuilder(label);
		// Closing the passed-in result set here frees the shared Statement for its next query. An
		// empty result prints the label alone.
		try (rs) {
			while (rs.next()) {
				line.append(' ').append(rs.getString(column));
			}
		}
		System.out.println(line);
	}
}
