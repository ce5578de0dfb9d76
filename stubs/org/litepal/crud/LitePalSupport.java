// Stand-in for LitePal's LitePalSupport (see org/litepal/LitePal.java): a model row.
package org.litepal.crud;

public class LitePalSupport {
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the row, or rewrites it when it was saved or loaded before. */
    public boolean save() {
        return Mapper.save(this);
    }

    /** Rewrites the first row that the conditions match, or inserts one when none does. */
    public boolean saveOrUpdate(String... conditions) {
        return Mapper.saveOrUpdate(this, conditions);
    }

    /** Writes the fields that differ from a new object's to every row that the conditions match. */
    public int updateAll(String... conditions) {
        return Mapper.updateAll(this, conditions);
    }

    public int delete() {
        int rows = Mapper.deleteRow(this);
        baseObjId = 0;
        return rows;
    }
}
