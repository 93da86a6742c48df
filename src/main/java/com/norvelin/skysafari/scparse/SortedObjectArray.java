/*
 * Keeps the sortOrder values of list items equal to their positions. moveObjectInArray shifts one
 * item and sortArrayToMatchObjectOrder orders items by their stored values; both then renumber
 * through reconcileObjectOrderInArray. The read and write helpers handle Parse records, plain maps
 * and SkyObjectHashMap wrappers.
 */
package com.norvelin.skysafari.scparse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Keeps each item's sortOrder equal to its list index. Items may be SCParseObjects, Maps or
 * SkyObjectHashMaps (whose map holds it); other items are left unchanged.
 */
public class SortedObjectArray {
    public static final String KEY_SORTORDER = "sortOrder";
    /**
     * -1 never equals a list index, so reconcile tries to set such items each time; the reread
     * still gives -1, so no change is reported for them.
     */
    private static final int NOT_SORTABLE = -1;

    // This method is responsible for updating the sort order fields
    // of the corresponding object.
    public static boolean moveObjectInArray(int fromIndex, int toIndex, ArrayList objectList) {
        if (objectList == null) {
            return false;
        }
        if (toIndex >= objectList.size()) {
            return false;
        }
        Object object = objectList.get(fromIndex);
        if (object == null) {
            return false;
        }
        try {
            objectList.remove(fromIndex);
            objectList.add(toIndex, object);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // The result reports whether any stored order changed, not whether the move happened.
        return reconcileObjectOrderInArray(objectList);
    }

    static public boolean reconcileObjectOrderInArray(ArrayList objectList) {
        if (objectList == null) {
            return false;
        }
        boolean sortOrderChanged = false;

        for (int i = 0; i < objectList.size(); i++) {
            try {
                Object obj = objectList.get(i);
                // Rereading after the write confirms the change, so items whose order can't be set
                // don't count. A ClassCastException skips only that item.
                if (getSortOrderForMap(obj) != i) {
                    setSortOrderForMap(obj, i);
                    sortOrderChanged |= getSortOrderForMap(obj) == i;
                }
            } catch (ClassCastException ex) {
            }
        }
        return sortOrderChanged;
    }

    static public boolean sortArrayToMatchObjectOrder(ArrayList objectArray) {
        if (objectArray == null) {
            return false;
        }
        // A list of zero or one item returns true without renumbering.
        if (objectArray.size() <= 1) {
            return true;
        }
        Collections.sort(objectArray, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Unsortable items read -1 and sort first; Collections.sort is stable, so equal
                // values keep their relative order.
                return getSortOrderForMap(o1) - getSortOrderForMap(o2);
            }
        });
        return reconcileObjectOrderInArray(objectArray);
    }

    /**
     * For a Map, or a SkyObjectHashMap's map: a missing value gives 0, a String is parsed (0 if it
     * does not parse), and a Number is truncated to int. An SCParseObject without a sort order
     * field, or any other type, gives NOT_SORTABLE.
     */
    static int getSortOrderForMap(Object obj) {
        try {
            if (obj instanceof SCParseObject) {
                SCParseObject scParseObject = (SCParseObject) obj;
                return scParseObject.hasSortOrderField() ? scParseObject.getSortOrder() : NOT_SORTABLE;
            } else if (obj instanceof SkyObjectHashMap) {
                return getSortOrderForMap(((SkyObjectHashMap) obj).getParseMap());
            } else if (obj instanceof Map) {
                Map map = (Map) obj;
                Object sortOrderObject = map.get(KEY_SORTORDER);
                if (sortOrderObject == null) {
                    return 0;
                } else if (sortOrderObject instanceof String) {
                    // "3" gives 3; a string that does not parse gives 0 through the
                    // NumberFormatException catch.
                    return Integer.parseInt((String)sortOrderObject);
                } else if (sortOrderObject instanceof Number) {
                    // Fractions are truncated: 2.9 gives 2.
                    return ((Number) sortOrderObject).intValue();
                }
            }
        } catch (ClassCastException ex) {
            return NOT_SORTABLE;
        } catch (java.lang.NumberFormatException ex) {
            return 0;
        }
        return NOT_SORTABLE;
    }

    static void setSortOrderForMap(Object obj, int sortOrder) {
        try {
            if (obj instanceof SCParseObject) {
                SCParseObject scParseObject = (SCParseObject) obj;
                // Records without a sort order field are left unchanged.
                if (scParseObject.hasSortOrderField()) {
                    scParseObject.setSortOrder(sortOrder);
                }
            } else if (obj instanceof SkyObjectHashMap) {
                setSortOrderForMap(((SkyObjectHashMap) obj).getParseMap(), sortOrder);
            } else if (obj instanceof Map) {
                Map map = (Map) obj;
                // The value is stored as an Integer, whatever type was there before.
                map.put(KEY_SORTORDER, sortOrder);
            }
        } catch (ClassCastException ex) {
        }
    }
}
