/*
 * Answers GET paths below /api/v1/{division} with canned entities in an OData d.results envelope,
 * and unknown paths with null. $filter is split into tokens and evaluated per entity by a small
 * recursive parser (or, then and, then term) that shares a one-element position array; $top caps
 * the matches, $select trims properties and $expand inlines arrays.
 */
package NorraVia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the Exact Online entity sets of one division: a small data set that
 * ExactOnlineStubServer serves, with $filter, $select, $top and $expand applied here.
 */
public class ExactOnlineStubData {

    // Entity sets by path below /api/v1/{division}; navigation properties hold arrays, and a
    // Description object holds one text per language.
    private static final JSONObject SETS = new JSONObject("""
        {"/crm/Accounts": [
          {"ID": "a0000000-0000-0000-0000-000000000001", "Code": "1", "Name": "Alpha BV", "City": "Utrecht", "Status": "C", "Modified": "/Date(1685620800000)/"},
          {"ID": "a0000000-0000-0000-0000-000000000002", "Code": "2", "Name": "Bravo Ltd", "City": "London", "Status": "C", "Modified": "/Date(1707566400000)/"},
          {"ID": "a0000000-0000-0000-0000-000000000003", "Code": "3", "Name": "Charlie GmbH", "City": "Berlin", "Status": "P", "Modified": "/Date(1709640000000)/"},
          {"ID": "a0000000-0000-0000-0000-000000000004", "Code": "4", "Name": "Delta SA", "City": "Paris", "Status": "C", "Modified": "/Date(1716206400000)/"}],
         "/financialtransaction/TransactionLines": [
          {"ID": "b0000000-0000-0000-0000-000000000001", "Date": "/Date(1700006400000)/", "Description": "Opening balance", "AmountDC": 1000.0, "EntryNumber": 1, "FinancialYear": 2023, "Modified": "/Date(1700038800000)/", "Timestamp": 101},
          {"ID": "b0000000-0000-0000-0000-000000000002", "Date": "/Date(1706745600000)/", "Description": "Invoice 24001", "AmountDC": 250.5, "EntryNumber": 2, "FinancialYear": 2024, "Modified": "/Date(1706778000000)/", "Timestamp": 102},
          {"ID": "b0000000-0000-0000-0000-000000000003", "Date": "/Date(1712880000000)/", "Description": "Invoice 24002", "AmountDC": 99.95, "EntryNumber": 3, "FinancialYear": 2024, "Modified": "/Date(1712912400000)/", "Timestamp": 103}],
         "/salesorder/SalesOrders": [
          {"OrderID": "c0000000-0000-0000-0000-000000000001", "OrderNumber": 1, "Modified": "/Date(1701424800000)/", "SalesOrderLines": [
            {"ID": "c1000000-0000-0000-0000-000000000001", "OrderID": "c0000000-0000-0000-0000-000000000001", "OrderNumber": 1, "LineNumber": 1, "ItemDescription": "Chairs", "Quantity": 4, "AmountDC": 200}]},
          {"OrderID": "c0000000-0000-0000-0000-000000000002", "OrderNumber": 2, "Modified": "/Date(1711965600000)/", "SalesOrderLines": [
            {"ID": "c1000000-0000-0000-0000-000000000002", "OrderID": "c0000000-0000-0000-0000-000000000002", "OrderNumber": 2, "LineNumber": 1, "ItemDescription": "Desk", "Quantity": 1, "AmountDC": 350},
            {"ID": "c1000000-0000-0000-0000-000000000003", "OrderID": "c0000000-0000-0000-0000-000000000002", "OrderNumber": 2, "LineNumber": 2, "ItemDescription": "Lamp", "Quantity": 2, "AmountDC": 60}]}],
         "/salesinvoice/SalesInvoices": [
          {"InvoiceID": "d0000000-0000-0000-0000-000000000001", "InvoiceNumber": 24001, "Modified": "/Date(1709287200000)/", "SalesInvoiceLines": [
            {"ID": "d1000000-0000-0000-0000-000000000001", "InvoiceID": "d0000000-0000-0000-0000-000000000001", "LineNumber": 1, "ItemDescription": "Desk", "AmountDC": 350}]}],
         "/crm/Quotations": [
          {"QuotationID": "e0000000-0000-0000-0000-000000000001", "QuotationNumber": 7, "Modified": "/Date(1710496800000)/", "QuotationLines": [
            {"ID": "e1000000-0000-0000-0000-000000000001", "QuotationID": "e0000000-0000-0000-0000-000000000001", "LineNumber": 1, "ItemDescription": "Shelves", "AmountDC": 120}]}],
         "/financial/GLAccounts": [
          {"ID": "f0000000-0000-0000-0000-000000000001", "Code": "1000", "Description": {"nl": "Kas", "en": "Cash", "de": "Kasse"}, "Type": 12, "Modified": "/Date(1705737600000)/"},
          {"ID": "f0000000-0000-0000-0000-000000000002", "Code": "8000", "Description": {"nl": "Omzet", "en": "Revenue", "de": "Umsatz"}, "Type": 110, "Modified": "/Date(1705737600000)/"}],
         "/financial/GLClassifications": [
          {"ID": "f1000000-0000-0000-0000-000000000001", "Code": "BAL", "Name": "Balans", "Description": {"nl": "Balans", "en": "Balance sheet", "de": "Bilanz"}},
          {"ID": "f1000000-0000-0000-0000-000000000002", "Code": "PL", "Name": "Winst en verlies", "Description": {"nl": "Winst en verlies", "en": "Profit and loss", "de": "Gewinn und Verlust"}}],
         "/read/payroll/EmploymentContractFlexPhases": [
          {"ID": 1, "Code": "P1", "Description": "Phase 1", "StartDate": "/Date(1672531200000)/", "EndDate": "/Date(1703980800000)/"},
          {"ID": 2, "Code": "P2", "Description": "Phase 2", "StartDate": "/Date(1704067200000)/", "EndDate": "/Date(1719705600000)/"},
          {"ID": 3, "Code": "P3", "Description": "Phase 3", "StartDate": "/Date(1719792000000)/", "EndDate": null},
          {"ID": 4, "Code": "Q1", "Description": "Standing phase", "StartDate": "/Date(1577836800000)/", "EndDate": null}],
         "/logistics/Items": [
          {"ID": "90000000-0000-0000-0000-000000000001", "Code": "CHAIR", "Modified": "/Date(1705737600000)/", "ExtraFields": [
            {"ItemID": "90000000-0000-0000-0000-000000000001", "Number": 1, "Description": "Colour", "Value": "Red", "Modified": "/Date(1705737600000)/"},
            {"ItemID": "90000000-0000-0000-0000-000000000001", "Number": 2, "Description": "Size", "Value": "L", "Modified": "/Date(1705737600000)/"}]},
          {"ID": "90000000-0000-0000-0000-000000000002", "Code": "DESK", "Modified": "/Date(1705737600000)/", "ExtraFields": [
            {"ItemID": "90000000-0000-0000-0000-000000000002", "Number": 1, "Description": "Colour", "Value": "Oak", "Modified": "/Date(1705737600000)/"}]}]}
        """);

