package NorraVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A list of named objects, found by index or by key (getElementKey). Subclasses give the key, the
 * column values, the errors for a missing element and the order (compare).
 */
public abstract class NamedObjectList implements Comparator<Object> {

    protected final List<Object> elements;

    protected NamedObjectList(Object[] elements) {
        this.elements = new ArrayList<Object>(Arrays.asList(elements));
    }

    public Object getElement(int index) throws DriverException {
        if (index < 0 || index >= elements.size())
            throwInvalidIndex(index);
        return elements.get(index);
    }

    public Object getElementByName(String name) throws DriverException {
        for (Object element : elements) {
            if (name.equals(getElementKey(element)))
                return element;
        }
        throwInvalidName(name);
        return null;
    }

    /** Null sorts first and two nulls are equal. */
    protected int compareNames(String name1, String name2) {
        if (name1 == null)
            return (name2 == null) ? 0 : -1;
        if (name2 == null)
            return 1;
        return name1.compareTo(name2);
    }

    /**
     * The element's key must match pattern as a SQL LIKE pattern ('%' any text, '_' one character);
     * a null pattern shows every element. The filter type and the second pattern are the
     * subclasses' business.
     */
    protected boolean isVisibleElement(Object element, int filtertype, String pattern, String pattern2) {
        if (pattern == null)
            return true;
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray())
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        String key = getElementKey(element);
        return key != null && Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(key).matches();
    }

    public abstract String getColumnValue(int index, String field) throws DriverException;

    public abstract String getColumnValueByName(String name, String field) throws DriverException;

    protected abstract String getElementValue(Object element, String field);

    protected abstract String getElementKey(Object element);

    protected abstract void throwInvalidIndex(int index) throws DriverException;

    protected abstract void throwInvalidName(String name) throws DriverException;
}
