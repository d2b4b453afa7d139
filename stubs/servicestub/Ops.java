// Stand-in for the doctors' app web service (the real SOAP service can't be had): the 43 operations the app
// calls, each computing its reply from the store (what the app writes is stored and read back); notices go to
// the console, one line each.
package servicestub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import servicestub.MedicoService.Fault;
import servicestub.MedicoService.Req;
import servicestub.Store.*;

class Ops {
	private static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	private final Store st;
	private final Map<String, Consumer<Req>> ops = new HashMap<>();
	private final Random random = new Random();
	/** The reply being built: the content of OpResult, or null for no OpResult element. */
	private StringBuilder out;

	Ops(Store st) {
		this.st = st;
		doctorOps();
		clinicOps();
		appointmentOps();
		patientOps();
		referralOps();
		messageOps();
	}

	String call(String op, Req r) {
		Consumer<Req> o = ops.get(op);
		if (o == null) throw new Fault("Unknown operation " + op);
		out = new StringBuilder();
		o.accept(r);
		return out == null ? null : out.toString();
	}

	private void doctorOps() {
		ops.put("GetDocID", r -> {
			String cc = r.s("CountryCode").trim(), mobile = r.s("mobile").trim();
			Doctor d = st.doctors.values().stream().filter(x -> x.cc.equals(cc) && x.mobile.equals(mobile)).findFirst().orElse(null);
			if (d == null && r.b("isFromVerify")) { status("Mobile number is not registered"); return; }
			if (d == null) { d = st.newDoctor(); d.cc = cc; d.mobile = mobile; }
			d.code = String.valueOf(1000 + random.nextInt(9000));
			d.attempts++;
			System.out.println("SMS to +" + cc + " " + mobile + ": your verification code is " + d.code);
			status("Success"); t("DocID", d.id); t("VerificationAttempts", d.attempts);
		});
		ops.put("MatchVerificationCode", r -> {
			Doctor d = st.doctors.get(r.i("DocID"));
			if (d == null || d.code.isEmpty() || !d.code.equals(r.s("Code").trim())) { status("Invalid verification code"); return; }
			status("Success"); t("DocID", d.id); t("VerificationAttempts", d.attempts);
		});
		ops.put("GetDocBasicInfo", r -> docFields(doctor(r.i("DocID"))));
		ops.put("GetSpecializations", r -> st.specs.forEach((id, n) -> { o("Specialization"); t("SpecializationID", id); t("SpecName", n); c("Specialization"); }));
		ops.put("GetQualifications", r -> st.quals.forEach((id, n) -> { o("Qualification"); t("QualificationID", id); t("QualificationName", n); c("Qualification"); }));
		ops.put("SaveDocBasicInfo", r -> {
			Doctor d = st.doctors.get(r.i("DocID"));
			if (d == null) { status("Doctor not found"); return; }
			d.mobile = r.s("Mobile"); d.email = r.s("Email"); d.fName = r.s("FName"); d.mName = r.s("MName"); d.lName = r.s("LName");
			d.license = r.s("LicenseNumber"); d.addr1 = r.s("ResAddress1"); d.country = r.s("Country"); d.state = r.s("State"); d.city = r.s("City");
			d.resContact = r.s("ResContactNo"); d.specIds = r.s("Specializations"); d.qualIds = r.s("Qualifications");
			status("Success"); t("DocID", d.id);
		});
		ops.put("GetDocSettings", r -> settings(doctor(r.i("DocID"))));
		ops.put("SetDocSettings", r -> {
			Doctor d = st.doctors.get(r.i("DocID"));
			if (d == null) { status("Doctor not found"); return; }
			d.panic = r.b("IsPanic"); d.comm = r.b("IsCommunication"); d.autoPilot = r.b("IsAutoPilot");
			settings(d);
		});
		ops.put("GetDocHolidayNoAppointment", r -> {
			int doc = r.i("DocID");
			st.periods.values().stream().filter(p -> p.doc == doc).sorted(Comparator.comparing((Period p) -> p.from)).forEach(p -> {
				o("HolidayNoAppointment"); status("Success"); t("HolidayNoAppointmentID", p.id); t("DocID", p.doc);
				t("FromDate", Store.D.format(p.from)); t("ToDate", Store.D.format(p.to)); t("Note", p.note); c("HolidayNoAppointment");
			});
		});
		ops.put("SetDocHolidayNoAppointment", r -> {
			LocalDate from = Store.date(r.s("FromDate")), to = Store.date(r.s("ToDate"));
			int doc = r.i("DocID");
			if (!st.doctors.containsKey(doc)) status("Doctor not found");
			else if (from == null || to == null) status("Please select valid dates");
			else if (to.isBefore(from)) status("To date must not be before from date");
			else {
				Period p = new Period();
				p.id = st.nextPeriod++; p.doc = doc; p.from = from; p.to = to; p.note = r.s("Note");
				st.periods.put(p.id, p);
				status("Success"); t("HolidayNoAppointmentID", p.id); t("DocID", doc);
			}
		});
		ops.put("DeleteHolidayNoAppointment", r -> {
			if (st.periods.remove(r.i("HolidayNoAppointmentID")) == null) throw new Fault("Period not found");
			status("Success");
		});
		ops.put("BroadcastNoAppointmentMessages", r -> {
			Period p = st.periods.get(r.i("HolidayNoAppointmentID"));
			if (p == null) throw new Fault("Period not found");
			boolean sms = r.b("IsSendSMS");
			Set<Integer> ids = st.appts.values().stream().filter(a -> a.doc == p.doc && !a.rejected && !a.visited
					&& !a.at.toLocalDate().isBefore(p.from) && !a.at.toLocalDate().isAfter(p.to)).map(a -> a.patient).collect(Collectors.toCollection(LinkedHashSet::new));
			String text = st.docName(p.doc) + " has no appointments from " + Store.D.format(p.from) + " to " + Store.D.format(p.to) + ". " + p.note;
			for (int id : ids) {
				Patient q = st.patients.get(id);
				System.out.println("Message to " + q.name() + ": " + text);
				if (sms) System.out.println("SMS to +" + q.cc + " " + q.mobile + ": " + text);
			}
			status((sms ? "Message and SMS sent to " : "Message sent to ") + ids.size() + " patients");
		});
	}