    private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|\\w*'(?:[^']|'')*'|[^\\s()]+)");

    static {
        // The transaction lines also behind the Sync and Bulk APIs, and each line set on its own
        SETS.put("/sync/Financial/TransactionLines", SETS.get("/financialtransaction/TransactionLines"));
        SETS.put("/bulk/Financial/TransactionLines", SETS.get("/financialtransaction/TransactionLines"));
        String[][] lineSets = {{"/salesorder/", "SalesOrders", "SalesOrderLines"}, {"/salesinvoice/", "SalesInvoices", "SalesInvoiceLines"}, {"/crm/", "Quotations", "QuotationLines"}};
        for (String[] s : lineSets) {
            JSONArray lines = new JSONArray();
            for (Object parent : SETS.getJSONArray(s[0] + s[1]))
                lines.putAll(((JSONObject) parent).getJSONArray(s[2]));
            SETS.put(s[0] + s[2], lines);
        }
    }

    /**
     * The JSON answer to a GET of path (query parameters decoded), or null for an unknown path.
     */
    public static String answer(String path, Map<String, String> query, Headers requestHeaders) {
        Matcher m = Pattern.compile("/api/v1/\\d+(/.+)").matcher(path);
        if (!m.matches())
            return null;
        String set = m.group(1);
        JSONArray entities = SETS.optJSONArray(set);
        List<String> filter = tokens(query.get("$filter"));
        // The flex phases are read as of a focus date: the phases valid on that day
        if (set.equals("/read/payroll/EmploymentContractFlexPhasesOnFocusDate")) {
            if (query.get("focusDate") == null)
                return null;
            entities = SETS.getJSONArray("/read/payroll/EmploymentContractFlexPhases");
            filter = tokens("StartDate le " + query.get("focusDate") + " and (EndDate eq null or EndDate ge " + query.get("focusDate") + ")");
        }
        if (entities == null)
            return null;
        String language = requestHeaders.getFirst("CustomDescriptionLanguage");
        List<String> select = query.get("$select") == null ? null : Arrays.asList(query.get("$select").split(","));
        List<String> expand = Arrays.asList(query.getOrDefault("$expand", "").split(","));
        int top = query.get("$top") == null ? Integer.MAX_VALUE : Integer.parseInt(query.get("$top"));

        JSONArray results = new JSONArray();
        // Every match goes out in one response with no __next link, unlike Exact Online, which
        // pages its results and links the next page through __next.
        for (int i = 0; i < entities.length() && results.length() < top; i++) {
            JSONObject entity = entities.getJSONObject(i);
            if (filter.isEmpty() || or(filter, new int[1], entity, language))
                results.put(shape(entity, select, expand, language));
        }
        return new JSONObject().put("d", new JSONObject().put("results", results)).toString();
    }

    // The entity with only the selected properties; navigation properties expanded or deferred
    private static JSONObject shape(JSONObject entity, List<String> select, List<String> expand, String language) {
        JSONObject out = new JSONObject();
        for (String name : entity.keySet()) {
            if (select != null && !select.contains(name))
                continue;
            Object value = entity.get(name);
            if (value instanceof JSONArray)
                value = expand.contains(name) ? new JSONObject().put("results", value) : new JSONObject().put("__deferred", new JSONObject());
            else
                value = value(entity, name, language);
            out.put(name, value == null ? JSONObject.NULL : value);
        }
        return out;
    }

    // A property's value, a Description in the asked language (else the division's, Dutch)
    private static Object value(JSONObject entity, String name, String language) {
        Object value = entity.opt(name);
        if (value instanceof JSONObject)
            return ((JSONObject) value).optString(language == null ? "nl" : language, ((JSONObject) value).getString("nl"));
        return value == JSONObject.NULL ? null : value;
    }

    private static List<String> tokens(String filter) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(filter == null ? "" : filter);
        while (m.find())
            tokens.add(m.group(1));
        return tokens;
    }

    // Filter evaluation from pos on: terms joined by and, those joined by or
    private static boolean or(List<String> t, int[] pos, JSONObject e, String language) {
        boolean result = and(t, pos, e, language);
        while (pos[0] < t.size() && t.get(pos[0]).equals("or")) {
            pos[0]++;
            result |= and(t, pos, e, language);
        }
        return result;
    }

    private static boolean and(List<String> t, int[] pos, JSONObject e, String language) {
        boolean result = term(t, pos, e, language);
        while (pos[0] < t.size() && t.get(pos[0]).equals("and")) {
            pos[0]++;
            result &= term(t, pos, e, language);
        }
        return result;
    }

    // A parenthesised filter, or: property operator literal
    private static boolean term(List<String> t, int[] pos, JSONObject e, String language) {
        if (t.get(pos[0]).equals("(")) {
            pos[0]++;
            boolean result = or(t, pos, e, language);
            pos[0]++;
            return result;
        }
        // Any token other than a parenthesis is read as a property name, so OData functions such
        // as substringof and the not operator, which the service accepts, are not parsed here.
        Object left = value(e, t.get(pos[0]), language);
        String op = t.get(pos[0] + 1);
        String literal = t.get(pos[0] + 2);
        pos[0] += 3;
        if (left == null || literal.equals("null")) {
            boolean same = left == null && literal.equals("null");
            return op.equals("eq") ? same : op.equals("ne") && !same;
        }
        int c;
        if (literal.startsWith("datetime'"))
            c = Long.compare(Long.parseLong(left.toString().replaceAll("/Date\\((-?\\d+).*", "$1")), millis(text(literal)));
        else if (literal.endsWith("'"))
            c = left.toString().compareTo(text(literal));
        else
            c = Double.compare(((Number) left).doubleValue(), Double.parseDouble(literal.replaceAll("[LlDdMm]$", "")));
        switch (op) {
            case "eq": return c == 0;
            case "ne": return c != 0;
            case "gt": return c > 0;
            case "ge": return c >= 0;
            case "lt": return c < 0;
            // Any unrecognised operator is treated as le, whereas an OData service rejects an
            // unknown operator with an error.
            default: return c <= 0;
        }
    }

    // The text of a quoted literal such as 'O''Neil' or datetime'2024-01-01T00:00:00'
    private static String text(String literal) {
        return literal.substring(literal.indexOf('\'') + 1, literal.length() - 1).replace("''", "'");
    }

    private static long millis(String iso) {
        if (iso.length() == 10)
            return LocalDate.parse(iso).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        return LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
