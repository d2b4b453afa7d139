package ixrotec.app.medicotantra.config;

/**
 * Web service settings. SERVICE_URL is the system property medico.service.url when set, else the
 * service's own address (CommonUtilities.SERVER_URL).
 */
public final class MedicoConfig {

	public static final String NAMESPACE = "http://clinicservices.example/services/v1";

	public static final String KEY = "MedicoDoctorsApp";

	public static final String PASSWORD = "Medico2014";

	public static final String SERVICE_URL = System.getProperty("medico.service.url",
			"http://clinicservices.example/services/v1/service.asmx");
}