	private void clinicOps() {
		ops.put("GetClinicList", r -> {
			int doc = r.i("DocID");
			if (doc == 0) st.clinics.values().forEach(c -> clinicInfo(c, null));
			else st.schedules.values().stream().filter(s -> s.doc == doc).forEach(s -> clinicInfo(st.clinics.get(s.clinic), s));
		});
		ops.put("AddClinicServiceMappings", r -> {
			int doc = r.i("DocID"), clinic = r.i("ClinicID");
			String type = r.s("VisitType").trim(), days = r.s("DaysandDates").trim();
			if (!st.doctors.containsKey(doc)) { status("Doctor not found"); return; }
			if (!st.clinics.containsKey(clinic)) { status("Please select clinic from the list"); return; }
			if (type.equals("W") && !(days.matches("[01](\\|[01]){6}") && days.contains("1"))) { status("Please select days"); return; }
			if (type.equals("M") && !(days.matches("\\d{1,2}") && Integer.parseInt(days) >= 1 && Integer.parseInt(days) <= 31)) { status("Please select date"); return; }
			Schedule s = r.has("ScheduleID") && r.i("ScheduleID") != 0 ? st.schedules.get(r.i("ScheduleID")) : null;
			if (s == null) s = st.schedule(doc, clinic);
			if (s == null) {
				s = new Schedule();
				s.id = st.nextSchedule++;
				st.schedules.put(s.id, s);
			}
			s.doc = doc; s.clinic = clinic; s.owner = r.b("IsOwner"); s.service = r.b("IsService"); s.type = type; s.shift = r.s("VisitShift");
			s.days = type.equals("D") ? "" : days; s.from = r.s("FromTime"); s.to = r.s("ToTime"); s.autoToken = r.b("IsAutoToken");
			status("Success");
		});
		ops.put("DeleteClinicServiceMappings", r -> {
			Schedule s = st.schedules.remove(r.i("ScheduleID"));
			if (s == null) throw new Fault("Schedule not found");
			st.appts.values().removeIf(a -> a.doc == s.doc && a.clinic == s.clinic);
			o("ClinicServiceMappings"); status("Success"); c("ClinicServiceMappings");
		});
		ops.put("SetDoctorIsIn", r -> {
			Schedule s = st.schedules.get(r.i("DocScheduleID"));
			if (s == null || s.doc != r.i("DocID") || s.clinic != r.i("ClinicID")) throw new Fault("Schedule not found");
			s.inClinic = r.b("IsInClinic");
			if (r.b("IsSendPushNotification"))
				st.appts.values().stream().filter(a -> a.doc == s.doc && a.clinic == s.clinic && !a.rejected && a.at.toLocalDate().equals(LocalDate.now()))
						.map(a -> a.patient).distinct().forEach(id -> System.out.println("Push to " + st.patients.get(id).name() + ": " + st.docName(s.doc)
								+ (s.inClinic ? " is in at " : " has left ") + st.clinics.get(s.clinic).name));
			status("Success");
		});
		ops.put("GetClinicCabinList", r -> {
			int clinic = r.i("ClinicID");
			st.cabins.stream().filter(c -> c.clinic == clinic).forEach(c -> { o("ClinicCabinInfo"); t("CabinID", c.id); t("CabinName", c.name); c("ClinicCabinInfo"); });
		});
	}

