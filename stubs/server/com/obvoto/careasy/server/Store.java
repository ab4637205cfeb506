/*
 * Backend replacement (stubs/): the in-memory state of the server, seeded from stubs/data/seed.json
 * (units, departments, users of every role, cars, car types, drivers, cities). Each table is a list of
 * rows; a row maps field names to string values.
 */
package com.obvoto.careasy.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, List<Map<String, String>>> tables;
    private int nextId = 1000;

    Store(Map<String, List<Map<String, String>>> tables) {
        this.tables = tables;
    }

    public static Store seeded() {
        return new Store(readSeed());
    }

    /** Back to the seeded state (tests start each case from it). */
    public void reset() {
        tables.clear();
        tables.putAll(readSeed());
    }

    private static Map<String, List<Map<String, String>>> readSeed() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, String>>> tables = new Gson().fromJson(in,
                    new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, String>>>>() { }.getType());
            return tables;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
    }

    /** The rows of a table; an unknown table starts empty. */
    public List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
    }

    /** The first row whose field equals value, or null. */
    public Map<String, String> find(String table, String field, String value) {
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose field equals value. */
    public List<Map<String, String>> where(String table, String field, String value) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Adds a row under a new id (field "id") and returns it. */
    public Map<String, String> insert(String table, Map<String, String> row) {
        row.put("id", newId());
        table(table).add(row);
        return row;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }
}
