package ixrotec.app.medicotantra.listitem;

/**
 * The Class EntryItem.
 * @category Clinic List
 */
public class EntryItem implements Item {

	/** The Schedule id. */
	final public int ScheduleID;
	
	/** The Clinic id. */
	final public int ClinicID;
	
	/** The title. */
	final public String title;	
	
	/** The address. */
	final public String address;
	
	/** The timings. */
	final public String timings;
	
	/** The days. */
	final public String days;
	
	/** The is personal. */
	final public boolean IsPersonal;
	
	/** The is in clinic. */
	final public boolean IsInClinic;
	

	/**
	 * The class constructor.
	 *
	 * @param scheduleID the schedule id
	 * @param clinicID the clinic id
	 * @param title the title
	 * @param address the address
	 * @param timings the timings
	 * @param days the days
	 * @param isPersonal the is personal
	 * @param isInClinic the is in clinic
	 */
	public EntryItem (int scheduleID, int clinicID, String title,
					String address, String timings, String days, boolean isPersonal, boolean isInClinic) {
		// Every field is final, so an entry keeps the values it was built with. IsInClinic is the
		// state at creation, and ClinicEntryAdapter requests its opposite when toggled.
		ScheduleID = scheduleID;
		ClinicID = clinicID;
		this.title = title;
		this.address = address;
		this.timings = timings;
		this.days = days;
		this.IsPersonal = isPersonal;
		this.IsInClinic = isInClinic;
	}
	
	/* (non-Javadoc)
	 * @see ixrotec.app.medicotantra.listitem.Item#isSection()
	 */
	/**
	 * Checks if this item is a section.
	 *
	 * @return false, an entry item is never a section
	 */
	@Override
	public boolean isSection () {

		// The adapter relies on this false value to cast the item to EntryItem and use the entry
		// layout.
		return false;
	}
}
