package app.ui.resources;

/** Resource IDs for items. */
public final class ItemIds {
    /**
     * Compile-time constants; readers inline them, so recompile readers after changing one.
     */
    public static final int itemIdA = 2131361794;
    public static final int itemIdB = 2131361809;
}
