/*
 * Runs the offline exam workflow end to end. Exams are filled on AddExam and saved into the local
 * DatabaseHelper store. They are then read back through the home tile count, local search and
 * reopening, and sent to the RestApiServer by the home sync tile and by OfflineToOnlineActivity,
 * after which the database is checked for the records still pending. newExam, capture and save
 * fill, photograph and save an exam, while tap and stroke send raw touch events to the drawing
 * views. Further tests cover the image viewer, the signature pad, the biopsy map and the export of
 * the error log.
 */
package velsalio.icrea.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import velsalio.icrea.com.Others.CustomControls.MyDrawingView;
import velsalio.icrea.com.VolleyLibrary.AppController;
import velsalio.icrea.com.model.ClientWebModel;
import velsalio.icrea.com.model.ExamDataModel;
import velsalio.icrea.com.model.ExceptionDataModel;
import velsalio.icrea.com.model.ImageViewerModel;

/** Jobs 10 to 18: offline home, new exam, local search, sync, offline to online, images, signature, biopsy map, error log. */
public class OfflineExamJobsTest extends AppTestSupport {

    /**
     * Builds a new helper on the application context at each call; the tests read through it the
     * records that the screens wrote.
     */
    DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    static AddExam newExam(String first, String last, String patientId) {
        // Spinner position 2 is chosen for the HPV result and the diagnosis; it is saved as "2"
        // and sent to the server as "Positive" and "CIN 2", as
        // syncDataPostsEachPendingPatientAndItsImages checks.
        AddExam exam = start(AddExam.class);
        type(exam, R.id.txtFName, first);
        type(exam, R.id.txtLName, last);
        type(exam, R.id.txtDob, "04/12/1990");
        type(exam, R.id.txtPatientId, patientId);
        ((Spinner) exam.findViewById(R.id.spnHpvResult)).setSelection(2);
        ((Spinner) exam.findViewById(R.id.spnProvisionalDiagnosis)).setSelection(2);
        return exam;
    }

    static void capture(AddExam exam) {
        click(exam, R.id.btnCapture);
        // The capture button must start ACTION_IMAGE_CAPTURE. The test then returns an 8x8 bitmap
        // in the "data" extra, the form in which a camera returns a thumbnail.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(exam).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    static void save(AddExam exam) {
        click(exam, R.id.btnSaveExam);
        // save() finishes the screen only when validation passes, so this assertion fails on any
        // field left empty.
        assertTrue(exam.isFinishing());
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a single ACTION_DOWN at (x, y), which is all the biopsy map needs to register a
        // mark.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static void stroke(View view) {
        // Sends a down at (20, 20), a move to (120, 140) and an up at (200, 60), 10 ms apart,
        // which draws a two-segment line.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 120, 140, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200, 60, 0));
    }

