/*
 * Builds greenDAO SQL for one table on first use and caches it: a compiled delete that matches the
 * where columns, a compiled INSERT OR REPLACE over all columns, and select strings with and
 * without a WHERE clause on the where columns, using the table alias T.
 */
package unnamed;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;

public class SqlStatementCache {

    private final String tableName;
    private final String[] columns;
    private final String[] whereColumns;
    private final Database database;
    private DatabaseStatement deleteStatement;
    private DatabaseStatement insertStatement;
    private volatile String selectSql;
    private volatile String selectWhereSql;

    public SqlStatementCache(final Database database, final String table, final String[] columns, final String[] whereColumns) {
        this.database = database;
        tableName = table;
        this.columns = columns;
        this.whereColumns = whereColumns;

    }

    public DatabaseStatement getDeleteStatement() {

        if(deleteStatement == null) {


            String sql = SqlUtils.createSqlDelete(tableName, whereColumns);

            DatabaseStatement statement = database.compileStatement( sql );

            // The statement is compiled outside the lock. Under the lock the first statement
            // stored wins, and a thread that lost the race closes its own copy so only one stays
            // open.
            synchronized (this) {
                if(deleteStatement == null) {
                    deleteStatement = statement;
                }
            }
            if( deleteStatement != statement ) {
                statement.close();
            }

        }

        return deleteStatement;
    }

    public DatabaseStatement getInsertStatement() {

        if(insertStatement == null) {

            String sql = SqlUtils.createSqlInsert("INSERT OR REPLACE INTO ", tableName, columns);
            DatabaseStatement statement = database.compileStatement(sql);

            synchronized (this) {
                if (insertStatement == null) {
                    insertStatement = statement;
                }
            }
            if (insertStatement != statement) {
                statement.close();
            }
        }

        return insertStatement;
    }

    public String getSelectSql() {

        // Racing threads may each build the string, but they build the same text, and volatile
        // makes the stored value visible to all threads.
        if (selectSql == null) {
            selectSql = SqlUtils.createSqlSelect(tableName, "T", columns, false);
        }

        return selectSql;
    }

    public String getSelectWhereSql() {

        if (selectWhereSql == null) {

            // Appends equality conditions on alias T for the where columns after the base select.
            StringBuilder builder = new StringBuilder( getSelectSql() );
            builder.append( "WHERE " );

            SqlUtils.appendColumnsEqValue(builder, "T", whereColumns);

            selectWhereSql = builder.toString();
        }

        return selectWhereSql;
    }
}
