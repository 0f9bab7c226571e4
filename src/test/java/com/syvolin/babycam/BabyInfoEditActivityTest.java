/*
 * Runs BabyInfoEditActivity under Robolectric in each way it is opened: creating a baby, editing
 * or deleting one, and picking a baby for a camera. Each test signs in a fresh user with a baby
 * camera through BabyTestScreens, opens the screen with the extras its callers pass and drives its
 * views. It then checks the babies the server stores through BabyInfoArea, the result the screen
 * sets and the user's BabyInfoManager cache. Screens are opened through BabyTestScreens, so
 * closeAll in closeScreens destroys them after each test.
 */
package com.syvolin.babycam;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import standin.cloud.BabyInfoArea;

@RunWith(RobolectricTestRunner.class)
public class BabyInfoEditActivityTest {

    @After
    public void closeScreens() {
        // Destroys every screen the test opened, so that none lives on into the next test's
        // sign-in.
        BabyTestScreens.closeAll();
    }

    /** Opens the editor as BabyServiceActivity (new baby) or BabyDetailFragment (edit) does. */
    private static Activity openEditor(long babyId, int action) throws InterruptedException {
        // baby_id is BABYID_NOTSET for a new baby or else a stored id; babyinfo_action picks the
        // plain editor or the one with a delete button.
        Intent intent = new Intent().putExtra("baby_id", babyId).putExtra("babyinfo_action", action);
        Activity activity = BabyTestScreens.open(BabyInfoEditActivity.class, intent);
        // The save button is awaited so that the later lookups on the laid-out screen find their
        // views.
        idleUntil(() -> activity.findViewById(R.id.btnSave) != null);
        return activity;
    }