    @Test
    public void offlineHomeOpensItsTilesAndShowsThePendingCount() {
        save(newExam("Ann", "Lee", "P-1"));
        save(newExam("Ben", "Ray", "P-2"));
        // FetchAll returns the newest record first, so get(0) is the second exam saved; after this
        // UpdatePatient call one record stays pending, as the toast and the tile badge show.
        db().UpdatePatient(db().FetchAll("", "", "").get(0).getId(), 12);
        HomeScreenActivity home = start(HomeScreenActivity.class);
        // The home screen toasts the pending count as soon as it is created.
        assertEquals("Total Pending Records :1", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 3 is the sync tile, and its count badge is visible with the pending count of 1.
        View syncTile = grid.getAdapter().getView(3, null, grid);
        assertEquals(View.VISIBLE, syncTile.findViewById(R.id.txtTileCount).getVisibility());
        assertEquals("1", text(syncTile, R.id.txtTileCount));

        // Indexed by tile position; slot 3 is never read, because the loop skips the sync tile.
        Class<?>[] screens = {AddExam.class, search_patient.class, AboutUs.class, null, FeedbackActivity.class};
        for (int tile : new int[]{0, 1, 2, 4}) {
            grid.performItemClick(null, tile, tile);
            next(screens[tile]);
        }
        // Logout starts LoginActivity and finishes the home screen.
        click(home, R.id.txtLogout);
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    /**
     * Overload that takes a View, so rows from an adapter can be read; the base class version
     * takes an Activity.
     */
    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newExamIsSavedWithImagesMarksAndSignatureAndReopens() throws Exception {
        // The first name is left empty so that the first save fails validation and the screen
        // stays open.
        AddExam exam = newExam("", "Lee", "P-1");
        click(exam, R.id.btnSaveExam);
        assertEquals(exam.getString(R.string.error_field_required), error(exam, R.id.txtFName).toString());
        assertFalse(exam.isFinishing());

        type(exam, R.id.txtFName, "Ann");
        type(exam, R.id.txtNotes, "Acetowhite area at 3 o'clock");
        type(exam, R.id.txtMobileNo, "0123456");
        type(exam, R.id.txtEmail, "ann@mail.test");
        // The two captures fill RightOd_One and RightOd_Two, and RightOd_Three stays null.
        capture(exam);
        capture(exam);
        MyDrawView biopsy = (MyDrawView) exam.findViewById(R.id.drawBiopsy);
        // The map is drawn once onto an offscreen bitmap before any tap, as in
        // biopsyMapMarksOnlyInsideTheCircle.
        biopsy.draw(new Canvas(Bitmap.createBitmap(biopsy.getWidth(), biopsy.getHeight(), Bitmap.Config.ARGB_8888)));
        // Ticking the biopsy box turns on marking; taps made before it are ignored.
        exam.findViewById(R.id.chkBiopsy).performClick();
        tap(biopsy, biopsy.getWidth() / 2f, biopsy.getHeight() / 2f);
        // The consent button starts MyDrawViewActivity. The test opens its own pad and saves it
        // with button1, which fills MyDrawViewActivity.finalImg, then returns RESULT_OK to the
        // exam with the intent that was started.
        click(exam, R.id.btnConsentSign);
        Intent signature = next(MyDrawViewActivity.class);
        MyDrawViewActivity pad = start(MyDrawViewActivity.class);
        click(pad, R.id.button1);
        shadowOf(exam).receiveResult(signature, Activity.RESULT_OK, new Intent());
        save(exam);
        save(newExam("Ben", "Ray", "P-2"));

        List<PatientDataModel> patients = db().FetchAll("", "", "");
        assertEquals(2, patients.size());
        // Newest first, so index 1 is the patient saved by this test's first exam.
        PatientDataModel ann = patients.get(1);
        assertEquals("Ann", ann.getFirstName());
        ExamDataModel saved = db().GetExamDetails(String.valueOf(ann.getId()));
        assertEquals("2", saved.HPV_Test_Result);
        assertEquals("Acetowhite area at 3 o'clock", saved.Notes);
        assertNotNull(saved.RightOd_One);
        assertNotNull(saved.RightOd_Two);
        assertNull(saved.RightOd_Three);
        // The second image's file name carries a date that getImageCreateDate can read back.
        assertFalse(AppController.getImageCreateDate(saved.Image2_FileName).isEmpty());
        assertNotNull(saved.Biospy_Locations_Image);
        assertNotNull(saved.consentSign);
        // No pap smear date was typed, so "" is stored.
        assertEquals("", saved.Previous_Pap_Smear_Date);
        // FetchPatientDataList lists the records in the other order: index 0 is the first saved
        // patient.
        assertEquals("ann@mail.test", db().FetchPatientDataList().get(0).get("Email_id"));

        search_patient search = start(search_patient.class);
        ((ListView) search.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        AddExam again = start(AddExam.class, next(AddExam.class));
        assertEquals("Ann", text(again, R.id.txtFName));
        assertEquals("P-1", text(again, R.id.txtPatientId));
        assertEquals("0123456", text(again, R.id.txtMobileNo));
        assertEquals(2, ((Spinner) again.findViewById(R.id.spnHpvResult)).getSelectedItemPosition());
        click(again, R.id.btnViewImages);
        next(ImageViewerActivity.class);
        // Viewing the images fills the static Constant.imagesList with the two captured images.
        assertEquals(2, Constant.imagesList.size());
        type(again, R.id.txtLName, "Lee-Park");
        save(again);
        // Saving a reopened exam updates the record instead of inserting one, so the count stays
        // at 2 and the new last name is stored.
        assertEquals(2, db().GetPatientsCount());
        assertEquals("Lee-Park", db().FetchPatient(ann.getId()).getLastName());
    }

    @Test
    public void localSearchFindsByNameDateAndId() {
        save(newExam("Ann", "Lee", "P-1"));
        save(newExam("Ben", "Ray", "P-2"));
        search_patient search = start(search_patient.class);
        ListView list = (ListView) search.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        click(search, R.id.btnSearch);
        // A search with every field empty shows the One_Field_To_Search dialog.
        assertEquals(search.getString(R.string.One_Field_To_Search), dialogMessage());

        type(search, R.id.txtSearchText, "ann");
        click(search, R.id.btnSearch);
        // The lowercase text "ann" still finds one patient, so the name search ignores case.
        assertEquals(1, list.getAdapter().getCount());
        type(search, R.id.txtSearchText, "");
        type(search, R.id.txtPatientId, "P-2");
        click(search, R.id.btnSearch);
        assertEquals(1, list.getAdapter().getCount());
        type(search, R.id.txtPatientId, "");
        ((android.widget.TextView) search.findViewById(R.id.txtApptDate)).setText(new SimpleDateFormat("M/d/yyyy", Locale.US).format(new Date()));
        click(search, R.id.btnSearch);
        assertEquals(2, list.getAdapter().getCount());
        ((android.widget.TextView) search.findViewById(R.id.txtApptDate)).setText("1/2/2001");
        click(search, R.id.btnSearch);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(search.getString(R.string.No_results_found), dialogMessage());

        // Clear restores the full list. Row 1 then opens AddExam with "Offline" as FlagNewHome and
        // the local id as a string in "Patient_Id".
        click(search, R.id.btnClear);
        list.performItemClick(null, 1, 1);
        Intent opened = next(AddExam.class);
        assertEquals("Offline", opened.getStringExtra("FlagNewHome"));
        assertEquals("Ann", db().FetchPatient(Integer.parseInt(opened.getStringExtra("Patient_Id"))).getFirstName());
    }

    @Test
    public void syncDataPostsEachPendingPatientAndItsImages() throws Exception {
        // AccountJobsTest.storeClient stores a client for EMAIL and PASSWORD before the sync runs.
        AccountJobsTest.storeClient(EMAIL, PASSWORD);
        HomeScreenActivity empty = start(HomeScreenActivity.class);
        ((GridView) empty.findViewById(R.id.gridView1)).performItemClick(null, 3, 3);
        // With nothing pending, the sync tile shows the No_Records dialog and sends nothing.
        assertEquals(empty.getString(R.string.No_Records), dialogMessage());

        AddExam exam = newExam("Ann", "Lee", "P-1");
        capture(exam);
        save(exam);
        save(newExam("Ben", "Ray", "P-2"));
        HomeScreenActivity home = start(HomeScreenActivity.class);
        ((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 3, 3);
        // The sync runs off the main thread, so the test polls the looper until the result dialog
        // appears.
        waitForDialog(home.getString(R.string.Data_Saved_successfully));

        List<Map<String, String>> posted = server.patients();
        assertEquals(2, posted.size());
        assertEquals("Ann", posted.get(0).get("FirstName"));
        // The spinners' saved position 2 goes out as the text values "Positive" and "CIN 2".
        assertEquals("Positive", posted.get(0).get("HPV_Test_Result"));
        assertEquals("CIN 2", posted.get(0).get("Provisional_Diagnosis"));
        assertEquals("7", posted.get(0).get("ClientId"));
        assertEquals(0, db().getUnExportRecordsCount());
        assertEquals(1, server.images().size());
        // Each image key starts with the PatientId the server returned for that patient, followed
        // by "/IMG_".
        assertTrue(server.images().keySet().iterator().next().startsWith(posted.get(0).get("PatientId") + "/IMG_"));
        // The CONSENTDATA table is empty once the sync has completed.
        assertEquals(0, DatabaseUtils.queryNumEntries(db().getReadableDatabase(), "CONSENTDATA"));

        // A patient with no exam cannot be sent; the one after it still is, and the user is told.
        db().CreatePatient(new PatientDataModel(0, "Cy", "Ray", "04/12/1990", "", "", "", null, "P-3", null, "", "", "", "", null, "false"));
        // The patient created just before has no exam; this exam is saved after it, so it is sent
        // after the failure.
        save(newExam("Dee", "Fox", "P-4"));
        home = start(HomeScreenActivity.class);
        ((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 3, 3);
        // A single failure turns the result dialog into Data_Not_Saved, and the patient sent after
        // it is the third one posted.
        waitForDialog(home.getString(R.string.Data_Not_Saved));
        assertEquals("Dee", server.patients().get(2).get("FirstName"));
        assertEquals("Cy", db().FetchAllPendingPatients("").get(0).getFirstName());
        // Only the patient without an exam stays pending.
        assertEquals(1, db().getUnExportRecordsCount());
    }

    @Test
    public void offlineToOnlineSendsTheCheckedPatientsEncrypted() throws Exception {
        // The account's ProviderId is stored as "LoginUserId"; the image keys later end with it.
        ClientWebModel provider = account(EMAIL, PASSWORD);
        AccountJobsTest.storeClient(EMAIL, PASSWORD);
        prefs().putString("LoginUserId", String.valueOf(provider.ProviderId)).commit();
        AddExam exam = newExam("Ann", "Lee", "P-1");
        type(exam, R.id.txtAddress, "1 Main St");
        capture(exam);
        save(exam);
        save(newExam("Ben", "Ray", "P-2"));

        OfflineToOnlineActivity screen = start(OfflineToOnlineActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listView_offlineToOnline);
        // setup() lays the list out, so both pending patients already have child views.
        assertEquals(2, list.getChildCount());
        click(screen, R.id.syncBtn_offlineToOnline);
        // Pressing sync with no row checked shows this message and sends nothing.
        assertEquals("Please select atleast one", dialogMessage());

        ((CheckBox) list.getChildAt(0)).performClick();
        click(screen, R.id.syncBtn_offlineToOnline);
        waitForDialog(screen.getString(R.string.Data_Saved_successfully));

        List<Map<String, String>> posted = server.patients();
        assertEquals(1, posted.size());
        assertEquals("Ann", posted.get(0).get("FirstName"));
        assertEquals("1 Main St", posted.get(0).get("Address"));
        String key = server.images().keySet().iterator().next();
        // Image keys take the form "<PatientId>_…_<ProviderId>/RightOd_One".
        assertTrue(key.startsWith(posted.get(0).get("PatientId") + "_"));
        assertTrue(key.endsWith("_" + provider.ProviderId + "/RightOd_One"));
        List<PatientDataModel> left = db().FetchAllPendingPatients("");
        // The patient who was not checked stays pending.
        assertEquals(1, left.size());
        assertEquals("Ben", left.get(0).getFirstName());
        ok();

        // The sign-in gets no answer: nothing is sent, and the user is told so.
        prefs().putString("LocalApiUrl", "http://127.0.0.1:1/api/").commit();
        ((CheckBox) list.getChildAt(0)).performClick();
        click(screen, R.id.syncBtn_offlineToOnline);
        waitForDialog(screen.getString(R.string.Data_Not_Saved));
        assertEquals(1, server.patients().size());
        // The working url is restored for the rest of the test.
        prefs().putString("LocalApiUrl", server.url()).commit();

        // Ben is sent, Cy (no exam) fails without stopping the rest, and Dee, sent before,
        // uploads her image under her own cloud id, not Ben's.
        db().CreatePatient(new PatientDataModel(0, "Cy", "Ray", "04/12/1990", "", "", "", null, "P-3", null, "", "", "", "", null, "false"));
        exam = newExam("Dee", "Fox", "P-4");
        capture(exam);
        save(exam);
        // get(0) is the newest record. UpdatePatient and UpdateCloudidToEncounterTable give it the
        // cloud id "90_1", so it counts as already sent while its image still uploads.
        int dee = db().FetchAll("", "", "").get(0).getId();
        db().UpdatePatient(dee, 90);
        db().UpdateCloudidToEncounterTable("90_1", dee);
        screen = start(OfflineToOnlineActivity.class);
        // This click selects the rows sent next; the assertions below show that the remaining
        // pending patients, the one without an exam and the one already sent, were all tried.
        click(screen, R.id.checkbox_offline_to_online);
        click(screen, R.id.syncBtn_offlineToOnline);
        waitForDialog(screen.getString(R.string.Data_Not_Saved));
        assertEquals("Ben", server.patients().get(1).get("FirstName"));
        // No image key starts with the id of the patient sent in this round, so the image upload
        // used the id of its own patient.
        for (String image : server.images().keySet()) {
            assertFalse(image, image.startsWith(server.patients().get(1).get("PatientId") + "_"));
        }
        // The already-sent patient's image is stored under its cloud id "90_1" and the provider
        // id.
        assertTrue(server.images().containsKey("90_1_" + provider.ProviderId + "/RightOd_One"));
        left = db().FetchAllPendingPatients("");
        assertEquals(1, left.size());
        assertEquals("Cy", left.get(0).getFirstName());
    }

    @Test
    public void imageViewerFlipsAndNamesTheImageToDelete() {
        // Constant.imagesList is static and AddExam fills it too, so it is cleared to hold only
        // the two images set up here.
        Constant.imagesList.clear();
        Constant.imagesList.add(new ImageViewerModel(0, "IMG_1.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        Constant.imagesList.add(new ImageViewerModel(1, "IMG_2.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class).putExtra("HideDeleteButton", "Yes");
        ImageViewerActivity viewer = start(ImageViewerActivity.class, intent);
        // "Yes" in HideDeleteButton hides the delete button.
        assertFalse(shown(viewer, R.id.BtnDelete));
        click(viewer, R.id.BtnShow);
        assertEquals("", AppController.RemovableImageName);

        viewer = start(ImageViewerActivity.class, intent.putExtra("HideDeleteButton", "No"));
        long now = SystemClock.uptimeMillis();
        // A swipe of 200 px from right to left, through one move, advances the flipper from child
        // 0 to child 1.
        viewer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        viewer.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        viewer.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(1, ((ViewFlipper) viewer.findViewById(R.id.viewFlipper)).getDisplayedChild());
        click(viewer, R.id.BtnDelete);
        // Confirming the delete dialog stores the name of the image on show, "IMG_2.png", and
        // finishes the viewer.
        ok();
        assertEquals("IMG_2.png", AppController.RemovableImageName);
        assertTrue(viewer.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signaturePadGives320x480AndClears() {
        MyDrawViewActivity pad = start(MyDrawViewActivity.class);
        MyDrawingView drawing = (MyDrawingView) pad.findViewById(R.id.draw);
        stroke(drawing);
        assertTrue(inked(drawing.getBitmap()));
        click(pad, R.id.btn_clear);
        assertFalse(inked(drawing.getBitmap()));

        stroke(drawing);
        click(pad, R.id.button1);
        // finalImg is static and holds the saved signature, which is 320 by 480 after button1.
        assertEquals(320, MyDrawViewActivity.finalImg.getWidth());
        assertEquals(480, MyDrawViewActivity.finalImg.getHeight());
        // The pad returns RESULT_OK and finishes, which is what AddExam waits for.
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertTrue(pad.isFinishing());
    }

    static boolean inked(Bitmap bitmap) {
        // Samples every second pixel in each direction; any nonzero pixel counts as ink, so a line
        // thinner than 2 px could fall between the samples.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void biopsyMapMarksOnlyInsideTheCircle() {
        AddExam exam = start(AddExam.class);
        MyDrawView biopsy = (MyDrawView) exam.findViewById(R.id.drawBiopsy);
        biopsy.draw(new Canvas(Bitmap.createBitmap(biopsy.getWidth(), biopsy.getHeight(), Bitmap.Config.ARGB_8888)));
        float cx = biopsy.getWidth() / 2f, cy = biopsy.getHeight() / 2f;
        tap(biopsy, cx, cy);
        // Before the biopsy box is ticked, a tap even at the centre adds no mark.
        assertEquals(0, biopsy.al_x.size());

        exam.findViewById(R.id.chkBiopsy).performClick();
        tap(biopsy, cx, cy);
        tap(biopsy, cx + 40, cy - 30);
        // The centre tap and the one at (+40, −30) fall inside the circle; (2, 2) in the corner
        // falls outside it, which leaves two marks.
        tap(biopsy, 2, 2);
        assertEquals(2, biopsy.al_x.size());
        assertNotNull(biopsy.getBitmap());
        // Remove Last drops the newest mark and keeps the centre one, at cx.
        click(exam, R.id.btnRemoveLast);
        assertEquals(1, biopsy.al_x.size());
        assertEquals(cx, biopsy.al_x.get(0), 0.01);
        click(exam, R.id.btnClearBiopsy);
        assertEquals(0, biopsy.al_x.size());
        // Clear empties the marks and sets the bitmap back to null.
        assertNull(biopsy.getBitmap());
    }

    @Test
    public void errorLogIsStoredPostedAndDeletedAfter200() throws Exception {
        HomeScreenActivity home = start(HomeScreenActivity.class);
        // A failed GET passed with an exception shows the internet-problem dialog, stores one log
        // row and starts LogDataExportIntent.
        Utility.parseErrorResponse(null, "GET-Error", "token", server.url() + "Patient", true, null, new Exception("boom"));
        assertEquals(home.getString(R.string.strSomeProblemWithInternt), dialogMessage());
        List<ExceptionDataModel> rows = db().fetchLogData();
        assertEquals(1, rows.size());
        // The stored message is JSON that holds the method type passed in.
        assertTrue(rows.get(0).ErrorMessage.contains("\"MethodType\":\"GET-Error\""));
        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogDataExportIntent.class.getName(), export.getComponent().getClassName());

        server.stop();
        // With the server stopped, the export cannot post, and the row is kept.
        Robolectric.buildIntentService(LogDataExportIntent.class, export).get().onHandleIntent(export);
        assertEquals(1, db().fetchLogData().size());

        // serve() starts a new server and writes its url to "LocalApiUrl"; the same export intent
        // then posts the row and deletes it.
        server = serve();
        Robolectric.buildIntentService(LogDataExportIntent.class, export).get().onHandleIntent(export);
        assertEquals(0, db().fetchLogData().size());
        Map<String, String> posted = server.exceptionLogs().get(0);
        assertEquals("GET-Error", posted.get("ErrorType"));
        // The posted log carries the method type as ErrorType and the stored JSON unchanged as
        // Data.
        assertEquals(rows.get(0).ErrorMessage, posted.get("Data"));
    }
}
