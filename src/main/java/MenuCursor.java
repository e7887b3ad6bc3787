/** The main menu's cursor. */
final class MenuCursor {

    /**
     * 0 is Time Trial through 3, Exit, in InfoScreen's menuLabels order.
     */
    int index;

    public final void reset() {
        index = 0;
    }
}
