/*
 * Builds a ProcedureList from three procedures and checks it from four sides: lookup by index and
 * by name, its use as a Comparator, name filtering, and its error messages.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProcedureListTest {

    private final ProcedureInfo a = new ProcedureInfo("cat", "s2", "getA", "1", false);
    private final ProcedureInfo p2 = new ProcedureInfo("cat", "s1", "p2", "2", true);
    private final ProcedureInfo b = new ProcedureInfo("cat", "s1", "getB", "1", false);
    /**
     * The index order is a, p2, b, so index 1 is p2.
     */
    private final ProcedureList list = new ProcedureList(new ProcedureInfo[] { a, p2, b });

    @Test
    void answersByIndexAndName() throws Exception {
        assertEquals("p2", list.getProcedureName(1));
        assertEquals("s1", list.getColumnValueByName("p2", "SchemaName"));
        assertEquals("1", list.getColumnValue(0, "ProcedureType"));
        // Column names match without regard to case, and an unknown column such as "Other" yields
        // the procedure name.
        assertEquals("cat", list.getColumnValue(0, "catalogname"));
        assertEquals("getA", list.getColumnValue(0, "Other"));
    }

    @Test
    void sortsByCatalogSchemaNameNullsFirst() {
        ProcedureInfo noCatalog = new ProcedureInfo(null, "s9", "z", "1", false);
        ProcedureInfo[] all = { a, p2, b, null, noCatalog };
        // The list acts as the comparator. Null comes first, then the null catalog, then schema s1
        // before s2, and within s1 "getB" before "p2".
        Arrays.sort(all, list);
        assertArrayEquals(new ProcedureInfo[] { null, noCatalog, b, p2, a }, all);
    }

    @Test
    void showsByFilter() {
        // With 1001, a stays visible even though "x%" does not match its name, while p2 is hidden;
        // with 1, the LIKE-style pattern decides.
        assertTrue(list.isVisibleElement(a, 1001, "x%", null));
        assertFalse(list.isVisibleElement(p2, 1001, null, null));
        assertTrue(list.isVisibleElement(b, 1, "get%", null));
        assertFalse(list.isVisibleElement(p2, 1, "get%", null));
        assertTrue(list.isVisibleElement(a, 1, "get_", null));
        // _ stands for exactly one character
        assertFalse(list.isVisibleElement(a, 1, "_tA", null) || list.isVisibleElement(a, 1, "_getA", null));
        // The dot is a literal character here, not a regex wildcard.
        assertFalse(list.isVisibleElement(a, 1, "ge.A", null));
        assertTrue(list.isVisibleElement(p2, 1, null, null));
    }

    @Test
    void reportsMissingProcedures() {
        assertEquals("Invalid procedure index [5].",
                assertThrows(DriverException.class, () -> list.getProcedureName(5)).getMessage());
        assertEquals("Invalid procedure index [-1].",
                assertThrows(DriverException.class, () -> list.getCatalogName(-1)).getMessage());
        assertEquals("Invalid procedure name 'x'",
                assertThrows(DriverException.class, () -> list.getColumnValueByName("x", "SchemaName")).getMessage());
    }
}
