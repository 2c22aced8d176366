/*
 * Wraps an ORMLite DAO so reading a whole table never throws: creation errors are only printed,
 * and fetchAll returns an empty list when the query fails, including when the DAO was never
 * created.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SuperDao <T, V> {
    private Dao<T, V> dao;

    public SuperDao(ConnectionSource connectionSource, Class<T> clazz){
        try {
            dao = DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<T> fetchAll()
    {
        List<T> items = new ArrayList<T>();
        try
        {
            items = dao.queryForAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return items;
    }
}