	private void appointmentOps() {
		ops.put("GetAppointmentList", r -> {
			int doc = r.i("DocID");
			appts(st.appts.values().stream().filter(a -> a.doc == doc && !a.rejected).sorted(Comparator.comparing((Appt a) -> a.at)));
		});
		ops.put("GetAppointmentListByFilters", r -> {
			int doc = r.i("DocID");
			LocalDate from = dateOrFault(r.s("FromDate")), to = dateOrFault(r.s("ToDate"));
			boolean visited = r.b("isVisited");
			List<Integer> clinics = Store.ids(r.s("ClinicIDs").trim());
			appts(st.appts.values().stream().filter(a -> a.doc == doc && !a.rejected && (!visited || a.visited) && (clinics.isEmpty() || clinics.contains(a.clinic))
					&& !a.at.toLocalDate().isBefore(from) && !a.at.toLocalDate().isAfter(to)).sorted(Comparator.comparing((Appt a) -> a.at)));
		});
		ops.put("ApproveRejectAppointment", r -> {
			Appt a = st.appts.get(r.i("AppointmentID"));
			if (a == null) throw new Fault("Appointment not found");
			if (r.b("ApproveReject")) a.approved = true;
			else a.rejected = true;
			status("Success");
		});
		ops.put("AddAppointment", r -> {
			int doc = r.i("DocID"), clinic = r.i("ClinicID"), pid = r.i("PatientID");
			Schedule s = st.schedule(doc, clinic);
			LocalDateTime at = Store.dateTime(r.s("AppointmentDateTime"));
			Patient p = st.patients.get(pid);
			if (clinic == 0) status("Please select clinic");
			else if (s == null) status("Doctor has no schedule at this clinic");
			else if (at == null) status("Please select date and time");
			else if (pid != 0 && (p == null || p.doc != doc)) status("Please select patient from the list");
			else {
				if (pid == 0) {
					int cc = Store.lead(r.s("CountryCode"));
					p = st.patients.values().stream().filter(x -> x.doc == doc && x.cc == cc && x.mobile.trim().equals(r.s("Mobile").trim())
							&& x.fName.trim().equals(r.s("FName").trim())).findFirst().orElse(null);
					if (p == null) {
						p = newPatient(doc);
						p.fName = r.s("FName"); p.mName = r.s("MName"); p.lName = r.s("LName"); p.gender = r.s("Gender"); p.age = Store.lead(r.s("Age"));
						p.cc = cc; p.mobile = r.s("Mobile"); p.address = r.s("Address");
					}
				}
				Appt a = new Appt();
				a.id = st.nextAppt++; a.doc = doc; a.patient = p.id; a.clinic = clinic; a.at = at; a.reason = r.s("VisitReason");
				a.approved = true;
				if (s.autoToken) { a.autoToken = true; a.auto = nextToken(doc, clinic, at.toLocalDate()); }
				st.appts.put(a.id, a);
				status("Success"); t("AppointmentID", a.id);
			}
		});
		ops.put("GetAppointmentListBySchedule", r -> {
			Schedule s = st.schedules.get(r.i("ScheduleID"));
			LocalDate day = dateOrFault(r.s("AppointmentDate"));
			List<Appt> list = s == null ? List.of() : day(s.doc, s.clinic, day, r.b("IsUnderExamination"));
			if (list.isEmpty()) out = null;
			else appts(list.stream());
		});
		ops.put("AllotTokenNumber", r -> {
			Appt a = st.appts.get(r.i("AppointmentID"));
			if (a == null) { status("Appointment not found"); return; }
			if (a.autoToken || a.manual != 0) { status("Token already allotted"); return; }
			a.manual = nextToken(a.doc, a.clinic, a.at.toLocalDate());
			appts(day(a.doc, a.clinic, a.at.toLocalDate(), false).stream());
		});
		ops.put("ExamineAppointment", r -> {
			Appt a = st.appts.get(r.i("AppointmentID"));
			int cabin = r.i("CabinID");
			if (a == null) status("Appointment not found");
			else if (st.cabins.stream().noneMatch(c -> c.id == cabin && c.clinic == a.clinic)) status("Please select cabin");
			else { a.exam = true; a.cabin = cabin; status("Success"); }
		});
		ops.put("AppointmentMarkAsVisited", r -> {
			Appt a = st.appts.get(r.i("AppointmentID"));
			if (a == null) { status("Appointment not found"); return; }
			a.visited = true; a.exam = false; a.remarks = r.s("Remarks"); a.revisit = r.s("ReVisitDateTime").trim();
			status("Success");
		});
	}

