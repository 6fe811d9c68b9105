/*
 * Covers the signed-in screens against the RestApiServer: the online home tiles and their offline
 * guard, paged patient search and its dialog, patient home and details, booking, day-by-day
 * appointments, encounter lists, referrals and referral push notifications. Most tests first call
 * signIn, then seed the server through addPatient, book and addReferral with the signed-in
 * provider's id, so the screens' requests return those rows. The screens load lists on background
 * threads, so list checks go through waitForRows, which polls until the adapter count matches.
 * Dates come from day(), relative to today, so the tests do not depend on the day they run.
 */
package velsalio.icrea.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import velsalio.icrea.com.Adapter.OnlineAppointmentsAdapter;
import velsalio.icrea.com.Adapter.OnlinePatientSearchAdapter;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.OnlineAppointmentsDataModel;
import velsalio.icrea.com.model.OnlinePatineDataModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Jobs 19 to 28: online home, patient search and its dialog, patient screens, booking, appointments, encounters, referrals, notifications. */
public class OnlineJobsTest extends AppTestSupport {

    static String day(int offset, String format) {
        // Moves the current date by the offset in days; for example day(1, "M/d/yyyy") is tomorrow
        // without leading zeros, while "MM/dd/yyyy" pads month and day to two digits.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(format, Locale.US).format(c.getTime());
    }

    /** Books a slot the way OnlineAppointBookingActivity does. */
    static String book(String providerId, String patientId, String date, String time) {
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        // The same id is sent as both PatId and PatientId.
        args.add(new BasicNameValuePair("PatId", patientId));
        args.add(new BasicNameValuePair("ProviderId", providerId));
        args.add(new BasicNameValuePair("AppointmentTime", time));
        args.add(new BasicNameValuePair("AppointmentDate", date));
        args.add(new BasicNameValuePair("PatientId", patientId));
        // PostData returns the reply as text; the tests ignore it and look at the screens.
        return JSONHttpClient.PostData(AppController.getRestApiUrl() + "SaveAppointment", args, "");
    }

    static int rows(Activity screen, int list) {
        ListAdapter adapter = ((ListView) screen.findViewById(list)).getAdapter();
        // A missing adapter counts as zero rows, so polling can start before the first load sets
        // one.
        return adapter == null ? 0 : adapter.getCount();
    }

    static void waitForRows(final Activity screen, final int list, final int count) throws Exception {
        waitFor(() -> rows(screen, list) == count);
    }

