package p;

import androidx.collection.ArrayMap;

// Stands in for the minified name of ArrayMap.
public class a_2<K, V> extends ArrayMap<K, V> {
}
