/*
 * Declares the workshop's Room database: one table per listed entity, one DAO accessor per area,
 * and two builders. Room generates the implementation from the annotation, and the entity list
 * with version 1 defines the schema it checks on open. Changing an entity without raising the
 * version and supplying a migration makes an existing file fail to open. exportSchema = false
 * means no schema file is written at build time. The program opens the file-backed database once,
 * through Ledger, after any pending restore.
 */
package com.brarirex.data

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.brarirex.data.dao.AttendanceDao
import com.brarirex.data.dao.CatalogDao
import com.brarirex.data.dao.CustomerDao
import com.brarirex.data.dao.EventDao
import com.brarirex.data.dao.LanDao
import com.brarirex.data.dao.LedgerDao
import com.brarirex.data.dao.MaterialDao
import com.brarirex.data.dao.OrderDao
import com.brarirex.data.dao.PeopleDao
import com.brarirex.data.dao.RecordsDao
import com.brarirex.data.dao.ReportsDao
import com.brarirex.data.dao.SalesDao
import com.brarirex.data.dao.SewingAssignmentDao
import com.brarirex.data.dao.StockDao
import com.brarirex.data.dao.SyncRequestDao
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.AuditLog
import com.brarirex.data.entities.BreakTime
import com.brarirex.data.entities.Customer
import com.brarirex.data.entities.CustomerInstallment
import com.brarirex.data.entities.CustomerMeasurement
import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.CuttingRecord
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.DomainEvent
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.Inspector
import com.brarirex.data.entities.LanCommand
import com.brarirex.data.entities.LanDevice
import com.brarirex.data.entities.LanHubRow
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.entities.Measurement
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.data.entities.Party
import com.brarirex.data.entities.PurchaseInvoice
import com.brarirex.data.entities.PurchaseItem
import com.brarirex.data.entities.QcRecord
import com.brarirex.data.entities.RecurringExpense
import com.brarirex.data.entities.SalaryPayment
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.entities.SizeItem
import com.brarirex.data.entities.Staff
import com.brarirex.data.entities.StockMovement
import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.entities.Tailor
import com.brarirex.data.entities.TailorWage
import com.brarirex.data.entities.Transaction
import com.brarirex.data.entities.WorkCost
import com.brarirex.stubs.JdbcSQLiteDriver
import kotlinx.coroutines.Dispatchers
import java.io.File

/** The workshop's ledger: one SQLite database. */
@Database(
    entities = [
        Order::class, Customer::class, Measurement::class, OrderFabric::class, OrderWorkItem::class,
        SewingAssignment::class, TailorWage::class, QcRecord::class, CuttingRecord::class,
        CustomerInstallment::class, CustomerMeasurement::class, CustomerPayment::class, Party::class,
        PurchaseInvoice::class, PurchaseItem::class, MaterialStock::class, StockMovement::class,
        FinishedStock::class, FinishedSale::class, DesignItem::class, SizeItem::class, WorkCost::class,
        Tailor::class, Inspector::class, Staff::class, SalaryPayment::class, RecurringExpense::class,
        AttendanceRecord::class, BreakTime::class, Transaction::class, LedgerEntry::class,
        DomainEvent::class, AuditLog::class, SyncRequest::class, LanCommand::class, LanDevice::class,
        LanHubRow::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Every entity and DAO of this database goes through Converters for field types that SQLite cannot
 * store directly.
 */
@TypeConverters(Converters::class)
abstract class Db : RoomDatabase() {
    abstract fun orderDao(): OrderDao
    abstract fun sewingAssignmentDao(): SewingAssignmentDao
    abstract fun syncRequestDao(): SyncRequestDao
    abstract fun attendanceDao(): AttendanceDao
    abstract fun lanDao(): LanDao
    abstract fun eventDao(): EventDao
    abstract fun ledgerDao(): LedgerDao
    abstract fun catalogDao(): CatalogDao
    abstract fun peopleDao(): PeopleDao
    abstract fun stockDao(): StockDao
    abstract fun customerDao(): CustomerDao
    abstract fun recordsDao(): RecordsDao
    abstract fun reportsDao(): ReportsDao
    abstract fun materialDao(): MaterialDao
    abstract fun salesDao(): SalesDao

    /**
     * Both builders set the JDBC SQLite driver, which Room needs on the JVM, and run suspend
     * queries on Dispatchers.IO. open passes the absolute path, so the file lands where it was
     * given whatever the working directory is; a missing file is created with the version-1
     * schema. Each inMemory call gives a separate empty database, which is lost when it is closed.
     */
    companion object {
        /** Opens (or creates) the database in [file]. */
        fun open(file: File): Db = Room.databaseBuilder<Db>(name = file.absolutePath)
            .setDriver(JdbcSQLiteDriver())
            .setQueryCoroutineContext(Dispatchers.IO)
            .build()

        /** A fresh database that lives in memory only (tests). */
        fun inMemory(): Db = Room.inMemoryDatabaseBuilder<Db>()
            .setDriver(JdbcSQLiteDriver())
            .setQueryCoroutineContext(Dispatchers.IO)
            .build()
    }
}
