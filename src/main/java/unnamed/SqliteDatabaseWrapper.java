/*
 * Adapts an Android SQLiteDatabase to greenDAO's Database interface, passing each call straight to
 * the wrapped database; compileStatement also wraps the result in greenDAO's
 * StandardDatabaseStatement. No state is kept besides the database, so transaction rules are
 * SQLiteDatabase's own: beginTransaction, setTransactionSuccessful, then endTransaction, which
 * commits only if the transaction was marked successful.
 */
package unnamed;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteDatabaseWrapper implements Database
{
    private final SQLiteDatabase database;

    public SqliteDatabaseWrapper(SQLiteDatabase sqLiteDatabase)
    {
        database = sqLiteDatabase;
    }

    @Override
    public boolean isDbLockedByCurrentThread()
    {
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public void endTransaction()
    {
        database.endTransaction();
    }

    @Override
    public void beginTransaction()
    {
        database.beginTransaction();
    }

    @Override
    public void execSQL(String statement)
    {
        database.execSQL(statement);
    }

    @Override
    public DatabaseStatement compileStatement(String statement)
    {
        return new StandardDatabaseStatement(database.compileStatement(statement));
    }

    @Override
    public Object getRawDatabase()
    {
        // This is the same SQLiteDatabase instance, so callers can reach Android APIs the
        // interface lacks, and close() closes it for every holder.
        return database;
    }

    @Override
    public void setTransactionSuccessful()
    {
        database.setTransactionSuccessful();
    }

    @Override
    public Cursor rawQuery(String statement, String[] params)
    {
        // The params fill the ? placeholders in order.
        return database.rawQuery(statement, params);
    }

    @Override
    public boolean inTransaction()
    {
        return database.inTransaction();
    }

    @Override
    public void execSQL(String statement, Object[] bindArgs)
    {
        database.execSQL(statement, bindArgs);
    }

    @Override
    public boolean isOpen()
    {
        return database.isOpen();
    }

    @Override
    public void close()
    {
        database.close();
    }
}
