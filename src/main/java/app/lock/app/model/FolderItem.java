/*
 * Immutable holder for one folder's display values: they are set once in the constructor and read
 * through getters. Every value is a string, the id and the count included.
 */
package app.lock.app.model;

/**
 * One vault folder as the grids show it: its row id, its name, the path of its last file (the
 * thumbnail, "" when empty) and its file count, all as strings.
 */
public class FolderItem {

    private final String id;
    private final String name;
    private final String thumbnailPath;
    private final String itemCount;

    /**
     * No value is checked; nulls are stored as given.
     */
    public FolderItem(String id, String name, String thumbnailPath, String itemCount) {
        this.id = id;
        this.name = name;
        this.thumbnailPath = thumbnailPath;
        this.itemCount = itemCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getItemCount() {
        return itemCount;
    }
}
