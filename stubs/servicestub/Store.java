// Stand-in for the doctors' app web service (the real SOAP service can't be had): the in-memory store every
// answer is computed from, filled at start from the plain seed file (stubs/seed.txt).
package servicestub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Store {
	static final DateTimeFormatter D = fmt("d-MMM-yyyy"), DT = fmt("d-MMM-yyyy h:mm a"), TM = fmt("h:mm a");

	public static class Doctor {
		public int id;
		public String cc = "", mobile = "", email = "", fName = "", mName = "", lName = "", license = "", addr1 = "", addr2 = "",
				city = "", state = "", country = "", resContact = "", specIds = "", qualIds = "";
		/** The last SMS code sent by GetDocID ("" before any). */
		public String code = "";
		public int attempts;
		public boolean panic, comm, autoPilot;
		/** Subscription flag: false for everyone; only tests set it. */
		public boolean subscribed;

		String name() { return "Dr. " + fName + " " + lName; }
	}
	static class Period { int id, doc; LocalDate from, to; String note; }
	static class Clinic { int id; String name, a1, a2, city, state, country, zip; }
	static class Cabin { int id, clinic; String name; }
	static class Schedule { int id, doc, clinic; boolean owner, service, inClinic, autoToken; String type, shift, days, from, to; }
	static class Patient {
		int id, doc, age, cc;
		String fName = "", mName = "", lName = "", gender = "", blood = "", mobile = "", email = "", address = "", city = "", state = "", country = "";

		String name() { return Stream.of(fName, mName, lName).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.joining(" ")); }
	}
	static class Appt {
		int id, doc, patient, clinic, cabin, manual, auto;
		LocalDateTime at;
		String reason = "", from = "D", remarks = "", revisit = "";
		boolean approved, rejected, visited, exam, autoToken;
	}
	public static class DocRef { public int patient, by, to, clinic; public String date, purpose; LocalDate on; }
	public static class LabRef { public int patient, by, lab; public String tests; LocalDate on; }
	static class Invite { int user, type; boolean toDoc; String mobile, name, email; }
	static class Message { int id, receiver, type; String sender, text; LocalDateTime at; boolean comm; }
	static class Reply { int id, msg, sender, senderType; String receiverName, text; LocalDateTime at; }
	static class Lab { int id; String name, address; }
	static class Test { int id; String name, shortName; }
	static class Report { String key, at; int patient, test, lab, doc; LocalDateTime time; List<Page> pages = new ArrayList<>(); }
	static class Page { int id; String name, ext, data; }

	final Map<Integer, Doctor> doctors = new LinkedHashMap<>();
	final Map<Integer, String> specs = new LinkedHashMap<>(), quals = new LinkedHashMap<>();
	final Map<Integer, Clinic> clinics = new LinkedHashMap<>();
	final List<Cabin> cabins = new ArrayList<>();
	final Map<Integer, Schedule> schedules = new LinkedHashMap<>();
	final Map<Integer, Period> periods = new LinkedHashMap<>();
	final Map<Integer, Patient> patients = new LinkedHashMap<>();
	final Map<Integer, Appt> appts = new LinkedHashMap<>();
	final Map<Integer, Lab> labs = new LinkedHashMap<>();
	final Map<Integer, Test> tests = new LinkedHashMap<>();
	final Map<Integer, Message> messages = new LinkedHashMap<>();
	public final List<DocRef> docRefs = new ArrayList<>();
	public final List<LabRef> labRefs = new ArrayList<>();
	final List<Invite> invites = new ArrayList<>();
	final List<Reply> replies = new ArrayList<>();
	final List<Report> reports = new ArrayList<>();
	int nextDoc, nextPeriod = 1, nextSchedule = 1, nextPatient = 1, nextAppt = 1, nextReply = 1;

	public synchronized Doctor doctor(int docId) { return doctors.get(docId); }

	/** The doctor registered with this mobile number (trimmed, any country code), or null. */
	public synchronized Doctor doctorByMobile(String mobile) {
		return doctors.values().stream().filter(d -> d.mobile.trim().equals(mobile.trim())).findFirst().orElse(null);
	}

	Doctor newDoctor() {
		while (doctors.containsKey(nextDoc)) nextDoc++;
		Doctor d = new Doctor();
		d.id = nextDoc++;
		doctors.put(d.id, d);
		return d;
	}

	String docName(int id) { Doctor d = doctors.get(id); return d == null ? "" : d.name(); }

	Schedule schedule(int doc, int clinic) {
		return schedules.values().stream().filter(s -> s.doc == doc && s.clinic == clinic).findFirst().orElse(null);
	}

	/** Seed file: "# set" headers, then rows of "|"-separated fields (lists ","-separated); "##" comments. */
	void load(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String set = "", line;
		int first = 0;
		Map<String, Report> byKey = new LinkedHashMap<>();
		while ((line = r.readLine()) != null) {
			if (line.isBlank() || line.startsWith("##")) continue;
			if (line.startsWith("#")) { set = line.substring(1).trim(); continue; }
			String[] f = line.split("\\|", -1);
			switch (set) {
			case "first DocID": first = Integer.parseInt(f[0]); break;
			case "specializations": specs.put(i(f[0]), f[1]); break;
			case "qualifications": quals.put(i(f[0]), f[1]); break;
			case "clinics": {
				Clinic c = new Clinic();
				c.id = i(f[0]); c.name = f[1]; c.a1 = f[2]; c.a2 = f[3]; c.city = f[4]; c.state = f[5]; c.country = f[6]; c.zip = f[7];
				clinics.put(c.id, c);
				break;
			}
			case "cabins": {
				Cabin c = new Cabin();
				c.id = i(f[0]); c.clinic = i(f[1]); c.name = f[2];
				cabins.add(c);
				break;
			}
			case "doctors": {
				Doctor d = new Doctor();
				d.id = i(f[0]); d.fName = f[1]; d.mName = f[2]; d.lName = f[3]; d.cc = f[4]; d.mobile = f[5]; d.email = f[6];
				d.city = f[7]; d.state = f[8]; d.specIds = f[9].replace(',', '|'); d.qualIds = f[10].replace(',', '|');
				doctors.put(d.id, d);
				break;
			}
			case "schedules": {
				Schedule s = new Schedule();
				s.id = i(f[0]); s.doc = i(f[1]); s.clinic = i(f[2]); s.owner = b(f[3]); s.service = b(f[4]); s.type = f[5]; s.shift = f[6];
				s.days = f[7].replace(',', '|'); s.from = f[8]; s.to = f[9]; s.inClinic = b(f[10]); s.autoToken = b(f[11]);
				schedules.put(s.id, s);
				nextSchedule = Math.max(nextSchedule, s.id + 1);
				break;
			}
			case "labs": {
				Lab l = new Lab();
				l.id = i(f[0]); l.name = f[1]; l.address = f[2];
				labs.put(l.id, l);
				break;
			}
			case "tests": {
				Test t = new Test();
				t.id = i(f[0]); t.name = f[1]; t.shortName = f[2];
				tests.put(t.id, t);
				break;
			}
			case "patients": {
				Patient p = new Patient();
				p.id = i(f[0]); p.doc = first; p.fName = f[1]; p.mName = f[2]; p.lName = f[3]; p.gender = f[4]; p.age = i(f[5]); p.blood = f[6];
				p.cc = i(f[7]); p.mobile = f[8]; p.email = f[9]; p.address = f[10]; p.city = f[11]; p.state = f[12]; p.country = f[13];
				patients.put(p.id, p);
				nextPatient = Math.max(nextPatient, p.id + 1);
				break;
			}
			case "appointments": {
				Appt a = new Appt();
				a.id = i(f[0]); a.doc = first; a.patient = i(f[1]); a.clinic = i(f[2]); a.at = dt(f[3]); a.reason = f[4]; a.from = "P";
				a.visited = a.approved = b(f[5]); a.remarks = f[6];
				appts.put(a.id, a);
				nextAppt = Math.max(nextAppt, a.id + 1);
				break;
			}
			case "messages": {
				Message m = new Message();
				m.id = i(f[0]); m.receiver = i(f[1]); m.type = i(f[2]); m.sender = f[3]; m.at = dt(f[4]); m.comm = b(f[5]); m.text = f[6];
				messages.put(m.id, m);
				break;
			}
			case "lab reports": {
				Report p = new Report();
				p.key = f[0]; p.patient = i(f[1]); p.test = i(f[2]); p.lab = i(f[3]); p.doc = i(f[4]); p.time = dt(f[5]); p.at = DT.format(p.time);
				reports.add(p);
				byKey.put(p.key, p);
				break;
			}
			case "pages": {
				Page g = new Page();
				g.id = i(f[0]); g.name = f[2]; g.ext = f[3]; g.data = f[4];
				byKey.get(f[1]).pages.add(g);
				break;
			}
			default: throw new IOException("Unknown seed set: " + set);
			}
		}
		nextDoc = first;
	}

	static int i(String s) { return Integer.parseInt(s.trim()); }

	static boolean b(String s) { return "1".equals(s.trim()); }

	/** A seed date-time: "d-MMM-yyyy h:mm a", or "T[+-n] h:mm a" meaning n days from today. */
	static LocalDateTime dt(String s) {
		if (!s.startsWith("T")) return LocalDateTime.parse(s, DT);
		int sp = s.indexOf(' ');
		return LocalDate.now().plusDays(sp > 1 ? Long.parseLong(s.substring(1, sp)) : 0).atTime(LocalTime.parse(s.substring(sp + 1), TM));
	}

	/** Parses a date sent by the app; null when unreadable. */
	static LocalDate date(String s) {
		try { return LocalDate.parse(s.trim(), D); } catch (RuntimeException e) { return null; }
	}

	static LocalDateTime dateTime(String s) {
		try { return LocalDateTime.parse(s.trim(), DT); } catch (RuntimeException e) { return null; }
	}

	/** The leading integer of a typed text, else 0. */
	static int lead(String s) {
		String d = s.trim().replaceFirst("^(\\d{1,9}).*$", "$1");
		return d.matches("\\d+") ? Integer.parseInt(d) : 0;
	}

	static List<Integer> ids(String s) {
		return s.isEmpty() ? List.of() : Arrays.stream(s.split("\\|", -1)).map(Store::i).collect(Collectors.toList());
	}

	private static DateTimeFormatter fmt(String p) {
		return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p).toFormatter(java.util.Locale.ENGLISH);
	}
}