    private static void save(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.btnSave).performClick();
        // The screen finishes once the save has gone through, which is when the server state can
        // be checked.
        idleUntil(activity::isFinishing);
    }

    @Test
    public void aBabyIsCreatedListedEditedAndDeleted() throws Exception {
        String userId = BabyTestScreens.signInWithBabyCamera("CAM1");

        // The header shows when a baby is created; the edit below expects it gone.
        Activity create = openEditor(BabyInfo.getBABYID_NOTSET(), BabyInfoEditActivity.getACTION_EDIT());
        assertEquals(View.VISIBLE, create.findViewById(R.id.tvHeader).getVisibility());
        ((EditText) create.findViewById(R.id.etNickName)).setText("Lily");
        ((RadioButton) create.findViewById(R.id.rbFemale)).setChecked(true);
        // Tapping the birthday opens a DatePickerDialog; updateDate and its positive button set 6
        // May 2025, and idling the main looper lets the picked date reach the screen before
        // saving.
        create.findViewById(R.id.tvBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, Calendar.MAY, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        save(create);

        // The server holds exactly one baby for this fresh user.
        List<JSONObject> babies = BabyInfoArea.babiesOf(userId);
        assertEquals(1, babies.size());
        JSONObject lily = babies.get(0);
        assertEquals("Lily", lily.getString("name"));
        assertEquals(BabyInfo.getFEMALE(), lily.getInt("gender"));
        // The birth is stored in milliseconds; read back in the default zone, it must give the
        // same year, month and day.
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(lily.getLong("birth"));
        assertEquals(2025, birth.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birth.get(Calendar.MONTH));
        assertEquals(6, birth.get(Calendar.DAY_OF_MONTH));
        // The server assigns the id, and the screen returns that same id as its baby_id result.
        long id = lily.getLong("id");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals(id, shadowOf(create).getResultIntent().getLongExtra("baby_id", 0));
        // After a fresh update, the per-user manager must list the new baby and know it by id
        // under its nick name.
        BabyInfoManager manager = BabyInfoManager.Companion.instance(userId);
        assertEquals(1, manager.updateBabyList().blockingGet().size());
        assertEquals("Lily", manager.getBabylist().get(id).getNickName());

        // With a stored id the screen loads the baby asynchronously, so the name field is awaited
        // before it is changed.
        Activity edit = openEditor(id, BabyInfoEditActivity.getACTION_SHOWDELETE());
        EditText name = edit.findViewById(R.id.etNickName);
        idleUntil(() -> "Lily".contentEquals(name.getText()));
        assertEquals(View.GONE, edit.findViewById(R.id.tvHeader).getVisibility());
        name.setText("Lily Rose");
        save(edit);
        // Saving an edit keeps the gender set at creation.
        assertEquals("Lily Rose", BabyInfoArea.babiesOf(userId).get(0).getString("name"));
        assertEquals(BabyInfo.getFEMALE(), BabyInfoArea.babiesOf(userId).get(0).getInt("gender"));

        Activity delete = openEditor(id, BabyInfoEditActivity.getACTION_SHOWDELETE());
        // Delete asks for confirmation, and the right dialog button confirms it.
        delete.findViewById(R.id.btnDelete).performClick();
        BabyTestScreens.clickDialogButton((BabyInfoEditActivity) delete, true);
        idleUntil(delete::isFinishing);
        assertTrue(BabyInfoArea.babiesOf(userId).isEmpty());
        // The id leaves the manager's cached list as well as the server.
        assertFalse(manager.getBabylist().containsKey(id));
    }

    @Test
    public void anEmptyNameCannotBeSaved() throws Exception {
        BabyTestScreens.signInWithBabyCamera("CAM1");
        Activity create = openEditor(BabyInfo.getBABYID_NOTSET(), BabyInfoEditActivity.getACTION_EDIT());
        View save = create.findViewById(R.id.btnSave);
        EditText name = create.findViewById(R.id.etNickName);

        // Save stays disabled until the name has a non-blank character: an empty name and one of
        // spaces only both disable it, and no save request reaches the server.
        assertFalse(save.isEnabled());
        name.setText("Tom");
        assertTrue(save.isEnabled());
        name.setText("   ");
        assertFalse(save.isEnabled());
        assertTrue(SERVER.received().stream().noneMatch(request -> request.path.equals("/bs/v8/baby/save")));
    }

    @Test
    public void aBabyIsSavedAfterTheScreenWasPaused() throws Exception {
        String userId = BabyTestScreens.signInWithBabyCamera("CAM1");
        Intent intent = new Intent().putExtra("baby_id", BabyInfo.getBABYID_NOTSET())
                .putExtra("babyinfo_action", BabyInfoEditActivity.getACTION_EDIT());
        // The controller is kept so the screen can be paused and resumed before the name is typed.
        ActivityController<BabyInfoEditActivity> controller = BabyTestScreens.openController(BabyInfoEditActivity.class, intent);
        Activity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.btnSave) != null);
        // A pause and resume cycle must not stop the later save.
        controller.pause().resume();

        ((EditText) activity.findViewById(R.id.etNickName)).setText("Max");
        save(activity);

        assertEquals("Max", BabyInfoArea.babiesOf(userId).get(0).getString("name"));
    }

    @Test
    public void forACameraTheBabiesAreListedWithTheOneItWatchesAndTheChosenOneIsReturned() throws Exception {
        String userId = BabyTestScreens.signInWithBabyCamera("CAM1");
        BabyInfoManager manager = BabyInfoManager.Companion.instance(userId);
        // Two babies are added through the manager directly and Lily is bound to CAM1, so the list
        // has one bound row and one unbound row.
        BabyInfo lily = new BabyInfo();
        lily.setNickName("Lily");
        lily.setUserId(userId);
        long lilyId = manager.addBaby(lily).blockingGet();
        BabyInfo tom = new BabyInfo();
        tom.setNickName("Tom");
        tom.setUserId(userId);
        long tomId = manager.addBaby(tom).blockingGet();
        assertTrue(manager.bindBabyIdToDevice(lilyId, "CAM1").blockingGet());

        // As BabyControllerFragment.openBabyEdit opens it for a camera with no baby chosen.
        Activity activity = BabyTestScreens.open(BabyInfoEditActivity.class, new Intent()
                .putExtra("baby_id", BabyInfo.getBABYID_NOTSET()).putExtra("uid", "CAM1"));
        RecyclerView list = activity.findViewById(R.id.rvBabies);
        // Both rows and Lily's bound marker in the first row are awaited, because the list loads
        // and binds asynchronously.
        idleUntil(() -> list != null && list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.statusBinded).getVisibility() == View.VISIBLE);

        // Tom's row has no bound marker; checking it and confirming finishes the screen with Tom's
        // id as its result.
        View tomRow = list.getChildAt(1);
        assertEquals(View.GONE, tomRow.findViewById(R.id.statusBinded).getVisibility());
        tomRow.findViewById(R.id.checked).performClick();
        activity.findViewById(R.id.btnConfirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(tomId, shadowOf(activity).getResultIntent().getLongExtra("baby_id", 0));
    }
}
