/*
 * Stand-in for the clinic's REST API, which cannot be had here. One HTTP server on 127.0.0.1 and a
 * free port; it keeps its state in memory and answers the app's calls from what the requests
 * carry. Whoever starts it seeds it: organisations with their activation codes, patients and
 * referrals. Accounts, access tokens, patients, exams, appointments, images and error logs come
 * from the app's own calls. Point the app at url() through the "LocalApiUrl" setting.
 */
package restapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import velsalio.icrea.com.VolleyLibrary.CryptLib;

public class RestApiServer {

    public static final int PAGE_SIZE = 10;

    /** Calls that need the Access_Token a login issued. */
    private static final Set<String> SIGNED_IN = new HashSet<String>(Arrays.asList("SaveVersion2Encounter",
            "FetchProviderPatientsVersion2", "FetchReferralPatientsVersion2", "SaveAppointment",
            "FetchUtcTimeSlots", "FetchPatientTimeSlots"));
    private static final String[] ENCRYPTED = {"FirstName", "LastName", "HomePh", "Address"};
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("M/d/yyyy");
    private static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final Map<String, Map<String, Object>> organisations = new LinkedHashMap<String, Map<String, Object>>();
    private final List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
    private final Set<String> tokens = new HashSet<String>();
    private final List<Map<String, String>> patients = new ArrayList<Map<String, String>>();
    private final List<Map<String, Object>> appointments = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> referrals = new ArrayList<Map<String, Object>>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
    private final List<Map<String, String>> exceptionLogs = new ArrayList<Map<String, String>>();
    private final List<String> queries = new ArrayList<String>();
    private int nextId = 1;

    public RestApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- seed ----

    public synchronized void addOrganisation(String code, String name, int licences) {
        Map<String, Object> organisation = new LinkedHashMap<String, Object>();
        organisation.put("OrganisationCode", code);
        organisation.put("OrganisationName", name);
        organisation.put("AvblLicenses", licences);
        organisations.put(code, organisation);
    }

    /** A patient of the provider, as if an exam of theirs had been synced; returns its id. */
    public synchronized String addPatient(String providerId, String firstName, String lastName, String dob) {
        Map<String, String> patient = new LinkedHashMap<String, String>();
        patient.put("ClientId", providerId);
        patient.put("FirstName", firstName);
        patient.put("LastName", lastName);
        patient.put("DOB", dob);
        return storePatient(patient);
    }

    /** A referral of the patient, shown to the provider as incoming ("I") or outgoing ("O"). */
    public synchronized void addReferral(String providerId, String inOrOut, String patientId, String referredBy, String referredTo) {
        Map<String, Object> referral = new LinkedHashMap<String, Object>();
        referral.put("providerId", providerId);
        referral.put("flag", inOrOut);
        referral.put("patientId", patientId);
        referral.put("ReferedByProvider", referredBy);
        referral.put("ReferedToProvider", referredTo);
        referral.put("ReferedToProviderList", referredTo);
        referral.put("ReferredToProviderDate", LocalDateTime.now().withNano(0).format(SERVER_DATE));
        referrals.add(referral);
    }

    // ---- what the app sent ----

    public synchronized List<Map<String, String>> patients() {
        return new ArrayList<Map<String, String>>(patients);
    }

    public synchronized Map<String, byte[]> images() {
        return new LinkedHashMap<String, byte[]>(images);
    }

    public synchronized List<Map<String, String>> exceptionLogs() {
        return new ArrayList<Map<String, String>>(exceptionLogs);
    }