	private void patientOps() {
		ops.put("GetPatientList", r -> {
			int doc = r.i("DocID");
			st.patients.values().stream().filter(p -> p.doc == doc).sorted(Comparator.comparing((Patient p) -> p.name().toLowerCase())).forEach(p -> patientInfo(p, doc));
		});
		ops.put("AddPatientFromDoctorApp", r -> {
			int doc = r.i("DocID"), pid = r.i("PatientID");
			Patient p = pid == 0 ? newPatient(doc) : st.patients.get(pid);
			if (p == null || p.doc != doc) throw new Fault("Patient not found");
			p.cc = Store.lead(r.s("CountryCode")); p.mobile = r.s("MobileNo"); p.fName = r.s("FName"); p.mName = r.s("MName"); p.lName = r.s("LName");
			p.gender = r.s("Gender"); p.age = Store.lead(r.s("Age")); p.blood = r.s("BloodGroup"); p.address = r.s("Address"); p.email = r.s("Email");
			p.country = r.s("Country"); p.state = r.s("State"); p.city = r.s("City");
			patientInfo(p, doc);
		});
		ops.put("GetMedicalHistory", r -> {
			int pid = r.i("PatientID");
			st.appts.values().stream().filter(a -> a.patient == pid && a.visited).sorted(Comparator.comparing((Appt a) -> a.at).reversed()).forEach(a -> {
				o("MedicalHistory"); t("TreatmentDesc", a.remarks.trim().isEmpty() ? a.reason : a.remarks); t("TreatmentBy", st.docName(a.doc));
				t("TreatmentTaken", Store.D.format(a.at)); c("MedicalHistory");
			});
		});
		ops.put("GetRemarksList", r -> {
			int doc = r.i("DocID"), pid = r.i("PatientID");
			appts(st.appts.values().stream().filter(a -> a.doc == doc && a.patient == pid && !a.remarks.trim().isEmpty()).sorted(Comparator.comparing((Appt a) -> a.at).reversed()));
		});
		ops.put("GetPatientLabReports", r -> {
			int pid = r.i("PatientID"), test = r.i("LabReportID");
			String at = r.s("ReportDateTime").trim();
			st.reports.stream().filter(p -> p.patient == pid && (test == 0 || p.test == test && (at.isEmpty() || p.at.equals(at))))
					.sorted(Comparator.comparing((Report p) -> p.time).reversed())
					.forEach(p -> labReport(p, null, test == 0 || p.pages.isEmpty() ? null : p.pages.get(0)));
		});
		ops.put("GetPatientDetailsLabReports", r -> {
			int pid = r.i("PatientID"), test = r.i("LabReportID"), lab = r.i("LabID"), detail = r.i("LabReportDetailID");
			String at = r.s("ReportDateTime").trim();
			st.reports.stream().filter(p -> p.patient == pid && p.test == test && p.lab == lab && p.at.equals(at)).findFirst().ifPresent(p -> p.pages.stream()
					.filter(g -> detail == 0 || g.id == detail).forEach(g -> labReport(p, g, detail == 0 ? null : g)));
		});
	}

