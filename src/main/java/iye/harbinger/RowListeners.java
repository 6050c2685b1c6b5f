package iye.harbinger;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database listeners that a list's rows add, kept by row: a row's are removed when it is bound
 * to other data, and all of them when the list stops, so none writes into a row that now shows
 * something else.
 */
class RowListeners {

    private final Map<Object, List<Object[]>> rows = new HashMap<>();

    void listen(Object row, Query query, ValueEventListener listener) {
        query.addValueEventListener(listener);
        keep(row, query, listener);
    }

    void listen(Object row, Query query, ChildEventListener listener) {
        query.addChildEventListener(listener);
        keep(row, query, listener);
    }

    private void keep(Object row, Query query, Object listener) {
        if (!rows.containsKey(row)) {
            rows.put(row, new ArrayList<Object[]>());
        }
        rows.get(row).add(new Object[]{query, listener});
    }

    void release(Object row) {
        List<Object[]> added = rows.remove(row);
        if (added == null) {
            return;
        }
        for (Object[] entry : added) {
            if (entry[1] instanceof ValueEventListener) {
                ((Query) entry[0]).removeEventListener((ValueEventListener) entry[1]);
            } else {
                ((Query) entry[0]).removeEventListener((ChildEventListener) entry[1]);
            }
        }
    }

    void releaseAll() {
        for (Object row : new ArrayList<>(rows.keySet())) {
            release(row);
        }
    }
}
