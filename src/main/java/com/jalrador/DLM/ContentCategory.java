/*
 * A tree of categories addressed by path. Each node holds a type, a path, a title and a list of
 * children, and findByPath checks the node itself first, then each child's subtree depth-first,
 * returning the first match or null.
 */
package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class ContentCategory {
    public enum CategoryType { CATEGORY_ITEMS, CATEGORY_CATEGORIES, CATEGORY_SHOP }

    final CategoryType type;
    final String path;
    final String title;
    final List<ContentCategory> children = new ArrayList<>();

    ContentCategory(CategoryType type, String path, String title) {
        this.type = type;
        this.path = path;
        this.title = title;
    }

    public CategoryType type() { return type; }
    public String path() { return path; }
    public String title() { return title; }
    public int size() { return children.size(); }
    public ContentCategory get(int index) { return children.get(index); }

    /**
     * A node whose path matches hides any descendant with the same path.
     */
    public ContentCategory findByPath(String path) {
        if (this.path.equals(path)) {
            return this;
        }
        for (ContentCategory child : children) {
            ContentCategory found = child.findByPath(path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
