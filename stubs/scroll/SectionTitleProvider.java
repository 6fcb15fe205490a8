// Stand-in for a library that no registry serves: the section-title interface of the
// com.l4digital.fastscroll fast-scroll library, as the program uses it.
package scroll;

/**
 * An adapter that names the section of a row; the fast-scroll bubble shows that name while the
 * scroll thumb is dragged.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
