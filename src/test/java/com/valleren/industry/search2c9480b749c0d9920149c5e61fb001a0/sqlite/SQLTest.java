/*
 * Runs the shared SQL constants against a fresh in-memory SQLite database for each test, so no
 * test sees another's rows. The setup builds the same schema and seed data that the example
 * creates for a new file. Tests go through three helpers: prepare binds string parameters by
 * position, update executes a statement, and query collects one named column in row order.
 */
package com.valleren.industry.search2c9480b749c0d9920149c5e61fb001a0.sqlite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 在内存中的 SQLite 数据库上运行 SQL 的语句
 */
class SQLTest {
	private Connection conn;

	@BeforeEach
	void open() throws SQLException {
		// Each in-memory connection is its own empty database, so the tables must be created on
		// every open.
		conn = DriverManager.getConnection("jdbc:sqlite::memory:");
		try (Statement st = conn.createStatement()) {
			st.executeUpdate(SQL.CREATE_CITY_TABLE);
			st.executeUpdate(SQL.CREATE_SEARCH_TABLE);
			st.executeUpdate(SQL.CREATE_HISTORY_TABLE);
			st.executeUpdate(SQL.INSERT_CITY);
		}
	}

	@AfterEach
	void close() throws SQLException {
		conn.close();
	}

	@Test
	void createsTheThreeTables() throws SQLException {
		assertEquals(List.of("city", "history", "search"),
				query("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", "name"));
	}

	@Test
	void seedsTheCityList() throws SQLException {
		assertEquals(360, query("SELECT cityname FROM city", "cityname").size());
		// Joining cityparent, citycode and ishot with || lets several columns be checked as one
		// string.
		assertEquals(List.of("广东 101280101 1"),
				query("SELECT cityparent||' '||citycode||' '||ishot AS row FROM city WHERE cityname=?", "row", "广州"));
		// The subquery finds 宣城's code and then lists every city with that code; a shared code
		// would return more than one name.
		assertEquals(List.of("宣城"), //城市代码只属于一个城市
				query("SELECT cityname FROM city WHERE citycode=(SELECT citycode FROM city WHERE cityname=?)", "cityname", "宣城"));
	}

	@Test
	void listsTheHotCities() throws SQLException {
		List<String> hot = query(SQL.SELECT_HOTCITY, "cityname");
		assertEquals(21, hot.size());
		assertTrue(hot.containsAll(List.of("北京", "沈阳", "广州", "深圳")));
	}

	@Test
	void findsCitiesByNameOrProvince() throws SQLException {
		// SELECT_CITY needs two parameters. The test expects a match either through the city name
		// (广元) or through the province (防城港).
		List<String> found = query(SQL.SELECT_CITY, "cityname", "%广%", "%广%");
		assertTrue(found.containsAll(List.of("广州", "广元", "防城港"))); //广元在四川，防城港在广西
		assertFalse(found.contains("北京"));
		assertEquals(List.of(), query(SQL.SELECT_CITY, "cityname", "%纽约%", "%纽约%"));
	}

	@Test
	void listsAndClearsTheSearchHistory() throws SQLException {
		update("INSERT INTO search(keyword) VALUES(?)", "广");
		update("INSERT INTO search(keyword) VALUES(?)", "宁");
		// The expected list is in insertion order, so SELECT_SEARCH must return rows oldest first.
		assertEquals(List.of("广", "宁"), query(SQL.SELECT_SEARCH, "keyword"));
		update(SQL.DELETE_SEARCH);
		assertEquals(List.of(), query(SQL.SELECT_SEARCH, "keyword"));
	}

	@Test
	void listsAndClearsTheBrowseHistory() throws SQLException {
		browse("1", "标题一");
		browse("2", "标题二");
		assertEquals(List.of("标题一", "标题二"), query(SQL.SELECT_HISTORY, "title"));
		update(SQL.DELETE_HISTORY);
		assertEquals(List.of(), query(SQL.SELECT_HISTORY, "title"));
	}

	@Test
	void looksUpABrowseRecordByTitle() throws SQLException {
		browse("1", "标题一");
		browse("2", "标题二");
		// The title is the only parameter. Only the id column is compared.
		assertEquals(List.of("2"), query(SQL.SELECT_HISTORY_BYID, "id", "标题二"));
	}

	/**
	 * 加一条浏览记录
	 */
	private void browse(String id, String title) throws SQLException {
		// All nine columns are bound as strings. The url and img values are built from the id so
		// that rows differ.
		update("INSERT INTO history(id,type,url,title,content,name,price,img,time) VALUES(?,?,?,?,?,?,?,?,?)",
				id, "1", "http://localhost/" + id, title, "内容", "名称", "100", "img" + id + ".png", "2026-12-15");
	}

	private void update(String sql, String... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			ps.executeUpdate();
		}
	}

	/**
	 * 查询结果的一列
	 */
	private List<String> query(String sql, String column, String... params) throws SQLException {
		List<String> values = new ArrayList<>();
		// Resources close in reverse order, so the result set closes before its statement.
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getString(column));
			}
		}
		return values;
	}

	/**
	 * The caller owns the returned statement and must close it.
	 */
	private PreparedStatement prepare(String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameter indexes start at 1. With no params, nothing is bound.
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}
}
