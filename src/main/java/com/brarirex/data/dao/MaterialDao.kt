/*
 * Room lookups and writes for raw materials. A material is found by its name and unit pair, and
 * stock_movements carry the same text pair. Renaming a material therefore also needs
 * renameMovements, or the old history stays under the old name. Each method is a single statement,
 * so several writes that must land together need Tx.atomic.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.entities.Party
import com.brarirex.data.entities.PurchaseInvoice
import com.brarirex.data.entities.PurchaseItem
import com.brarirex.data.entities.StockMovement

/** Writes of raw materials: stock rows, their movements, purchase invoices and suppliers. */
@Dao
interface MaterialDao {
    /**
     * Null when no row has this exact name and unit.
     */
    @Query("SELECT * FROM material_stock WHERE name = :name AND unit = :unit")
    suspend fun material(name: String, unit: String): MaterialStock?

    @Query("SELECT * FROM material_stock WHERE id = :id")
    suspend fun materialById(id: Long): MaterialStock?

    @Insert
    suspend fun insertMaterial(m: MaterialStock): Long

    @Update
    suspend fun updateMaterial(m: MaterialStock)

    /**
     * Matches by primary key only, so the other fields of [m] play no part.
     */
    @Delete
    suspend fun deleteMaterial(m: MaterialStock)

    @Insert
    suspend fun insertMovement(m: StockMovement): Long

    /** Moves a material's history to its new name. */
    @Query("UPDATE stock_movements SET name = :to WHERE name = :from AND unit = :unit")
    suspend fun renameMovements(from: String, to: String, unit: String)

    @Query("SELECT COUNT(*) FROM purchase_invoices")
    suspend fun invoiceCount(): Int

    @Insert
    suspend fun insertInvoice(i: PurchaseInvoice)

    /**
     * Inserts the whole list in one call; an empty list writes nothing.
     */
    @Insert
    suspend fun insertItems(items: List<PurchaseItem>)

    /** A party already on record keeps its row. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertParty(p: Party): Long
}