    /** The query string of each call, as it came in. */
    public synchronized List<String> queries() {
        return new ArrayList<String>(queries);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            Map<String, String> form = post ? parse(read(exchange.getRequestBody())) : query;
            synchronized (this) {
                queries.add(exchange.getRequestURI().getRawQuery());
                if (SIGNED_IN.contains(call) && !tokens.contains(exchange.getRequestHeaders().getFirst("Access_Token"))) {
                    status = 401;
                    answer = "Authorization has been denied for this request.";
                } else if (call.equals("AccountUser")) {
                    answer = post ? register(form) : accountUser(query);
                } else if (call.equals("Patient")) {
                    answer = Integer.valueOf(storePatient(form));
                } else if (call.equals("SaveVersion2Encounter")) {
                    if ("true".equalsIgnoreCase(form.get("IsEncrypted"))) {
                        for (String field : ENCRYPTED) {
                            form.put(field, decrypt(form.get(field)));
                        }
                    }
                    answer = storePatient(form) + "_" + System.currentTimeMillis();
                } else if (call.equals("FetchProviderPatientsVersion2")) {
                    answer = providerPatients(query);
                } else if (call.equals("FetchReferralPatientsVersion2")) {
                    answer = referralPatients(query);
                } else if (call.equals("SaveAppointment")) {
                    answer = saveAppointment(form);
                } else if (call.equals("FetchUtcTimeSlots")) {
                    answer = daySlots(query);
                } else if (call.equals("FetchPatientTimeSlots")) {
                    answer = patientSlots(query);
                } else if (call.equals("ImageUpload")) {
                    images.put(form.get("Key") + "/" + form.get("FileName"), Base64.getMimeDecoder().decode(form.get("ImageData")));
                    answer = Boolean.TRUE;
                } else if (call.equals("ExceptionLogApiController")) {
                    exceptionLogs.add(form);
                    answer = Boolean.TRUE;
                } else if (call.isEmpty() || call.equals("api")) {
                    answer = "REST API stand-in";
                } else {
                    status = 404;
                    answer = "No such call: " + call;
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] body = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String decrypt(String text) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptLib.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    // ---- accounts ----

    private Object accountUser(Map<String, String> query) {
        if (query.containsKey("userName")) {
            return account(query.get("userName").replace("@@", "@")) != null ? "success" : "Invalid Email Id";
        }
        String searchText = String.valueOf(query.get("searchText"));
        if (searchText.equals("A")) {
            return organisations.get(query.get("orgCode"));
        }
        Map<String, Object> account = account(query.get("email"));
        if (account == null || searchText.equals("E")) {
            return publicAccount(account);
        }
        String orgCode = query.get("orgCode");
        if (searchText.equals("OL") && account.get("Password").equals(query.get("pwd"))
                && (orgCode == null || orgCode.isEmpty() || orgCode.equals(account.get("OrganisationCode")))) {
            Map<String, Object> signedIn = publicAccount(account);
            signedIn.put("AccessToken", UUID.randomUUID().toString());
            tokens.add((String) signedIn.get("AccessToken"));
            return signedIn;
        }
        return null;
    }

    private Map<String, Object> account(String email) {
        for (Map<String, Object> account : accounts) {
            if (((String) account.get("EMail")).equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> publicAccount(Map<String, Object> account) {
        if (account == null) {
            return null;
        }
        Map<String, Object> copy = new LinkedHashMap<String, Object>(account);
        copy.remove("Password");
        return copy;
    }

    private Object register(Map<String, String> form) {
        Map<String, Object> organisation = organisations.get(form.get("organaizationId"));
        Map<String, Object> account = new LinkedHashMap<String, Object>();
        account.put("ProviderId", nextId++);
        account.put("FirstName", form.get("FirstName"));
        account.put("LastName", form.get("LastName"));
        account.put("EMail", form.get("Email"));
        account.put("Password", form.get("Password"));
        account.put("Phone", form.get("PhoneNumber"));
        account.put("OrganisationCode", form.get("organaizationId"));
        account.put("OrganisationName", organisation == null ? "" : organisation.get("OrganisationName"));
        account.put("ActiveYn", "true");
        accounts.add(account);
        return publicAccount(account);
    }

    // ---- patients ----

    private String storePatient(Map<String, String> form) {
        Map<String, String> patient = new LinkedHashMap<String, String>(form);
        patient.put("PatientId", String.valueOf(nextId++));
        patients.add(patient);
        return patient.get("PatientId");
    }

    private Map<String, String> patient(String patientId) {
        for (Map<String, String> patient : patients) {
            if (patient.get("PatientId").equals(patientId)) {
                return patient;
            }
        }
        return null;
    }

    /** A patient row with the keys the search and referral screens read. */
    private static Map<String, Object> row(Map<String, String> patient) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("PatientId", patient.get("PatientId"));
        row.put("FirstName", patient.get("FirstName"));
        row.put("LastName", patient.get("LastName"));
        row.put("City", patient.get("City"));
        row.put("State", patient.get("State"));
        row.put("Zip", patient.get("Zip"));
        row.put("Country", patient.get("Country"));
        row.put("Address", patient.get("Address"));
        row.put("Email_id", patient.get("Email_id"));
        row.put("Phone_number", patient.containsKey("HomePh") ? patient.get("HomePh") : patient.get("Phone_number"));
        row.put("UniqueEmail", patient.get("UniqueEmail"));
        row.put("ProfilePic", patient.containsKey("ProfilePic") ? patient.get("ProfilePic") : "QEBA");
        row.put("IsProfilePicUrl", false);
        row.put("MobilePatientRefNo", patient.get("MobilePatientRefNo"));
        LocalDate dob = date(patient.get("DOB"));
        row.put("DateOfBirth", dob == null ? null : dob.atStartOfDay().format(SERVER_DATE));
        row.put("Age", dob == null ? patient.get("Age") : String.valueOf(Period.between(dob, LocalDate.now()).getYears()));
        row.put("ReferedToProvider", null);
        row.put("ReferralAnswer", null);
        row.put("EncounterId", null);
        row.put("AppointmentDate", null);
        return row;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, APP_DATE);
        } catch (Exception e) {
            return null;
        }
    }

    private static int page(Map<String, String> query) {
        return Integer.parseInt(query.get("startRowIndex"));
    }

    private static <T> List<T> page(List<T> rows, int page) {
        int from = Math.min((page - 1) * PAGE_SIZE, rows.size());
        return rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
    }

    private Object providerPatients(Map<String, String> query) {
        String name = query.get("patientName").toLowerCase(Locale.US);
        String patientId = query.get("patientId");
        LocalDate encounterDate = date(query.get("encounterDate"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, String> patient : patients) {
            String fullName = (patient.get("FirstName") + " " + patient.get("LastName")).toLowerCase(Locale.US);
            if (!query.get("providerId").equals(patient.get("ClientId")) || !fullName.contains(name)
                    || !(patientId.isEmpty() || patientId.equals(patient.get("PatientId")))) {
                continue;
            }
            Map<String, Object> row = row(patient);
            if (encounterDate != null) {
                Map<String, Object> appointment = appointmentOn(patient.get("PatientId"), encounterDate);
                if (appointment == null) {
                    continue;
                }
                row.put("EncounterId", appointment.get("EncounterId"));
                row.put("AppointmentDate", encounterDate.atStartOfDay().format(SERVER_DATE));
            }
            rows.add(row);
        }
        return page(rows, page(query));
    }

    private Object referralPatients(Map<String, String> query) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> referral : referrals) {
            if (referral.get("providerId").equals(query.get("providerId")) && referral.get("flag").equals(query.get("inorOutFlag"))) {
                Map<String, Object> row = row(patient((String) referral.get("patientId")));
                for (String key : new String[]{"ReferedByProvider", "ReferedToProvider", "ReferedToProviderList", "ReferredToProviderDate"}) {
                    row.put(key, referral.get(key));
                }
                row.put("AppointmentDate", referral.get("ReferredToProviderDate"));
                row.put("TimeSlotsId", null);
                row.put("ProviderId", null);
                rows.add(row);
            }
        }
        return page(rows, page(query));
    }

    // ---- appointments ----

    private Map<String, Object> appointmentOn(String patientId, LocalDate day) {
        for (Map<String, Object> appointment : appointments) {
            if (appointment.get("PatientId").equals(patientId) && appointment.get("Date").equals(day)) {
                return appointment;
            }
        }
        return null;
    }

    private Object saveAppointment(Map<String, String> form) {
        LocalDate day = LocalDate.parse(form.get("AppointmentDate"), APP_DATE);
        LocalTime time = LocalTime.parse(form.get("AppointmentTime"), APP_TIME);
        for (Map<String, Object> appointment : appointments) {
            if (appointment.get("ProviderId").equals(form.get("ProviderId")) && appointment.get("Date").equals(day)
                    && appointment.get("Time").equals(time)) {
                return "This time slot is already booked";
            }
        }
        Map<String, String> patient = patient(form.get("PatientId"));
        Map<String, Object> provider = null;
        for (Map<String, Object> account : accounts) {
            if (String.valueOf(account.get("ProviderId")).equals(form.get("ProviderId"))) {
                provider = account;
            }
        }
        Map<String, Object> appointment = new LinkedHashMap<String, Object>();
        appointment.put("EncounterId", String.valueOf(nextId++));
        appointment.put("PatientId", form.get("PatientId"));
        appointment.put("PatientName", patient.get("FirstName") + " " + patient.get("LastName"));
        appointment.put("ProviderId", form.get("ProviderId"));
        appointment.put("ProviderName", provider == null ? "" : provider.get("FirstName") + " " + provider.get("LastName"));
        appointment.put("OrganisationCode", provider == null ? "" : provider.get("OrganisationCode"));
        appointment.put("Date", day);
        appointment.put("Time", time);
        appointments.add(appointment);
        return "Appointment booked for " + appointment.get("PatientName") + " on " + form.get("AppointmentDate")
                + " at " + form.get("AppointmentTime");
    }

    private List<Map<String, Object>> slots(List<Map<String, Object>> chosen, boolean withDate) {
        Collections.sort(chosen, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((LocalDate) a.get("Date")).atTime((LocalTime) a.get("Time"))
                        .compareTo(((LocalDate) b.get("Date")).atTime((LocalTime) b.get("Time")));
            }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> appointment : chosen) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("EncounterId", appointment.get("EncounterId"));
            row.put("PatientId", appointment.get("PatientId"));
            row.put("PatientName", appointment.get("PatientName"));
            row.put("ProviderName", appointment.get("ProviderName"));
            row.put("UtcTimeSlot", ((LocalTime) appointment.get("Time")).format(APP_TIME));
            row.put("Sign", false);
            if (withDate) {
                row.put("AppointmentDate", ((LocalDate) appointment.get("Date")).atStartOfDay().format(SERVER_DATE));
            }
            rows.add(row);
        }
        return rows;
    }

    private Object daySlots(Map<String, String> query) {
        LocalDate day = LocalDate.parse(query.get("AppointmentDate"), APP_DATE);
        List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> appointment : appointments) {
            if (appointment.get("ProviderId").equals(query.get("ProviderId")) && appointment.get("Date").equals(day)) {
                chosen.add(appointment);
            }
        }
        return slots(chosen, false);
    }

    private Object patientSlots(Map<String, String> query) {
        LocalDate today = LocalDate.now();
        String type = query.get("type");
        List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> appointment : appointments) {
            int when = ((LocalDate) appointment.get("Date")).compareTo(today);
            if (appointment.get("PatientId").equals(query.get("patientId"))
                    && appointment.get("OrganisationCode").equals(query.get("providerId"))
                    && (type.equals("Past") ? when < 0 : type.equals("Future") ? when > 0 : when == 0)) {
                chosen.add(appointment);
            }
        }
        return slots(chosen, true);
    }
}
