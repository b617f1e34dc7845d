// Stands in for androidx.sqlite's BundledSQLiteDriver: no bundled SQLite driver is served for the JVM, so Room talks to SQLite through sqlite-jdbc.
package com.brarirex.stubs

import androidx.sqlite.SQLITE_DATA_BLOB
import androidx.sqlite.SQLITE_DATA_FLOAT
import androidx.sqlite.SQLITE_DATA_INTEGER
import androidx.sqlite.SQLITE_DATA_NULL
import androidx.sqlite.SQLITE_DATA_TEXT
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.SQLiteException
import androidx.sqlite.SQLiteStatement
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Types

/**
 * A [SQLiteDriver] over sqlite-jdbc. Each [open] is one JDBC connection left in auto-commit:
 * Room sends BEGIN / END / ROLLBACK / SAVEPOINT itself, and [inTransaction] follows them.
 */
class JdbcSQLiteDriver : SQLiteDriver {
    override fun open(fileName: String): SQLiteConnection =
        JdbcConnection(jdbc { DriverManager.getConnection("jdbc:sqlite:$fileName") })
}

private inline fun <T> jdbc(block: () -> T): T =
    try { block() } catch (e: SQLException) { throw SQLiteException(e.message ?: e.toString()) }

private class JdbcConnection(private val conn: Connection) : SQLiteConnection {
    private var inTx = false
    private var savepoints = 0
    private var savepointOpened = false

    override fun inTransaction(): Boolean = inTx

    override fun prepare(sql: String): SQLiteStatement = JdbcStatement(this, sql, jdbc { conn.prepareStatement(sql) })

    /** Follows the transaction statements after they ran. */
    fun executed(sql: String) {
        val s = sql.trimStart().uppercase()
        when {
            s.startsWith("BEGIN") -> { inTx = true; savepoints = 0; savepointOpened = false }
            s.startsWith("SAVEPOINT") -> { if (!inTx) { inTx = true; savepointOpened = true }; savepoints++ }
            s.startsWith("RELEASE") -> {
                savepoints = (savepoints - 1).coerceAtLeast(0)
                if (savepoints == 0 && savepointOpened) { inTx = false; savepointOpened = false }
            }
            s.startsWith("COMMIT") || s.startsWith("END") || (s.startsWith("ROLLBACK") && " TO " !in s) -> {
                inTx = false; savepoints = 0; savepointOpened = false
            }
        }
    }

    override fun close() = jdbc { conn.close() }
}

private class JdbcStatement(
    private val owner: JdbcConnection,
    private val sql: String,
    private val ps: PreparedStatement,
) : SQLiteStatement {
    private var rs: ResultSet? = null
    private var executed = false
    private var names: List<String>? = null

    override fun bindBlob(index: Int, value: ByteArray) = jdbc { ps.setBytes(index, value) }
    override fun bindDouble(index: Int, value: Double) = jdbc { ps.setDouble(index, value) }
    override fun bindLong(index: Int, value: Long) = jdbc { ps.setLong(index, value) }
    override fun bindText(index: Int, value: String) = jdbc { ps.setString(index, value) }
    override fun bindNull(index: Int) = jdbc { ps.setNull(index, Types.NULL) }

    // Room's column indices start at 0, JDBC's at 1.
    private fun row(): ResultSet = rs ?: throw SQLiteException("no row: step() has not returned true")
    override fun getBlob(index: Int): ByteArray = jdbc { row().getBytes(index + 1) ?: ByteArray(0) }
    override fun getDouble(index: Int): Double = jdbc { row().getDouble(index + 1) }
    override fun getLong(index: Int): Long = jdbc { row().getLong(index + 1) }
    override fun getText(index: Int): String = jdbc { row().getString(index + 1) ?: "" }
    override fun isNull(index: Int): Boolean = jdbc { row().getObject(index + 1) == null }

    override fun getColumnType(index: Int): Int = when (jdbc { row().getObject(index + 1) }) {
        null -> SQLITE_DATA_NULL
        is Long, is Int, is Short, is Byte, is Boolean -> SQLITE_DATA_INTEGER
        is Double, is Float -> SQLITE_DATA_FLOAT
        is ByteArray -> SQLITE_DATA_BLOB
        else -> SQLITE_DATA_TEXT
    }

    /**
     * The names are read from the statement once, so they answer before [step] and after [reset]
     * too. Metadata that fails (some PRAGMAs claim a column they do not have) gives no columns
     * and is asked again next time.
     */
    private fun columns(): List<String> = names ?: try {
        val md = ps.metaData
        List(md?.columnCount ?: 0) { md.getColumnName(it + 1) }.also { names = it }
    } catch (e: SQLException) {
        emptyList()
    }

    override fun getColumnCount(): Int = columns().size
    override fun getColumnName(index: Int): String = columns()[index]

    override fun step(): Boolean = jdbc {
        if (!executed) {
            executed = true
            val hasRows = ps.execute()
            owner.executed(sql)
            if (hasRows) rs = ps.resultSet
        }
        rs?.next() ?: false
    }

    /** Closing the result set also resets the SQLite statement, which ends its read. */
    override fun reset() = jdbc {
        rs?.close()
        rs = null
        executed = false
    }

    override fun clearBindings() = jdbc { ps.clearParameters() }

    override fun close() = jdbc {
        rs?.close()
        ps.close()
    }
}
