package ixrotec.app.medicotantra.listitem;

/**
 * A section header row holding only its title.
 */
public class SectionItem implements Item {

	private final String title;

	public SectionItem (String title) {

		this.title = title;
	}

	public String getTitle () {

		return title;
	}

	@Override
	public boolean isSection () {

		return true;
	}
}
