package teldefen.actions;

/**
 * One entry of a quick-action popup: the id its handler switches on, an icon resource (-1 for
 * none) and the text shown.
 */
public final class MenuAction {
    public final int actionId;
    public final int icon;
    public final String title;

    public MenuAction(int actionId, int icon, String title) {
        this.actionId = actionId;
        this.icon = icon;
        this.title = title;
    }
}