	private void referralOps() {
		ops.put("GetDoctorList", r -> {
			String key = r.s("Keyword").trim().toLowerCase(), loc = r.s("Location").trim().toLowerCase();
			int spec = r.i("SpecializationID");
			st.doctors.values().stream().filter(d -> !d.fName.trim().isEmpty()
					&& (d.fName + " " + d.mName + " " + d.lName).toLowerCase().contains(key) && (spec == 0 || Store.ids(d.specIds).contains(spec))
					&& (loc.isEmpty() || d.city.toLowerCase().contains(loc) || d.state.toLowerCase().contains(loc)))
					.sorted(Comparator.comparing((Doctor d) -> (d.fName + " " + d.lName).toLowerCase())).forEach(d -> { o("DocInfo"); docFields(d); c("DocInfo"); });
		});
		ops.put("ReferDoctor", r -> {
			int to = r.i("ReferredToDocID"), clinic = r.i("ClinicID");
			if (!st.doctors.containsKey(to)) status("Please select doctor from the list");
			else if (st.schedule(to, clinic) == null) status("Please select clinic");
			else {
				DocRef f = new DocRef();
				f.patient = r.i("PatientID"); f.by = r.i("ReferredByDocID"); f.to = to; f.clinic = clinic; f.date = r.s("AppointmentDate");
				f.purpose = r.s("Purpose"); f.on = LocalDate.now();
				st.docRefs.add(f);
				status("Success");
			}
		});
		ops.put("GetLabDetails", r -> st.labs.values().forEach(l -> { o("LabInfo"); t("LabID", l.id); t("LabName", l.name); t("Address", l.address); c("LabInfo"); }));
		ops.put("GetLabReportsInfo", r -> st.tests.values().forEach(x -> {
			o("LabReportsInfo"); t("LabReportID", x.id); t("LabReportName", x.name); t("LabReportShortName", x.shortName); c("LabReportsInfo");
		}));
		ops.put("ReferLab", r -> {
			LabRef f = new LabRef();
			f.lab = r.i("LabID");
			if (!st.labs.containsKey(f.lab)) throw new Fault("Please select lab from the list");
			f.tests = r.s("LabReportIDs").trim();
			try {
				if (f.tests.isEmpty() || !Store.ids(f.tests).stream().allMatch(st.tests::containsKey)) throw new Fault("Please select reports");
			} catch (NumberFormatException e) {
				throw new Fault("Please select reports");
			}
			f.patient = r.i("PatientID"); f.by = r.i("ReferredByDocID"); f.on = LocalDate.now();
			st.labRefs.add(f);
			o("ReferLab"); status("Success"); c("ReferLab");
		});
		ops.put("ReferContacts", r -> {
			NodeList contacts;
			try {
				contacts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new java.io.StringReader(r.s("ContactList"))))
						.getElementsByTagName("Contact");
			} catch (Exception e) {
				status("Invalid contact list");
				return;
			}
			if (contacts.getLength() == 0) { status("No contacts selected"); return; }
			for (int i = 0; i < contacts.getLength(); i++) {
				Element e = (Element) contacts.item(i);
				Invite v = new Invite();
				v.user = r.i("UserID"); v.type = r.i("UserType"); v.toDoc = r.b("IsReferToDoc");
				v.mobile = text(e, "Mobile"); v.name = text(e, "FullName"); v.email = text(e, "Email");
				st.invites.add(v);
				System.out.println("SMS to " + v.mobile + ": " + v.name + ", " + st.docName(v.user) + " invites you to join the doctors' app");
			}
			status("Success");
		});
		ops.put("GetReportDoctorReferByMe", r -> doctorReport(r, true));
		ops.put("GetReportDoctorReferToMe", r -> doctorReport(r, false));
		ops.put("GetReportReferToLab", r -> {
			int doc = r.i("DocID");
			if (inactive(doc, "ReferLabReport", "LabId", "ReferalCount")) return;
			LocalDate from = dateOrFault(r.s("FromDate")), to = dateOrFault(r.s("ToDate"));
			Map<Integer, Long> counts = st.labRefs.stream().filter(f -> f.by == doc && !f.on.isBefore(from) && !f.on.isAfter(to))
					.collect(Collectors.groupingBy(f -> f.lab, LinkedHashMap::new, Collectors.counting()));
			counts.forEach((lab, n) -> { o("ReferLabReport"); t("LabId", lab); t("LabName", st.labs.get(lab).name); t("ReferalCount", n); status("Success"); c("ReferLabReport"); });
		});
	}

	private void messageOps() {
		ops.put("GetInbox", r -> {
			int id = r.i("ReceiverID"), type = r.i("ReceiverType");
			st.messages.values().stream().filter(m -> m.receiver == id && m.type == type).sorted(Comparator.comparing((Message m) -> m.at).reversed()).forEach(m -> {
				o("InBox"); t("MessageID", m.id); t("Message", m.text); t("SenderName", m.sender); t("SentDateTime", Store.DT.format(m.at));
				t("IsCommunication", m.comm); c("InBox");
			});
		});
		ops.put("GetOutbox", r -> {
			int id = r.i("SenderID"), type = r.i("SenderType");
			st.replies.stream().filter(p -> p.sender == id && p.senderType == type).sorted(Comparator.comparing((Reply p) -> p.at).reversed()).forEach(p -> {
				o("OutBox"); t("MessageID", p.id); t("Message", p.text); t("ReceiverName", p.receiverName); t("SentDateTime", Store.DT.format(p.at)); c("OutBox");
			});
		});
		ops.put("SendReply", r -> {
			Message m = st.messages.get(r.i("MessageID"));
			if (m == null) { status("Message not found"); return; }
			if (!m.comm) { status("You are not able to communicate with " + m.sender); return; }
			Reply p = new Reply();
			p.id = st.nextReply++; p.msg = m.id; p.sender = m.receiver; p.senderType = m.type; p.receiverName = m.sender; p.text = r.s("Message");
			p.at = LocalDateTime.now().withSecond(0).withNano(0);
			st.replies.add(p);
			System.out.println("Reply to " + m.sender + ": " + p.text);
			status("Success");
		});
	}

	private Doctor doctor(int id) {
		Doctor d = st.doctors.get(id);
		if (d == null) throw new Fault("Doctor not found");
		return d;
	}

	private void docFields(Doctor d) {
		status("Success"); t("DocID", d.id); t("Mobile", d.mobile); t("Email", d.email); t("FName", d.fName); t("MName", d.mName); t("LName", d.lName);
		t("LicenseNumber", d.license); t("ResAddress1", d.addr1); t("ResAddress2", d.addr2); t("City", d.city); t("State", d.state);
		t("Country", d.country); t("ResContactNo", d.resContact); t("SpecIDs", d.specIds); t("QualIDs", d.qualIds);
		t("Specializations", Store.ids(d.specIds).stream().map(i -> st.specs.getOrDefault(i, "")).collect(Collectors.joining(", ")));
		t("LastVisited", ""); t("VisitedFor", "");
	}

	private void settings(Doctor d) {
		status("Success"); t("DocID", d.id); t("IsPanic", d.panic); t("IsCommunication", d.comm); t("IsAutoPilot", d.autoPilot);
	}

	private void clinicInfo(Clinic c, Schedule s) {
		o("ClinicInfo"); t("ScheduleID", s == null ? 0 : s.id); t("ClinicID", c.id); t("ClinicHospitalName", c.name); t("Address1", c.a1);
		t("Address2", c.a2); t("City", c.city); t("State", c.state); t("Country", c.country); t("ZipCode", c.zip);
		t("IsOwner", s != null && s.owner); t("IsService", s != null && s.service); t("VisitType", s == null ? "" : s.type);
		t("VisitShift", s == null ? "" : s.shift);
		String[] flags = s == null ? new String[0] : s.days.split("\\|");
		for (int i = 0; i < 7; i++)
			t(DAYS[i], s != null && (s.type.equals("D") || s.type.equals("W") && flags.length == 7 && flags[i].equals("1")));
		t("DaysandDates", s == null ? "" : s.days); t("FromTime", s == null ? "" : s.from); t("ToTime", s == null ? "" : s.to);
		t("IsInClinic", s != null && s.inClinic); t("IsAutoToken", s != null && s.autoToken);
		c("ClinicInfo");
	}

	private void appts(Stream<Appt> list) {
		list.forEach(a -> {
			Schedule s = st.schedule(a.doc, a.clinic);
			Patient p = st.patients.get(a.patient);
			Doctor d = st.doctors.get(a.doc);
			String at = Store.DT.format(a.at);
			o("AppointmentsInfo"); status("Success"); t("AppointmentID", a.id); t("PatientID", a.patient); t("ClinicServiceMappingID", s == null ? 0 : s.id);
			t("ClinicHospitalName", st.clinics.get(a.clinic).name); t("PatientName", p.name()); t("Age", p.age); t("Gender", p.gender);
			t("BloodGroup", p.blood); t("PatientMobile", p.mobile); t("PatientCountryCode", p.cc); t("LastVisited", at); t("AppointMentDateTime", at);
			t("VisitedFor", a.reason); t("IsOwner", s != null && s.owner); t("IsService", s != null && s.service); t("IsDocActive", d != null && d.subscribed);
			t("IsApprovedByDoc", a.approved); t("IsVisited", a.visited); t("IsRejected", a.rejected); t("IsUnderExamination", a.exam);
			t("IsAutoToken", a.autoToken); t("ReVisitDateTime", a.revisit); t("Remarks", a.remarks); t("DoctorName", st.docName(a.doc));
			t("FromWhere", a.from); t("ManualTokenNo", a.manual); t("AutoTokenNo", a.auto); t("CabinID", a.cabin);
			c("AppointmentsInfo");
		});
	}

	/** A schedule's appointments on a day that are neither rejected nor visited, by time. */
	private List<Appt> day(int doc, int clinic, LocalDate day, boolean exam) {
		return st.appts.values().stream().filter(a -> a.doc == doc && a.clinic == clinic && a.at.toLocalDate().equals(day) && !a.rejected && !a.visited && a.exam == exam)
				.sorted(Comparator.comparing((Appt a) -> a.at)).collect(Collectors.toList());
	}

	private int nextToken(int doc, int clinic, LocalDate day) {
		return 1 + st.appts.values().stream().filter(a -> a.doc == doc && a.clinic == clinic && a.at.toLocalDate().equals(day))
				.mapToInt(a -> Math.max(a.manual, a.auto)).max().orElse(0);
	}

	private Patient newPatient(int doc) {
		Patient p = new Patient();
		p.id = st.nextPatient++;
		p.doc = doc;
		st.patients.put(p.id, p);
		return p;
	}

	private void patientInfo(Patient p, int doc) {
		Appt last = st.appts.values().stream().filter(a -> a.doc == doc && a.patient == p.id && a.visited).max(Comparator.comparing((Appt a) -> a.at)).orElse(null);
		o("PatientInfo"); t("PatientID", p.id); t("FName", p.fName); t("MName", p.mName); t("LName", p.lName); t("Gender", p.gender); t("Age", p.age);
		t("BloodGroup", p.blood); t("Mobile", p.mobile); t("CountryCode", p.cc); t("Email", p.email); t("Address", p.address); t("City", p.city);
		t("State", p.state); t("Country", p.country); t("LastVisited", last == null ? "" : Store.DT.format(last.at)); t("VisitedFor", last == null ? "" : last.reason);
		status("Success"); c("PatientInfo");
	}

	/** A LabReports record: page g's id and name, page content's Report and Extension. */
	private void labReport(Report p, Page g, Page content) {
		Test x = st.tests.get(p.test);
		o("LabReports"); t("DocID", p.doc); t("LabReportID", p.test); t("LabID", p.lab); t("LabReportDetailID", g == null ? 0 : g.id); t("ReportDateTime", p.at);
		t("Report", content == null ? "" : content.data); t("Extension", content == null ? "" : content.ext); t("LabReportName", x.name);
		t("LabReportShortName", x.shortName); t("ReportName", g == null ? "" : g.name); t("DoctorName", st.docName(p.doc)); t("LabName", st.labs.get(p.lab).name);
		status("Success"); c("LabReports");
	}

	private void doctorReport(Req r, boolean byMe) {
		int doc = r.i("DocID");
		if (inactive(doc, "ReferDoctorReport", "DocId", "ClinicServiceMappingID", "ClinicID", "DoctorReferalCount")) return;
		LocalDate from = dateOrFault(r.s("FromDate")), to = dateOrFault(r.s("ToDate"));
		Map<List<Integer>, Long> counts = st.docRefs.stream().filter(f -> (byMe ? f.by : f.to) == doc && !f.on.isBefore(from) && !f.on.isAfter(to))
				.collect(Collectors.groupingBy(f -> List.of(byMe ? f.to : f.by, f.clinic), LinkedHashMap::new, Collectors.counting()));
		counts.forEach((k, n) -> {
			Schedule s = st.schedule(byMe ? k.get(0) : doc, k.get(1));
			o("ReferDoctorReport"); t("DocId", k.get(0)); t("DoctorName", st.docName(k.get(0))); t("ClinicServiceMappingID", s == null ? 0 : s.id);
			t("ClinicID", k.get(1)); t("ClinicName", st.clinics.get(k.get(1)).name); t("DoctorReferalCount", n); status("Success"); c("ReferDoctorReport");
		});
	}

	/** Not subscribed: one record with Status DocInActive and the given ints 0. */
	private boolean inactive(int doc, String record, String... ints) {
		Doctor d = st.doctors.get(doc);
		if (d != null && d.subscribed) return false;
		o(record);
		for (String i : ints) t(i, 0);
		status("DocInActive"); c(record);
		return true;
	}

	private static LocalDate dateOrFault(String s) {
		LocalDate d = Store.date(s);
		if (d == null) throw new Fault("Invalid date");
		return d;
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	private void status(String s) { t("Status", s); }

	private void o(String tag) { out.append('<').append(tag).append('>'); }

	private void c(String tag) { out.append("</").append(tag).append('>'); }

	private void t(String tag, Object v) { o(tag); out.append(esc(String.valueOf(v))); c(tag); }

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
