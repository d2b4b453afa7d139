package ixrotec.app.medicotantra.listitem;

/**
 * A list row is either a section header or an entry. isSection tells them apart before casting.
 */
public interface Item {

	boolean isSection ();
}