    /** The list coming to rest on its last row, as a fling to the end ends. */
    static void scrollToEnd(Activity screen, int id) {
        ListView list = (ListView) screen.findViewById(id);
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int total = list.getAdapter().getCount();
        // Reports the last four rows as visible; with 10 rows the first visible row is 6, so the
        // first row plus the visible count equals the total, which is the end-of-list case. The
        // idle state then triggers the next page.
        listener.onScroll(list, total - 4, 4, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls past the last page, waits for the end-of-list status and checks no page came twice. */
    static void lastPageHolds(final Activity screen, final int noMore, int count) throws Exception {
        scrollToEnd(screen, R.id.lst_Patients);
        // The status text changes to the no-more message once a request returns no further rows.
        waitFor(() -> text(screen, R.id.txtStatus).equals(screen.getString(noMore)));
        // An unchanged count shows that no page was added a second time.
        assertEquals(count, rows(screen, R.id.lst_Patients));
    }

    static OnlinePatineDataModel patient(ListView list, int position) {
        return (OnlinePatineDataModel) list.getAdapter().getItem(position);
    }

    static OnlinePatineDataModel annLee(String id) {
        OnlinePatineDataModel ann = new OnlinePatineDataModel();
        ann.PatientId = id;
        ann.FirstName = "Ann";
        ann.LastName = "Lee";
        ann.DOB = "04/12/1990";
        ann.Age = "36";
        ann.UniqueEmail = "ann.lee@mail.test";
        ann.Email_id = "ann@home.test";
        ann.HomePh = "5550123";
        ann.City = "Springfield";
        return ann;
    }

    static Intent with(Class<?> screen, OnlinePatineDataModel patient) {
        // The patient travels as the serializable "PatientObj" extra that the screens read.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PatientObj", patient);
    }

    @Test
    public void onlineHomeOpensItsTilesAndTellsWhenOffline() throws Exception {
        signIn();
        OnlineHomeActivity home = start(OnlineHomeActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        // Nine tiles: the loop opens the first eight, and tile 8, clicked at the end, finishes the
        // screen instead of starting one.
        assertEquals(9, grid.getAdapter().getCount());
        Class<?>[] screens = {AddExam.class, OnlinePatientSearchActivity.class, OnlineAppointments.class,
                WebViewer.class, AboutUs.class, FeedbackActivity.class, ReferralsActivity.class, OfflineToOnlineActivity.class};
        for (int tile = 0; tile < screens.length; tile++) {
            grid.performItemClick(null, tile, tile);
            next(screens[tile]);
        }
        // AccountJobsTest.offline() removes connectivity for the checks below.
        AccountJobsTest.offline();
        // Tiles 1, 6 and 7 need the network: each shows no_internet and starts nothing, while tile
        // 4 still opens AboutUs.
        for (int tile : new int[]{1, 6, 7}) {
            grid.performItemClick(null, tile, tile);
            assertTrue(dialog().isShowing());
            assertEquals(home.getString(R.string.no_internet), dialogMessage());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // The negative button dismisses the dialog, so the next tile's dialog is the one that
            // dialog() returns.
            dialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        grid.performItemClick(null, 4, 4);
        next(AboutUs.class);
        click(home, R.id.txtLogout);
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
        OnlineHomeActivity again = start(OnlineHomeActivity.class);
        ((GridView) again.findViewById(R.id.gridView1)).performItemClick(null, 8, 8);
        assertTrue(again.isFinishing());
    }

    @Test
    public void onlineSearchFindsPagesAndOpensThePatient() throws Exception {
        String provider = String.valueOf(signIn().ProviderId);
        String ann = server.addPatient(provider, "Ann", "Lee", "04/12/1990");
        for (int i = 1; i <= 11; i++) {
            // Eleven more patients plus the first make twelve for this provider; the patient added
            // under "999" belongs to another provider and never appears.
            server.addPatient(provider, "Pat" + i, "Doe", "01/02/1980");
        }
        server.addPatient("999", "Ann", "Other", "01/02/1980");
        String today = day(0, "M/d/yyyy");
        book(provider, ann, today, "09:00 AM");

        OnlinePatientSearchActivity search = start(OnlinePatientSearchActivity.class);
        // The first page holds ten rows; after two scrolls to the end the list settles at twelve.
        waitForRows(search, R.id.lst_Patients, 10);
        scrollToEnd(search, R.id.lst_Patients);
        scrollToEnd(search, R.id.lst_Patients);
        waitForRows(search, R.id.lst_Patients, 12);
        lastPageHolds(search, R.string.strNoMorePatientsToDisplay, 12);

        // One row comes back even though a second patient shares the first name, because that
        // patient belongs to provider "999".
        type(search, R.id.txtSearchText, "ann");
        click(search, R.id.btnSearch);
        waitForRows(search, R.id.lst_Patients, 1);
        ListView list = (ListView) search.findViewById(R.id.lst_Patients);
        assertEquals("04/12/1990", patient(list, 0).DOB);
        type(search, R.id.txtSearchText, "");
        type(search, R.id.txtPatientId, ann);
        click(search, R.id.btnSearch);
        waitForRows(search, R.id.lst_Patients, 1);
        // A row from a search without a date opens PatientHomePageActivity with the patient as
        // "PatientObj".
        list.performItemClick(null, 0, 0);
        OnlinePatineDataModel opened = (OnlinePatineDataModel) next(PatientHomePageActivity.class).getSerializableExtra("PatientObj");
        assertEquals("Ann", opened.FirstName);

        type(search, R.id.txtPatientId, "");
        type(search, R.id.txtSearchText, "zzz");
        click(search, R.id.btnSearch);
        // A name that matches nobody shows the No_results_found dialog.
        waitForDialog(search.getString(R.string.No_results_found));

        // Added with a null date of birth and booked for today, so that both patients match the
        // date search.
        String cy = server.addPatient(provider, "Cy", "Ray", null);
        book(provider, cy, today, "10:00 AM");
        type(search, R.id.txtSearchText, "");
        ((android.widget.TextView) search.findViewById(R.id.txtApptDate)).setText(today);
        click(search, R.id.btnSearch);
        waitForRows(search, R.id.lst_Patients, 2);
        // Date searches return rows carrying the appointment date in yyyy-MM-dd.
        assertEquals(day(0, "yyyy-MM-dd"), patient(list, 1).AppointmentDate);
        list.performItemClick(null, 0, 0);
        // A row from a date search opens AddExam instead, with the patient id in "Patient_id".
        Intent exam = next(AddExam.class);
        assertEquals(ann, exam.getStringExtra("Patient_id"));

        // The next search's row, which has no encounter, opens the patient page.
        ((android.widget.TextView) search.findViewById(R.id.txtApptDate)).setText("");
        type(search, R.id.txtPatientId, ann);
        click(search, R.id.btnSearch);
        waitForRows(search, R.id.lst_Patients, 1);
        list.performItemClick(null, 0, 0);
        next(PatientHomePageActivity.class);
    }

    @Test
    public void searchDialogRunsTheSearchForItsName() throws Exception {
        String provider = String.valueOf(signIn().ProviderId);
        server.addPatient(provider, "Ann", "Lee", "04/12/1990");
        server.addPatient(provider, "Ben", "Ray", "01/02/1980");
        OnlineHomeActivity home = start(OnlineHomeActivity.class);
        OnlineSearchDialog dialog = new OnlineSearchDialog(home);
        dialog.show();
        // With the name empty, OK leaves the dialog open and starts nothing.
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((android.widget.EditText) dialog.findViewById(R.id.txtLName)).setText("Lee");
        dialog.findViewById(R.id.btnOk).performClick();
        // With a last name, OK closes the dialog and starts the search screen; that intent is used
        // to start it, so the search runs on the dialog's input.
        assertFalse(dialog.isShowing());
        OnlinePatientSearchActivity search = start(OnlinePatientSearchActivity.class, next(OnlinePatientSearchActivity.class));
        waitForRows(search, R.id.lst_Patients, 1);
        assertEquals("Ann", patient((ListView) search.findViewById(R.id.lst_Patients), 0).FirstName);
    }

    @Test
    public void patientHomeShowsThePatientAndHandsItOn() {
        PatientHomePageActivity home = start(PatientHomePageActivity.class, with(PatientHomePageActivity.class, annLee("5")));
        assertEquals("Ann Lee", text(home, R.id.txtPatName));
        // The date of birth and the age are joined as "<DOB> <Age>yr(s)".
        assertEquals("04/12/1990 36yr(s)", text(home, R.id.txtPDob));
        assertEquals("ann.lee@mail.test", text(home, R.id.txtPEmail));

        click(home, R.id.btnViewDetails);
        assertEquals("5", ((OnlinePatineDataModel) next(PatientDemographicsActivity.class).getSerializableExtra("PatientObj")).PatientId);
        click(home, R.id.btnBookAppt);
        assertEquals("Ann", ((OnlinePatineDataModel) next(OnlineAppointBookingActivity.class).getSerializableExtra("PatientObj")).FirstName);
        int[] buttons = {R.id.btnPastEncounters, R.id.btnFutureEncounters, R.id.btnCurrentEncounters};
        String[] types = {"Past", "Future", "Current"};
        for (int i = 0; i < buttons.length; i++) {
            // Each button is clicked on a new patient screen, and its "Type" extra is Past, Future
            // or Current.
            click(start(PatientHomePageActivity.class, with(PatientHomePageActivity.class, annLee("5"))), buttons[i]);
            assertEquals(types[i], next(OnlinePastEncountersActivity.class).getStringExtra("Type"));
        }
        AccountJobsTest.offline();
        click(home, R.id.btnViewDetails);
        // Offline, the details button shows no_internet.
        assertEquals(home.getString(R.string.no_internet), dialogMessage());
    }

    @Test
    public void patientDetailsShowTheRecord() {
        PatientDemographicsActivity details = start(PatientDemographicsActivity.class, with(PatientDemographicsActivity.class, annLee("5")));
        assertEquals("Ann Lee", text(details, R.id.txtPatName));
        assertEquals("ann@home.test", text(details, R.id.txtPEmail));
        // The details text holds labelled lines such as "Patient Id:" and "Phone:".
        assertTrue(text(details, R.id.txtDetails).contains("Patient Id: 5"));
        assertTrue(text(details, R.id.txtDetails).contains("Phone: 5550123"));
        click(details, R.id.txthome);
        assertTrue(details.isFinishing());
    }

    @Test
    public void bookingSavesTheSlotThenShowsThatDay() throws Exception {
        String provider = String.valueOf(signIn().ProviderId);
        String ann = server.addPatient(provider, "Ann", "Lee", "04/12/1990");
        // The second patient's model is built by annLee with the second server id and is then
        // renamed.
        OnlinePatineDataModel ben = annLee(server.addPatient(provider, "Ben", "Ray", "01/02/1980"));
        ben.FirstName = "Ben";
        Intent intent = with(OnlineAppointBookingActivity.class, annLee(ann));
        String tomorrow = day(1, "M/d/yyyy");
        // The first round books the slot; the second round books the same slot again and must get
        // the already-booked message.
        for (String expected : new String[]{"Appointment booked for Ann Lee on " + tomorrow + " at 10:30 AM", "This time slot is already booked"}) {
            OnlineAppointBookingActivity booking = start(OnlineAppointBookingActivity.class, intent);
            // A booking screen opened later for another patient leaves this one's patient alone.
            start(OnlineAppointBookingActivity.class, with(OnlineAppointBookingActivity.class, ben));
            assertEquals("Ann Lee", text(booking, R.id.txtPatName));
            ((android.widget.Button) booking.findViewById(R.id.btnApptDate)).setText(tomorrow);
            ((android.widget.Button) booking.findViewById(R.id.btnApptTime)).setText("10:30 AM");
            click(booking, R.id.btnSaveAppointment);
            waitForDialog(expected);
            ok();
        }
        // After the successful booking's OK, the booking screen starts OnlineAppointments with
        // that date as "ApptDate"; next() takes the first start in the queue.
        Intent day = next(OnlineAppointments.class);
        assertEquals(tomorrow, day.getStringExtra("ApptDate"));
        OnlineAppointments appointments = start(OnlineAppointments.class, day);
        waitForRows(appointments, R.id.listView_Appointments, 1);

        // The screen is gone before the answer: the answer reports to no screen.
        ActivityController<OnlineAppointBookingActivity> gone = Robolectric.buildActivity(OnlineAppointBookingActivity.class, intent).setup();
        // AsyncTask's shared pool is a ThreadPoolExecutor; its completed count is read before the
        // click so the wait can tell when the booking task has finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long finished = tasks.getCompletedTaskCount();
        click(gone.get(), R.id.btnSaveAppointment);
        // The screen is destroyed while the booking task is still running.
        gone.pause().stop().destroy();
        waitFor(() -> tasks.getCompletedTaskCount() > finished);
        // Runs whatever the finished task posted to the main looper.
        idleFor(0);
        // No dialog is left showing after a reply that comes once the screen is gone.
        assertFalse(dialog().isShowing());

        // No answer: nothing is booked, and the screen stays.
        prefs().putString("LocalApiUrl", "http://127.0.0.1:1/api/").commit();
        // With LocalApiUrl pointing at port 1 on loopback, the save ends in the
        // strSomeProblemWithInternt dialog.
        OnlineAppointBookingActivity booking = start(OnlineAppointBookingActivity.class, intent);
        click(booking, R.id.btnSaveAppointment);
        waitForDialog(booking.getString(R.string.strSomeProblemWithInternt));
        ok();
        assertFalse(booking.isFinishing());
    }

    @Test
    public void appointmentsWalkDaysFilterAndOpenTheExam() throws Exception {
        String provider = String.valueOf(signIn().ProviderId);
        String ann = server.addPatient(provider, "Ann", "Lee", "04/12/1990");
        String ben = server.addPatient(provider, "Ben", "Ray", "01/02/1980");
        // Today has two bookings, tomorrow one and the fifth day one, which sets the counts
        // checked below.
        book(provider, ann, day(0, "M/d/yyyy"), "09:00 AM");
        book(provider, ben, day(0, "M/d/yyyy"), "08:00 AM");
        book(provider, ben, day(1, "M/d/yyyy"), "11:00 AM");
        book(provider, ann, day(5, "M/d/yyyy"), "11:00 AM");

        OnlineAppointments appointments = start(OnlineAppointments.class);
        waitForRows(appointments, R.id.listView_Appointments, 2);
        ListView list = (ListView) appointments.findViewById(R.id.listView_Appointments);
        // The earlier slot, 08:00, is listed first.
        assertEquals("Ben Ray", ((OnlineAppointmentsDataModel) list.getAdapter().getItem(0)).PatientName);
        type(appointments, R.id.txtSearchText, "ann");
        // Typing filters the loaded rows at once, with no wait, so the filter runs locally.
        assertEquals(1, rows(appointments, R.id.listView_Appointments));

        click(appointments, R.id.btnNext);
        // The date label uses MM/dd/yyyy while the day is stepped with Next and Prev.
        assertEquals(day(1, "MM/dd/yyyy"), text(appointments, R.id.lblCurrentDateDisplay));
        // Both the count and the name are checked, because the filtered previous day also had one
        // row.
        waitFor(() -> rows(appointments, R.id.listView_Appointments) == 1
                && "Ben Ray".equals(((OnlineAppointmentsDataModel) list.getAdapter().getItem(0)).PatientName));
        click(appointments, R.id.btnPrev);
        waitForRows(appointments, R.id.listView_Appointments, 2);
        click(appointments, R.id.btnPrev);
        // Yesterday has no bookings, so the list empties.
        assertEquals(day(-1, "MM/dd/yyyy"), text(appointments, R.id.lblCurrentDateDisplay));
        waitForRows(appointments, R.id.listView_Appointments, 0);

        click(appointments, R.id.lblCurrentDateDisplay);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 5);
        // The picker is set five days ahead; after OK the label shows the date in M/d/yyyy.
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(appointments, R.id.listView_Appointments, 1);
        assertEquals(day(5, "M/d/yyyy"), text(appointments, R.id.lblCurrentDateDisplay));

        list.performItemClick(null, 0, 0);
        Intent exam = next(AddExam.class);
        assertEquals(ann, exam.getStringExtra("Patient_id"));
        // The exam opened from this list carries "OnlineAppointments" as FlagNewHome.
        assertEquals("OnlineAppointments", exam.getStringExtra("FlagNewHome"));
    }

    @Test
    public void encountersListPastFutureCurrentAndMarkTheSavedExam() throws Exception {
        String provider = String.valueOf(signIn().ProviderId);
        String ann = server.addPatient(provider, "Ann", "Lee", "04/12/1990");
        book(provider, ann, day(-3, "M/d/yyyy"), "09:00 AM");
        book(provider, ann, day(-1, "M/d/yyyy"), "09:00 AM");
        book(provider, ann, day(0, "M/d/yyyy"), "10:00 AM");
        book(provider, ann, day(2, "M/d/yyyy"), "11:00 AM");
        // The bookings at −3, −1, 0 and +2 days give 2 past, 1 future and 1 current encounter.
        int[] expected = {2, 1, 1};
        String[] types = {"Past", "Future", "Current"};
        OnlinePastEncountersActivity encounters = null;
        for (int i = 0; i < types.length; i++) {
            encounters = start(OnlinePastEncountersActivity.class, with(OnlinePastEncountersActivity.class, annLee(ann)).putExtra("Type", types[i]));
            waitForRows(encounters, R.id.lv_Appointents, expected[i]);
        }
        // The header of the last screen opened, of type Current, shows Current_Appointments.
        assertEquals(encounters.getString(R.string.Current_Appointments), text(encounters, R.id.txtHdrTitle));

        encounters = start(OnlinePastEncountersActivity.class, with(OnlinePastEncountersActivity.class, annLee(ann)).putExtra("Type", "Past"));
        waitForRows(encounters, R.id.lv_Appointents, 2);
        ListView list = (ListView) encounters.findViewById(R.id.lv_Appointents);
        // In encounter rows PatientName holds the date, in MM/dd/yyyy, with the oldest first.
        assertEquals(day(-3, "MM/dd/yyyy"), ((OnlineAppointmentsDataModel) list.getAdapter().getItem(0)).PatientName);
        list.performItemClick(null, 1, 1);
        Intent examIntent = next(AddExam.class);
        AddExam exam = start(AddExam.class, examIntent);
        assertEquals(ann, text(exam, R.id.txtPatientId));
        type(exam, R.id.txtFName, "Ann");
        click(exam, R.id.btnSaveExam);
        // Saving an exam opened from an encounter returns RESULT_OK, and the exam is stored
        // locally under the online patient id.
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
        assertEquals(ann, new DatabaseHelper(exam).FetchAll("", "", ann).get(0).getPatientId());

        // Returning the result with the same intent marks Sign on row 1, the row that was opened,
        // and leaves row 0 unmarked.
        shadowOf(encounters).receiveResult(examIntent, Activity.RESULT_OK, null);
        OnlineAppointmentsAdapter adapter = (OnlineAppointmentsAdapter) list.getAdapter();
        assertTrue(adapter.list.get(1).Sign);
        assertFalse(adapter.list.get(0).Sign);
    }

    @Test
    public void referralsListBothWaysPageAndOpenThePatient() throws Exception {
        String provider = String.valueOf(signIn().ProviderId);
        for (int i = 1; i <= 12; i++) {
            // Twelve incoming ("I") referrals, each for a new patient of provider "999".
            server.addReferral(provider, "I", server.addPatient("999", "Pat" + i, "Doe", "01/02/1980"), "Dr Ray", "Dr Lee");
        }
        List<NameValuePair> ann = new ArrayList<NameValuePair>();
        ann.add(new BasicNameValuePair("ClientId", provider));
        ann.add(new BasicNameValuePair("FirstName", "Ann"));
        ann.add(new BasicNameValuePair("LastName", "Lee"));
        ann.add(new BasicNameValuePair("DOB", "04/12/1990"));
        ann.add(new BasicNameValuePair("UniqueEmail", "ann.lee@mail.test"));
        // POST to Patient returns the new patient's id, which the single outgoing ("O") referral
        // uses.
        server.addReferral(provider, "O", JSONHttpClient.POST(AppController.getRestApiUrl() + "Patient", ann), "Dr Lee", "Dr Moss");
        // The count is set to 3 beforehand; opening the referrals screen resets it to 0.
        prefs().putInt("IncomingNotificationsCount", 3).commit();

        ReferralsActivity referrals = start(ReferralsActivity.class);
        assertEquals(0, android.preference.PreferenceManager.getDefaultSharedPreferences(referrals).getInt("IncomingNotificationsCount", -1));
        waitForRows(referrals, R.id.lst_Patients, 10);
        ListView list = (ListView) referrals.findViewById(R.id.lst_Patients);
        // ReferedToProvider holds both providers, on two lines.
        assertEquals("Referred By: Dr Ray\nReferred To: Dr Lee", patient(list, 0).ReferedToProvider);
        scrollToEnd(referrals, R.id.lst_Patients);
        scrollToEnd(referrals, R.id.lst_Patients);
        waitForRows(referrals, R.id.lst_Patients, 12);
        lastPageHolds(referrals, R.string.strNomoreReferralsToDisplay, 12);

        ((RadioButton) referrals.findViewById(R.id.rbOutgoing)).setChecked(true);
        // Checking the outgoing button reloads the list with the one outgoing referral and changes
        // the title.
        waitForRows(referrals, R.id.lst_Patients, 1);
        assertEquals(referrals.getString(R.string.Outgoing_Referral_Patients), text(referrals, R.id.txttitle));
        View row = list.getAdapter().getView(0, null, list);
        // The row's txtEmail view shows the referral text.
        assertEquals(patient(list, 0).ReferedToProvider, ((android.widget.TextView) row.findViewById(R.id.txtEmail)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent home = next(PatientHomePageActivity.class);
        // Opening an outgoing row passes "O" as "Referral" together with the patient.
        assertEquals("O", home.getStringExtra("Referral"));
        assertEquals("Ann", ((OnlinePatineDataModel) home.getSerializableExtra("PatientObj")).FirstName);
        assertEquals("ann.lee@mail.test", ((OnlinePatineDataModel) home.getSerializableExtra("PatientObj")).UniqueEmail);

        // A row recycled from a referral row for one without a referral date shows its birth date.
        OnlinePatineDataModel plain = annLee("6");
        OnlinePatientSearchAdapter adapter = new OnlinePatientSearchAdapter(referrals, Arrays.asList(patient(list, 0), plain), true);
        // Row 0's view is passed as convertView for row 1, so the plain patient is bound into a
        // view set up for a referral.
        row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtDob).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtReferralDataTime).getVisibility());

        // Opened for outgoing referrals: the first page is asked for once.
        ReferralsActivity outgoing = start(ReferralsActivity.class, new Intent(referrals, ReferralsActivity.class).putExtra("Referral", "O"));
        waitForRows(outgoing, R.id.lst_Patients, 1);
        // Opened with "O" as its extra, the screen shows one row, and scrolling past the end adds
        // none.
        lastPageHolds(outgoing, R.string.strNomoreReferralsToDisplay, 1);

        // No answer: the loading view goes away.
        prefs().putString("LocalApiUrl", "http://127.0.0.1:1/api/").commit();
        ReferralsActivity unreachable = start(ReferralsActivity.class);
        // The request fails at this url, and the progress view is hidden.
        waitFor(() -> !shown(unreachable, R.id.customProgressBar));
    }

    @Test
    public void referralNotificationCountsAndOpensTheRightScreen() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two incoming pushes (id 0) while signed out update one notification.
        for (String message : new String[]{"{\"notificationID\":0}", "{\"notificationID\":0}"}) {
            push(message);
        }
        Notification incoming = shadowOf(manager).getNotification(0);
        // The content text counts both pushes.
        assertEquals("You have (2) Incoming Referral(s)", shadowOf(incoming).getContentText().toString());
        Intent opens = shadowOf(incoming.contentIntent).getSavedIntent();
        // While signed out, the tap opens LoginActivity with isReferralActivity set.
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("isReferralActivity", false));

        // An outgoing one shown with it: each opens sign-in when tapped.
        push("{\"notificationID\":1}");
        // Sending both content intents starts LoginActivity twice, once for each notification.
        incoming.contentIntent.send();
        shadowOf(manager).getNotification(1).contentIntent.send();
        next(LoginActivity.class);
        next(LoginActivity.class);

        // While signed in, the outgoing notification counts two responses and opens
        // ReferralsActivity directly.
        AppController.isUserLoggedOn = true;
        push("{\"notificationID\":1}");
        Notification outgoing = shadowOf(manager).getNotification(1);
        assertEquals("You have (2) Referral(s) response", shadowOf(outgoing).getContentText().toString());
        assertEquals(ReferralsActivity.class.getName(), shadowOf(outgoing.contentIntent).getSavedIntent().getComponent().getClassName());
        // The two incoming pushes left IncomingNotificationsCount at 2.
        assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("IncomingNotificationsCount", 0));
    }

    static void push(String message) {
        // Builds a C2DM RECEIVE intent with "from" and "message" extras and delivers it through
        // onStartCommand with flags 0 and start id 1.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "referrals").putExtra("message", message);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }
}
