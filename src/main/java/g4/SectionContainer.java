package g4;

/** The screen part that holds the sections of the contract details screen. */
public interface SectionContainer {

    /** The container's title (the header of the screen that shows the sections). */
    String title();

    /** Shows the section whose fragment has the given tag. */
    void showSection(String fragmentTag);
}
